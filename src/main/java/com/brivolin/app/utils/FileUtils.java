/*
 * Returns a file in the given directory, first creating any missing directories and an empty file.
 * A null or empty dirPath throws, and so does a null fileName.
 */
package com.brivolin.app.utils;

import java.io.File;

public class FileUtils {
    public static File dataCache(String dirPath, String fileName) throws Exception {

        if (dirPath != null && dirPath.length() > 0) {
            File dirFile = new File(dirPath);
            if (dirFile != null) {
                if (!dirFile.exists())
                    dirFile.mkdirs();
                if (fileName != null && fileName.length() >= 0) {

                    // The path is a plain concatenation, so dirPath needs a trailing separator:
                    // "/cache/" + "a.json" gives "/cache/a.json".
                    File file = new File(dirPath + fileName);

                    if (!file.exists())
                        file.createNewFile();

                    return file;
                }

                throw new Exception("the file path is null");
            }
        }

        throw new Exception("the dir path is null");
    }
}
