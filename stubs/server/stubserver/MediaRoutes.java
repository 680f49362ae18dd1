package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Part of the stand-in hospital server: the media channels' articles ("media": channel, title,
 * summary, content, format 0 text / 2 HTML, image, updated) under archive/v1. Request types
 * 3074-3080 and 3089 (the channels' lists, newest first), 3088 (the check-up packages, channel
 * physical_exam) and 3073 (one article).
 */
public class MediaRoutes
{
	static void register(Router r)
	{
		r.get("/archive/v1/hospitals/{hid}/media/{channel}", MediaRoutes::list);
		r.get("/archive/v1/hospitals/{hid}/archives/{id}", MediaRoutes::article);
	}

	/** {list_style: 1 for the hospital news timeline, else 0 (picture cards), items}; an empty list carries msg. */
	static Object list(Call c)
	{
		String hid = Json.str(HospitalRoutes.hospital(c), "id");
		List<JsonObject> found = new ArrayList<>();
		for(JsonObject m : c.store.where("media", "channel", c.var("channel")))
		{
			if(hid.equals(Json.str(m, "hid")))
			{
				found.add(m);
			}
		}
		found.sort(Comparator.comparing((JsonObject m) -> Json.str(m, "updated")).reversed());
		JsonArray items = new JsonArray();
		for(JsonObject m : found)
		{
			items.add(Json.obj("id", Json.str(m, "id"), "title", Json.str(m, "title"), "summary", Json.str(m, "summary"),
					"updated", Json.str(m, "updated")));
			if(m.has("image"))
			{
				items.get(items.size() - 1).getAsJsonObject().add("image", m.get("image"));
			}
		}
		JsonObject reply = Json.obj("list_style", c.var("channel").equals("hospitalnews") ? 1 : 0, "items", items);
		if(found.isEmpty())
		{
			reply.addProperty("msg", "暂无内容");
		}
		return Json.ok(c.absolute(reply));
	}

	/** 3073: the article of the hospital, whole. */
	static Object article(Call c)
	{
		JsonObject m = c.store.byId("media", c.var("id"));
		if(m == null || !Json.str(HospitalRoutes.hospital(c), "id").equals(Json.str(m, "hid")))
		{
			return Json.fail("没有这篇文章");
		}
		JsonObject v = c.absolute(m);
		v.remove("hid");
		v.remove("channel");
		return Json.ok(v);
	}
}
