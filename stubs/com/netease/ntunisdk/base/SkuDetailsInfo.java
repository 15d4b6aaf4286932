// Replacement for the platform SDK's billing SKU details.
package com.netease.ntunisdk.base;

public class SkuDetailsInfo {
    private final String productId, title, description, price, priceCurrencyCode;
    private final long priceAmountMicros;

    public SkuDetailsInfo(String productId, String title, String description, String price,
                          String priceCurrencyCode, long priceAmountMicros) {
        this.productId = productId;
        this.title = title;
        this.description = description;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }
}
