/*
 * Shows an update prompt built from a JSON object and, once the user confirms, downloads the APK
 * from its "url" on a background thread and then hands it to the system installer. The worker
 * thread saves the file under the app's files directory and sets the shared progress field. It
 * talks back only through mHandler messages, so the progress bar, the install step and the error
 * toasts run on the handler's looper thread. Cancelling stops the copy loop, then either closes
 * the dialog or, when "isUp" is nonzero, ends the process.
 */
package com.wellebex.medclientuikit.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.R;
import com.wellebex.medutilities.JsonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

/**
 * 更新提示Dialog
 */
public class UpgradeDialog extends Dialog implements View.OnClickListener {
	/**
	 * Message codes sent from the download thread to UpgradeHandler and matched in handleMessage.
	 */
	private final static int DOWNLOAD = 1;
	private final static int DOWNLOAD_FINISH = 2;
	private final static int EXTERNAL_STORAGE_UNAVAILABLE = 3;
	private final static int DOWNLOAD_FAILED = 4;

	/**
	 * Set on the UI thread and read by the download loop, which stops after the chunk it is
	 * writing.
	 */
	private boolean cancelUpgrade = false;

	private String mApkUrl;
	private int serverVeision;
	private String mSavePath;
	private int nMust = 0; // 0:不必须更新 1: 必须更新

	/**
	 * Written by the download thread just before each DOWNLOAD message, then copied into the
	 * progress bar by the handler.
	 */
	public int progress;
	private Context mContext;
	private Button btnOk, btnCancel;
	public ProgressBar mProgress;
	private TextView txtRemark = null;

	public UpgradeDialog(Context context, JSONObject json) {
		super(context, R.style.custom_dialog);
		this.setContentView(R.layout.dialog_upgrade);

		mContext = context;

		txtRemark = (TextView) findViewById(R.id.dialog_upgrade_remark_text);
		btnOk = (Button) findViewById(R.id.dialog_upgrade_ok_button);
		btnCancel = (Button) findViewById(R.id.dialog_upgrade_cancel_button);
		mProgress = (ProgressBar) findViewById(R.id.dialog_upgrade_progress);

		txtRemark.setText(JsonUtils.getStr(json, "remark"));
		nMust = JsonUtils.getInt(json, "isUp");
		mApkUrl = JsonUtils.getStr(json, "url");
		serverVeision = JsonUtils.getInt(json, "curUpVersion");

		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	/**
	 * The first Back press is swallowed, so Back cannot close the prompt; repeated key events
	 * still reach the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v == btnOk) {
			mProgress.setVisibility(View.VISIBLE);
			btnOk.setEnabled(false);
			downloadApk();
		} else if (v == btnCancel) {
			cancelUpgrade = true;
			// Any nonzero "isUp" value counts as mandatory.
			if (nMust == 0) {
				dismiss();
				// Passes the offered version to AppConfig when the user declines an optional
				// update.
				AppConfig.setServerVeision(mContext, serverVeision);
			} else {
				System.exit(0);
			}
		}
	}

	private void downloadApk() {
		new downloadApkThread().start();
	}

	private String getFileName(String pathName) {
		int start = pathName.lastIndexOf("/");
		int end = pathName.lastIndexOf(".");
		if (start != -1 && end != -1) {
			return pathName.substring(start + 1, end);
		} else {
			return null;
		}
	}

	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// kept in the app's own files, where no other app can replace it before it is installed
					mSavePath = mContext.getFilesDir() + "/download";
					URL url = new URL(mApkUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();

					File file = new File(mSavePath);
					if (!file.exists()) {
						file.mkdir();
					}
					File apkFile = new File(mSavePath, getFileName(mApkUrl));
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					byte buf[] = new byte[1024];

					do {
						int numread = is.read(buf);
						count += numread;
						// The percentage is count over the Content-Length header: 51200 of 102400
						// bytes gives 50.
						progress = (int) (((float) count / length) * 100);
						mHandler.sendEmptyMessage(DOWNLOAD);
						// A non-positive read means the stream is exhausted, so installation is
						// triggered and the loop ends.
						if (numread <= 0) {
							mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						fos.write(buf, 0, numread);
					} while (!cancelUpgrade);
					fos.close();
					is.close();
				} else {
					mHandler.sendEmptyMessage(EXTERNAL_STORAGE_UNAVAILABLE);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
				return;
			}
			// Reached after a finished, cancelled or malformed-URL download, or when storage is
			// unavailable.
			dismiss();
		}
	};

	private void installApk() {
		// Rebuilds the same path the download thread wrote, so both must use getFileName on the
		// same URL.
		File apkfile = new File(mSavePath, getFileName(mApkUrl));
		if (!apkfile.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The read-grant flag lets the installer open the content URI that FileProvider issues
		// under the "<package>.fileprovider" authority.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", apkfile),
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);
		dismiss();
	}

	/**
	 * Holds the dialog only weakly, so pending messages do not keep a closed dialog alive.
	 */
	static class UpgradeHandler extends Handler {
		WeakReference<UpgradeDialog> mDialog;

		UpgradeHandler(UpgradeDialog dialog) {
			mDialog = new WeakReference<UpgradeDialog>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			UpgradeDialog theDialog = mDialog.get();
			switch (msg.what) {
			case DOWNLOAD:
				theDialog.mProgress.setProgress(theDialog.progress);
				break;
			case DOWNLOAD_FINISH:
				theDialog.installApk();
				break;
			case EXTERNAL_STORAGE_UNAVAILABLE:
				MessageUtils.showMessage(theDialog.mContext, theDialog.mContext.getString(R.string.external_storage_alert));
				break;
			case DOWNLOAD_FAILED:
				MessageUtils.showMessage(theDialog.mContext, "下载失败，请重试");
				theDialog.btnOk.setEnabled(true);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The default Handler constructor binds to the looper of the thread that creates the dialog.
	 */
	private UpgradeHandler mHandler = new UpgradeHandler(this);
}
