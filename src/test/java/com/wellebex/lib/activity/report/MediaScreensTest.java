/*
 * Opens the check-up package grid and the hospital news list, and from each taps an entry to reach
 * the shared article detail screen. tap searches the adapter's items by title, clicks the matching
 * position and follows the activity it starts. It then waits until that screen holds at least one
 * fragment before returning it. The news test checks the list order, the newest time saved in
 * AppConfig, and that one article shows as text while another shows as HTML in a web view.
 */
package com.wellebex.lib.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.tj.TjEnterActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.object.MediaArticleListData;
import com.wellebex.medclientuikit.activity.media.MediaArticleDetail;
import com.wellebex.medclientuikit.activity.media.MediaArticleList;
import com.wellebex.testsupport.AppTestSupport;

/** 体检套餐 (check-up packages) and 医院动态 (hospital news): a list, then one article as text or HTML. */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {

	@Before
	public void setUp() {
		// No server handle is kept, because these tests only read what the stub serves.
		AppTestSupport.freshApp();
		AppConfig.init(RuntimeEnvironment.getApplication());
	}

	/** Taps the entry of the list or grid whose title is title, and waits for the article it opens. */
	private static MediaArticleDetail tap(AdapterView<?> list, String title) {
		// getItem and getChildAt share the index i, both counted from the list's first position.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Null items are skipped, and every other item is read as a MediaArticleListData.
			if (item != null && title.equals(((MediaArticleListData) item).getTitle())) {
				list.performItemClick(list.getChildAt(i), i, i);
				MediaArticleDetail detail = AppTestSupport.follow((android.app.Activity) list.getContext());
				AppTestSupport.await(() -> detail.getSupportFragmentManager().getFragments() != null
						&& !detail.getSupportFragmentManager().getFragments().isEmpty());
				return detail;
			}
		}
		// Reached only when no item's title matches.
		throw new AssertionError("no entry " + title);
	}

	@Test
	public void checkUpPackagesInAGridOpenAPackage() throws Exception {
		TjEnterActivity tj = Screens.open(TjEnterActivity.class, 0, "体检套餐", null);
		GridView grid = (GridView) tj.findViewById(R.id.knowledge_grid);
		// The grid's adapter is set after the server reply, so the wait needs an adapter and
		// laid-out cells.
		AppTestSupport.await(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
		String texts = AppTestSupport.texts(tj);
		assertTrue(texts, texts.contains("入职体检套餐") && texts.contains("孕前体检套餐"));

		MediaArticleDetail detail = tap(grid, "中老年体检套餐");
		texts = AppTestSupport.texts(detail);
		assertTrue(texts, texts.contains("体检套餐") && texts.contains("中老年体检套餐（498元）"));
	}

	@Test
	public void hospitalNewsOldestFirstOpenAsTextOrHtml() throws Exception {
		// The data extra carries media_name 16 as the list's data, the way its opener passes it.
		MediaArticleList news = Screens.open(MediaArticleList.class, 0, "医院动态", new JSONObject().put("media_name", 16).toString());
		ListView list = (ListView) news.findViewById(R.id.mediaarticle_list_listview);
		AppTestSupport.await(() -> list.getAdapter() != null);
		// Items 0 and 2 pin the order of the list, oldest first.
		assertEquals("我院开通网上预约挂号", ((MediaArticleListData) list.getAdapter().getItem(0)).getTitle());
		assertEquals("门诊楼电梯检修公告", ((MediaArticleListData) list.getAdapter().getItem(2)).getTitle());
		// Opening the list stores the time of the newest entry in AppConfig.
		assertEquals("2026-11-24 08:00:00", AppConfig.getHospitalDynamicNewData(news));

		MediaArticleDetail text = tap(list, "我院开通网上预约挂号");
		String texts = AppTestSupport.texts(text);
		assertTrue(texts, texts.contains("2026-11-02 09:00:00") && texts.contains("凭短信到门诊一楼取号就诊"));

		MediaArticleDetail html = tap(list, "冬季流感防治讲座通知");
		assertTrue(AppTestSupport.texts(html).contains("冬季流感防治讲座通知"));
		// The HTML article goes in through loadDataWithBaseURL, so its markup is read from the
		// shadow rather than from the view's text.
		String data = shadowOf((WebView) html.findViewById(R.id.html_media_content)).getLastLoadDataWithBaseURL().data;
		assertTrue(data, data.contains("<h3>冬季流感防治讲座</h3>"));
	}
}
