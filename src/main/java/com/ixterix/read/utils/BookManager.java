/*
 * Builds a chapter's cache File from book id and title and checks whether it exists; nothing is
 * created or read.
 */
package com.ixterix.read.utils;

import com.ixterix.read.App;

import java.io.File;

/**
 * 章节缓存文件：filesDir/book/<bookId>/<章节名>.txt
 */
public class BookManager {

    public static File getChapterFile(String bookId, String title) {
        // The title goes into the file name unchanged, so two chapters with the same title share
        // one file.
        return new File(App.getAppContext().getFilesDir(), "book" + File.separator + bookId
                + File.separator + title + ".txt");
    }

    public static boolean isChapterCached(String bookId, String title) {
        return getChapterFile(bookId, title).exists();
    }
}
