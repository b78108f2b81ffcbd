package com.renvevan.qfgj.comm;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Common head of every reply: error code, error message and the product type it concerns.
 */
public class BaseRes implements Serializable {

	private static final long serialVersionUID = 1L;

	public int error_code;

	public String error_msg;

	public String product_type;

	/**
	 * Puts every non-null top-level field of params, as text, into base and returns base.
	 */
	public static HashMap<String, String> getHashMapParams(Object params, HashMap<String, String> base, Gson gson) {
		// Unless the given Gson serializes nulls, null fields are absent from the tree and are not
		// put. getAsJsonObject throws if params does not serialize to an object.
		JsonObject json = gson.toJsonTree(params).getAsJsonObject();
		for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
			JsonElement value = entry.getValue();
			// Nested objects and arrays go in as their JSON text; a key already in base is
			// overwritten.
			base.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
		}
		return base;
	}
}
