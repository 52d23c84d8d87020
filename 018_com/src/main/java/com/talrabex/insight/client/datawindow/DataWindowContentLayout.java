package com.talrabex.insight.client.datawindow;

import com.talrabex.insight.server.Debug;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * The <code>DataWindowContentLayout</code> is a custom layout manager that stacks
 * field value labels and dividers vertically, each stretched to the available width,
 * separated by a fixed vertical gap.
 *
 */
public class DataWindowContentLayout implements LayoutManager
{
	/**
	 * Used to output debugging messages, using the default debug level.
	 *
	 * @param s The message being output to the console/debug
	 */
	public static void debugOut (String s)
	{
	    debugOut (s, 2);
	}

	/**
	 * Used to output debugging messages.
	 *
	 * @param s The message being output to the console/debug
	 * @param n The debugging level
	 */
	public static void debugOut (String s, int n)
	{
	    Debug.debugOut ("DataWindowContentLayout: " + s, n);
	}


	protected int vGap = 0;

	/**
	 * No argument constructor.
	 */
	public DataWindowContentLayout()
	{
	}

	/**
	 * Creates a new DataWindowContentLayout.
	 *
	 * @param vGap Specifies the vertical gap between components.
	 */
	public DataWindowContentLayout( int vGap )
	{
		this.vGap = vGap;
	}

	/**
	* Not used by this class.
	*
	* @param name Unused
	* @param comp Unused
	*/
	public void addLayoutComponent( String name, Component comp )
	{
	}

	/**
	* Not used by this class.
	*
	* @param comp Unused
	*/
	public void removeLayoutComponent( Component comp )
	{
	}

	/**
	 * Lays out the ListContainer.
	 *
	 * @param parent The ListContainer.
	 */
	public void layoutContainer( Container parent )
	{
		layoutContainer( parent, null );
	}

	/**
	 * Lays out the ListContainer.
	 *
	 * @param parent The ListContainer
	 * @param sizeDim The Dimension that will get the new width/height
	 */
	public void layoutContainer( Container parent, Dimension sizeDim )
	{
		if (parent == null)
			return;

		// Holding the AWT tree lock keeps the child list and sizes steady while the bounds are
		// being set.
		synchronized( parent.getTreeLock() )
		{
			Insets insets = parent.getInsets();
			int x = insets.left;
			int y = insets.top;
			int w = parent.getWidth()-insets.left-insets.right;

			if ( parent.getParent() instanceof JViewport )
			{
				JViewport vport = ( JViewport ) parent.getParent();

				// Inside a viewport, the width is the visible extent, not the panel's own width,
				// so the content wraps to what can be seen.
				w = vport.getExtentSize().width;

	         	if ( vport.getParent() instanceof JScrollPane )
	            {
		            JScrollPane sPane = ( JScrollPane ) vport.getParent();

		            // The width of a hidden bar is still taken off, so the layout does not change
		            // width when the vertical bar later appears. With no bar at all, a default of
		            // 15 pixels is used instead.
		            if( sPane.getVerticalScrollBar() == null )
		            	w -= 15;
		            else if ( sPane.getVerticalScrollBar() != null && !sPane.getVerticalScrollBar().isVisible() )
		            	w -= sPane.getVerticalScrollBar().getWidth();

		            w--; //-- ensures we won't see horizontal scroll bars
	            }
			}

			Component[] children = parent.getComponents();

			for ( int i = 0; i < children.length; i++ )
			{
				if ( children[i] instanceof DataWindowFieldValueLabel )
				{
					DataWindowFieldValueLabel field = ( DataWindowFieldValueLabel ) children[i];
					field.setBounds( x, y, w, field.getHeight() );

					//--call doLayout() to set the label according to the size we've just given it
					field.doLayout();

					// The height is read after doLayout(), which may have resized the label to fit
					// its wrapped text.
					y += field.getHeight()+vGap;
				}
				else if ( children[i] instanceof Divider )
				{
					Divider divider = ( Divider ) children[i];
					divider.setBounds( x, y, w, 1 );

					y += divider.getHeight()+vGap;
				}
				else
				{
					// Any other component is moved off-screen with zero size, so only labels and
					// dividers take up space.
					children[i].setBounds( -100, -100, 0, 0 );
				}

			}

			if ( sizeDim != null )
			{
				sizeDim.width = w + insets.left+insets.right;
				// The gap added after the last child is taken off again. If there are no children,
				// the height comes out as the insets minus vGap.
				sizeDim.height = y-vGap+insets.top+insets.bottom;
			}
		}
	}


	/**
	* Returns the preferred size of the list.
	*
	* @param parent A ListContainer.
	*
	* @return New preferred size.
	*/
	public Dimension preferredLayoutSize( Container parent )
	{
	  	// Finding the preferred size runs a full layout and moves the children as a side effect.
	  	Dimension preferredSize = new Dimension( 0,0 );
	  	layoutContainer( parent, preferredSize );

	  	return preferredSize;
	}

	/**
	* Returns the minimum size of the list.
	*
	* @param parent A ListContainer.
	*
	* @return New minimum size.
	*/
	public Dimension minimumLayoutSize( Container parent )
	{
    	return preferredLayoutSize( parent );
	}
}
