/*
 * Bridges PurchaseKit's Service calls to a Play Billing BillingClient. Every operation goes
 * through connect, which builds the client on first use with this object as its purchases
 * listener, starts a connection, and runs the operation in a Connection's onBillingSetupFinished.
 * Product lookups fill the skuDetails cache, and buy launches the billing flow from a cached
 * entry, querying first on a miss. Buy outcomes arrive in onPurchasesUpdated and go to
 * PurchaseKit.buyResponseListener as RESULT_ codes. Consume successes go to
 * consumeFinishedListener, while owned purchases are reported through buyResponseListener;
 * disconnect drops the client so the next call builds another.
 */
package jp.co.gu3.purchasekit.services.googleplay;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.gu3.purchasekit.Delegate;
import jp.co.gu3.purchasekit.MetaPurchase;
import jp.co.gu3.purchasekit.Product;
import jp.co.gu3.purchasekit.Purchase;
import jp.co.gu3.purchasekit.PurchaseKit;
import jp.co.gu3.purchasekit.Service;

/**
 * Google Play backend on the Play Billing Library, PurchaseKit's default service. Buy results
 * arrive in onPurchasesUpdated. endConnection closes a client for good, so the first call after
 * disconnect builds and connects a new one.
 */
public class GooglePlayService implements Service, PurchasesUpdatedListener {
  /**
   * Only used to build the BillingClient in connect.
   */
  private final Context context;
  /**
   * Null before the first call and again after disconnect; connect builds it when null.
   */
  private BillingClient client = null;

  /** SkuDetails by sku from every lookup; the billing flow needs them. */
  private final ConcurrentHashMap<String, SkuDetails> skuDetails = new ConcurrentHashMap<>();

  public GooglePlayService(Context context) {
    this.context = context;
  }

  /** Gets the setup's result; a client that is already connected answers OK at once. */
  private abstract static class Connection implements BillingClientStateListener {
    /**
     * A lost connection is not reported; the next operation calls startConnection again on the
     * same client.
     */
    @Override
    public void onBillingServiceDisconnected() {
    }
  }

  private void connect(Connection c) {
    // setListener(this) routes buy results to onPurchasesUpdated; the library's builder requires
    // enablePendingPurchases.
    if (client == null) {
      client = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
    }
    // startConnection runs on every call, so each operation waits for its own setup result before
    // touching the client.
    client.startConnection(c);
  }

  @Override
  public void init(final InitializationListener l) {
    connect(new Connection() {
      @Override
      public void onBillingSetupFinished(BillingResult r) {
        int code = r.getResponseCode();
        // OK gives RESULT_SUCCEEDED and BILLING_UNAVAILABLE gives RESULT_UNAVAILABLED; every other
        // code, such as SERVICE_UNAVAILABLE, gives RESULT_FAILED.
        l.onResult(code == BillingResponseCode.OK ? PurchaseKit.RESULT_SUCCEEDED
            : code == BillingResponseCode.BILLING_UNAVAILABLE ? PurchaseKit.RESULT_UNAVAILABLED
            : PurchaseKit.RESULT_FAILED);
      }
    });
  }

  /** Looks up in-app items and keeps their details; a failed connection is passed on as it is. */
  private void querySkuDetails(final String[] skuList, final SkuDetailsResponseListener l) {
    connect(new Connection() {
      @Override
      public void onBillingSetupFinished(BillingResult r) {
        // The setup's failing BillingResult is handed on with a null list, so callers treat it
        // like a failed lookup.
        if (r.getResponseCode() != BillingResponseCode.OK) {
          l.onSkuDetailsResponse(r, null);
          return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
            .setSkusList(Arrays.asList(skuList)).setType(SkuType.INAPP).build();
        client.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
          @Override
          public void onSkuDetailsResponse(BillingResult r, List<SkuDetails> list) {
            // Only an OK response with a list is cached; an entry for the same sku from a later
            // lookup replaces the earlier one.
            if (r.getResponseCode() == BillingResponseCode.OK && list != null) {
              for (SkuDetails d : list) {
                skuDetails.put(d.getSku(), d);
              }
            }
            // The caller gets every response, cached or not, including errors.
            l.onSkuDetailsResponse(r, list);
          }
        });
      }
    });
  }

  static Product toProduct(SkuDetails d) {
    Product p = new Product();
    p.id = d.getSku();
    p.localizedTitle = d.getTitle();
    p.localizedDescription = d.getDescription();
    p.localizedPrice = d.getPrice();
    p.currency = d.getPriceCurrencyCode();
    // Micros to units: 1990000 micros gives 1.99.
    p.price = d.getPriceAmountMicros() / 1000000.0;
    return p;
  }

  @Override
  public void getSkuDetails(String[] skuList, final OnSkuDetailsResponseListener l) {
    querySkuDetails(skuList, new SkuDetailsResponseListener() {
      @Override
      public void onSkuDetailsResponse(BillingResult r, List<SkuDetails> list) {
        // A failed setup or lookup reaches the game as RESULT_FAILED with no meta and no products.
        if (r.getResponseCode() != BillingResponseCode.OK || list == null) {
          l.onResult(PurchaseKit.RESULT_FAILED, null, null);
          return;
        }
        // Products keep the order of the returned list; meta is always null on success.
        Product[] products = new Product[list.size()];
        for (int i = 0; i < products.length; i++) {
          products[i] = toProduct(list.get(i));
        }
        l.onResult(PurchaseKit.RESULT_SUCCEEDED, null, products);
      }
    });
  }

  @Override
  public void buy(final String skuId) {
    final SkuDetailsResponseListener flow = new SkuDetailsResponseListener() {
      @Override
      public void onSkuDetailsResponse(BillingResult r, List<SkuDetails> list) {
        // The cache is read rather than the list, so this works after a lookup as well as after a
        // plain connect, where the list is null. Example: a sku the store doesn't return leaves d
        // null, so onPurchasesUpdated(OK, null) breaks out of the switch and reports
        // RESULT_FAILED.
        SkuDetails d = skuDetails.get(skuId);
        if (r.getResponseCode() == BillingResponseCode.OK && d != null) {
          // The flow needs the game's current activity, taken from PurchaseKit at launch time.
          r = client.launchBillingFlow(PurchaseKit.getCurrentActivity(),
              BillingFlowParams.newBuilder().setSkuDetails(d).build());
          // OK here only means the flow started; the purchase itself is reported later through
          // onPurchasesUpdated.
          if (r.getResponseCode() == BillingResponseCode.OK) {
            return;
          }
        }
        // A flow that can't start is reported as its result would be; OK without details gives 1.
        onPurchasesUpdated(r, null);
      }
    };
    // On a cache miss, the lookup fills the cache before flow runs; on a hit, only a connection is
    // needed.
    if (!skuDetails.containsKey(skuId)) {
      querySkuDetails(new String[] { skuId }, flow);
      return;
    }
    connect(new Connection() {
      @Override
      public void onBillingSetupFinished(BillingResult r) {
        // Only the setup result matters here; flow takes the details from the cache.
        flow.onSkuDetailsResponse(r, null);
      }
    });
  }

  @Override
  public void onPurchasesUpdated(BillingResult r, List<com.android.billingclient.api.Purchase> purchases) {
    switch (r.getResponseCode()) {
      case BillingResponseCode.OK:
        // OK with no purchases breaks out of the switch into the failure path below, not a silent
        // return.
        if (purchases == null || purchases.isEmpty()) {
          break;
        }
        // Each purchase is reported separately; any state other than PURCHASED, such as pending,
        // is reported as RESULT_DEFERRED.
        for (com.android.billingclient.api.Purchase p : purchases) {
          if (p.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
            report(p);
          } else {
            PurchaseKit.buyResponseListener.onResult(PurchaseKit.RESULT_DEFERRED, null, null);
          }
        }
        return;
      case BillingResponseCode.USER_CANCELED:
        PurchaseKit.buyResponseListener.onResult(PurchaseKit.RESULT_CANCELED, null, null);
        return;
      case BillingResponseCode.ITEM_ALREADY_OWNED:
        PurchaseKit.buyResponseListener.onResult(PurchaseKit.RESULT_ALREADY_OWNED, null, null);
        return;
    }
    // Reached by every unlisted code and by OK without purchases.
    Delegate.log(1, "java.GooglePlayService.onPurchasesUpdated", "Error code: " + r.getResponseCode());
    PurchaseKit.buyResponseListener.onResult(PurchaseKit.RESULT_FAILED, null, null);
  }

  /** The receipt goes into data0 and its signature into data1. */
  private static void report(com.android.billingclient.api.Purchase p) {
    MetaPurchase meta = new MetaPurchase();
    meta.data0 = p.getOriginalJson();
    meta.data1 = p.getSignature();
    Purchase purchase = new Purchase();
    // The purchase token becomes the id, which consume later passes back as the token.
    purchase.id = p.getPurchaseToken();
    // Only the first sku of a purchase is kept.
    purchase.productId = p.getSkus().get(0);
    PurchaseKit.buyResponseListener.onResult(PurchaseKit.RESULT_SUCCEEDED, meta, new Purchase[] { purchase });
  }

  /** Failures are only logged, and the listener is never called. */
  @Override
  public void consume(final Purchase purchase) {
    connect(new Connection() {
      @Override
      public void onBillingSetupFinished(BillingResult r) {
        if (r.getResponseCode() != BillingResponseCode.OK) {
          Delegate.log(1, "java.GooglePlayService.consume", "Error code: " + r.getResponseCode());
          return;
        }
        // purchase.id holds the purchase token, as report set it.
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.id).build();
        client.consumeAsync(params, new ConsumeResponseListener() {
          @Override
          public void onConsumeResponse(BillingResult r, String token) {
            if (r.getResponseCode() == BillingResponseCode.OK) {
              // The listener receives the same Purchase object the game passed in.
              PurchaseKit.consumeFinishedListener.onFinished(purchase);
            } else {
              Delegate.log(1, "java.GooglePlayService.consume", "Error code: " + r.getResponseCode());
            }
          }
        });
      }
    });
  }

  /** Each purchased item is reported through buyResponseListener; failures are only logged. */
  @Override
  public void getPurchases() {
    connect(new Connection() {
      @Override
      public void onBillingSetupFinished(BillingResult r) {
        if (r.getResponseCode() != BillingResponseCode.OK) {
          Delegate.log(1, "java.GooglePlayService.getPurchases", "Error code: " + r.getResponseCode());
          return;
        }
        client.queryPurchasesAsync(SkuType.INAPP, new PurchasesResponseListener() {
          @Override
          public void onQueryPurchasesResponse(BillingResult r, List<com.android.billingclient.api.Purchase> list) {
            if (r.getResponseCode() != BillingResponseCode.OK) {
              Delegate.log(1, "java.GooglePlayService.getPurchases", "Error code: " + r.getResponseCode());
              return;
            }
            // Unlike onPurchasesUpdated, non-PURCHASED entries are skipped here without any
            // report.
            for (com.android.billingclient.api.Purchase p : list) {
              if (p.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
                report(p);
              }
            }
          }
        });
      }
    });
  }

  @Override
  public void restorePurchases() {
    // A restore is the same query as getPurchases, so results arrive through buyResponseListener.
    getPurchases();
  }

  @Override
  public void disconnect() {
    // Does nothing when there is no client; the skuDetails cache is kept across disconnects.
    if (client != null) {
      client.endConnection();
      client = null;
    }
  }
}
