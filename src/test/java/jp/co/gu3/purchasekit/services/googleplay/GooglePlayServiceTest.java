/*
 * Checks the Google Play billing service. init with no service set falls back to GooglePlayService
 * and reports initResult with code 2. update() feeds one onPurchasesUpdated result through a fresh
 * service, and the tests inspect the code, receipt and items of the single delegate call.
 * toProduct turns SKU details JSON into a Product.
 */
package jp.co.gu3.purchasekit.services.googleplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Collections;

import jp.co.gu3.host.ShadowDelegate;
import jp.co.gu3.purchasekit.MetaPurchase;
import jp.co.gu3.purchasekit.Product;
import jp.co.gu3.purchasekit.Purchase;
import jp.co.gu3.purchasekit.PurchaseKit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayServiceTest {
  Activity activity;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    PurchaseKit.setCurrentActivity(activity);
    // The cast selects the setService overload that takes a Service, clearing it.
    PurchaseKit.setService((jp.co.gu3.purchasekit.Service) null);
    ShadowDelegate.calls.clear();
  }

  @Test
  public void initWithoutServiceUsesGooglePlayAndReportsUnavailable() {
    PurchaseKit.init();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(GooglePlayService.class, PurchaseKit.getService().getClass());
    assertArrayEquals(new Object[] { "initResult", 2, null, null }, ShadowDelegate.calls.get(0));
    assertEquals(1, ShadowDelegate.calls.size());
  }

  static BillingResult result(int code) {
    return BillingResult.newBuilder().setResponseCode(code).build();
  }

  /**
   * Null json sends a null purchase list, anything else one purchase signed "sig"; exactly one
   * delegate call must follow.
   */
  Object[] update(int code, String json) throws Exception {
    GooglePlayService s = new GooglePlayService(activity);
    PurchaseKit.setService(s);
    ShadowDelegate.calls.clear();
    s.onPurchasesUpdated(result(code), json == null ? null
        : Collections.singletonList(new com.android.billingclient.api.Purchase(json, "sig")));
    assertEquals(1, ShadowDelegate.calls.size());
    return ShadowDelegate.calls.get(0);
  }

  @Test
  public void purchaseUpdateReportsPurchaseWithReceiptAndSignature() throws Exception {
    String json = "{\"productId\":\"gem\",\"purchaseToken\":\"tok\",\"purchaseState\":0}";
    Object[] call = update(0, json);
    assertEquals(0, call[1]);
    MetaPurchase meta = (MetaPurchase) call[2];
    // The receipt JSON and signature go to data0 and data1, and purchaseToken becomes the purchase
    // id.
    assertEquals(json, meta.data0);
    assertEquals("sig", meta.data1);
    Purchase p = ((Purchase[]) call[3])[0];
    assertEquals("tok", p.id);
    assertEquals("gem", p.productId);
  }

  @Test
  public void purchaseUpdateMapsPendingAndStoreCodes() throws Exception {
    // OK with purchaseState 4 maps to 32.
    assertEquals(32, update(0, "{\"productId\":\"gem\",\"purchaseToken\":\"t\",\"purchaseState\":4}")[1]);
    // USER_CANCELED, ITEM_ALREADY_OWNED, ERROR, and OK with no purchase
    int[][] codes = { { 1, 16 }, { 7, 17 }, { 6, 1 }, { 0, 1 } };
    for (int[] c : codes) {
      // Each pair is store code then expected result, e.g. 7 gives 17.
      assertEquals(c[1], update(c[0], null)[1]);
    }
  }

  @Test
  public void skuDetailsBecomeProductWithPriceInUnits() throws Exception {
    Product p = GooglePlayService.toProduct(new SkuDetails("{\"productId\":\"gem\",\"type\":\"inapp\","
        + "\"title\":\"Gem\",\"description\":\"A gem\",\"price\":\"¥120\","
        + "\"price_amount_micros\":120500000,\"price_currency_code\":\"JPY\"}"));
    assertEquals("gem", p.id);
    assertEquals("Gem", p.localizedTitle);
    assertEquals("A gem", p.localizedDescription);
    assertEquals("¥120", p.localizedPrice);
    assertEquals("JPY", p.currency);
    // 120500000 micros / 1000000 = 120.5 units.
    assertEquals(120.5, p.price, 0);
  }
}
