package jp.co.gu3.purchasekit;

/**
 * Store data that comes with a product list. No service fills it yet.
 */
public class MetaProduct {
}
