package com.wellavik.portsishaliyikama;

/**
 * One product's line of the product report.
 */
public class lstProductReport {
    private final String productName, productPrice, productM2, productCount, totalPrice;

    public lstProductReport(String productName, String productPrice, String productM2, String productCount, String totalPrice) {
        this.productName = productName;
        this.productPrice = productPrice;
        this.productM2 = productM2;
        this.productCount = productCount;
        this.totalPrice = totalPrice;
    }

    public String getProductName() {
        return productName;
    }

    public String getTotalPrice() {
        return totalPrice;
    }
}
