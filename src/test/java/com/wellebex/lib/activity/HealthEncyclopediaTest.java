/*
 * Robolectric tests that walk the health encyclopedia screens through the Screens helpers, against
 * the stub server. The screens covered are the sections grid, a section's library list with its
 * search box, the category tabs with paged article lists, and article screens. setUp starts a bare
 * host Activity, initialises AppConfig with it and passes it to Screens.request, whose JSONObject
 * each screen is opened with. Tests that alter articles in the server's store lock it while
 * changing them and restore the old values in finally.
 */
package com.wellebex.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.wellebex.lib.R;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.testsupport.AppTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The health encyclopedia (健康百科): sections, libraries, articles and each kind of article. */
@RunWith(RobolectricTestRunner.class)
public class HealthEncyclopediaTest {

	private StubServer server;
	/**
	 * A bare activity started in setUp, used only as the context for AppConfig.init and
	 * Screens.request.
	 */
	private Activity host;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.freshApp();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		AppConfig.init(host);
	}

	/** The sections screen as the home page's 健康百科 tile opens it. */
	private KnowledgeMainActivity sections() throws Exception {
		KnowledgeMainActivity main = Screens.open(KnowledgeMainActivity.class, 4, "健康百科", null, Screens.request(host, 1280, null));
		// its own 1280 comes before a tap can open a section
		Screens.settle();
		return main;
	}

	@Test
	public void sectionsLeadToLibrariesPagedArticlesAndEachKindOfArticle() throws Exception {
		KnowledgeMainActivity main = sections();
		// The nine section names end the shown text in grid order; sections are tapped by grid
		// position below, so position 0 is 疾病知识 and 7 is 读懂检验单.
		assertTrue(Screens.shown(main).endsWith("疾病知识\n医学护理\n中医药\n健康资讯\n疾病库\n药物库\n急救库\n读懂检验单\n健康专栏\n"));
		Screens.tapGrid(main, R.id.knowledge_grid, 0);
		KnowledgeSearchActivity libs = Screens.next(main);
		assertTrue(Screens.shown(libs).endsWith("疾病知识\n常见病\n慢性病\n传染病\n儿童常见病\n"));
		((EditText) libs.findViewById(R.id.article_list_search_edit)).setText("常见");
		// Typing alone filters: the shown text now ends with the typed word and the two libraries
		// containing it.
		assertTrue(Screens.shown(libs).endsWith("常见\n常见病\n儿童常见病\n"));

		// categories as tabs, ten articles a page
		Screens.tapRow(libs, R.id.article_search_list_view, 0);
		KnowledgeArticleCategoryListActivity tabs = Screens.next(libs);
		assertTrue(Screens.shown(tabs).startsWith("常见病\n内科\n外科\n感冒的家庭护理\n"));
		ListView internal = page(tabs, 0);
		// The first page holds ten rows. Load-more fetches the remaining two, then removes the
		// footer and toasts that everything is loaded.
		assertEquals(10, articles(internal));
		shadowOf(internal).getFooterViews().get(0).findViewById(R.id.loadMoreButton).performClick();
		Screens.until(() -> articles(internal) == 12);
		assertEquals(0, internal.getFooterViewsCount());
		assertEquals("数据已全部加载完!", ShadowToast.getTextOfLatestToast());
		((LinearLayout) tabs.findViewById(R.id.linearLayoutMenu)).getChildAt(1).performClick();
		// The second menu entry switches to its tab, whose list loads two articles.
		Screens.until(() -> articles(page(tabs, 1)) == 2);
		assertTrue(Screens.shown(tabs).contains("阑尾炎的早期信号\n皮肤擦伤的处理\n"));

		// a text article, with its picture
		Screens.tapRow(internal, 0);
		HealthpediaActivity text = Screens.next(tabs);
		ImageView picture = (ImageView) text.findViewById(R.id.article_image);
		// The picture arrives asynchronously, so the text is compared only once it is set.
		AppTestSupport.await(() -> picture.getDrawable() != null);
		assertEquals("常见病\n收藏\n感冒的家庭护理\n普通感冒多由病毒引起，一般一周左右自愈。发热时多饮水，饮食清淡，体温超过38.5℃可在医生指导下服用退热药。\n感冒 护理\n",
				Screens.shown(text));

		// the JSON kinds: news, disease, medication, first aid, lab-test guide
		StringBuilder kinds = new StringBuilder();
		// Positions 3 to 7 are the five sections 健康资讯 through 读懂检验单, each opening an article of a
		// different JSON kind. Their shown text and WebView contents are joined so each kind is
		// searched in one string.
		for (int section = 3; section <= 7; section++) {
			KnowledgeArticleListActivity list = firstLibrary(main, section);
			Screens.tapRow(list, R.id.article_list_view, 0);
			HealthpediaActivity article = Screens.next(list);
			kinds.append(Screens.shown(article)).append(Screens.webTexts(article));
		}
		String shown = kinds.toString();
		assertTrue(shown, shown.contains("健康新闻\n收藏\n春季流感进入高发期 专家提醒做好防护\n[云川市人民医院]\n2014-05-12 09:00:00\n<html><body><div><p>近期流感病例增多"));
		assertTrue(shown.contains("急性上呼吸道感染\n收藏\n急性上呼吸道感染\n[云川市人民医院]\n2014-05-12 09:00:00\n<html><body><h4>简述</h4><div>急性上呼吸道感染是"));
		assertTrue(shown.contains("阿莫西林胶囊\n收藏\n阿莫西林胶囊\n[云川市人民医院]\n2014-05-12 09:00:00\n<html><body><h4>通用名</h4><div>阿莫西林胶囊</div><h4>药品类别</h4><div>处方药</div>"));
		assertTrue(shown.contains("家庭急救\n收藏\n烫伤\n[云川市人民医院]\n2014-05-12 09:00:00\n<html><body><h4>症状表现</h4>"));
		assertTrue(shown.contains("白细胞计数(WB...\n收藏\n项目简介\n参考范围\n临床意义\n<html><body>白细胞是血液中的免疫细胞，负责抵御感染。</body></html>\n"
				+ "<html><body>成人 (4.0~10.0)×10<sup>9</sup>/L</body></html>\n"));
	}

	@Test
	public void aSectionTappedBeforeTheListArrivedAsksForItAgain() throws Exception {
		JSONObject given = Screens.request(host, 1280, null);
		KnowledgeMainActivity main;
		// the server waits while the test holds its store, so the screen's own 1280 is not answered yet
		synchronized (server.store()) {
			main = Screens.open(KnowledgeMainActivity.class, 4, "健康百科", null, given);
			// While the store is held, tapping a section only shows an error toast and starts
			// nothing.
			Screens.tapGrid(main, R.id.knowledge_grid, 1);
			assertEquals("数据异常，请重试", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(main).peekNextStartedActivity());
		}
		// Once the lock is released and the answer has settled, the same tap opens the section,
		// whose libraries end with 护理常识.
		Screens.settle();
		Screens.tapGrid(main, R.id.knowledge_grid, 1);
		assertTrue(Screens.shown(Screens.next(main)).endsWith("医学护理\n护理常识\n"));
	}

	@Test
	public void theSearchBoxWantsAWordAndCancelBringsBackEveryLibrary() throws Exception {
		JSONObject section = new JSONObject().put("id", "B1").put("name", "疾病知识");
		KnowledgeSearchActivity libs = Screens.open(KnowledgeSearchActivity.class, 4, "疾病知识", null, Screens.request(host, 1281, section));
		EditText edit = (EditText) libs.findViewById(R.id.article_list_search_edit);
		View cancel = libs.findViewById(R.id.article_list_cancel_button);
		// a tap into the field (Robolectric's activity reports its focus only when told)
		edit.requestFocus();
		shadowOf(libs).setCurrentFocus(edit);
		assertEquals(View.VISIBLE, cancel.getVisibility());
		// A search with an empty field only shows a toast.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("搜索字段不能为空！", ShadowToast.getTextOfLatestToast());
		edit.setText("慢性");
		// Typing filters the libraries down to 慢性病, with the cancel label shown before the word.
		assertTrue(Screens.shown(libs).endsWith("疾病知识\n取消\n慢性\n慢性病\n"));
		Screens.tap(libs, R.id.article_list_cancel_button);
		assertEquals(View.GONE, cancel.getVisibility());
		// Cancel hides itself and brings back all four libraries.
		assertTrue(Screens.shown(libs).endsWith("疾病知识\n常见病\n慢性病\n传染病\n儿童常见病\n"));
	}

	@Test
	public void quickTabChangesKeepEachTabsOwnArticles() throws Exception {
		KnowledgeArticleCategoryListActivity tabs = firstLibrary(sections(), 0);
		LinearLayout menu = (LinearLayout) tabs.findViewById(R.id.linearLayoutMenu);
		// back on the first tab before the second tab's articles arrive
		menu.getChildAt(1).performClick();
		menu.getChildAt(0).performClick();
		// After settling, the first tab still holds its own ten articles rather than the second
		// tab's two.
		Screens.settle();
		assertEquals(10, articles(page(tabs, 0)));
		assertTrue(Screens.shown(tabs).startsWith("常见病\n内科\n外科\n感冒的家庭护理\n"));
		// the second tab chosen right after asking for more of the first
		shadowOf(page(tabs, 0)).getFooterViews().get(0).findViewById(R.id.loadMoreButton).performClick();
		menu.getChildAt(1).performClick();
		// Each tab ends with its own count, twelve after load-more on the first and two on the
		// second, so neither answer landed in the other tab's list.
		Screens.until(() -> articles(page(tabs, 0)) == 12 && articles(page(tabs, 1)) == 2);
		assertTrue(Screens.shown(tabs).contains("阑尾炎的早期信号\n皮肤擦伤的处理\n"));
	}

	@Test
	public void anArticleTurnedOnItsSideShowsItsContentOnce() throws Exception {
		KnowledgeArticleListActivity list = firstLibrary(sections(), 4);
		Screens.tapRow(list, R.id.article_list_view, 0);
		// Screens.started supplies the intent the list started, so the article screen is built as
		// launched; recreate then rebuilds it as a rotation does.
		ActivityController<HealthpediaActivity> article = Robolectric.buildActivity(HealthpediaActivity.class, Screens.started(list)).setup();
		article.recreate();
		Screens.settle();
		// Exactly one child in the article frame shows the content was not added a second time
		// after recreation.
		assertEquals(1, ((ViewGroup) article.get().findViewById(R.id.frame_healthpedia)).getChildCount());
		assertTrue(Screens.shown(article.get()).startsWith("急性上呼吸道感染\n收藏\n急性上呼吸道感染\n"));
	}

	@Test
	public void anHtmlArticleShowsItsPage() throws Exception {
		// A001 is the row tapped first in the first tab. The deep copy keeps its original format
		// and content for the finally block, while format 2 makes it an HTML article.
		JsonObject first = server.store().byId("kbArticles", "A001");
		JsonObject text = first.deepCopy();
		synchronized (server.store()) {
			first.addProperty("format", 2);
			first.addProperty("content", "<p>感冒时多休息</p>");
		}
		try {
			KnowledgeArticleCategoryListActivity tabs = firstLibrary(sections(), 0);
			Screens.until(() -> articles(page(tabs, 0)) == 10);
			Screens.tapRow(page(tabs, 0), 0);
			HealthpediaActivity article = Screens.next(tabs);
			// The WebView holds exactly the stored HTML.
			assertEquals("<p>感冒时多休息</p>\n", Screens.webTexts(article));
		} finally {
			synchronized (server.store()) {
				first.add("format", text.get("format"));
				first.add("content", text.get("content"));
			}
		}
	}

	/** A section's first library, opened from the sections screen as a user taps them. */
	private static <T extends Activity> T firstLibrary(KnowledgeMainActivity main, int section) {
		// The return type is inferred from the caller: section 0 yields the category-tab screen,
		// while sections 3 to 7 yield an article list.
		Screens.tapGrid(main, R.id.knowledge_grid, section);
		KnowledgeSearchActivity library = Screens.next(main);
		Screens.tapRow(library, R.id.article_search_list_view, 0);
		return Screens.next(library);
	}

	/** The list of a category tab. */
	private static ListView page(KnowledgeArticleCategoryListActivity tabs, int tab) {
		ViewPager pager = (ViewPager) tabs.findViewById(R.id.vPager);
		// Reads the tab's list from the pager adapter's mListViews by index, not from the view
		// tree.
		return (ListView) ((KnowledgeArticleCategoryListActivity.TabPagerAdapter) pager.getAdapter()).mListViews[tab];
	}

	/** The articles in a list (its footer left out). */
	private static int articles(ListView list) {
		// The load-more footer is counted by getCount, so a page of ten rows with its footer
		// reports 11 and this returns 10; once the footer is removed the two are equal.
		return list.getCount() - list.getFooterViewsCount();
	}
}
