/*
 * Checks the Amazon store service against a PurchasingService the test controls: setUp adds the
 * product, and setPaying decides whether a purchase succeeds. Each callback reaches
 * ShadowDelegate.calls as an array of name, code, meta and items. call(i) idles the main looper
 * first so posted results are recorded, then returns the i-th call.
 */
package jp.co.gu3.purchasekit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.device.iap.PurchasingService;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Arrays;
import java.util.Currency;
import java.util.Locale;

import jp.co.gu3.host.ShadowDelegate;
import jp.co.gu3.purchasekit.services.amazon.AmazonProductData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseKitAmazonTest {
    @Before
    public void setUp() {
        ShadowDelegate.calls.clear();
        PurchaseKit.service = null;
        PurchaseKit.isProcessing = false;
        PurchaseKit.orderedPurchases.clear();
        PurchasingService.reset();
        PurchasingService.addProduct("gem", "Gem", "A gem", "$1.99");
        PurchaseKit.setCurrentActivity(Robolectric.buildActivity(UnityPlayerActivity.class).setup().get());
        PurchaseKit.setService("jp.co.gu3.purchasekit.services.amazon.AmazonAppStoreService");
    }

    static Object[] call(int i) {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDelegate.calls.get(i);
    }

    @Test
    public void initReportsProductsThenResult() {
        // The unknown id "none" is dropped, leaving one product with price 1.99 parsed from
        // "$1.99" and the default locale's currency; products are reported before initResult.
        PurchaseKit.init(new String[] { "gem", "none" });
        Product[] p = (Product[]) call(0)[3];
        assertEquals(Arrays.asList("updateProductResult", 0), Arrays.asList(call(0)).subList(0, 2));
        assertEquals(1, p.length);
        assertEquals(1.99, p[0].price, 0);
        assertEquals(Currency.getInstance(Locale.getDefault()).getCurrencyCode(), p[0].currency);
        assertEquals("initResult", call(1)[0]);
        assertEquals(0, call(1)[1]);
        ShadowDelegate.calls.clear();
        // A second init without ids reports only initResult with 0.
        PurchaseKit.init();
        assertEquals(0, call(0)[1]);
        assertEquals(1, ShadowDelegate.calls.size());
    }

    @Test
    public void updateProducts() {
        PurchaseKit.updateProducts(new String[] { "gem" });
        assertEquals("Gem", ((Product[]) call(0)[3])[0].localizedTitle);
    }

    @Test
    public void purchaseLocksUntilResult() {
        // The first purchase returns true and locks, so the second returns false; without payment
        // the result is code 1 and the lock is released.
        assertTrue(PurchaseKit.purchase("gem"));
        assertFalse(PurchaseKit.purchase("gem"));
        assertEquals(1, call(0)[1]);
        assertFalse(PurchaseKit.isProcessing);
        PurchasingService.setPaying(true);
        PurchaseKit.purchase("gem");
        Purchase[] p = (Purchase[]) call(1)[3];
        assertEquals(0, call(1)[1]);
        assertNotNull(((MetaPurchase) call(1)[2]).data0);
        assertEquals("gem", p[0].productId);
        assertSame(p[0], PurchaseKit.orderedPurchases.get("gem"));
        assertFalse(PurchaseKit.isProcessing);
        // The gem is still held unconsumed, so buying it again reports RESULT_ALREADY_OWNED.
        PurchaseKit.purchase("gem");
        assertEquals(PurchaseKit.RESULT_ALREADY_OWNED, call(2)[1]);
    }

    @Test
    public void resumeAndRestoreReportHeldReceiptsUntilConsumed() {
        PurchasingService.setPaying(true);
        PurchaseKit.purchase("gem");
        String id = ((Purchase[]) call(0)[3])[0].id;
        // resume and restore each report the held receipt; after consume empties orderedPurchases
        // neither adds a call, so the count stays 3.
        PurchaseKit.resume();
        PurchaseKit.restore();
        assertEquals(id, ((Purchase[]) call(1)[3])[0].id);
        assertEquals(id, ((Purchase[]) call(2)[3])[0].id);
        PurchaseKit.consume("gem");
        assertTrue(PurchaseKit.orderedPurchases.isEmpty());
        PurchaseKit.resume();
        PurchaseKit.restore();
        call(0);
        assertEquals(3, ShadowDelegate.calls.size());
    }

    @Test
    public void unknownServiceKeepsService() {
        Service s = PurchaseKit.getService();
        // An unknown class name leaves the current service in place.
        PurchaseKit.setService("no.Such");
        assertSame(s, PurchaseKit.getService());
    }

    @Test
    public void productDataRules() {
        // The price "free" gives 0, and with "XX" as the first argument the currency is null.
        Product p = AmazonProductData.toData("XX", Arrays.asList(new com.amazon.device.iap.model.Product("a", "t", "d", "free")))[0];
        assertEquals(0, p.price, 0);
        assertNull(p.currency);
    }
}
