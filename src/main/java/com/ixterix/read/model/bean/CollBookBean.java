/*
 * A shelf book, Parcelable so it can travel in an Intent. BookRepository maps every field except
 * checked and bookChapters to a coll_book column. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order, and the chapter list is left out of both.
 */
package com.ixterix.read.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 书架上的书（本地书库的实体）；在 Intent 中传递，章节列表不随 Parcel 传递
 */
public class CollBookBean implements Parcelable {
    /**
     * Primary key of coll_book, so saving a bean with the same _id replaces the stored row.
     */
    private String _id;
    private String title;
    private String author;
    private String shortIntro;
    private String cover; // 本地书为文件路径
    private int latelyFollower;
    private String updated;
    private String lastChapter;
    /**
     * Read back sorted with lastRead DESC by BookRepository, so it sets the shelf order; it is
     * compared as text.
     */
    private String lastRead;
    private boolean isUpdate;
    private boolean isLocal;
    /**
     * Written to the Parcel but never stored in coll_book, so it reads false after a load from the
     * database.
     */
    private boolean checked;
    /**
     * Not parceled and not in coll_book, so it is null after either trip. BookShelfPresenter uses
     * a non-empty list to choose which chapters to cache.
     */
    private List<BookChapterBean> bookChapters;

    public CollBookBean() {
    }

    /**
     * Must read in exactly writeToParcel's order (five Strings, an int, three Strings, three
     * bytes). Any reorder silently shifts values into the wrong fields.
     */
    protected CollBookBean(Parcel in) {
        _id = in.readString();
        title = in.readString();
        author = in.readString();
        shortIntro = in.readString();
        cover = in.readString();
        latelyFollower = in.readInt();
        updated = in.readString();
        lastChapter = in.readString();
        lastRead = in.readString();
        // Booleans travel as bytes: 1 for true, 0 for false, and any non-zero byte reads as true.
        isUpdate = in.readByte() != 0;
        isLocal = in.readByte() != 0;
        checked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(shortIntro);
        dest.writeString(cover);
        dest.writeInt(latelyFollower);
        dest.writeString(updated);
        dest.writeString(lastChapter);
        dest.writeString(lastRead);
        // Written as 1 or 0 to match the byte reads in the Parcel constructor.
        dest.writeByte((byte) (isUpdate ? 1 : 0));
        dest.writeByte((byte) (isLocal ? 1 : 0));
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Parcelable classes must expose this static field named CREATOR; the platform uses it to
     * rebuild beans and arrays from a Parcel.
     */
    public static final Creator<CollBookBean> CREATOR = new Creator<CollBookBean>() {
        @Override
        public CollBookBean createFromParcel(Parcel in) {
            return new CollBookBean(in);
        }

        @Override
        public CollBookBean[] newArray(int size) {
            return new CollBookBean[size];
        }
    };

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getShortIntro() {
        return shortIntro;
    }

    public void setShortIntro(String shortIntro) {
        this.shortIntro = shortIntro;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getLatelyFollower() {
        return latelyFollower;
    }

    public void setLatelyFollower(int latelyFollower) {
        this.latelyFollower = latelyFollower;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getLastChapter() {
        return lastChapter;
    }

    public void setLastChapter(String lastChapter) {
        this.lastChapter = lastChapter;
    }

    public String getLastRead() {
        return lastRead;
    }

    public void setLastRead(String lastRead) {
        this.lastRead = lastRead;
    }

    public boolean getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setIsLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Returns the stored list reference, not a copy.
     */
    public List<BookChapterBean> getBookChapters() {
        return bookChapters;
    }

    public void setBookChapters(List<BookChapterBean> bookChapters) {
        this.bookChapters = bookChapters;
    }
}
