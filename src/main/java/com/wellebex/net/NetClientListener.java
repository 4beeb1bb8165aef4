/*
 * Receives client events as an integer id, optionally paired with a message object.
 */
package com.wellebex.net;

/** 
 * @类名称：NetClientListener 
 */
public interface NetClientListener {
	public final static int REQUESTS_QUEUE_EMPTY = 0;
	
	public final static int NET_ERROR = -1;

	public void onChanged(int id);
	
	public void onChanged(int id,Object message);
}
