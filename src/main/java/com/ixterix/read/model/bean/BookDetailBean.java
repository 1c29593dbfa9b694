/*
 * A book's detail data that can be turned into a shelf entry. Apart from _id, its fields can only
 * be set, and they are read only by getCollBookBean, which copies a subset into a new
 * CollBookBean.
 */
package com.ixterix.read.model.bean;

public class BookDetailBean {
    private String _id;
    private String author;
    private String cover;
    private String title;
    private String updated;
    private String lastChapter;
    private String longIntro;
    /**
     * retentionRatio, chaptersCount and hasCp are set but never copied by getCollBookBean, so they
     * do not reach the shelf entry.
     */
    private String retentionRatio;
    private int chaptersCount;
    private int latelyFollower;
    private boolean hasCp;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public void setLastChapter(String lastChapter) {
        this.lastChapter = lastChapter;
    }

    public void setLongIntro(String longIntro) {
        this.longIntro = longIntro;
    }

    public void setRetentionRatio(String retentionRatio) {
        this.retentionRatio = retentionRatio;
    }

    public void setChaptersCount(int chaptersCount) {
        this.chaptersCount = chaptersCount;
    }

    public void setLatelyFollower(int latelyFollower) {
        this.latelyFollower = latelyFollower;
    }

    public void setHasCp(boolean hasCp) {
        this.hasCp = hasCp;
    }

    /**
     * 书籍详情转为书架上的书（未收藏时使用）
     */
    public CollBookBean getCollBookBean() {
        // A new bean on each call, never shared. longIntro goes into shortIntro. lastRead,
        // isUpdate, isLocal and checked keep their defaults (null or false), and bookChapters
        // stays null. Saving the result therefore stores a book with no read time and no chapter
        // list.
        CollBookBean bean = new CollBookBean();
        bean.set_id(_id);
        bean.setTitle(title);
        bean.setAuthor(author);
        bean.setShortIntro(longIntro);
        bean.setCover(cover);
        bean.setLatelyFollower(latelyFollower);
        bean.setUpdated(updated);
        bean.setLastChapter(lastChapter);
        return bean;
    }
}
