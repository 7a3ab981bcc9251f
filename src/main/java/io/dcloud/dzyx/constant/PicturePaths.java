/*
 * Constants for taking, picking and cropping a user picture: type codes, file names and a
 * directory path.
 */
package io.dcloud.dzyx.constant;

import android.os.Environment;

import java.io.File;

/**
 * 用户图像上传有关常量类(路径等)
 * 
 */
public class PicturePaths {

	public static final int TYPE_CAMERA = 1;
	public static final int TYPE_GALLERY = 2;
	public static final int TYPE_CROP = 3;

	public static final String TEMP_PIC_FILE = "userTemp.jpg";
	public static final String USER_PIC_FILE = "user.jpg";

	private static final String DIR_ROOT = "CompleteUpdateHeader";
	public static final String IMAGES_DIR = "images";
	private static final String DIR_USER = "userPic";

	/**
	 * Computed once at class load with a trailing separator, e.g. root /sdcard gives
	 * /sdcard/CompleteUpdateHeader/userPic/, ready for a file name to be appended.
	 */
	public static final String PIC_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator
			+ DIR_ROOT
			+ File.separator
			+ DIR_USER
			+ File.separator;

}
