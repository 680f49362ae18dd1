/*
 * Checks browsing: the hospital's departments, a department's doctors and its detail, and a
 * doctor's profile. It also checks following and unfollowing a doctor, and that following without
 * signing in opens the sign-in. setUp only resets the app and creates the host activity, so each
 * test decides for itself whether to sign in. Screens are opened with data fetched through real
 * requests, and the tests move on by following the intent each screen queues. The static first
 * helper finds the doctors' grid on the doctors screen.
 */
package com.wellebex.lib.activity.gh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.hospital.HospitalIntroActivity;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.testsupport.AppTestSupport;

import stubserver.StubServer;

/** Browsing the departments and doctors, and following a doctor. */
@RunWith(RobolectricTestRunner.class)
public class DoctorTest {

	private StubServer server;
	private Activity host;

	/**
	 * Does not sign in; the following test relies on the user being signed out.
	 */
	@Before
	public void setUp() throws Exception {
		server = Screens.fresh();
		host = Screens.host();
	}

	/** The first view of this class under the view. */
	static <T extends View> T first(View view, Class<T> cls) {
		if (cls.isInstance(view)) {
			return cls.cast(view);
		}
		// The instanceof test in the loop condition skips the loop for a view that is not a group.
		// The search is depth first, so the outermost match in child order wins, and null comes
		// back when nothing matches.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = first(((ViewGroup) view).getChildAt(i), cls);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The home page's 医院介绍 (770, type 3): departments, a department's doctors, its detail, a doctor. */
	@Test
	public void departmentsTheirDoctorsAndADoctorsProfileAreBrowsed() throws Exception {
		// The department list gets the 770 reply as its data, as the home page's type 3 entry
		// supplies it.
		DepartmentListActivity2 list = Screens.open(DepartmentListActivity2.class, 3, "医院介绍", null, Screens.request(host, 770, null));
		AppTestSupport.await(() -> AppTestSupport.texts(list).contains("云川市人民医院（二级甲等综合医院）"));
		list.findViewById(R.id.hospitao_js).performClick();
		// Taking the intent removes it, so the later awaitStart calls see only the department
		// tap's intent.
		assertEquals(HospitalIntroActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		// Grid position 0 is 内科, whose doctors include 李华 and 王芳.
		Screens.tapItem(list.findViewById(R.id.cate_grid), 0); // 内科
		Screens.awaitStart(list);
		ShowDoctorActivity doctors = AppTestSupport.follow(list);
		String shown = AppTestSupport.texts(doctors);
		assertTrue(shown, shown.contains("李华") && shown.contains("王芳"));

		Screens.tap(doctors, "科室介绍");
		Screens.awaitStart(doctors);
		DepartmentDetailActivity department = AppTestSupport.follow(doctors);
		assertTrue(AppTestSupport.texts(department).contains("门诊楼二层东区"));

		// The doctors screen is searched for its first GridView, because the test holds no id for
		// that grid.
		Screens.tapItem(first(doctors.getWindow().getDecorView(), GridView.class), 0);
		Screens.awaitStart(doctors);
		DoctorBriefActivity brief = AppTestSupport.follow(doctors);
		shown = AppTestSupport.texts(brief);
		assertTrue(shown, shown.contains("李华") && shown.contains("医生介绍") && shown.contains("从事心血管内科"));
	}

	@Test
	public void aFollowedDoctorIsAmongMyDoctorsUntilUnfollowed() throws Exception {
		// Following is a signed-in action, so this test signs in first.
		AppTestSupport.signIn(host);
		JSONObject doctor = Screens.request(host, 773, new JSONObject().put("id", "DR003")).put("hid", "H001");
		DoctorBriefActivity brief = Screens.open(DoctorBriefActivity.class, 3, "赵强医生", null, doctor);
		Screens.tap(brief, "关注");
		AppTestSupport.await(() -> AppTestSupport.texts(brief).contains("取消关注"));
		assertEquals("添加关注成功！", Screens.toast());
		// The follow is checked in the store as well as on screen.
		assertNotNull(server.store().find("doctorFollows", "doctorId", "DR003"));

		// The list of my doctors gets the 1033 reply as its data.
		DoctorListActivity mine = Screens.open(DoctorListActivity.class, 1, "我的医生", null, Screens.request(host, 1033, null));
		ListView rows = mine.findViewById(R.id.dr_list_listview);
		assertTrue(AppTestSupport.texts(mine).contains("赵强"));
		Screens.tapItem(rows, 0);
		Screens.awaitStart(mine);
		assertEquals(DoctorBriefActivity.class.getName(), Screens.started(mine));

		// The profile screen opened earlier is still in use, so the unfollow is tapped there.
		Screens.tap(brief, "取消关注");
		AppTestSupport.await(() -> "取消关注成功！".equals(Screens.toast()));
		assertTrue(AppTestSupport.texts(brief).contains("关注") && !AppTestSupport.texts(brief).contains("取消关注"));
		assertNull(server.store().find("doctorFollows", "doctorId", "DR003"));
	}

	@Test
	public void followingWithoutSigningInOpensTheSignIn() throws Exception {
		// Sets user type 1 without signing in, so the 关注 tap should ask for the sign-in screen
		// instead of following.
		UserManager.setUserType(host, 1); // as the home screen sets it
		JSONObject doctor = Screens.request(host, 773, new JSONObject().put("id", "DR003")).put("hid", "H001");
		DoctorBriefActivity brief = Screens.open(DoctorBriefActivity.class, 3, "赵强医生", null, doctor);
		Screens.tap(brief, "关注");
		// The queued intent is matched by the sign-in action string, not by a class name.
		assertEquals(brief.getString(com.wellebex.medclientengine.R.string.signin_action),
				shadowOf(brief).getNextStartedActivity().getAction());
	}
}
