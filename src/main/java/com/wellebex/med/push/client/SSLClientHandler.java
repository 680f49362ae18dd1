package com.wellebex.med.push.client;

import com.wellebex.med.push.po.PushInfoVo;
import com.wellebex.med.push.po.PushRegister;
import com.wellebex.medutilities.LogUtils;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

/**
 * Session handler of the push socket: registers the user when the session opens and reports the
 * session state and each push notice to the listener.
 */
public class SSLClientHandler extends IoHandlerAdapter {

	private static final String LOG_TAG = SSLClientHandler.class.getSimpleName();

	public interface ISessionListener {
		void onSessionOpened();

		void onSessionClosed();

		void onNewPushData(PushInfoVo pushInfo);
	}

	private int mClientType;
	private PushRegister mPushRegister;
	private ISessionListener mSessionListener;

	/**
	 * The register is filled in by the caller before each connect and sent as it is then.
	 */
	public SSLClientHandler(int clientType, PushRegister register) {
		this.mClientType = clientType;
		this.mPushRegister = register;
	}

	public void setSessionListener(ISessionListener listener) {
		this.mSessionListener = listener;
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		LogUtils.logInfo(LOG_TAG, "sessionOpened: " + session.getRemoteAddress());
		// Set on every open, replacing what the register held, so reconnects always send this
		// handler's type.
		mPushRegister.setClientType(mClientType);
		// The registration is the first write on each new session; the server can address this
		// client only after it.
		session.write(mPushRegister);
		if (mSessionListener != null) {
			mSessionListener.onSessionOpened();
		}
	}

	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		// Only PushInfoVo reaches the listener. Heartbeats are consumed by the keep-alive filter,
		// and other objects are logged and dropped.
		if (message instanceof PushInfoVo) {
			LogUtils.logInfo(LOG_TAG, "messageReceived: push notice");
			if (mSessionListener != null) {
				mSessionListener.onNewPushData((PushInfoVo) message);
			}
		} else {
			LogUtils.logInfo(LOG_TAG, "messageReceived: ignored " + message);
		}
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		LogUtils.logInfo(LOG_TAG, "sessionClosed");
		if (mSessionListener != null) {
			mSessionListener.onSessionClosed();
		}
	}

	/**
	 * Closing the session leads to sessionClosed, which tells the listener.
	 */
	@Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		LogUtils.logError(LOG_TAG, "exceptionCaught: " + cause);
		// closeNow drops pending writes instead of flushing them.
		session.closeNow();
	}
}
