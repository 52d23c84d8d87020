package com.talrabex.insight.inscribe.entitymediamap;

import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.layouts.VerticalStackResizeWidthLayout;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.inscribe.EntitySearchResult;

import java.awt.Color;
import java.awt.Font;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * EntityMapThumbnail draws the entity data fields for the many to many map
 * Note: the entity ID is embedded in the tool tip.
 */
public class EntityMapThumbnail extends MappedThumbnail
{
	//**************************************************************************
	// Properties
	//**************************************************************************

	/**common unselected thumbnail border */
	public static final Border UNSELECTED_BORDER =
		BorderFactory.createMatteBorder(1, 1, 1, 0, Color.gray);

	/** common unselected thumbnail text color*/
	public static final Color UNSELECTED_TEXT_COLOR = Color.black;

	/** common unselected thumbnail font*/
	public static Font UNSELECTED_FONT = new Font("Dialog", Font.PLAIN, 12);

	/**common selected thumbnail border */
	public static final Border SELECTED_BORDER =
		BorderFactory.createLineBorder(Color.white, 1);

	/** common selected thumbnail background color*/
	public static final Color SELECTED_BKG_COLOR = Color.blue;

	/** common selected thumbnail text color*/
	public static final Color SELECTED_TEXT_COLOR = Color.white;

	/** common selected thumbnail font*/
	public static Font SELECTED_FONT = new Font("Dialog", Font.BOLD, 12);

	/**common anchor thumbnail border */
	public static final Border ANCHOR_BORDER =
			BorderFactory.createLineBorder(Color.white, 1);

	/** common anchor backgound*/
	public static final Color ANCHOR_BKG_COLOR = Color.red;

	/** common anchor thumbnail text color*/
	public static final Color ANCHOR_TEXT_COLOR = Color.white;

	/** the border for a right-clicked thumbnail */
	public static final Border RIGHT_CLICK_BORDER =
		BorderFactory.createLineBorder(MetalLookAndFeel.getPrimaryControl(), 1);

	/** the entityRecord this thumbnail represents */
	protected EntitySearchResult entityRecord;

	/** the data labels representing the entity data for this thumbnail */
	protected List fieldValueLabels = new Vector();

	/** is this thumbnail selected? */
	protected boolean isSelected = false;

	/** flag that indicates whether this the anchor thumbnail */
	protected boolean isAnchor = false;

  	/** is this thumbnail right-clicked? */
	protected boolean isRightClicked = false;

	//**************************************************************************
	// Debug
	//**************************************************************************

	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

	public static void debugOut(String s, int i)
	{
		Debug.debugOut("EntityMapThumbnail: " + s, i);
	}

	//**************************************************************************
	// Constructors
	//**************************************************************************

	/**
	 * Constructor for EntityMapThumbnail.
	 * @param		parentController - the many to many map controller
	 * @param		entityRecord - the entity record this thumbnail represents
	 */
	public EntityMapThumbnail(ManyToManyMapController parentController,
			EntitySearchResult entityRecord)
	{
		super(parentController);
		this.entityRecord = entityRecord;

		// The labels are stacked vertically with a gap of 2; the layout must be set before they
		// are added.
		setLayout(new VerticalStackResizeWidthLayout(2));
		addFieldValueLabels();

		// The preferred size depends on the labels, so it is read only after they are added.
		setSize(getPreferredSize());
		addMouseListener(this);
		// The tool tip holds only the entity ID as a string.
		setToolTipText(getEntityID()+"");

		// Applies the unselected look, since both flags start false.
		drawSelected();
	}

	/**
	 * Compares this EntityMapThumbnail to another EntityMapThumbnail
	 */
	public boolean equals(Object o)
	{
		if (o instanceof EntityMapThumbnail)
		{
			// Two thumbnails are equal when their entity records are equal. hashCode is not
			// overridden to match, so hash-based collections may not see them as equal.
			return mapObjectEquals(((EntityMapThumbnail)o).getMapObject());
		}
		else
		{
			// Any other type is equal only to this exact object.
			return (o == this);
		}
	}

	//**************************************************************************
	// Getters / Setters
	//**************************************************************************

	/**
	 * Gets the entity ID this thumbnail represents.
	 * @return	the entity ID this thumbnail represents.
	 */
	public long getEntityID(){ return entityRecord.getEntityID(); }

	/**
	 * Returns the entityRecord this thumbnail represents
	 */
	public EntitySearchResult getEntityRecord(){ return entityRecord; }

    /**
     * Returns the entity ID as a string.
     */
    public String toString(){ return "Entity " + getEntityID(); }

	//**************************************************************************
	// Public Methods
	//**************************************************************************

	public boolean isSelected(){ return isSelected; }

	/**
	 * Sets the selection state of this thumbnail.
	 * @param	isSelected - indicates if this thumbnail is selected or not.
	 * @param	isAnchor - indicates if this thumbnail is an anchor thumbnail or not.
	 */
	public void select(boolean isSelected, boolean isAnchor)
	{
		this.isSelected = isSelected;
		this.isAnchor = isAnchor;

		// Redraws at once, so the border, background and label styles always match the flags.
		drawSelected();
	}

	/**
	 * Gets the entity record this thumbnail represents.
	 * @return	the entity record this thumbnail represents.
	 */
	public Object getMapObject(){ return getEntityRecord(); }

	/**
	 * Compares this thumbnail's entity record to the specified object for equality.
	 * @param	thumbObject the object to compare this thumbnail's entity record to.
	 * @return	true if the given object equals this thumbnail's entity record.  False otherwise.
	 */
	public boolean mapObjectEquals(Object thumbObject)
	{ return entityRecord.equals(thumbObject); }

	//**************************************************************************
	// Protected Methods
	//**************************************************************************

	/**
	 * Adds the field value labels to this thumbnail.
	 */
	protected void addFieldValueLabels()
	{
		JLabel label;
		// Clears both the children and the label list together so a rebuild never leaves stale
		// labels to restyle.
		removeAll();
		fieldValueLabels.clear();

		//check to see if we have any data
		String [] captionData = entityRecord.getCaptionData();
		// An array of only null or empty strings counts as no data; an array of length zero also
		// takes the no-data path.
		boolean noCaptionData = true;
		for (int i=0; i<captionData.length; i++)
		{
			if (captionData[i] != null && captionData[i].length() > 0)
			{
				noCaptionData = false;
				break;
			}
		}

		//create a label
		label = new JLabel("BLAH");
		//check height and use it as the height
		// for our data labels
		int labelHeight = label.getPreferredSize().height;

		//deal with no data case
		if (noCaptionData)
		{
			// With no data, a single placeholder label with the entity ID is shown at double
			// height.
			label = MedeComponentFactory.createLabel(MedeResources.get(MedeResources.NO_DATA_FOR_ENTITY, entityRecord.getEntityID()));
			label.setFont(UNSELECTED_FONT);
			label.setSize(label.getPreferredSize().width, labelHeight*2);
			label.setBorder(new EmptyBorder(2,2,2,2));
			add(label);
			fieldValueLabels.add(label);
		}
		else
		{
			for (int i=0; i<captionData.length; i++)
			{
				label = MedeComponentFactory.createLabel(captionData[i]);
				if (i == 0)
				{
					// The first label gets top padding and the last gets bottom padding, so the
					// stack is padded only at its outer edges. A single label counts as the first
					// and gets no bottom padding.
					label.setBorder(new EmptyBorder(2,2,0,2));
				}
				else if (i == captionData.length-1)
				{
					label.setBorder(new EmptyBorder(0,2,2,2));
				}
				else
				{
					label.setBorder(new EmptyBorder(0,2,0,2));
				}

				//make sure to set the font to the unselected font
				label.setFont(UNSELECTED_FONT);
				// Every label is forced to the height measured from the sample label, so rows line
				// up no matter what text they hold.
				label.setSize(label.getPreferredSize().width, labelHeight);
				add(label);
				fieldValueLabels.add(label);
			}
		}
	}

	/**
	 * makes any necessary changes to the label fonts and colors depending
	 * on whether this thumbnail is selected or not.
	 */
	protected void adjustLabelFontsAndColors()
	{
		//set text fonts and colors
		Font f = isSelected ? SELECTED_FONT : UNSELECTED_FONT;
		// Anchor text stays white only while the thumbnail is selected; an anchor that is not
		// selected is drawn black.
		Color c = isSelected ?
					(isAnchor ? ANCHOR_TEXT_COLOR : SELECTED_TEXT_COLOR) :
					UNSELECTED_TEXT_COLOR;

		for (int i=0; i<fieldValueLabels.size(); i++)
		{
			JLabel l = (JLabel)fieldValueLabels.get(i);
			l.setFont(f);
			l.setForeground(c);
		}
	}

	/**
	 * Changes superficial settings for this thumbnail to represent under what
	 * circumstances it has been selected.
	 */
	protected void drawSelected()
	{
		// The right-click border takes precedence but leaves the background and opacity as they
		// were before.
		if (isRightClicked)
		{
			setBorder(RIGHT_CLICK_BORDER);
		}
		else if (isSelected)
		{
			//make anchor thumb red
			if (isAnchor)
			{
				setBorder(ANCHOR_BORDER);
				setBackground(ANCHOR_BKG_COLOR);
				// Opaque must be true or the background color is not painted.
				setOpaque(true);
			}
			else
			{
				setBorder(SELECTED_BORDER);
				setBackground(SELECTED_BKG_COLOR);
				setOpaque(true);
			}
		}
		else
		{
			setBorder(UNSELECTED_BORDER);
			// The unselected state turns opacity off instead of resetting the background, so the
			// old color is kept but not shown.
			setOpaque(false);
		}

		//set text fonts and colors
		adjustLabelFontsAndColors();

		//repaint this thumbnail
		repaint();
	}
}
