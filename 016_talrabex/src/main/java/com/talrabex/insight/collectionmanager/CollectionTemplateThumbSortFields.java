package com.talrabex.insight.collectionmanager;

import com.talrabex.insight.client.pcm.CollectionParameters;
import com.talrabex.insight.client.pcm.CollectionsThumbSortBase;
import com.talrabex.insight.core.catalog.TemplateEntityField;
import com.talrabex.insight.core.catalog.iface.BaseEntityField;
import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * View for the collection building template's thumbnail and sort fields.
 */
public class CollectionTemplateThumbSortFields extends CollectionsThumbSortBase
{
	/**
	 * Constructor.
	 *
	 * @param inUINode UINode that this business object is assigned to handle.
	 * @param inParams CollectionParameters containing the catalog template, a
	 * 					TCI object for the collection being appended to, the
	 * 					logged in username and sessionId.
	 *
	 */
	public CollectionTemplateThumbSortFields(UINode inUINode, CollectionParameters inParams)
	{
		super(inUINode, inParams);
	}

	/**
	 * Initialize the list of thumbnail field names.
	 *
	 * @return List of String
	 */
	protected List getInitialThumbnailFields(){
		return getFieldNames( getCollectionBuildingObject().getCollectionTemplate()
									.getThumbnailFields() );
	}

	/**
	 * Get the list of sort field names.
	 *
	 * @return List of String
	 */
	protected List getInitialSortFields()
	{
		return getFieldNames( getCollectionBuildingObject().getCollectionTemplate()
				 .getSortFields() );
	}

	/**
	 * Gets a list of the names of all the fields that were passed in.
	 *
	 * @param inFields BaseEntityField[] of fields to get the names of.
	 *
	 * @return List of String objects.
	 */
	protected List getFieldNames(BaseEntityField[] inFields)
	{
		ArrayList names = new ArrayList();

		for (int i = 0; i < inFields.length; i++) {
			// Null slots become empty names so that list positions stay aligned with the
			// template's field array.
			names.add(inFields[i] != null ? inFields[i].getDisplayName() : "");
		}

		return names;
	}

	/**
	 * Converts the list of field names to an array of actual field references.
	 *
	 * @param inFields List of String's that are the names of the fields
	 * 				   to convert to actual field references.
	 *
	 * @return BaseEntityField[] array of field objects.
	 */
	protected BaseEntityField[] convertToFieldReferences(List inFields)
	{
		// Names are looked up only among fields linked to the template. Display names are assumed
		// unique, and the first match wins.
		TemplateEntityField[] tFields = (TemplateEntityField[])
				getCollectionBuildingObject().getCollectionTemplate()
					.getLinkedFields().toArray(new TemplateEntityField[0]);
		BaseEntityField field;

		int i = 0;
		// The result has four slots. A list longer than four throws
		// ArrayIndexOutOfBoundsException, and any unfilled slots stay null.
		BaseEntityField[] fields = new BaseEntityField[4];

		for (Iterator it = inFields.iterator(); it.hasNext();) {
			field = null;

			Object obj = it.next();
			if( obj != null ) {
				String name = obj.toString();

				// find the field that matches this name
				for (int j = 0; j < tFields.length; j++) {
					if (tFields[j].getDisplayName().equals(name)) {
						field = tFields[j];
						break;
					}
				}
			}
			// A null entry or a name with no match stores null, keeping each field in its list
			// position.
			fields[i] = field;
			i++;
		}

		return fields;
	}

	/**
	 * Applies the chosen sort and thumbnail fields to the collection template.
	 *
	 */
	protected boolean applyChanges(){

		if( super.applyChanges() ){
 			BaseTemplate catTemplate = getCollectionBuildingObject()
 					.getCollectionTemplate();

			// Sort fields and thumbnail fields are converted separately, each into its own
			// four-slot array.
			catTemplate.setSortFields( convertToFieldReferences( sortFields ));

			catTemplate.setThumbnailFields( convertToFieldReferences( thumbFields ) );

			return true;
		}

		return false;
	}

}
