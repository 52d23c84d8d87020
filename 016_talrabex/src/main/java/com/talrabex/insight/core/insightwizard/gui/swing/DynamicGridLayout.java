package com.talrabex.insight.core.insightwizard.gui.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JViewport;

public class DynamicGridLayout implements LayoutManager
{
	public static void debugOut( String message )
	{
	}
	
	
	public static void debugOut( String message, int level )
	{
	}
	

	/**
	 *	The gap to use in the X dimension.
	 */
	protected int xGap = 5;
	
	
	/**
	 *	The gap to use in the Y dimension.
	 */
	protected int yGap = 5;


	/**
	 *	The border size to use in the X dimension.
	 */
	protected int xInsets = 5;
	
	
	/**
	 *	The border size to use in the Y dimension.
	 */
	protected int yInsets = 5;


	/**
	 *	The largest component size when layout was done.
	 */
	protected Dimension largestComponentSize = new Dimension ( 0,0 );


	/**
	 *	The component count when the last layout function was called.
	 */
	protected int previouslyKnownComponentCount = 0;
	

	/**
	 *	Create a new <code>DynamicGridLayout</code> with the default gaps and insets.
	 */
	public DynamicGridLayout()
	{
	}
	
	
	
	public DynamicGridLayout( int xGap, int yGap )
	{
		this.xGap = xGap;
		this.yGap = yGap;
	}//	DynamicGridLayout (int xGap, int yGap)
	
	
	public DynamicGridLayout( int xGap, int yGap, int xInsets, int yInsets )
	{
		this.xGap = xGap;
		this.yGap = yGap;
		
		this.xInsets = xInsets;
		this.yInsets = yInsets;
	}//	DynamicGridLayout (int xGap, int yGap, int xInset, int yInset)
	
	
	/**
	 *	Adding Components is not really utilized to any great extent, this function does nothing.
	 */
	public void addLayoutComponent( String name, Component comp )
	{
	}


	/**
	 *	Removing Components is not really utilized to any great extent, this function does nothing.
	 */
	public void removeLayoutComponent( Component comp )
	{
	}


	/**
	 *	The layout function assesses the size of the parent container and creates a
	 *	collection out the available widgets laying them out in a grid fashion.
	 *	@param	parent	The container we want to lay out.
	 */
	public void layoutContainer( Container parent )
	{
		// Holds the AWT tree lock so components cannot be added or removed during layout.
		synchronized ( parent.getTreeLock() )
		{
			Dimension size = parent.getSize();
			
			// If the parent is already nested in a viewport, lets determine the right
			// width at which to squish
			if ( parent.getParent() instanceof JViewport )
			{
				JViewport viewport = (JViewport) parent.getParent();
				// Inside a viewport the visible width, not the container's own width, decides
				// where rows wrap.
				size.width = viewport.getExtentSize().width;
			}

			int ncomponents = parent.getComponentCount();

			// Recompute the largest component size only when the component count changes.
			if ( ncomponents != previouslyKnownComponentCount )
			{
				largestComponentSize = getLargestComponentSize( parent );
				previouslyKnownComponentCount = ncomponents;				
			}

			int width = largestComponentSize.width;
			int height = largestComponentSize.height;
			int yPosition = yInsets;
			int xPosition = xInsets;

			for ( int c = 0; c < ncomponents; c++ )
			{
				Component comp = parent.getComponent( c );
				
				// A component fits if its right edge is strictly left of the width; with insets 5,
				// gap 5, cell 100 and width 320, cells sit at x 5, 110 and 215, and the fourth
				// wraps.
				if ( ( xPosition + width < size.width ) )
				{
					comp.setBounds( xPosition, yPosition, width, height );
				}
				else
				{
					// Wrap to a new line unless already at the start of one
					if ( xPosition != xInsets )
					{
						yPosition += ( height + yGap );
						xPosition = xInsets;
					}

					comp.setBounds( xPosition, yPosition, width, height );
				}

				// Each child is laid out again because its bounds may have changed.
				comp.doLayout();
				
				xPosition += ( width + xGap );
			}

		}//end sync block
	}//	layoutContainer()


	/**
	 *	The minimum layout size needed is the size that will give every component enough room.
	 *	@param	parent	The container for which we want to compute a size.
	 */
	public Dimension minimumLayoutSize(Container parent)
	{		
		synchronized( parent.getTreeLock() )
		{
			Dimension size = parent.getSize();

			// If the parent is already nested in a viewport, lets determine the right
			// width at which to squish
			if ( parent.getParent() instanceof JViewport )
			{
				JViewport viewport = (JViewport) parent.getParent();
				size.width = viewport.getExtentSize().width;
			}

			int ncomponents = parent.getComponentCount();

			// Recompute the largest component size only when the component count changes.
			if ( ncomponents != previouslyKnownComponentCount )
			{
				largestComponentSize = getLargestComponentSize( parent );
				previouslyKnownComponentCount = ncomponents;				
			}

			int width = largestComponentSize.width;
			int height = largestComponentSize.height;
			
			int yPosition = yInsets;
			int xPosition = xInsets;
			
			int maxWidth = 0;

			for ( int c = 0; c < ncomponents; c++ )
			{			
				// Must match the wrap rule in layoutContainer, or the reported size will disagree
				// with the actual placement.
				if ( xPosition + width >= size.width && xPosition != xInsets )
				{
					yPosition += ( height + yGap );
					xPosition = xInsets;
				}
							
				xPosition += ( width + xGap );
				
				// The trailing gap is removed, so maxWidth is the right edge of the widest row.
				if ( ( xPosition - xGap ) > maxWidth ) maxWidth = ( xPosition - xGap );
			}
			
			// No components gives width 0 and height yInsets + yGap from the zero cell size; the
			// right inset is not added to the width.
			return new Dimension( maxWidth, yPosition + height + yGap );			
		}
	
	}//	minimumLayoutSize()


	/**
	 *	We want to present on layout size to the containers.
	 *	@param	parent	The container for which we want to compute a size.
	 */
	public Dimension preferredLayoutSize( Container parent )
	{
		return minimumLayoutSize( parent );
	}//	preferredLayoutSize()
	
	
	/**
	 *	Utility method to get the largest component size in a container.
	 *	@param	parent	The container to parse for component size.
	 */
	protected Dimension getLargestComponentSize( Container parent )
	{
		int width = 0;
		int height = 0;

		int ncomponents = parent.getComponentCount();

		for ( int c = 0; c < ncomponents; c++ )
		{
			Component comp = parent.getComponent ( c );

			// Uses each component's minimum size, so every cell gets the largest minimum width and
			// height, not its preferred size.
			if ( comp.getMinimumSize().width > width ) width = comp.getMinimumSize().width;
			if ( comp.getMinimumSize().height > height ) height = comp.getMinimumSize().height;
		}
		
		return new Dimension ( width, height );
	}//	getLargestComponentSize()

}//	class DynamicGridLayout
