package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Stand-in for the Baidu location SDK, which no registry serves: the location service. Its
 * device is the setting file location.properties beside this class (latitude, longitude, radius,
 * direction). Once started, each requestLocation reports one fix read from it to every registered
 * listener, on the main looper as the SDK does.
 */
public class LocationClient {

	private static final String FIX_FILE = "location.properties";

	private final ArrayList<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mStarted = false;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		mStarted = true;
	}

	public void stop() {
		mStarted = false;
	}

	public boolean isStarted() {
		return mStarted;
	}

	/**
	 * Answers 0 when a fix is on its way, 1 when the client has not been started.
	 */
	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		final BDLocation location = readFix();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
		return 0;
	}

	private static BDLocation readFix() {
		Properties fix = new Properties();
		InputStream in = LocationClient.class.getResourceAsStream(FIX_FILE);
		if (in == null) {
			throw new IllegalStateException(FIX_FILE + " is not on the classpath");
		}
		try {
			fix.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		return new BDLocation(Double.parseDouble(fix.getProperty("latitude")),
				Double.parseDouble(fix.getProperty("longitude")),
				Float.parseFloat(fix.getProperty("radius")),
				Float.parseFloat(fix.getProperty("direction")));
	}
}
