package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in hospital server: the health encyclopedia under kb/v1 (request types 1280
 * sections, 1281 a section's libraries, 1282/1283 a library's articles page by page, 1285 one
 * article) and the signed-in user's favourite articles (1037 list, 1038 status, 1039 add, 1040
 * remove). Seed: seed_kb.json. kbBoards are the sections (no parentId, in the order of the app's
 * grid labels) and their libraries (parentId = section); kbCategories split a library's articles
 * into tabs; kbArticles have format 0 (text content) or 1 (content is the JSON object that the
 * section's name selects a screen for), and are sent with the content as a string.
 */
public class KbRoutes
{
	static final String KB = "/kb/v1/hospitals/{hid}";

	/** Articles on a page reached by a token; the first page has as many as the client's p asks. */
	static final int PAGE = 10;

	static void register(Router r)
	{
		r.get(KB + "/boards", c -> boards(c, null));
		r.get(KB + "/boards/{id}/list", c -> boards(c, Json.str(board(c), "id")));
		r.get(KB + "/boards/{id}/articles", KbRoutes::articles);
		r.get(KB + "/boards/{id}/articles/{aid}", KbRoutes::article);
		r.get(KB + "/my/stores/articles", KbRoutes::favourites);
		r.get(KB + "/my/stores/articles/{aid}", c -> Json.ok(Json.obj("status", favourite(c) == null ? 0 : 1)));
		r.post(KB + "/my/stores/articles/{aid}", KbRoutes::addFavourite);
		r.delete(KB + "/my/stores/articles/{aid}", KbRoutes::removeFavourite);
	}

	/** 1280 (parent null: the sections) and 1281: items [{id, name}]. */
	static Object boards(Call c, String parentId)
	{
		JsonArray items = new JsonArray();
		for(JsonObject b : c.store.all("kbBoards"))
		{
			String parent = Json.str(b, "parentId");
			if(parentId == null ? parent == null : parentId.equals(parent))
			{
				items.add(Json.obj("id", Json.str(b, "id"), "name", Json.str(b, "name")));
			}
		}
		return Json.ok(Json.obj("items", items));
	}

	static JsonObject board(Call c)
	{
		JsonObject b = c.store.byId("kbBoards", c.var("id"));
		if(b == null)
		{
			throw new Json.Fail(Json.fail("没有这个栏目"));
		}
		return b;
	}

	/**
	 * 1282 and 1283: one page of a library's articles. A library with categories answers them all
	 * as "categories" and the articles of the category c (the first when c is absent). p is a plain
	 * number for a first page of that size, or the "nextPageToken" of the page before ("o" and the
	 * offset); "nextPageToken" is left out on the last page.
	 */
	static Object articles(Call c)
	{
		String boardId = Json.str(board(c), "id");
		List<JsonObject> categories = c.store.where("kbCategories", "boardId", boardId);
		String categoryId = c.query("c");
		if(categoryId == null && !categories.isEmpty())
		{
			categoryId = Json.str(categories.get(0), "id");
		}
		List<JsonObject> all = new ArrayList<>();
		for(JsonObject a : c.store.where("kbArticles", "boardId", boardId))
		{
			if(categoryId == null || categoryId.equals(Json.str(a, "categoryId")))
			{
				all.add(a);
			}
		}

		String p = c.query("p");
		int offset = 0;
		int size = PAGE;
		if(p != null && p.matches("\\d+"))
		{
			size = Integer.parseInt(p);
		}
		else if(p != null && p.matches("o\\d+"))
		{
			offset = Integer.parseInt(p.substring(1));
		}
		else if(p != null)
		{
			return Json.fail("分页标记无效");
		}

		JsonArray items = new JsonArray();
		for(int i = offset; i < Math.min(all.size(), offset + size); i++)
		{
			items.add(summary(c, all.get(i)));
		}
		JsonObject reply = Json.obj("items", items);
		if(!categories.isEmpty())
		{
			JsonArray tabs = new JsonArray();
			categories.forEach(t -> tabs.add(Json.obj("id", Json.str(t, "id"), "name", Json.str(t, "name"))));
			reply.add("categories", tabs);
		}
		if(offset + size < all.size())
		{
			reply.addProperty("nextPageToken", "o" + (offset + size));
		}
		return Json.ok(reply);
	}

	/** 1285: the article with its content (a string) and top {format, name of its section}. */
	static Object article(Call c)
	{
		JsonObject a = c.store.byId("kbArticles", c.var("aid"));
		if(a == null || !c.var("id").equals(Json.str(a, "boardId")))
		{
			return Json.fail("没有这篇文章");
		}
		JsonObject top = c.store.byId("kbBoards", Json.str(a, "boardId"));
		while(Json.str(top, "parentId") != null)
		{
			top = c.store.byId("kbBoards", Json.str(top, "parentId"));
		}
		JsonObject reply = summary(c, a);
		JsonElement content = a.get("content");
		reply.addProperty("content", content.isJsonPrimitive() ? content.getAsString() : content.toString());
		reply.add("top", Json.obj("format", a.get("format").getAsInt(), "name", Json.str(top, "name")));
		return Json.ok(reply);
	}

	/** An article as lists show it: no content; board {id}; hospital {name} of the path's hospital. */
	static JsonObject summary(Call c, JsonObject a)
	{
		JsonObject s = new JsonObject();
		for(String key : new String[] {"id", "title", "description", "image", "created", "published", "keyword", "author"})
		{
			if(a.has(key))
			{
				s.add(key, a.get(key));
			}
		}
		s.add("board", Json.obj("id", Json.str(a, "boardId")));
		JsonObject h = c.store.byId("hospitals", c.var("hid"));
		if(h != null)
		{
			s.add("hospital", Json.obj("name", Json.str(h, "name")));
		}
		return c.absolute(s);
	}

	/** 1037: the signed-in user's favourite articles, in the order they were added. */
	static Object favourites(Call c)
	{
		JsonArray items = new JsonArray();
		for(JsonObject f : c.store.where("articleFavs", "userId", Json.str(c.user(), "id")))
		{
			JsonObject a = c.store.byId("kbArticles", Json.str(f, "articleId"));
			if(a != null)
			{
				items.add(summary(c, a));
			}
		}
		return Json.ok(Json.obj("items", items));
	}

	/** The signed-in user's favourite record of the path's article, or null. */
	static JsonObject favourite(Call c)
	{
		String userId = Json.str(c.user(), "id");
		for(JsonObject f : c.store.where("articleFavs", "articleId", c.var("aid")))
		{
			if(userId.equals(Json.str(f, "userId")))
			{
				return f;
			}
		}
		return null;
	}

	/** 1039: the body is the client's ArticleData; only the path's article id is kept. */
	static Object addFavourite(Call c)
	{
		if(c.store.byId("kbArticles", c.var("aid")) == null)
		{
			return Json.fail("没有这篇文章");
		}
		if(favourite(c) == null)
		{
			c.store.all("articleFavs").add(Json.obj("userId", Json.str(c.user(), "id"), "articleId", c.var("aid")));
		}
		return Json.ok();
	}

	static Object removeFavourite(Call c)
	{
		JsonObject f = favourite(c);
		if(f == null)
		{
			return Json.fail("没有收藏这篇文章");
		}
		c.store.all("articleFavs").remove(f);
		return Json.ok();
	}
}
