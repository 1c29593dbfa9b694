/*
 * Opens books.db and creates its three tables: coll_book for shelf books, book_chapter for chapter
 * lists and book_record for reading positions. BookRepository is its only user shown here and gets
 * a writable database from it.
 */
package com.ixterix.read.model.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地书库：书架上的书、章节列表、阅读记录
 */
public class BookDbHelper extends SQLiteOpenHelper {

    public BookDbHelper(Context context) {
        // Database version 1; onCreate runs only when the file does not exist yet.
        super(context, "books.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns mirror CollBookBean except checked and bookChapters. Booleans are stored as
        // INTEGER 0 or 1.
        db.execSQL("CREATE TABLE coll_book (_id TEXT PRIMARY KEY, title TEXT, author TEXT, shortIntro TEXT,"
                + " cover TEXT, latelyFollower INTEGER, updated TEXT, lastChapter TEXT, lastRead TEXT,"
                + " isUpdate INTEGER, isLocal INTEGER)");
        // No primary key, so repeated inserts add duplicate rows. saveBookChaptersWithAsync
        // therefore deletes a book's rows before inserting.
        db.execSQL("CREATE TABLE book_chapter (id TEXT, bookId TEXT, chapterId TEXT, title TEXT, link TEXT,"
                + " charge TEXT, fee TEXT, needPay TEXT, pay TEXT)");
        // bookId is the key, so each book has at most one reading position.
        db.execSQL("CREATE TABLE book_record (bookId TEXT PRIMARY KEY, chapter INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
