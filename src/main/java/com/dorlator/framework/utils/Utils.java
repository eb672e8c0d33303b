/*
 * Stores and reads one serialized Java object per key, in the file FileUtils.dataCache returns for
 * that key in the object cache directory.
 */
package com.dorlator.framework.utils;

import com.dorlator.framework.config.SystemConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象缓存，保存在SystemConfig.CACHE_FILE_OBJECT下，文件名为key
 */
public class Utils {

	public static Object getDataFromCache(String key) throws Exception {
		File file = FileUtils.dataCache(SystemConfig.CACHE_FILE_OBJECT + "/", key);
		// A missing or empty file has length 0, so it reads as no cached data instead of failing
		// in ObjectInputStream.
		if (file.length() == 0) {
			return null;
		}
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	public static void saveDataToCache(String key, Object data) throws Exception {
		File file = FileUtils.dataCache(SystemConfig.CACHE_FILE_OBJECT + "/", key);
		// Opening the stream truncates any earlier entry for the key; data must be Serializable,
		// or writeObject throws.
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		try {
			out.writeObject(data);
		} finally {
			out.close();
		}
	}
}
