package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

/**
 * Part of the stand-in hospital server: shifts, time slots and bookings under hos/v1 (request
 * types 775 a department's shifts, 776 a doctor's next bookable shift, 785 one department shift,
 * 1024 book, 1025 my bookings, 1027 a booking's pass image, 1028 cancel).
 *
 * The shifts ("schedules") are made on first use from seed_booking.json's "scheduleRules": one
 * shift per rule, day offset and shift (1 am, 2 pm), dated that many days after today. A shift of
 * a rule with a doctorId belongs to that doctor (and his department); the others are the
 * department's ordinary shifts. A shift has "total" numbered slots, half an hour apart from 08:00
 * (am) or 14:00 (pm); a slot is taken while a booking of status 1 holds it.
 */
public class BookingRoutes
{
	private static final String[] DAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
	private static final Random RANDOM = new Random();

	static void register(Router r)
	{
		r.get("/hos/v1/hospitals/{hid}/departments/{id}/shift", BookingRoutes::departmentShifts);
		r.get("/hos/v1/hospitals/{hid}/doctors/{id}/shift", BookingRoutes::doctorShift);
		r.get("/hos/v1/hospitals/{hid}/departments/{dpid}/schedule/{sid}", BookingRoutes::departmentShift);
		r.post("/hos/v1/hospitals/{hid}/my/regs", BookingRoutes::book);
		r.get("/hos/v1/hospitals/{hid}/my/regs", BookingRoutes::list);
		r.get("/hos/v1/hospitals/{hid}/my/regs/{id}/password.png", c -> ImageRoutes.png("pass/" + Json.str(own(c), "password"), 200, 200));
		r.delete("/hos/v1/hospitals/{hid}/my/regs/{id}", BookingRoutes::cancel);
	}

	/** Every shift, made from the rules on first use. */
	static List<JsonObject> schedules(Store store)
	{
		List<JsonObject> all = store.all("schedules");
		if(all.isEmpty())
		{
			for(JsonObject rule : store.all("scheduleRules"))
			{
				String doctorId = Json.str(rule, "doctorId");
				String depId = doctorId != null ? Json.str(store.byId("doctors", doctorId), "depId") : Json.str(rule, "depId");
				for(JsonElement offset : rule.getAsJsonArray("offsets"))
				{
					for(JsonElement shift : rule.getAsJsonArray("shifts"))
					{
						JsonObject s = Json.obj("id", "S" + (doctorId != null ? doctorId : depId) + "-" + offset + "-" + shift,
								"depId", depId, "offset", offset.getAsInt(), "shift", shift.getAsInt(),
								"total", rule.get("total").getAsInt(), "cost", rule.get("cost").getAsInt(), "status", rule.get("status").getAsInt());
						if(doctorId != null)
						{
							s.addProperty("doctorId", doctorId);
						}
						all.add(s);
					}
				}
			}
			all.sort(Comparator.comparingInt((JsonObject s) -> s.get("offset").getAsInt()).thenComparingInt(s -> s.get("shift").getAsInt()));
		}
		return all;
	}

	static JsonObject schedule(Store store, String id)
	{
		schedules(store);
		JsonObject s = store.byId("schedules", id);
		if(s == null)
		{
			throw new Json.Fail(Json.fail("没有这个排班"));
		}
		return s;
	}

	/** The slot numbers of the shift that bookings of status 1 hold. */
	static Set<Integer> taken(Store store, String scheduleId)
	{
		Set<Integer> taken = new HashSet<>();
		for(JsonObject reg : store.where("registrations", "scheduleId", scheduleId))
		{
			if(reg.get("status").getAsInt() == 1)
			{
				taken.add(reg.getAsJsonObject("expect").get("index").getAsInt());
			}
		}
		return taken;
	}

	static String time(int shift, int index)
	{
		int minutes = (shift == 2 ? 14 * 60 : 8 * 60) + (index - 1) * 30;
		return String.format("%02d:%02d", minutes / 60, minutes % 60);
	}

	/**
	 * A shift as the client's ScheduleData reads it. Only an open shift (status 1) has places to
	 * book (remain); an open shift with none left reads as full (status 2). With slots, "items"
	 * holds every numbered slot with its time and whether it is taken.
	 */
	static JsonObject view(Store store, JsonObject s, boolean slots)
	{
		LocalDate date = LocalDate.now().plusDays(s.get("offset").getAsInt());
		int shift = s.get("shift").getAsInt();
		int total = s.get("total").getAsInt();
		Set<Integer> taken = taken(store, Json.str(s, "id"));
		int status = s.get("status").getAsInt();
		int remain = status == 1 ? total - taken.size() : 0;
		JsonObject v = Json.obj("id", Json.str(s, "id"), "date", date.toString(), "day", DAYS[date.getDayOfWeek().getValue() - 1],
				"shift", shift, "cost", s.get("cost"), "remain", remain, "res_no", total, "status", status == 1 && remain == 0 ? 2 : status);
		if(slots)
		{
			JsonArray items = new JsonArray();
			for(int i = 1; i <= total; i++)
			{
				items.add(Json.obj("index", i, "time", time(shift, i), "taken", taken.contains(i) ? 1 : 0));
			}
			v.add("items", items);
		}
		return v;
	}

	/** 775: the department's ordinary shifts, one [am or null, pm or null] pair per day. */
	static Object departmentShifts(Call c)
	{
		String depId = Json.str(HospitalRoutes.department(c, c.var("id")), "id");
		Map<Integer, JsonObject[]> days = new TreeMap<>();
		for(JsonObject s : schedules(c.store))
		{
			if(depId.equals(Json.str(s, "depId")) && !s.has("doctorId"))
			{
				days.computeIfAbsent(s.get("offset").getAsInt(), k -> new JsonObject[2])[s.get("shift").getAsInt() == 2 ? 1 : 0] = view(c.store, s, false);
			}
		}
		JsonArray items = new JsonArray();
		for(JsonObject[] day : days.values())
		{
			JsonArray pair = new JsonArray();
			pair.add(day[0]);
			pair.add(day[1]);
			items.add(pair);
		}
		return Json.ok(Json.obj("items", items));
	}

	/** 776: the doctor's next shift with a free slot, with its slots. */
	static Object doctorShift(Call c)
	{
		String doctorId = Json.str(HospitalRoutes.doctor(c, c.var("id")), "id");
		for(JsonObject s : schedules(c.store))
		{
			JsonObject v = doctorId.equals(Json.str(s, "doctorId")) ? view(c.store, s, true) : null;
			if(v != null && v.get("status").getAsInt() == 1)
			{
				return Json.ok(v);
			}
		}
		return Json.fail("该医生暂无可预约的号源");
	}

	/** 785: one of the department's ordinary shifts, with its slots. */
	static Object departmentShift(Call c)
	{
		JsonObject s = schedule(c.store, c.var("sid"));
		if(!c.var("dpid").equals(Json.str(s, "depId")) || s.has("doctorId"))
		{
			return Json.fail("没有这个排班");
		}
		return Json.ok(view(c.store, s, true));
	}

	/**
	 * 1024: books the slot expect.index of shift expect.id (the first free one when no index is
	 * given) for the patient; a shift that is not open, a full one or a taken slot is refused.
	 */
	static Object book(Call c)
	{
		String userId = Json.str(c.user(), "id");
		JsonObject expect = c.body.has("expect") ? c.body.getAsJsonObject("expect") : new JsonObject();
		JsonObject patient = c.body.has("patient") ? c.body.getAsJsonObject("patient") : null;
		JsonObject s = schedule(c.store, Json.str(expect, "id"));
		JsonObject v = view(c.store, s, false);
		int status = v.get("status").getAsInt();
		if(status != 1)
		{
			return Json.fail(status == 2 ? "该时段已约满" : "该时段不可预约");
		}
		if(patient == null || Json.str(patient, "name") == null)
		{
			return Json.fail("请选择就诊人");
		}
		Set<Integer> taken = taken(c.store, Json.str(s, "id"));
		int index = expect.has("index") ? expect.get("index").getAsInt() : 0;
		if(index == 0)
		{
			for(index = 1; taken.contains(index); index++)
			{
			}
		}
		if(index < 1 || index > v.get("res_no").getAsInt() || taken.contains(index))
		{
			return Json.fail("该号已被预约，请另选时段");
		}
		String card = Json.str(patient, "card");
		JsonObject dep = c.store.byId("departments", Json.str(s, "depId"));
		JsonObject hos = c.store.byId("hospitals", Json.str(dep, "hid"));
		JsonObject reg = Json.obj("userId", userId, "scheduleId", Json.str(s, "id"),
				"password", String.format("%06d", RANDOM.nextInt(1000000)), "status", 1,
				"created", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
				"expect", Json.obj("date", Json.str(v, "date"), "day", Json.str(v, "day"), "shift", v.get("shift"),
						"index", index, "time", time(v.get("shift").getAsInt(), index)),
				"patient", Json.obj("name", Json.str(patient, "name"), "phone", Json.str(patient, "phone"),
						"card", card != null && !card.isEmpty() ? card : Json.str(patient, "ID"), "sex", patient.get("sex")),
				"department", Json.obj("id", Json.str(dep, "id"), "name", Json.str(dep, "name")),
				"hospital", Json.obj("id", Json.str(hos, "id"), "name", Json.str(hos, "name")));
		if(s.has("doctorId"))
		{
			JsonObject doctor = c.store.byId("doctors", Json.str(s, "doctorId"));
			reg.add("doctor", Json.obj("id", Json.str(doctor, "id"), "name", Json.str(doctor, "name"), "title", Json.str(doctor, "title")));
		}
		return Json.ok(registration(c.store.add("registrations", "R", reg)));
	}

	/** 1025: the user's bookings, newest first; cancelled ones are left out. */
	static Object list(Call c)
	{
		JsonArray items = new JsonArray();
		for(JsonObject reg : c.store.where("registrations", "userId", Json.str(c.user(), "id")))
		{
			if(reg.get("status").getAsInt() != 3)
			{
				items.add(registration(reg));
			}
		}
		JsonArray newest = new JsonArray();
		for(int i = items.size() - 1; i >= 0; i--)
		{
			newest.add(items.get(i));
		}
		return Json.ok(Json.obj("items", newest));
	}

	/** 1028: cancels a booking of status 1, which frees its slot. */
	static Object cancel(Call c)
	{
		JsonObject reg = own(c);
		if(reg.get("status").getAsInt() != 1)
		{
			return Json.fail("该预约已不能取消");
		}
		reg.addProperty("status", 3);
		return Json.ok();
	}

	/** The path's booking, when it is the signed-in user's. */
	static JsonObject own(Call c)
	{
		JsonObject reg = c.store.byId("registrations", c.var("id"));
		if(reg == null || !Json.str(c.user(), "id").equals(Json.str(reg, "userId")))
		{
			throw new Json.Fail(Json.fail("没有这条预约"));
		}
		return reg;
	}

	/** A booking as the client's RegisterData reads it. */
	static JsonObject registration(JsonObject reg)
	{
		JsonObject v = reg.deepCopy();
		v.remove("userId");
		v.remove("scheduleId");
		return v;
	}
}
