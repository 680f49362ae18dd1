/*
 * Covers the report lookup screen, where a name and an order number open either a lab-sheet detail
 * or an imaging report. Which one opens depends on the tab tapped before querying. query fills the
 * two fields and taps submit, then returns the same form so the call can go straight into
 * Screens.next, which waits for the screen the reply starts. Other tests feed the bar-code scanner
 * synthetic camera frames built by frame. They also reopen a report from the history list after a
 * raw CloudUtils request, and check which inputs are refused with a toast. A signed-in query is
 * checked against the stub server's sheetHistory records.
 */
package com.wellebex.lib.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.wellebex.lib.R;
import com.wellebex.lib.activity.medreport.AssaySheetInfoActivity;
import com.wellebex.lib.activity.medreport.HistoryReportActivity;
import com.wellebex.lib.activity.medreport.ImageReportInfoActivity;
import com.wellebex.lib.activity.medreport.ReportActivity;
import com.wellebex.med.barcode.activity.CaptureActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.testsupport.AppTestSupport;
import com.wellebex.testsupport.RecordingHandler;

import stubserver.StubServer;

/**
 * 报告单 and 历史报告单 of the personal centre: a lab sheet or imaging report by name and order number.
 * Native graphics: the imaging report shows its downloaded pictures with ImageView.setImageURI(file),
 * which Robolectric's legacy graphics cannot decode.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MedReportTest {

	/**
	 * Lets tests change stored sheets before a query and read the history that a signed-in query
	 * leaves behind.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		server = AppTestSupport.freshApp();
		AppConfig.init(RuntimeEnvironment.getApplication());
	}

	/**
	 * Returns the form it was given so calls chain as Screens.next(query(...)). It does not wait
	 * for the reply itself.
	 */
	private static ReportActivity query(ReportActivity form, String name, String number) {
		Screens.type(form, R.id.sheet_user, name);
		Screens.type(form, R.id.sheet_num, number);
		form.findViewById(R.id.query_submit).performClick();
		return form;
	}

	@Test
	public void aLabSheetAndAnImagingReportByNameAndNumberShowTheirTabs() throws Exception {
		ReportActivity form = Screens.open(ReportActivity.class, 0, "报告单", null);
		// The number padded with spaces still finds sheet A1001.
		AssaySheetInfoActivity assay = Screens.next(query(form, "张三", " A1001 "));
		String texts = AppTestSupport.texts(assay);
		assertTrue(texts, texts.contains("化验单详情") && texts.contains("姓名:") && texts.contains("白细胞计数")
				&& texts.contains("参考范围： 3.5-9.5") && texts.contains("送检医生:"));

		// Switches the same form to imaging reports, and the same fields are filled again for the
		// second query.
		form.findViewById(R.id.query_imagereport).performClick();
		ImageReportInfoActivity image = Screens.next(query(form, "张三", "Y3001"));
		texts = AppTestSupport.texts(image);
		assertTrue(texts, texts.contains("影像描述") && texts.contains("提示信息") && texts.contains("检查部位:")
				&& texts.contains("双肺纹理清晰"));
		// the first picture arrives from the server and replaces the spinner
		AppTestSupport.await(() -> image.findViewById(R.id.imagereport_progressbar).getVisibility() == View.GONE);
		((ViewPager) image.findViewById(R.id.view_pager)).setCurrentItem(2);
		// Moving the pager to index 2 loads that page, whose caption only appears once its content
		// has arrived, hence the wait.
		AppTestSupport.await(() -> AppTestSupport.texts(image).contains("呼吸内科复诊"));
	}

	@Test
	public void anImagingReportWithoutPicturesShowsItsDescription() throws Exception {
		// Dropping the images field from the stored Y3001 sheet gives a report with no pictures,
		// which must still show its description.
		server.store().find("sheets", "number", "Y3001").remove("images");
		ReportActivity form = Screens.open(ReportActivity.class, 0, "报告单", null);
		form.findViewById(R.id.query_imagereport).performClick();
		ImageReportInfoActivity image = Screens.next(query(form, "张三", "Y3001"));
		assertTrue(AppTestSupport.texts(image).contains("双肺纹理清晰"));
	}

	@Test
	public void theOrderNumberComesFromTheScanner() throws Exception {
		ReportActivity form = Screens.open(ReportActivity.class, 0, "报告单", null);
		form.findViewById(R.id.camera).performClick();
		// The camera button starts the scanner for a result. The scanner is built from that same
		// intent so its reply can be routed back with receiveResult.
		ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup().get();
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.capture_preview);
		SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// surfaceCreated is delivered by hand to every registered callback of the fake holder.
		// This is what makes the scanner open its camera and start previewing here.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// The scanner's camera field is read by reflection so it can be driven through its shadow.
		Camera camera = ReflectionHelpers.getField(capture, "mCamera");
		assertTrue(shadowOf(camera).isPreviewing());

		// A blank frame holds no code, so the scanner must keep running rather than finish.
		shadowOf(camera).invokePreviewCallback(frame(null));
		assertFalse("a frame without a code is skipped", capture.isFinishing());
		shadowOf(camera).invokePreviewCallback(frame("Y3001"));
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

		// Hands the scanner's result intent back to the form as the platform would, which fills
		// the order-number field.
		shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		assertEquals("Y3001", ((TextView) form.findViewById(R.id.sheet_num)).getText().toString());
	}

	/** A 640x480 NV21 preview frame (the camera's default size) showing a Code 128 bar code of text, or nothing. */
	private static byte[] frame(String text) throws Exception {
		// NV21 holds a full-size luma plane followed by a half-size interleaved chroma plane, so
		// 640x480 needs 640*480*3/2 = 460800 bytes.
		int w = 640, h = 480;
		byte[] data = new byte[w * h * 3 / 2];
		// Filling every byte with 0xFF makes the luma plane white, which is the background the
		// bars are drawn on.
		java.util.Arrays.fill(data, (byte) 0xFF);
		if (text != null) {
			// A 400x120 code sits exactly centred: (640-400)/2 = 120 columns and (480-120)/2 = 180
			// rows in, so it spans columns 120..519 and rows 180..299.
			BitMatrix code = new Code128Writer().encode(text, BarcodeFormat.CODE_128, 400, 120);
			for (int y = 0; y < code.getHeight(); y++) {
				for (int x = 0; x < code.getWidth(); x++) {
					if (code.get(x, y)) {
						// Only the luma plane is written, at row 180+y and column 120+x, and a
						// luma of 0 is a black bar.
						data[(180 + y) * w + 120 + x] = 0;
					}
				}
			}
		}
		return data;
	}

	@Test
	public void reportHistoryReopensAReport() throws Exception {
		// A plain activity gives a signed-in context from which the raw request is sent.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AppTestSupport.signIn(host);
		// as the personal centre's 历史报告单 row does: 1794, then the list with the reply
		RecordingHandler history = new RecordingHandler();
		// The handler records the reply JSON, and await polls answered until it has arrived.
		CloudUtils.sendRequests(host, true, new JSONObject().put("request_type", 1794).put("request_entity", new JSONObject()), history);
		AppTestSupport.await(history::answered);
		HistoryReportActivity list = Screens.open(HistoryReportActivity.class, 0, "历史报告单", history.json.toString());
		assertTrue(AppTestSupport.texts(list).contains("胸部X线 - 张三"));

		ListView rows = (ListView) list.findViewById(R.id.historyreport_list_view);
		int row = 0;
		// The row order is not assumed: the loop walks the rows until one's text starts with 胸部X线.
		while (!((TextView) rows.getChildAt(row).findViewById(R.id.item_historyreport_list_text)).getText().toString().startsWith("胸部X线")) {
			row++;
		}
		// Both the position and the id passed are the row index.
		rows.performItemClick(rows.getChildAt(row), row, row);
		ImageReportInfoActivity report = Screens.next(list);
		assertTrue(AppTestSupport.texts(report).contains("双肺纹理清晰"));
	}

	@Test
	public void anEmptyNameOrNumberIsRefusedWithTheScreensMessage() throws Exception {
		ReportActivity form = Screens.open(ReportActivity.class, 0, "报告单", null);
		// A name of a single space is refused as empty.
		query(form, " ", "A1001");
		assertEquals("姓名不能为空！", ShadowToast.getTextOfLatestToast());
		query(form, "张三", "");
		assertEquals("医嘱号不能为空！", ShadowToast.getTextOfLatestToast());
		// Neither refusal started another screen.
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void anUnknownNumberOrAnotherPatientsNameIsRefusedAndASignedInQueryIsKept() throws Exception {
		ReportActivity form = Screens.open(ReportActivity.class, 0, "报告单", null);
		query(form, "张三", "A9999");
		// This refusal comes from the server's reply, so it is awaited, unlike the local checks in
		// the previous test.
		AppTestSupport.await(() -> "没有医嘱号为A9999的化验单".equals(ShadowToast.getTextOfLatestToast()));
		// A real sheet number with a name that is not its patient's is refused as well.
		query(form, "李丽华", "A1002");
		AppTestSupport.await(() -> "姓名与医嘱号不符".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(form).getNextStartedActivity());

		// Once signed in, a good query both opens the sheet and records it in the user's history,
		// checked below as sheet S2 for user U1.
		AppTestSupport.signIn(form);
		Screens.next(query(form, "张三", "A1002"));
		assertTrue(server.store().where("sheetHistory", "userId", "U1").stream()
				.anyMatch(h -> "S2".equals(h.get("sheetId").getAsString())));
	}
}
