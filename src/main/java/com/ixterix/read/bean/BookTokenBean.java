/*
 * Holds one coupon record as nine strings with plain getters and setters; the coupon adapters read
 * it to fill their rows.
 */
package com.ixterix.read.bean;

public class BookTokenBean {
    private String id;
    private String time;
    /**
     * ItemBookTokenAdapter shows this as 剩余X书券.
     */
    private String couponsRest;
    private String couponsUsed;
    /**
     * Shown as-is by ItemBookTokenAdapter but with 书券 appended by MyBookTokenAdapter, so the same
     * value renders differently in the two lists.
     */
    private String couponsValue;
    /**
     * Both adapters append 到期 to this value.
     */
    private String invalidTime;
    private String validTime;
    private String source;
    /**
     * Compared as a string: MyBookTokenAdapter labels "1" and "2" and leaves any other value, null
     * included, blank.
     */
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCouponsRest() {
        return couponsRest;
    }

    public void setCouponsRest(String couponsRest) {
        this.couponsRest = couponsRest;
    }

    public String getCouponsUsed() {
        return couponsUsed;
    }

    public void setCouponsUsed(String couponsUsed) {
        this.couponsUsed = couponsUsed;
    }

    public String getCouponsValue() {
        return couponsValue;
    }

    public void setCouponsValue(String couponsValue) {
        this.couponsValue = couponsValue;
    }

    public String getInvalidTime() {
        return invalidTime;
    }

    public void setInvalidTime(String invalidTime) {
        this.invalidTime = invalidTime;
    }

    public String getValidTime() {
        return validTime;
    }

    public void setValidTime(String validTime) {
        this.validTime = validTime;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
