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
 * Renders nodes of type MedeInboxNode or subclasses
 */
public class MedeInboxTreeRenderer
    extends JPanel
    implements TreeCellRenderer
{
	public static void debugOut(String msg) { debugOut(msg, 2); }
	public static void debugOut(String msg, int debugLevel) { Debug.debugOut("MedeInboxTreeRenderer: "+msg, debugLevel); }

//////// static members

	/** a single border layout manager that gets reused for each tree cell */
	protected static LayoutManager BORDER_LAYOUT = new BorderLayout();

//////// instance members

	/** icon initially shown in the icon label */
	protected ImageIcon mDefaultIcon = MedeInboxWindow.DEFAULT_NODE_ICON;

	/** label for each node's icon */
	protected JLabel mLabelIcon;

	/** label for each node's text */
	protected JLabel mLabelText;

	/** color to draw tree nodes when {@link MedeInboxTreeRenderable#getTextColor()} returns null */
	protected Color mTextColor;

	/** color to draw the background of highlighted (i.e.selected) nodes */
	protected Color mTextHighlightBackground;

	/** color to draw the foreground of highlighted (i.e.selected) nodes */
	protected Color mTextHighlightForeground;

	/** border to draw around selected nodes */
	protected Border mSelectedBorder;

	/** border to draw around non-selected nodes */
	protected Border mUnselectedBorder;

	/**
	 * Creates a new renderer for a MedeInboxTree
	 */
	public MedeInboxTreeRenderer()
	{
		mLabelIcon = new JLabel();
		// Opaque, with its background set to the tree background on each render, so the icon
		// always sits on a solid fill.
		mLabelIcon.setOpaque(true); // default icons tend not to look good with transparency
		mLabelIcon.setIcon(mDefaultIcon);

		mLabelText = new JLabel();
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
	* Implements TreeCellRenderer.getTreeCellRendererComponent() by painting the
	* cell label.
	*/
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		// One renderer instance is reused for every cell, so leftover labels from the previous
		// cell must be removed first.
		removeAll();
		setEnabled(tree.isEnabled());
		setOpaque(false);

		// Change-list nodes with caption data are drawn as a stack of lines in place of an icon
		// and text.
		if (value instanceof EntityChangeListNode)
		{
			EntityChangeListNode node = (EntityChangeListNode)value;
			String captionData[] = node.getCaptionData();

			if (captionData != null && captionData.length > 0)
			{
				// A collapsed node shows only its first caption line, an expanded one shows every
				// line; for example 3 captions give 3 grid rows when expanded and 1 when
				// collapsed.
				int labelCount = (expanded ? captionData.length : 1);
				setLayout(new GridLayout(labelCount, 1));

				Font font = (node.isLabelBold()) ? UIManager.getFont("Tree.fontbold") : UIManager.getFont("Tree.font");
				Color colorForeground = (node.getTextColor() != null ? node.getTextColor() : mTextColor);
				Color colorBackground = (node.getBackgroundColor() != null ? node.getBackgroundColor() : tree.getBackground());

				JLabel aLabel;
				for (int i = 0; i < labelCount; i++)
				{
					// An empty or null caption becomes a single space so its row keeps its height.
					if (captionData[i] != null && captionData[i].length() > 0) aLabel = new JLabel(captionData[i]);
					else aLabel = new JLabel(" ");

					aLabel.setFont(font);
					aLabel.setOpaque(true);

					// Only the first line is highlighted when the node is selected.
					if (sel && (i == 0)) // draw this label with highlighted values
					{
						aLabel.setForeground(mTextHighlightForeground);
						aLabel.setBackground(mTextHighlightBackground);
						aLabel.setBorder(mSelectedBorder);
					}
					else // "normal" label
					{
						aLabel.setForeground(colorForeground);
						aLabel.setBackground(colorBackground);
						aLabel.setBorder(mUnselectedBorder);
					}
					add(aLabel);
				}
				return this;
			}
		}

		// This path is also taken by change-list nodes whose caption data is null or empty.
		setLayout(BORDER_LAYOUT);
		add(mLabelIcon, BorderLayout.WEST);
		add(mLabelText, BorderLayout.CENTER);

		mLabelIcon.setBackground(tree.getBackground());
		Color colorForeground = mTextColor;
		Color colorBackground = tree.getBackground();

		if (value instanceof MedeInboxTreeRenderable)
		{
			MedeInboxTreeRenderable item = (MedeInboxTreeRenderable)value;

			// The icon label is shared, so it is set on every call; a null icon leaves it blank.
			mLabelIcon.setIcon(item.getIcon());

			if (item.isLabelBold()) mLabelText.setFont(UIManager.getFont("Tree.fontbold"));
			else  mLabelText.setFont(UIManager.getFont("Tree.font"));

			// A space in place of empty text keeps the row from collapsing to zero height.
			if (item.getText() == null || item.getText().length() <= 0) mLabelText.setText(" ");
			else mLabelText.setText(item.getText());

			Color colorSpecified;
			colorSpecified = item.getTextColor();
			if (colorSpecified != null) colorForeground = colorSpecified;

			colorSpecified = item.getBackgroundColor();
			if (colorSpecified != null) colorBackground = colorSpecified;
		}
		else
		{
			// Nodes that are not inbox renderables keep whatever icon the previous cell left set.
			mLabelText.setText(value.toString());
		}

		if (sel) // draw this label with highlighted values
		{
			mLabelText.setForeground(mTextHighlightForeground);
			mLabelText.setBackground(mTextHighlightBackground);
			mLabelText.setBorder(mSelectedBorder);
		}
		else // draw a "normal" text label
		{
			mLabelText.setForeground(colorForeground);
			mLabelText.setBackground(colorBackground);
			mLabelText.setBorder(mUnselectedBorder);
		}

		return this;
	}

}
