/*
 * Returns a cache file, creating its directory and an empty file when they are absent; an existing
 * file is returned as it is.
 */
package com.dorlator.framework.utils;

import com.dorlator.framework.exception.CreateFileEorrException;

import java.io.File;

/**
 * 文件名称： FileUtils.java
 */
public class FileUtils {

	/**
	 * 文件创建方法
	 *
	 * @param dirPath  文件夹路径
	 * @param fileName 文件名
	 * @return 返回创建的文件
	 */
	public static File dataCache(String dirPath, String fileName)
			throws CreateFileEorrException, Exception {
		if (dirPath == null || dirPath.length() <= 0) {
			throw new CreateFileEorrException("the dir path is null");
		}

		File dir = new File(dirPath);
		File local;
		if (dir == null || !dir.exists()) {
			dir.mkdirs();
		}

		if (fileName == null || fileName.length() <= 0) {
			throw new CreateFileEorrException("the file path is null");
		}
		// The path is joined by plain concatenation, so dirPath must end with a separator:
		// "/data/temp/" + "a.json" gives "/data/temp/a.json", but "/data/temp" gives
		// "/data/tempa.json".
		local = new File(dirPath + fileName);
		if (!local.exists()) {
			local.createNewFile();
		}
		return local;
	}
}
