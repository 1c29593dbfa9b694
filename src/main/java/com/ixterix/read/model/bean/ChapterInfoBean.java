/*
 * The content of one chapter: its title, body text and fee, all as Strings with plain getters and
 * setters.
 */
package com.ixterix.read.model.bean;

public class ChapterInfoBean {
    private String title;
    private String body;
    private String fee;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }
}
