/*
 * Checks that the AU Market service refuses every request. After init in setUp, the single
 * delegate call is an initResult with code 1, a purchase is reported with code 1 and unlocks, and
 * resume, restore and consume add no calls. It also checks how purchase JSON becomes Purchase
 * objects.
 */
package jp.co.gu3.purchasekit;

import static org.junit.Assert.*;

import com.unity3d.player.UnityPlayerActivity;

import jp.co.gu3.host.ShadowDelegate;
import jp.co.gu3.purchasekit.services.aumarket.AUMarketPurchaseData;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseKitAUMarketTest {
    @Before
    public void setUp() {
        ShadowDelegate.calls.clear();
        PurchaseKit.service = null;
        PurchaseKit.isProcessing = false;
        PurchaseKit.orderedPurchases.clear();
        PurchaseKit.setCurrentActivity(Robolectric.buildActivity(UnityPlayerActivity.class).setup().get());
        PurchaseKit.setService("jp.co.gu3.purchasekit.services.aumarket.AUMarketService");
        PurchaseKit.init();
    }

    @Test
    public void initIsRefused() {
        assertEquals("initResult", ShadowDelegate.calls.get(0)[0]);
        assertEquals(1, ShadowDelegate.calls.get(0)[1]);
    }

    @Test
    public void purchaseIsRefusedAndUnlocks() {
        // purchase returns true even when refused; its call carries code 1 and isProcessing is
        // cleared.
        assertTrue(PurchaseKit.purchase("gem"));
        assertEquals(1, ShadowDelegate.calls.get(1)[1]);
        assertFalse(PurchaseKit.isProcessing);
    }

    @Test
    public void resumeRestoreConsumeReportNothing() {
        Purchase p = new Purchase();
        p.productId = "gem";
        PurchaseKit.orderedPurchases.put("gem", p);
        PurchaseKit.resume();
        PurchaseKit.restore();
        PurchaseKit.consume("gem");
        // Only the initResult call from setUp remains.
        assertEquals(1, ShadowDelegate.calls.size());
    }

    @Test
    public void toData() throws Exception {
        // transactionId maps to id and itemId to productId; a bare object in place of an array
        // throws JSONException.
        Purchase[] p = AUMarketPurchaseData.toData("[{\"transactionId\":\"t1\",\"itemId\":\"gem\"},{\"transactionId\":\"t2\",\"itemId\":\"coin\"}]");
        assertEquals("t1", p[0].id);
        assertEquals("coin", p[1].productId);
        assertEquals(1, AUMarketPurchaseData.toData("[{\"transactionId\":\"t\",\"itemId\":\"i\"}]").length);
        assertThrows(JSONException.class, () -> AUMarketPurchaseData.toData("{\"itemId\":\"gem\"}"));
    }
}
