/*
 * Scans storage once in onCreate and turns each found file into a row of its name plus a readable
 * size. On a tap it turns the file into a local shelf entry. mFiles and the rows are filled in the
 * same order, so a list position indexes mFiles directly. The shelf id comes from the file path,
 * so importing the same path again only shows a notice.
 */
package com.ixterix.read.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ixterix.read.R;
import com.ixterix.read.model.bean.CollBookBean;
import com.ixterix.read.model.local.BookRepository;
import com.ixterix.read.utils.MD5Utils;
import com.ixterix.read.utils.StringUtils;
import com.ixterix.read.utils.SystemBarUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//本地导入：列出外部存储顶层和一层子目录中的 .txt 文件，点击后加入书架
public class FileSystemActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Matching files in scan order: top-level ones first, then each subdirectory's, in listFiles
     * order.
     */
    private List<File> mFiles = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarUtils.transparentStatusBar(this);
        setContentView(R.layout.activity_file_system);
        File root = Environment.getExternalStorageDirectory();
        addTxtFiles(root);
        File[] dirs = root.listFiles();
        // listFiles returns null when the directory can't be read, which skips the subdirectory
        // pass.
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir.isDirectory()) {
                    addTxtFiles(dir);
                }
            }
        }
        List<String> rows = new ArrayList<>();
        for (File file : mFiles) {
            rows.add(file.getName() + "    " + Formatter.formatFileSize(this, file.length()));
        }
        ListView list = (ListView) findViewById(R.id.file_system_list);
        list.setEmptyView(findViewById(R.id.file_system_empty));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(this);
    }

    private void addTxtFiles(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // The match is case-sensitive, so a name ending in .TXT is left out.
                if (file.isFile() && file.getName().endsWith(".txt")) {
                    mFiles.add(file);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = mFiles.get(position);
        // Hashing the absolute path gives the same id on every import of that file, which the
        // lookup below uses to detect duplicates.
        String bookId = MD5Utils.strToMd5By16(file.getAbsolutePath());
        if (BookRepository.getInstance().getCollBook(bookId) != null) {
            Toast.makeText(this, "已在书架", Toast.LENGTH_SHORT).show();
            return;
        }
        CollBookBean book = new CollBookBean();
        book.set_id(bookId);
        // Title is the file name without its .txt suffix, e.g. notes.txt gives notes; the cover
        // field holds the file path for a local book.
        book.setTitle(file.getName().substring(0, file.getName().length() - ".txt".length()));
        book.setCover(file.getAbsolutePath());
        book.setIsLocal(true);
        book.setLastRead(StringUtils.dateConvert(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss"));
        // Saving is asynchronous; the toast below is shown right after the save is started.
        BookRepository.getInstance().saveCollBookWithAsync(book);
        Toast.makeText(this, "已加入书架", Toast.LENGTH_SHORT).show();
    }
}
