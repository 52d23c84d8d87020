/*
 * Builds a MediaCollection from a Schema in one pass. The ids come from the schema's collection id
 * when it is set, and the name from the root name element of its document. One MediaField is made
 * per entry of the template's display map, in that map's order.
 */
package com.selmevia.orion.editor.support;

import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.orion.editor.domain.Field;
import com.selmevia.orion.editor.domain.Schema;
import com.selmevia.orion.editor.domain.Template;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Maps an editor collection schema onto the media collection the library publishes: its ids,
 * name and one media field per template field.
 */
public class CollectionMapper {

	public static MediaCollection createMediaCollection(Schema schema) {
		MediaCollection mc = new MediaCollection();
		if (schema.getLunaCollectionId() != null) {
			mc.setId(schema.getLunaCollectionId().toString());
			mc.setInstitutionId(schema.getLunaCollectionId().getInstitutionId());
			mc.setCollectionId(schema.getLunaCollectionId().getCollectionId());
			mc.setUniqueCollectionId(schema.getLunaCollectionId().getUniqueCollectionId());
		}
		if (schema.getDocument() != null) {
			mc.setCollectionName(schema.getDocument().getRootElement().elementText("name"));
		}
		Template template = schema.getTemplate();
		if (template != null) {
			List<MediaField> mediaFields = new ArrayList<MediaField>();
			List<MediaField> summaryFields = new ArrayList<MediaField>();
			// order gives each field both its first and last constructor values, counting from 1,
			// so the third display entry gets 3 for both.
			int order = 1;
			for (Map.Entry<String, String> entry : template.getFieldDisplayMap().entrySet()) {
				Field field = template.getField(entry.getKey());
				// Type 2 for INTEGER fields and 1 for all others, including display entries with
				// no field definition.
				int fieldType = field != null && field.getFieldType() == Template.fieldType.INTEGER ? 2 : 1;
				MediaField mf = new MediaField(order, fieldType, entry.getKey(), entry.getValue(), order);
				if (field != null) {
					mf.setRequired(field.isRequired());
					mf.setSearchable(field.isIsLUNASearchable());
					mf.setDateField(field.getFieldType() == Template.fieldType.DATE);
				}
				mf.setDisplayTitleField(entry.getKey().equals(template.getTitleFieldName()));
				mediaFields.add(mf);
				// The same MediaField object goes into both lists, so the summary flag set here
				// also shows in mediaFields.
				if (template.getSummaryFields().contains(entry.getKey())) {
					mf.setSummaryDescriptionField(true);
					summaryFields.add(mf);
				}
				order++;
			}
			mc.setMediaFields(mediaFields);
			mc.setSummaryDescriptionMediaFields(summaryFields);
		}
		return mc;
	}
}
