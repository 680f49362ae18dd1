package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/** Part of the stand-in hospital server: a reply body with its Content-Type (JSON, image, HTML). */
public class Reply
{
	public final String contentType;
	public final byte[] body;

	public Reply(String contentType, byte[] body)
	{
		this.contentType = contentType;
		this.body = body;
	}

	public static Reply json(JsonObject json)
	{
		return new Reply("application/json; charset=UTF-8", Json.GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
	}
}
