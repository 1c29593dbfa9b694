/*
 * Plain holder for one purchase record: the book name, the title, coin and coupon amounts, an auto
 * flag and a creation time. Every field is a String with a plain getter and setter, and nothing is
 * parsed or checked.
 */
package com.ixterix.read.bean;

public class PurchaseRecordBean {
    private String bookName;
    private String title;
    /**
     * The coin and coupons amounts stay as Strings and are never converted here.
     */
    private String coin;
    private String coupons;
    /**
     * A String, not a boolean, so callers compare its text to decide whether the purchase was
     * automatic.
     */
    private String isAuto;
    private String createdAt;

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public String getCoupons() {
        return coupons;
    }

    public void setCoupons(String coupons) {
        this.coupons = coupons;
    }

    public String getIsAuto() {
        return isAuto;
    }

    public void setIsAuto(String isAuto) {
        this.isAuto = isAuto;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
