package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * Part of the stand-in hospital server: the home screen's banner (request type 3081, archive/v1)
 * and the pages its banners link to; the alternate home's invitation (262). A banner record: id, hid, title, text, link (its page),
 * image {url}, updated ("yyyy-MM-dd HH:mm:ss"; the client downloads a banner's image again when
 * this is newer than its copy).
 */
public class HomeRoutes
{
	static void register(Router r)
	{
		r.get("/archive/v1/hospitals/{hid}/banner/homebanner", HomeRoutes::banners);
		r.get("/banner/{id}", HomeRoutes::page);
		// 262, the alternate home's 好友分享: the invitation of AppRoutes, naming the signed-in user if any
		r.get("/inviteFriend/barcode", c -> AppRoutes.invitation(c, c.store.all("invitations").get(0),
				c.session().userId == null ? "" : c.session().userId));
	}

	/** 3081: {items: the hospital's banners in slot order, each {link, updated, image}}. */
	static Object banners(Call c)
	{
		String hid = Json.str(HospitalRoutes.hospital(c), "id");
		JsonArray items = new JsonArray();
		for(JsonObject b : c.store.where("banners", "hid", hid))
		{
			items.add(Json.obj("link", Json.str(b, "link"), "updated", Json.str(b, "updated"), "image", b.get("image")));
		}
		return Json.ok(c.absolute(Json.obj("items", items)));
	}

	/** The page a banner links to: its title and text as HTML. */
	static Object page(Call c)
	{
		JsonObject b = c.store.byId("banners", c.var("id"));
		String html = b == null ? "<html><head><title>没有这个页面</title></head><body></body></html>"
				: "<html><head><title>" + Json.str(b, "title") + "</title></head><body><h3>" + Json.str(b, "title")
						+ "</h3><p>" + Json.str(b, "text") + "</p></body></html>";
		return new Reply("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}
}
