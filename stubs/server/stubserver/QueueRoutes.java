package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Part of the stand-in hospital server: the queue-calling entries of the hospital's patients
 * ("queues": id (a number), department, currentRecord {num}: the number now called,
 * patientRecord {status, num}: the patient's own number, notifyRecord {num} while a call reminder
 * is on) under queue/v1. Request types 3585 (a patient's entries by ?ic&m&n), 3586 (turn a reminder
 * on: ?ic&n, body {queueId, num}) and 3587 (turn it off: ?ic&n=<num>&q=<queueId>).
 */
public class QueueRoutes
{
	static void register(Router r)
	{
		r.get("/queue/v1/hospitals/{hid}/patient/queues", QueueRoutes::list);
		r.post("/queue/v1/hospitals/{hid}/notify", QueueRoutes::notifyOn);
		r.delete("/queue/v1/hospitals/{hid}/notify", QueueRoutes::notifyOff);
	}

	static Object list(Call c)
	{
		JsonObject p = SheetRoutes.hisPatient(c, c.query("n"), c.query("ic"), c.query("m"));
		if(p == null)
		{
			return Json.fail("没有找到该患者，请核对姓名、身份证号和手机号");
		}
		JsonArray items = new JsonArray();
		for(JsonObject q : c.store.where("queues", "patientId", Json.str(p, "id")))
		{
			JsonObject v = q.deepCopy();
			v.remove("hid");
			v.remove("patientId");
			v.getAsJsonObject("patientRecord").add("patient", Json.obj("name", Json.str(p, "name")));
			items.add(v);
		}
		JsonObject reply = Json.obj("items", items);
		if(items.isEmpty())
		{
			reply.addProperty("msg", "没有排队信息");
		}
		return Json.ok(reply);
	}

	static Object notifyOn(Call c)
	{
		JsonObject q = own(c, c.str("queueId"));
		int num = c.body.has("num") ? c.body.get("num").getAsInt() : 0;
		if(num < 1)
		{
			return Json.fail("请指定提醒的号码");
		}
		q.add("notifyRecord", Json.obj("num", num));
		return Json.ok();
	}

	static Object notifyOff(Call c)
	{
		own(c, c.query("q")).remove("notifyRecord");
		return Json.ok();
	}

	/** The queue entry with this id of the hospital's patient with the query's ID card. */
	private static JsonObject own(Call c, String queueId)
	{
		JsonObject q = c.store.byId("queues", queueId);
		JsonObject p = q == null ? null : c.store.byId("hisPatients", Json.str(q, "patientId"));
		if(p == null || !Json.str(p, "ic").equals(c.query("ic")))
		{
			throw new Json.Fail(Json.fail("没有这个排队号"));
		}
		return q;
	}
}
