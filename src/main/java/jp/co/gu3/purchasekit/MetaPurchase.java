package jp.co.gu3.purchasekit;

/**
 * Store data that comes with a purchase result, such as the user id or the receipt and its
 * signature.
 */
public class MetaPurchase {
  public String data0;
  public String data1;
}
