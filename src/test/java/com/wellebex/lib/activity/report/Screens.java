package com.wellebex.lib.activity.report;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.wellebex.medutilities.CommonUtils;
import com.wellebex.testsupport.AppTestSupport;

import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/** What the report, fee, queue and media screen tests share. */
final class Screens {

	private Screens() {
	}

	/** Starts cls with the "json" extra its opener builds with makeStyle(cls, type, title, "back", "返回", null, null) and data. */
	static <T extends Activity> T open(Class<T> cls, int type, String title, String data) throws Exception {
		// The opened screen reads the class to start from "start".
		JSONObject json = new JSONObject().put("start", cls.getName());
		// Header fields are written into the same JSON.
		CommonUtils.makeHeaderStyle(type, title, null, "back", "返回", null, null, json);
		// Data goes in as a string, and only when given.
		if (data != null) {
			json.put("data", data);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("json", json.toString());
		// setup() takes the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits until the activity has asked for another screen (after a request), then starts it. */
	static <T extends Activity> T next(Activity from) {
		// Peeks first so the started intent is left for follow to take.
		AppTestSupport.await(() -> shadowOf(from).peekNextStartedActivity() != null);
		return AppTestSupport.follow(from);
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** The page a web view would show for url (non-ASCII percent-encoded, as a browser sends it). */
	static String page(String url) throws Exception {
		// The parsed URI is percent-encoded to ASCII before opening, as a browser would send it,
		// so non-ASCII parts of the path reach the server encoded.
		try (InputStream in = new URI(new URI(url).toASCIIString()).toURL().openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
