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
 * This extends MappedThumbnail to display an entity record.
 */
public class EntityMapThumbnail extends MappedThumbnail {


    //
    // Utility Methods
    //

    /** Utility method for standard output. */
    public static void debugOut(String s) { debugOut(s, 2); }

    /** Utility method for standard output. */
    public static void debugOut(String s, int debugLevel) {
        Debug.debugOut("EntityMapThumbnail: " + s, debugLevel);
    }

    
    //
    // Public Constants
    //
    
    /** The border for this record thumbnail when not selected. */
    public final static Border UNSELECTED_BORDER = BorderFactory.createMatteBorder(1, 1, 1, 0, Color.gray);
    
    /** The label color when not selected. */
    public final static Color UNSELECTED_TEXT_COLOR = Color.black;

    public static Font UNSELECTED_FONT = new Font("Dialog", Font.PLAIN, 12);

    /** The border for this record thumbnail when selected. */
    public final static Border SELECTED_BORDER = BorderFactory.createLineBorder(Color.white, 1);
    
    /** The select backgound color for this record thumbnail. */
    public final static Color SELECTED_BKG_COLOR = Color.blue;
    
    /** The label color when selected. */
    public final static Color SELECTED_TEXT_COLOR = Color.white;

    public static Font SELECTED_FONT = new Font("Dialog", Font.BOLD, 12);

    /** The border to display around this thumbnail when anchor is true. */
    public final static Border ANCHOR_BORDER = BorderFactory.createLineBorder(Color.white, 1);
    
    /** The backgound color for this thumbnail when anchor is true. */
    public final static Color ANCHOR_BKG_COLOR = Color.red;
    
    /** The label color when anchor is true. */
    public final static Color ANCHOR_TEXT_COLOR = Color.white;

    /** The border to display around a thumbnail when it's been right-clicked. */
    public final static Border RIGHT_CLICK_BORDER = 
        BorderFactory.createLineBorder(MetalLookAndFeel.getPrimaryControl(), 1);


    //
    // Protected Variables
    //
    
    /** The entity (record) this thumbnail represents. */
    protected EntitySearchResult entityRecord;
        
    /** A list of JLabels that show the caption values for this entity. */
    protected List fieldValueLabels = new Vector();
    
    /** A flag indicating whether this thumbnail is selected or not. */
    protected boolean isSelected = false;
    
    /** The extra flag indicating whether to display this thumbnail as the anchor. */
    protected boolean isAnchor = false;
    
    /** A flag indicating whether the right-click border gets displayed*/
    protected boolean isRightClicked = false;
    

    //
    // Constructors
    //

    /**
     * Creates a new EntityMapThumbnail.  
     */
    public EntityMapThumbnail(ManyToManyMapController controller,
            EntitySearchResult esr) {
        super(controller);
        entityRecord = esr;
        setLayout(new VerticalStackResizeWidthLayout(2));	
        addFieldValueLabels();
        setSize(getPreferredSize());        
        addMouseListener(this);
        // The tooltip shows the bare entity ID, e.g. "42".
        setToolTipText(getEntityID() + "");
        // Applies the initial unselected look so a new thumbnail starts with its border and fonts
        // set.
        drawSelected();
    }


    //
    // Interfaces
    //

    /** Returns true if these objects are equal. */
    public boolean equals(Object obj) {
        // Two thumbnails are equal when their entity records are equal, even if they are different
        // components.
        if (obj instanceof EntityMapThumbnail) {
            EntityMapThumbnail entityThumb = (EntityMapThumbnail)obj;
            return mapObjectEquals(entityThumb.getMapObject());
        }
        // Any other object is equal only to itself.
        return (obj == this);
    }
    

    /** Returns the entityID this thumbnail represents. */
    public long getEntityID() { return entityRecord.getEntityID(); }


    ///////////////////////////////////////////////////////////
    //
    // Public Methods
    //
    ///////////////////////////////////////////////////////////
    
    /** Gets the EntityRecord stored in this thumbnail. */
    public EntitySearchResult getEntityRecord() { return entityRecord; }
   
    public String toString() {
        return "Entity " + getEntityID();
    }

    /** Returns whether this entity is selected or not. */
    public boolean isSelected() { return isSelected; }
    
    /**
     * Sets whether selected or not.
     * @param select Select if true, deselect if false.
     * @param asAnchor True if you want this to be the anchor too.
     */
    public void select(boolean select, boolean asAnchor) {
        // The anchor flag is stored even when deselecting, but it is shown only while selected.
        isSelected = select;
        isAnchor = asAnchor;
	
        drawSelected();
    }
    
    //
    // Abstract Implementations
    //

    /** 
     * Returns this thumbnail's map object. This is a convienience method
     * so we don't have to force subclass to cast objects.
     */
    public Object getMapObject() { return getEntityRecord(); }
    
    /** 
     * Returns whether the passed object is equals to this thumbnails
     * map object (does not cast the object).  This is a convienience
     * method so we don't have to force subclasses to cast objects.
     */
    public boolean mapObjectEquals(Object mapObj) {
        return entityRecord.equals(mapObj);   
    }
    
    
    ///////////////////////////////////////////////////////////
    //
    // Protected Methods
    //
    ///////////////////////////////////////////////////////////    
    
	
    /** Adds the field-value labels for a particular entity record. */
    protected void addFieldValueLabels() {
        
        // Clears old labels so the method can be called again without duplicating rows.
        removeAll();
        fieldValueLabels.clear();
        
        // check whether all caption fields are blank;
        // if so, tell the user there is no data to display
        String[] captionData = entityRecord.getCaptionData();
        boolean allFieldsBlank = true;
        for (int a = 0; a < captionData.length; a++) {
            // A field counts as filled only if it is non-null and non-empty; one filled field is
            // enough to show all of them.
            if (captionData[a] != null && captionData[a].length() > 0) {
                allFieldsBlank = false;
                break;
            }
        }

        // what's the height of a label
        int labelHeight = (new JLabel("BLAH")).getPreferredSize().height;

        if (allFieldsBlank) {
            
            JLabel aLabel = MedeComponentFactory.createLabel(MedeResources
                                                             .get(MedeResources.NO_DATA_FOR_ENTITY, entityRecord
                                                                  .getEntityID()));
            aLabel.setFont(UNSELECTED_FONT);            
            // The no-data message gets twice the normal height so it stands out from a one-line
            // caption.
            aLabel.setSize(aLabel.getPreferredSize().width, 2 * labelHeight);
            aLabel.setBorder(new EmptyBorder(2, 2, 2, 2));
            add(aLabel);
            fieldValueLabels.add(aLabel);
        }
        else {
			
            for (int i = 0; i < captionData.length; i++) {                     
                            
                String value = captionData[i];
                JLabel aLabel = MedeComponentFactory.createLabel(value);
                // Only the first label gets top padding and only the last gets bottom padding, so
                // the stack has 2 pixels at each outer edge; a single caption takes the first
                // branch and gets no bottom padding.
                if (i == 0) {
                    aLabel.setBorder(new EmptyBorder(2, 2, 0, 2));
                }
                else if (i == captionData.length - 1) {
                    aLabel.setBorder(new EmptyBorder(0, 2, 2, 2));
                }
                else {
                    aLabel.setBorder(new EmptyBorder(0, 2, 0, 2));
                }
                aLabel.setFont(UNSELECTED_FONT);
                aLabel.setSize(aLabel.getPreferredSize().width, labelHeight);
                add(aLabel);
                fieldValueLabels.add(aLabel);
            }                   
        }
    }
	
    /** Adjusts the JLabels' text colors and Fonts based on the selected state. */
    protected void adjustLabelFontsAndColors() {
        
        // Fonts follow selection alone; the anchor only changes the text color.
        Font nextFont = (isSelected) ? SELECTED_FONT : UNSELECTED_FONT;
        Color nextColor = (isSelected) ?
            (isAnchor ? ANCHOR_TEXT_COLOR : SELECTED_TEXT_COLOR) :
            UNSELECTED_TEXT_COLOR;
        
        for (int i = 0; i < fieldValueLabels.size(); i++) {
            
            JLabel aLabel = (JLabel)fieldValueLabels.get(i);
            aLabel.setFont(nextFont);
            aLabel.setForeground(nextColor);
        }
    }
    
    /** Updates the thumbnail display to reflect the selected state. */
    protected void drawSelected() {
	
        // The right-click border overrides the selection look, and the background opacity stays as
        // it was.
        if (isRightClicked) {
            setBorder(RIGHT_CLICK_BORDER);
        }
        else if (isSelected) {
			
            if (isAnchor) {           
                setBorder(ANCHOR_BORDER);
                setBackground(ANCHOR_BKG_COLOR);
                // Made opaque so the anchor or selection background is painted; the unselected
                // state turns it off to show through.
                setOpaque(true);
            }
            else {
                setBorder(SELECTED_BORDER);
                setBackground(SELECTED_BKG_COLOR);
                setOpaque(true);
            }
        }
        else {
            setBorder(UNSELECTED_BORDER);
            setOpaque(false);
        }
        
        //adjust the labels' text colors and fonts
        adjustLabelFontsAndColors();
        
        repaint();
    }
}
