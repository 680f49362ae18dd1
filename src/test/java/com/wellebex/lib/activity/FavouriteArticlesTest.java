/*
 * Tests adding and removing a favourite article. setUp gives a plain host activity with AppConfig
 * initialised. article() walks from a section's library list through an article list to the first
 * article. The header's right button label shows whether the article is a favourite. The signed-in
 * test adds the favourite, reopens the article from 我的百科 and removes it, then checks the server
 * store is empty. The signed-out test checks that the button asks for sign-in and stores nothing.
 */
package com.wellebex.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.user.UserSigninActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.testsupport.AppTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Favourite articles (收藏, 我的百科) on the article screen and the signed-in user's list. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteArticlesTest {

	/**
	 * The header's right button, labelled 收藏 or 取消收藏 depending on whether the article is a
	 * favourite.
	 */
	private static final int HEADER_RIGHT = com.wellebex.medclientuikit.R.id.header_right_button;

	private StubServer server;
	private Activity host;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.freshApp();
		// A bare Activity serves as the context for AppConfig and for the requests that build each
		// screen's data.
		host = Robolectric.buildActivity(Activity.class).setup().get();
		AppConfig.init(host);
	}

	/** 疾病知识 → 慢性病 → its first article, through the screens. */
	private HealthpediaActivity article() throws Exception {
		JSONObject section = new JSONObject().put("id", "B1").put("name", "疾病知识");
		// Request 1281 with the section builds the data the library list opens with; its row 1
		// leads to the article list.
		KnowledgeSearchActivity libs = Screens.open(KnowledgeSearchActivity.class, 4, "疾病知识", null, Screens.request(host, 1281, section));
		Screens.tapRow(libs, R.id.article_search_list_view, 1);
		KnowledgeArticleListActivity list = Screens.next(libs);
		Screens.tapRow(list, R.id.article_list_view, 0);
		HealthpediaActivity article = Screens.next(list);
		// Runs pending work so that the article's button label can be read.
		Screens.settle();
		return article;
	}

	private static String rightButton(Activity activity) {
		return ((Button) activity.findViewById(HEADER_RIGHT)).getText().toString();
	}

	@Test
	public void aSignedInUserAddsAFavouriteSeesItUnderMyEncyclopediaAndRemovesIt() throws Exception {
		AppTestSupport.signIn(host);
		HealthpediaActivity article = article();
		assertEquals("收藏", rightButton(article));
		Screens.tap(article, HEADER_RIGHT);
		// The label changes only after the server answers, so the test polls for it before
		// checking the toast.
		Screens.until(() -> rightButton(article).equals("取消收藏"));
		assertEquals("添加收藏成功！", ShadowToast.getTextOfLatestToast());

		// 我的百科 on the profile page sends 1037 and lists its reply
		KnowledgeArticleListActivity mine = Screens.open(KnowledgeArticleListActivity.class, 1, "我的百科", null, Screens.request(host, 1037, null));
		// After the header title, the list shows only the article just added.
		assertTrue(Screens.shown(mine).endsWith("我的百科\n高血压患者的饮食\n"));
		Screens.tapRow(mine, R.id.article_list_view, 0);
		HealthpediaActivity again = Screens.next(mine);
		Screens.until(() -> rightButton(again).equals("取消收藏"));
		Screens.tap(again, HEADER_RIGHT);
		Screens.until(() -> rightButton(again).equals("收藏"));
		assertEquals("取消收藏成功！", ShadowToast.getTextOfLatestToast());
		// Removing deletes the server's record, leaving no articleFavs.
		assertEquals(0, server.store().all("articleFavs").size());
	}

	@Test
	public void signedOutTheButtonLeadsToSignIn() throws Exception {
		HealthpediaActivity article = article();
		Screens.tap(article, HEADER_RIGHT);
		// Signed out, the button starts sign-in instead of sending a request, so nothing is
		// stored.
		assertEquals(UserSigninActivity.class.getName(), shadowOf(article).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, server.store().all("articleFavs").size());
	}
}
