/*
 * Works out storage paths under the app's own files directory: the external one when external
 * storage is mounted, the internal one otherwise. The root is kept in the static STORE_ROOT, which
 * every path getter reads. For that reason one of the setRootFilePath variants has to run first;
 * before that, getImagePath returns just "image/".
 */
package com.wellebex.medclientengine.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {
	/**
	 * Empty until a setter runs; after that it always ends with "/".
	 */
	protected static String STORE_ROOT = "";
	protected static String STORE_IMAGE = "image/";
	
	/**
	 * 检查是否存在SDCard
	 */
	public static boolean hasSDCard() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Sets only the root and creates no directories.
	 */
	public static void setRootFilePathWithOutMkdir(Context context) {
		if (hasSDCard()) {
			STORE_ROOT = context.getExternalFilesDir(null).getAbsolutePath()
					+ "/";
		} else {
			STORE_ROOT = context.getFilesDir().getAbsolutePath() + "/";
		}
	}

	public static void setRootFilePath(Context context) {
		if (hasSDCard()) {
			STORE_ROOT = context.getExternalFilesDir(null).getAbsolutePath()
					+ "/";
		} else {
			STORE_ROOT = context.getFilesDir().getAbsolutePath() + "/";
		}
		// Creates the shared image directory under the new root.
		FileUtils._mkdir(getImagePath());
	}
	
	public static void setRootFilePath(Context context, String fileDir, int dirCount) {
		if (hasSDCard()) {
			STORE_ROOT = context.getExternalFilesDir(null).getAbsolutePath()
					+ "/";
		} else {
			STORE_ROOT = context.getFilesDir().getAbsolutePath() + "/";
		}
		// Creates the directories fileDir1 through fileDir{dirCount} under the image path; nothing
		// is created when dirCount is 0 or less.
		for(int m = 1;m<=dirCount;m++) {
			String file = fileDir + m;
			String url = getImagePath() + file;
			FileUtils._mkdir(url);
		}
	}
	
	public static void setRootFilePath(Context context, String fileDir, String fileName) {
		if (hasSDCard()) {
			STORE_ROOT = context.getExternalFilesDir(null).getAbsolutePath()
					+ "/";
		} else {
			STORE_ROOT = context.getFilesDir().getAbsolutePath() + "/";
		}
		// getImagePath(fileDir) already creates the fileDir subdirectory. fileName is then made as
		// a directory inside it, not as a file.
		String url = getImagePath(fileDir)+fileName;
		FileUtils._mkdir(url);
	}
	
	protected static void _mkdir(String path) {
		File f = new File(path);
		if (!f.exists()) {
			// mkdirs also creates any missing parent directories, and its result is ignored.
			f.mkdirs();
		}
	}
	
	/**
	 * 图片目录下的子目录，不存在时创建
	 */
	public static String getImagePath(String fileDir) {
		String url = getImagePath()+fileDir+"/";
		_mkdir(url);
		return url;
	}
	
	/**
	 * Unlike getImagePath(fileDir), the path it creates and returns has no trailing "/".
	 */
	public static String getImageFilePath(String fileDir) {
		String url = getImagePath()+fileDir;
		_mkdir(url);
		return url;
	}
	
	public static String getImagePath() {
		return getRootFilePath() + STORE_IMAGE;
	}	

	public static String getRootFilePath() {
		return STORE_ROOT;
	}

	/**
	 * 图片缓存文件夹
	 */
	public static String getImageCachePath() {
		return getImagePath();
	}
}
