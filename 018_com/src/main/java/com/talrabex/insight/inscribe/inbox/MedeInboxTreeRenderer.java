/*
 * Renders each inbox tree row by rebuilding one shared panel on every call: it clears the panel,
 * picks a layout, then fills it either with a stack of caption labels or with an icon label beside
 * a text label. Fonts and colors come from the node when it implements MedeInboxTreeRenderable,
 * and otherwise fall back to look-and-feel tree defaults read once in the constructor. The same
 * panel and its two reusable labels are handed back for every row, so each call reconfigures them
 * before returning.
 */
package com.talrabex.insight.inscribe.inbox;

import com.talrabex.insight.server.Debug;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.LayoutManager;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.tree.TreeCellRenderer;

/**
 * Custom tree renderer that handles the icon/text/color/bold attributes of each row.<p>
 * <p/>
 * Elements implementing the {@link MedeInboxTreeRenderable MedeInboxTreeRenderable} interface
 * supply their own icon, text, colors and bold style; other elements are shown with their
 * <code>toString()</code> text.<p>
 * <p/>
 * An {@link EntityChangeListNode EntityChangeListNode} with caption data is shown as one line
 * per caption when expanded, or only its first caption otherwise.
 */
public class MedeInboxTreeRenderer extends JPanel implements TreeCellRenderer {
    /**
     * One static BorderLayout is shared by all renderers and reinstalled whenever a row uses the
     * icon-plus-text arrangement after a caption row switched to a GridLayout.
     */
    protected static LayoutManager BORDER_LAYOUT = new BorderLayout();

    /**
     * Placed on the icon label only in the constructor; renderable nodes later replace it with
     * their own icon, which is null for nodes that keep the base getIcon.
     */
    protected ImageIcon mDefaultIcon =  MedeInboxWindow.DEFAULT_NODE_ICON;
    protected JLabel mLabelText;
    protected JLabel mLabelIcon = new JLabel();
    /**
     * These three colors are read from UIManager once, so they reflect the look and feel active
     * when the renderer was built.
     */
    protected Color mTextColor;
    protected Color mTextHighlightBackground;
    protected Color mTextHighlightForeground;

    /**
     * Both borders add 5 pixels left and right so text sits at the same offset whether or not the
     * row is selected; the selected one paints that margin in the selection background.
     */
    protected Border mSelectedBorder;
    protected Border mUnselectedBorder;

    public static void debugOut(final String s) {
        debugOut(s, Debug.MEDIUM);
    }

    public static void debugOut(final String s, final int inDebugLevel) {
        Debug.debugOut("MedeInboxTreeRenderer: " + s, inDebugLevel);
    }

    public MedeInboxTreeRenderer() {
        mLabelIcon.setOpaque(true);
        mLabelIcon.setIcon(mDefaultIcon);

        mLabelText = new JLabel();
        // Placeholder text, replaced on the first render.
        mLabelText.setText("empty");
        mLabelText.setOpaque(true);
        mLabelText.setFont(UIManager.getFont("Tree.font"));

        mTextColor = UIManager.getColor("Tree.textForeground");
        mTextHighlightBackground = UIManager.getColor("Tree.selectionBackground");
        mTextHighlightForeground = UIManager.getColor("Tree.selectionForeground");

        mSelectedBorder = new MatteBorder(0, 5, 0, 5, mTextHighlightBackground);
        mUnselectedBorder = new EmptyBorder(0, 5, 0, 5);
    }

    /**
     * Returns the component used to render a tree cell.
     *
     * @param tree     the tree
     * @param value    the node to render
     * @param selected true if the node is selected
     * @param expanded true if the node is expanded
     * @param leaf     true if the node is a leaf
     * @param row      the row of the node
     * @param focus    true if the node has focus
     * @return this renderer, set up for the node
     */
    public Component getTreeCellRendererComponent(final JTree tree,
            final Object value, final boolean selected,
            final boolean expanded, final boolean leaf, final int row,
            final boolean focus) {

        // Needed because the caption path adds new labels each call; without clearing, labels from
        // earlier rows would pile up in the shared panel.
        removeAll();

        setEnabled(tree.isEnabled());
        // The panel itself paints nothing, so only the opaque labels draw backgrounds.
        setOpaque(false);

        if (value instanceof EntityChangeListNode)
        {
            EntityChangeListNode entityNode = (EntityChangeListNode)value;
            String[] captionData = entityNode.getCaptionData();

            if (captionData != null && captionData.length > 0)
            {
                // A collapsed node shows only its first caption; for example 3 captions give a
                // 3-row grid when expanded and a 1-row grid when collapsed.
                int labelCount = expanded ? captionData.length : 1;

                setLayout(new GridLayout(labelCount, 1));

                Font labelFont = entityNode.isLabelBold() ? UIManager.getFont("Tree.fontbold")
                                                          : UIManager.getFont("Tree.font");

                // Node colors win when set, otherwise the tree defaults are used; the same rule
                // applies to the background just below.
                Color textColor = entityNode.getTextColor() != null ? entityNode.getTextColor()
                                                                    : mTextColor;

                Color backgroundColor =
                    entityNode.getBackgroundColor() != null ? entityNode.getBackgroundColor()
                                                            : tree.getBackground();

                for (int i = 0; i < labelCount; i++)
                {
                    JLabel captionLabel;

                    // A null or empty caption becomes a single space so its grid row still has a
                    // text line's height.
                    if (captionData[i] != null && captionData[i].length() > 0)
                    {
                        captionLabel = new JLabel(captionData[i]);
                    }
                    else
                    {
                        captionLabel = new JLabel(" ");
                    }

                    captionLabel.setFont(labelFont);
                    captionLabel.setOpaque(true);

                    // Only the first caption line takes the selection colors; in a selected,
                    // expanded node with 3 captions the other 2 lines keep the node's own colors.
                    if (selected && i == 0)
                    {
                        captionLabel.setForeground(mTextHighlightForeground);
                        captionLabel.setBackground(mTextHighlightBackground);
                        captionLabel.setBorder(mSelectedBorder);
                    }
                    else
                    {
                        captionLabel.setForeground(textColor);
                        captionLabel.setBackground(backgroundColor);
                        captionLabel.setBorder(mUnselectedBorder);
                    }

                    add(captionLabel);
                }
            }
            else // no caption data
            {
                // A change-list node without captions is drawn exactly like any other node, with
                // icon and text side by side.
                setLayout(BORDER_LAYOUT);

                add(mLabelIcon, BorderLayout.WEST);
                add(mLabelText, BorderLayout.CENTER);

                // The icon label is opaque, so it is painted in the tree background rather than
                // any node background.
                mLabelIcon.setBackground(tree.getBackground());

                Color txtColor = mTextColor;
                Color bkColor = tree.getBackground();

                if (value instanceof MedeInboxTreeRenderable) {

                    MedeInboxTreeRenderable renderer = (MedeInboxTreeRenderable) value;

                    // The node's icon is set even when null, which leaves the icon area empty.
                    mLabelIcon.setIcon(renderer.getIcon());

                    if (renderer.isLabelBold()) {
                        mLabelText.setFont(UIManager.getFont("Tree.fontbold"));
                    }
                    else {
                        mLabelText.setFont(UIManager.getFont("Tree.font"));
                    }

                    // Blank or null text becomes a space so the row keeps its height.
                    if (renderer.getText() != null && renderer.getText().length() > 0) {
                        mLabelText.setText(renderer.getText());
                    }
                    else {
                        mLabelText.setText(" ");
                    }

                    // Node colors override the defaults only when non-null, and the selection
                    // branch below replaces both anyway.
                    Color tempColor = renderer.getTextColor();
                    if (tempColor != null) {
                        txtColor = tempColor;
                    }

                    tempColor = renderer.getBackgroundColor();
                    if (tempColor != null) {
                        bkColor = tempColor;
                    }
                }
                else {
                    // Objects outside the renderable interface are shown by their toString text
                    // with the default font and colors.
                    mLabelText.setText(value.toString());
                }

                // Selection styling takes priority over any node-specific colors.
                if (selected) {
                    mLabelText.setForeground(mTextHighlightForeground);
                    mLabelText.setBackground(mTextHighlightBackground);
                    mLabelText.setBorder(mSelectedBorder);
                }
                else {
                    mLabelText.setForeground(txtColor);
                    mLabelText.setBackground(bkColor);
                    mLabelText.setBorder(mUnselectedBorder);
                }
            }
        }
        else // any other node
        {
            // Every other node type uses the same icon-plus-text arrangement as a change-list node
            // without captions.
            setLayout(BORDER_LAYOUT);

            add(mLabelIcon, BorderLayout.WEST);
            add(mLabelText, BorderLayout.CENTER);

            mLabelIcon.setBackground(tree.getBackground());

            Color txtColor = mTextColor;
            Color bkColor = tree.getBackground();

            if (value instanceof MedeInboxTreeRenderable) {

                MedeInboxTreeRenderable renderer = (MedeInboxTreeRenderable) value;

                // The node's icon, possibly null, replaces whatever the previous row left on the
                // shared icon label.
                mLabelIcon.setIcon(renderer.getIcon());

                if (renderer.isLabelBold()) {
                    mLabelText.setFont(UIManager.getFont("Tree.fontbold"));
                }
                else {
                    mLabelText.setFont(UIManager.getFont("Tree.font"));
                }

                // Blank or null text becomes a space so the row keeps its height.
                if (renderer.getText() != null && renderer.getText().length() > 0) {
                    mLabelText.setText(renderer.getText());
                }
                else {
                    mLabelText.setText(" ");
                }

                // Node colors replace the tree defaults only when the node supplies them.
                Color tempColor = renderer.getTextColor();
                if (tempColor != null) {
                    txtColor = tempColor;
                }

                tempColor = renderer.getBackgroundColor();
                if (tempColor != null) {
                    bkColor = tempColor;
                }
            }
            else {
                mLabelText.setText(value.toString());
            }

            // A selected row always uses the look-and-feel selection colors and the matte border,
            // ignoring node colors.
            if (selected) {
                mLabelText.setForeground(mTextHighlightForeground);
                mLabelText.setBackground(mTextHighlightBackground);
                mLabelText.setBorder(mSelectedBorder);
            }
            else {
                mLabelText.setForeground(txtColor);
                mLabelText.setBackground(bkColor);
                mLabelText.setBorder(mUnselectedBorder);
            }
        }

        // The shared panel is returned; the tree paints it at once, before the next call
        // reconfigures it for another row.
        return this;
    }
}
