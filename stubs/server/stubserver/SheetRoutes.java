package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Part of the stand-in hospital server: the hospital's own patients ("hisPatients": name, ic,
 * phone, card) with their lab sheets and imaging reports ("sheets", kind "assay" or "screenage")
 * and fees. Request types 1792 / 1793 (a sheet by number and name), 1794 / 1795 (the signed-in
 * user's report history, "sheetHistory", kept from 1792 / 1793), 1796 (lab sheets by name, ID card
 * and phone), the sheet pages that 1796 links to, and the fee pages (prepaid balance and fee
 * details, t=0 clinic, t=1 inpatient) that FreeDetailActivity opens.
 */
public class SheetRoutes
{
	static void register(Router r)
	{
		r.post("/sheet/v1/hospitals/{hid}/sheets/assay", c -> bySheetNumber(c, "assay"));
		r.post("/sheet/v1/hospitals/{hid}/sheets/screenage", c -> bySheetNumber(c, "screenage"));
		r.get("/sheet/v1/hospitals/{hid}/my/sheets", SheetRoutes::history);
		r.get("/sheet/v1/hospitals/{hid}/my/sheets/{id}", SheetRoutes::historySheet);
		r.get("/sheet/v1/hospitals/{hid}/patient/sheets", SheetRoutes::patientSheets);
		r.get("/sheet/v1/hospitals/{hid}/patient/sheets/{page}", SheetRoutes::sheetPage);
		r.get("/patient/v1/hospitals/{hid}/patient/content.html", c -> feePage(c, true));
		r.get("/fees/v1/hospitals/{hid}/patient/fees/content.html", c -> feePage(c, false));
	}

	/** The hospital's patient with exactly this name, ID card and phone, or null. */
	static JsonObject hisPatient(Call c, String name, String ic, String phone)
	{
		String hid = Json.str(HospitalRoutes.hospital(c), "id");
		for(JsonObject p : c.store.where("hisPatients", "ic", ic))
		{
			if(hid.equals(Json.str(p, "hid")) && Json.str(p, "name").equals(name) && Json.str(p, "phone").equals(phone))
			{
				return p;
			}
		}
		return null;
	}

	/** 1792 / 1793: body {number, name}; the number must be a sheet of that kind of the named patient. */
	static Object bySheetNumber(Call c, String kind)
	{
		String number = c.str("number");
		String hid = Json.str(HospitalRoutes.hospital(c), "id");
		JsonObject sheet = c.store.where("sheets", "number", number).stream()
				.filter(s -> kind.equals(Json.str(s, "kind")) && hid.equals(Json.str(s, "hid"))).findFirst().orElse(null);
		String what = kind.equals("assay") ? "化验单" : "影像检查单";
		if(sheet == null)
		{
			return Json.fail("没有医嘱号为" + number + "的" + what);
		}
		if(!Json.str(owner(c, sheet), "name").equals(c.str("name")))
		{
			return Json.fail("姓名与医嘱号不符");
		}
		String userId = c.session().userId;
		if(userId != null && c.store.where("sheetHistory", "userId", userId).stream()
				.noneMatch(h -> Json.str(sheet, "id").equals(Json.str(h, "sheetId"))))
		{
			c.store.add("sheetHistory", "SH", Json.obj("userId", userId, "sheetId", Json.str(sheet, "id")));
		}
		return Json.ok(view(c, sheet));
	}

	/** 1794: {kind, items: the user's reports, latest first: id, number, person, name, type}. */
	static Object history(Call c)
	{
		List<JsonObject> own = c.store.where("sheetHistory", "userId", Json.str(c.user(), "id"));
		JsonArray items = new JsonArray();
		for(int i = own.size() - 1; i >= 0; i--)
		{
			JsonObject sheet = c.store.byId("sheets", Json.str(own.get(i), "sheetId"));
			items.add(Json.obj("id", Json.str(sheet, "id"), "number", Json.str(sheet, "number"),
					"person", Json.str(owner(c, sheet), "name"), "name", Json.str(sheet, "name"), "type", Json.str(sheet, "kind")));
		}
		return Json.ok(Json.obj("kind", "sheet#sheetList", "items", items));
	}

	/** 1795: one report of the user's history, whole. */
	static Object historySheet(Call c)
	{
		String userId = Json.str(c.user(), "id");
		boolean own = c.store.where("sheetHistory", "userId", userId).stream()
				.anyMatch(h -> c.var("id").equals(Json.str(h, "sheetId")));
		if(!own)
		{
			return Json.fail("没有这份报告单");
		}
		return Json.ok(view(c, c.store.byId("sheets", c.var("id"))));
	}

	/** 1796: ?ic&m&n&t=0: {items: the patient's lab sheets {id, type (title), checkTime, department, url}}. */
	static Object patientSheets(Call c)
	{
		JsonObject p = hisPatient(c, c.query("n"), c.query("ic"), c.query("m"));
		if(p == null)
		{
			return Json.fail("没有找到该患者，请核对姓名、身份证号和手机号");
		}
		JsonArray items = new JsonArray();
		for(JsonObject s : c.store.where("sheets", "patientId", Json.str(p, "id")))
		{
			if("assay".equals(Json.str(s, "kind")))
			{
				items.add(Json.obj("id", Json.str(s, "id"), "type", Json.str(s, "name"), "checkTime", Json.str(s, "checkTime"),
						"department", s.get("department"),
						"url", "/sheet/v1/hospitals/" + c.var("hid") + "/patient/sheets/" + Json.str(s, "id") + ".html"));
			}
		}
		return Json.ok(c.absolute(Json.obj("items", items)));
	}

	/** The page of one lab sheet ({id}.html), as the report list links it. */
	static Object sheetPage(Call c)
	{
		JsonObject s = c.store.byId("sheets", c.var("page").replace(".html", ""));
		if(s == null)
		{
			return html("报告单", "<p>没有这份报告单</p>");
		}
		StringBuilder b = new StringBuilder();
		b.append("<p>").append(esc(Json.str(s, "title"))).append("</p>");
		labels(b, s.getAsJsonArray("info"));
		b.append("<table border=\"1\"><tr><th>项目</th><th>结果</th><th>单位</th><th>参考范围</th></tr>");
		for(JsonElement e : s.getAsJsonArray("items"))
		{
			JsonObject item = e.getAsJsonObject();
			String mark = "1".equals(Json.str(item, "status")) ? " ↑" : "-1".equals(Json.str(item, "status")) ? " ↓" : "";
			b.append("<tr><td>").append(esc(Json.str(item, "name"))).append("</td><td>").append(esc(Json.str(item, "value"))).append(mark)
					.append("</td><td>").append(esc(Json.str(item, "unit"))).append("</td><td>").append(esc(Json.str(item, "range"))).append("</td></tr>");
		}
		b.append("</table>");
		labels(b, s.getAsJsonArray("foot"));
		b.append("<p>").append(esc(Json.str(s, "description"))).append("</p>");
		return html(Json.str(s, "name"), b.toString());
	}

	/**
	 * A fee page for ?ic&m&n&t: prepaid (the deposits and the balance left after the fees of the
	 * same kind) or the fee details with their total; t=0 clinic, t=1 inpatient.
	 */
	static Object feePage(Call c, boolean prepaid)
	{
		JsonObject p = hisPatient(c, c.query("n"), c.query("ic"), c.query("m"));
		if(p == null)
		{
			return html("查询结果", "<p>没有找到就诊信息，请核对姓名、身份证号和手机号</p>");
		}
		boolean in = "1".equals(c.query("t"));
		JsonObject fees = p.getAsJsonObject("fees");
		JsonArray items = fees.getAsJsonArray(in ? "inItems" : "outItems");
		double spent = 0;
		StringBuilder b = new StringBuilder("<p>" + esc(Json.str(p, "name")) + "</p><table border=\"1\">");
		if(prepaid)
		{
			double paid = 0;
			b.append("<tr><th>预交时间</th><th>金额</th></tr>");
			for(JsonElement e : fees.getAsJsonArray(in ? "inPrepaid" : "outPrepaid"))
			{
				paid += e.getAsJsonObject().get("amount").getAsDouble();
				b.append("<tr><td>").append(Json.str(e.getAsJsonObject(), "time")).append("</td><td>")
						.append(money(e.getAsJsonObject().get("amount").getAsDouble())).append("</td></tr>");
			}
			for(JsonElement e : items)
			{
				spent += e.getAsJsonObject().get("amount").getAsDouble();
			}
			b.append("</table><p>预交金余额：").append(money(paid - spent)).append("元</p>");
			return html(in ? "住院预交金余额" : "门诊预交金额", b.toString());
		}
		b.append("<tr><th>时间</th><th>项目</th><th>科室</th><th>金额</th></tr>");
		for(JsonElement e : items)
		{
			JsonObject item = e.getAsJsonObject();
			spent += item.get("amount").getAsDouble();
			b.append("<tr><td>").append(Json.str(item, "time")).append("</td><td>").append(esc(Json.str(item, "item"))).append("</td><td>")
					.append(esc(Json.str(item, "dept"))).append("</td><td>").append(money(item.get("amount").getAsDouble())).append("</td></tr>");
		}
		b.append("</table><p>合计：").append(money(spent)).append("元</p>");
		return html(in ? "住院费用" : "门诊费用", b.toString());
	}

	/** The reply of 1792 / 1793 / 1795: the sheet with kind "sheet#…" and person, absolute image links. */
	private static JsonObject view(Call c, JsonObject sheet)
	{
		JsonObject v = sheet.deepCopy();
		v.remove("hid");
		v.remove("patientId");
		v.addProperty("kind", "sheet#" + Json.str(sheet, "kind"));
		v.addProperty("person", Json.str(owner(c, sheet), "name"));
		return c.absolute(v);
	}

	private static JsonObject owner(Call c, JsonObject sheet)
	{
		return c.store.byId("hisPatients", Json.str(sheet, "patientId"));
	}

	private static void labels(StringBuilder b, JsonArray pairs)
	{
		for(JsonElement e : pairs)
		{
			b.append("<p>").append(esc(Json.str(e.getAsJsonObject(), "label"))).append("：")
					.append(esc(Json.str(e.getAsJsonObject(), "value"))).append("</p>");
		}
	}

	private static String money(double v)
	{
		return String.format("%.2f", v);
	}

	static String esc(String s)
	{
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static Reply html(String title, String body)
	{
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>"
				+ esc(title) + "</h3>" + body + "</body></html>";
		return new Reply("text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}
}
