// Stand-in for the Amazon Appstore In-App Purchasing SDK (com.amazon.device.iap), which is not
// served here: how an app reports a receipt's item.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED
}
