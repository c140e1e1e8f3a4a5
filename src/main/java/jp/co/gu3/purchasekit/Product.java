package jp.co.gu3.purchasekit;

/**
 * One store product as the game sees it.
 */
public class Product {
  public String id;
  public String localizedTitle;
  public String localizedDescription;
  public String localizedPrice;
  public String currency;
  public double price;
}
