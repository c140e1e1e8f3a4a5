/*
 * Turns Amazon SDK product records into the kit's Product values, copying SKU, title, description
 * and display price. It also derives a numeric price from the display text and a currency code
 * from the marketplace. toData works out the currency once and shares it across all products in
 * the batch.
 */
package jp.co.gu3.purchasekit.services.amazon;

import java.util.Collection;
import java.util.Currency;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.gu3.purchasekit.Delegate;
import jp.co.gu3.purchasekit.Product;

public class AmazonProductData extends Product {

    /**
     * Matches a run of digits with an optional fractional part.
     */
    static final Pattern regex = Pattern.compile("[0-9]+(?:\\.[0-9]+)?");

    public AmazonProductData(String currencyCode, com.amazon.device.iap.model.Product sdkProduct)
    {
        id = sdkProduct.getSku();
        localizedTitle = sdkProduct.getTitle();
        localizedDescription = sdkProduct.getDescription();
        localizedPrice = sdkProduct.getPrice();
        currency = currencyCode;
        price = getPrice(localizedPrice);
    }

    /**
     * Takes the first number found in the display string: "$0.99" gives 0.99, "¥120" gives 120,
     * and text with no digits gives 0.
     */
    static double getPrice(String localPrice) {
        Matcher m = regex.matcher(localPrice);
        if (!m.find()) {
            return 0;
        }
        return Double.parseDouble(m.group(0));
    }

    static String getCurrencyCode(String marketPlace) {
        try {
            // The marketplace is used as an ISO 3166 country with no language, so "JP" gives JPY;
            // an unsupported country makes Currency throw, and the null returned is then shared by
            // every product.
            Locale locale = new Locale("", marketPlace);
            Currency currency = Currency.getInstance(locale);
            return currency.getCurrencyCode();
        }
        catch (IllegalArgumentException ex) {
            Delegate.log(1, "java.AmazonProductData.getCurrencyCode", "locale's country: " + marketPlace + " is not a supported ISO 3166 country. ");
        }
        return null;
    }

    static public Product[] toData(String marketPlace, Collection<com.amazon.device.iap.model.Product> sdkProductList)    {
        String currencyCode = getCurrencyCode(marketPlace);
        com.amazon.device.iap.model.Product[] sdkProducts = sdkProductList.toArray(new com.amazon.device.iap.model.Product[sdkProductList.size()]);
        Product[] products = new Product[sdkProducts.length];
        for(int i=0; i < sdkProducts.length; i++) {
            products[i] = new AmazonProductData(currencyCode, sdkProducts[i]);
        }
        return products;
    }
}
