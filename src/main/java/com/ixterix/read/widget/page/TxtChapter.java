/*
 * A mutable holder of a chapter's book id, chapter id and title, each read and written through its
 * own getter and setter; each stays null until it is set.
 */
package com.ixterix.read.widget.page;

/**
 * 阅读页的章节
 */
public class TxtChapter {
    private String bookId;
    private String chapterId;
    private String title;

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
}
