package com.selmevia.publisher.distribution.iiif;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the parts of IIIF Presentation 3 resources (manifests, canvases, annotations) given as
 * JSON. Language maps ({"en": ["..."]}) give their values in order; a part that is missing gives
 * null (0 for a size).
 */
public class Presentation3Util {

	/**
	 * The id of the resource ("id", or "@id" of older resources).
	 */
	public static URI getID(JSONObject resource) {
		if (resource == null) return null;
		// Presentation 3 "id" wins; "@id" is read only when "id" is absent. A JSON null "id" gives
		// null.
		String id = resource.has("id") ? resource.optString("id", null) : resource.optString("@id", null);
		// URI.create throws IllegalArgumentException for an id that is not a valid URI.
		return id == null ? null : URI.create(id);
	}

	public static List<String> getLabel(JSONObject resource) {
		// A missing label gives null, not an empty list; a null resource throws
		// NullPointerException.
		return languageValues(resource.opt("label"));
	}

	public static List<String> getSummary(JSONObject resource) {
		return languageValues(resource.opt("summary"));
	}

	public static String getRights(JSONObject resource) {
		return resource.optString("rights", null);
	}

	/**
	 * The required statement (the attribution) as label and value pairs.
	 */
	public static List<Pair> getAttribution(JSONObject resource) {
		JSONObject statement = resource.optJSONObject("requiredStatement");
		return statement == null ? null : getLabelValuePairs(statement);
	}

	/**
	 * A metadata entry as one pair of its label and each of its values.
	 */
	public static List<Pair> getLabelValuePairs(JSONObject entry) {
		List<Pair> pairs = new ArrayList<Pair>();
		List<String> labels = languageValues(entry.opt("label"));
		// Only the first label is used, for every pair. With no label there are no pairs, even
		// when values exist.
		if (labels == null || labels.isEmpty()) return pairs;
		List<String> values = languageValues(entry.opt("value"));
		if (values != null) {
			for (String value : values) {
				// Label {"en":["Material"]} with value {"en":["paper","ink"]} gives (Material,
				// paper) and (Material, ink).
				pairs.add(new ImmutablePair<String, String>(labels.get(0), value));
			}
		}
		return pairs;
	}

	public static JSONArray getMetadata(JSONObject resource) {
		return resource.optJSONArray("metadata");
	}

	public static JSONArray getCanvases(JSONObject manifest) {
		return manifest.optJSONArray("items");
	}

	/**
	 * The annotation pages painting the canvas (its items).
	 */
	public static JSONArray getPaintingPages(JSONObject canvas) {
		return canvas.optJSONArray("items");
	}

	/**
	 * The annotation pages supplementing the canvas (its annotations).
	 */
	public static JSONArray getSupplementingPages(JSONObject canvas) {
		return canvas.optJSONArray("annotations");
	}

	public static JSONArray getPaintingAnnotations(JSONObject annotationPage) {
		return annotationPage.optJSONArray("items");
	}

	/**
	 * The body of the annotation (the first one when it has several).
	 */
	public static JSONObject getBody(JSONObject annotation) {
		Object body = annotation.opt("body");
		if (body instanceof JSONArray) {
			// Only the first of several bodies is returned; an empty array gives null.
			return ((JSONArray) body).optJSONObject(0);
		}
		return body instanceof JSONObject ? (JSONObject) body : null;
	}

	public static JSONArray getServices(JSONObject resource) {
		Object service = resource.opt("service");
		if (service instanceof JSONObject) {
			// A single service object is wrapped so callers always get an array.
			return new JSONArray().put(service);
		}
		return service instanceof JSONArray ? (JSONArray) service : null;
	}

	/**
	 * Whether the service is a IIIF Image API 2 service.
	 */
	public static boolean isImageService2(JSONObject service) {
		String type = service.has("type") ? service.optString("type") : service.optString("@type");
		// String.valueOf turns a missing profile into "null" and a profile array into its JSON
		// text, so the check below also finds a version-2 URL inside an array.
		String profile = String.valueOf(service.opt("profile"));
		// Matches the Presentation 3 type "ImageService2", or any profile naming
		// iiif.io/api/image/2.
		return "ImageService2".equals(type) || profile.contains("iiif.io/api/image/2");
	}

	public static JSONArray getThumbnails(JSONObject resource) {
		return resource.optJSONArray("thumbnail");
	}

	/**
	 * The logos of the resource's providers.
	 */
	public static JSONArray getLogos(JSONObject resource) {
		JSONArray providers = resource.optJSONArray("provider");
		// No providers gives null; providers without logos give an empty array.
		if (providers == null) return null;
		JSONArray logos = new JSONArray();
		for (int i = 0; i < providers.length(); i++) {
			// getJSONObject throws JSONException when a provider entry is not an object.
			JSONArray l = providers.getJSONObject(i).optJSONArray("logo");
			if (l != null) {
				for (int j = 0; j < l.length(); j++) logos.put(l.get(j));
			}
		}
		return logos;
	}

	public static int getWidth(JSONObject resource) {
		// Missing or non-numeric sizes give 0.
		return resource.optInt("width", 0);
	}

	public static int getHeight(JSONObject resource) {
		return resource.optInt("height", 0);
	}

	/**
	 * The values of a language map, or of a plain string or list.
	 */
	protected static List<String> languageValues(Object map) {
		// A missing part gives null rather than an empty list.
		if (map == null) return null;
		List<String> values = new ArrayList<String>();
		if (map instanceof JSONObject) {
			JSONObject o = (JSONObject) map;
			// All languages' values are joined in the order the JSONObject yields its keys:
			// {"en":["Map"],"fr":["Carte"]} may give [Map, Carte] or [Carte, Map].
			Iterator<String> keys = o.keys();
			while (keys.hasNext()) {
				// The recursion handles each language's array, or a bare string in place of one.
				values.addAll(languageValues(o.get(keys.next())));
			}
		} else if (map instanceof JSONArray) {
			JSONArray a = (JSONArray) map;
			// Non-string items become their string form; a JSON null becomes "null".
			for (int i = 0; i < a.length(); i++) values.add(String.valueOf(a.get(i)));
		} else {
			values.add(String.valueOf(map));
		}
		return values;
	}
}
