package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

/**
 * Part of the stand-in hospital server: online consultation under consult/v1 (request types 2561
 * a doctor's rooms, 2562 a room's messages, 2563 post to one's own room, 2564 one's room with a
 * doctor, made when absent, 2565 one's rooms). A room {id, doctorId, userId, type} belongs to one
 * patient user and one doctor; a message {roomId, userId, doctor 0/1, content, created}. No doctor
 * client exists: doctorReply posts as the room's doctor (StubServer.doctorReply).
 */
public class ConsultRoutes
{
	static void register(Router r)
	{
		r.get("/consult/v1/hospitals/{hid}/doctors/{did}/rooms", ConsultRoutes::doctorRooms);
		r.get("/consult/v1/hospitals/{hid}/doctors/{did}/rooms/{rid}", ConsultRoutes::messages);
		r.post("/consult/v1/hospitals/{hid}/doctors/{did}/rooms/{rid}", ConsultRoutes::post);
		r.get("/consult/v1/hospitals/{hid}/doctors/{did}/getaroom/{type}", ConsultRoutes::myRoom);
		r.get("/consult/v1/hospitals/{hid}/my/rooms", ConsultRoutes::myRooms);
	}

	/** Adds a message of the room's doctor; false when there is no such room. */
	static boolean doctorReply(Store store, String roomId, String content)
	{
		JsonObject room = store.byId("rooms", roomId);
		if(room != null)
		{
			store.all("messages").add(Json.obj("roomId", roomId, "userId", Json.str(room, "doctorId"), "doctor", 1,
					"content", content, "created", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
		}
		return room != null;
	}

	/** A patient user or a doctor as the client reads a message's sender. */
	private static JsonObject person(Call c, String id, boolean doctor)
	{
		JsonObject p = c.store.byId(doctor ? "doctors" : "users", id);
		return c.absolute(Json.obj("id", id, "name", Json.str(p, doctor ? "name" : "nickname"), "type", doctor ? 1 : 0,
				"image", doctor ? p.get("image") : Json.obj("url", "/img/gen/avatar/" + id + ".png")));
	}

	/** {id, user, created, content}: the room with its last message (none yet: no time, no content). */
	private static JsonObject summary(Call c, JsonObject room, JsonObject user)
	{
		List<JsonObject> messages = c.store.where("messages", "roomId", Json.str(room, "id"));
		JsonObject last = messages.isEmpty() ? new JsonObject() : messages.get(messages.size() - 1);
		return Json.obj("id", Json.str(room, "id"), "user", user, "created", Json.str(last, "created"), "content", Json.str(last, "content"));
	}

	/** 2561: the doctor's rooms that have messages, each with its patient. */
	static Object doctorRooms(Call c)
	{
		JsonArray items = new JsonArray();
		for(JsonObject room : c.store.where("rooms", "doctorId", Json.str(HospitalRoutes.doctor(c, c.var("did")), "id")))
		{
			if(c.store.find("messages", "roomId", Json.str(room, "id")) != null)
			{
				items.add(summary(c, room, person(c, Json.str(room, "userId"), false)));
			}
		}
		return Json.ok(Json.obj("items", items));
	}

	static JsonObject room(Call c)
	{
		JsonObject room = c.store.byId("rooms", c.var("rid"));
		if(room == null || !c.var("did").equals(Json.str(room, "doctorId")))
		{
			throw new Json.Fail(Json.fail("没有这个咨询"));
		}
		return room;
	}

	/** 2562: the room's messages, oldest first. */
	static Object messages(Call c)
	{
		JsonObject room = room(c);
		JsonArray items = new JsonArray();
		for(JsonObject m : c.store.where("messages", "roomId", Json.str(room, "id")))
		{
			items.add(Json.obj("user", person(c, Json.str(m, "userId"), m.get("doctor").getAsInt() == 1),
					"created", Json.str(m, "created"), "content", Json.str(m, "content")));
		}
		return Json.ok(Json.obj("id", Json.str(room, "id"), "items", items));
	}

	/** 2563: a message of the room's own patient. */
	static Object post(Call c)
	{
		String userId = Json.str(c.user(), "id");
		JsonObject room = room(c);
		if(!userId.equals(Json.str(room, "userId")))
		{
			return Json.fail("只能在自己的咨询中留言");
		}
		String content = c.str("content");
		if(content == null || content.trim().isEmpty())
		{
			return Json.fail("请输入信息");
		}
		c.store.all("messages").add(Json.obj("roomId", Json.str(room, "id"), "userId", userId, "doctor", 0, "content", content,
				"created", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
		return Json.ok();
	}

	/** 2564: the user's room with the doctor, made when there is none. */
	static Object myRoom(Call c)
	{
		String userId = Json.str(c.user(), "id");
		String doctorId = Json.str(HospitalRoutes.doctor(c, c.var("did")), "id");
		for(JsonObject room : c.store.where("rooms", "userId", userId))
		{
			if(doctorId.equals(Json.str(room, "doctorId")))
			{
				return Json.ok(Json.obj("id", Json.str(room, "id")));
			}
		}
		JsonObject room = c.store.add("rooms", "RM", Json.obj("doctorId", doctorId, "userId", userId, "type", c.var("type")));
		return Json.ok(Json.obj("id", Json.str(room, "id")));
	}

	/** 2565: the user's rooms, each with its doctor as the "user". */
	static Object myRooms(Call c)
	{
		JsonArray items = new JsonArray();
		for(JsonObject room : c.store.where("rooms", "userId", Json.str(c.user(), "id")))
		{
			items.add(summary(c, room, person(c, Json.str(room, "doctorId"), true)));
		}
		return Json.ok(Json.obj("items", items));
	}
}
