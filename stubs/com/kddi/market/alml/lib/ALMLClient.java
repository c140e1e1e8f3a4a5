// Stand-in for the au Market billing library (com.kddi.market.alml.lib.ALMLClient), which is not
// served here. The market app counts as present, so bind answers 0. authorizeLicense stands in for
// the licence server and always refuses (-4, invalid licence); nothing turns it on. The receipt
// calls answer as an unpaid market would: a non-zero code and no receipt.
package com.kddi.market.alml.lib;

import android.content.Context;

import java.util.Map;

public class ALMLClient {

    /** The code of an invalid licence. */
    private static final int INVALID_LICENSE = -4;
    /** The code of a receipt call that the unpaid market does not carry out. */
    private static final int NOT_DONE = -1;

    public interface IALMLClientCallback {
        void onAuthorizeLicenseResult(int resultCode, String queryId, String reserved, Map<String, Object> extra);
    }

    public interface IItemReceiptCallback {
        void onIssueReceiptResult(int resultCode, String receiptString, String receiptSign, Map<String, Object> extra);

        void onUpdateReceiptResult(int resultCode, String receiptString, String receiptSign, Map<String, Object> extra);

        void onConfirmReceiptResult(int resultCode, String receiptString, String receiptSign, Map<String, Object> extra);

        void onInvalidateItemResult(int resultCode, Map<String, Object> extra);
    }

    private Context boundContext;

    /** Answers 0: the market app is there. */
    public int bind(Context context) {
        boundContext = context;
        return 0;
    }

    public void unbind() {
        boundContext = null;
    }

    public void authorizeLicense(String packageName, IALMLClientCallback callback, String requestKey) {
        callback.onAuthorizeLicenseResult(INVALID_LICENSE, requestKey, null, null);
    }

    public void issueReceipt(String packageName, IItemReceiptCallback callback, String itemId, String reserved, Map<String, Object> extra) {
        callback.onIssueReceiptResult(NOT_DONE, null, null, null);
    }

    public void confirmReceipt(String packageName, IItemReceiptCallback callback, String itemId, String transactionId, Map<String, Object> extra, int mode) {
        callback.onConfirmReceiptResult(NOT_DONE, null, null, null);
    }

    public void invalidateItem(String packageName, IItemReceiptCallback callback, String itemId, String transactionId, Map<String, Object> extra) {
        callback.onInvalidateItemResult(NOT_DONE, null);
    }
}
