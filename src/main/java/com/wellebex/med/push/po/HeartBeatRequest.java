package com.wellebex.med.push.po;

import java.io.Serializable;

/**
 * Keep-alive ping on the push socket; the other side answers with a HeartBeatResponse.
 */
public class HeartBeatRequest implements Serializable {

	/**
	 * No fields; the keep-alive filter accepts this class by its full name, so moving or renaming
	 * it stops heartbeats being read.
	 */
	private static final long serialVersionUID = 1L;
}
