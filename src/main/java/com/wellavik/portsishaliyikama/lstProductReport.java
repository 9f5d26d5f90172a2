package com.wellavik.portsishaliyikama;

/**
 * One product's line of the product report; the list and the chart use its name and total.
 */
public class lstProductReport {
    private final String productName, totalPrice;

    public lstProductReport(String productName, String productPrice, String productM2, String productCount, String totalPrice) {
        this.productName = productName;
        this.totalPrice = totalPrice;
    }

    public String getProductName() {
        return productName;
    }

    public String getTotalPrice() {
        return totalPrice;
    }
}
