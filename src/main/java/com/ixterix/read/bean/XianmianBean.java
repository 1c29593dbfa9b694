/*
 * Plain holder for one book in a list: its id, author, name and cover picture. All four are
 * Strings with getters and setters and no checks.
 */
package com.ixterix.read.bean;

public class XianmianBean {
    private String id;
    private String bookauthor;
    private String bookname;
    /**
     * Holds whatever String is set, such as a picture URL; nothing here loads or checks it.
     */
    private String bookpic;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBookauthor() {
        return bookauthor;
    }

    public void setBookauthor(String bookauthor) {
        this.bookauthor = bookauthor;
    }

    public String getBookname() {
        return bookname;
    }

    public void setBookname(String bookname) {
        this.bookname = bookname;
    }

    public String getBookpic() {
        return bookpic;
    }

    public void setBookpic(String bookpic) {
        this.bookpic = bookpic;
    }
}
