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

/**
 * <p>Title: MedeMetalTreeUI</p>
 *
 * <p>Description: A subclass of MetalTreeUI to support a new attribute which controls the alignment of the
 *  active area of the tree nodes.</p>
 */
public class MedeMetalTreeUI extends MetalTreeUI
{
    protected boolean leftToRight;

    public static ComponentUI createUI(JComponent component)
    {
        return new MedeMetalTreeUI();
    }

    /** The style or shape of lines to draw from one cell to another; NO_LINE_STYLE = no lines, HORIZ_LINE_STYLE = straight horizontal lines, LEG_LINE_STYLE = lines at left and right angles */
    protected int lineStyle = HORIZ_LINE_STYLE;

    /** Text value for comparisons in decodeLineStyle method for "Angled" */
    protected static final String LEG_LINE_STYLE_STRING = "Angled";

    /** Text value for comparisons in decodeLineStyle method for "Horizontal" */
    protected static final String HORIZ_STYLE_STRING = "Horizontal";

    /** Text value for comparisons in decodeLineStyle method for "None" */
    protected static final String NO_STYLE_STRING = "None";

    /** Constant for using standard JTree line style Angled. */
    protected static final int LEG_LINE_STYLE = 2;

    /** Constant for using standard JTree line style Horizontal. */
    protected static final int HORIZ_LINE_STYLE = 1;

    /** Constant for using standard JTree line style None. */
    protected static final int NO_LINE_STYLE = 0;

    /** The vertical node alignment; 1 aligns to the top of the node, any other value centers */
    protected int verticalNodeAlignment = 0;

    /** The control icon height */
    protected int controlIconHeight = 0;

    /**
     * Decodes the line style value into one of NO_LINE_STYLE, HORIZ_LINE_STYLE and LEG_LINE_STYLE.
     *
     * @param style the line style value
     */
    protected void decodeLineStyle(Object style)
    {
        super.decodeLineStyle(style == null ? NO_STYLE_STRING : style);
        if (style != null && ( !style.equals(NO_STYLE_STRING)))
        {
            if (style.equals(LEG_LINE_STYLE_STRING))
            {
                this.lineStyle = LEG_LINE_STYLE;
            } else
            {
                if (style.equals(HORIZ_STYLE_STRING))
                {
                    this.lineStyle = HORIZ_LINE_STYLE;
                }
            }
        } else
        {
            this.lineStyle = NO_LINE_STYLE;
        }
    }

    protected void prepareForUIInstall()
    {
        super.prepareForUIInstall();

        // get and save the component orientation bool
        leftToRight = tree.getComponentOrientation().isLeftToRight();
    }

    protected void installDefaults()
    {
        super.installDefaults();
        this.verticalNodeAlignment = UIManager.getInt("MedeTree.verticalNodeAlignment");
        this.controlIconHeight     = getExpandedIcon().getIconHeight() + 8;
    }

    protected void paintHorizontalPartOfLeg(Graphics g, Rectangle clipBounds, Insets insets, Rectangle bounds, TreePath path, int row, boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf)
    {
        if (lineStyle == LEG_LINE_STYLE)
        {
            int clipLeft 			= clipBounds.x;
            int clipRight			= clipBounds.x + (clipBounds.width - 1);
            int clipTop 			= clipBounds.y;
            int clipBottom 		    = clipBounds.y + (clipBounds.height - 1);

            //this tells it to use a centered vertical place for leg line
            int lineY = bounds.y + bounds.height / 2;

            //this tells it to use top of the actual node vertical alignment
            if (verticalNodeAlignment == 1 )
            {
                lineY = bounds.y + (controlIconHeight/2);
            }

            if (leftToRight)
            {
                int left = bounds.x - getRightChildIndent();
                int right = bounds.x - getHorizontalLegBuffer();

                if ((lineY > clipTop && lineY < clipBottom && right > clipLeft && left < clipRight))
                {
                    left = Math.max(left, clipLeft);
                    right = Math.min(right, clipRight);

                    g.setColor(getHashColor());
                    paintHorizontalLine(g, tree, lineY, left, right);
                }
            } else
            {
                int left = bounds.x + bounds.width + getRightChildIndent();
                int right = bounds.x + bounds.width + getHorizontalLegBuffer() - 1;

                if ((lineY > clipTop && lineY < clipBottom && left > clipLeft && right < clipRight))
                {
                    int clippedRight = Math.min(left, clipRight);
                    left = Math.max(right, clipLeft);
                    right = clippedRight;

                    g.setColor(getHashColor());
                    paintHorizontalLine(g, tree, lineY, left, right);
                }
            }
        }
    }

    /**
     * Overridden to paint the vertical part of the leg using the node alignment.
     */
    protected void paintVerticalPartOfLeg(Graphics g, Rectangle clipBounds, Insets insets, TreePath path)
    {
        if (leftToRight && lineStyle == LEG_LINE_STYLE)
        {
            int lineX;
            if (leftToRight)
            {
                lineX = (path.getPathCount() + depthOffset) * totalChildIndent - getRightChildIndent() + insets.left;
            } else
            {
                lineX = (path.getPathCount() + depthOffset) * totalChildIndent - getRightChildIndent() + insets.left;
            }

            int clipLeft 			= clipBounds.x;
            int clipRight			= clipBounds.x + (clipBounds.width - 1);

            // only paint when the line falls inside the clip
            if((lineX > clipLeft && lineX < clipRight))
            {
                int clipTop 			= clipBounds.y;
                int clipBottom 		    = clipBounds.y + clipBounds.height;

                Rectangle   l 			= getPathBounds(tree, path);
                Rectangle   lastChildBounds	= getPathBounds(tree, getLastChildPath(path));

                if(lastChildBounds == null)
                    return;

                int   top;

                if (l == null)
                {
                    top = Math.max(insets.top + getVerticalLegBuffer(), clipTop);
                } else
                {
                   top = Math.max(l.y + l.height + getVerticalLegBuffer(), clipTop);
                }


                if (path.getPathCount() == 1 && !isRootVisible())
                {
                    TreeModel model = getModel();

                    if (model != null)
                    {
                         Object   root = model.getRoot();

                        if (model.getChildCount(root) > 0)
                        {
                            l = getPathBounds(tree, path.pathByAddingChild(model.getChild(root, 0)));

                            if (l != null)
                            {
                                top = Math.max(insets.top + getVerticalLegBuffer(), l.y + l.height / 2);
                            }
                        }
                    }
                }


                int bottom    = Math.min(lastChildBounds.y + (lastChildBounds.height / 2), clipBottom);

                if (verticalNodeAlignment == 1 )
                {
                    bottom    = Math.min(lastChildBounds.y + (controlIconHeight/2), clipBottom);
                }

                g.setColor(getHashColor());

                paintVerticalLine(g, tree, lineX, top, bottom);
            }
        } else
        {
            super.paintVerticalPartOfLeg(g, clipBounds, insets, path);
        }
    }

    /**
     * Overridden to position the expand control using the node alignment.
     */
    protected void paintExpandControl(Graphics g, Rectangle clipBounds, Insets insets, Rectangle bounds, TreePath path, int row, boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf)
    {
         Object   value = path.getLastPathComponent();

        // Draw icons only for nodes that are not leaves.
        if (!isLeaf)
        {
            int   middleXOfKnob;

            if (leftToRight)
            {
                middleXOfKnob = bounds.x - (getRightChildIndent() - 1);
            } else
            {
                middleXOfKnob = bounds.x + bounds.width + getRightChildIndent();
            }

            //this tells it to use a centered vertical place for leg line
            int middleYOfKnob = bounds.y + bounds.height / 2;

            //this tells it to use top of the actual node vertical alignment
            if (verticalNodeAlignment == 1 )
            {
                middleYOfKnob = bounds.y + (controlIconHeight/2);
            }

            if (isExpanded)
            {
                Icon   expandedIcon = getExpandedIcon();

                if (expandedIcon != null)
                {
                    drawCentered(tree, g, expandedIcon, middleXOfKnob, middleYOfKnob);
                }
            } else
            {
                Icon   collapsedIcon = getCollapsedIcon();

                if (collapsedIcon != null)
                {
                    drawCentered(tree, g, collapsedIcon, middleXOfKnob, middleYOfKnob);
                }
            }
        }
    }

}
