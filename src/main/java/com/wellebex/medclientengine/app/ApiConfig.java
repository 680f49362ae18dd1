/*
 * Holds the name and version read from one api element of the config.
 */
package com.wellebex.medclientengine.app;

public class ApiConfig {
	public String name;
	public String version;
}
