package com.wellebex.med.push.po;

import java.io.Serializable;

/**
 * Sent by the client as the first object on the push socket: who is listening (user and hospital)
 * and from which kind of client.
 */
public class PushRegister implements Serializable {

	/**
	 * Sent as a serialized Java object, so this class name and serialVersionUID must match on the
	 * server for the stream to read.
	 */
	private static final long serialVersionUID = 1L;

	private int clientType;
	private String userId;
	private String hospitalId;

	public PushRegister() {
	}

	public int getClientType() {
		return clientType;
	}

	/**
	 * SSLClientHandler overwrites this on every session open.
	 */
	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getHospitalId() {
		return hospitalId;
	}

	public void setHospitalId(String hospitalId) {
		this.hospitalId = hospitalId;
	}
}
