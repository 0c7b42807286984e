// Stand-in for Play Billing's SkuDetails: the product data given to StoreStandIn.addProduct.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku, type, title, description, price;
    private final long micros;

    /**
     * Built from separate fields here, while the library's public constructor parses the product's
     * JSON string.
     */
    SkuDetails(String sku, String type, String title, String description, String price, long micros) {
        this.sku = sku; this.type = type; this.title = title;
        this.description = description; this.price = price; this.micros = micros;
    }

    public String getSku() { return sku; }
    public String getType() { return type; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getPrice() { return price; }
    public long getPriceAmountMicros() { return micros; }
}
