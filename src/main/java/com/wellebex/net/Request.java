/*
 * Describes one network call: its address, method, parameters and headers, and the listeners
 * waiting for its result. The constructor picks protocol from the address prefix, and getURI
 * builds the URI, falling back to the client's host and port when the protocol is none of the
 * three known ones. NetClient then reports back through the notify methods, which pass requestTag
 * to each listener. The data and error notifications clear the listener list, so each listener is
 * called at most once for a final result.
 */
package com.wellebex.net;

import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class Request {
	public static final String HTTP = "http";

	public static final String HTTPS = "https";

	public static final String FILE = "file";

	public static final int GET = 0;

	public static final int POST = 1;
	
	/**
	 * The three contentType values are never read inside this class; the client's handling of them
	 * is outside it.
	 */
	public static final int COMMON = 100;
	
	public static final int HIGH_RES = 99;
	
	public static final int RES = 98;

	public URI uri;

	public String requri;

	public int method = Request.GET;

	public String charset = "UTF-8";

	public String protocol = Request.HTTP;

	public HashMap<String, String> params = new HashMap<String, String>();
	
	public HashMap<String, String> headers = new HashMap<String, String>();

	private NetClient client;

	private Vector<RequestListener> listeners = new Vector<RequestListener>();

	public int contentType = Request.COMMON;
	
	private String requestTag;

	public String getRequestTag() {
		return requestTag;
	}

	public void setRequestTag(String requestTag) {
		this.requestTag = requestTag;
	}

	public Request(String requri, NetClient client) {
		// Starts as an empty tag so listeners never receive null unless setRequestTag is given
		// null.
		this.requestTag = "";
		this.requri = requri;
		this.client = client;
		// Addresses with none of these prefixes keep the default HTTP protocol.
		if (requri.startsWith("file:")) {
			protocol = Request.FILE;
		} else if (requri.startsWith("http:")) {
			protocol = Request.HTTP;
		} else if (requri.startsWith("https:")) {
			protocol = Request.HTTPS;
		}
	}

	public boolean hasParams() {
		return params.size() > 0;
	}

	/**
	 * Builds the URI on each call and also stores it in the uri field; if construction throws, the
	 * error is swallowed and the previous uri, null at first, is returned.
	 */
	public URI getURI() {
		try {
			if (protocol.equals(Request.HTTP)) {
				uri = new URI(requri);
			} else if (protocol.equals(Request.HTTPS)) {
				uri = new URI(requri);
			} else if (protocol.equals(Request.FILE)) {
				uri = new URI(requri);
			} else {
				String host = client.host;
				int port = client.port;
				// On port 80 no separator is inserted, so requri must start with "/"; e.g. host
				// "h" and "/a.do" give "h/a.do", while port 8080 and "a.do" give "h:8080/a.do".
				if (port == 80) {
					uri = new URI(protocol + "://" + host + requri);
				} else {
					uri = new URI(protocol + "://" + host + ":" + port + "/" + requri);
				}
			}
		} catch (Exception e) {
		} catch (Throwable e) {
		}
		return uri;
	}

	
	public void destory(){
		listeners.removeAllElements();
	}
	
	public void addListener(RequestListener li) {
		listeners.add(li);
	}

	public void removeListener(RequestListener li) {
		listeners.remove(li);
	}

	public void notifyListeners(byte[] data) {
		// Vector is synchronized, but the iterator is not protected against changes to the list
		// while it loops.
		Iterator<RequestListener> it = listeners.iterator();
		while (it.hasNext()) {
			RequestListener li = it.next();
			if (li != null) {
				li.onData(data, requestTag);
			}
		}
		// Clearing the list keeps a second data or error notification from calling the same
		// listeners again.
		listeners.removeAllElements();
	}
	
	/**
	 * Unlike data and error, progress keeps the listeners and does not skip null ones.
	 */
	public void notifyProgressListeners(int max) {
		// 通知进度
		Iterator<RequestListener> it = listeners.iterator();
		while (it.hasNext()) {
			RequestListener li = it.next();
			li.onProgress(max, requestTag);
		}
	}

	public void notifyErrorListeners(Object object) {
		// 通知错误
		Iterator<RequestListener> it = listeners.iterator();
		while (it.hasNext()) {
			RequestListener li = it.next();
			li.onError(object, requestTag);

		}
		listeners.removeAllElements();
	}
}
