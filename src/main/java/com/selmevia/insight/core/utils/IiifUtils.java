package com.selmevia.insight.core.utils;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers for IIIF resources.
 */
public class IiifUtils {

	/**
	 * What a IIIF collection or change discovery stream at the url tells of itself: its id, type,
	 * label and number of items ("totalItems", or the size of "items").
	 */
	public static Map<String, Object> getCollectionInfoFromUrl(URL url) throws Exception {
		URLConnection c = url.openConnection();
		InputStream in = c.getInputStream();
		JSONObject json;
		try {
			json = new JSONObject(IOUtils.toString(in, "UTF-8"));
		} finally {
			in.close();
		}
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		// Presentation 3 uses "id" and "type", version 2 "@id" and "@type"; opt gives null when
		// neither is there.
		info.put("id", json.has("id") ? json.get("id") : json.opt("@id"));
		info.put("type", json.has("type") ? json.get("type") : json.opt("@type"));
		info.put("label", labelOf(json.opt("label")));
		// A given totalItems wins over counting "items" (v3) or "manifests" (v2); when none is
		// present the key is left out.
		if (json.has("totalItems")) {
			info.put("totalItems", json.getInt("totalItems"));
		} else if (json.has("items")) {
			info.put("totalItems", json.getJSONArray("items").length());
		} else if (json.has("manifests")) {
			info.put("totalItems", json.getJSONArray("manifests").length());
		}
		return info;
	}

	/**
	 * A label as text: a string, or the first value of a language map (v3).
	 */
	protected static String labelOf(Object label) {
		if (label instanceof JSONObject) {
			JSONObject map = (JSONObject) label;
			// Returns on the first language keySet yields; a map without languages gives null.
			for (String lang : map.keySet()) {
				Object v = map.get(lang);
				// optString(0) gives "" for an empty value array.
				return v instanceof JSONArray ? ((JSONArray) v).optString(0) : String.valueOf(v);
			}
			return null;
		}
		return label == null ? null : String.valueOf(label);
	}
}
