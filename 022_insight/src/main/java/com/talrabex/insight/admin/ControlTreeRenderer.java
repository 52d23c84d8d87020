/*
 * Draws every cell of the control tree with one reused panel: an icon label on the left and a text
 * label filling the rest. Each call sets the text, colors and border again for the cell being
 * drawn. It takes them from a ControlTreeRenderable value when there is one and from the tree
 * otherwise.
 */
package com.talrabex.insight.admin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.tree.TreeCellRenderer;

public class ControlTreeRenderer extends JPanel implements TreeCellRenderer {

	ImageIcon mDefaultIcon;
	JLabel mLabelText;
	JLabel mLabelIcon;
	Color mTextColor;
	Color mTextHighlightBackground;
	Color mTextHighlightForeground;
	Border mSelectedBorder;
	Border mUnselectedBorder;

	public ControlTreeRenderer() {
		setLayout(new BorderLayout());

		mDefaultIcon = InsightAdministrator.DEFAULT_NODE_ICON;

		mLabelIcon = new JLabel();
		mLabelIcon.setOpaque(true);
		mLabelIcon.setIcon(mDefaultIcon);
		add( mLabelIcon, BorderLayout.WEST);

		mLabelText = new JLabel();
		mLabelText.setText("empty");
		mLabelText.setOpaque(true);
		mLabelText.setFont( UIManager.getFont("Tree.font"));
		add(mLabelText, BorderLayout.CENTER);

		mTextColor = UIManager.getColor("Tree.textForeground");
		mTextHighlightBackground = SystemColor.textHighlight;
		mTextHighlightForeground = SystemColor.textHighlightText;

		// Both borders are five pixels on each side, so text does not shift when a cell becomes
		// selected.
		mSelectedBorder = new MatteBorder(0,5,0,5, mTextHighlightBackground);
		mUnselectedBorder = new EmptyBorder(0,5,0,5);
	}

	/**
	 * Configures the renderer based on the passed in components.
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {

		// The icon label is opaque, so its background is matched to the tree on every call.
		mLabelIcon.setBackground( tree.getBackground());
		Color textColor = mTextColor;
		Color textBackground = tree.getBackground();

		// Other values get only their toString text.
		if (value instanceof ControlTreeRenderable) {
			ControlTreeRenderable node = (ControlTreeRenderable) value;
			mLabelIcon.setIcon( node.getIcon());
			mLabelText.setText( node.getText());

			// A node color replaces the default only when it is not null.
			Color temp = node.getTextColor();
			if(temp != null) {
				textColor = temp;
			}

			temp = node.getBackgroundColor();
			if(temp != null) {
				textBackground = temp;
			}
		}
		else {
			mLabelText.setText(value.toString());
		}

		setEnabled(tree.isEnabled());
		setBackground(tree.getBackground());

		// Selection overrides any node colors with the system highlight colors.
		if (selected) {
			mLabelText.setForeground( mTextHighlightForeground);
			mLabelText.setBackground( mTextHighlightBackground);
			mLabelText.setBorder( mSelectedBorder);
		}
		else {
			mLabelText.setForeground( textColor);
			mLabelText.setBackground( textBackground);
			mLabelText.setBorder( mUnselectedBorder);
		}

		return this;
	}
}
