package com.umeng.socialize.controller;

import java.util.HashMap;

/**
 * Stand-in for the Umeng share SDK, which no registry serves: hands out one share service per
 * descriptor.
 */
public class UMServiceFactory {

	private static final HashMap<String, UMSocialService> SERVICES = new HashMap<String, UMSocialService>();

	public static synchronized UMSocialService getUMSocialService(String descriptor, RequestType type) {
		UMSocialService service = SERVICES.get(descriptor);
		if (service == null) {
			service = new UMSocialService();
			SERVICES.put(descriptor, service);
		}
		return service;
	}
}
