/*
 * Stand-in for Google Analytics v3's Tracker (the library is served by no registry).
 * It keeps the fields set and the hits sent, and sends nothing anywhere.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	private final Map<String, String> fields = new HashMap<String, String>();
	private final List<Map<String, String>> sent = new ArrayList<Map<String, String>>();

	public void set(String key, String value) {
		fields.put(key, value);
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(fields);
		hit.putAll(params);
		sent.add(hit);
	}

	/** The hits sent so far, each with the fields set at the time. */
	public List<Map<String, String>> getSent() {
		return sent;
	}
}
