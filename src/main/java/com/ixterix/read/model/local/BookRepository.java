/*
 * Overview: Entry point for the app's local book store, built on BookDbHelper's database and on
 * files that BookManager locates. Callers get the shared instance through getInstance; each read
 * builds new beans from a Cursor, and each write goes through ContentValues or FileUtils. Shelf
 * books, chapter lists and reading records each have their own table, and getText reads the cached
 * chapter text.
 */
package com.ixterix.read.model.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixterix.read.App;
import com.ixterix.read.base.FileUtils;
import com.ixterix.read.model.bean.BookChapterBean;
import com.ixterix.read.model.bean.CollBookBean;
import com.ixterix.read.utils.BookManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地书库：书、章节列表和阅读记录在 SQLite 中，章节正文是 filesDir/book/<bookId>/ 下的文件。
 * 名为 WithAsync 的方法直接写入，写完才返回。
 */
public class BookRepository {
    /**
     * Shared instance, replaced by getInstance when the application context changes.
     */
    private static BookRepository sInstance;
    /**
     * The context the database was opened with; getInstance compares it by identity.
     */
    private Context context;
    /**
     * Opened once in the constructor and closed only when getInstance replaces this instance.
     */
    private SQLiteDatabase db;

    private BookRepository(Context context) {
        this.context = context;
        // getWritableDatabase may create books.db and run BookDbHelper.onCreate on first use.
        db = new BookDbHelper(context).getWritableDatabase();
    }

    /**
     * One instance per application context (a new Application, as under a test host, opens its own store).
     */
    public static synchronized BookRepository getInstance() {
        // Compared by reference, so a different Application context closes the old database and
        // opens a new store.
        if (sInstance == null || sInstance.context != App.getAppContext()) {
            if (sInstance != null) {
                sInstance.db.close();
            }
            sInstance = new BookRepository(App.getAppContext());
        }
        return sInstance;
    }

    /**
     * 书架上的书，最近阅读的在前；没有书时为空列表
     */
    public List<CollBookBean> getCollBooks() {
        // No filter, so every shelf row comes back, sorted by lastRead DESC in queryCollBooks.
        return queryCollBooks(null, null);
    }

    /**
     * 不在书架上时返回 null
     */
    public CollBookBean getCollBook(String id) {
        List<CollBookBean> list = queryCollBooks("_id = ?", new String[]{id});
        // _id is the primary key, so the list holds at most one book.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 只保存书；章节列表是服务器的目录，由 saveBookChaptersWithAsync 保存（书带来的可能只是购买的章节）
     */
    public void saveCollBookWithAsync(CollBookBean bean) {
        // CONFLICT_REPLACE swaps the whole row when _id exists, so every column comes from this
        // bean. A null lastRead here clears the stored read time.
        db.insertWithOnConflict("coll_book", null, toValues(bean), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Saves one at a time with no shared transaction, so a failure partway leaves the earlier
     * books saved.
     */
    public void saveCollBooksWithAsync(List<CollBookBean> beans) {
        for (CollBookBean bean : beans) {
            saveCollBookWithAsync(bean);
        }
    }

    /**
     * Removes the book's row and its chapter list. book_record and cached chapter files are left
     * in place; deleteBookRecord removes the record separately.
     */
    public void deleteCollBook(CollBookBean bean) {
        db.delete("coll_book", "_id = ?", new String[]{bean.get_id()});
        db.delete("book_chapter", "bookId = ?", new String[]{bean.get_id()});
    }

    /**
     * 保存一本书的章节列表，替换该书原有的列表
     */
    public void saveBookChaptersWithAsync(List<BookChapterBean> beans) {
        // Deletes and inserts run in one transaction. If anything throws, endTransaction runs
        // without setTransactionSuccessful and everything rolls back.
        db.beginTransaction();
        try {
            // Collects each distinct bookId so its old rows are deleted once, before any insert.
            // For three chapters of book A, A is deleted once and three rows are inserted.
            // Deleting inside the insert loop would erase rows just added. Beans with a null
            // bookId cause no delete.
            List<String> bookIds = new ArrayList<>();
            for (BookChapterBean bean : beans) {
                if (bean.getBookId() != null && !bookIds.contains(bean.getBookId())) {
                    bookIds.add(bean.getBookId());
                    db.delete("book_chapter", "bookId = ?", new String[]{bean.getBookId()});
                }
            }
            for (BookChapterBean bean : beans) {
                ContentValues values = new ContentValues();
                values.put("id", bean.getId());
                values.put("bookId", bean.getBookId());
                values.put("chapterId", bean.getChapterId());
                values.put("title", bean.getTitle());
                values.put("link", bean.getLink());
                values.put("charge", bean.getCharge());
                values.put("fee", bean.getFee());
                values.put("needPay", bean.getNeedPay());
                values.put("pay", bean.getPay());
                // Rows go in list order, and getBookChapters reads them back in that order by
                // rowid.
                db.insert("book_chapter", null, values);
            }
            // Without this mark, endTransaction would roll back all the deletes and inserts.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 一本书保存过的章节列表，按保存时的顺序；没有时为空列表
     */
    public List<BookChapterBean> getBookChapters(String bookId) {
        List<BookChapterBean> list = new ArrayList<>();
        // Ordering by rowid gives back the order in which saveBookChaptersWithAsync inserted the
        // rows.
        Cursor c = db.query("book_chapter", null, "bookId = ?", new String[]{bookId}, null, null, "rowid");
        try {
            while (c.moveToNext()) {
                BookChapterBean bean = new BookChapterBean();
                bean.setId(c.getString(c.getColumnIndexOrThrow("id")));
                bean.setBookId(c.getString(c.getColumnIndexOrThrow("bookId")));
                bean.setChapterId(c.getString(c.getColumnIndexOrThrow("chapterId")));
                bean.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
                bean.setLink(c.getString(c.getColumnIndexOrThrow("link")));
                bean.setCharge(c.getString(c.getColumnIndexOrThrow("charge")));
                bean.setFee(c.getString(c.getColumnIndexOrThrow("fee")));
                bean.setNeedPay(c.getString(c.getColumnIndexOrThrow("needPay")));
                bean.setPay(c.getString(c.getColumnIndexOrThrow("pay")));
                list.add(bean);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * 阅读记录：最后阅读的章节序号，没有记录时为 -1
     */
    public int getBookRecord(String bookId) {
        Cursor c = db.query("book_record", new String[]{"chapter"}, "bookId = ?", new String[]{bookId},
                null, null, null);
        try {
            // moveToFirst is false when no row exists, which gives the -1 default.
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    public void saveBookRecord(String bookId, int chapter) {
        ContentValues values = new ContentValues();
        values.put("bookId", bookId);
        values.put("chapter", chapter);
        // CONFLICT_REPLACE on the bookId key overwrites the previous position, keeping one record
        // per book.
        db.insertWithOnConflict("book_record", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteBookRecord(String id) {
        db.delete("book_record", "bookId = ?", new String[]{id});
    }

    /**
     * 缓存章节正文
     */
    public void saveChapterInfo(String bookId, String title, String content) {
        // BookManager.getChapterFile chooses the path from bookId and title. The same title must
        // be used to read the text back with getChapterInfo.
        File file = BookManager.getChapterFile(bookId, title);
        FileUtils.writeTxtToFile(content, file.getParent(), file.getName());
    }

    /**
     * 缓存的章节正文，未缓存时为 null
     */
    public String getChapterInfo(String bookId, String title) {
        // Uses the same path rule as saveChapterInfo, so a different title finds nothing and
        // yields null.
        return getText(BookManager.getChapterFile(bookId, title));
    }

    /**
     * 文件的文本（UTF-8），文件不存在或读不出时为 null
     */
    public String getText(File file) {
        // A missing file is reported as null, not as an empty string.
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Reads in 8192-byte blocks until read returns -1, collecting every byte before
            // decoding.
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            // Decodes the bytes only after all are read, so a multibyte character split between
            // blocks is still decoded whole.
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early return, so the stream is always released.
            close(in);
        }
    }

    private List<CollBookBean> queryCollBooks(String selection, String[] args) {
        List<CollBookBean> list = new ArrayList<>();
        // Sorted by lastRead as text in descending order; in SQLite, NULL lastRead values sort
        // last.
        Cursor c = db.query("coll_book", null, selection, args, null, null, "lastRead DESC");
        try {
            while (c.moveToNext()) {
                CollBookBean bean = new CollBookBean();
                bean.set_id(c.getString(c.getColumnIndexOrThrow("_id")));
                bean.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
                bean.setAuthor(c.getString(c.getColumnIndexOrThrow("author")));
                bean.setShortIntro(c.getString(c.getColumnIndexOrThrow("shortIntro")));
                bean.setCover(c.getString(c.getColumnIndexOrThrow("cover")));
                bean.setLatelyFollower(c.getInt(c.getColumnIndexOrThrow("latelyFollower")));
                bean.setUpdated(c.getString(c.getColumnIndexOrThrow("updated")));
                bean.setLastChapter(c.getString(c.getColumnIndexOrThrow("lastChapter")));
                bean.setLastRead(c.getString(c.getColumnIndexOrThrow("lastRead")));
                // Stored integers become booleans: any non-zero value reads as true.
                bean.setIsUpdate(c.getInt(c.getColumnIndexOrThrow("isUpdate")) != 0);
                bean.setIsLocal(c.getInt(c.getColumnIndexOrThrow("isLocal")) != 0);
                list.add(bean);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Maps fields to coll_book columns. checked and bookChapters are left out because the table
     * has no columns for them.
     */
    private ContentValues toValues(CollBookBean bean) {
        ContentValues values = new ContentValues();
        values.put("_id", bean.get_id());
        values.put("title", bean.getTitle());
        values.put("author", bean.getAuthor());
        values.put("shortIntro", bean.getShortIntro());
        values.put("cover", bean.getCover());
        values.put("latelyFollower", bean.getLatelyFollower());
        values.put("updated", bean.getUpdated());
        values.put("lastChapter", bean.getLastChapter());
        values.put("lastRead", bean.getLastRead());
        values.put("isUpdate", bean.getIsUpdate() ? 1 : 0);
        values.put("isLocal", bean.isLocal() ? 1 : 0);
        return values;
    }

    /**
     * Ignores null and only logs a failure, so closing never throws.
     */
    private void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
