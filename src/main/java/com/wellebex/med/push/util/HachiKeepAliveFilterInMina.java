package com.wellebex.med.push.util;

import com.wellebex.med.push.po.HeartBeatRequest;
import com.wellebex.med.push.po.HeartBeatResponse;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.buffer.matcher.FullClassNameMatcher;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;
import org.apache.mina.filter.keepalive.KeepAliveRequestTimeoutHandler;

/**
 * Heartbeat on the push socket: after the interval without traffic a HeartBeatRequest is sent, and
 * the session is closed when no HeartBeatResponse arrives within the timeout. A HeartBeatRequest
 * from the server is answered with a HeartBeatResponse. Heartbeats never reach the handler.
 */
public class HachiKeepAliveFilterInMina extends KeepAliveFilter {

	public HachiKeepAliveFilterInMina(long heartBeatIntervalMillis, long heartBeatTimeoutMillis) {
		// BOTH_IDLE sends a ping only when nothing was read or written for the interval. CLOSE
		// ends the session when the reply is late.
		super(new HeartBeatMessageFactory(), IdleStatus.BOTH_IDLE, KeepAliveRequestTimeoutHandler.CLOSE,
				toSeconds(heartBeatIntervalMillis), toSeconds(heartBeatTimeoutMillis));
	}

	/**
	 * KeepAliveFilter counts in whole seconds; a part second is rounded up.
	 */
	private static int toSeconds(long millis) {
		// Rounded up, e.g. 1500 ms gives 2 s, 1000 ms gives 1 s, and 0 stays 0.
		return (int) ((millis + 999) / 1000);
	}

	/**
	 * SSLClient adds this filter in front of the object codec, so received data reaches it as raw
	 * IoBuffers and what it writes skips the encoder. Heartbeats are therefore written and read
	 * here in the codec's own framing (IoBuffer.putObject: a 4-byte length, then the object), and
	 * so look to the other side like any other object on the socket.
	 */
	static class HeartBeatMessageFactory implements KeepAliveMessageFactory {

		@Override
		public boolean isRequest(IoSession session, Object message) {
			return decode(message) instanceof HeartBeatRequest;
		}

		@Override
		public boolean isResponse(IoSession session, Object message) {
			return decode(message) instanceof HeartBeatResponse;
		}

		@Override
		public Object getRequest(IoSession session) {
			return encode(new HeartBeatRequest());
		}

		@Override
		public Object getResponse(IoSession session, Object request) {
			return encode(new HeartBeatResponse());
		}

		private static IoBuffer encode(Object heartBeat) {
			// 64 bytes is only a start; auto-expand grows the buffer to fit the serialized object.
			IoBuffer buffer = IoBuffer.allocate(64);
			buffer.setAutoExpand(true);
			buffer.putObject(heartBeat);
			// Flipped so the frame is sent from its start.
			buffer.flip();
			return buffer;
		}

		/**
		 * A buffer yields the heartbeat it holds when it is exactly one frame of a heartbeat
		 * class, and null otherwise (other objects are not deserialized here); an object that is
		 * not a buffer (a message sent through the codec) is returned as it is. The buffer itself
		 * is left untouched for the codec.
		 */
		private static Object decode(Object message) {
			if (!(message instanceof IoBuffer)) {
				return message;
			}
			// A duplicate shares the bytes but has its own position, so reading here leaves the
			// original buffer for the codec.
			IoBuffer in = ((IoBuffer) message).duplicate();
			// The leading int must equal the bytes after it, e.g. a 60-byte buffer needs length
			// 56. A partial or merged read fails this check and counts as no heartbeat.
			if (in.remaining() <= 4 || in.getInt(in.position()) != in.remaining() - 4) {
				return null;
			}
			// Only the two heartbeat classes may be deserialized; any other class makes getObject
			// throw, which gives null.
			in.accept(new FullClassNameMatcher(HeartBeatRequest.class.getName(), HeartBeatResponse.class.getName()));
			try {
				return in.getObject(HeartBeatRequest.class.getClassLoader());
			} catch (Exception e) {
				return null;
			}
		}
	}
}
