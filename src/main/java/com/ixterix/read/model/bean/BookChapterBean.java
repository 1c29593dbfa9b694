/*
 * One chapter entry of a book's table of contents. BookShelfPresenter builds it from the server's
 * chapter list, and BookRepository stores it in book_chapter and reads it back field by field.
 * Every field is a String.
 */
package com.ixterix.read.model.bean;

public class BookChapterBean {
    /**
     * BookShelfPresenter sets this to MD5Utils.strToMd5By16 of chapterId, so it is derived from
     * chapterId and not assigned by the server.
     */
    private String id;
    private String bookId;
    private String chapterId;
    private String title;
    /**
     * BookShelfPresenter fills this with the chapterId itself, not with a URL.
     */
    private String link;
    /**
     * charge, fee, needPay and pay are copied as raw Strings with JSONObject.getString, so their
     * meaning is left to the code that reads them.
     */
    private String charge;
    private String fee;
    private String needPay;
    private String pay;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getCharge() {
        return charge;
    }

    public void setCharge(String charge) {
        this.charge = charge;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getNeedPay() {
        return needPay;
    }

    public void setNeedPay(String needPay) {
        this.needPay = needPay;
    }

    public String getPay() {
        return pay;
    }

    public void setPay(String pay) {
        this.pay = pay;
    }
}
