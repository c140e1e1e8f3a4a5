/*
 * Wraps Amazon receipts as the kit's Purchase values. The receipt id becomes the purchase id,
 * which consume later sends back as the fulfillment id, and the SKU becomes the product id.
 */
package jp.co.gu3.purchasekit.services.amazon;

import com.amazon.device.iap.model.Receipt;

import java.util.List;

import jp.co.gu3.purchasekit.Purchase;

public class AmazonPurchaseData extends Purchase {

    public AmazonPurchaseData(Receipt sdkReceipt)
    {
        id = sdkReceipt.getReceiptId();
        productId = sdkReceipt.getSku();
    }

    static public Purchase toData(Receipt receipt)    {
        return new AmazonPurchaseData(receipt);
    }

    static public Purchase[] toData(List<Receipt> receiptList)    {
        Purchase[] purchases = new Purchase[receiptList.size()];
        for(int i=0; i<receiptList.size(); i++) {
            purchases[i] = new AmazonPurchaseData(receiptList.get(i));
        }
        return purchases;
    }
}
