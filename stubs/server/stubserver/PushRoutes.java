package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * Part of the stand-in hospital server: the push messages' HTTP side. The app pulls the signed-in
 * user's undelivered messages (GET med_getPush/pushForPhone, reply "content") and acknowledges
 * them by their psTempId (POST med_getPush/pushSuccess), after which they are not sent again. A
 * link message's page can be served from the message itself (/push/pages/{psTempId}).
 * Messages are queued with StubServer.queuePush. Kinds (taskType): 0 text, 1 link (httpsUrl),
 * 3 consultation reply (usId sender, roomId), 4 queue call (msgContent is a JSON string with
 * queueId, department, queueNum).
 */
public class PushRoutes
{
	/** Record members that stay on the server. */
	private static final String[] PRIVATE = {"id", "to", "delivered"};

	static void register(Router r)
	{
		r.get("/med_getPush/pushForPhone", PushRoutes::pending);
		r.post("/med_getPush/pushSuccess", PushRoutes::acknowledge);
		r.get("/push/pages/{id}", PushRoutes::page);
	}

	static Object pending(Call c)
	{
		String userId = Json.str(c.user(), "id");
		JsonArray content = new JsonArray();
		for(JsonObject p : c.store.where("pushes", "to", userId))
		{
			if(!p.get("delivered").getAsBoolean())
			{
				JsonObject item = c.absolute(p);
				for(String key : PRIVATE)
				{
					item.remove(key);
				}
				content.add(item);
			}
		}
		return Json.ok(Json.obj("content", content));
	}

	/** Marks the listed messages of the signed-in user delivered. */
	static Object acknowledge(Call c)
	{
		String userId = Json.str(c.user(), "id");
		JsonElement items = c.body.get("items");
		if(items != null && items.isJsonArray())
		{
			for(JsonElement e : items.getAsJsonArray())
			{
				JsonObject p = c.store.byId("pushes", Json.str(e.getAsJsonObject(), "termId"));
				if(p != null && userId.equals(Json.str(p, "to")))
				{
					p.addProperty("delivered", true);
				}
			}
		}
		return Json.ok();
	}

	static Object page(Call c)
	{
		JsonObject p = c.store.byId("pushes", c.var("id"));
		if(p == null)
		{
			return Json.fail("没有这条消息");
		}
		String html = "<html><head><meta charset=\"utf-8\"><title>" + Json.str(p, "title") + "</title></head><body><h3>"
				+ Json.str(p, "title") + "</h3><p>" + Json.str(p, "msgContent") + "</p></body></html>";
		return new Reply("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}
}
