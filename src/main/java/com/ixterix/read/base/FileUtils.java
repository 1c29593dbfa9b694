/*
 * Reads a UTF-8 text file into one string and writes a string to a file as UTF-8; both log I/O
 * errors instead of throwing them.
 */
package com.ixterix.read.base;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtils {

    /**
     * The file's text, or "" when it is missing or cannot be read.
     */
    public static String getFileContent(File file) {
        StringBuilder content = new StringBuilder();
        // A missing path or a directory returns "" without opening anything.
        if (!file.isFile()) {
            return "";
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks and none are added back, so a file of "a", newline,
                // "b" comes back as "ab".
                content.append(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content.toString();
    }

    /**
     * Writes content as the whole file dirPath/fileName, creating the directory when needed.
     */
    public static void writeTxtToFile(String content, String dirPath, String fileName) {
        try {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // FileOutputStream replaces any existing file rather than appending.
            FileOutputStream out = new FileOutputStream(new File(dir, fileName));
            out.write(content.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
