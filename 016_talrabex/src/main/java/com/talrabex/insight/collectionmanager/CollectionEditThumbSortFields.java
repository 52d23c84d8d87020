/*
 * Edits the thumbnail and sort fields of an existing collection. The starting lists are the
 * collection's stored field names, mapped to display names through the template's linked fields.
 * On apply, the chosen display names are mapped back to field names and stored. The save item is
 * then enabled if the collection is modified, and after the post-apply step the wizard goes to
 * task_switch.
 */
package com.talrabex.insight.collectionmanager;

import com.talrabex.insight.client.pcm.CollectionParameters;
import com.talrabex.insight.client.pcm.CollectionsThumbSortBase;
import com.talrabex.insight.core.catalog.TemplateEntityField;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class CollectionEditThumbSortFields extends CollectionsThumbSortBase
{

	public CollectionEditThumbSortFields(UINode uiNode, CollectionParameters params)
	{
		super(uiNode, params);
	}

	protected List getInitialThumbnailFields()
	{
		return convertFieldNamesToDisplayNames(getCollectionBuildingObject().getThumbnailFields());
	}

	protected List getInitialSortFields()
	{
		return convertFieldNamesToDisplayNames(getCollectionBuildingObject().getSortFields());
	}
	/**
	 * Maps position by position, so entry i of the input lands at index i of the result. A null or
	 * unknown name leaves null, which keeps later positions in place. With linked fields
	 * title→"Title" and date→"Date", the input [title, null, date] gives [Title, null, Date,
	 * null]. More than four input entries throw ArrayIndexOutOfBoundsException.
	 */
	protected List convertFieldNamesToDisplayNames(List fieldNames)
	{
		TemplateEntityField[]	fieldList	= (TemplateEntityField[])getCollectionBuildingObject().
			getCollectionTemplate().getLinkedFields().
			toArray(new TemplateEntityField[]{});
			
		int i=0;
		
		// The result always has exactly four slots, whatever the input size.
		String[] newDisplayNames = new String[4]; //only has 4 elements max

		for (Iterator it=fieldNames.iterator();it.hasNext();i++)
		{
			Object next = it.next();
			String fieldName = (next != null) ? (String)next : null;

			if (fieldName != null)
			{

				for (int j=0; j < fieldList.length; j++)
				{

					if (fieldList[j].getName().equals(fieldName))
					{
						newDisplayNames[i] = fieldList[j].getDisplayName();
						break;
					}

				}

			}
		}

		return Arrays.asList(newDisplayNames);

	}

	/**
	 * This is the reverse of convertFieldNamesToDisplayNames, with the same four-slot and null
	 * rules. If linked fields share a display name, the first one in list order wins.
	 */
	protected List convertDisplayNamesToFieldNames(List displayNames)
	{
		TemplateEntityField[]	fieldList	= (TemplateEntityField[])getCollectionBuildingObject().
			getCollectionTemplate().getLinkedFields().
			toArray(new TemplateEntityField[]{});
			
		int i=0;
		
		String[] newFieldNames = new String[4]; //only has 4 elements max

		for (Iterator it=displayNames.iterator();it.hasNext();i++)
		{
			Object next = it.next();
			String displayName = (next != null) ? (String)next : null;

			if (displayName != null)
			{

				for (int j=0; j < fieldList.length; j++)
				{

					if (fieldList[j].getDisplayName().equals(displayName))
					{
						newFieldNames[i] = fieldList[j].getName();
						break;
					}

				}

			}
		}

		return Arrays.asList(newFieldNames);

	}

	/**
	 * Nothing is stored unless the base class accepts the change; thumbFields and sortFields hold
	 * display names, so they are converted before being set on the collection.
	 */
	protected boolean applyChanges()
	{
		if (super.applyChanges())
		{
			// apply the changes
			getCollectionBuildingObject().setThumbnailFields(convertDisplayNamesToFieldNames(thumbFields));
			getCollectionBuildingObject().setSortFields(convertDisplayNamesToFieldNames(sortFields));
			
			// enable the save menu item if we've modified the collection
			fireMenuEnableEvent("f_save", getCollectionBuildingObject().isModified());
			
			return true;
		}
		return false;
	}
	
	protected void processPostApply(IWEventBase event) throws InsightWizardException
	{
		super.processPostApply(event);
		// After the base post-apply step, navigation returns to the task_switch task.
		getUINode().getUIManager().getWizard().getNavigationMap().gotoTask("task_switch");
	}

}
