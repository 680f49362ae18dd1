package com.wellebex.med.push.po;

import java.io.Serializable;

/**
 * Keep-alive pong on the push socket, the answer to a HeartBeatRequest.
 */
public class HeartBeatResponse implements Serializable {

	/**
	 * No fields; the keep-alive filter accepts this class by its full name, so moving or renaming
	 * it stops heartbeats being read.
	 */
	private static final long serialVersionUID = 1L;
}
