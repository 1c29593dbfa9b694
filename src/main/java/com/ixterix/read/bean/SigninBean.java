/*
 * Plain holder for one sign-in entry: a date, a day and a status. All three are Strings, stored
 * exactly as set.
 */
package com.ixterix.read.bean;

public class SigninBean {
    private String date;
    private String day;
    private String status;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
