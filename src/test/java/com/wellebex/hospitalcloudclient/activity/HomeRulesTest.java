/*
 * Robolectric tests of MainActivity's upgrade offer at start-up, the install hand-off after
 * accepting it, and the Back key. Each test starts from AppTestSupport.freshApp. The upgrade tests
 * set the Android upgrade record's offered flag in the stub server's store before launching home,
 * and clear it in finally. Dialogs are read through ShadowDialog, whose list of shown dialogs
 * includes dismissed ones, so counting UpgradeDialog instances tells how often the offer appeared.
 */
package com.wellebex.hospitalcloudclient.activity;

import static com.wellebex.hospitalcloudclient.activity.HomeScreens.launchHome;
import static com.wellebex.hospitalcloudclient.activity.HomeScreens.tap;
import static com.wellebex.hospitalcloudclient.activity.HomeScreens.tapDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientuikit.R;
import com.wellebex.medclientuikit.ui.dialog.UpgradeDialog;
import com.wellebex.testsupport.AppTestSupport;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/** The home screen's own rules: the upgrade offer at the start, and Back. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = AppTestSupport.freshApp();
	}

	private static long upgradeDialogs() {
		// Counts all UpgradeDialogs shown so far in the test, including dismissed ones.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UpgradeDialog).count();
	}

	private static Dialog latest() {
		return ShadowDialog.getLatestDialog();
	}

	/** Whether the server offers its newer version to this app. */
	private void offerUpgrade(boolean offered) {
		// Locked so the server never reads the record while it is being changed.
		synchronized (server.store()) {
			server.store().find("upgrades", "os", "Android").addProperty("offered", offered);
		}
	}

	@Test
	public void theStartOffersANewerVersionUntilItIsDeclinedAndTheDrawerStillOffersIt() throws Exception {
		offerUpgrade(true);
		try {
			MainActivity home = launchHome();
			// The dialog appears only after the server answers, so it is awaited instead of
			// asserted directly.
			AppTestSupport.await(() -> latest() instanceof UpgradeDialog && latest().isShowing());
			assertTrue(((TextView) latest().findViewById(R.id.dialog_upgrade_remark_text)).getText().toString().startsWith("新版本2.0"));
			tap(latest().findViewById(R.id.dialog_upgrade_cancel_button));
			assertFalse(latest().isShowing());
			// Cancelling stores the offered version number, 2, which AppConfig.getServerVeision
			// then returns.
			assertEquals("the declined version is remembered", 2, AppConfig.getServerVeision(home));

			// the next start stays quiet about it; the drawer's 软件升级 still offers it
			MainActivity next = launchHome();
			tapDrawer(next, "软件升级");
			// Two dialogs in all, the first start's and the drawer's. The second start added none,
			// or the count would be three.
			AppTestSupport.await(() -> upgradeDialogs() == 2 && latest().isShowing());
			assertEquals(2, upgradeDialogs());
		} finally {
			offerUpgrade(false);
		}
	}

	@Test
	public void anAcceptedUpgradeIsKeptInTheAppsOwnFilesAndHandedToTheInstaller() throws Exception {
		offerUpgrade(true);
		try {
			// Storage is reported as mounted before launch, yet the package is expected under
			// getFilesDir, the app's own files.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			MainActivity home = launchHome();
			AppTestSupport.await(() -> latest() instanceof UpgradeDialog && latest().isShowing());
			tap(latest().findViewById(R.id.dialog_upgrade_ok_button));
			// The installer is started only after the download, so it is polled with
			// peekNextStartedActivity, which leaves the intent queued for getNextStartedActivity.
			AppTestSupport.await(() -> shadowOf(home).peekNextStartedActivity() != null);
			Intent install = shadowOf(home).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			// A content URI with FLAG_GRANT_READ_URI_PERMISSION lets the installer read the app's
			// private file. Reading it back through the content resolver shows the URI points at
			// the downloaded bytes.
			assertEquals("content", install.getData().getScheme());
			assertTrue(new File(home.getFilesDir(), "download/hospital-client-2").exists());
			assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
			try (InputStream in = home.getContentResolver().openInputStream(install.getData())) {
				assertEquals("placeholder package hospital-client-2.apk", new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} finally {
			offerUpgrade(false);
		}
	}

	@Test
	public void backOnceWarnsAndTwiceWithinTwoSecondsLeavesForTheLauncher() throws Exception {
		MainActivity home = launchHome();
		// The same ACTION_DOWN event is sent twice back to back, well inside the two-second
		// window.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次返回桌面", ShadowToast.getTextOfLatestToast());
		// The first press only warns. The second moves the task to the back without finishing the
		// activity.
		assertFalse(shadowOf(home).isTaskMovedToBack());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(shadowOf(home).isTaskMovedToBack());
		assertFalse(home.isFinishing());
	}
}
