/*
 * Keeps one process-wide MINA socket client that opens and holds a single session to a push
 * server. Callers get the instance, set timeouts and a handler, then call connect. connect checks
 * its input and does nothing if the same host and port already have a live session. Otherwise it
 * disposes the old connector and builds a new one with a keep-alive filter and an
 * object-serialization codec, then waits for the connection. Session events go to the handler set
 * beforehand.
 */
package com.wellebex.med.push.client;

import android.content.Context;

import com.wellebex.med.push.util.HachiKeepAliveFilterInMina;
import com.wellebex.medutilities.LogUtils;

import java.net.InetSocketAddress;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class SSLClient {

	private static final String LOG_TAG = SSLClient.class.getSimpleName();
	/**
	 * Created lazily by getInstance under the class lock, the same lock connect holds.
	 */
	private static SSLClient mSslClient = null;
	private NioSocketConnector mConnector;
	/**
	 * Null until a connect attempt succeeds; disconnect clears it, so after a failed attempt it
	 * stays null.
	 */
	private IoSession mSocketSession;
	private SSLClientHandler mClientHandler;

	private String mRemoteHost;
	private int mRemotePort;

	/**
	 * These three values are read only when connect builds a new connector, so a setter affects
	 * the next new connection, not a live one.
	 */
	private long mConnectTimeout = 30000L; // 30 seconds
	private long mHeartBeatInterval = 60000L; // default 1 minute
	private long mHeartBeatTimeout = 20000L; // 20 seconds

	private SSLClient() {
	}

	public static SSLClient getInstance(Context context) {
		if (mSslClient == null) {
			synchronized (SSLClient.class) {
				if (mSslClient == null) {
					mSslClient = new SSLClient();
				}
			}
		}
		return mSslClient;
	}

	public void setConnectTimeoutMillis(long timeout) {
		mConnectTimeout = timeout;
	}

	public void setHeartBeatIntervalMillis(long interval) {
		mHeartBeatInterval = interval;
	}

	public void setHeartBeatTimeoutMillis(long timeout) {
		mHeartBeatTimeout = timeout;
	}

	/**
	 * Must be set before connect, which throws if it is null; it is attached to each new
	 * connector.
	 */
	public void setHandler(SSLClientHandler handler) {
		this.mClientHandler = handler;
	}

	public void connect(String host, int port) {
		synchronized (SSLClient.class) {
			if (host == null) {
				throw new IllegalArgumentException("host is null");
			}

			// Accepts 0 through 65535 inclusive.
			if ((port < 0) || (port > 65535)) {
				throw new IllegalArgumentException("port=" + port);
			}

			if (this.mClientHandler == null) {
				throw new IllegalArgumentException("clientHandler is null");
			}

			// Reuse check: the host must be equal, the port the same and the session connected;
			// any mismatch leads to a full reconnect.
			if ((mRemoteHost != null) && (mRemoteHost.equals(host))
					&& (port == mRemotePort)
					&& (this.mSocketSession != null && this.mSocketSession
							.isConnected())) {
				LogUtils.logInfo(LOG_TAG, "connect: is already connected");
				return;
			}

			// The target is recorded before disconnect, so it is stored even if the new attempt
			// fails; a later identical call then retries because the session is null.
			this.mRemoteHost = new String(host);
			this.mRemotePort = port;
			this.disconnect();

			this.mConnector = new NioSocketConnector();
			this.mConnector.setConnectTimeoutMillis(mConnectTimeout);
			this.mConnector.getSessionConfig().setUseReadOperation(true);
			this.mConnector
					.getFilterChain()
					.addLast(
							"keep-alive",
							new HachiKeepAliveFilterInMina(mHeartBeatInterval,
									mHeartBeatTimeout));
			// mina refuses to decode any class it was not told to accept: only the push objects
			ObjectSerializationCodecFactory codecFactory = new ObjectSerializationCodecFactory();
			codecFactory.accept("com.wellebex.med.push.po.*");
			this.mConnector
					.getFilterChain()
					.addLast(
							"codec",
							new ProtocolCodecFilter(
									codecFactory));
			this.mConnector.setHandler(this.mClientHandler);

			ConnectFuture future = this.mConnector
					.connect(new InetSocketAddress(host, port));
			// Blocks the calling thread, still holding the class lock, until the attempt succeeds,
			// fails or passes mConnectTimeout.
			future.awaitUninterruptibly();

			if (future.isConnected()) {
				this.mSocketSession = future.getSession();
			}
		}
	}

	/**
	 * Disposes the whole connector; connect builds a fresh one each time it does not return early.
	 */
	public void disconnect() {
		if (this.mConnector != null) {
			this.mConnector.dispose();
		}
		this.mSocketSession = null;
	}
	
}
