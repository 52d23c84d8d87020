/*
 * Places every child in a cell of one shared size, the largest minimum width and the largest
 * minimum height found among the children, filling rows left to right from the insets and starting
 * a new row when the next cell would not fit. That cell size is cached and shared by
 * layoutContainer and minimumLayoutSize, and it is recomputed only when the child count changes,
 * so a child whose minimum size changes while the count stays the same keeps the old cell size.
 * Preferred size is the same as minimum size.
 */
package com.talrabex.insight.client.layouts;

import com.talrabex.insight.server.Debug;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JViewport;

/**
 * Lays out components in a grid of equally sized cells, wrapping to a new
 * row when the next cell would not fit in the container's width.
 */

public class DynamicGridLayout implements LayoutManager {


	/////////////////////////////////////////////////////////////////
	//// DEBUGGING //////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////

	public static void debugOut(String s) { debugOut(s, Debug.MEDIUM); }

	public static void debugOut(String s, int level) {
		Debug.debugOut("DynamicGridLayout: " + s, level);
	}

	/////////////////////////////////////////////////////////////////
	//// PROPERTIES /////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////

	protected int xGap = 5;
	protected int yGap = 5;
	protected int xInsets = 5;
	protected int yInsets = 5;
	/**
	 * Cached cell size; it stays (0, 0) until a non-zero child count is first seen.
	 */
	protected Dimension largestComponentSize = new Dimension(0, 0);
	/**
	 * Acts as the cache key for largestComponentSize; starting at 0 means an empty container never
	 * triggers a scan.
	 */
	protected int previouslyKnownComponentCount = 0;

	/////////////////////////////////////////////////////////////////
	//// CONSTRUCTORS ///////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////

	public DynamicGridLayout() {}

	public DynamicGridLayout(int xgap, int ygap) {
		xGap = xgap;
		yGap = ygap;
	}

	public DynamicGridLayout(int xgap, int ygap, int xins, int yins) {
		xGap = xgap;
		yGap = ygap;
		xInsets = xins;
		yInsets = yins;
	}

	/////////////////////////////////////////////////////////////////
	//// INTERFACE LAYOUTMANAGER ////////////////////////////////////
	/////////////////////////////////////////////////////////////////

	//// noop methods ////

	public void addLayoutComponent(String string, Component comp) {}

	public void removeLayoutComponent(Component comp) {}

	//
	//// Makes it all happen ////
	//

	public void layoutContainer(Container target) {

		synchronized (target.getTreeLock()) {

			Dimension parentTargetSize = target.getSize();
			// Inside a scroll pane the visible extent width is used, so rows wrap at what the user
			// sees rather than at the container's own width.
			if (target.getParent() instanceof JViewport) {
				parentTargetSize.width = ((JViewport)target.getParent()).getExtentSize().width;
			}

			// get num of components in container
			int ncomponents = target.getComponentCount();

			// recalc the largest component size if necessary
			if (ncomponents != previouslyKnownComponentCount) {
				largestComponentSize = getLargestComponentSize(target);
				previouslyKnownComponentCount = ncomponents;
			}

			// get the largest component size
			int ccWidth = largestComponentSize.width;
			int ccHeight = largestComponentSize.height;

			// starting values
			int currX = xInsets;
			int currY = yInsets;

			Component currC = null;

			for (int i = 0; i < ncomponents; i++) {
				currC = target.getComponent(i);
				// Example with width 100, cell width 30, gap 5 and inset 5: cells go at x = 5 and
				// x = 40, then currX = 75 gives 105, which fails the test, so the third cell
				// wraps.
				if (currX + ccWidth < parentTargetSize.width) {
					currC.setBounds(currX, currY, ccWidth, ccHeight);
				} else {
					// The first cell of a row never wraps, so a cell wider than the container
					// still gets its own row and no empty row appears above it.
					if (currX != xInsets) {
						currY += ccHeight + yGap;
						currX = xInsets;
					}
					currC.setBounds(currX, currY, ccWidth, ccHeight);
				}

				// Lays out the child's own contents right after its bounds are set, so nested
				// containers use the new cell size.
				currC.doLayout(); // recurse down component tree
				currX = currX + ccWidth + xGap;
			}
		}
	}

	public Dimension minimumLayoutSize(Container target) {
		synchronized (target.getTreeLock()) {

			Dimension targetSize = target.getSize();
			if (target.getParent() instanceof JViewport) {
				targetSize.width = ((JViewport)target.getParent()).getExtentSize().width;
			}

			// get num of components in container
			int ncomponents = target.getComponentCount();

			// recalc the largest component size if necessary
			if (ncomponents != previouslyKnownComponentCount) {
				largestComponentSize = getLargestComponentSize(target);
				previouslyKnownComponentCount = ncomponents;
			}

			// get the largest component size
			int ccWidth = largestComponentSize.width;
			int ccHeight = largestComponentSize.height;

			// starting values
			int currX = xInsets;
			int currY = yInsets;
			int totalUsedWidth = 0;

			for (int i = 0; i < ncomponents; i++) {
				// This is the inverse of the placement test in layoutContainer, so the computed
				// size matches where cells actually land.
				if ((currX + ccWidth >= targetSize.width) && (currX != xInsets)) {
					currY += ccHeight + yGap;
					currX = xInsets;
				}
				currX = currX + ccWidth + xGap;
				// Records the right edge of the widest row, without the trailing gap and without a
				// right inset.
				if (currX - xGap > totalUsedWidth) {
					totalUsedWidth = currX - xGap;
				}
			}

			// The height includes one trailing yGap but no extra bottom inset. With no children it
			// comes to yInsets + yGap.
			return new Dimension(totalUsedWidth, currY + ccHeight + yGap);
		}

	}

	public Dimension preferredLayoutSize(Container target) {
		// Scroll panes and parent layouts therefore get the same wrapped size for both minimum and
		// preferred queries.
		return minimumLayoutSize(target);
	}

	/////////////////////////////////////////////////////////////////
	//// LOCAL METHODS //////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////

	protected Dimension getLargestComponentSize(Container target) {

		// containers children
		int C_COUNT = target.getComponentCount();

		int cmax_width = 0;
		int cmax_height = 0;

		// Scans minimum sizes rather than preferred sizes, so the cells fit the smallest size each
		// child accepts.
		for (int i = 0; i < C_COUNT; i++) {
			Component ci = target.getComponent(i);
			if (ci.getMinimumSize().width > cmax_width)
				cmax_width = ci.getMinimumSize().width;
			if (ci.getMinimumSize().height > cmax_height)
				cmax_height = ci.getMinimumSize().height;
		}
		return new Dimension(cmax_width, cmax_height);
	}

}
