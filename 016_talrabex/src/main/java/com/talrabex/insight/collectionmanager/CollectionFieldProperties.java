package com.talrabex.insight.collectionmanager;

import com.talrabex.insight.client.pcm.CollectionParameters;
import com.talrabex.insight.core.catalog.CatalogTemplate;
import com.talrabex.insight.core.catalog.TemplateEntityField;
import com.talrabex.insight.core.catalog.TemplateEntityType;
import com.talrabex.insight.core.catalog.iface.BaseEntityField;
import com.talrabex.insight.core.catalog.iface.BaseTemplateElement;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
*  This class handles the field properties page in the Collections Manager, where new
*  fields and field groups are created with unique default names.
*
*/
public class CollectionFieldProperties
	extends CollectionTemplateEntityBaseProperties
{
	/** Used to create a unique field name. */
	protected int fieldTicker = 0;

	/** Used to create a unique field group name. */
	protected int groupTicker = 0;

    /**
    *  Creates a new CollectionFieldProperties object.
    *
    *@param  node    The UINode representing this task request.
    *@param  params  The parameters from the Collection Manager required to do this task.
    */
    public CollectionFieldProperties(UINode node, CollectionParameters params)
    {
        super(node, params);
    }

    /**
    *  Creates a new short text field with a default name in the chosen Catalog
    *  Template.  This field is not added to the entity object tree here.
    *
    *@return    A BaseTemplateElement with the default name and type.
    */
    protected BaseTemplateElement createNewField()
    {
		// Each call advances fieldTicker, even if the caller discards the field.
		return TemplateEntityField.createTemplateEntityfield((CatalogTemplate) selectedTemplate, BaseEntityField.SHORT_TEXT, getDefaultFieldName());
    }

    /**
    *  Creates a new dependent group with a default name in the chosen Catalog Template.
    *  This group is not added to the entity object tree here.
    *
    *@return    A BaseTemplateElement with the default name and type.
    */
    protected BaseTemplateElement createNewFieldGroup()
    {
		TemplateEntityType type = TemplateEntityType.createTemplateEntityType((CatalogTemplate)selectedTemplate,
		                                                                      getDefaultFieldGroupName());
        if (type != null)
        {
			// The new group is marked dependent with field group type 2 before it is returned; a
			// null type is returned unchanged.
			type.setFieldGroupType(2);
			type.setDependent(true);
        }
		return type;
	}

	/**
	*  Generates a default name for a new field based on a pre-defined default and a ticker.
	*  This ensures that the name is unique.
	*
	*@return    The name as a String.
	*/
    protected String getDefaultFieldName()
    {
        String newName = "";

        // get a unique field name
        while (true)
        {
			// The ticker is pre-incremented and never reset, so the first name ends in 1 and a
			// name once skipped or used is never offered again by this object.
			newName = LIT_DEFAULT_FIELD_NAME + " " + ++fieldTicker;

			// check to make sure it isn't a field name already used.
			if (entityNames.get(newName.toLowerCase().intern()+"-f") == null)
			{
				break;
			}
        }
        return newName;
    }


	/**
	*  Generates a default name for a new group based on a pre-defined default and a ticker.
	*  This ensures that the name is unique.
	*
	*@return    The name as a String.
	*/
    protected String getDefaultFieldGroupName()
    {
        String newName = "";

        // get a unique group name
        while (true)
        {
			newName = LIT_DEFAULT_GROUP_NAME + " " + ++groupTicker;

			// check to make sure it isn't a group name already used.
			if (entityNames.get(newName.toLowerCase().intern()+"-fg") == null)
			{
				break;
			}
        }
        return newName;
    }
}
