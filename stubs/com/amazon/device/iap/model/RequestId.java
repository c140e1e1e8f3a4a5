// Stand-in for the Amazon Appstore In-App Purchasing SDK (com.amazon.device.iap), which is not
// served here: identifies one request. Each request makes its own instance, which its response
// carries back, so ids are compared by identity.
package com.amazon.device.iap.model;

public final class RequestId {
}
