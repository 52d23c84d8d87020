/*
 * Drives a table in which the user picks which metadata mapping standards a collection uses and in
 * what order. setupMappingStandardTable builds rows of [enabled, standard, order]: first the
 * standards already on the collection, enabled and numbered from 1, then the template's remaining
 * standards, disabled, continuing the numbering. The rows are stored in params. Edits from the
 * table's Boolean and Number editors reach editingStopped, which marks the pane modified.
 * applyChanges keeps the enabled rows, sorts them by order and writes the standards to the
 * collection object. Selecting a row sets selectedForInfo, which getMappingStandardAttributes and
 * getFieldList render as HTML.
 */
package com.talrabex.insight.collectionmanager;

import com.talrabex.insight.client.pcm.CollectionParameters;
import com.talrabex.insight.client.pcm.PersonalCollectionsBaseTaskPaneModel;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.IWSelectEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.util.DefaultTableElement;
import com.talrabex.insight.core.insightwizard.gui.util.SelectionItem;
import com.talrabex.insight.core.insightwizard.gui.view.swing.TableViewAdapter;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.FieldStandard;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingIOException;
import com.talrabex.insight.server.collectionmanagement.MappingStandard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

public class CollectionMetadataStandards
	extends PersonalCollectionsBaseTaskPaneModel
	implements CellEditorListener {

	public static final String MSG_ADDITIONAL_INFO =
		CollectionManager.getDisplayResource("MSG_ADDITIONAL_INFO");

	public static final String MSG_NO_ADDITIONAL_INFO =
		CollectionManager.getDisplayResource("MSG_NO_ADDITIONAL_INFO");

	protected MappingStandard selectedForInfo;

	protected JTable table;

	/**
	 * Positions within each row's Object[]: enabled flag, MappingStandard, order Integer.
	 */
	protected int ENABLED_COL_IDX = 0;
	protected int STD_COL_IDX = 1;
	protected int ORDER_COL_IDX = 2;

	protected boolean changingSelection;

	public CollectionMetadataStandards(UINode parentNode, CollectionParameters parameters)
	{
		super(parentNode, parameters);
	}

	public List getParamsMappingStandards()
	{
		return params.getCollectionMappingStandards();
	}

	public void setParamsMappingStandards(List elements)
	{
		params.setCollectionMappingStandards(elements);
	}

	protected void setupMappingStandardTable(UINode parentNode)
	{
		// Editor listeners are attached only once because the table is cached; later calls just
		// rebuild the rows.
		if (table == null)
		{
			table =
				((TableViewAdapter)parentNode.getBaseViewAdapter()).getJTable();
			
			// Set cell editor listeners for editingStopped 
			table.getDefaultEditor(
				(numberClass == null ? (numberClass = classForName("java.lang.Number")) : numberClass)).
				addCellEditorListener(this);
			((DefaultCellEditor)
				table.getDefaultEditor(
					(numberClass == null ? (numberClass = classForName("java.lang.Number")) : numberClass))).
					setClickCountToStart(1);
			// Click count 1 makes a single click start editing a checkbox or order cell, and this
			// object receives editingStopped for both editors.
			table.getDefaultEditor(
				(booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass)).
				addCellEditorListener(this);
			((DefaultCellEditor)
				table.getDefaultEditor(
					(booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass))).
					setClickCountToStart(1);
		}

		List mappingElements = new ArrayList();
		int index = 0;

		// get standards on template
		List standards =
			params.getCollectionBuildingTemplate().getMappingStandards(
				params.getCollectionBuildingObject().getMappingStandards());

		Iterator it = standards.iterator();

		while (it.hasNext())
		{
			// Each row's application data is the same Integer as its order cell. With 2 standards
			// on the collection and 4 on the template, rows are enabled 1, 2 and disabled 3, 4.
			Integer pos = new Integer(++index);
			mappingElements.add(
				new DefaultTableElement(
					new Object[] { Boolean.TRUE, it.next(), pos },
					pos));
		}

		// Set to show disabled
		Set set = new HashSet(standards);
		
		// add the unused standards
		List allStandards =
            params.getCollectionBuildingTemplate().getMappingStandardsList();

		it = allStandards.iterator();
		while (it.hasNext())
		{
			MappingStandard standard = (MappingStandard)it.next();
			
			// Membership relies on MappingStandard equals and hashCode, since set is a HashSet of
			// the collection's standards.
			if (!set.contains(standard))
			{
				Integer pos = new Integer(++index);
				mappingElements.add(
					new DefaultTableElement(
						new Object[] { Boolean.FALSE, standard, pos },
						pos));	
			}			
		}

		setParamsMappingStandards(mappingElements);

		// Clears the info selection so both HTML views show a blank until a row is chosen again.
		selectedForInfo = null;

	} // END setupMappingStandardTable()

	public List getMappingStandardElements()
		throws InsightWizardException
	{
		// Builds the rows when the table is not yet bound or the params list was cleared, as a
		// failed applyChanges does.
		if (table == null || getParamsMappingStandards() == null)
		{
			setupMappingStandardTable(getMethodCaller("getMappingStandardElements"));
		}

		return getParamsMappingStandards();

	} // END getMappingStandardElements()

	public String getMappingStandardAttributes()
	{
		StringBuffer buf = new StringBuffer();

		if (selectedForInfo != null)
		{
			try
			{
				FieldStandard standard =
					params.getCollectionBuildingManager().getFieldStandard(
						params.getCollectionBuildingObject(),
						selectedForInfo.getStandardName());

				if (standard == null)
				{
					buf.append("<h1>").append("no such standard").append("</h1>");
				}
				else
				{
					buf
						.append("<h1>")
						.append(standard.getStandardName())
						.append("</h1><hr noshade>");
					String version = standard.getVersionInfo();
					String info = standard.getDescriptionUrl();
					// Both null gives the no-info message; empty strings add nothing, so version
					// "" with info null shows only the header.
					if (version == null && info == null)
					{
						buf
							.append("<br>")
							.append(MSG_NO_ADDITIONAL_INFO);
					}

					if (version != null 
						&& !version.equals(""))
					{
						buf
							.append("<br>")
							.append(version);
					}
					if (info != null 
						&& !info.equals(""))
					{
						buf
							.append("<h2>")
							.append(MSG_ADDITIONAL_INFO)
							.append("</h2>")
							.append("<a href=\"")
							.append(info)
							.append("\">")
							.append(info)
							.append("</a>");
					}
				} // found standard
			}
			
			catch (CollectionBuildingIOException ce)
			{}

		} // selected something
		
		else
		{
			// A non-breaking space rather than an empty string when nothing is selected.
			buf.append("&nbsp;");
		}

		return buf.toString();
		
	} // END getMappingStandardAttributes()

	public String getFieldList()
	{
		if (selectedForInfo != null)
		{
			StringBuffer buf =
				new StringBuffer()
					.append("<table width=\"100%\">");

			Iterator i = selectedForInfo.getMappingFields().iterator();

			while (i.hasNext())
			{
				FieldMapping field = (FieldMapping)i.next();

				String label = "";
				
				// Short or long text, numeric and date fields get a label; other field types get
				// none.
				if ( field.getFieldType() == Field.TYPE_STRING )
				{
					int sType = field.getStringType();
					
					if ( sType == Field.EXPANDABLE_SHORT_STRING ||
						 sType == Field.NONEXPANDABLE_SHORT_STRING )
					{
						label = "(Short Text)";
					}
					else
					{
						label = "(Long Text)";
					}
				}

				else if ( field.getFieldType() == Field.TYPE_INTEGER )
				{
					label = "(" + "Numeric" + ")";
				}

				else if ( field.getFieldType() == Field.TYPE_DATE )
				{
					label = "(" + "Date" + ")";
				}
					
				buf
					.append("<TR><TD>")
					.append(field)
					.append(" " + label + "")
					.append("</TD></TR>");
			}

			return 
				buf
					.append("</table>").toString();

		} // END if something selected

		return "&nbsp;";

	} // END getFieldList()

	public void onValueChanged(IWEventBase event)
		throws InsightWizardException
	{
		// Intermediate events during a drag selection are ignored; only the settled selection is
		// handled.
		if (((IWSelectEvent)event).getValueIsAdjusting())
		{
			return;
		}

		List selectedItems = ( (IWSelectEvent)event ).getSelectedObjects();
		if ( selectedItems != null &&
			 selectedItems.size() > 0)
		{
			Object onObject =
				((SelectionItem) selectedItems.get(0)).getListObject();

			// Unwraps selection item to DefaultTableElement to row array; index 1 is the standard
			// column.
			selectedForInfo = (MappingStandard)((Object[])((DefaultTableElement)onObject).getListObject())[1];
		}
		
		else
		{
			selectedForInfo = null;
		}

		// Re-fires a select event with the chosen standard, or with null when nothing is selected.
		IWSelectEvent selectEvent = (IWSelectEvent)createEvent(15, "event_select");
		selectEvent.setSelectedObjects(Arrays.asList(new Object[] { selectedForInfo }));
		selectEvent.fireEvent();
	
	} // END onValueChanged()

	public void editingCanceled(ChangeEvent event) {}

	public void editingStopped(ChangeEvent event)
	{
		// Get the value the user has typed.
		Object o = ( (TableCellEditor)event.getSource() ).getCellEditorValue();

		// A checkbox edit only marks the pane modified; the row array is not touched here.
		if (o instanceof Boolean)
		{
			isModified = true;
		}
		
		else
		{
			// Represent Order
			DefaultTableElement element = (DefaultTableElement)getParamsMappingStandards().get(table.getSelectedRow());
	
			Integer val = (Integer)o;
	
			if ( !((Integer)element.getApplicationData()).equals(val) )
			{
				// Indicate modified so we can check on moving off

				isModified = true;

				element.setApplicationData(val);
			}
		}
		
	} // END editingStopped()

	protected boolean applyChanges()
	{
		// On success the collection gets the new list; on failure the params list is nulled so
		// getMappingStandardElements rebuilds it from the collection.
		if (super.applyChanges())
		{
			List selectedStandards = new ArrayList();

			Iterator i = getParamsMappingStandards().iterator();

			while (i.hasNext())
			{
				DefaultTableElement element = (DefaultTableElement)i.next();

				if ( ((Object[])element.getListObject())[ENABLED_COL_IDX] == Boolean.TRUE )
				{
					selectedStandards.add(element);
				}
			}

			// Sort enabled by order id
			Collections.sort(selectedStandards, new Comparator() {

				// Ascending by the order cell; orders 3 and 1 put the order-1 standard first, and
				// Collections.sort keeps equal orders in row order.
				public int compare(Object o1, Object o2)
				{
					return
						((Integer)((Object[])((DefaultTableElement)o1).getListObject())[ORDER_COL_IDX]).compareTo(
							(Integer)((Object[])((DefaultTableElement)o2).getListObject())[ORDER_COL_IDX]);

				} // END compare()
			});

			List standards = new ArrayList();

			i = selectedStandards.iterator();

			// Build standard list in order
			while (i.hasNext())
			{
				MappingStandard standard =
					(MappingStandard)((Object[])((DefaultTableElement)i.next()).getListObject())[STD_COL_IDX];

				standards.add(standard);				
			}

			// Save to collection object
			params.getCollectionBuildingObject().setMappingStandards(standards);

			// The save menu item follows the collection object's modified flag after the new
			// standards are set.
			fireMenuEnableEvent(
				"f_save",
				getCollectionBuildingObject().isModified());

			return true;
		}

		else
		{
			setParamsMappingStandards(null);
		}

		return false;

	} // END applyChanges()

	protected void processPostApply(IWEventBase event)
		throws InsightWizardException
	{
		super.processPostApply(event);

		// After the base post-apply work, navigation moves to the "task_switch" task.
		getUINode().getUIManager().getWizard().getNavigationMap().gotoTask(
			"task_switch");
	}

	// cached editor classes, looked up lazily
	static Class numberClass = null;
	static Class booleanClass = null;

	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError so callers need no try
	 * block.
	 */
	static Class classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		
		catch (ClassNotFoundException cnfe)
		{
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
		
	}
	
} // END CollectionMetadataStandards
