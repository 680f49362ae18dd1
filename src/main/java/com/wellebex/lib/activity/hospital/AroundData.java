/*
 * Serializable row model that pairs a display label with a drawable resource id.
 */
package com.wellebex.lib.activity.hospital;

import java.io.Serializable;

public class AroundData implements Serializable
{
	private static final long serialVersionUID = -5191926342094553920L;

	public String name;

	public int image;
}
