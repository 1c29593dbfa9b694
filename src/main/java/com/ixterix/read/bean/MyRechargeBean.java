/*
 * Plain holder for one recharge record: the amount, status, payment source and update time. Each
 * is kept as the String it was set to, with one getter and setter per field and no checking.
 */
package com.ixterix.read.bean;

public class MyRechargeBean {
    /**
     * The amount is a String, so any arithmetic needs it parsed first.
     */
    private String money;
    private String status;
    private String paySource;
    private String updatedAt;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPaySource() {
        return paySource;
    }

    public void setPaySource(String paySource) {
        this.paySource = paySource;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
