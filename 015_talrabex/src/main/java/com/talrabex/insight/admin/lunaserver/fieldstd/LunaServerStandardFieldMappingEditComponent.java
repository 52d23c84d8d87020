package com.talrabex.insight.admin.lunaserver.fieldstd;

import com.talrabex.insight.admin.lunaserver.LunaServer;
import com.talrabex.insight.admin.manytomanymap.ManyToManyMapEditComponent;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

/**
 * <p>Implementation of a <code>ManyToManyMapEditComponent</code> that is used to edit the field mappings
 * within a <code>LunaServerFieldStandardsManager</code></p>
 */
public class LunaServerStandardFieldMappingEditComponent extends ManyToManyMapEditComponent
		implements ItemListener
{

	/**
	 * Static Debug statements
	 */
	public static void debugOut(String s){ debugOut(s,Debug.MEDIUM); }
	public static void debugOut(String s, int level)
	{
		Debug.debugOut("LunaServerStandardFieldMappingEditComponent: "+s,level);
	}

	/**
	 * Default size for the component.
	 */
	protected static final Dimension DEFAULT_SIZE = new Dimension(580, 390);

	protected LunaServer server;

	/**
	 * The manager has change recording turned on in the constructor. save() writes only what it
	 * recorded.
	 */
	protected LunaServerFieldStandardsManager manager;

	/**
	 * Label for field standard 1 selector
	 */
	protected JLabel standard1Label;

	/**
	 * Label for field standard 2 selector
	 */
	protected JLabel standard2Label;

	/**
	 * Field Standard selector 1
	 */
	protected JComboBox standard1Selector;

	/**
	 * Field Standard selector 2
	 */
	protected JComboBox standard2Selector;

	/**
	 * The currently selected field standard 1
	 */
	protected LunaServerMediaFieldStandard selectedStandard1 = null;

	/**
	 * The currently selected field standard 2
	 */
	protected LunaServerMediaFieldStandard selectedStandard2 = null;


	/**
	 *  Comparator that is used to order field standards within the selectors
	 */
	private static Comparator fieldStandardComparator = new Comparator()
	{
		public int compare(Object a, Object b)
		{
			return ((LunaServerMediaFieldStandard) a).getName().toUpperCase()
					.compareTo(((LunaServerMediaFieldStandard) b).getName().toUpperCase());
		}
	};

	/**
	 * <p>Constructor.</p>
	 * @param manager LunaServerFieldStandardsManager The field standard mappings manager.
	 */
	public LunaServerStandardFieldMappingEditComponent(LunaServerFieldStandardsManager manager)
	{
		super(manager);

		this.server = manager.getServer();
		this.manager = manager;

		// set the field standards manager to record changes so that we can determine what needs to
		// be saved storing to the database

		manager.setRecordChanges(true);

		// initialize the components (i.e. field standard selectors)
		initComponents();

		// populate the viewers from the initial selections
		applyFieldStandardSelections();

		return;
	}


	/**
	 * <p>Initializes the UI Components (i.e. Field standard selectors)</p>
	 */
	protected void initComponents()
	{
		setSize(DEFAULT_SIZE);
		setBorder(new EmptyBorder(10, 10, 10, 10));

		standard1Label = new JLabel("Select field standard 1:");
		standard1Label.setSize(standard1Label.getPreferredSize());

		standard2Label = new JLabel("Field standard 2:");
		standard2Label.setSize(standard2Label.getPreferredSize());

		standard1Selector = new JComboBox();
		standard2Selector = new JComboBox();

		List fieldStandards = manager.getFieldStandards();
		Collections.sort(fieldStandards, fieldStandardComparator);
		Iterator iterator = fieldStandards.iterator();

		while (iterator.hasNext())
		{
			LunaServerMediaFieldStandard currentStandard = (LunaServerMediaFieldStandard)iterator.next();

			// Add the current field standard into the selector

			if (currentStandard.getStandardID().toString().indexOf("~") >= 0)
			{
				standard1Selector.addItem(currentStandard);
			}
		}

		fieldStandards = manager.getMappingFieldStandards();
		Collections.sort(fieldStandards, fieldStandardComparator);
		iterator = fieldStandards.iterator();

		while (iterator.hasNext())
		{
			LunaServerMediaFieldStandard currentStandard = (LunaServerMediaFieldStandard)iterator.next();

			// Add the current field standard into the selector

			standard2Selector.addItem(currentStandard);
		}

		// The initial side 1 selection is the manager's collection standard. Side 2 keeps the
		// combo box default, which is its first item.
		standard1Selector.setSelectedItem(manager.getCollectionStandard());
		standard1Selector.doLayout();
		standard1Selector.setSize(standard1Selector.getPreferredSize());

		standard2Selector.doLayout();
		standard2Selector.setSize(standard2Selector.getPreferredSize());

		// Add the components

		add(standard1Label);
		add(standard2Label);
		add(standard1Selector);
		add(standard2Selector);

		// Listen for changes within the field standard selectors

		standard1Selector.addItemListener(this);
		standard2Selector.addItemListener(this);

		return;
	}


	/**
	 * <p>Calculates the side boundaries</p>
	 * @see com.talrabex.insight.admin.manytomanymap.ManyToManyMapEditComponent.setWestSideBounds
	 * @see com.talrabex.insight.admin.manytomanymap.ManyToManyMapEditComponent.setEastSideBounds
	 */
	public void calculateSideBounds()
	{
		Insets insets = getInsets();

		int x = insets.left;
		// The viewers start below the label, a 5 px gap, the selector and a 10 px gap, matching
		// the positions set in doLayout.
		int y = insets.top + standard1Label.getHeight() + 5 + standard1Selector.getHeight() + 10;
		int width = (getWidth() - insets.left - insets.right - 10) / 2;
		int height = getHeight() - y - insets.bottom;

		setWestSideBounds(new Rectangle(x, y, width, height));

		x = westSideBounds.x + westSideBounds.width + 10;

		// The east width takes whatever remains after the west side and the 10 px gap, so any odd
		// pixel lost when halving goes to the east side.
		width = getWidth() - insets.right - 10 - westSideBounds.x - westSideBounds.width;

		setEastSideBounds(new Rectangle(x, y, width, height));

		return;
	}


	/**
	 * <p>Sets the layout for the components that make up the label and field standard selector for each
	 * side of the mapping panel.</p>
	 */
	public void doLayout()
	{
		super.doLayout();

		Insets insets = getInsets();

		standard1Label.setBounds(getWestSideBounds().x, insets.top, getWestSideBounds().width,
				standard1Label.getHeight());

		standard1Selector.setBounds(getWestSideBounds().x, standard1Label.getY() +
				standard1Label.getHeight() + 5, getWestSideBounds().width, standard1Selector.getHeight());

		standard2Label.setBounds(getEastSideBounds().x, insets.top, getEastSideBounds().width,
				standard2Label.getHeight());

		standard2Selector.setBounds(getEastSideBounds().x, standard2Label.getY() +
				standard2Label.getHeight() + 5, getEastSideBounds().width, standard2Selector.getHeight());

		return;
	}


	/**
	 * <p>Responsible for creating all <code>LunaServerMediaFieldThumbnail</code> objects that are
	 * associated with the Field Standard passed in as a parameter.</p>
	 * @param standard LunaServerMediaFieldStandard The field standard to get and create
	 * <code>LunaServerMediaFieldThumbnail</code> objects for.
	 * @return List The list of <code>LunaServerMediaFieldThumbnail</code> objects associated with the
	 * field standard passed in.
	 */
	public List getLunaStandardFieldThumbnails(LunaServerMediaFieldStandard standard)
	{
		List fieldThumbnails = new Vector();

		if (standard != null)
		{
			// Get the fields related with this field standard

			List fields = manager.getFieldList(standard.getName());

			// Sort the fields we got back

			Collections.sort(fields, new Comparator()
				{
					public int compare(Object a, Object b)
					{
						if (a instanceof LunaServerMediaField && b instanceof LunaServerMediaField)
						{
							return (((LunaServerMediaField)a).getDisplayName().compareTo(((LunaServerMediaField)b).getDisplayName()));
						}

						// Non-field entries compare as equal and keep their relative order,
						// because Collections.sort is stable.
						return (0);
					}
				});

			// Turn each field into a LunaServerMediaFieldThumbnail and stuff it into the vector.

			for (int i = 0; i < fields.size(); i++)
			{
				fieldThumbnails.add(new LunaServerMediaFieldThumbnail(this, (LunaServerMediaField)fields.get(i)));
			}
		}

		return (fieldThumbnails);
	}


	/**
	 * <p>Calculates the field standard selections and populations from the selectors when either of
	 * the selectors change.</p>
	 */
	public void applyFieldStandardSelections()
	{
		boolean isField1Changed = false;
		boolean isField2Changed = false;

		// First let's see if field standard 1 has changed or not.

		if (selectedStandard1 == null || !standard1Selector.getSelectedItem().equals(selectedStandard1))
		{
			if (selectedStandard1 != null && standard1Selector.getSelectedItem().equals(selectedStandard2))
			{
				// If we hit this case, then the selector has been set to field standard 2; revert it
				standard1Selector.setSelectedItem(selectedStandard1);
				// Returning right after the revert relies on setSelectedItem firing a SELECTED
				// event that re-enters this method with the old value, which then finds nothing
				// changed.
				return;
			}
			else
			{
				// Otherwise, take the new selection
				selectedStandard1 = (LunaServerMediaFieldStandard)standard1Selector.getSelectedItem();
				populateWestViewer(getLunaStandardFieldThumbnails(selectedStandard1));
				isField1Changed = true;
			}
		}

		// next let's do the same process for field standard 2
		if (selectedStandard2 == null || !standard2Selector.getSelectedItem().equals(selectedStandard2))
		{
			if (standard2Selector.getSelectedItem().equals(selectedStandard1) && selectedStandard2 != null)
			{
				// If we hit this case, then the selector has been set to field standard 1; revert it

				standard2Selector.setSelectedItem(selectedStandard2);
				return;
			}
			else
			{
				// Otherwise, take the new selection
				selectedStandard2 = (LunaServerMediaFieldStandard)standard2Selector.getSelectedItem();
				populateEastViewer(getLunaStandardFieldThumbnails(selectedStandard2));
				isField2Changed = true;
			}
		}

		// Since they have or it has been selected, let's re-do the layout and the mapped displays
		if (isField1Changed || isField2Changed)
		{
			// If the side that changed is not the anchor, the anchor's selection still holds and
			// the view is updated. Otherwise the view is reset.
			if (isField1Changed && anchorViewer != westViewer)
			{
				updateView();
			}
			else if (isField2Changed && anchorViewer != eastViewer)
			{
				updateView();
			}
			else
			{
				resetView();
			}
		}

		return;
	}


	/**
	 *  Called when one of the field standard selectors has changed selections
	 *
	 * @param  itemEvent  Item event for one of the selectors
	 */
	public void itemStateChanged(ItemEvent itemEvent)
	{
		// Handle the item events that are firing by the standard selectors
		if (itemEvent.getStateChange() == ItemEvent.SELECTED)
		{
			if (itemEvent.getItemSelectable() instanceof JComboBox)
			{
				JComboBox comboBox = (JComboBox)itemEvent.getItemSelectable();

				if (comboBox == standard1Selector || comboBox == standard2Selector)
				{
					applyFieldStandardSelections();
				}
			}
		}

		return;
	}


	/**
	 * <p>Returns the generated string depicting how many fields are mapped when provided with the number of mapped
	 * source and target fields.</p>
	 * @param sourceSelectedCount int The number of source fields mapped.
	 * @param targetSelectedCount int The number of target fields mapped.
	 * @return String The generated string.
	 */
	public String getSelectionCountText(int sourceSelectedCount, int targetSelectedCount)
	{
		// Only the source count is shown. For example, 1 gives "1 field mapped." and 3 gives "3
		// fields mapped."
		return (
				sourceSelectedCount
				+ " field" + (sourceSelectedCount == 1 ? "" : "s") + " mapped."
				);
	}


	/**
	 * <p>Returns the generated string depicting how many fields are available.</p>
	 * @param totalFields int The number of fields set to have a total count.
	 * @param displayedFields int The number of fields that are currently displayed.
	 * @return String The generated string.
	 */
	public String getAvailableCountText(int totalFields, int displayedFields)
	{
		return (
				totalFields
				+ " field" + (totalFields == 1 ? "" : "s") + " available."
				);
	}


	/**
	 * <p>Responsible for saving the current changes to the field standard mappings into the database and
	 * to tell the server to cancel the edit operation.</p>
	 */
	public void save()
	{
		debugOut("Save.", Debug.HIGH);
		debugOut("Changes detected? "+manager.hasChanged());

		// if any changes were made, save manager
		if (manager.hasChanged())
		{
			// The database save result is ignored, and editing is cancelled on both success and
			// failure.
			server.getLunaServerConnector().saveStandardFieldMappings(manager);
		}

		server.cancelEditStandardFieldMappings();
		return;
	}


	/**
	 * <p>Tells the server to simply cancel editing of the field standard mappings.</p>
	 */
	public void cancel()
	{
		debugOut("Cancel.", Debug.HIGH);

		server.cancelEditStandardFieldMappings();
		return;
	}


	/**
	 * <p>Returns the title to be used for the window in which this dialog is edited</p>
	 *
	 * @return  The window title.
	 */
	public String getWindowTitle()
	{
		return ("Manage Field Standard Relations");
	}


	/**
	 * <p>Returns the icon to be used for the window in which this dialog is edited</p>
	 *
	 * @return  The window icon image.
	 */
	public ImageIcon getWindowIcon()
	{
		return IconMaker.createImage("images/collection-server-field-standards-node-icon.gif");
	}

}
