/*
 * Builds a fixed color legend: a title line, then four rows, each a bordered color square followed
 * by its text, for the active, no-change, new and deleted colors that AbstractInboxView defines.
 * All placement happens once in the constructor with absolute coordinates, because the panel has
 * no layout manager and no method here moves the children later. Each row restarts x at the left
 * inset plus 10, and y grows by each text's preferred height.
 */
package com.talrabex.insight.inscribe.inbox;

import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.server.Debug;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class EntityMapChangeColorCodePanel extends JPanel
{
	
	/**
	 * Number of pixels to put between columns.
	 */
	protected static final int HORIZONTAL_SPACING = 5;
	
	/**
	 * The border to use around the color square for each entry.
	 */
	protected static final Border COLOR_SQUARE_BORDER = BorderFactory.createLineBorder(Color.white, 1);
	
	/**
	 * The width of the color square for each entry.
	 */
	protected static final int COLOR_SQUARE_WIDTH = 14;
	
	/**
	 * The height of the color square for each entry.
	 */
	protected static final int COLOR_SQUARE_HEIGHT = 12;
	
	
	/**
	 * The entity view associated with this panel.
	 */
	protected AbstractInboxView changeView;
	
	
	/**
	 * Convenience method for debugging.
	 */
	public static void debugOut(String message) {	debugOut(message, Debug.MEDIUM);	}
	
	
	/**
	 * Convenience method for debugging.
	 */
	public static void debugOut(String message, int priority)
	{
		Debug.debugOut("EntityMapChangeColorCodePanel: " + message, priority);
	}
	
	
	/**
	 * Creates the new panel with a null layout that will be manually layed out.
	 */
	public EntityMapChangeColorCodePanel(AbstractInboxView changeView)
	{
		// A null layout keeps every child at the bounds set below.
		super(null);
		this.changeView = changeView;
		
		Insets insets = getInsets();
		// The insets are read once, here, so a border set later would not move any child; rows
		// start 10 pixels right of the left inset.
		int x = insets.left + 10, y = insets.top, width = getWidth() - insets.left - insets.right, height = getHeight() - insets.top - insets.bottom;
		int spacing = 0;
		
		JTextArea title = MedeComponentFactory.createTextAreaLabel(MedeResources.INBOX_CHANGED_MAPPING_COLOR_CODE_TITLE);
		// The width is measured from the text with its font's metrics, so each text area is
		// exactly as wide as its single line; the height comes from its preferred size.
		int titleWidth = SwingUtilities.computeStringWidth(
				Toolkit.getDefaultToolkit().getFontMetrics(title.getFont()), title.getText());
		add(title);
		title.setBounds(x, y, titleWidth, title.getPreferredSize().height);
		
		y += title.getPreferredSize().height;
		
		
		// A JLabel is transparent by default; without setOpaque(true) its background color would
		// not paint and the square would show only its white border.
		JLabel activeColorSquare = new JLabel();
		activeColorSquare.setBorder(COLOR_SQUARE_BORDER);
		activeColorSquare.setBackground(AbstractInboxView.COLOR_ACTIVE);
		activeColorSquare.setOpaque(true);
		add(activeColorSquare);
		activeColorSquare.setBounds(x, y, COLOR_SQUARE_WIDTH, COLOR_SQUARE_HEIGHT);
		
		// The text starts after the 14-pixel square and a 5-pixel gap, so from x = 10 it begins at
		// 29.
		x += COLOR_SQUARE_WIDTH + HORIZONTAL_SPACING;
		
		JTextArea activeText = MedeComponentFactory.createTextAreaLabel(MedeResources.INBOX_CHANGED_MAPPING_COLOR_CODE_ACTIVE);
		int activeWidth = SwingUtilities.computeStringWidth(
				Toolkit.getDefaultToolkit().getFontMetrics(activeText.getFont()), activeText.getText());
		add(activeText);
		activeText.setBounds(x, y, activeWidth, activeText.getPreferredSize().height);
		
		// Row height follows the text's preferred height rather than the 12-pixel square, so the
		// square sits at the top of its row.
		y += activeText.getPreferredSize().height;
		// Resetting x puts the next square under the previous one at the left margin.
		x = insets.left + 10;
		
		
		JLabel noChangeColorSquare = new JLabel();
		noChangeColorSquare.setBorder(COLOR_SQUARE_BORDER);
		noChangeColorSquare.setBackground(AbstractInboxView.COLOR_NO_CHANGE);
		noChangeColorSquare.setOpaque(true);
		add(noChangeColorSquare);
		noChangeColorSquare.setBounds(x, y, COLOR_SQUARE_WIDTH, COLOR_SQUARE_HEIGHT);
		
		x += COLOR_SQUARE_WIDTH + HORIZONTAL_SPACING;
		
		JTextArea noChangeText = MedeComponentFactory.createTextAreaLabel(MedeResources.INBOX_CHANGED_MAPPING_COLOR_CODE_NO_CHANGE);
		int noChangeWidth = SwingUtilities.computeStringWidth(
				Toolkit.getDefaultToolkit().getFontMetrics(noChangeText.getFont()), noChangeText.getText());
		add(noChangeText);
		noChangeText.setBounds(x, y, noChangeWidth, noChangeText.getPreferredSize().height);
		
		y += noChangeText.getPreferredSize().height;
		x = insets.left + 10;
		
		
		// Same pattern as the rows above: an opaque square with the new-entity color, then its
		// text 19 pixels further right.
		JLabel newColorSquare = new JLabel();
		newColorSquare.setBorder(COLOR_SQUARE_BORDER);
		newColorSquare.setBackground(AbstractInboxView.COLOR_NEW);
		newColorSquare.setOpaque(true);
		add(newColorSquare);
		newColorSquare.setBounds(x, y, COLOR_SQUARE_WIDTH, COLOR_SQUARE_HEIGHT);
		
		x += COLOR_SQUARE_WIDTH + HORIZONTAL_SPACING;
		
		JTextArea newText = MedeComponentFactory.createTextAreaLabel(MedeResources.INBOX_CHANGED_MAPPING_COLOR_CODE_NEW);
		int newWidth = SwingUtilities.computeStringWidth(
				Toolkit.getDefaultToolkit().getFontMetrics(newText.getFont()), newText.getText());
		add(newText);
		newText.setBounds(x, y, newWidth, newText.getPreferredSize().height);
		
		y += newText.getPreferredSize().height;
		x = insets.left + 10;
		
		
		// The deleted row is the last; the x and y updates after it are not read again.
		JLabel deletedColorSquare = new JLabel();
		deletedColorSquare.setBorder(COLOR_SQUARE_BORDER);
		deletedColorSquare.setBackground(AbstractInboxView.COLOR_DELETED);
		deletedColorSquare.setOpaque(true);
		add(deletedColorSquare);
		deletedColorSquare.setBounds(x, y, COLOR_SQUARE_WIDTH, COLOR_SQUARE_HEIGHT);
		
		x += COLOR_SQUARE_WIDTH + HORIZONTAL_SPACING;
		
		JTextArea deletedText = MedeComponentFactory.createTextAreaLabel(MedeResources.INBOX_CHANGED_MAPPING_COLOR_CODE_DELETED);
		int deletedWidth = SwingUtilities.computeStringWidth(
				Toolkit.getDefaultToolkit().getFontMetrics(deletedText.getFont()), deletedText.getText());
		add(deletedText);
		deletedText.setBounds(x, y, deletedWidth, deletedText.getPreferredSize().height);
		
		y += deletedText.getPreferredSize().height;
		x = insets.left + 10;
		
	}
	
}
