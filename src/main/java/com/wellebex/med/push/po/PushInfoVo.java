package com.wellebex.med.push.po;

import java.io.Serializable;

/**
 * Sent by the server on the push socket when new pushes wait for the registered user; the client
 * then pulls them over HTTP.
 */
public class PushInfoVo implements Serializable {

	/**
	 * Sent as a serialized Java object, so this class name and serialVersionUID must match on the
	 * server for the stream to read.
	 */
	private static final long serialVersionUID = 1L;

	private String userId;
	private String hospitalId;

	public PushInfoVo() {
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
