package com.talrabex.insight.collectionmanager;

import com.talrabex.insight.client.pcm.CollectionParameters;
import com.talrabex.insight.client.pcm.PersonalCollectionsTemplateEditBasePaneModel;
import com.talrabex.insight.core.catalog.iface.BaseEntityField;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.IWSelectEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.util.SelectionItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

/**
 * Lets the user choose which template fields are offered in quick search and previews the
 * resulting query lines.
 */
public class QuickSearchFields extends PersonalCollectionsTemplateEditBasePaneModel
	implements CollectionConstants
{
	/** Literal "show all" line. */
	public static final String LIT_SHOW_ALL = CollectionManager.getDisplayResource("SHOW_ALL");

	/** Literal unselectable catch-all line. */
	public static final String LIT_SHOW_BY_DATA = CollectionManager.getDisplayResource("SHOW_BY_DATA");

	/** Literal unselectable catch-all line. */
	public static final String LIT_SHOW_BY_KW = CollectionManager.getDisplayResource("SHOW_BY_KW");

	/** Literal "by" prefix. */
	public static final String LIT_BY = CollectionManager.getDisplayResource("BY");

	/**
	 * Filled by getFieldList; onCheckBoxToggle relies on that having run first.
	 */
	BaseEntityField[] searchables = null;

  /**
   * Display names in pickable order; rebuilt in getFieldList and updated on each toggle.
   */
  ArrayList activeSearchables = new ArrayList();


	public QuickSearchFields(UINode inUINode, CollectionParameters inParams)
	{
		super(inUINode, inParams);
	}


	/**
	* Handles toggles of the checkbox list representing which fields are pickable.
	*/
	public void onCheckBoxToggle( IWEventBase inEvent )
		throws InsightWizardException
	{
		IWSelectEvent evt = (IWSelectEvent) inEvent;
		BaseEntityField currentField;
    // The checkbox component's name is the field display name used for matching below.
    JComponent source = (JComponent)inEvent.getEventObject().getSource();
    String name = source.getName();

		SelectionItem item = (SelectionItem) evt.getSelectedObjects().get( 0 );

		boolean pickable = item.isSelected();

		// translate the selected field to its corresponding field obj and toggle
		// its flag to the pickable value
		for (int i = 0; i < searchables.length; i++)
		{
			currentField = searchables[i];

			// Only the first field with a matching display name is toggled, since the loop breaks
			// after it.
			if ( currentField.getDisplayName().equals( name ) )
			{
				currentField.setPickable( pickable );

        if (currentField.isPickable())
          activeSearchables.add(currentField.getDisplayName());
        else
          activeSearchables.remove(currentField.getDisplayName());

        refreshUI();
				break;
			}
		}
	}


	/**
	* Returns the sequential list of fields with their pickable state.
	* This is used to populate the editable toggle panel.
	*/
	public List getFieldList()
	{
		// The field list is re-read from the template each call, and activeSearchables is rebuilt
		// from the pickable flags so the two never diverge.
		searchables = getCollectionBuildingObject().getFields();

    activeSearchables.clear();

    List retVal = new ArrayList();

		for (int i = 0; i < searchables.length; i++)
		{
			boolean status = searchables[i].isPickable();

			retVal.add( new SelectionItem( searchables[i].getDisplayName(),status) );

      if (status)
        activeSearchables.add(searchables[i].getDisplayName());
		}

		return retVal;
	}


	/**
	* Returns the markup for the UI to render as a portion of what the quick search
	* query will look like.
	*/
	public String getSearchQuery()
	{
		StringBuffer buf = new StringBuffer();

    Iterator iterator = activeSearchables.iterator();

    while (iterator.hasNext())
    {
      // The "by" prefix is a literal here, not LIT_BY.
      buf.append("by " + iterator.next() + "<br>");
		}

    // Fixed lines always follow the field lines in this order: keyword, data, show all.
    buf.append(LIT_SHOW_BY_KW + "<br>");

		// be nice append last a "by data".
		buf.append(LIT_SHOW_BY_DATA + "<br>");

		// also append the "show all" value at the end
		buf.append( LIT_SHOW_ALL + "<br>" );

		return buf.toString();
	}
}
