/*
 * Static front end for in-app purchases that forwards each request to a pluggable Service and
 * passes its callbacks on to Delegate. getService lazily loads a default implementation by class
 * name, built with the current activity as its Context, so setCurrentActivity should come first.
 * purchase sets the isProcessing lock and buyResponseListener clears it; purchases from a
 * successful buy wait in orderedPurchases until consumeFinishedListener removes them.
 */
package jp.co.gu3.purchasekit;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

public class PurchaseKit {
  /**
   * Result codes: init passes a failed service code through unchanged, but a failed product lookup
   * during init is always reported as RESULT_FAILED.
   */
  public static final int RESULT_SUCCEEDED = 0;
  public static final int RESULT_FAILED = 1;
  public static final int RESULT_UNAVAILABLED = 2;
  public static final int RESULT_CANCELED = 16;
  public static final int RESULT_ALREADY_OWNED = 17;
  public static final int RESULT_DEFERRED = 32;
  public static final int RESULT_RESTORE_EMPTY_PRODUCTS = 48;

  protected static Activity currentActivity = null;

  /**
   * Keyed by product id. Entries are added on a successful buy and removed when a consume
   * finishes. consume() on an unknown id does nothing.
   */
  static final ConcurrentHashMap<String, Purchase> orderedPurchases = new ConcurrentHashMap<>();

  static Service service = null;
  protected static boolean isProcessing = false;

  public static void setCurrentActivity(Activity activity) {
    currentActivity = activity;
  }

  public static Activity getCurrentActivity() {
    return currentActivity;
  }

  public static void setService(String serviceClassName) {
    try {
      Class<?> clazz = Class.forName(serviceClassName);
      // Needs a public constructor taking one Context; any failure is only logged and leaves the
      // previous service in place, so getService can still return null.
      Service s = (Service) clazz.getConstructor(Context.class).newInstance(getCurrentActivity());
      setService(s);
    } catch (Exception e) {
      Log.e("PurchaseKit", "Couldn't set service: " + e.getMessage());
    }
  }

  public static void setService(Service s) {
    service = s;
  }

  public static Service getService() {
    if (service == null) {
      setService("jp.co.gu3.purchasekit.services.googleplay.GooglePlayService");
    }
    return service;
  }

  public static void init() {
    init(null);
  }

  public static void init(final String[] skuList) {
    getService().init(new Service.InitializationListener() {
      @Override
      public void onResult(int code) {
        if (code != RESULT_SUCCEEDED) {
          getService().disconnect();
          Delegate.initResult(code);
          return;
        }
        onSucceeded();
      }

      void onSucceeded() {
        if (skuList == null) {
          Delegate.initResult(RESULT_SUCCEEDED);
          getService().getPurchases();
          return;
        }
        getService().getSkuDetails(skuList, new Service.OnSkuDetailsResponseListener() {
          @Override
          public void onResult(int code, MetaProduct meta, Product[] products) {
            if (code != RESULT_SUCCEEDED) {
              getService().disconnect();
              Delegate.initResult(RESULT_FAILED);
              return;
            }

            // Reuses the shared listener, so products go to Delegate.updateProductResult and the
            // service is disconnected before initResult and getPurchases run.
            skuDetailsResponseListener.onResult(code, meta, products);
            Delegate.initResult(RESULT_SUCCEEDED);
            getService().getPurchases();
          }
        });
      }
    });
  }

  public static void updateProducts(String[] skuList) {
    getService().getSkuDetails(skuList, skuDetailsResponseListener);
  }

  // アプリの前面に戻ってきた時に未完了の購入があれば受け取る
  public static void resume() {
    getService().getPurchases();
  }

  public static boolean purchase(String productId) {
    // While a buy is pending the call returns false; the lock is released only by
    // buyResponseListener or an explicit unlock.
    if (isProcessing) {
      return false;
    }

    lock();
    getService().buy(productId);
    return true;
  }
  
  public static void consume(String productId) {
    if (orderedPurchases.containsKey(productId)) {
      // The Purchase stays in the map until consumeFinishedListener runs, so calling consume again
      // before then sends the same purchase again.
      final Purchase p = orderedPurchases.get(productId);
      getService().consume(p);
    }
  }

  public static void restore() {
    getService().restorePurchases();
  }

  static void lock() {
    isProcessing = true;
  }

  public static void unlock() {
    isProcessing = false;
  }

  private static final Service.OnSkuDetailsResponseListener skuDetailsResponseListener = new Service.OnSkuDetailsResponseListener() {
    @Override
    public void onResult(int code, MetaProduct meta, Product[] products) {
      getService().disconnect();
      Delegate.updateProductResult(code, meta, products);
    }
  };

  public static final Service.OnBuyResponseListener buyResponseListener = new Service.OnBuyResponseListener() {
    @Override
    public void onResult(int code, MetaPurchase meta, Purchase[] purchases) {
      if (code == RESULT_SUCCEEDED) {
        for (int i = 0; i < purchases.length; i++) {
          Purchase p = purchases[i];
          // Keyed by product id, so a later purchase of the same product replaces the earlier
          // entry.
          orderedPurchases.put(p.productId, p);
        }
      }
      // Delegate is told before unlock, so a purchase started inside that callback still sees
      // isProcessing true and returns false.
      Delegate.purchaseResult(code, meta, purchases);
      getService().disconnect();
      unlock();
    }
  };

  public static final Service.OnConsumeFinishedListener consumeFinishedListener = new Service.OnConsumeFinishedListener() {
    @Override
    public void onFinished(Purchase purchase) {
      getService().disconnect();
      orderedPurchases.remove(purchase.productId);
    }
  };
}
