package com.talrabex.insight.inscribe.inbox;

import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.server.Debug;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 *
 * <p>Title: DeletedEntityViewHeaderPanel</p>
 * <p>Description: DeletedEntityViewHeaderPanel provides the header label for the
 * deleted entity view.</p>
 */
public class DeletedEntityViewHeaderPanel extends JPanel 
{
	/**
	 * Spacing added below each child when computing the preferred height.
	 */
	protected static final int SPACING = 5;
	protected static final int LABEL_HEIGHT = 20;
	protected static final int LABEL_WIDTH  = 45;
	
	protected JTextArea headerLabel;
	
	protected DeletedEntityView changeView;
	
	
	//----------------------------------------------------------------------------------------------
	// Constructor
	//----------------------------------------------------------------------------------------------

	/**
	 * Constructor that creates the text area header label
	 * @param DeletedEntityView changeView
	 */
	public DeletedEntityViewHeaderPanel (DeletedEntityView changeView)
	{
		super(null);
		
		this.changeView = changeView;
		headerLabel = MedeComponentFactory.createTextAreaLabel(MedeResources.INBOX_DELETED_ENTITY_HEADER);		
		
		add(headerLabel);
	}
	
	/**
	 * Gets the preferred dimensions for this panel.  Constraints are
	 * {@linkplain ChangedEntityView} unmutable widget and label button widths and heights.
	 * 
	 * @return Dimension
	 */
	public Dimension getPreferredSize ()
	{
		Dimension result = getSize();
		Insets insets;
		
		//get the enclosing viewport dimensions
		if (getParent() instanceof JViewport)
		{
	        result.width = ((JViewport)getParent()).getExtentSize().width;
		}
	    
		insets = getInsets();
	    
	    result.height = insets.top + insets.bottom;
	    
	    int availableWidth = result.width - insets.left - insets.right;
	    Component components[] = getComponents();
	    
	    for (int i = 0; i < components.length; i++)
	    {
			components[i].setSize(availableWidth, 0);         
			components[i].doLayout();
	        result.height += components[i].getHeight() + SPACING;
	    }
	    
	    return result;
	}
	
	/**
	 * Lays out the header label near the left edge, vertically centered.
	 */
	public void doLayout ()
	{
		//get the maximum layout size of the panel
		Insets mainInsets = getInsets();
		// The label is indented 10 pixels from the left inset; the available width drops by the
		// same 10.
		int lowerBound = mainInsets.left + 10;					//start from left
		int upperBound = mainInsets.top;
		int availableWidth = getWidth() - mainInsets.left - mainInsets.right - 10;
		int availableHeight = getHeight() - mainInsets.top - mainInsets.bottom;
		int tempWidth;
		
		// Computed but not used to place the label, which stays left-aligned.
		tempWidth = new Double(availableWidth/2).intValue();
			
		//top of the label: vertically centered on the panel
		int start_height = new Double(availableHeight/2).intValue() - new Double(LABEL_HEIGHT/2).intValue();
		
		// The width is measured from the text so the label is exactly as wide as the header
		// string.
		int labelWidth = SwingUtilities.computeStringWidth(Toolkit.getDefaultToolkit().getFontMetrics(headerLabel.getFont()), headerLabel.getText());
		
		headerLabel.setBounds(lowerBound, start_height, labelWidth, headerLabel.getPreferredSize().height);	
	}
	
	//----------------------------------------------------------------------------------------------
	// Debugging
	//----------------------------------------------------------------------------------------------

	public static void debugOut (String s)
	{
	    debugOut(s, Debug.MEDIUM);
	}

	public static void debugOut (String s, int debugLevel)
	{
	    Debug.debugOut("DeletedEntityViewHeaderPanel: " + s, debugLevel);
	}
	
}
