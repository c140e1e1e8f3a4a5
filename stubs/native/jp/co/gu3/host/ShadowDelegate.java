/*
 * Under Robolectric these bodies replace Delegate's result methods, and calls keeps growing across
 * tests unless cleared.
 */
package jp.co.gu3.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

import jp.co.gu3.purchasekit.Delegate;
import jp.co.gu3.purchasekit.MetaProduct;
import jp.co.gu3.purchasekit.MetaPurchase;
import jp.co.gu3.purchasekit.Product;
import jp.co.gu3.purchasekit.Purchase;

/** Stand-in for the game's native results: keeps each call as { name, code, meta, items }. */
@Implements(Delegate.class)
public class ShadowDelegate {
    public static final List<Object[]> calls = new ArrayList<>();

    @Implementation
    protected static void initResult(int code) {
        calls.add(new Object[] { "initResult", code, null, null });
    }

    @Implementation
    protected static void updateProductResult(int code, MetaProduct meta, Product[] products) {
        calls.add(new Object[] { "updateProductResult", code, meta, products });
    }

    @Implementation
    protected static void purchaseResult(int code, MetaPurchase meta, Purchase[] purchases) {
        calls.add(new Object[] { "purchaseResult", code, meta, purchases });
    }
}
