/*
 * Contract a store backend implements for PurchaseKit: init and getSkuDetails report through the
 * listener passed in, while buy, consume and getPurchases take no listener argument.
 */
package jp.co.gu3.purchasekit;

public interface Service {
  public interface InitializationListener {
    public void onResult(int code);
  }

  public interface OnSkuDetailsResponseListener {
    public void onResult(int code, MetaProduct meta, Product[] products);
  }

  public interface OnBuyResponseListener {
    public void onResult(int code, MetaPurchase meta, Purchase[] purchases);
  }

  public interface OnConsumeFinishedListener {
    public void onFinished(Purchase purchase);
  }

  public void init(InitializationListener l);

  public void getSkuDetails(String[] skuList, OnSkuDetailsResponseListener l);
  
  public void getPurchases();

  public void buy(String skuId);

  public void consume(Purchase purchase);

  public void restorePurchases();

  /**
   * PurchaseKit calls this after failed init, each product lookup, each buy result and each
   * finished consume.
   */
  public void disconnect();
}
