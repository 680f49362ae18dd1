/*
 * Shows report images one at a time in an ImageSwitcher, with a row of dot indicators and a
 * description text, all read from the JSON string in the "data" argument. Horizontal swipes
 * handled in onTouch move mCurrentPosition. That shared index drives setIndicator, and
 * AsyncImageTask reads it to decide whether a finished download is still the selected image.
 * Downloads run on background tasks through getImageURI, which stores files in a "medreport_cache"
 * folder on external storage and reuses them by name. onCreate sets the cache directory before
 * onCreateView starts the first load.
 */
package com.wellebex.lib.fragment;

import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.wellebex.lib.R;
import com.wellebex.medclientuikit.listener.ITouchInterceptor;
import com.wellebex.medutilities.JsonUtils;
import com.wellebex.medutilities.Md5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageReportDescriptionFragment extends Fragment implements
	ViewSwitcher.ViewFactory, View.OnTouchListener{
	
	private ImageSwitcher mImageSwither;
	private LinearLayout mImgIndicatorLayout;
	private ProgressBar mProgressBar;

	/**
	 * Image URLs in the order of the "images" array; index i here matches mIndicatorImages[i].
	 */
	List<String> mImageUrls;
	
	private ImageView[] mIndicatorImages;
	/**
	 * X position recorded on ACTION_DOWN and compared with the ACTION_UP position to pick a swipe
	 * direction.
	 */
	private float mTouchDownX;
	/**
	 * Index of the selected image in mImageUrls. When the list is not empty, the bounds checks in
	 * onTouch keep it within 0 to size - 1.
	 */
	private int mCurrentPosition;
	
	//图片缓存目录
	private File mImageCacheDir; 

	/**
	 * When getExternalStorageDirectory returns null, mImageCacheDir stays null. A File built with
	 * a null parent then resolves the cache file name on its own.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 让系统提供缓存空间，如果没有sd卡，返回null
		if (Environment.getExternalStorageDirectory() != null) {
			//创建文件对象
			mImageCacheDir = new File(Environment.getExternalStorageDirectory(), "medreport_cache");
			//创建子文件夹
			if (!mImageCacheDir.exists())
				mImageCacheDir.mkdir();
		}
		
		super.onCreate(savedInstanceState);
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_imagereport_descrip, container, false);
		
		//get created bundle.
		Bundle bundle = getArguments();
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(bundle.getString("data"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A JSONException on any element ends the loop, and URLs collected before it are kept.
		mImageUrls = new ArrayList<String>();
		JSONArray imagesUrlArray = JsonUtils.getJsonArray(jsonObject, "images");
		if (imagesUrlArray != null) {
			try {
				for (int i = 0; i < imagesUrlArray.length(); i++) {
					JSONObject image = (JSONObject) imagesUrlArray.opt(i);
					String url = image.getString("url");
					mImageUrls.add(url);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		mImageSwither = (ImageSwitcher) view.findViewById(R.id.imagereport_images);
		// The factory must be set before any image is shown, since ImageSwitcher calls makeView to
		// create its child views.
		mImageSwither.setFactory(this);
		mImageSwither.setOnTouchListener(this);
		
		mProgressBar = (ProgressBar) view.findViewById(R.id.imagereport_progressbar);
		mImgIndicatorLayout = (LinearLayout)view.findViewById(R.id.viewGroup);
		//添加指示器
        mIndicatorImages = new ImageView[mImageUrls.size()];
        // One indicator per URL, all drawn unfocused here. setIndicator later marks the selected
        // one.
        for (int i = 0; i < mImageUrls.size(); i++) {
            ImageView mImageView = new ImageView(getActivity());
            mIndicatorImages[i] = mImageView;
            
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    		LinearLayout.LayoutParams.WRAP_CONTENT));
            params.rightMargin = 3;
            params.leftMargin = 3;
            
            mImageView.setBackgroundResource(R.drawable.page_indicator_unfocused);
            mImgIndicatorLayout.addView(mImageView, params);
        }

		// The first image is loaded only when there is at least one image URL.
		mCurrentPosition = 0;
		if (!mImageUrls.isEmpty()) {
			//这里会在异步任务完成后更换为正确的图片.
			loadImageAsync(mImageUrls.get(mCurrentPosition));
			setIndicator(mCurrentPosition);
		}
		
		TextView desciptionTextView = (TextView) view.findViewById(R.id.imagereport_decription);
		try {
			// A missing "description" key throws and is caught, leaving the text from the layout.
			if (jsonObject != null)
				desciptionTextView.setText(jsonObject.getString("description"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

	@Override
	public View makeView() {
		ImageView imageView = new ImageView(getActivity());
		imageView.setBackgroundColor(Color.WHITE);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return imageView;
	}



	/**
	 * On down, asks a hosting ITouchInterceptor activity to stop intercepting so the swipe reaches
	 * the switcher; up and cancel release this. Returning true consumes every event, so the later
	 * move and up events arrive here. Only direction counts: down at 200 and up at 120 is a left
	 * swipe, even a one-pixel difference swipes, and equal positions do nothing.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			if (getActivity() instanceof ITouchInterceptor) {
				ITouchInterceptor parentInterceptor = (ITouchInterceptor) getActivity();
				parentInterceptor.disallowIntercept(true);
			}
			mTouchDownX = event.getX();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			
			break;
		}
		case MotionEvent.ACTION_UP: {
			float upX = event.getX();
			
			// Right swipe shows the previous image, with the new image entering from the left.
			if(upX > mTouchDownX){  //右滑
				if(0 < mCurrentPosition){
					mImageSwither.setInAnimation(AnimationUtils.loadAnimation(getActivity().getApplication(),R.anim.left_in));
					mImageSwither.setOutAnimation(AnimationUtils.loadAnimation(getActivity().getApplication(), R.anim.right_out));
					mCurrentPosition--;
	        		loadImageAsync(mImageUrls.get(mCurrentPosition));
	        		setIndicator(mCurrentPosition);
				}else{
					Toast.makeText(getActivity().getApplication(), "已经是第1张了", Toast.LENGTH_SHORT).show();
				}	
			}
			if(upX < mTouchDownX){  //左滑
				// With no images, size - 1 is -1, so a left swipe only shows the toast; a right
				// swipe fails 0 < 0 the same way.
				if(mCurrentPosition < mImageUrls.size() - 1){
					mImageSwither.setInAnimation(AnimationUtils.loadAnimation(getActivity().getApplication(),R.anim.right_in));
					mImageSwither.setOutAnimation(AnimationUtils.loadAnimation(getActivity().getApplication(), R.anim.left_out));
					mCurrentPosition++;
	        		loadImageAsync(mImageUrls.get(mCurrentPosition));
	        		setIndicator(mCurrentPosition);
				}else{
					Toast.makeText(getActivity().getApplication(), "已经是最后1张了", Toast.LENGTH_SHORT).show();
				}	
			}
			
			if (getActivity() instanceof ITouchInterceptor) {
				ITouchInterceptor parentInterceptor = (ITouchInterceptor) getActivity();
				parentInterceptor.disallowIntercept(false);
			}
			
			break;
		}
		case MotionEvent.ACTION_CANCEL: {
			if (getActivity() instanceof ITouchInterceptor) {
				ITouchInterceptor parentInterceptor = (ITouchInterceptor) getActivity();
				parentInterceptor.disallowIntercept(false);
			}
			break;
		}
		}
		
		return true;
	}
	
	/**
	 * Focuses index i and unfocuses every other dot; an i outside the array leaves all dots
	 * unfocused.
	 */
	private void setIndicator(int i){
        for (int j = 0; j < mIndicatorImages.length; j++) {
            if (j == i) {
            	mIndicatorImages[j].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
            	mIndicatorImages[j].setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
        }

    }
	
	/**
	 * Each call starts its own task without cancelling earlier ones; a finished task shows its
	 * image only if its URL is still the one selected.
	 */
	private void loadImageAsync(String url){
		mProgressBar.setVisibility(View.VISIBLE);
		AsyncImageTask task = new AsyncImageTask(mImageSwither);
		task.execute(url);
	}
	
	/**
	 * The cache file name is the MD5 key of the URL plus the URL's extension: ".../a.jpg" becomes
	 * "<key>.jpg". A URL whose last path segment has no "." gets no extension.
	 * Returns null on any status other than 200.
	 */
	private Uri getImageURI(String path, File cacheDir) throws Exception {
		int dot = path.lastIndexOf(".");
		String fileName = Md5Utils.getStringKey(path) + (dot > path.lastIndexOf("/") ? path.substring(dot) : "");
		File file = new File(cacheDir, fileName);
		// 判断缓存目录里是否有这个文件
		if (file.exists()) {
			return Uri.fromFile(file); // 如果有,直接返回
		} else {
			// 下载图片
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Five-second connect timeout; no read timeout is set.
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// Any status other than 200 falls through to null. The task then shows nothing and
			// leaves the progress bar visible.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) { // 表示成功
				InputStream is = conn.getInputStream();
				// A read failure deletes the partial file, so the cache, which is checked only
				// for existence, holds complete downloads only.
				FileOutputStream fos = new FileOutputStream(file);
				// The response body is copied to the cache file in 1024-byte chunks.
				byte[] buffer = new byte[1024];
				int len = 0;
				try {
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
				} catch (Exception e) {
					fos.close();
					file.delete();
					throw e;
				}
				is.close();
				fos.close();
				return Uri.fromFile(file);
			}
		}
		return null;
	}
	
	
	/**
	 * Runs getImageURI off the UI thread and hands the resulting file Uri to the switcher on the
	 * UI thread.
	 */
	private final class AsyncImageTask extends AsyncTask<String,Integer,Uri>{

		
		private ImageSwitcher mImageSwitcher;
		private String mUrl;
		
		public AsyncImageTask(ImageSwitcher imageSwitcher) {
			super();
			this.mImageSwitcher = imageSwitcher;
		}

		@Override
		protected Uri doInBackground(String... params) {
			Uri uri = null;
			// The requested URL is kept so onPostExecute can check whether it is still selected.
			mUrl = params[0];
			try {
				uri = getImageURI(params[0], mImageCacheDir);
			} catch (Exception e) {
				// Any failure, including a failed download, yields a null result, which
				// onPostExecute ignores.
				e.printStackTrace();
			}
			return uri;
		}
		
		@Override
		protected void onPostExecute(Uri result) {
			
			super.onPostExecute(result);
			// Example: the user swipes from image 0 to image 1 before image 0 arrives. When the
			// task for image 0 finishes, its mUrl no longer equals mImageUrls.get(1), so its
			// result is dropped and the progress bar stays on until the task for image 1 finishes.
			if (null != mImageSwitcher && null != result && mUrl.equals(mImageUrls.get(mCurrentPosition))) {
				mImageSwitcher.setImageURI(result);
				mProgressBar.setVisibility(View.GONE);
			}
		}
	}
}
