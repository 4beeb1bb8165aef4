/*
 * Runs one network or local-asset request and hands the resulting bytes to the request's
 * listeners. execute picks a path by protocol: HTTP and HTTPS both go through executeHttp, which
 * builds a fresh client on each call, sends GET or POST and passes the reply to processResponse;
 * any other protocol is read from the app's assets by executeFile. Both success paths notify the
 * listeners and then store the bytes in the NetClient cache under the URI string. Cookies carry
 * over between calls only through the cookieStore field, which processResponse refreshes after
 * each 200 reply.
 */
package com.wellebex.net;

import android.util.Log;

import com.wellebex.tool.TelephMgr;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class RequestProcessor {
	private static final String TAG = "RequestProcessor";
	private NetClient netClient;
	/**
	 * Holds the cookies of the last 200 reply; executeHttp installs it into each new client, so
	 * while it is null a request starts with that client's own empty store.
	 */
	private CookieStore cookieStore;
	/**
	 * Static, so it is shared by all instances; processResponse sets it from the first non-null
	 * "id" cookie only while it is still null.
	 */
	public static String SessionUserId;
	public static String RandomKey;
	public RequestProcessor(NetClient netClient) {
		this.netClient = netClient;
	}

	/**
	 * After this, the next request sends no cookies from earlier replies; the static SessionUserId
	 * is left as it is.
	 */
	public void clearCookie() {
		cookieStore = null;
	}

	public CookieStore getCookie() {
		return cookieStore;
	}

	/**
	 * Any exception from any path, including one thrown by a listener or by the cache save, is
	 * caught here and reported to the error listeners with the same fixed timeout message, so
	 * callers learn of failures only through those listeners.
	 */
	public void execute(Request request) {
		try {
			if (request.protocol.equals(Request.HTTP))
				executeHttp(request);
			else if (request.protocol.equals(Request.HTTPS))
				executeHttps(request);
			else
				executeFile(request);
		} catch (Exception e) {
			RespErr(request, "连接服务器超时");
		}
	}

	/**
	 * Takes the characters at index 2 through 9 of the string GetIMEI returns, eight in all; a
	 * string shorter than ten characters makes substring throw.
	 */
	public String getDeviceKey() {
		return TelephMgr.getInstance(netClient.context).GetIMEI()
				.substring(2, 10);
	}
	
	private void processResponse(Request request, DefaultHttpClient httpclient,
			HttpResponse response) throws Exception {
		// Only status 200 counts as success; any other code, 404 for example, is reported to the
		// error listeners as the text "404", and the body is not read.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			httpclient.getCookieStore();
			// Keeping the client's store lets the next executeHttp call, which creates a new
			// client, send the cookies received here.
			cookieStore = httpclient.getCookieStore();

			// remember the session user id from the "id" cookie
			if (RequestProcessor.SessionUserId == null) {
				List<Cookie> cookielis = cookieStore.getCookies();
				for (Cookie c : cookielis) {
					if (c.getName().equals("id")) {
						String tem = c.getValue();
						if (tem != null) {
							RequestProcessor.SessionUserId = tem;
							break;
						}
					}
				}
			}
			InputStream instream = response.getEntity().getContent();
			Header contentEncoding = response.getFirstHeader("Content-Encoding");
			// The body is unzipped only when the server says gzip; executeHttp asks for gzip only
			// when the config's gzip flag is on.
			if (contentEncoding != null
					&& contentEncoding.getValue().equalsIgnoreCase("gzip")) {
				// is gzip compress.
				instream = new GZIPInputStream(instream);
			}

			BufferedInputStream bis = new BufferedInputStream(instream);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int readed = -1;
			// Reads the whole body into memory in 1024-byte chunks until end of stream, so the
			// listeners get one complete array.
			while ((readed = bis.read(buf, 0, buf.length)) != -1) {
				bos.write(buf, 0, readed);
			}

			byte[] result = bos.toByteArray();
			bis.close();

			// Listeners are told before the cache is written; if a listener throws, the cache save
			// is skipped and execute reports the error.
			request.notifyListeners(result);
			netClient.saveCache(request, request.getURI().toString(), result);

		} else {
			RespErr(
					request,
					response.getStatusLine().getStatusCode() + ""
					);
		}

	}

	private void executeHttp(Request request) throws Exception {
		URL url = request.getURI().toURL();
		HttpParams httpParameters = new BasicHttpParams();
		// Both timeouts come from the NetClient config and are cast to int milliseconds, the unit
		// HttpConnectionParams uses.
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				(int) netClient.getNetClientConfig().connectionTimeout);
		HttpConnectionParams.setSoTimeout(httpParameters,
				(int) netClient.getNetClientConfig().readTimeout);

		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		if (cookieStore != null) {
			httpclient.setCookieStore(cookieStore);
		}
		// GET sends the params in the query string, POST sends a UTF-8 form, and any other
		// method is reported as unsupported.
		if (request.method == Request.GET) {
			String paramStr = "";
			for (Map.Entry<String, String> entry : request.params.entrySet()) {
				String name = entry.getKey();
				String value = entry.getValue();
				// The first pair starts the query with "?" and later pairs use "&": params a=1 and
				// b=2 give "?a=1&b=2", in the map's iteration order; an empty map leaves the URL
				// unchanged.
				if (paramStr.length() <= 0) {
					paramStr += "?" + name + "=" + value;
				} else {
					paramStr += "&" + name + "=" + value;
				}
			}

			HttpGet httpGet = new HttpGet(url.toString() + paramStr);
			if (netClient.getNetClientConfig().gzip) {
				httpGet.addHeader("Accept-Encoding", "gzip");
			}

			// Caller-supplied headers are added after Accept-Encoding, so both reach the server.
			HashMap<String, String> headers = request.headers;
			Iterator<String> it = headers.keySet().iterator();
			while (it.hasNext()) {
				String name = it.next();
				String value = headers.get(name);
				httpGet.addHeader(name, value);
			}

			HttpResponse response = httpclient.execute(httpGet);
			processResponse(request,httpclient,response);
			
		} else if (request.method == Request.POST) {
			// send POST Method with parameters.
			HttpPost httpPost = new HttpPost(url.toString());
			if (netClient.getNetClientConfig().gzip) {
				httpPost.addHeader("Accept-Encoding", "gzip");
			}
			Log.e(TAG, url.toString());
			HashMap<String, String> headers = request.headers;
			Iterator<String> it = headers.keySet().iterator();
			while (it.hasNext()) {
				String name = it.next();
				String value = headers.get(name);
				httpPost.addHeader(name, value);
			}

			List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
			for (Map.Entry<String, String> entry : request.params.entrySet()) {
				postData.add(new BasicNameValuePair(entry.getKey(), entry
						.getValue()));
			}
			// POST params travel in the body as a UTF-8 URL-encoded form instead of in the query
			// string.
			httpPost.setEntity(new UrlEncodedFormEntity(postData,"UTF-8"));

			HttpResponse response = httpclient.execute(httpPost);
			processResponse(request, httpclient, response);
		} else {
			// No request is sent for other methods; the error listeners get this message instead.
			RespErr(request, "the method is unsupported");
		}

	}

	/**
	 * HTTPS requests take the same path as HTTP, with the same timeouts and cookie handling.
	 */
	private void executeHttps(Request request) throws Exception {
		executeHttp(request);
	}

	private void RespErr(Request request, String mess) {
		request.notifyErrorListeners(mess);
	}

	private void executeFile(Request request) throws Exception {
		String filePath;

		// Builds an asset path from the authority plus the raw path: authority data and raw path
		// /list.json give data/list.json; with no authority, the raw path /data/list.json becomes
		// data/list.json once the leading slash is cut below.
		if (request.getURI().getAuthority() != null) {
			filePath = request.getURI().getAuthority()
					+ request.getURI().getRawPath();
		} else {
			filePath = request.getURI().getRawPath();
		}
		if (filePath.startsWith("/")) {
			filePath = filePath.substring(1);
		}

		// Opening a missing asset throws, and execute turns that into an error report.
		BufferedInputStream bis = new BufferedInputStream(
				netClient.context.getAssets().open(filePath));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int r = -1;
		while ((r = bis.read(buf, 0, buf.length)) != -1) {
			bos.write(buf, 0, r);
		}

		byte[] result = bos.toByteArray();
		bis.close();

		request.notifyListeners(result);
		netClient.saveCache(request, request.getURI().toString(), result);
	}
}
