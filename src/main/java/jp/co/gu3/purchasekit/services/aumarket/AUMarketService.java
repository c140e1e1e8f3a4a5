/*
 * Connects the shared purchase flow to a market reached through ALMLClient, a bound service. init
 * binds and authorizes the app's license, and only a success sets enabled. buy, getPurchases and
 * consume all go through execute, which refuses while enabled is false and otherwise binds again
 * before sending its request. Each request gets a callback from createItemReceiptCallback, which
 * funnels every receipt callback into one ReceiptCallback so result codes are mapped in a single
 * switch. Results reach PurchaseKit's buy and consume listeners.
 */
package jp.co.gu3.purchasekit.services.aumarket;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.kddi.market.alml.lib.ALMLClient;

import java.util.Map;
import java.util.UUID;

import jp.co.gu3.purchasekit.Delegate;
import jp.co.gu3.purchasekit.MetaPurchase;
import jp.co.gu3.purchasekit.Purchase;
import jp.co.gu3.purchasekit.PurchaseKit;
import jp.co.gu3.purchasekit.Service;

public class AUMarketService implements Service {

    /**
     * Android log tag, used only for the bind permission error.
     */
    private static final String TAG = "AUMarketService";

    /**
     * com.kddi.market.alml.lib.ALMLClientのインスタンス
     */
    private ALMLClient mAlmlClient = new ALMLClient();

    /**
     * Set only when license authorization returns 0 and cleared at the start of every init, so a
     * failed re-initialization blocks later requests.
     */
    boolean enabled = false;

    /**
     * Application context, used both for binding and for the package name sent with each request.
     */
    Context mContext;

    public AUMarketService(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Kit-level result code reported when the market answers a purchase with -91.
     */
    public static final int RESULT_AUMARKET_OVER_CREDIT_LIMIT = 49;

    /**
     * auマーケットへの接続確認
     */
    @Override
    public void init(final InitializationListener listener) {
        // Cleared before connecting, so execute rejects requests while authorization is pending
        // and after it fails.
        enabled = false;
        //接続可能であるか確認
        connect(new ConnectionListener() {

            @Override
            public void onConnected() {

                // A fresh random key is sent with each license request.
                String requestKey = UUID.randomUUID().toString();
                mAlmlClient.authorizeLicense(
                        mContext.getPackageName(),
                        new ALMLClient.IALMLClientCallback() {

                            /**
                             * バインドしているサービスからレスポンス
                             * 
                             * @param resultCode
                             *            取得結果を示す値。
                             *            0 = 正常取得、それ以外 = 異常終了
                             * @param queryId
                             *            クエリを識別するID。ライセンス認証に対応するクエリIDが渡されます。
                             * @param extra
                             *            テンポラリ。拡張型の受け皿です。
                             */
                            public void onAuthorizeLicenseResult(
                                    int resultCode, String queryId, String reserved,
                                    Map<String, Object> extra) {

                                // 0 means the license is authorized and enables the service; any
                                // other code reports 1, with -4 logged as an invalid license.
                                if (resultCode == 0) {
                                    enabled = true;
                                    listener.onResult(0);
                                } else {
                                    if (resultCode == -4) {
                                        Delegate.log(1, "java.AUMarketService.init", "Invalid license.");
                                    }
                                    listener.onResult(1);
                                }
                            }

                        }, requestKey);
            }

            // Permission errors and unknown bind codes end here with 1, while an unavailable
            // market reports 2, so callers can tell the two apart.
            @Override
            public void onConnectFailed() {
                listener.onResult(1);
            }

            @Override
            public void onUnavailabled() {
                listener.onResult(2);
            }

        });
    }

    /**
     * Only unbinds. enabled keeps its value, so a later request binds again through execute
     * without a new init.
     */
    @Override
    public void disconnect() {
        // ALMLClient の利用終了を伝える
        mAlmlClient.unbind();
    }

    /**
     * auマーケットとの接続
     *
     * @param listener
     *            接続結果を返すリスナ
     */
    void connect(ConnectionListener listener) {

        // ALMLClient のクラスがサービスにバインドするメソッド
        int result = mAlmlClient.bind(mContext);
        // Maps the bind code to one listener method: 0 connects, -2 and any unlisted code fail,
        // and -1 means the market is not available.
        switch (result) {
        case 0:
            // バインド成功
            listener.onConnected();
            break;
        case -2:
            // パーミッションエラーのためバインドに失敗
            Log.e(TAG, "Error: ALMLConstants.ALML_PERMISSION_ERROR");
            listener.onConnectFailed();
            break;
        case -1:
            // auマーケットが利用できないためバインドに失敗
            listener.onUnavailabled();
            break;
        default:
            Delegate.log(1, "java.AUMarketService.connect", "Unhandled Error: ALMLClient.bind result code is " + result);
            listener.onConnectFailed();
            break;

        }

    }

    /**
     * 
     * @param listener
     *            接続に成功すればリスナのonConnectedが呼ばれる。無効な場合はonConnectFailedが呼ばれる
     */
    void execute(ConnectionListener listener) {
        // Every operation passes through here; before a successful init the failure path runs
        // without touching the client.
        if (!enabled) {
            listener.onConnectFailed();
            return;
        }
        connect(listener);
    }

    /**
     * ReceiptCallback
     */
    public interface ReceiptCallback {
        /**
         * One signature for all four SDK receipt callbacks; receipt and signature are null when
         * the callback has none.
         */
        void onResponse(int resultCode, String receiptString, String receiptSign,
                        Map<String, Object> extra);
    }

    /**
     * Adapts each SDK callback to the same ReceiptCallback, so a caller's switch handles whichever
     * one its request triggers; the invalidate result carries no receipt, so it passes nulls.
     */
    static ALMLClient.IItemReceiptCallback createItemReceiptCallback(final ReceiptCallback callback) {
        return new ALMLClient.IItemReceiptCallback() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void onIssueReceiptResult(int resultCode, String receiptString,
                                             String receiptSign, Map<String, Object> extra) {
                callback.onResponse(resultCode, receiptString, receiptSign, extra);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void onUpdateReceiptResult(int resultCode, String receiptString,
                                              String receiptSign, Map<String, Object> extra) {
                callback.onResponse(resultCode, receiptString, receiptSign, extra);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void onConfirmReceiptResult(int resultCode, String receiptString,
                                               String receiptSign, Map<String, Object> extra) {
                callback.onResponse(resultCode, receiptString, receiptSign, extra);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void onInvalidateItemResult(int resultCode, Map<String, Object> extra) {
                callback.onResponse(resultCode, null, null, extra);
            }
        };
    }

    /**
     * Outcome of connect: bound, bind failed, or market not available.
     */
    public interface ConnectionListener {
        void onConnected();
        void onConnectFailed();
        void onUnavailabled();
    }

    @Override
    public void getSkuDetails(String[] skuList, OnSkuDetailsResponseListener listener) {
        // Product details are not queried from this market; the listener always gets success with
        // no products.
        listener.onResult(0, null, null);
    }

    @Override
    public void buy(final String itemId) {
        Delegate.log(0, "java.AUMarketService.buy", "enter: itemId: " + itemId);
        // Maps market codes to kit codes: 0 parses the receipt into purchases, -21 becomes 17, -20
        // becomes 16, -91 becomes RESULT_AUMARKET_OVER_CREDIT_LIMIT, and anything else becomes 1.
        // A receipt that fails to parse is also reported as 1.
        ReceiptCallback receiptCallback = new ReceiptCallback() {
            @Override
            public void onResponse(int resultCode, String receiptString, String receiptSign, Map<String, Object> extra) {
                switch (resultCode) {
                    case 0:
                        try {
                            final Purchase[] data = AUMarketPurchaseData.toData(receiptString);
                            MetaPurchase metaPurchase = new MetaPurchase();
                            // data0 holds the raw receipt text as single-line Base64 of its bytes
                            // in the platform default charset, and data1 holds the signature.
                            metaPurchase.data0 = Base64.encodeToString(receiptString.getBytes(), Base64.NO_WRAP);
                            metaPurchase.data1 = receiptSign;
                            PurchaseKit.buyResponseListener.onResult(0, metaPurchase, data);
                        }
                        catch (Exception ex) {
                            Delegate.log(1, "java.AUMarketService.buy.onResponse", ex.getMessage());
                            PurchaseKit.buyResponseListener.onResult(1, null, null);
                        }
                        break;

                    case -21:
                        // アイテム所有済み
                        PurchaseKit.buyResponseListener.onResult(17, null, null);
                        break;
                    case -20:
                        PurchaseKit.buyResponseListener.onResult(16, null, null);
                        break;
                    case -91:
                        // 購入上限金額を超えています
                        PurchaseKit.buyResponseListener.onResult(RESULT_AUMARKET_OVER_CREDIT_LIMIT, null, null);
                        break;
                    default:
                        // ここに来る場合はresultCodeの値が異常
                        Delegate.log(1, "java.AUMarketService.itemReceiptCallback.onIssueReceiptResult", "Error code: " + resultCode);
                        PurchaseKit.buyResponseListener.onResult(1, null, null);
                        break;
                }
            }
        };

        // Connection failures are fed into the same callback with codes no case matches: -1 for a
        // failed or disabled connection and -99 for an unavailable market both fall to default and
        // report 1.
        final ALMLClient.IItemReceiptCallback callback = createItemReceiptCallback(receiptCallback);
        ConnectionListener connectionListener = new ConnectionListener() {
            @Override
            public void onConnected() {
                mAlmlClient.issueReceipt(
                        mContext.getPackageName(),
                        callback,
                        itemId,
                        null,
                        null);
            }
            @Override
            public void onConnectFailed() {
                // 購入に失敗しました
                callback.onIssueReceiptResult(-1, null, null, null);
            }

            @Override
            public void onUnavailabled() {
                // 購入に失敗しました
                callback.onIssueReceiptResult(-99, null, null, null);
            }
        };

        execute(connectionListener);
    }

    @Override
    public void getPurchases() {
        // Unlike buy, failures here report nothing: a failed connection, an error code or an
        // unparsable receipt is at most logged, and no listener is called.
        ConnectionListener connectionListener = new ConnectionListener() {
            @Override
            public void onConnected() {
                ReceiptCallback receiptCallback = new ReceiptCallback() {
                    @Override
                    public void onResponse(int resultCode, String receiptString, String receiptSign, Map<String, Object> extra) {
                        switch (resultCode) {
                            case 0:
                                try {
                                    // Confirmed receipts go through the buy listener with the same
                                    // data0 and data1 layout as a new purchase.
                                    final Purchase[] data = AUMarketPurchaseData.toData(receiptString);
                                    MetaPurchase metaPurchase = new MetaPurchase();
                                    metaPurchase.data0 = Base64.encodeToString(receiptString.getBytes(), Base64.NO_WRAP);
                                    metaPurchase.data1 = receiptSign;
                                    PurchaseKit.buyResponseListener.onResult(0, metaPurchase, data);
                                }
                                catch (Exception ex) {
                                    Delegate.log(1, "java.AUMarketService.getPurchases.onResponse", ex.getMessage());
                                }
                                break;
                            default:
                                Delegate.log(1, "java.AUMarketService.itemReceiptCallback.onConfirmReceiptResult", "Error code: " + resultCode);
                                break;
                        }
                    }
                };
                ReceiptCallback callback = receiptCallback;
                // 確定済みのレシートを取得する
                mAlmlClient.confirmReceipt(
                        mContext.getPackageName(),
                        createItemReceiptCallback(callback),
                        null,
                        null,
                        null,
                        1);
            }

            @Override
            public void onConnectFailed() {
                return;
            }

            @Override
            public void onUnavailabled() {
                return;
            }
        };
        execute(connectionListener);
    }

    @Override
    public void restorePurchases() {
        // The market keeps the confirmed receipts, so a restore reports them again as getPurchases
        // does.
        getPurchases();
    }

    @Override
    public void consume(Purchase purchase) {
        // Final copy so the nested callbacks can read the purchase.
        final Purchase target = purchase;
        Delegate.log(0, "java.AUMarketService.consume", "enter: purcahse.id: " + purchase.id);
        ConnectionListener connectionListener = new ConnectionListener() {
            @Override
            public void onConnected() {
                ReceiptCallback receiptCallback = new ReceiptCallback() {
                    @Override
                    public void onResponse(int resultCode, String receiptString, String receiptSign, Map<String, Object> extra) {
                        // Only a 0 result reports the purchase as consumed; any other code is only
                        // logged and the consume listener is never called, as also happens when
                        // the connection fails.
                        switch (resultCode) {
                            case 0:
                                PurchaseKit.consumeFinishedListener.onFinished(target);
                                break;
                            default:
                                Delegate.log(1, "java.AUMarketService.itemReceiptCallback.onInvalidateItemResult", "Error code: " + resultCode);
                                return;
                        }
                    }
                };
                // The item is invalidated by its product id together with the purchase id.
                ReceiptCallback callback = receiptCallback;
                // アイテムを無効化する
                mAlmlClient.invalidateItem(
                        mContext.getPackageName(),
                        createItemReceiptCallback(callback),
                        target.productId,
                        target.id,
                        null);
            }

            @Override
            public void onConnectFailed() {
                return;
            }

            @Override
            public void onUnavailabled() {
                return;
            }
        };

        // Runs the invalidation only if init succeeded; otherwise onConnectFailed returns without
        // reporting anything.
        execute(connectionListener);
    }
}
