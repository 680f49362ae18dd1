package com.wellebex.medutilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import com.wellebex.medclientengine.R;
import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;

/**
 * Image decoding, shaping and asynchronous loading of images from a URL into an ImageView.
 * Loading goes through CloudUtils.downloadImage, so a downloaded image is kept as a file in the
 * app's files directory (named by CloudUtils.makeLocalName) and later loads of the same URL read
 * that file instead of the network.
 */
public class ImageUtils {

	/** Larger images are decoded at a power-of-two fraction so neither side exceeds this. */
	private static final int MAX_DECODE_SIDE = 2048;

	/**
	 * Decodes a local image file. Returns null when the path is null or empty, the file is
	 * missing or is not a readable image.
	 */
	public static Bitmap decodeBitmapFromImageFile(String path) {
		if (path == null || path.length() == 0) {
			return null;
		}
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			// A bounds-only pass reads the size without allocating pixels. A missing or
			// undecodable file leaves outWidth at -1.
			BitmapFactory.decodeFile(path, bounds);
			if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
				return null;
			}
			int sampleSize = 1;
			// 5000x3000: a sample size of 2 gives 2500, still over 2048; 4 gives 1250x750, so 4 is
			// used.
			while (bounds.outWidth / sampleSize > MAX_DECODE_SIDE || bounds.outHeight / sampleSize > MAX_DECODE_SIDE) {
				sampleSize *= 2;
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = sampleSize;
			return BitmapFactory.decodeFile(path, opts);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Loads the image at url into view with its corners rounded by cornerRadiusPx pixels (0 keeps
	 * it square). See loadCircledImage for the loading behaviour.
	 */
	public static void loadImage(Context ctx, String url, int cornerRadiusPx, ImageView view) {
		load(ctx, url, false, cornerRadiusPx, view);
	}

	/**
	 * Loads the image at url into view, cropped to a centred circle.
	 * The view shows list_img_loading until the image arrives and list_img_null when url is null
	 * or empty or the image cannot be fetched or decoded. The url is kept as the view's tag, so a
	 * result that arrives after the view was given another url (a recycled list row) is dropped.
	 */
	public static void loadCircledImage(Context ctx, String url, ImageView view) {
		load(ctx, url, true, 0, view);
	}

	private static void load(Context ctx, final String url, final boolean circled, final int cornerRadiusPx, final ImageView view) {
		if (view == null) {
			return;
		}
		// The tag is set before the early return, so a pending load for this view's previous url
		// is dropped even when the new url is empty.
		view.setTag(url);
		if (url == null || url.length() == 0) {
			view.setImageResource(R.drawable.list_img_null);
			return;
		}
		view.setImageResource(R.drawable.list_img_loading);
		CloudUtils.downloadImage(ctx, url, new TextResultHandler() {

			@Override
			protected void onSuccess(int statusCode, String filePath) {
				// url.equals is used, not getTag().equals, because the tag can have been set to
				// null since.
				if (!url.equals(view.getTag())) {
					return;
				}
				Bitmap bitmap = decodeBitmapFromImageFile(filePath);
				if (bitmap != null) {
					// If rounding or cropping fails after a good decode, the view still gets
					// list_img_null.
					bitmap = circled ? getCircledBitmap(bitmap) : getRoundedBitmap(bitmap, cornerRadiusPx);
				}
				if (bitmap == null) {
					view.setImageResource(R.drawable.list_img_null);
				} else {
					view.setImageBitmap(bitmap);
				}
			}

			@Override
			protected void onFailure(int statusCode, String text) {
				if (url.equals(view.getTag())) {
					view.setImageResource(R.drawable.list_img_null);
				}
			}
		});
	}

	/**
	 * Returns a copy of src with rounded corners, or src itself when radius is 0 or less. Returns
	 * null when src is null or the copy cannot be made.
	 */
	private static Bitmap getRoundedBitmap(Bitmap src, int radius) {
		if (src == null || radius <= 0) {
			return src;
		}
		try {
			Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			// The rectangle matches the bitmap exactly, so the CLAMP mode never shows.
			canvas.drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), radius, radius, paint);
			return output;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns a square copy of src, as wide as its shorter side, holding its centre cropped to a
	 * circle with a transparent outside. Returns null when src is null or the copy cannot be
	 * made.
	 */
	public static Bitmap getCircledBitmap(Bitmap src) {
		if (src == null) {
			return null;
		}
		try {
			// 300x200 gives a 200x200 output. The shader moves 50 px left, so the centre is kept.
			int size = Math.min(src.getWidth(), src.getHeight());
			if (size <= 0) {
				return null;
			}
			Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			Matrix matrix = new Matrix();
			// Dividing by 2f keeps the half pixel of an odd difference instead of truncating it.
			matrix.setTranslate(-(src.getWidth() - size) / 2f, -(src.getHeight() - size) / 2f);
			shader.setLocalMatrix(matrix);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setShader(shader);
			// Centre and radius are both half the side, so the circle touches all four edges.
			float r = size / 2f;
			canvas.drawCircle(r, r, r, paint);
			return output;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}
}
