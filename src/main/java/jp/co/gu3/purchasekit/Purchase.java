package jp.co.gu3.purchasekit;

/**
 * One bought item: the store's purchase id and the product id.
 */
public class Purchase {
  public String id;
  public String productId;
}
