package com.talrabex.insight.admin.collserver.fieldstd;

import com.talrabex.insight.admin.manytomanymap.ManyToManyMapController;
import com.talrabex.insight.admin.manytomanymap.MappedThumbnail;
import com.talrabex.insight.server.Debug;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
 * This is a child class of <code>MappedThumbnail</code> and
 * represents graphical <code>CsFieldStandardField</code> objects.
 * It includes code for displaying differently colored borders
 * depending on the selection state.
 */
public class CsStandardFieldThumbnail extends MappedThumbnail
{
	/** The default border */
	public static final Border UNSELECTED_BORDER = new MatteBorder(0, 0, 1, 0, Color.gray);
	
	/** The default text color */
	public static final Color UNSELECTED_TEXT_COLOR = Color.black;
	
	/** The default font */
	public static Font UNSELECTED_FONT = null;

	/** The selected border */
	public static final Border SELECTED_BORDER = BorderFactory.createLineBorder(Color.white, 1);
	
	/** The selected background color */
	public static final Color SELECTED_BKG_COLOR = Color.blue;
	
	/** The selected text color */
	public static final Color SELECTED_TEXT_COLOR = Color.white;
	
	/** The selected font */
	public static Font SELECTED_FONT = null;
	
	/** The anchored border */	
	public static final Border ANCHOR_BORDER = BorderFactory.createLineBorder(Color.white, 1);
	
	/** The anchored background color */
	public static final Color ANCHOR_BKG_COLOR = Color.red;
	
	/** The anchored text color */
	public static final Color ANCHOR_TEXT_COLOR = Color.white;
	
    /** The standard field being represented by this thumbnail. */
    protected CsFieldStandardField standardField;
	
	/**
	 * Constructs a new <code>CsStandardFieldThumbnail</code> representing the display
	 * label for the given <code>CsFieldStandardField</code>.
	 * 
	 * @param controller The map controller that created this thumbnail.
	 * @param standardField The CsFieldStandardField to represent as a thumbnail.
	 */	
	public CsStandardFieldThumbnail(ManyToManyMapController controller, CsFieldStandardField standardField)
	{
		super(controller);
        this.standardField = standardField;
		
		// Build the gui.
		setLayout(new BorderLayout(0, 0));
        
		// Create the thumbnail label and correct it's appearance.
		nameLabel = new JLabel(standardField.getFieldDisplayName());
		nameLabel.setBorder(new EmptyBorder(2, 2, 2, 2));
		
		// The fonts are shared statics, derived once from the first thumbnail's label font and
		// reused by all later thumbnails.
		if(UNSELECTED_FONT == null)
		{
			UNSELECTED_FONT = nameLabel.getFont().deriveFont(Font.PLAIN);
		}

		if(SELECTED_FONT == null)
		{
			SELECTED_FONT = UNSELECTED_FONT.deriveFont(Font.BOLD);
		}
		
		// Add the label to the center of the thumbnail. 
		add(nameLabel, BorderLayout.CENTER);
		setSize(getPreferredSize());

		// Draw properly based on the selected status.
		drawSelected();
		
	} //- End Constructor
	
    /** Tells if this thumbnail is selected or not. */
    protected boolean isSelected = false;
    
    /** Tells if this is the anchor thumbnail or not. */
    protected boolean isAnchor = false;
    
    /** The label that displays the name of the standard field represented by this thumbnail. */
    protected JLabel nameLabel = null;
	 
	/**
	 * Returns <code>true</code> is this thumbnail is selected.
	 * 
	 * @return <code>true</code> is this thumbnail is selected.
	 */
	public boolean isSelected()
	{
		return isSelected;
	
	} //- End isSelected()

   /**
	* Selects or unselects this thumbnail and redraws the associated components.
	*
	* @param selected <code>true</code> to select this thumbnail.
	* @param anchor <code>true</code> to mark this thumbnail as the anchor.
	*/
	public void select(boolean selected, boolean anchor)
	{
		isSelected = selected;
		isAnchor = anchor;
		drawSelected();
	}
	
   /**
	* Returns the <code>CsFieldStandardField</code> represented by this thumbnail.
	* 
	* @return the <code>CsFieldStandardField</code> represented by this thumbnail.
	*/
	public Object getMapObject() { return standardField; }

   /**
	* Returns <code>true</code> if the given object is the object
	* represented by this thumbnail.
	*
	* @param other The object to test.
	*
	* @return <code>true</code> if the given object is the one represented by this thumbnail.
	*/
	public boolean mapObjectEquals(Object other)
	{
		// Matching relies on CsFieldStandardField.equals, so an equal but distinct field object
		// counts as the same map object.
		return standardField.equals(other);
	}
	
   /**
	* Updates the component with borders and fonts depending
	* on the current state of the selection.
	*/
	protected void drawSelected()
	{
		// If we are selected use the selected settings, else fall back to defaults.
		if(isSelected)
		{
			// The anchor is only drawn as such when also selected; an unselected anchor draws as
			// plain.
			if(isAnchor)
			{
				setBorder(ANCHOR_BORDER);
				setBackground(ANCHOR_BKG_COLOR);
				nameLabel.setForeground(ANCHOR_TEXT_COLOR);
				setOpaque(true);
			}
			else
			{
				setBorder(SELECTED_BORDER);
				setBackground(SELECTED_BKG_COLOR);
				nameLabel.setForeground(SELECTED_TEXT_COLOR);
				setOpaque(true);
			}
			
			nameLabel.setFont(SELECTED_FONT);
		}
		else
		{
			setBorder(UNSELECTED_BORDER);
			nameLabel.setForeground(UNSELECTED_TEXT_COLOR);
			nameLabel.setFont(UNSELECTED_FONT);
			// Unselected thumbnails are transparent, so the background colour set while selected
			// no longer shows.
			setOpaque(false);
		}

		repaint();

	} //- End drawSelected()
    
	/** Default debug output method.  call debugOut(msg, Debug.MEDIUM). */
	public static void debugOut(String msg){debugOut(msg, Debug.MEDIUM);}

	/** Debug output method.  just appends object name and dispatches to Debug. */
	public static void debugOut(String msg, int debugLevel)
	{
		Debug.debugOut("CsStandardFieldThumbnail: " + msg, debugLevel);
	}

} //- End class CsStandardFieldThumbnail
