package stubserver;

import com.wellebex.med.push.po.HeartBeatRequest;
import com.wellebex.med.push.po.HeartBeatResponse;
import com.wellebex.med.push.po.PushInfoVo;
import com.wellebex.med.push.po.PushRegister;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.service.SimpleIoProcessorPool;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;
import org.apache.mina.transport.socket.nio.NioProcessor;
import org.apache.mina.transport.socket.nio.NioSession;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

/**
 * Part of the stand-in hospital server: the push socket (port 7000, which the app's PushService
 * connects to). It speaks MINA's object serialization with the app's own push objects: a client
 * registers with a PushRegister (user and hospital; kept in the store), is answered a HeartBeatResponse for each
 * HeartBeatRequest, and is sent a PushInfoVo whenever a message is queued for its user; the app
 * then pulls the messages over HTTP (PushRoutes).
 */
public class PushSocket
{
	private static final String USER = "userId";
	private static final String HOSPITAL = "hospitalId";

	private final NioSocketAcceptor mAcceptor;

	/** Every registration is kept in the store's "pushClients": userId, hospitalId, clientType. */
	PushSocket(int port, Store store) throws IOException
	{
		// daemon threads, so the socket does not keep the JVM alive
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver-push");
			t.setDaemon(true);
			return t;
		});
		mAcceptor = new NioSocketAcceptor(pool, new SimpleIoProcessorPool<NioSession>(NioProcessor.class, pool));
		ObjectSerializationCodecFactory codec = new ObjectSerializationCodecFactory();
		codec.accept("com.wellebex.med.push.po.*");
		mAcceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(codec));
		mAcceptor.setHandler(new IoHandlerAdapter()
		{
			@Override
			public void messageReceived(IoSession session, Object message)
			{
				if(message instanceof PushRegister)
				{
					PushRegister register = (PushRegister)message;
					synchronized(store)
					{
						store.all("pushClients").add(Json.obj("userId", register.getUserId(),
								"hospitalId", register.getHospitalId(), "clientType", register.getClientType()));
					}
					session.setAttribute(HOSPITAL, register.getHospitalId());
					session.setAttribute(USER, register.getUserId());
					System.out.println("[stubserver] push socket: user " + register.getUserId() + " registered");
				}
				else if(message instanceof HeartBeatRequest)
				{
					session.write(new HeartBeatResponse());
				}
			}

			@Override
			public void exceptionCaught(IoSession session, Throwable cause)
			{
				session.closeNow();
			}
		});
		mAcceptor.setReuseAddress(true);
		mAcceptor.bind(new InetSocketAddress("127.0.0.1", port));
	}

	/** Stops listening and closes the open sockets (another sandbox's server takes the port over). */
	void close()
	{
		mAcceptor.unbind();
		mAcceptor.dispose();
	}

	/** True while an open socket is registered for this user. */
	public boolean isRegistered(String userId)
	{
		return mAcceptor.getManagedSessions().values().stream()
				.anyMatch(s -> s.isConnected() && userId.equals(s.getAttribute(USER)));
	}

	/** Sends a PushInfoVo to every socket registered for this user. */
	void notify(String userId)
	{
		for(IoSession s : mAcceptor.getManagedSessions().values())
		{
			if(userId.equals(s.getAttribute(USER)))
			{
				PushInfoVo info = new PushInfoVo();
				info.setUserId(userId);
				info.setHospitalId((String)s.getAttribute(HOSPITAL));
				s.write(info);
			}
		}
	}
}
