package com.talrabex.insight.client.pcm;

import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.util.SelectionItem;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingTemplate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

//********************************************************************************
//  CollectionsThumbSortBase
//********************************************************************************
public abstract class CollectionsThumbSortBase extends PersonalCollectionsTemplateEditTaskPaneModel
{
	/** A constant representing "None" for the list selectors. */
	public final static String CHOICE_NONE = PersonalCollectionsWizard.getDisplayResource("CHOICE_NONE");

	/**
	 * Base choices for the sort selectors, filled in onActivate only when a collection building
	 * object exists; stays null otherwise.
	 */
	protected List sortable = null;
	protected List sortFields = null;
	/**
	 * Chosen thumbnail field names, one slot per selector; a slot may hold null or "" for no
	 * choice.
	 */
	protected List thumbFields = null;
	protected List thumbnailable = null;

	public CollectionsThumbSortBase(UINode uiNode, CollectionParameters params)
	{
		super(uiNode, params);
	}

	/** Builds a list of SelectionItems for the passed data.  Each selection item's ApplicationObject is set to index. */
	protected List convertToDataList(List convertFrom, String selectedValue, Integer index)
	{
		List retList = new ArrayList(convertFrom.size());
		for (Iterator iter = convertFrom.iterator(); iter.hasNext();)
		{
		    Object item = iter.next();

		    SelectionItem lm = new SelectionItem(item.toString());
		    lm.setApplicationData(index);
		    retList.add(lm);

		    if (item.toString().equals(selectedValue))
		        lm.setSelected(true);
		}

		return retList;
	}

	/** Converts a SelectionItem list to a string list for storing in our local data structures. */
	protected List convertFromDataList(List convertTo)
	{
	    List retList = new ArrayList(convertTo.size());

	    for (Iterator iter = convertTo.iterator(); iter.hasNext();)
	    {
	        retList.add(((SelectionItem)iter.next()).getListObject());
	    }

	    return retList;
	}

	/** Accessor. Returns the current thumbnail field as a list of SelectionItem objects. */
	public List getThumbnailField()throws InsightWizardException
	{
	    // Any element id other than tf1 to tf4 falls back to slot 0.
	    Integer index = new Integer(0);

		String id = getMethodCaller("getThumbnailField").getParserTreeElement().getElementId();

		if (id.equals("tf1"))
		    index = new Integer(0);
		else if (id.equals("tf2"))
		    index = new Integer(1);
		else if (id.equals("tf3"))
		    index = new Integer(2);
		else if (id.equals("tf4"))
		    index = new Integer(3);

		// The returned items carry the slot index as application data, so setThumbnailField writes
		// back to the same slot.
		return getSelectedField(thumbnailable, thumbFields, uiNode, index);
	}

	/** Accessor. Returns the current sort field as a List of SelectionItem objects. */
	public List getSortField()throws InsightWizardException
	{
	    Integer index = new Integer(0);

		String id = getMethodCaller("getSortField").getParserTreeElement().getElementId();

		if (id.equals("sf1"))
		    index = new Integer(0);
		else if (id.equals("sf2"))
		    index = new Integer(1);
		else if (id.equals("sf3"))
		    index = new Integer(2);
		else if (id.equals("sf4"))
		    index = new Integer(3);

		// For example, the selector with id sf3 reads and later writes sortFields slot 2.
		return getSelectedField(sortable, sortFields, uiNode, index);
	}

	/** Modifier. Sets the thumbnailnail field to the passed value.  Element must be a SelectionItem object. */
	public void setThumbnailField(SelectionItem element)throws InsightWizardException
	{
	    List list = new ArrayList(1);
	    list.add(element);

		// The application data must be the Integer slot index set by convertToDataList, or the
		// cast fails.
		setSelectedField(thumbFields, (Integer)element.getApplicationData(), list);
	}

	/** Modifier. Sets the sort field to the passed value.  Element must be a SelectionItem object. */
	public void setSortField(SelectionItem element)throws InsightWizardException
	{
	    List list = new ArrayList(1);
	    list.add(element);

		setSelectedField(sortFields, (Integer)element.getApplicationData(), list);
	}

	/** Helper for {@linkplain getSortField} and {@linkplain getThumbnailField} to prevent duplication of code. */
	protected List getSelectedField(List baseSet, List fromSet, UINode uiNode, Integer index)
	{
	    // Copy the base choices; none exist yet when no collection building object was found
	    List toReturn = (baseSet != null) ? new ArrayList(baseSet) : new ArrayList();

	    // Fill the list if needed to avoid range problems when add/removing templates
	    String currentChoice = null;

		// An empty or null fromSet leaves currentChoice null, so no item comes back selected.
		if ((fromSet != null) && (fromSet.size() > 0))
		{
		    // Pads with nulls up to and including index, so a list of size 1 asked for index 3
		    // grows to size 4 before the get.
		    for (int ix = fromSet.size() ; ix <= index.intValue(); ix++)
			    fromSet.add(ix, null);  // add null into the list

		    currentChoice = (String)fromSet.get(index);

		    // An unset slot shows the first base choice, if there is one.
		    if ((currentChoice == null || currentChoice.equals("")) && ! toReturn.isEmpty())
		        currentChoice = (String)toReturn.get(0);
		}

		return convertToDataList(toReturn, currentChoice, index);
	}

	/** Helper for {@linkplain setSortField} and {@linkplain setThumbnailField} to prevent duplication of code. */
	protected List setSelectedField(List toSet, Integer index, List elements)throws InsightWizardException
	{
		// Anything but exactly one element is ignored and the list is returned unchanged, without
		// marking the pane modified.
		if ((elements == null) || (elements.size() != 1))
		    return toSet;

        String selected = null;
		for (Iterator iter = elements.iterator(); iter.hasNext();)
		{
		    SelectionItem element = (SelectionItem)iter.next();

		    // An unselected element writes nothing, yet the pane is still marked modified below.
		    if (! element.isSelected())
		        continue;

		    selected = (String)element.getListObject();

		    if (index.intValue() >= toSet.size())
		    {
		        // Pads with nulls up to but not including index, so the following add lands
		        // exactly at index: size 1 and index 3 gives nulls at 1 and 2, the value at 3.
		        for (int ix = toSet.size(); ix < index.intValue(); ix++)
				    toSet.add(ix, null);  // add null into list to avoid off-target replacements on add/remove

		        toSet.add(index.intValue(), selected);
		    }
		    else
			    toSet.set(index, selected);

		    break;
		}

        isModified = true;

		setTemplateChanged(true);
		// Re-evaluates validity after every write so the Next button and status message follow the
		// new choice.
		setValid(isValid());

		return toSet;
	}

	/** Initialize the sort &amp; thumbnail field lists and search editor view select lists. */
	public void onActivate(IWEventBase event)throws InsightWizardException
	{
		super.onActivate(event);

		// Both lists are fetched before the null check on the building object, so isValid can
		// iterate them even when no collection exists.
		sortFields = getInitialSortFields();
		thumbFields = getInitialThumbnailFields();

		CollectionBuildingObject cbo = getCollectionBuildingObject();
		if (cbo != null)
		{
			CollectionBuildingTemplate cbt = getCollectionBuildingTemplate();

		    BaseTemplate bt = cbo.getCollectionTemplate();
			sortable = createSelectList(cbt.getSortOptionFieldNames(bt));
			thumbnailable = createSelectList(cbt.getThumbnailOptionFieldNames(bt));

			// Loops over sortFields' size but also indexes thumbFields, so thumbFields must be at
			// least as long; both option lists must be non-empty for get(0).
			for (int i = 0; i < sortFields.size(); i++)
			{
				if ((sortFields.get(i) == null) || (sortFields.get(i)).equals(""))
					sortFields.set(i, sortable.get(0));
				if ((thumbFields.get(i) == null) || (thumbFields.get(i)).equals(""))
					thumbFields.set(i, thumbnailable.get(0));
			}
		}
	}

	/** Set the button enable/disable states. */
	public void onLateActivate(IWEventBase event)throws InsightWizardException
	{
		setValid(isValid());
	}

	/** Returns the initial thumbnail fields for the collection. */
	protected abstract List getInitialThumbnailFields();

	/** Returns the initial sort fields for the collection. */
	protected abstract List getInitialSortFields();

	/** Validate selection of both fields again. */
	public boolean isValid()
	{
		boolean foundField = false;


		for (Iterator it = thumbFields.iterator(); it.hasNext();)
		{
		    String found = (String)it.next();

		    if ((found != null) && (! found.equals("")))
		    {
		        foundField = true;
		        break;
		    }
		}

		if (! foundField)
			return false;

		foundField = false;

		for (Iterator it = sortFields.iterator(); it.hasNext();)
		{
		    Object x = it.next();

		    if ((x != null) && (! x.equals("")))
		    {
		        foundField = true;
		        break;
		    }
		}

		return foundField;
	}

	/** A helper for {@linkplain onActivate} to prevent method duplication. */
	protected List createSelectList(List list)
	{
		// A null list gives an empty list; otherwise a copy, so later edits do not touch the
		// template's list.
		return (list != null) ? new ArrayList(list) : new ArrayList();
	}

	/** Set validity and report it if false. */
	public void setValid(boolean valid)throws InsightWizardException
	{
		super.setValid(valid);
		// The Next button state follows validity on every call, including calls made from
		// setSelectedField.
		fireNextButtonEnableEvent(valid);

		if (valid == false)
			showInfoStatus("pcm:MSG_INFO_SELECT_THUMB_SORT");
		else
			clearStatus();
	}

	protected boolean applyChanges()
	{
		if (! super.applyChanges())
			return false;

		return true;
	}
}
