package com.wellebex.json;

import org.json.JSONException;

public interface JsonPareser {
	/**
	 * Receives one name and its value, and may throw JSONException.
	 */
	void pareJson(String name, String value) throws JSONException;

}
