/*
 * Keeps one locally cached banner image per slot "homebanner<n>", stored in a subfolder named
 * after the epoch milliseconds of the item's "updated" time. setBannerImages walks a JSON array
 * and, for each item, calls downloadBannerImages and stores the item's "link" for its 1-based slot
 * with UserManager. downloadBannerImages takes the highest-named subfolder from
 * getLatestFolderName and compares its number with the item's time. It downloads into a new
 * timestamp folder when no folder exists, when the item is newer, or when the folder is still
 * empty. showBannerImages reads back the first file in a slot's latest folder as a Bitmap.
 */
package com.wellebex.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.FileUtils;
import com.wellebex.medutilities.JsonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerImageUtils {

	/**
	 * 下载广告图片
	 */
	public void downloadImageWall(String adUrl, String writePath,
			Context context) {
		// Success and failure both only print the response content, so callers get no result or
		// error back from this method.
		CloudUtils.downloadBannerImage(context, adUrl, writePath,
				new TextResultHandler() {

					@Override
					protected void onSuccess(int statusCode, String content) {
						System.out.println(content);
					}

					@Override
					protected void onFailure(int statusCode, String content) {
						System.out.println(content);
					}

				});
	}

	// 将字符串转为Date类型
	public Date strToDate(String strDate) {
		// The pattern has no zone, so parsing uses the device's default time zone; failed parsing
		// prints the stack trace and returns null.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = sdf.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	// 将String型转为long型
	public long strToLong(String strDate) {
		// Folder names are written as millisecond strings by downloadBannerImages; a name that is
		// not a whole number throws NumberFormatException.
		return Long.parseLong(strDate);
	}

	// 获取jsonObject中的更新时间
	public long getUpdated(JSONObject json) {
		String strDate = JsonUtils.getStr(json, "updated");

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date updatedDate = null;
		try {
			updatedDate = sdf.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A missing or unparseable "updated" leaves updatedDate null and this line throws
		// NullPointerException.
		return updatedDate.getTime();
	}

	// 获取文件夹下的文件路径
	public String getImageFilePath(String Path) {
		File file = new File(Path);
		String imgFileName = null;
		String imgFilePath = null;
		// listFiles gives null when the path is not a readable directory, and its order is not
		// specified, so "first" means whichever entry the file system lists first.
		File files[] = file.listFiles();
		if (files != null) {
			if (files.length >= 1) {
				imgFileName = files[0].getName();
				imgFilePath = Path + "/" + imgFileName;
			}
		}
		return imgFilePath;
	}

	// 获取时间文件名称
	public String getLatestFolderName(String Path) {
		String fileTimeName = null;
		List<String> lstFile = new ArrayList<String>();
		File files[] = new File(Path).listFiles();
		if (files != null) {
			// With two or more entries only directories count, and the greatest name wins.
			if (files.length > 1) {
				for (int i = 0; i < files.length; i++) {
					File f = files[i];
					if (f.isDirectory()) {
						lstFile.add(f.getName());
					}
				}
				Collections.sort(lstFile, new Comparator<String>() {
					@Override
					public int compare(String lhs, String rhs) {
						return lhs.compareTo(rhs);
					}
				});
				// The sort compares text, not numbers: "999" sorts after "1000", so it agrees with
				// time order only while all names have the same digit count.
				fileTimeName = lstFile.get(lstFile.size() - 1);

				return fileTimeName;
			} else if (files.length == 1) {
				fileTimeName = files[0].getName();
				return fileTimeName;
			}
		} else {
			return fileTimeName;
		}
		return fileTimeName;
	}

	// 获取广告图片
	public Bitmap showBannerImages(int i) {
		Bitmap bitmap = null;
		String bannerFileName = "homebanner" + (i + 1);
		String bannerFolderPath = FileUtils.getImageFilePath(bannerFileName);
		String fileTimeName = getLatestFolderName(bannerFolderPath);
		// The path is built before the null check, so with no folder it ends in the text "null";
		// the check below keeps that from being decoded.
		String Path = bannerFolderPath + "/" + fileTimeName;
		String strName = getImageFilePath(Path);
		if (fileTimeName != null) {
			if (strName != null) {
				try {
					bitmap = BitmapFactory
							.decodeStream(new FileInputStream(strName));
				} catch (FileNotFoundException e) {
				}
			}
		}
		return bitmap;
	}

	// 获取当前广告图片的文件名
	public String getFirstFileName(String Path) {
		File file = new File(Path);
		String imgFileName = null;
		File files[] = file.listFiles();
		if (files != null && files.length > 0) {
			imgFileName = files[0].getName();
			return imgFileName;
		} else {
			return imgFileName;
		}
	}

	// 设置广告图图片
	public void setBannerImages(Context context, JSONArray itemsJson) {
		if (itemsJson != null) {
			for (int i = 0; i < itemsJson.length(); i++) {
				JSONObject item = JsonUtils.getJson(itemsJson, i);
				String bannerFileName = "homebanner" + (i + 1);
				FileUtils.getImageFilePath(bannerFileName);
				String directUrl = JsonUtils.getStr(item, "link");
				downloadBannerImages(context, item, i);
				// Slot numbers here are 1-based, matching the "homebanner" + (i + 1) folder names.
				UserManager.setNewBanner(context, directUrl, i + 1);
			}
		}
	}

	// 下载广告图图片
	public void downloadBannerImages(Context context, JSONObject item, int i) {

		String newStrDate = JsonUtils.getStr(item, "updated");

		String bannerFileName = "homebanner" + (i + 1);

		String homeFileBannerPath = FileUtils.getImageFilePath(bannerFileName);
		String ImagesFileName = getLatestFolderName(homeFileBannerPath);

		String Path = homeFileBannerPath + "/" + ImagesFileName;
		String strName = getImageFilePath(Path);
		JSONObject imageUrl_image = JsonUtils.getJson(item, "image");
		String downloadUrl = JsonUtils.getStr(imageUrl_image, "url");
		// Example: latest folder "1500" with an item time of 2000 goes to the newer-time branch
		// and downloads into ".../2000". Folder "2000" with item time 2000 downloads again only if
		// that folder holds no file.
		if (newStrDate != null) {
			Date newDate = strToDate(newStrDate);
			if (ImagesFileName == null) {
				// The new timestamp is recorded for the slot before the download starts, and the
				// same step repeats in each download branch.
				FileUtils.setRootFilePath(context, bannerFileName, newDate.getTime()
						+ "");
				String writePath = homeFileBannerPath + "/" + newDate.getTime();
				downloadImageWall(downloadUrl, writePath, context);
			} else {
				if (strToLong(ImagesFileName) >= newDate.getTime()) {
					if (strName == null) {
						FileUtils.setRootFilePath(context, bannerFileName,
								newDate.getTime() + "");
						String writePath = homeFileBannerPath + "/"
								+ newDate.getTime();
						downloadImageWall(downloadUrl, writePath, context);
					}

				} else if (strToLong(ImagesFileName) < newDate.getTime()) {
					FileUtils.setRootFilePath(context, bannerFileName,
							newDate.getTime() + "");
					String writePath = homeFileBannerPath + "/"
							+ newDate.getTime();
					downloadImageWall(downloadUrl, writePath, context);
				}
			}
		}
	}

}
