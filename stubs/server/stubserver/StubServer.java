package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the hospital's cloud server, which is not available to this project: an in-process
 * HTTP server on 127.0.0.1 (port 18080, or the system property "stubserver.port") that answers the
 * app's requests from an in-memory store seeded from seed.json. Every JSON reply is HTTP 200 with
 * "result" true or false, as the client's CloudUtils expects. With it listens the push socket
 * (PushSocket, port 7000 or the system property "stubserver.pushport").
 *
 * Each endpoint group is one class with a static register(Router) method, listed in the constructor.
 */
public class StubServer
{
	public static final String COOKIE = "HCSID";

	private static StubServer sInstance;

	/** System property holding the listener (an AutoCloseable) of the instance that has the port. */
	private static final String PORT_HOLDER = "stubserver.listener";

	private final int mPort;
	private HttpServer mHttp;
	private PushSocket mPush;
	private final AutoCloseable mListener = () -> {
		mHttp.stop(0);
		mPush.close();
	};
	private final Router mRouter = new Router();
	private final Store mStore = Store.load("seed.json", "seed_user.json", "seed_booking.json", "seed_diag.json",
			"seed_reports.json", "seed_media.json", "seed_kb.json", "seed_app.json", "seed_home.json");
	private final Map<String, Session> mSessions = new ConcurrentHashMap<>();

	private StubServer(int port)
	{
		mPort = port;
		SigninRoutes.register(mRouter);
		UserRoutes.register(mRouter);
		PatientRoutes.register(mRouter);
		HospitalRoutes.register(mRouter);
		BookingRoutes.register(mRouter);
		FollowRoutes.register(mRouter);
		ConsultRoutes.register(mRouter);
		ImageRoutes.register(mRouter);
		DiagRoutes.register(mRouter);
		SheetRoutes.register(mRouter);
		MediaRoutes.register(mRouter);
		QueueRoutes.register(mRouter);
		KbRoutes.register(mRouter);
		CityRoutes.register(mRouter);
		PushRoutes.register(mRouter);
		AppRoutes.register(mRouter);
		HomeRoutes.register(mRouter);
		PregnancyRoutes.register(mRouter);
	}

	/**
	 * Starts the server once per JVM (later calls return the running instance). Robolectric loads
	 * this class once per sandbox (one per graphics mode, say), so the sandbox that asks takes the
	 * port over, closing the listener of the one that held it; each keeps its own store.
	 */
	public static synchronized StubServer ensureStarted()
	{
		try
		{
			if(sInstance == null)
			{
				sInstance = new StubServer(Integer.getInteger("stubserver.port", 18080));
			}
			Object holder = System.getProperties().get(PORT_HOLDER);
			if(holder != sInstance.mListener)
			{
				if(holder instanceof AutoCloseable)
				{
					((AutoCloseable)holder).close();
				}
				sInstance.listen();
			}
		}
		catch(Exception e)
		{
			throw new IllegalStateException("stub server could not start", e);
		}
		return sInstance;
	}

	private void listen() throws IOException, InterruptedException
	{
		mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", mPort), 0);
		mHttp.createContext("/", this::handle);
		mHttp.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		}));
		// started from a daemon thread, so the server's own thread is a daemon too and does not
		// keep the JVM alive
		Thread starter = new Thread(mHttp::start);
		starter.setDaemon(true);
		starter.start();
		starter.join();
		mPush = new PushSocket(Integer.getInteger("stubserver.pushport", 7000), mStore);
		System.getProperties().put(PORT_HOLDER, mListener);
	}

	public int port()
	{
		return mPort;
	}

	public Store store()
	{
		return mStore;
	}

	/** Forgets every session, so the next session-bound request gets SESSION_TIME_OUT. */
	public void expireSessions()
	{
		mSessions.clear();
	}

	/** True while some client holds a session that no user is signed in to. */
	public boolean hasAnonymousSession()
	{
		return mSessions.values().stream().anyMatch(s -> s.userId == null);
	}

	/**
	 * Posts a reply of the room's doctor (no doctor client exists) and pushes it to the room's
	 * patient as a consultation message (taskType 3); false when there is no such room.
	 */
	public boolean doctorReply(String roomId, String content)
	{
		JsonObject room;
		synchronized(mStore)
		{
			if(!ConsultRoutes.doctorReply(mStore, roomId, content))
			{
				return false;
			}
			room = mStore.byId("rooms", roomId);
		}
		queuePush(Json.str(room, "userId"), Json.obj("taskType", 3, "usId", Json.str(room, "doctorId"), "roomId", roomId,
				"msgContent", content));
		return true;
	}

	/** The seeded or posted user record with this user name, or null. */
	public JsonObject findUserByUsername(String username)
	{
		return mStore.find("users", "username", username);
	}

	/**
	 * Queues a push message (with its taskType) for a user, as the hospital's systems would: gives it
	 * its psTempId, send and show times, unread status and, for a link, a page; keeps it until the
	 * app acknowledges it (PushRoutes), and tells the user's push sockets. Returns the stored record.
	 */
	public JsonObject queuePush(String userId, JsonObject message)
	{
		JsonObject p;
		synchronized(mStore)
		{
			p = mStore.add("pushes", "M", message.deepCopy());
			long now = System.currentTimeMillis();
			p.addProperty("psTempId", Json.str(p, "id"));
			p.addProperty("to", userId);
			p.addProperty("status", 0);
			p.addProperty("delivered", false);
			if(!p.has("sendTime"))
			{
				p.addProperty("sendTime", now);
			}
			if(!p.has("showTime"))
			{
				p.addProperty("showTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)));
			}
			// a link message without a page of its own links to its page here
			if(p.get("taskType").getAsInt() == 1 && !p.has("httpsUrl"))
			{
				p.addProperty("httpsUrl", "/push/pages/" + Json.str(p, "id"));
			}
		}
		mPush.notify(userId);
		return p;
	}

	/** True while the app of this user holds an open, registered push socket. */
	public boolean isPushRegistered(String userId)
	{
		return mPush.isRegistered(userId);
	}

	/**
	 * The verification code last sent to this phone (513 or 519) and not used yet, or null: the
	 * stand-in for reading the SMS.
	 */
	public String smsCode(String phone)
	{
		synchronized(mStore)
		{
			List<JsonObject> sent = mStore.where("smsCodes", "phone", phone);
			return sent.isEmpty() ? null : Json.str(sent.get(sent.size() - 1), "code");
		}
	}

	Session session(String id)
	{
		return id == null ? null : mSessions.get(id);
	}

	Session newSession()
	{
		Session s = new Session(UUID.randomUUID().toString().replace("-", ""));
		mSessions.put(s.id, s);
		return s;
	}

	void dropSession(Session s)
	{
		mSessions.remove(s.id);
	}

	private void handle(HttpExchange ex) throws IOException
	{
		Reply reply;
		try
		{
			String path = Router.normalise(ex.getRequestURI().getPath());
			Router.Match match = mRouter.match(ex.getRequestMethod(), path);
			if(match == null)
			{
				reply = Reply.json(Json.fail("未知请求: " + ex.getRequestMethod() + " " + path));
			}
			else
			{
				Call call = new Call(this, ex, match.vars);
				Object out;
				try
				{
					synchronized(mStore)
					{
						out = match.handler.handle(call);
					}
				}
				catch(Json.Fail f)
				{
					out = f.reply;
				}
				reply = out instanceof Reply ? (Reply)out : Reply.json((JsonObject)out);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			reply = Reply.json(Json.fail("服务器错误: " + e));
		}
		System.out.println("[stubserver] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> "
				+ (reply.contentType.startsWith("application/json") ? new String(reply.body, StandardCharsets.UTF_8) : reply.contentType));
		ex.getResponseHeaders().set("Content-Type", reply.contentType);
		ex.sendResponseHeaders(HttpURLConnection.HTTP_OK, reply.body.length == 0 ? -1 : reply.body.length);
		try(OutputStream os = ex.getResponseBody())
		{
			os.write(reply.body);
		}
	}
}
