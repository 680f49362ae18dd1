/*
 * Tests online consultation against StubServer. setUp resets the server, points AndroidHost at it
 * and signs in a plain host activity. tearDown signs out and stops AndroidHost, so no sign-in or
 * push carries into the next test. rooms() walks from the doctor's profile to the room list and
 * waits for that list to fill, so both tests start from the rooms screen. The first test writes a
 * question, has the server reply and checks that push delivers the reply; the second opens another
 * patient's room.
 */
package com.wellebex.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.gh.DoctorBriefActivity;
import com.wellebex.lib.activity.gh.Screens;
import com.wellebex.lib.push.AndroidHost;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.ConsultationListData;
import com.wellebex.testsupport.AppTestSupport;

import stubserver.StubServer;

/** Online consultation with a doctor, from his profile. */
@RunWith(RobolectricTestRunner.class)
public class ConsultationTest {

	private StubServer server;
	private Activity host;

	@Before
	public void setUp() throws Exception {
		server = Screens.fresh();
		// AndroidHost is reset against this server before it signs in the host.
		AndroidHost.reset(server);
		host = Screens.host();
		AndroidHost.signIn(server, host);
	}

	@After
	public void tearDown() {
		// Undoes setUp in reverse: the sign-in first, then AndroidHost.
		UserManager.setUserSignin(host, false);
		AndroidHost.stopAll();
	}

	/** 李华's rooms, opened from his profile as its 专家咨询 button opens them. */
	ConsultationListActivity rooms() throws Exception {
		// Request 773 with the doctor id returns his record; the profile is opened with the
		// hospital id H001 added to it.
		JSONObject doctor = Screens.request(host, 773, new JSONObject().put("id", "DR001")).put("hid", "H001");
		DoctorBriefActivity brief = Screens.open(DoctorBriefActivity.class, 3, "李华医生", null, doctor);
		Screens.tap(brief, "专家咨询");
		ConsultationListActivity rooms = AppTestSupport.follow(brief);
		ListView list = rooms.findViewById(R.id.consultation_list_view);
		// The list has an adapter only once the server's reply has arrived, so callers get a
		// filled room list.
		AppTestSupport.await(() -> list.getAdapter() != null);
		return rooms;
	}

	@Test
	public void aPatientAsksADoctorAndTheDoctorsReplyShows() throws Exception {
		ConsultationListActivity rooms = rooms();
		assertTrue(AppTestSupport.texts(rooms).contains("王五")); // another patient's public room
		Screens.tap(rooms, "我要咨询");
		Screens.awaitStart(rooms);
		ConsultationDetailActivity room = AppTestSupport.follow(rooms);
		EditText box = room.findViewById(R.id.consultation_detail_msg);
		box.setText("请问检查前需要空腹吗？");
		Screens.tap(room, "发送");
		// the box holds the text until the server has kept it, then the list shows it
		AppTestSupport.await(() -> box.length() == 0 && AppTestSupport.texts(room).contains("请问检查前需要空腹吗？"));
		// The server's store is checked directly: a room for user U1 now exists and the message
		// was kept.
		JsonObject mine = server.store().find("rooms", "userId", "U1");
		assertNotNull(server.store().find("messages", "content", "请问检查前需要空腹吗？"));

		// doctorReply posts a reply into this user's room on the server side.
		assertTrue(server.doctorReply(mine.get("id").getAsString(), "需要，检查前八小时不要进食。"));
		// the reply reaches the open room by push
		AndroidHost.await(() -> AppTestSupport.texts(room).contains("需要，检查前八小时不要进食。"));
		// Reopening the room list from the profile shows the reply there too.
		ConsultationListActivity again = rooms();
		AppTestSupport.await(() -> AppTestSupport.texts(again).contains("需要，检查前八小时不要进食。"));

		// My consultations lists the room with its latest message
		MyConsultationListActivity myRooms = Screens.open(MyConsultationListActivity.class, 0, "我的咨询", null, null);
		String shown = AppTestSupport.texts(myRooms);
		assertTrue(shown, shown.contains("李华") && shown.contains("需要，检查前八小时不要进食。"));
	}

	@Test
	public void anotherPatientsRoomShowsTheServersMessagesReadOnly() throws Exception {
		ConsultationListActivity rooms = rooms();
		ListView list = rooms.findViewById(R.id.consultation_list_view);
		int row = 0;
		// Finds the other patient's row by reading each row's ConsultationListData.
		while (!"王五".equals(((ConsultationListData) list.getItemAtPosition(row)).getPatientName())) {
			row++;
		}
		list.performItemClick(null, row, row);
		ConsultationDetailActivity room = AppTestSupport.follow(rooms);
		AppTestSupport.await(() -> AppTestSupport.texts(room).contains("请先连续测量一周血压，再来门诊复查。"));
		assertTrue(AppTestSupport.texts(room).contains("最近血压偏高"));
		// The send footer is hidden, so the other patient's room can only be read.
		assertEquals(View.GONE, room.findViewById(R.id.consultation_detail_footer).getVisibility());
	}
}
