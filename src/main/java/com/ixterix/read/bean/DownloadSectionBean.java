/*
 * Holds nine string fields with plain getters and setters and no logic; every value, numeric or
 * not, is kept as text.
 */
package com.ixterix.read.bean;

public class DownloadSectionBean {
    private String coinUsing;
    private String couponsUsing;
    /**
     * discount and discountBefore are stored independently; nothing here derives one from the
     * other.
     */
    private String discount;
    private String discountBefore;
    /**
     * enough is a String, not a boolean, so tests on it must compare text.
     */
    private String enough;
    private String title;
    /**
     * totalFeeNum and the other amounts are text, so sums or comparisons need a parse first, and a
     * null field fails that parse.
     */
    private String totalFeeNum;
    private String totalPrice;
    /**
     * type is also text; no values are checked or enumerated here.
     */
    private String type;

    public String getCoinUsing() {
        return coinUsing;
    }

    public void setCoinUsing(String coinUsing) {
        this.coinUsing = coinUsing;
    }

    public String getCouponsUsing() {
        return couponsUsing;
    }

    public void setCouponsUsing(String couponsUsing) {
        this.couponsUsing = couponsUsing;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDiscountBefore() {
        return discountBefore;
    }

    public void setDiscountBefore(String discountBefore) {
        this.discountBefore = discountBefore;
    }

    public String getEnough() {
        return enough;
    }

    public void setEnough(String enough) {
        this.enough = enough;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTotalFeeNum() {
        return totalFeeNum;
    }

    public void setTotalFeeNum(String totalFeeNum) {
        this.totalFeeNum = totalFeeNum;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
