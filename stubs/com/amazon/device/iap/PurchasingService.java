// Stand-in for the Amazon Appstore In-App Purchasing SDK (com.amazon.device.iap), which is not
// served here: a local store. Each request returns a new RequestId, and its response reaches the
// registered listener later, on the main looper. The store is unpaid: a purchase fails unless a
// test's own call to setPaying(true) makes it pay.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PurchasingService {

    private static final String userId = UUID.randomUUID().toString();
    private static final Map<String, Product> catalogue = new HashMap<String, Product>();
    /** Receipts not yet fulfilled, by receipt id, in the order they were made. */
    private static final Map<String, Receipt> receipts = new LinkedHashMap<String, Receipt>();
    private static boolean paying = false;
    private static PurchasingListener listener;

    private PurchasingService() {
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static RequestId getUserData() {
        final UserDataResponse response = new UserDataResponse(new RequestId(), UserDataResponse.RequestStatus.SUCCESSFUL, userData());
        post(new Runnable() {
            @Override
            public void run() {
                listener.onUserDataResponse(response);
            }
        });
        return response.getRequestId();
    }

    /** Answers the catalogue's products among the skus; unknown skus are left out. */
    public static RequestId getProductData(Set<String> skus) {
        Map<String, Product> products = new HashMap<String, Product>();
        for (String sku : skus) {
            if (catalogue.containsKey(sku)) {
                products.put(sku, catalogue.get(sku));
            }
        }
        final ProductDataResponse response = new ProductDataResponse(new RequestId(), ProductDataResponse.RequestStatus.SUCCESSFUL, products);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDataResponse(response);
            }
        });
        return response.getRequestId();
    }

    /**
     * Unpaid: FAILED. Paid: ALREADY_PURCHASED while a receipt of the sku is not yet fulfilled,
     * otherwise SUCCESSFUL with a new receipt.
     */
    public static RequestId purchase(String sku) {
        PurchaseResponse.RequestStatus status = PurchaseResponse.RequestStatus.FAILED;
        Receipt receipt = null;
        if (paying) {
            status = PurchaseResponse.RequestStatus.SUCCESSFUL;
            for (Receipt r : receipts.values()) {
                if (r.getSku().equals(sku)) {
                    status = PurchaseResponse.RequestStatus.ALREADY_PURCHASED;
                }
            }
            if (status == PurchaseResponse.RequestStatus.SUCCESSFUL) {
                receipt = new Receipt(UUID.randomUUID().toString(), sku);
                receipts.put(receipt.getReceiptId(), receipt);
            }
        }
        final RequestId requestId = new RequestId();
        final PurchaseResponse response = new PurchaseResponse(status, receipt, userData());
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResponse(response);
            }
        });
        return requestId;
    }

    /** Answers every receipt not yet fulfilled, in one page. */
    public static RequestId getPurchaseUpdates(boolean reset) {
        final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(new RequestId(), PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, userData(), new ArrayList<Receipt>(receipts.values()), false);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseUpdatesResponse(response);
            }
        });
        return response.getRequestId();
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        if (result == FulfillmentResult.FULFILLED) {
            receipts.remove(receiptId);
        }
    }

    /** Test-only (not in the SDK): puts a product into the store's catalogue. */
    public static void addProduct(String sku, String title, String description, String price) {
        catalogue.put(sku, new Product(sku, title, description, price));
    }

    /** Test-only (not in the SDK): makes the store pay for purchases, or stop paying. */
    public static void setPaying(boolean pay) {
        paying = pay;
    }

    /** Test-only (not in the SDK): empties the catalogue and the receipts, and stops paying. */
    public static void reset() {
        catalogue.clear();
        receipts.clear();
        paying = false;
    }

    /** The device's country stands for the marketplace. */
    private static UserData userData() {
        return new UserData(userId, Locale.getDefault().getCountry());
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
