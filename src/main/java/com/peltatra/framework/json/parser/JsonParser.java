/*
 * Turns JSON text into the framework's own types. org.json reads one value from the text, then
 * convert walks it recursively: objects are copied into JsonObject and arrays into JsonArray, JSON
 * null becomes Java null, and any other value is passed through. Any org.json error comes out as a
 * JsonException.
 */
package com.peltatra.framework.json.parser;

import com.peltatra.framework.json.JsonArray;
import com.peltatra.framework.json.JsonObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Iterator;

/**
 * Reads JSON text into JsonObject, JsonArray, String, Number, Boolean or null, nested to any depth.
 */
public class JsonParser {

	public Object parse(String json) throws JsonException {
		try {
			// Null is read as empty text, so it fails the same way empty text does, with a
			// JsonException.
			return convert(new JSONTokener(json == null ? "" : json).nextValue());
		} catch (JSONException e) {
			throw new JsonException("not valid JSON: " + e.getMessage(), e);
		}
	}

	private Object convert(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject source = (JSONObject) value;
			JsonObject result = new JsonObject();
			Iterator keys = source.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				result.put(key, convert(source.get(key)));
			}
			return result;
		}
		if (value instanceof JSONArray) {
			JSONArray source = (JSONArray) value;
			JsonArray result = new JsonArray();
			for (int i = 0; i < source.length(); i++) {
				result.add(convert(source.get(i)));
			}
			return result;
		}
		if (value == JSONObject.NULL) {
			return null;
		}
		return value;
	}
}
