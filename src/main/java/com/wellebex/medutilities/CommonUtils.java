package com.wellebex.medutilities;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PointF;
import android.net.Uri;
import android.provider.MediaStore;

import com.wellebex.medclientengine.utils.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CommonUtils {

	/**
	 * Only null and length 0 count as empty. Whitespace does not.
	 */
	public static boolean isEmptyString(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Writes the screen style that BaseActivity.setStyle reads into json:
	 * {"type": type, "config": {"header": {"title", "titleBtn": {"icon"},
	 * "leftBtn": {"icon", "text"}, "rightBtn": {"icon", "text"}}}}.
	 * Null or "" counts as absent. A button whose icon and text are both absent is left out (the
	 * screen then hides it), and with no title and no button at all the header is left out (the
	 * screen then has no header). The title is stored as given: the screen URL-decodes it for
	 * display.
	 */
	public static void makeHeaderStyle(int type, String title, String titleIcon, String leftIcon, String leftText,
			String rightIcon, String rightText, JSONObject json) throws JSONException {
		json.put("type", type);

		JSONObject header = new JSONObject();
		if (!isEmptyString(title)) {
			header.put("title", title);
		}
		if (!isEmptyString(titleIcon)) {
			JSONObject titleBtn = new JSONObject();
			titleBtn.put("icon", titleIcon);
			header.put("titleBtn", titleBtn);
		}
		JSONObject leftBtn = makeButton(leftIcon, leftText);
		if (leftBtn != null) {
			header.put("leftBtn", leftBtn);
		}
		JSONObject rightBtn = makeButton(rightIcon, rightText);
		if (rightBtn != null) {
			header.put("rightBtn", rightBtn);
		}

		JSONObject config = new JSONObject();
		// header goes in only when something was put into it. config is always written, and may be
		// {}.
		if (header.length() > 0) {
			config.put("header", header);
		}
		json.put("config", config);
	}

	private static JSONObject makeButton(String icon, String text) throws JSONException {
		if (isEmptyString(icon) && isEmptyString(text)) {
			return null;
		}
		JSONObject button = new JSONObject();
		if (!isEmptyString(icon)) {
			button.put("icon", icon);
		}
		if (!isEmptyString(text)) {
			button.put("text", text);
		}
		return button;
	}

	/**
	 * A mainland mobile number: 11 digits starting with 1.
	 */
	public static boolean isValidPhoneNumber(String s) {
		// matches needs the whole string to fit, so spaces, separators or a +86 prefix fail.
		return s != null && s.matches("1\\d{10}");
	}

	public static boolean isExternalStorageAvailable() {
		return FileUtils.hasSDCard();
	}

	/**
	 * Formats a time in milliseconds since the epoch as "yyyy-MM-dd HH:mm" in local time.
	 */
	public static String getStringFromTime(long time) {
		// A new formatter per call, because SimpleDateFormat is not thread-safe. The device's time
		// zone applies: time 0 at UTC+8 gives "1970-01-01 08:00".
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		return format.format(new Date(time));
	}

	/**
	 * Ray casting: a horizontal ray from point crosses the polygon's edges an odd number of times
	 * when the point is inside.
	 */
	public static boolean isPointInPolygon(PointF point, List<PointF> polygon) {
		if (point == null || polygon == null || polygon.size() < 3) {
			return false;
		}
		boolean inside = false;
		int count = polygon.size();
		// j trails i by one and starts at the last vertex, so the first pass joins the last vertex
		// to the first and closes the polygon.
		for (int i = 0, j = count - 1; i < count; j = i++) {
			PointF a = polygon.get(i);
			PointF b = polygon.get(j);
			// The edge must straddle the ray's line. That guarantees b.y != a.y, so the division
			// below never divides by zero. Because the test uses > on both ends, a vertex lying on
			// the line is counted on one side only, never twice.
			if ((a.y > point.y) != (b.y > point.y)
					&& point.x < (b.x - a.x) * (point.y - a.y) / (b.y - a.y) + a.x) {
				inside = !inside;
			}
		}
		return inside;
	}

	/**
	 * Reads the whole stream as UTF-8 text and closes it. Returns null when in is null or reading
	 * fails.
	 */
	public static String getStringFromStream(InputStream in) {
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			// All bytes are gathered before decoding, so a multi-byte character split across reads
			// stays whole.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Gives a readable file path for a picked image. A file:// uri gives its path; a content:// uri
	 * gives the provider's _data path when that file can be read, otherwise the content is copied
	 * to a file in the app's cache directory. Returns null when the uri cannot be resolved.
	 */
	public static String getFilePathFromURI(Context ctx, Uri uri) {
		if (ctx == null || uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A uri with no scheme is taken as a plain path.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			return null;
		}
		Cursor cursor = null;
		try {
			// If the provider has no _data column, index is -1. If it throws, the exception is
			// caught. Either way it falls through to the copy.
			cursor = ctx.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				String path = index < 0 ? null : cursor.getString(index);
				// canRead sends paths the app cannot open to the copy instead.
				if (path != null && new File(path).canRead()) {
					return path;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Also reached after an exception in the query.
		return copyToCache(ctx, uri);
	}

	private static String copyToCache(Context ctx, Uri uri) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = ctx.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			// createTempFile adds a unique suffix, so repeated picks never overwrite each other's
			// files.
			File file = File.createTempFile("picked_image", null, ctx.getCacheDir());
			out = new FileOutputStream(file);
			copy(in, out);
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Closes neither stream; callers close them.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
