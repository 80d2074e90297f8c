package com.peltatra.framework.json.parser;

/**
 * Thrown when the text is empty or is not valid JSON.
 */
public class JsonException extends Exception {

	public JsonException(String message, Throwable cause) {
		super(message, cause);
	}
}
