/*
 * Holds a book's cover image, name and id as strings; OtherAdapter shows the name and loads the
 * image.
 */
package com.ixterix.read.bean;

public class BeanOther {
    private String image;
    private String name;
    private String bookid;

    /**
     * Parameter order is image, name, bookid; all are Strings, so a swap still compiles.
     */
    public BeanOther(String image, String name, String bookid) {
        this.image = image;
        this.name = name;
        this.bookid = bookid;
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
}
