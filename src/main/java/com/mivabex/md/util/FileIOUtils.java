package com.mivabex.md.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 文件读写
 */
public class FileIOUtils {
    private static final String TAG = "FileIOUtils";

    /**
     * Creates the file and its folders unless it exists; false when that fails or a folder stands
     * under the name.
     */
    public static boolean createOrExistsFile(File file) {
        if (file == null) return false;
        if (file.exists()) return file.isFile();
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) return false;
        try {
            return file.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, "createOrExistsFile: " + e.getMessage());
            return false;
        }
    }

    /**
     * Writes content to the file at filePath, after what it holds when append is true.
     */
    public static boolean writeFileFromString(String filePath, String content, boolean append) {
        if (filePath == null || content == null || !createOrExistsFile(new File(filePath))) return false;
        try (FileWriter writer = new FileWriter(filePath, append)) {
            writer.write(content);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "writeFileFromString: " + e.getMessage());
            return false;
        }
    }
}
