package com.talrabex.insight.client;

import com.talrabex.insight.client.collectionmanagement.CollectionManagementCommandNode;
import com.talrabex.insight.core.util.CoreUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.tree.TreeCellRenderer;

/**
 * This is a customized tree cell renderer for the Collection Selection tree.
 */
public class CollectionSelectionCellRenderer extends JPanel implements TreeCellRenderer
{
    /**
     * the checkbox to indicate this Collection is checked or not.
     */
    protected JCheckBox check;

    /**
     * the label which display the text in the tree node.
     */
    protected TreeLabel label;

    /**
     * the color for the text in the nodes which are not selected.
     */
    protected Color textNonSelectedColor = CollectionConfiguration.TEXT_COLOR;

    /**
     * the color for the text in the node which is selected.
     */
    protected Color textSelectedColor = CollectionConfiguration.WINDOW_BACKGROUND;

    /**
     * the color for the background of a non selected node.
     */
    protected Color backgroundNonSelectedColor = CollectionConfiguration.SPLASH_BACKGROUND;

    /**
     * the color for the background of a selected Collection.
     */
    protected Color collectionBackgroundSelectedColor = CollectionConfiguration.HIGHLIGHT_COLOR;

    /**
     * the color for the background of a selected command.
     */
    protected Color commandBackgroundSelectedColor = CollectionConfiguration.HIGHLIGHT_COLOR;

    /**
     * the color for the border of a selected Collection.
     */
    protected Color collectionBorderSelectedColor = CollectionConfiguration.HIGHLIGHT_COLOR;

    /**
     * the color for the border of a selected command.
     */
    protected Color commandBorderSelectedColor = CollectionConfiguration.HIGHLIGHT_COLOR;


	/** the default icon to be used in the tree */
	public final static ImageIcon COLLECTION_ICON = CoreUtilities.getIcon("images/collection_icon.gif");

	/** the default icon to be used in the tree */
	public final static ImageIcon SERVER_ICON = CoreUtilities.getIcon("images/folder_icon.gif");



    /**
     * Creates a default  CollectionSelectionCellRenderer
     */
    public CollectionSelectionCellRenderer()
    {
        // Null layout; the overridden doLayout places the checkbox and label by hand.
        setLayout(null);
        add(check = new JCheckBox());
        add(label = new TreeLabel());
        check.setOpaque(false);
        check.setForeground(textNonSelectedColor);
        label.setOpaque(false);
    }

    /**
     * Configures the renderer based on the passed in components.
     * The value is set from messaging the tree with
     * <code>convertValueToText</code>, which ultimately invokes
     * <code>toString</code> on <code>value</code>.
     * The foreground color is set based on the selection and the icon
     * is set based on on leaf and expanded.
     */
    public Component getTreeCellRendererComponent(
                                JTree tree, Object value,
                                boolean selected, boolean expanded,
                                boolean leaf, int row, boolean hasFocus)
    {
        // Single renderer instance reused for every row, so each call must reset all state it sets
        // for any branch.
        String stringValue = tree.convertValueToText(value, selected,
                                        expanded, leaf, row, hasFocus);

        setEnabled(tree.isEnabled());

		// we are not a child of another command we then need an icon and each node can check and uncheck itself
        if(value instanceof CollectionSelectionTreeNode)
        {
			label.setCommand(false);

			check.setVisible(true);
			check.setSelected(((CollectionSelectionTreeNode)value).isSelected());

			// Changes a global UIManager entry, affecting every checkbox created or painted
			// afterwards, not only this renderer.
			UIManager.put("CheckBox.bordercolor", textNonSelectedColor);
		}
		else
		{
			// Any other node is drawn in command colors and has no checkbox.
			label.setCommand(true);

			// we are child of another command so we do not have a check box and we do not need an icon
			check.setVisible(false);
		}

        label.setFont(tree.getFont());
        label.setText(stringValue);
        label.setSelected(selected);
        label.setFocus(hasFocus);

		// get the icon
        if (leaf && (value instanceof CollectionSelectionTreeNode) && !((CollectionSelectionTreeNode)value).isHeader())
			label.setIcon(COLLECTION_ICON);
        else if (expanded)
			label.setIcon(SERVER_ICON);
		else
			label.setIcon(SERVER_ICON);

		// draw the background color for each node
		// if this is not a Collection and has not been selected (no check box) then make it as non selected background color
		if(!selected)
            check.setBackground(backgroundNonSelectedColor);
        else if (value instanceof CollectionSelectionTreeNode)
            check.setBackground(collectionBackgroundSelectedColor);
        else if (value instanceof CollectionManagementCommandNode)
            check.setBackground(commandBackgroundSelectedColor);

        return this;
    }

    /**
     * Sets the border selection color for the selected Collection.
     *
     * @param newColor		the selected Collection's border selection color.
     */
    public void setCollectionBorderSelectionColor(Color newColor)
    {collectionBorderSelectedColor = newColor;}

    /**
     * Sets the border selection color for the selected command.
     *
     * @param newColor		the selected command's border selection color.
     */
    public void setCommandBorderSelectionColor(Color newColor)
    {commandBorderSelectedColor = newColor;}

    /**
     * Sets the background selection color for the selected Collection.
     *
     * @param newColor		the selected Collection's background selection color.
     */
    public void setCollectionBackgroundSelectionColor(Color newColor)
    {collectionBackgroundSelectedColor = newColor;}

    /**
     * Sets the background selection color for the selected command.
     *
     * @param newColor		the selected command's background selection color.
     */
    public void setCommandBackgroundSelectionColor(Color newColor)
    {commandBackgroundSelectedColor = newColor;}

    /**
     * Sets the background non-selection color for the selection node.
     *
     * @param newColor		the non-selected node's background non-selection color.
     */
    public void setBackgroundNonSelectionColor(Color newColor)
    {backgroundNonSelectedColor = newColor;}

    /**
     * Sets the text non-selection color for the selection node.
     *
     * @param newColor		the non-selected node's text non-selection color.
     */
    public void setTextNonSelectionColor(Color newColor)
    {textNonSelectedColor = newColor;}

    /**
     * Sets the text selection color for the selection node.
     *
     * @param newColor		the selection node text selection color.
     */
    public void setTextSelectionColor(Color newColor)
    {textSelectedColor = newColor;}


    /**
     * Width is the two parts side by side; height is the taller of the two.
     */
    public Dimension getPreferredSize()
    {
        Dimension     dCheck = check.getPreferredSize();
        Dimension     dLabel = label.getPreferredSize();

        return new Dimension(dCheck.width + dLabel.width,
                             (dCheck.height < dLabel.height) ?
                             dLabel.height : dCheck.height);
    }

    public void doLayout()
    {
        Dimension     dCheck = check.getPreferredSize();
        Dimension     dLabel = label.getPreferredSize();
        int           yCheck = 0;
        int           yLabel = 0;

        // Centers the shorter part vertically against the taller one, e.g. heights 20 and 14 give
        // the smaller a 3-pixel offset.
        if (dCheck.height < dLabel.height)
            yCheck = (dLabel.height - dCheck.height) / 2;
        else
            yLabel = (dCheck.height - dLabel.height) / 2;

        check.setLocation(0, yCheck);
        check.setBounds(0,yCheck, dCheck.width, dCheck.height);
        label.setLocation(dCheck.width, yLabel);
        label.setBounds(dCheck.width, yLabel, dLabel.width, dLabel.height);
    }



    /**
     * Ignores look-and-feel default colors so UI updates cannot override the panel background;
     * setting null lets it fall back to the parent's.
     */
    public void setBackground(Color color)
    {
        if (color instanceof ColorUIResource)
            color = null;
        super.setBackground(color);
    }

    /**
     * Label that paints its own selection fill and focus outline to the right of the icon, in
     * command or collection colors.
     */
    public class TreeLabel extends JLabel
    {
        boolean isSelected;

		/**
		 * a boolean flag to indicate this node is a command or not
		 */
		boolean command;

        boolean hasFocus;

        public void setBackground(Color color)
        {
            if (color instanceof ColorUIResource)
                color = null;
            super.setBackground(color);
        }

        public void paint(Graphics g)
        {
            String str;
            if ((str = getText()) != null)
            {
                if (0 < str.length())
                {
                    if (isSelected)
                        g.setColor(command ? commandBackgroundSelectedColor : collectionBackgroundSelectedColor);
                    else
                        g.setColor(backgroundNonSelectedColor);

                    Dimension d = getPreferredSize();
                    int imageOffset = 0;
                    Icon currentI = getIcon();

                    // The fill starts after the icon and text gap, so only the text area is
                    // highlighted.
                    if (currentI != null)
                        imageOffset = currentI.getIconWidth() +
                                      Math.max(0, getIconTextGap() - 1);

                    g.fillRect(imageOffset,0,d.width - 1 - imageOffset, d.height);

                    if (hasFocus)
                    {
                        // UIManager.getColor is given a Color rather than a String key here, so
                        // the focus outline color depends on what the UIManager finds under that
                        // object.
                        g.setColor(
								(command ? UIManager.getColor(commandBorderSelectedColor) : UIManager.getColor(collectionBackgroundSelectedColor)));
                        g.drawRect(imageOffset, 0, d.width - 1 - imageOffset, d.height - 1);
                    }
                }
            }
            // The background is painted first so the standard label text and icon draw over it.
            super.paint(g);
        }

        public Dimension getPreferredSize()
        {
            Dimension retDimension = super.getPreferredSize();

            // Adds 3 pixels of width to leave room for the outline and fill past the text.
            if (retDimension != null)
                retDimension = new Dimension(retDimension.width + 3, retDimension.height);

            return retDimension;
        }

        public void setSelected(boolean select)
        {
            isSelected = select;

            // Text color follows selection so it stays readable on the highlight background.
            if(!select)
                setForeground(textNonSelectedColor);
            else
                setForeground(textSelectedColor);
        }

        public void setFocus(boolean hasFocus)
        {this.hasFocus = hasFocus;}

        public void setCommand(boolean command)
        {this.command = command;}
    }
}
