package com.dorlator.framework.config;

import android.os.Environment;

/**
 * 文件名称： SystemConfig.java
 * 类 说 明：设置、基本配置类
 */
public class SystemConfig {

	/**
	 * 缓存文件保存的地址
	 */
	public  static String CACHE_FILE = Environment.getExternalStorageDirectory() + "/minyizhudao/temp";

	/**
	 * 缓存文件保存的地址
	 */
	public  static String CACHE_FILE_OBJECT = Environment.getExternalStorageDirectory() + "/minyizhudao/data";

	/**
	 *七牛云存储的空间名
	 */
	public static final String BUCKET = "cdnbucket.example";

	/**
	 * 接口的基链接
	 */
	public static final String BASEPOINT = "http://medapp.example";
}
