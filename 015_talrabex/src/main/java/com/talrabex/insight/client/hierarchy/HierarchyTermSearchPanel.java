/*
 * A Swing panel with no layout manager that lets the user type a term, runs a term search against
 * the hierarchy named by the tree, and lists the matching HierarchyNodeData results in a scrolling
 * list. Typing in the text field shows or hides the search button. Pressing Enter or clicking the
 * button calls processTermSearch, which swaps status labels and rebuilds the list and its
 * scroller. Clicking a result calls findNode, which asks the Hierarchy to expand to that node.
 * Both processTermSearch and setSize size the scroller from width, height, termsScrollerY and
 * termsListHeight, and the searches are called inline, so each status label is repainted before
 * the call.
 */
package com.talrabex.insight.client.hierarchy;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.FocusableTextField;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.client.RolloverButton;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightResourceBundle;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.ValueString;
import com.talrabex.insight.server.hierarchy.HierarchyNodeData;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.MatteBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The panel is its own listener: it is registered on the text field's document and key events, on
 * the search button's action, and on each results list's mouse events.
 */
public class HierarchyTermSearchPanel extends JPanel implements ActionListener, DocumentListener, KeyListener, MouseListener
{
	/**
	 * Both paddings feed every setLocation and setBounds call, so raising them would shift the
	 * children and narrow the text field and list.
	 */
	public static final int LEFT_PADDING = 0;
	public static final int RIGHT_PADDING = 0;

	protected Hierarchy tree;

	protected JLabel termSearchLabel;
	protected JTextField termSearchTextField;
	protected JButton termSearchButton;

	protected JList matchingTermsList;
	protected JScrollPane matchingTermsScroller;

	// Adjusts how close to the top of the panel the matching terms list starts.
	protected int termsScrollerY = 95;
	/**
	 * Holds the height of all result cells plus 2 after a successful search and stays 0 before
	 * one; setSize reuses it to pick the scroller height.
	 */
	protected int termsListHeight = 0;

	protected JLabel pleaseWaitLabel;
	protected JLabel findingNodeLabel;
	protected JLabel matchingTermsFoundLabel;
	protected JLabel noMatchingTermsLabel;

	/**
	 * Written on each list click; nothing in this panel reads it back apart from passing it to
	 * findNode.
	 */
	protected HierarchyNodeData currentSelectedTerm = null;

	/**
	 * The last applied size, which lets setSize skip calls that change nothing.
	 */
	protected int width = 0;
	protected int height = 0;
	protected Font font;
	protected Color foreground;
	protected Color background;

	public HierarchyTermSearchPanel(Hierarchy tree, Color background, Color foreground, Font font, int width, int height)
	{
		// A null layout means each child shows only with an explicit size and location, which is
		// why every component here is sized by hand and setSize repositions them.
		super(null);
		setOpaque(true);
		setBackground(background);
		// This calls super.setSize rather than the override, which reads termSearchTextField and
		// would throw because the field is still null when width or height differs from the
		// initial 0.
		super.setSize(width, height);

		this.tree = tree;
		this.background = background;
		this.foreground = foreground;
		this.font = font;
		this.width = width;
		this.height = height;

		termSearchLabel = new JLabel("Find term:");
		termSearchLabel.setFont(font);
		termSearchLabel.setBorder(null);
		termSearchLabel.setBackground(background);
		termSearchLabel.setForeground(foreground);
		termSearchLabel.setOpaque(true);
		termSearchLabel.setSize(termSearchLabel.getPreferredSize());
		add(termSearchLabel);
		termSearchLabel.setLocation(LEFT_PADDING, 0);

		termSearchTextField = new FocusableTextField();
		termSearchTextField.setEnabled(true);
		termSearchTextField.setBackground(CollectionConfiguration.TEXT_COLOR);
		termSearchTextField.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
		termSearchTextField.setCaretColor(CollectionConfiguration.WINDOW_BACKGROUND);
		termSearchTextField.setBorder(new MatteBorder(0, 4, 0, 4, CollectionConfiguration.TEXT_COLOR));
		termSearchTextField.setFont(CollectionConfiguration.ALT_TITLE_FONT);
		termSearchTextField.getDocument().addDocumentListener(this);
		termSearchTextField.addKeyListener(this);

		add(termSearchTextField);
		// The text field spans the full width at y 20 with height 18, and setSize repeats the same
		// geometry.
		termSearchTextField.setBounds(LEFT_PADDING, 20, width - LEFT_PADDING - RIGHT_PADDING, 18);

		termSearchTextField.requestFocus();

		// The button starts hidden; updateTermSearchButton shows it only while the field holds
		// text.
		termSearchButton = createSmallSubMenuButton("search", "process-term-search");
		add(termSearchButton);
		termSearchButton.setVisible(false);
		termSearchButton.setLocation(LEFT_PADDING, 46);

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			// Only this label is localized when the resource bundle flag is set; the other labels
			// always use fixed text.
			pleaseWaitLabel = createLabel( new KeyString("T_SEARCHING_UC"), background, foreground, font);
		}
		else
		{
			pleaseWaitLabel = createLabel("Searching...", background, foreground, font);
		}
		// This label shares y 46 with the button, which processTermSearch removes while the search
		// runs.
		pleaseWaitLabel.setLocation(LEFT_PADDING, 46);

		noMatchingTermsLabel = createLabel("No matching terms found.", background, foreground, font);
		// Three status labels share y 75, and the add and remove calls keep only one of them in
		// the panel at a time.
		noMatchingTermsLabel.setLocation(LEFT_PADDING, 75);

		matchingTermsFoundLabel = createLabel("Matching terms found:", background, foreground, font);
		matchingTermsFoundLabel.setLocation(LEFT_PADDING, 75);

		findingNodeLabel = createLabel("Finding node...", background, foreground, font);
		findingNodeLabel.setLocation(LEFT_PADDING, 75);

		termSearchTextField.requestFocus();
	}

	/**
	 * Acts only when a dimension changes, then reapplies the layout rule. For example, with height
	 * 300 there is 300 - 95 = 205 px below termsScrollerY: a 162 px list gets a 162 px scroller,
	 * while a 322 px list gets 205 px and scrolls.
	 */
	public void setSize(int width, int height)
	{
		if (width != this.width || height != this.height)
		{
			this.width = width;
			this.height = height;
			super.setSize(this.width, this.height);

			termSearchTextField.setBounds(LEFT_PADDING, 20, this.width - LEFT_PADDING - RIGHT_PADDING, 18);

			if (matchingTermsScroller != null)
			{
				if (termsListHeight > (this.height - termsScrollerY))
				{
					matchingTermsScroller.setBounds(LEFT_PADDING, termsScrollerY, this.width - LEFT_PADDING - RIGHT_PADDING, this.height - termsScrollerY);
				}
				else
				{
					matchingTermsScroller.setBounds(LEFT_PADDING, termsScrollerY, this.width - LEFT_PADDING - RIGHT_PADDING, termsListHeight);
				}

				// The scroller is laid out and validated again so its viewport and scrollbars
				// follow the new bounds.
				matchingTermsScroller.doLayout();
				matchingTermsScroller.invalidate();
				matchingTermsScroller.validate();
				matchingTermsScroller.repaint();
			}

			repaint();
			Repainter.repaintImmediately();
		}
	}

	public void focusTextField()
	{
		termSearchTextField.selectAll();
		termSearchTextField.requestFocus();
	}

	/**
	 * setText fires document events, so the button's visibility is updated before the search runs.
	 */
	public void setTextFieldAndProcess(String text)
	{
		termSearchTextField.setText(text);
		focusTextField();
		processTermSearch();
	}

	public void changedUpdate(DocumentEvent event)
	{
	}

	public void insertUpdate(DocumentEvent event)
	{
		// Only this panel's own field is handled; insert and remove both keep the button in step
		// with whether the text is empty.
		if (event.getDocument() == termSearchTextField.getDocument())
		{
			updateTermSearchButton();
		}
	}

	public void removeUpdate(DocumentEvent event)
	{
		if (event.getDocument() == termSearchTextField.getDocument())
		{
			updateTermSearchButton();
		}
	}

	public void keyPressed(KeyEvent event)
	{
	}

	public void keyTyped(KeyEvent event)
	{
	}

	public void keyReleased(KeyEvent event)
	{
		// Look for carriage return on text fields.
		if (event.getSource() == termSearchTextField)
		{
		    // Enter starts a search only when the P_USE_IME setting is 0, which is also the
		    // default when the setting is absent. The field must also be enabled and non-empty,
		    // and the button must exist. Every key release on the field is consumed, not only
		    // Enter.
		    InsightResourceBundle insightResourceBundle = InsightResourceBundleManager.getInstance().getInsightResourceBundle();

			if (event.getKeyCode() == KeyEvent.VK_ENTER &&
				insightResourceBundle.getInteger("P_USE_IME", 0) == 0 &&
				termSearchTextField.isEnabled() &&
				!termSearchTextField.getText().equals("") &&
				termSearchButton != null)
			{
				processTermSearch();
			}

			event.consume();
		}
	}

	public void actionPerformed(ActionEvent event)
	{
		// see what command we received
		String command = event.getActionCommand();

		// The button's action command is the only one handled.
		if (command.equals("process-term-search"))
		{
			processTermSearch();
		}
	}

	/**
	 * JList.locationToIndex returns the nearest cell and gives -1 only for an empty model, so a
	 * click below the last row still counts. The node is then taken from the list's current
	 * selection, not from the clicked index.
	 */
	public void mouseClicked(MouseEvent event)
	{
		if (event.getSource() == matchingTermsList)
		{
			// see if they actually selected a node
			if (matchingTermsList.locationToIndex(event.getPoint()) != -1)
			{
				// get the selected node
				HierarchyNodeData selectedValue = (HierarchyNodeData)matchingTermsList.getSelectedValue();
				debugOut("'" + selectedValue + "' selected.");

				currentSelectedTerm = selectedValue;
				findNode(currentSelectedTerm);
			}

			// give focus back to the text field
			focusTextField();
		}
	}

	public void mouseEntered(MouseEvent event)
	{
	}

	public void mouseExited(MouseEvent event)
	{
	}

	public void mousePressed(MouseEvent event)
	{
	}

	public void mouseReleased(MouseEvent event)
	{
	}

	/**
	 * The field is disabled for the whole run, so repeated Enter presses or button clicks are
	 * ignored by this same guard until the field is re-enabled at the end.
	 */
	protected void processTermSearch()
	{
		// don't process the term search if the text field is disabled or
		// contains no text...
		if (termSearchTextField.isEnabled() && !termSearchTextField.getText().equals(""))
		{
			// lock other components out of the process
			termSearchTextField.setEnabled(false);

			// remove components we might add
			remove(termSearchButton);
			// The scroller is null until the first search returns results.
			if (matchingTermsScroller != null)
			{
				remove(matchingTermsScroller);
			}
			// Container.remove does nothing for a child that is not present, so all status
			// components can be cleared without tracking which one is showing.
			remove( noMatchingTermsLabel );
			remove(matchingTermsFoundLabel);
			remove(pleaseWaitLabel);

			// re-add the please wait label
			add(pleaseWaitLabel);

			// force the display to update
			repaint();
			Repainter.repaintImmediately();

			// The search call returns a vector whose entries fill the list; a null result is the
			// only case treated as no match.
			String termSearchText = termSearchTextField.getText();

			// Perform the term search
			Vector treePathsList = HierarchyUtilities.doTermSearch(tree.getHierarchyName(), termSearchText, 0, 50, null);

			// If term search returned nothing
			if (treePathsList == null)
			{
				remove(pleaseWaitLabel);
				add(noMatchingTermsLabel);
			}
			// Otherwise list the matching terms
			else
			{
				remove(pleaseWaitLabel);
				add(matchingTermsFoundLabel);

				// A new list and scroller are built for every search, replacing the ones removed
				// above, and the mouse listener is attached to each new list.
				matchingTermsList = new JList(treePathsList);
				matchingTermsList.setFont(font);
				matchingTermsList.setBackground(background);
				matchingTermsList.setForeground(foreground);
				matchingTermsList.setSelectionBackground(CollectionConfiguration.HIGHLIGHT_COLOR);
				matchingTermsList.setSelectionForeground(background);
				matchingTermsList.setSize(matchingTermsList.getPreferredSize());
				matchingTermsList.addMouseListener(this);

				matchingTermsScroller = new JScrollPane(matchingTermsList);
				matchingTermsScroller.setBorder(new MatteBorder(1, 1, 1, 1, CollectionConfiguration.RULE_COLOR));
				matchingTermsScroller.getVerticalScrollBar().setUnitIncrement( CollectionConfiguration.SCROLL_SPEED_COEFFICIENT );
				add(matchingTermsScroller);

				// The bounds from the first to the last cell cover all rows, and the 2 extra px
				// allow for the scroller's 1 px top and bottom border. For example, 10 rows of 16
				// px give 162.
				Rectangle bounds = matchingTermsList.getCellBounds(0, treePathsList.size() - 1);
				termsListHeight = bounds.height + 2;	//bounds.height is the height of all cells together

				// The scroller is capped at the space left below termsScrollerY; taller lists
				// scroll inside it.
				if (termsListHeight > (height - termsScrollerY))
				{
					matchingTermsScroller.setBounds(LEFT_PADDING, termsScrollerY, width - LEFT_PADDING - RIGHT_PADDING, height - termsScrollerY);
				}
				else
				{
					matchingTermsScroller.setBounds(LEFT_PADDING, termsScrollerY, width - LEFT_PADDING - RIGHT_PADDING, termsListHeight);
				}

				matchingTermsScroller.doLayout();
				matchingTermsScroller.invalidate();
				matchingTermsScroller.validate();
				matchingTermsScroller.repaint();
			}

			// re-add the termSearchButton so that it and the textField are in
			// the proper z-order
			add(termSearchButton);
			// The text was left unchanged, so this normally shows the button again.
			updateTermSearchButton();

			// make sure the text field is on top
			remove(termSearchTextField);
			// Removing and re-adding the field puts it last in the child order, after the list and
			// button.
			add(termSearchTextField);

			// force the display to update
			repaint();
			Repainter.repaintImmediately();

			// enable components for input again
			termSearchTextField.setEnabled(true);
			// The text is selected so that typing again replaces the previous search.
			termSearchTextField.selectAll();
			termSearchTextField.requestFocus();
		}
	}

	/**
	* Looks up the tree path of the searched term and expands the
	* tree to it.
	*
	* @param node - The node data for the term to be selected.
	*/
	protected void findNode(HierarchyNodeData node)
	{
		// remove the matching terms label and add the finding node label
		remove(matchingTermsFoundLabel);
		// While the path lookup runs, the results label is swapped for the finding label; it is
		// restored afterward whether or not a path was found.
		add(findingNodeLabel);

		// force the display to update
		repaint();
		Repainter.repaintImmediately();

		// Get vector designating tree path.
		Vector treePathList = HierarchyUtilities.doTreePathSearch(node);

		// With no path or no tree, the failure is only logged and the list stays as it is.
		if (treePathList != null && tree != null)
		{
			tree.expandToNode(treePathList, node);
		}
		else
		{
			debugOut("Unable to find path to node '" + node + "'");
		}

		// remove the searching node label and re-add the search term label
		remove(findingNodeLabel);
		add(matchingTermsFoundLabel);

		// force the display to update
		repaint();
		Repainter.repaintImmediately();
	}

	protected void updateTermSearchButton()
	{
		// The button is visible exactly when the field holds non-empty text.
		termSearchButton.setVisible(!termSearchTextField.getText().equals(""));
	}

	// Button is not slave to any panel size, rather we are slave to
	// generating the look provided by CollectionConfiguration.
	protected JButton createSmallSubMenuButton(String text, String actionCommand)
	{
		// create the button with rollover support
		JButton menuButton = new RolloverButton(new ValueString(text));
		// The button has a fixed width of 105 and the configured menu height, and this panel
		// receives its action command.
		menuButton.setFont( CollectionConfiguration.BUTTON_FONT );
		menuButton.setOpaque(true);
		menuButton.setFocusPainted(false);

		// set the action command and add an action listener
		menuButton.setActionCommand( actionCommand );
		menuButton.addActionListener(this);

		menuButton.setSize( 105, CollectionConfiguration.MENU_HEIGHT );
		menuButton.setHorizontalAlignment(RolloverButton.LEFT);

		return menuButton;
	}

	/**
	 * The label is sized to its preferred size because the null layout would otherwise leave it 0
	 * by 0 and invisible; callers add and remove it themselves.
	 */
	protected JLabel createLabel(String labelText, Color background, Color foreground, Font font)
	{
		JLabel label = new JLabel(labelText);
		label.setBackground(background);
		label.setForeground(foreground);
		label.setFont(font);
		label.setOpaque(true);
		label.setBorder(null);
		label.setSize( label.getPreferredSize() );

		return label;
	}

	/**
	 * Same as the plain-text label, but the text comes from the resource bundle key through
	 * LocaleAwareJLabel.
	 */
	protected JLabel createLabel(KeyString keyString, Color background, Color foreground, Font font)
	{
		JLabel label = new LocaleAwareJLabel( new ResourceBundleString[] { keyString });
		label.setBackground(background);
		label.setForeground(foreground);
		label.setFont(font);
		label.setOpaque(true);
		label.setBorder(null);
		label.setSize( label.getPreferredSize() );

		return label;
	}

	public static void debugOut(String debugString)
	{
		// Logs at level 2 by default.
		debugOut(debugString, 2);
	}

	public static void debugOut(String debugString, int debugLevel)
	{
		// Every message is prefixed with the class name so its source is clear in the shared debug
		// output.
		Debug.debugOut("HierarchyTermSearchPanel: " + debugString, debugLevel);
	}

}
