package com.talrabex.insight.admin.collserver.fieldstd;

import com.talrabex.insight.admin.collserver.CollectionServer;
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
 * <code>CsStandardFieldMappingEditComponent</code> handles the
 * many-to-many mappings between <code>CsFieldStandard</code>s and provides options for 
 * manipulating those mappings.
 * <P>
 * The display name of each <code>CsFieldStandardField</code> is shown in its
 * <code>CsStandardFieldThumbnail</code>.
 */

public class CsStandardFieldMappingEditComponent extends ManyToManyMapEditComponent
    implements ItemListener
{
    /** The dimensions of the default EditComponent */
    protected static final Dimension DEFAULT_SIZE = new Dimension(580, 390);

    /** The collection server to which this component belongs. */
    protected CollectionServer server;
    
    /** The standards manager used to store mapping info. */
    protected CsFieldStandardsManager manager;
    
    /** Left hand field standard label */
    protected JLabel standard1Label;
    
    /** Right hand field standard label */
    protected JLabel standard2Label;
    
    /** Left hand field standard selector */
    protected JComboBox standard1Selector;
    
    /** Right hand field standard selector */
    protected JComboBox standard2Selector;
    
    /** The currently selected standard for the west viewer. */
    protected CsFieldStandard selectedStandard1 = null;

    /** The currently selected standard for the east viewer. */
    protected CsFieldStandard selectedStandard2 = null;

   /**
	* Constructs a new <code>CsStandardFieldMappingEditComponent</code> which
	* will manage mappings in the given <code>CsFieldStandardsManager</code>.
	*
	* @param manager The CsFieldStandardsManager for the CollectionServer
	*  whose FieldStandardMappings will be edited.
	*/
	public CsStandardFieldMappingEditComponent(CsFieldStandardsManager manager)
	{
		// Let the viewer super constructor handle viewer instantiation.
		super(manager);
		
		// The constructor order matters: change recording is switched on before any selection is
		// applied, and initComponents must fill both selectors before applyFieldStandardSelections
		// reads them.
		this.server  = manager.getServer();
        	this.manager = manager;
        	
        	// Keep track of changes on the field standards manager so we know
        	// when to save - we don't want to save if no changes have been made.
        	manager.setRecordChanges(true);

		// Initialize the GUI components.
		initComponents();
		
		// Set up the mapping.
		applyFieldStandardSelections();
	
	} //- End Constructor
	
   /**
	* Initializes this component's GUI elements.
	*/
	protected void initComponents()
	{
		setSize(DEFAULT_SIZE);
		setBorder(new EmptyBorder(10, 10, 10, 10));

		// Create the labels and set their bounds.
		standard1Label = new JLabel("Select field standard 1:");
		standard1Label.setSize(standard1Label.getPreferredSize());
		
        
		standard2Label = new JLabel("Field standard 2:");
		standard2Label.setSize(standard2Label.getPreferredSize());

		// Initialize the field standard selectors and set their bounds.
		standard1Selector = new JComboBox();
		standard2Selector = new JComboBox();

		// The left selector lists every field standard, while the right one holds only the mapping
		// standard, so only side 1 can be changed by the user.
		Iterator i = manager.getFieldStandards().iterator();
		while(i.hasNext())
		{
			standard1Selector.addItem(i.next());
		}
		standard2Selector.addItem(manager.getMappingFieldStandard());
		
 		// Select the collection standard for the first standard selector.
		standard1Selector.setSelectedItem(manager.getCollectionStandard());

		// Each selector is sized to its preferred size so its height is known before
		// calculateSideBounds uses it.
		standard1Selector.doLayout();
		standard1Selector.setSize(standard1Selector.getPreferredSize());

		standard2Selector.doLayout();
		standard2Selector.setSize(standard2Selector.getPreferredSize());

		// Add the components to the panel.
		add(standard1Label);
		add(standard2Label);
		add(standard1Selector);
		add(standard2Selector);
		
		// Listen for selections.
		standard1Selector.addItemListener(this);
		standard2Selector.addItemListener(this);
	
	} //- End initComponents()
	
   /**
	* Positions the two sides of the map below the labels and selectors.
	*/
	public void calculateSideBounds()
	{
		// Layout: top = inset + label height + 5 + selector height + 10; each side gets half of
		// the width left after insets and a 10 pixel gap, e.g. 580 wide with 10 insets gives
		// (580-20-10)/2 = 275.
		Insets insets = getInsets();
		
		// Top of JPs must leave room for the labels and selectors.
		int top = insets.top + standard1Label.getHeight() + 5 +
			standard1Selector.getHeight() + 10;
        
		// Sides need to be divided out evenly.
		int width  = (getWidth() - insets.left - insets.right - 10) / 2;
		int height = (getHeight() - top - insets.bottom);
		
		setWestSideBounds(new Rectangle(insets.left, top,
		                                width, height));
		// The east side starts 10 pixels right of the west side and takes the rest of the width,
		// absorbing any odd pixel from the halving.
		setEastSideBounds(new Rectangle(westSideBounds.x + westSideBounds.width + 10, top,
		                                getWidth() - insets.right - 10 - westSideBounds.x -
		                                westSideBounds.width, height));
	
	} //- End calculateSideBounds()

   /**
	* Calls <code>super.doLayout()</code> to align the viewers, then
	* positions the <code>JLabels</code> and <code>selectorComboBox</code>s.
	*/
	public void doLayout()
	{
		// Side bounds must be set by the superclass layout first, because the labels and selectors
		// are placed from them.
		super.doLayout();

		Insets insets = getInsets();

		standard1Label.setBounds(getWestSideBounds().x, insets.top,
                        getWestSideBounds().width, standard1Label.getHeight());
		standard1Selector.setBounds(getWestSideBounds().x,
                        standard1Label.getY() + standard1Label.getHeight() + 5,
                        getWestSideBounds().width, standard1Selector.getHeight());

		standard2Label.setBounds(getEastSideBounds().x, insets.top,
                        getEastSideBounds().width, standard2Label.getHeight());
		standard2Selector.setBounds(getEastSideBounds().x,
                        standard2Label.getY() + standard2Label.getHeight() + 5,
                        getEastSideBounds().width, standard2Selector.getHeight());

	} //- End doLayout()

   /**
	* Create thumbnails for the given <code>CsFieldStandard</code>.
	*
	* @param standard The <code>CsFieldStandard</code> whose thumbnails are needed.
	*
	* @return The thumbnails.
	*/
	public List getCsStandardFieldThumbnails(CsFieldStandard standard)
	{
		List thumbnails = new Vector();
	
		if(standard != null)
		{
			// Get a list of all fields for the selected field standard.
			List fields = manager.getFieldList(standard);
			// Sorts by display name so thumbnails appear alphabetically; the list returned by the
			// manager is sorted in place.
			Collections.sort(fields, new Comparator() {
		
				// Compare how the fields are displayed to the user.
				public int compare(Object o1, Object o2) {
				
					if((o1 instanceof CsFieldStandardField) &&
					   (o2 instanceof CsFieldStandardField))
					{
						return ((CsFieldStandardField)o1).getFieldDisplayName()
							.compareTo(((CsFieldStandardField)o2).getFieldDisplayName());
					} else {
						// Non-field entries compare as equal and keep their relative order.
						return 0;
					}
				}
			});
			
			// Create the thumbnails.
			for(int i = 0; i < fields.size(); i ++)
			{
				thumbnails.add(new CsStandardFieldThumbnail(this, (CsFieldStandardField)fields.get(i)));
			}
		}
	
		return thumbnails;
	
	} //- End getCsStandardFieldThumbnails()

   /**
	* Applies the field standard selectors to the map.
	*/
	public void applyFieldStandardSelections()
	{
		boolean needsUpdate1 = false;
		boolean needsUpdate2 = false;

		// Checking side one for a change.
		if((selectedStandard1 == null) || !standard1Selector.getSelectedItem().equals(selectedStandard1))
		{
			// Avoid the same field standard mapping to itself.
			if(standard1Selector.getSelectedItem().equals(selectedStandard2) && (selectedStandard1 != null))
			{
				standard1Selector.setSelectedItem(selectedStandard1);
				return;
			}

			// Select the new field standard and populate the thumbnails. 
			selectedStandard1 = (CsFieldStandard)standard1Selector.getSelectedItem();
			populateWestViewer(getCsStandardFieldThumbnails(selectedStandard1));
			needsUpdate1 = true;
		}
	
		// Checking side two for a change.
		if((selectedStandard2 == null) || !standard2Selector.getSelectedItem().equals(selectedStandard2))
		{
			// Avoid the same field standard mapping to itself.
			if(standard2Selector.getSelectedItem().equals(selectedStandard1) && (selectedStandard2 != null))
			{
				standard2Selector.setSelectedItem(selectedStandard2);
				return;
			}

			// Select the new field standard and populate the thumbnails. 
			selectedStandard2 = (CsFieldStandard)standard2Selector.getSelectedItem();
			populateEastViewer(getCsStandardFieldThumbnails(selectedStandard2));
			needsUpdate2 = true;
		}

		// don't bother if nothing has changed.
		if(needsUpdate1 || needsUpdate2)
		{
			// Keep the view if the anchor is on a side that did not change; otherwise reset it.
			if(needsUpdate1 && (anchorViewer != westViewer))
			{
				updateView();
			}
			else if(needsUpdate2 && (anchorViewer != eastViewer))
			{
				updateView();
			}
			else
			{
				resetView();
			}
		}
	}

   /**
	* Listens for selections in the left hand or right
	* hand select boxes and passes these selctions on to
	* <code>applyFieldStandardSelections()</code>.
	*
	* @param ie the selected event.
	*/
	public void itemStateChanged(ItemEvent ie)
	{
		// Care only about selection events.
		if(ie.getStateChange() != ItemEvent.SELECTED)
		{
			return;
		}

		// If the event did not originate from a JComboBox then ignore the event.
		if(!(ie.getItemSelectable() instanceof JComboBox))
		{
			return;
		}
		
		// Confirm one of our select boxes is the event originator.
		JComboBox cb = (JComboBox)ie.getItemSelectable();		
		if((cb == standard1Selector) || (cb == standard2Selector))
		{
			applyFieldStandardSelections();
		}
	}
   
	/* -------- Superclass implementations -------- */

   /**
	* Returns the mapped-fields count text.
	*
	* @param numSelected The number of items selected.
	* @param total The total number of items.
	*
	* @return The string "{numSelected} field(s) mapped."
	*/
	public String getSelectionCountText(int numSelected, int total)
	{
		// Only numSelected decides the plural; total is not used, e.g. 1 gives "1 field mapped."
		// and 0 gives "0 fields mapped.".
		return numSelected + " field" + (numSelected == 1 ? "" : "s") + " mapped.";
	}
	
   /**
	* Returns the available-fields count text.
	*
	* @param numSelected The number of items selected.
	* @param total The total number of items.
	*
	* @return The string "{numSelected} field(s) available."
	*/
	public String getAvailableCountText(int numSelected, int total)
	{
		return numSelected + " field" + (numSelected == 1 ? "" : "s") + " available.";
	}

   /**
	* Saves changes, if any, and ends editing.
	*/
	public void save()
	{
		debugOut("Save.", Debug.HIGH);
		debugOut("Changes detected? " + manager.hasChanged());

		// Saves only when the manager recorded changes, which relies on setRecordChanges(true) in
		// the constructor.
		if(manager.hasChanged())
		{
			// Save the changes.
			server.getCollectionServerConnector().saveStandardFieldMappings(manager);
		}

		// Cancel edit mode.
		server.cancelEditStandardFieldMappings();
	}

   /**
	* Cancels any changes.
	*/
	public void cancel()
	{
		debugOut("Cancel.", Debug.HIGH);
		server.cancelEditStandardFieldMappings();
	}
	
    /** Returns "Manage Field Standard Relations" */
    public String getWindowTitle()
    {
        return "Manage Field Standard Relations";
    }

    /** Returns the field standards icon. */
    public ImageIcon getWindowIcon()
    {
        return IconMaker.createImage(
           "images/collection-server-field-standards-node-icon.gif");
    }
    
    /** Calls debugOut(msg, Debug.MEDIUM). */
    public static void debugOut(String msg) { debugOut(msg, Debug.MEDIUM); }
    
    /** Adds the class name and dispatches to {@link com.talrabex.insight.server.Debug}. */
    public static void debugOut(String msg , int level)
    {
	Debug.debugOut("CsStandardFieldMappingEditComponent: " + msg, level);
    }
}
