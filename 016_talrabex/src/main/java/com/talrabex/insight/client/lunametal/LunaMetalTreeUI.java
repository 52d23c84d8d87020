package com.talrabex.insight.client.lunametal;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalTreeUI;

/**
 * The original tree ui is set to auto scroll everything right to
 * the end of the selection.  This is a problem when you are using
 * a jtree whos subclasses extend off to the right most of the time.
 * So here we are going to disable the auto scrolling to the right when
 * selecting nodes.
 */
public class LunaMetalTreeUI extends MetalTreeUI
							 implements PropertyChangeListener
{
    /**
     * Class specific debug printout.
     */
    public static void debugOut(String s) {
        debugOut(s, Debug.MEDIUM);
    }


    /**
     * Class specific debug printout.
     */
    public static void debugOut(String s, int debugLevel) {
        Debug.debugOut("LunaMetalTreeUI: " + s, debugLevel);
    }


	/**
	 * This function is a factory method used to create an TreeUI object.
	 */
	public static ComponentUI createUI( JComponent theComp )
	{
		return new LunaMetalTreeUI();
	}

	/** If true, will stop tree from auto scrolling all the way right. */
	protected boolean disableAutoScrollRight = false;

	/**
	 * Configures the specified component appropriate for the look and feel.
	 * Installs listeners.
	 */
	public void installUI( JComponent c ) {
	    super.installUI(c);

	    if (c instanceof JTree) {
            // The UI listens only on trees, which is where the auto-scroll flag arrives as a
            // client property.
            c.addPropertyChangeListener(this);
	    }
    }

	/**
	 * Ensures that the rows identified by beginRow through endRow are
	 * visible.
	 * <p>Overridden so that the jtree doesn't have to scroll all the
	 * way right to find the end of the selected node.
	 *
	 * @param beginRow  Beginning node of the tree to ensure visibility for.
	 * @param endRow	Ending nodes of the tree to ensure visibility for.
	 */
	protected void ensureRowsAreVisible(int beginRow, int endRow) {
		// Out-of-range rows and a missing tree are ignored rather than scrolled to.
		if(tree != null && beginRow >= 0 && endRow < getRowCount(tree)) {
			if(beginRow == endRow) {
				Rectangle bounds =getPathBounds(tree,getPathForRow(tree,beginRow));

				if(bounds != null) {
				    if (disableAutoScrollRight) {
				        // Moving the rectangle to x = 0 keeps the view at the left edge instead of
				        // following a long, deeply indented row to the right.
				        bounds.x = 0;
				    }

					tree.scrollRectToVisible(bounds);
				}
			} else {
				/* This is a little more expensive.  (Perhaps there should
				   be a getPathBounds that takes rows?) */
				Rectangle beginRect = getPathBounds(tree,getPathForRow
												  (tree,beginRow));
				Rectangle visRect = tree.getVisibleRect();
				Rectangle testRect = beginRect;
				int beginY = beginRect.y;
				// The range is cut off at one visible height below the first row, so the first row
				// stays on screen even when the range is taller than the view.
				int maxHeight = beginY + visRect.height;

				for(int counter = beginRow + 1; counter <= endRow; counter++) {
					testRect = getPathBounds(tree,getPathForRow(tree,counter));

					if(testRect.y + testRect.height > maxHeight) {
						// Setting the counter to endRow ends the loop after this row; testRect
						// keeps the bounds of the first row that goes past maxHeight.
						counter = endRow;
					}
				}

				// The rectangle is one pixel wide. For example, with beginY 40 and a last row at y
				// 100 with height 20, it scrolls to a height of 80.
				tree.scrollRectToVisible(new Rectangle(
				    disableAutoScrollRight ? 0 : visRect.x,
				                           beginY,
												 1, (testRect.y + testRect.height) -
												 beginY));
			}
		}
	}

    /**
     * This <code>PropertyChangeListener</code>'s <code>propertyChange</code> method
     * will be invoked if any properties are changed on a tree, if this listener
     * has been added to it.
     *
     * @param theEvent  The <code>PropertyChangeEvent</code> describing the change.
     */
	public void propertyChange(PropertyChangeEvent theEvent) {
		if(InsightUtilities.isNonEmpty(theEvent.getPropertyName()))
        {
        	if(theEvent.getPropertyName().equalsIgnoreCase("Tree.disableAutoscrollRight")) {
        		if(theEvent.getNewValue() instanceof Boolean) {
        	        // Only Boolean values change the flag; any other value leaves it as it was.
        	        disableAutoScrollRight = ((Boolean)theEvent.getNewValue()).booleanValue();
        	    }
        	}
        }
    }


}
