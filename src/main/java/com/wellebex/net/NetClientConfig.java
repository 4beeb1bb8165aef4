/*
 * Public client settings: both timeouts default to 1000*30, caching and gzip off.
 */
package com.wellebex.net;

public class NetClientConfig {
	public long connectionTimeout=1000*30;	
	public long readTimeout=1000*30;
	public boolean cacheOn = false;
	public boolean gzip = false;
}
