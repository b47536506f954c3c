/*
 * Pairs a state and a data JSON object, both starting empty, and prints them as one object.
 */
package com.veldatix.sdk.inner.json;

import org.json.JSONObject;

public class JsonEnvelope {
	public JSONObject state = new JSONObject();
	public JSONObject data = new JSONObject();

	@Override
	public String toString() {
		return "{\"state\":" + state + ",\"data\":" + data + "}";
	}
}
