/*
 * Drives the app through its real start with Robolectric and HomeScreens, then taps tiles, drawer
 * items and buttons, checking which screen each asks for, under which header title and with which
 * data. Each launch goes through HomeScreens.launch from a new process's state. What the app
 * stored still carries over to the next launch in the same test: that the welcome pages were seen,
 * a stored account, a chosen server. setUp only resets the app and keeps its StubServer, so every
 * test starts from a first run. The last test installs an extra package before launching, which
 * brings 设置服务器 into the drawer.
 */
package com.wellebex.hospitalcloudclient.activity;

import static com.wellebex.hospitalcloudclient.activity.HomeScreens.assertOpens;
import static com.wellebex.hospitalcloudclient.activity.HomeScreens.data;
import static com.wellebex.hospitalcloudclient.activity.HomeScreens.idle;
import static com.wellebex.hospitalcloudclient.activity.HomeScreens.launch;
import static com.wellebex.hospitalcloudclient.activity.HomeScreens.launchHome;
import static com.wellebex.hospitalcloudclient.activity.HomeScreens.swipeLeft;
import static com.wellebex.hospitalcloudclient.activity.HomeScreens.tap;
import static com.wellebex.hospitalcloudclient.activity.HomeScreens.tapDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.wellebex.hospitalcloudclient.llyc.R;
import com.wellebex.lib.activity.AboutActivity;
import com.wellebex.lib.activity.DynamicMessageActivity;
import com.wellebex.lib.activity.FeedbackActivity;
import com.wellebex.lib.activity.FriendsActivity;
import com.wellebex.lib.activity.KnowledgeMainActivity;
import com.wellebex.lib.activity.SetHostActivity;
import com.wellebex.lib.activity.StartActivity;
import com.wellebex.lib.activity.StatementActivity;
import com.wellebex.lib.activity.UnderConstructionActivity;
import com.wellebex.lib.activity.cellsystem.CellSystemEnterValiCardActivity;
import com.wellebex.lib.activity.free.FreeEnterActivity;
import com.wellebex.lib.activity.gh.DepartmentListActivity2;
import com.wellebex.lib.activity.hospital.HospitalNavigationActivity;
import com.wellebex.lib.activity.registration.HospitalRegisterIntroActivity;
import com.wellebex.lib.activity.registration.symptom.SymptomCheckerActivity;
import com.wellebex.lib.activity.report.ReportEnterActivity;
import com.wellebex.lib.activity.tj.TjEnterActivity;
import com.wellebex.lib.activity.user.UserSigninActivity;
import com.wellebex.medclientengine.app.UrlConfig;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.testsupport.AppTestSupport;

import stubserver.StubServer;

/** The start (splash, welcome pages, home) and what the home screen opens. */
@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {

	/**
	 * Labels of the pager's first page of tiles; the first test only looks for them anywhere in
	 * the home screen's text.
	 */
	private static final String[] PAGE_ONE = {"智能导诊", "预约须知", "查报告单", "就诊叫号", "费用查询", "体检套餐"};
	/**
	 * The second page's tiles. Their labels are expected right after start because the pager keeps
	 * its neighbouring page built, but they are tapped only after setCurrentItem(1).
	 */
	private static final String[] PAGE_TWO = {"医院导航", "医院介绍", "专家咨询", "健康百科"};
	/**
	 * The drawer's items without the debug package; 设置服务器 is not among them, and the first test
	 * asserts its absence.
	 */
	private static final String[] DRAWER = {"建议反馈", "关于我们", "好友分享", "免责声明", "软件升级", "设置"};

	/**
	 * This test's StubServer, queried directly for its sessions.
	 */
	private StubServer server;
	private Application app;

	@Before
	public void setUp() {
		// freshApp resets the app and returns its server; each test then launches the app itself
		// through HomeScreens.
		server = AppTestSupport.freshApp();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void theFirstStartShowsTheWelcomePagesAndTheNextGoesStraightHome() throws Exception {
		// First run, since nothing has set first_run to false as launchHome does, so the splash
		// hands over to the welcome pages rather than home.
		WelcomeActivity welcome = launch();
		ViewGroup pages = welcome.findViewById(R.id.welcome_switch_layout);
		ViewGroup dots = welcome.findViewById(R.id.welcome_indicator);
		// One indicator dot per page; the dot of the page shown is the disabled one.
		assertEquals(pages.getChildCount(), dots.getChildCount());
		assertFalse("the current page's dot is marked", dots.getChildAt(0).isEnabled());
		// Two swipes move from page 0 to page 2. frames() then draws for a second so the scroll
		// finishes, leaving scrollX at twice the width, e.g. 2 × 480 = 960 for a 480-pixel-wide
		// layout.
		swipeLeft(pages);
		swipeLeft(pages);
		HomeScreens.frames(welcome, 1000);
		assertEquals("the last page shows", 2 * pages.getWidth(), pages.getScrollX());
		// The marked dot follows the page: dot 0 is enabled again and dot 2, the last, is now the
		// disabled one.
		assertTrue(dots.getChildAt(0).isEnabled());
		assertFalse(dots.getChildAt(2).isEnabled());

		// tap waits a second first because the screens drop taps that come too fast; follow then
		// starts the screen the button asked for.
		tap(welcome.findViewById(R.id.welcome_start_button));
		MainActivity home = AppTestSupport.follow(welcome);
		String texts = AppTestSupport.texts(home);
		for (String label : PAGE_ONE) {
			assertTrue(label, texts.contains(label));
		}
		for (String label : PAGE_TWO) {
			assertTrue(label, texts.contains(label));
		}
		// the header's left button opens the drawer
		tap(home.findViewById(com.wellebex.medclientuikit.R.id.header_left_button));
		// The drawer slides only while frames are drawn, so 600 ms of frames lets it open fully
		// before its labels are read.
		HomeScreens.frames(home, 600);
		texts = AppTestSupport.texts(home);
		for (String label : DRAWER) {
			assertTrue(label, texts.contains(label));
		}
		// Without the debug package installed, the server setting item is missing from the drawer.
		assertFalse(texts.contains("设置服务器"));

		// Once the welcome pages were left through the start button, a second launch in the same
		// test goes straight home.
		assertTrue(launch() instanceof MainActivity);
	}

	@Test
	public void everyTileAndDrawerItemOpensItsScreen() throws Exception {
		// launchHome stores first_run as false before launching, so the splash leads straight to
		// MainActivity.
		MainActivity home = launchHome();
		assertOpensOnTap(home, R.id.mui_module_goodbirth, SymptomCheckerActivity.class, "智能导诊");
		// The booking tile passes the fixed data {"flag":1} to its intro screen; assertOpensOnTap
		// returns the started screen so that its data can be read.
		assertEquals("{\"flag\":1}", data(assertOpensOnTap(home, R.id.mui_module_register, HospitalRegisterIntroActivity.class, "预约须知")));
		assertOpensOnTap(home, R.id.mui_module_report, ReportEnterActivity.class, "查报告单");
		assertOpensOnTap(home, R.id.mui_module_linecell, CellSystemEnterValiCardActivity.class, "就诊叫号");
		assertOpensOnTap(home, R.id.mui_module_searchfree, FreeEnterActivity.class, "费用查询");
		assertOpensOnTap(home, R.id.mui_module_tj, TjEnterActivity.class, "体检套餐");

		((ViewPager) home.findViewById(R.id.mui_modules)).setCurrentItem(1);
		// Page two's tiles are tapped only after the pager has moved to that page.
		idle(1000);
		// Navigation gets the hospital record with id H001, and the introduction gets a department
		// list whose data carries an items array.
		assertTrue(data(assertOpensOnTap(home, R.id.mui_module_hospital, HospitalNavigationActivity.class, "医院导航")).contains("\"H001\""));
		assertTrue(data(assertOpensOnTap(home, R.id.mui_module_specialdep, DepartmentListActivity2.class, "医院介绍")).contains("\"items\""));
		assertOpensOnTap(home, R.id.mui_module_cancer, UnderConstructionActivity.class, "专家咨询");
		assertOpensOnTap(home, R.id.mui_module_healthpedia, KnowledgeMainActivity.class, "健康百科");

		// tapDrawer finds each item by its label in the drawer ListView's adapter and fails if no
		// item has that label.
		tapDrawer(home, "建议反馈");
		assertOpens(home, FeedbackActivity.class, "建议反馈");
		tapDrawer(home, "关于我们");
		assertOpens(home, AboutActivity.class, "关于我们");
		tapDrawer(home, "好友分享");
		assertTrue(data(assertOpens(home, FriendsActivity.class, "好友分享")).contains("\"appId\""));
		tapDrawer(home, "免责声明");
		assertOpens(home, StatementActivity.class, "免责声明");
		tapDrawer(home, "设置");
		// 设置 opens StartActivity on its HMC_MORE fragment. The header title its intent carries is
		// 建议反馈, the same title the feedback item uses.
		assertEquals("HMC_MORE", assertOpens(home, StartActivity.class, "建议反馈").getIntent().getStringExtra("SelectFragment"));
		tapDrawer(home, "软件升级");
		// 软件升级 opens no screen, so the test waits until the latest dialog is showing and then
		// reads its message.
		AppTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("客户端已经是最新版本！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// the profile tile: sign-in, or the personal centre once signed in; the messages tile: the hub
		assertOpensOnTap(home, R.id.mui_profile, UserSigninActivity.class, "用户登录");
		// Before signIn the profile tile leads to sign-in. After it, the same tile opens
		// StartActivity on its HMC_MY fragment.
		AppTestSupport.signIn(home);
		assertEquals("HMC_MY", assertOpensOnTap(home, R.id.mui_profile, StartActivity.class, "个人中心").getIntent().getStringExtra("SelectFragment"));
		assertOpensOnTap(home, R.id.mui_messages, DynamicMessageActivity.class, "动态消息");
	}

	/**
	 * Taps the view with this id on the home screen, then checks and starts the screen it asked
	 * for, as assertOpens does. The returned screen lets callers read its data.
	 */
	private static <T extends Activity> T assertOpensOnTap(MainActivity home, int id, Class<T> cls, String title) throws Exception {
		tap(home.findViewById(id));
		return assertOpens(home, cls, title);
	}

	@Test
	public void theStartSignsInSilentlyWithTheStoredAccountElseAnonymously() throws Exception {
		MainActivity home = launchHome();
		// Without a stored account the start opens an anonymous session on the server; the test
		// waits for it because the home screen is already up before that happens.
		AppTestSupport.await(server::hasAnonymousSession);
		assertFalse(UserManager.isSignin(home));
		// Even while signed out, user type 1 is already recorded for the next sign-in.
		assertEquals("an account type is chosen for the next sign-in", 1, UserManager.getUserType(home));
		assertEquals("登录/注册", text(home, R.id.mui_profile_text));

		// With an account stored, the next launch signs in with it instead, and the server then
		// holds no anonymous session.
		AppTestSupport.storeAccount(app, "13800000000", "123456");
		MainActivity next = launchHome();
		AppTestSupport.await(() -> UserManager.isSignin(next));
		assertFalse(server.hasAnonymousSession());
		// the home screen shows the user without being left
		AppTestSupport.await(() -> "张三".equals(text(next, R.id.mui_profile_text)));
	}

	/**
	 * Reads a TextView's text as a String; used for the profile label and the host and port
	 * fields.
	 */
	private static String text(Activity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	@Test
	public void theDebugDrawerSetsTheServerForTheNextStart() throws Exception {
		// With a package of this name installed, the drawer of the next launch lists 设置服务器.
		PackageInfo debug = new PackageInfo();
		debug.packageName = "com.wellebex.hundsundebug";
		debug.applicationInfo = new ApplicationInfo();
		debug.applicationInfo.packageName = debug.packageName;
		shadowOf(app.getPackageManager()).installPackage(debug);

		MainActivity home = launchHome();
		tapDrawer(home, "设置服务器");
		SetHostActivity setHost = assertOpens(home, SetHostActivity.class, "设置服务器");
		// The fields open filled with the current server's host and port.
		assertEquals("127.0.0.1", text(setHost, com.wellebex.lib.R.id.sethost_host_text));
		assertEquals("18080", text(setHost, com.wellebex.lib.R.id.sethost_port_text));
		((TextView) setHost.findViewById(com.wellebex.lib.R.id.sethost_host_text)).setText("localhost");
		tap(setHost.findViewById(com.wellebex.lib.R.id.sethost_button));
		// Saving shows a success toast and finishes the screen.
		assertEquals("设置成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(setHost.isFinishing());

		// The new server takes effect only from the next launch.
		MainActivity next = launchHome();
		assertEquals("http://localhost:18080/", UrlConfig.getHospitalServerUrl(next));
		// the server, reached under that name, links the banners with it
		AppTestSupport.await(() -> UserManager.getNewBanner(next, 1) != null);
		assertEquals("http://localhost:18080/banner/B1", UserManager.getNewBanner(next, 1));
	}
}
