/*
 * Extends the Metal tree look with an "Angled" line style, tracked in its own lineStyle field,
 * which draws connecting legs between parent and child rows. decodeLineStyle sets that field,
 * prepareForUIInstall caches the orientation and installDefaults reads the vertical alignment and
 * derives controlIconHeight. The paint methods then use these values. When verticalNodeAlignment
 * is 1, legs and expand icons are placed relative to the row top instead of the row's middle, so
 * rows taller than the icon keep their controls at the top.
 */
package com.talrabex.insight.client.medemetal;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalTreeUI;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class MedeMetalTreeUI extends MetalTreeUI
{
    public static ComponentUI createUI(JComponent c)
    {
        return new MedeMetalTreeUI();
    }

    protected static final String LEG_LINE_STYLE_STRING = "Angled";
    protected static final String HORIZ_STYLE_STRING = "Horizontal";
    protected static final String NO_STYLE_STRING = "None";

    protected static final int LEG_LINE_STYLE = 2;
    protected static final int HORIZ_LINE_STYLE = 1;
    protected static final int NO_LINE_STYLE = 0;
    protected boolean leftToRight;
    /**
     * Stays horizontal until decodeLineStyle maps a recognised value.
     */
    protected int lineStyle = HORIZ_LINE_STYLE;
    protected int verticalNodeAlignment = 0;
    /**
     * Expanded icon height plus 8, so a 9-pixel icon gives 17 and top-aligned legs sit 8 pixels
     * below the row top.
     */
    protected int controlIconHeight = 0;


	/**
	 * This method contains no error checking - it's just an extension of the
	 * inherited one but with support for angled line styles.
	 */
    protected void decodeLineStyle(Object lineStyle)
    {
    	// The superclass is given "None" instead of null. An unrecognised string leaves
    	// this.lineStyle unchanged.
    	super.decodeLineStyle(lineStyle == null ? NO_STYLE_STRING : lineStyle);

    	if ((lineStyle == null) || (lineStyle.equals(NO_STYLE_STRING)))
	        this.lineStyle = NO_LINE_STYLE;

    	else if (lineStyle.equals(LEG_LINE_STYLE_STRING))
	        this.lineStyle = LEG_LINE_STYLE;

    	else if (lineStyle.equals(HORIZ_STYLE_STRING))
	        this.lineStyle = HORIZ_LINE_STYLE;
    }

	protected void prepareForUIInstall()
	{
		super.prepareForUIInstall();
		leftToRight = tree.getComponentOrientation().isLeftToRight();
	}

	protected void installDefaults()
	{
		super.installDefaults();

		verticalNodeAlignment = UIManager.getInt("MedeTree.verticalNodeAlignment");
		// Assumes the look and feel supplies an expanded icon; a null one throws
		// NullPointerException here.
		controlIconHeight = getExpandedIcon().getIconHeight() + 8;
	}

    protected void paintHorizontalPartOfLeg(Graphics g, Rectangle clipBounds, Insets insets, Rectangle bounds,
    											TreePath path, int row, boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf)
   	{
		// For any other style, this method draws no horizontal leg.
		if (lineStyle == LEG_LINE_STYLE)
		{
			int clipLeft = clipBounds.x;
			int clipRight = clipBounds.x + (clipBounds.width - 1);
			int clipTop = clipBounds.y;
			int clipBottom = clipBounds.y + (clipBounds.height - 1);

			// Despite its name, xCenter holds the y coordinate of the leg.
			int xCenter = bounds.y + bounds.height / 2;

			if (verticalNodeAlignment == 1) {
				xCenter = bounds.y + controlIconHeight / 2;
			}

			if (leftToRight)
			{
				// The leg runs from one child indent left of the row to just before the row. For
				// example, bounds.x 40, indent 13 and buffer 4 give a line from 27 to 36, trimmed
				// to the clip.
				int depthIndent = (bounds.x - getRightChildIndent());
				int lineTop = (bounds.x - getHorizontalLegBuffer());

				if (xCenter > clipTop &&
					xCenter < clipBottom &&
					lineTop > clipLeft &&
					depthIndent < clipRight)
				{
					int lineLeft = Math.max(depthIndent, clipLeft);
					int lineRight = Math.min(lineTop, clipRight);

					g.setColor(getHashColor());
					paintHorizontalLine(g, tree, xCenter, lineLeft, lineRight);
				}
			}

			else
			{
				// Mirror of the left-to-right case, measured from the row's right edge.
				int depthIndent = (bounds.x + bounds.width + getRightChildIndent());
				int lineTop = (bounds.x + bounds.width + getHorizontalLegBuffer() - 1);

				if (xCenter > clipTop &&
					xCenter < clipBottom &&
					depthIndent > clipLeft &&
					lineTop < clipRight)
				{
					int lineLeft = Math.min(depthIndent, clipRight);
					int lineRight = Math.max(lineTop, clipLeft);

					g.setColor(getHashColor());
					paintHorizontalLine(g, tree, xCenter, lineRight, lineLeft);
				}
			}
    	}
	}

	protected void paintVerticalPartOfLeg(Graphics g, Rectangle clipBounds, Insets insets, TreePath path)
	{
		// The custom path below therefore only runs for angled, left-to-right trees.
		if ((lineStyle != LEG_LINE_STYLE) || (!leftToRight))
			super.paintVerticalPartOfLeg(g, clipBounds, insets, path);

		else
		{
			int lineX;

			// Example: path count 2, depthOffset 0, totalChildIndent 20, right indent 13 and no
			// inset give x = 27, which matches the start of the children's horizontal legs.
			if (leftToRight)
				lineX = ((path.getPathCount() + depthOffset) * totalChildIndent - getRightChildIndent() + insets.left);

			else
				lineX = ((path.getPathCount() + depthOffset) * totalChildIndent - getRightChildIndent() + insets.left);

			int clipLeft = clipBounds.x;
			int clipRight = clipBounds.x + (clipBounds.width - 1);

			if (lineX > clipLeft && lineX < clipRight)
			{
				int clipTop = clipBounds.y;
				int clipBottom = clipBounds.y + clipBounds.height;

				Rectangle parentBounds = getPathBounds(tree, path);
				Rectangle lastChildBounds = getPathBounds(tree,
										(getLastChildPath(path)));

				// Without bounds for the last child there is no end point, so nothing is drawn.
				if (lastChildBounds == null)
					return;

				int targetY;

				// Starts just below the parent row, or below the top inset when the parent has no
				// bounds, but never above the clip.
				if (parentBounds == null)
					targetY = Math.max(insets.top + getVerticalLegBuffer(),clipTop);

				else
					targetY = Math.max(parentBounds.y + parentBounds.height + getVerticalLegBuffer(), clipTop);

				// When the root is hidden, the line starts at the middle of the first child row
				// instead, still not above the top inset plus buffer.
				if (path.getPathCount() == 1 && !isRootVisible())
				{
					TreeModel model = getModel();

					if (model != null)
					{
						Object root = model.getRoot();
						if (model.getChildCount(root) > 0)
						{
							parentBounds = getPathBounds(tree, path.pathByAddingChild(model.getChild(root, 0)));

							if (parentBounds != null)
								targetY = Math.max(insets.top + getVerticalLegBuffer(), parentBounds.y + parentBounds.height/2);
						}
					}
				}

				// Ends where the last child's horizontal leg is drawn, so the two meet.
				int bottom = Math.min((lastChildBounds.y + (lastChildBounds.height / 2)), clipBottom);

				//keep the line above the controls icon
				if (verticalNodeAlignment == 1)
					bottom = Math.min((lastChildBounds.y + (controlIconHeight / 2)), clipBottom);

				g.setColor(getHashColor());
				paintVerticalLine(g, tree, lineX, targetY, bottom);
			}
		}
	}

	/**
	 * Non-leaf rows get the expanded or collapsed icon centred on the point where the horizontal
	 * leg begins.
	 */
	protected void paintExpandControl(Graphics g, Rectangle clipBounds, Insets insets, Rectangle bounds,
											TreePath path, int row, boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf)
	{
		Object value = path.getLastPathComponent();

		if (!isLeaf)
		{
			int middleXOfKnob;

			if (leftToRight)
				middleXOfKnob = bounds.x - (getRightChildIndent() - 1);

			else
				middleXOfKnob = bounds.x + bounds.width + getRightChildIndent();

			// Uses the same y as the horizontal leg, so the icon sits on the line.
			int middleYOfKnob = bounds.y + bounds.height / 2;

			if (verticalNodeAlignment == 1)
				middleYOfKnob = bounds.y + controlIconHeight / 2;

			if (isExpanded)
			{
				Icon expandedIcon = getExpandedIcon();

				if (expandedIcon != null)
					drawCentered(tree, g, expandedIcon, middleXOfKnob, middleYOfKnob );
			}

			else
			{
				Icon collapsedIcon = getCollapsedIcon();

				if (collapsedIcon != null)
					drawCentered(tree, g, collapsedIcon, middleXOfKnob, middleYOfKnob );
			}
		}
	}
}
