package com.selmevia.insight.core.utils;

import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.domain.SharedExtendedCollectionProperties;
import com.selmevia.insight.core.domain.SharedMediaCollection;
import com.selmevia.insight.core.domain.iiif.ChangeCollection;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import org.json.JSONObject;

/**
 * Helpers for collections.
 */
public class MediaCollectionUtils {

	/**
	 * The institution id of the collections harvested from other sites.
	 */
	public static final String SHARED_INSTITUTION_ID = "IIIF";

	/**
	 * The sortable fields of the collections.
	 */
	public static List<MediaField> getSortableFields(List<MediaCollection> mcs) {
		List<MediaField> fields = new ArrayList<MediaField>();
		for (MediaCollection mc : mcs) {
			// Collections without a field list are skipped; fields come in collection order,
			// duplicates kept.
			if (mc.getMediaFields() != null) {
				for (MediaField f : mc.getMediaFields()) {
					if (f.isSortable()) fields.add(f);
				}
			}
		}
		return fields;
	}

	/**
	 * A new shared collection for a change discovery stream.
	 */
	public static MediaCollection mapFrom(ChangeCollection cc) {
		// A change discovery stream gives no label here, so its id is its name as well.
		return sharedCollection(cc.getId(), cc.getId());
	}

	/**
	 * A new shared collection for a IIIF collection (its label is the collection name).
	 */
	public static MediaCollection mapFrom(JSONObject collection) {
		// "id" (v3) or "@id" (v2); optString gives "" when both are missing, and that "" is still
		// hashed.
		String id = collection.has("id") ? collection.optString("id") : collection.optString("@id");
		String label = IiifUtils.labelOf(collection.opt("label"));
		// A collection without a label is named after its id.
		return sharedCollection(id, label != null ? label : id);
	}

	/**
	 * A shared collection whose ids come from its uri: institution IIIF, collection and unique
	 * collection id a number made of the uri, so the same uri always maps to the same collection.
	 */
	protected static MediaCollection sharedCollection(String uri, String name) {
		CRC32 crc = new CRC32();
		crc.update(uri.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		// CRC32 gives 0 to 4294967295; the remainder keeps it in 0 to 2147483646 so it fits a
		// non-negative int, e.g. 4294967295 gives 1.
		int number = (int) (crc.getValue() % Integer.MAX_VALUE);
		SharedMediaCollection mc = new SharedMediaCollection();
		mc.setInstitutionId(SHARED_INSTITUTION_ID);
		mc.setCollectionId(String.valueOf(number));
		mc.setUniqueCollectionId(number);
		mc.setId(InsightCoreUtils.constructMediaCollectionId(SHARED_INSTITUTION_ID, String.valueOf(number), String.valueOf(number)));
		mc.setCollectionName(name);
		mc.setAbbreviatedName(SHARED_INSTITUTION_ID + number);
		// An empty list rather than null, so getSortableFields finds no fields without skipping
		// the collection.
		mc.setMediaFields(new ArrayList<MediaField>());
		// The cast throws ClassCastException unless the new collection's extended properties are
		// SharedExtendedCollectionProperties.
		SharedExtendedCollectionProperties props = (SharedExtendedCollectionProperties) mc.getExtendedCollectionProperties();
		props.setCollectionId(mc.getId());
		props.setUri(uri);
		return mc;
	}
}
