package io.dcloud.dzyx.util;

/**
 * 常量
 */
public class Constants {

	/**
	 * 服务器地址, ends with "/" so "xxxAction_yyy.action" can be appended. Read from the system
	 * property "dzyx.baseUrl" when the class loads; defaults to the local server.
	 */
	public static final String BASE_URL;

	static {
		BASE_URL = System.getProperty("dzyx.baseUrl", "http://127.0.0.1:8080/");
	}

}
