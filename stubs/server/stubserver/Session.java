package stubserver;

import com.google.gson.JsonObject;

/**
 * Part of the stand-in hospital server: one client session (cookie HCSID). userId is null while
 * anonymous; state holds per-session data of endpoint groups.
 */
public class Session
{
	public final String id;
	public volatile String userId;
	public final JsonObject state = new JsonObject();

	Session(String id)
	{
		this.id = id;
	}
}
