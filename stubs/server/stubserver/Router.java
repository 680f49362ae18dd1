package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in hospital server: routes (method, path pattern) to a handler. A pattern is a
 * path with {name} segments, e.g. "/user/v1/hospitals/{hid}/my"; trailing slashes are ignored on both
 * sides.
 */
public class Router
{
	public interface Handler
	{
		/** Returns a JsonObject (sent as JSON) or a Reply; may throw Json.Fail. */
		Object handle(Call call) throws Exception;
	}

	static class Match
	{
		final Handler handler;
		final Map<String, String> vars;

		Match(Handler handler, Map<String, String> vars)
		{
			this.handler = handler;
			this.vars = vars;
		}
	}

	private static class Route
	{
		final String method;
		final Pattern pattern;
		final List<String> names = new ArrayList<>();
		final Handler handler;

		Route(String method, String path, Handler handler)
		{
			this.method = method;
			this.handler = handler;
			String norm = normalise(path);
			StringBuilder re = new StringBuilder();
			Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(norm);
			int last = 0;
			while(m.find())
			{
				re.append(Pattern.quote(norm.substring(last, m.start()))).append("([^/]+)");
				names.add(m.group(1));
				last = m.end();
			}
			re.append(Pattern.quote(norm.substring(last)));
			pattern = Pattern.compile(re.toString());
		}
	}

	private final List<Route> mRoutes = new ArrayList<>();

	public void get(String path, Handler handler)
	{
		mRoutes.add(new Route("GET", path, handler));
	}

	public void post(String path, Handler handler)
	{
		mRoutes.add(new Route("POST", path, handler));
	}

	public void delete(String path, Handler handler)
	{
		mRoutes.add(new Route("DELETE", path, handler));
	}

	Match match(String method, String path)
	{
		for(Route r : mRoutes)
		{
			Matcher m = r.pattern.matcher(path);
			if(r.method.equals(method) && m.matches())
			{
				Map<String, String> vars = new HashMap<>();
				for(int i = 0; i < r.names.size(); i++)
				{
					vars.put(r.names.get(i), m.group(i + 1));
				}
				return new Match(r.handler, vars);
			}
		}
		return null;
	}

	static String normalise(String path)
	{
		String p = path.replaceAll("/+", "/");
		while(p.length() > 1 && p.endsWith("/"))
		{
			p = p.substring(0, p.length() - 1);
		}
		return p;
	}
}
