package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * Part of the stand-in hospital server: the symptom checker (智能导诊) under diag/v1, request types
 * 1536-1543. Seed data (seed_diag.json): bodyParts {id, name, symptomIds}, symptoms {id, name,
 * questions[{title, options[{id, name, symptomId?}]}]} (an option with a symptomId also selects that
 * symptom), sicknesses {id, name, description, symptomIds, departmentIds, details[{title, content}],
 * warn}. Each session keeps its own triage in state "diag": the selected symptoms (with the answers
 * given) and the question being asked.
 */
public class DiagRoutes
{
	static final String SELECTED = "diag#selectedSymptomList";

	static void register(Router r)
	{
		String base = "/diag/v1/hospitals/{hid}";
		r.get(base + "/symptoms", DiagRoutes::symptomsOfPart);
		r.get(base + "/symptoms/{id}", DiagRoutes::firstQuestion);
		r.post(base + "/symptoms/{id}/questions/{token}", DiagRoutes::answer);
		r.delete(base + "/symptoms/{id}", DiagRoutes::unselect);
		r.delete(base + "/symptoms", DiagRoutes::clear);
		r.get(base + "/sicknesses", DiagRoutes::sicknesses);
		r.get(base + "/sicknesses/{id}", DiagRoutes::sickness);
	}

	/** 1536: the symptoms of the body part ?p=. */
	static Object symptomsOfPart(Call c)
	{
		JsonObject part = record(c, "bodyParts", c.query("p"), "没有这个部位");
		JsonArray items = new JsonArray();
		for(JsonElement id : part.getAsJsonArray("symptomIds"))
		{
			items.add(brief(c.store.byId("symptoms", id.getAsString())));
		}
		return Json.ok(Json.obj("items", items));
	}

	/** 1537: the symptom's first question, or (a symptom without questions) the selected list. */
	static Object firstQuestion(Call c)
	{
		JsonObject symptom = record(c, "symptoms", c.var("id"), "没有这个症状");
		return ask(c, symptom, 0, new JsonArray());
	}

	/** 1538: the answer to the question the token names; then the next question or the selected list. */
	static Object answer(Call c)
	{
		JsonObject q = state(c).getAsJsonObject("question");
		if(q == null || !c.var("token").equals(Json.str(q, "token")) || !c.var("id").equals(Json.str(q, "symptomId")))
		{
			return Json.fail("问题已过期，请重新选择症状");
		}
		JsonObject symptom = c.store.byId("symptoms", c.var("id"));
		int index = q.get("index").getAsInt();
		JsonArray chosen = c.body.has("items") ? c.body.getAsJsonArray("items") : new JsonArray();
		JsonArray answers = q.getAsJsonArray("answers");
		answers.add(Json.obj("title", Json.str(question(symptom, index), "title"), "items", chosen));
		return ask(c, symptom, index + 1, answers);
	}

	/** Asks question index of the symptom, or selects it (and the symptoms the answers name) when none is left. */
	private static JsonObject ask(Call c, JsonObject symptom, int index, JsonArray answers)
	{
		JsonArray questions = symptom.getAsJsonArray("questions");
		if(questions != null && index < questions.size())
		{
			JsonObject question = questions.get(index).getAsJsonObject();
			String token = UUID.randomUUID().toString().replace("-", "");
			state(c).add("question", Json.obj("symptomId", Json.str(symptom, "id"), "index", index, "token", token, "answers", answers));
			JsonArray items = new JsonArray();
			question.getAsJsonArray("options").forEach(o -> items.add(brief(o.getAsJsonObject())));
			return Json.ok(Json.obj("kind", "diag#question", "curr", index + 1, "total", questions.size(),
					"title", Json.str(question, "title"), "symptom", brief(symptom), "questionToken", token, "items", items));
		}
		state(c).remove("question");
		select(c, symptom, answers);
		for(int i = 0; i < answers.size(); i++)
		{
			for(JsonElement id : answers.get(i).getAsJsonObject().getAsJsonArray("items"))
			{
				JsonObject option = option(question(symptom, i), id.getAsString());
				if(option != null && Json.str(option, "symptomId") != null)
				{
					select(c, c.store.byId("symptoms", Json.str(option, "symptomId")), new JsonArray());
				}
			}
		}
		return Json.ok(Json.obj("kind", SELECTED, "items", selectedBriefs(c)));
	}

	/** 1540: drops one selected symptom. */
	static Object unselect(Call c)
	{
		JsonArray selected = selected(c);
		for(int i = 0; i < selected.size(); i++)
		{
			if(c.var("id").equals(Json.str(selected.get(i).getAsJsonObject(), "id")))
			{
				selected.remove(i);
				return Json.ok();
			}
		}
		return Json.fail("没有选择这个症状");
	}

	/** 1543: starts the triage over. */
	static Object clear(Call c)
	{
		c.session().state.remove("diag");
		return Json.ok();
	}

	/** 1541: the sicknesses sharing a symptom with the selection, most shared symptoms first. */
	static Object sicknesses(Call c)
	{
		List<String> ids = new ArrayList<>();
		selected(c).forEach(s -> ids.add(Json.str(s.getAsJsonObject(), "id")));
		if(ids.isEmpty())
		{
			return Json.fail("请先选择症状");
		}
		List<JsonObject> found = new ArrayList<>();
		for(JsonObject sickness : c.store.all("sicknesses"))
		{
			if(shared(sickness, ids) > 0)
			{
				found.add(sickness);
			}
		}
		// a stable sort: sicknesses sharing as many symptoms keep the seed's order
		found.sort(Comparator.comparingInt(sickness -> -shared(sickness, ids)));
		JsonArray items = new JsonArray();
		for(JsonObject sickness : found)
		{
			JsonObject item = brief(sickness);
			item.addProperty("status", sickness.has("warn") && sickness.get("warn").getAsBoolean() ? 1 : 0);
			items.add(item);
		}
		return Json.ok(Json.obj("items", items));
	}

	/**
	 * 1542: a sickness with its departments, each with its hospital; "type" names the departments
	 * (the client hides its department button without it).
	 */
	static Object sickness(Call c)
	{
		JsonObject sickness = record(c, "sicknesses", c.var("id"), "没有这种疾病");
		JsonArray departments = new JsonArray();
		List<String> names = new ArrayList<>();
		for(JsonElement id : sickness.getAsJsonArray("departmentIds"))
		{
			JsonObject d = c.store.byId("departments", id.getAsString()).deepCopy();
			JsonObject h = c.store.byId("hospitals", Json.str(d, "hid"));
			d.remove("hid");
			d.add("hospital", Json.obj("id", Json.str(h, "id"), "name", Json.str(h, "name")));
			departments.add(c.absolute(d));
			names.add(Json.str(d, "name"));
		}
		JsonObject reply = Json.obj("id", Json.str(sickness, "id"), "name", Json.str(sickness, "name"),
				"description", Json.str(sickness, "description"), "departments", departments, "details", sickness.get("details"));
		if(!names.isEmpty())
		{
			reply.addProperty("type", String.join("、", names));
		}
		return Json.ok(reply);
	}

	/** How many of the sickness's symptoms are among ids. */
	private static int shared(JsonObject sickness, List<String> ids)
	{
		int n = 0;
		for(JsonElement id : sickness.getAsJsonArray("symptomIds"))
		{
			n += ids.contains(id.getAsString()) ? 1 : 0;
		}
		return n;
	}

	private static JsonObject record(Call c, String collection, String id, String missing)
	{
		JsonObject r = c.store.byId(collection, id);
		if(r == null)
		{
			throw new Json.Fail(Json.fail(missing));
		}
		return r;
	}

	private static JsonObject state(Call c)
	{
		JsonObject state = c.session().state;
		if(!state.has("diag"))
		{
			state.add("diag", Json.obj("selected", new JsonArray()));
		}
		return state.getAsJsonObject("diag");
	}

	/** The session's selected symptoms: [{id, name, answers[{title, items}]}]. */
	static JsonArray selected(Call c)
	{
		return state(c).getAsJsonArray("selected");
	}

	/** Adds the symptom to the selection (a symptom already selected keeps its place and gets the new answers). */
	private static void select(Call c, JsonObject symptom, JsonArray answers)
	{
		for(JsonElement s : selected(c))
		{
			if(Json.str(s.getAsJsonObject(), "id").equals(Json.str(symptom, "id")))
			{
				if(answers.size() > 0)
				{
					s.getAsJsonObject().add("answers", answers);
				}
				return;
			}
		}
		JsonObject s = brief(symptom);
		s.add("answers", answers);
		selected(c).add(s);
	}

	private static JsonArray selectedBriefs(Call c)
	{
		JsonArray items = new JsonArray();
		selected(c).forEach(s -> items.add(brief(s.getAsJsonObject())));
		return items;
	}

	private static JsonObject question(JsonObject symptom, int index)
	{
		return symptom.getAsJsonArray("questions").get(index).getAsJsonObject();
	}

	private static JsonObject option(JsonObject question, String id)
	{
		for(JsonElement o : question.getAsJsonArray("options"))
		{
			if(id.equals(Json.str(o.getAsJsonObject(), "id")))
			{
				return o.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject brief(JsonObject r)
	{
		return Json.obj("id", Json.str(r, "id"), "name", Json.str(r, "name"));
	}
}
