package com.wellebex.json;

import org.json.JSONException;

public interface JsonPareser {
	/**
	 * Receives a reply body and the tag of its request, and may throw JSONException.
	 */
	void pareJson(String jsondata, String tag) throws JSONException;

}
