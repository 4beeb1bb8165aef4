/*
 * Holds one cookie: its name-value pairs plus expires, domain and path text.
 */
package com.wellebex.net;

import java.util.HashMap;

public class Cookie {
public HashMap<String, String> values = new HashMap<String, String>();
	
	public String expires;
	public String domain;
	public String path;
}
