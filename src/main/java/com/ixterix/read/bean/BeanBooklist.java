/*
 * Holds one book-list entry as eight strings, all filled by the constructor and then read or
 * changed through plain getters and setters with no checks.
 */
package com.ixterix.read.bean;

public class BeanBooklist {
    private String image;
    private String name;
    /**
     * bookid is a String, so ids compare with equals, not ==.
     */
    private String bookid;
    private String introduce;
    private String categoryStr;
    private String author;
    /**
     * Kept as text, so any arithmetic on it needs a parse first.
     */
    private String wordCount;
    private String over;

    /**
     * All eight parameters are Strings, so arguments in the wrong order still compile; the order
     * is image, name, bookid, introduce, categoryStr, author, wordCount, over.
     */
    public BeanBooklist(String image, String name, String bookid, String introduce, String categoryStr, String author, String wordCount, String over) {
        this.image = image;
        this.name = name;
        this.bookid = bookid;
        this.introduce = introduce;
        this.categoryStr = categoryStr;
        this.author = author;
        this.wordCount = wordCount;
        this.over = over;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBookid() {
        return bookid;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getCategoryStr() {
        return categoryStr;
    }

    public void setCategoryStr(String categoryStr) {
        this.categoryStr = categoryStr;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getWordCount() {
        return wordCount;
    }

    public void setWordCount(String wordCount) {
        this.wordCount = wordCount;
    }

    public String getOver() {
        return over;
    }

    public void setOver(String over) {
        this.over = over;
    }
}
