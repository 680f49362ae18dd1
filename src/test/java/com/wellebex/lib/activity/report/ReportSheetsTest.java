package com.wellebex.lib.activity.report;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.UnderConstructionActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.testsupport.AppTestSupport;

/** 查报告单: lab sheets by the patient's name, ID card and phone, and the imaging tile's placeholder. */
@RunWith(RobolectricTestRunner.class)
public class ReportSheetsTest {

	@Before
	public void setUp() {
		AppTestSupport.freshApp();
		AppConfig.init(RuntimeEnvironment.getApplication());
	}

	@Test
	public void labSheetsOfAPatientListAndOpenASheetPage() throws Exception {
		ReportEnterActivity enter = Screens.open(ReportEnterActivity.class, 16, "查报告单", null);
		enter.findViewById(R.id.report_sh_rela).performClick();
		ReportValiCardActivity form = AppTestSupport.follow(enter);
		Screens.type(form, R.id.user_name, "张三");
		Screens.type(form, R.id.lab_id_card, "110101199001011237");
		Screens.type(form, R.id.lab_phone, "13800000000");
		form.findViewById(R.id.submit_button).performClick();

		MyCheckReportListActivity list = Screens.next(form);
		String texts = AppTestSupport.texts(list);
		assertTrue(texts, texts.contains("我的检查项") && texts.contains("血常规") && texts.contains("肝功能"));
		ListView rows = (ListView) list.findViewById(R.id.comlist);
		rows.performItemClick(rows.getChildAt(0), 0, 0);

		MyCheckReportItemActivity item = AppTestSupport.follow(list);
		String url = shadowOf((WebView) item.findViewById(R.id.report_webview)).getLastLoadedUrl();
		String page = Screens.page(url);
		assertTrue(page, page.contains("血常规") && page.contains("白细胞计数") && page.contains("11.2 ↑"));
	}

	@Test
	public void theImagingTileOpensTheComingSoonNotice() throws Exception {
		ReportEnterActivity enter = Screens.open(ReportEnterActivity.class, 16, "查报告单", null);
		enter.findViewById(R.id.report_yx_rela).performClick();
		UnderConstructionActivity notice = AppTestSupport.follow(enter);
		String texts = AppTestSupport.texts(notice);
		assertTrue(texts, texts.contains("影像化验单") && texts.contains("功能建设中，敬请期待"));
	}
}
