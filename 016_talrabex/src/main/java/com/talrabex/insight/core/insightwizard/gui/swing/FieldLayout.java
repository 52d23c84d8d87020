package com.talrabex.insight.core.insightwizard.gui.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

/**
 * A java.awt.LayoutManager that presents controls in a standard
 * field style fashion.  Where the caption goes in the cell to the
 * left, while the control goes into the cell to the right. 
 */
public class FieldLayout implements LayoutManager
{
	/**
	 * The vertical gap for the containers where this FieldLayout
	 * is being used.
	 */
	protected int vGap = 0;
	
	
	/**
	 * The horizontal gap for the containers where this FieldLayout
	 * is being used.
	 */
	protected int hGap = 0;
	
	
	/**
	 * The alignment to specify to the components being managed by
	 * this FieldLayout.
	 */
	protected int tAlign = 3;
	
	/**
	 * The width that the caption (label) side of the view will have.
	 */
	protected int captionWidth = 120;
	
	/**
	 * The maximum width that this FieldLayout will allow for 
	 * the non-caption cell in the field view, or 0 for no limit.
	 */
	protected int maxWidth = 0;
	

	//****************************************************************
	// Housekeeping
	//****************************************************************


	public FieldLayout()
	{ 
		// Matches the field defaults: align 3, no gaps, a caption width of 120 and no value width
		// limit.
		this( 3, 0, 0, 120, 0 );
	}//	FieldLayout() 



	public FieldLayout( int align, int vGap, int hGap, int captionWidth, int maxWidth )
	{ 
		super();

		this.vGap = vGap;
		this.hGap = hGap;
		this.tAlign = align;
		
		this.captionWidth = captionWidth;
		this.maxWidth = maxWidth;	
	}//	FieldLayout( align, vGap, hGap, captionWidth, maxWidth ) 


	//************************************************************
	// The Mandatory LayoutManager override Methods
	//************************************************************
	public void addLayoutComponent( String name, Component comp )
	{ 
	}//	addLayoutComponent()

	
	
	public void removeLayoutComponent( Component comp )
	{ 
	}//	removeLayoutComponent()


	/**
	 * This is the method that does all the actual Layout work.
	 */
	public void layoutContainer( Container parent )
	{
		int rowHeight = 0;
		int yPos = parent.getInsets().top;
		Component[] components = parent.getComponents();
		// Counts only visible components, so a hidden component does not shift the caption and
		// value pairing.
		int showIdx = 0;
		
		//----------------------------------------------------------
		// Iterate the components; visible ones alternate between
		// caption and value.
		//----------------------------------------------------------
		for ( int ix=0; ix<components.length; ix++ )
		{
			Component theComponent = components[ ix ];
			if ( theComponent.isVisible() )
			{
				boolean isPrompt = ((showIdx % 2) == 0);
				// Only visible components count towards the
				// caption/value alternation
				showIdx++;

				//---------------------------------------------------
				//	Caption/prompt/label goes in the left cell.
				//---------------------------------------------------
				if ( isPrompt )
 				{
					rowHeight = theComponent.getPreferredSize().height;
					// The nested min and max always reduce to captionWidth, so every caption is
					// exactly that wide.
					theComponent.setBounds(
						parent.getInsets().left,
						yPos, 
						Math.min( captionWidth, Math.max( captionWidth, 
							theComponent.getPreferredSize().width ) ),
						rowHeight );
				}
					
				//---------------------------------------------------
				//	So it a value then set the real height numbers.
				//---------------------------------------------------
				else
				{
					// The row is as tall as the taller of the caption and the value.
					if ( theComponent.getPreferredSize().height > rowHeight )
						rowHeight = theComponent.getPreferredSize().height;

					int xPos = parent.getInsets().left + captionWidth + hGap;

					Dimension dim = theComponent.getMaximumSize();
					int desiredWidth = 0;
					int parentPref = parent.getWidth() - xPos -
						 parent.getInsets().right;
					int tWidth;
					
					//---------------------------------------------------
					//	If we have a defined max width then lets use it.
					//---------------------------------------------------
					if ( dim != null && 
						dim.height != Integer.MAX_VALUE &&
						dim.width != Integer.MAX_VALUE )
					{
						desiredWidth = dim.width;
					}
					else
						desiredWidth = parentPref;

					// A nonzero maxWidth caps the width; with no cap the remaining parent width is
					// used.
					if ( maxWidth != 0 )
						tWidth = Math.min( maxWidth, desiredWidth );
					else
						tWidth = parent.getWidth() - xPos - parent.getInsets().right;

					theComponent.setBounds( xPos, yPos, 
						Math.min( tWidth, desiredWidth ), rowHeight );

					// The row advances only after a value, so a caption with no value after it
					// overlaps the next row.
					yPos += rowHeight + vGap; 
				}
			}
		}
	}	//	layoutContainer()



	public Dimension preferredLayoutSize( Container parent )
	{
		int combinedHeight = 0;
		int showIdx = 0;
		int maxWidth = 0;
		int rowHeight = 0;

		Component[] components = parent.getComponents();
		for ( int ix=0; ix<components.length; ix++ )
			if ( components[ ix ].isVisible() )
			{
				// Pairing counts only visible components and reads preferred sizes, as
				// layoutContainer does.
				boolean isPrompt = (( showIdx % 2 ) == 0);
				showIdx++;
				if ( isPrompt )
					rowHeight = components[ ix ].getPreferredSize().height;
				else
				{
					Dimension pref = components[ ix ].getPreferredSize();
					if ( pref.width > maxWidth )
						maxWidth = pref.width;
					if ( pref.height > rowHeight )
						rowHeight = pref.height;

					combinedHeight += rowHeight;
					// Adds the vertical gap after every value except a value that is the last
					// component.
					if ( ix < (components.length-1) )
						combinedHeight += vGap;
				}
			}


		return new Dimension (
			maxWidth + captionWidth + hGap + parent.getInsets().left + parent.getInsets().right,
			combinedHeight + parent.getInsets().top + parent.getInsets().bottom );
	}	//	preferredLayoutSize()



	public Dimension minimumLayoutSize( Container parent )
	{
		// Minimum and preferred sizes are the same, so the container is never given less room than
		// this.
		return preferredLayoutSize( parent );
	}	//	minimumLayoutSize()

}	//	class FieldLayout
