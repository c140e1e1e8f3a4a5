package jp.co.gu3.purchasekit.services.aumarket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.co.gu3.purchasekit.Purchase;

/**
 * Keeps the receipt's transaction id as id and its item id as productId. consume later passes both
 * to the market.
 */
public class AUMarketPurchaseData extends Purchase {

    public AUMarketPurchaseData(JSONObject item) throws JSONException
    {
        id = item.getString("transactionId");
        productId = item.getString("itemId");
    }

    /**
     * The receipt text is a JSON array with one object per item, each holding "transactionId" and
     * "itemId". Text that is not such an array, or an item without either field, throws.
     */
    static public Purchase[] toData(String receipt) throws JSONException    {
        JSONArray items = new JSONArray(receipt);
        Purchase[] purchases = new Purchase[items.length()];
        for(int i=0; i<items.length(); i++) {
            purchases[i] = new AUMarketPurchaseData(items.getJSONObject(i));
        }
        return purchases;
    }
}
