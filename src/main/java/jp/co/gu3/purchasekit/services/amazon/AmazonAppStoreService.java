/*
 * Connects the shared purchase flow to the Amazon in-app purchasing SDK. The constructor registers
 * this object as the SDK listener, so each asynchronous SDK answer arrives in one of the
 * on...Response callbacks. Product queries and receipt history are chained requests: each SDK
 * request id is queued in TaskManager with a Task, and the matching callback passes the response
 * to TaskManager under its request id. Purchase results skip the queue and go straight to
 * PurchaseKit.buyResponseListener, and consumption goes to PurchaseKit.consumeFinishedListener.
 */
package jp.co.gu3.purchasekit.services.amazon;

import android.content.Context;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import jp.co.gu3.purchasekit.Delegate;
import jp.co.gu3.purchasekit.MetaPurchase;
import jp.co.gu3.purchasekit.Purchase;
import jp.co.gu3.purchasekit.PurchaseKit;
import jp.co.gu3.purchasekit.Service;

public class AmazonAppStoreService implements Service, PurchasingListener {

    public AmazonAppStoreService(Context context) {
        Delegate.log(0, "java.AmazonAppStoreService.ctor", "context: " + context.toString());
        // Registering with the application context rather than the given one ties the listener to
        // the app's lifetime, and all SDK responses then come to this instance.
        PurchasingService.registerListener(context.getApplicationContext(), this);
    }

    @Override
    public void init(InitializationListener listener) {
        // Nothing beyond the listener registration in the constructor needs setting up, so
        // initialization reports 0 at once.
        listener.onResult(0);
    }

    @Override
    public void getSkuDetails(final String[] skuList, final OnSkuDetailsResponseListener listener) {
        // Two chained requests: user data first, to learn the marketplace that decides the
        // currency, then product data for the requested SKUs. A non-successful status at either
        // step reports 1 with no data.
        TaskManager.add(PurchasingService.getUserData(), new Task() {
            @Override
            public void exec(Task t, Object r) {
                UserDataResponse response = (UserDataResponse) r;
                if (response.getRequestStatus() != UserDataResponse.RequestStatus.SUCCESSFUL) {
                    Delegate.log(1, "java.AmazonAppStoreService.getSkuDetails", "UserDataResponseStatus: " + response.getRequestStatus().toString());
                    listener.onResult(1, null, null);
                    return;
                }
                final String marketPlace = response.getUserData().getMarketplace();

                // The SDK takes a set, so a SKU given twice is queried once.
                final HashSet<String> productSkus = new HashSet<String>();
                Collections.addAll(productSkus, skuList);
                TaskManager.add(PurchasingService.getProductData(productSkus), new Task() {
                    @Override
                    public void exec(Task t, Object r) {
                        ProductDataResponse response = (ProductDataResponse) r;
                        if (response.getRequestStatus() != ProductDataResponse.RequestStatus.SUCCESSFUL) {
                            Delegate.log(1, "java.AmazonAppStoreService.getSkuDetails", "ProductDataResponse: " + response.getRequestStatus().toString());
                            listener.onResult(1, null, null);
                            return;
                        }
                        // An exception while converting products is logged and reported as 1, so
                        // the listener still gets an answer.
                        try {
                            listener.onResult(
                                    0,
                                    null,
                                    AmazonProductData.toData(marketPlace, response.getProductData().values()));
                        }
                        catch (Exception ex) {
                            Delegate.log(1, "java.AmazonAppStoreService.getSkuDetails", ex.getMessage());
                            listener.onResult(1, null, null);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void buy(String sku) {
        Delegate.log(0, "java.AmazonAppStoreService.buy", "enter: sku: " + sku);
        PurchasingService.purchase(sku);
    }

    @Override
    public void getPurchases() {
        // Created outside the task so receipts from every page accumulate in one list across the
        // repeated callbacks.
        final ArrayList<Purchase> purchaseList = new ArrayList<Purchase>();

        // true asks the SDK for the full receipt history from the start; later pages use false to
        // continue from where the previous page ended.
        TaskManager.add(PurchasingService.getPurchaseUpdates(true), new Task() {
            @Override
            public void exec(Task t, Object r) {
                PurchaseUpdatesResponse response = (PurchaseUpdatesResponse) r;
                if (response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
                    Delegate.log(1, "java.AmazonAppStoreService.onPurchaseUpdatesResponse", "PurchaseUpdatesResponseStatus: " + response.getRequestStatus().toString());
                    // A failed page ends the query without calling any listener, and receipts
                    // gathered from earlier pages are dropped.
                    return;
                }
                Collections.addAll(purchaseList, AmazonPurchaseData.toData(response.getReceipts()));
                if (response.hasMore()) {
                    // Fetch the next page with the same task
                    TaskManager.add(PurchasingService.getPurchaseUpdates(false), t);
                    return;
                }
                // Only the last page reaches here. Receipts are reported through the same buy
                // listener as a new purchase, with the user id in data0; an empty history reports
                // nothing at all.
                int purchaseListSize = purchaseList.size();
                if (purchaseListSize > 0) {
                    MetaPurchase metaData = new MetaPurchase();
                    metaData.data0 = response.getUserData().getUserId();
                    PurchaseKit.buyResponseListener.onResult(
                            0,
                            metaData,
                            purchaseList.toArray(new Purchase[purchaseListSize]));
                }
            }
        });
    }

    @Override
    public void restorePurchases() {
        // The store keeps the receipts, so a restore reports them again as getPurchases does.
        getPurchases();
    }

    @Override
    public void consume(Purchase purchase) {
        Delegate.log(0, "java.AmazonAppStoreService.consume", "enter: purcahse.id: " + purchase.id);
        // Fulfillment is only sent to the store; the finished callback fires right away without
        // waiting for any answer.
        PurchasingService.notifyFulfillment(purchase.id, FulfillmentResult.FULFILLED);
        PurchaseKit.consumeFinishedListener.onFinished(purchase);
    }

    @Override
    public void disconnect() {
    }

    //
    // Purchasing Listener
    //
    @Override
    public void onUserDataResponse(UserDataResponse response) {
        try {
            // Passes the response to the task queued under its request id; any exception from the
            // dispatch or the task is logged rather than thrown back into the SDK.
            TaskManager.exec(response.getRequestId(), response);
        }
        catch (Exception ex) {
            Delegate.log(1, "java.AmazonAppStoreService.onUserDataResponse", ex.getMessage());
        }
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        try {
            // Same dispatch as onUserDataResponse, reaching the product-data step of
            // getSkuDetails.
            TaskManager.exec(response.getRequestId(), response);
        }
        catch (Exception ex) {
            Delegate.log(1, "java.AmazonAppStoreService.onProductDataResponse", ex.getMessage());
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        try {
            // Delivers each page to the task from getPurchases, which may re-queue itself for the
            // next page.
            TaskManager.exec(response.getRequestId(), response);
        }
        catch (Exception ex) {
            Delegate.log(1, "java.AmazonAppStoreService.onPurchaseUpdatesResponse", ex.getMessage());
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        // SUCCESSFUL reports one Purchase with the user id in data0, ALREADY_PURCHASED maps to 17,
        // and every other status maps to 1.
        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                // Grant entitlement for purchase.
                Purchase purchase = AmazonPurchaseData.toData(response.getReceipt());
                MetaPurchase metaData = new MetaPurchase();
                metaData.data0 = response.getUserData().getUserId();
                PurchaseKit.buyResponseListener.onResult(
                        0,
                        metaData,
                        new Purchase[]{purchase});
                break;
            case ALREADY_PURCHASED:
                PurchaseKit.buyResponseListener.onResult(17, null, null);
                break;
            default:
                Delegate.log(1, "java.AmazonAppStoreService.onPurchasesResponse", "PurchaseResponseStatus: " + response.getRequestStatus());
                PurchaseKit.buyResponseListener.onResult(1, null, null);
                break;
        }
    }
}
