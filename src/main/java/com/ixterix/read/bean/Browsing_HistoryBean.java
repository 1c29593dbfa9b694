/*
 * Holds one browsing-history book as six strings; there is no constructor, so every field is null
 * until its setter runs.
 */
package com.ixterix.read.bean;

public class Browsing_HistoryBean {
    private String name;
    private String author;
    private String bookPic;
    private String category;
    /**
     * over is a String as well; nothing here restricts its values.
     */
    private String over;
    /**
     * wordCount is text, so any numeric use needs a parse first.
     */
    private String wordCount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getBookPic() {
        return bookPic;
    }

    public void setBookPic(String bookPic) {
        this.bookPic = bookPic;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getOver() {
        return over;
    }

    public void setOver(String over) {
        this.over = over;
    }

    public String getWordCount() {
        return wordCount;
    }

    public void setWordCount(String wordCount) {
        this.wordCount = wordCount;
    }
}
