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
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Panels that provides text field for term search, and list present search results.
 */
public class HierarchyTermSearchPanel extends JPanel implements 
																ActionListener,
																DocumentListener,
																KeyListener,
																MouseListener
																
{
	//========================================================================
	// Class Constants
	//========================================================================
	/** Left padding for layout of the term panel */
	public static final int LEFT_PADDING = 0;
	/** Right padding for layout of the term panel */
	public static final int RIGHT_PADDING = 0;

	//========================================================================
	// Data Members
	//========================================================================
	/**
	 * The Hierarchy that this term search panel is associated with.
	 */
	protected Hierarchy tree;
	
	/** UI: A blurb of text reading "Find term:" */
	protected JLabel termSearchLabel;
	
	/** UI: A text field to be used for searching by term. */
	protected JTextField termSearchTextField;

	/** UI: A button for initiating a term search. */
	protected JButton termSearchButton;
	
	/** Results of searching for matching terms by term. */
	protected JList matchingTermsList;

	/** The scroller for the matching terms list */
	protected JScrollPane matchingTermsScroller;
	
	/** The Y position of the matchin terms list */
	protected int termsScrollerY = 95;

	/** The height the list will eventually be - will be 0 until a search is done. */
	protected int termsListHeight = 0;

	/** Informs the users that we are processing their request. */
	protected JLabel pleaseWaitLabel;

	/** 
	 * Informs the users that we are finding the node paths to
	 * (dynamically), the selected node.
	 */
	protected JLabel findingNodeLabel;
	
	/** Notifies the user that matching terms were found. */
	protected JLabel matchingTermsFoundLabel;
	
	/** Notifies the user that no matching terms were found. */
	protected JLabel noMatchingTermsLabel;
		
	/** The generic term search node that was selected. */
	protected HierarchyNodeData currentSelectedTerm = null;
	
	/** The term panel's width */
	protected int width = 0;

	/** The term panel's height */
	protected int height = 0;
	
	/** The base font lo use for the panel */
	protected Font font;
	
	/** The background color to use for the panel */
	protected Color background;
	
	/** The foreground color to use for the panel */
	protected Color foreground;
		
	
	//========================================================================
	// Constructors and Destructors
	//========================================================================
	
	/**
	 * The HierarchyTermSearchPanel constructor
	 * 
	 * @param tree       Hierarchy this term search panel belongs to.
	 * @param bgColor    The background color of the term panel.
	 * @param fgColor    The foreground color of the term panel.
	 * @param panelFont  The font used for term panel.
	 * @param width      The term panel's width.
	 * @param height     The term panel's height.
	 */
	public HierarchyTermSearchPanel(Hierarchy tree, Color bgColor, Color fgColor, Font panelFont, int width, int height)
	{
		// A null layout manager means every child is placed by hand with setLocation or setBounds;
		// nothing moves on its own when the panel is resized.
		super(null);
		setOpaque(true);
		setBackground(bgColor);
		// super.setSize is called because the overridden setSize reads termSearchTextField, which
		// has not been created yet at this point.
		super.setSize(width, height);
		
		this.tree = tree;
		background = bgColor;
		foreground = fgColor;
		font = panelFont;
		this.width = width;
		this.height = height;
				
		// Add the term search label
		termSearchLabel = new JLabel("Find term:");
		termSearchLabel.setFont(panelFont);
		termSearchLabel.setBorder(null);
		termSearchLabel.setBackground(bgColor);
		termSearchLabel.setForeground(fgColor);
		termSearchLabel.setOpaque(true);
		termSearchLabel.setSize(termSearchLabel.getPreferredSize());
		add(termSearchLabel);
		termSearchLabel.setLocation(LEFT_PADDING, 0);
	
		// Add the term search text field.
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
		// The text field always spans the full panel width minus the paddings, at y = 20 with a
		// height of 18; setSize repeats this same rule when the panel is resized.
		termSearchTextField.setBounds(LEFT_PADDING, 20, width - LEFT_PADDING - RIGHT_PADDING, 18);
		termSearchTextField.requestFocus();

		// Add the term search button.
		termSearchButton = createSmallSubMenuButton("search", "process-term-search");
		add(termSearchButton);
		// The button is created hidden and is shown only while the field holds text (see
		// updateTermSearchButton).
		termSearchButton.setVisible(false);
		termSearchButton.setLocation(LEFT_PADDING, 46);
		
		// Create the please wait label - used when searching for terms.
		if (InsightConstants.USE_RESOURCE_BUNDLE == true) {
			// When resource bundles are on, only this label is locale-aware; the other status
			// labels always keep their fixed English text.
			pleaseWaitLabel = createLabel(new KeyString("T_SEARCHING_UC"), bgColor, fgColor, panelFont);
		}
		else {
			pleaseWaitLabel = createLabel("Searching...", bgColor, fgColor, panelFont);
		}
		// The "Searching..." label shares y = 46 with the search button, so processTermSearch
		// takes the button out before it adds this label.
		pleaseWaitLabel.setLocation(LEFT_PADDING, 46);

		// Create the "no matching terms" label.
		noMatchingTermsLabel = createLabel("No matching terms found.", bgColor, fgColor, panelFont);
		// The three status labels below all sit at y = 75, so only one of them may be added to the
		// panel at a time.
		noMatchingTermsLabel.setLocation(LEFT_PADDING, 75);

		// Create the matching terms found label.
		matchingTermsFoundLabel = createLabel("Matching terms found:", bgColor, fgColor, panelFont);
		matchingTermsFoundLabel.setLocation(LEFT_PADDING, 75);

		// Create the "finding path" label.
		findingNodeLabel = createLabel("Finding node...", bgColor, fgColor, panelFont);
		findingNodeLabel.setLocation(LEFT_PADDING, 75);

		termSearchTextField.requestFocus();
	}

	//========================================================================
	// Public Methods
	//========================================================================
	public void setSize(int newWidth, int newHeight)
	{
		// Relayout runs only when the size actually changes, so repeated calls with the same size
		// cost nothing.
		if (newWidth != width || newHeight != height) 
		{
			width = newWidth;
			height = newHeight;

			super.setSize(width, height);

			termSearchTextField.setBounds(LEFT_PADDING, 20, width - LEFT_PADDING - RIGHT_PADDING, 18);

			if (matchingTermsScroller != null) {
				// The scroller is capped at the space below termsScrollerY. For example, with a
				// height of 300 and a list needing 400, the scroller gets 300 - 95 = 205 and
				// scrolls; a list needing 120 gets exactly 120.
				if (termsListHeight > height - termsScrollerY) {
					matchingTermsScroller.setBounds(LEFT_PADDING, termsScrollerY, width - LEFT_PADDING - RIGHT_PADDING, height - termsScrollerY);
				}
				else {
					matchingTermsScroller.setBounds(LEFT_PADDING, termsScrollerY, width - LEFT_PADDING - RIGHT_PADDING, termsListHeight);
				}

				matchingTermsScroller.doLayout();
				matchingTermsScroller.invalidate();
				matchingTermsScroller.validate();
				matchingTermsScroller.repaint();
			}

			repaint();
			Repainter.repaintImmediately();
		}
	}
	
	/**
	 * Selects the text in the term search text field
	 */
	public void focusTextField()
	{
		termSearchTextField.selectAll();
		termSearchTextField.requestFocus();
	}
	
	/**
	 * Prepares everything for a term search, then calls processTermSearch
	 */
	public void setTextFieldAndProcess(String text)
	{
		termSearchTextField.setText(text);
		focusTextField();
		processTermSearch();
	}
	
	//========================================================================
	// Interface Methods
	//========================================================================
	public void changedUpdate(DocumentEvent e)
	{
	}

	public void insertUpdate(DocumentEvent e)
	{
		// This check ignores events coming from any other document this panel might also be
		// listening to.
		if (e.getDocument() == termSearchTextField.getDocument()) {
			updateTermSearchButton();
		}
	}
	
	public void removeUpdate(DocumentEvent e)
	{
		if (e.getDocument() == termSearchTextField.getDocument()) {
			updateTermSearchButton();
		}
	}
	
	public void keyPressed(KeyEvent e) 
	{ 
	}

	public void keyTyped(KeyEvent e) 
	{ 
	}


	public void keyReleased(KeyEvent e) 
	{
		if (e.getSource() == termSearchTextField) 
		{
			InsightResourceBundle irb = InsightResourceBundleManager.getInstance().getInsightResourceBundle();
			// Enter starts a search only when P_USE_IME is 0 (the default). With an input method
			// active, Enter may be committing composed text rather than asking for a search.
			if (e.getKeyCode() == KeyEvent.VK_ENTER && irb.getInteger("P_USE_IME", 0) == 0) 
			{
				if (termSearchTextField.isEnabled() 
					&& !termSearchTextField.getText().equals("")
					&& termSearchButton != null) 
				{
					processTermSearch();
				}
			}

			// The key event is consumed on every key release in the field, not only on Enter.
			e.consume();
		}
	}
	
	public void actionPerformed(ActionEvent e) 
	{
		String command = e.getActionCommand();
		if (command.equals("process-term-search")) 
		{
			processTermSearch();
		}
	}


	public void mouseClicked(MouseEvent e)
	{
		// A click that lands outside any row gives -1 from locationToIndex, and in that case no
		// node lookup happens.
		if (e.getSource() == matchingTermsList) 
		{
			int selectedIndex = matchingTermsList.locationToIndex(e.getPoint());
			if (selectedIndex != -1) 
			{
				// The item comes from getSelectedValue rather than from the clicked index; this
				// assumes the click has already updated the list selection.
				HierarchyNodeData selectedTerm = (HierarchyNodeData)matchingTermsList.getSelectedValue();
				debugOut("'" + selectedTerm + "' selected.");
				currentSelectedTerm = selectedTerm;
				findNode(currentSelectedTerm);
			}
			
			// Release the terms list selection & focus the text field.
			focusTextField();
		}
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}
	

	//========================================================================
	// Protected Methods
	//========================================================================
			
	/**
	 * Processes and initiates a term search.
	 */
	protected void processTermSearch()
	{
		// The disabled field works as a guard against starting a second search while one is
		// running; it is enabled again at the end of this block. Empty text never starts a search.
		if (termSearchTextField.isEnabled() && !termSearchTextField.getText().equals("")) 
		{
			// Prepare the panel for term seach.
			termSearchTextField.setEnabled(false);
			// Each child is removed before it is added, so repeated searches never put the same
			// component in twice. pleaseWaitLabel is removed first for the same reason.
			remove(termSearchButton);
			if (matchingTermsScroller != null) {
				remove(matchingTermsScroller);
			}
			remove(noMatchingTermsLabel);
			remove(matchingTermsFoundLabel);
			remove(pleaseWaitLabel);
			add(pleaseWaitLabel);
			repaint();
			// The search below is synchronous on the calling thread, so the "Searching..." label
			// is painted immediately; otherwise it would not appear until the search had finished.
			Repainter.repaintImmediately();

			// Search HMS for term matches.
			String term = termSearchTextField.getText();
			// Only the first 50 matches, starting at record 0, are requested, and no total count
			// is asked for.
			Vector nodeData = HierarchyUtilities.doTermSearch(tree.getHierarchyName(), term, 0, 50, null);
			
			// Handle the results of the search.
			if (nodeData == null) 
			{
				remove(pleaseWaitLabel);
				add(noMatchingTermsLabel);
			}
			else 
			{
				remove(pleaseWaitLabel);
				add(matchingTermsFoundLabel);
	
				// Show terms list.
				matchingTermsList = new JList(nodeData);
				matchingTermsList.setFont(font);
				matchingTermsList.setBackground(background);
				matchingTermsList.setForeground(foreground);
				matchingTermsList.setSelectionBackground(CollectionConfiguration.HIGHLIGHT_COLOR);
				matchingTermsList.setSelectionForeground(background);
				matchingTermsList.setSize(matchingTermsList.getPreferredSize());
				matchingTermsList.addMouseListener(this);
				
				matchingTermsScroller = new JScrollPane(matchingTermsList);
				matchingTermsScroller.setBorder(new MatteBorder(1, 1, 1, 1, CollectionConfiguration.RULE_COLOR));
				matchingTermsScroller.getVerticalScrollBar().setUnitIncrement(CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);
				add(matchingTermsScroller);

				// Figure out the proper size for the matching terms scrolller.
				termsListHeight = 2 + matchingTermsList.getCellBounds(0, nodeData.size() - 1).height;
				if (termsListHeight > height - termsScrollerY) {
					matchingTermsScroller.setBounds(LEFT_PADDING,
													termsScrollerY, 
													width - LEFT_PADDING - RIGHT_PADDING, 
													height - termsScrollerY);
				}
				else {
					matchingTermsScroller.setBounds(LEFT_PADDING,
													termsScrollerY,
													width - LEFT_PADDING - RIGHT_PADDING,
													termsListHeight);
				}

				matchingTermsScroller.doLayout();
				matchingTermsScroller.invalidate();
				matchingTermsScroller.validate();
				matchingTermsScroller.repaint();
			}
			
			// reset everything
			add(termSearchButton);
			updateTermSearchButton();
			// The text field is removed and added again after the other components, which moves it
			// to the end of the panel's child order.
			remove(termSearchTextField);
			add(termSearchTextField);
			repaint();
			Repainter.repaintImmediately();
			// The field is re-enabled last, so no second search can start while this one is still
			// tidying up the panel.
			termSearchTextField.setEnabled(true);
			termSearchTextField.selectAll();
			termSearchTextField.requestFocus();
		}
	}
	
	/**
	 * Finds a node path from its root node to the specified node, 
	 * then expands to that node.
	 */
	protected void findNode(HierarchyNodeData nodeData)
	{
		// Find the path to the specified node.
		remove(matchingTermsFoundLabel);
		// As in processTermSearch, the label is painted first because the path search blocks until
		// the server replies.
		add(findingNodeLabel);
		repaint();
		Repainter.repaintImmediately();

		Vector treePath = HierarchyUtilities.doTreePathSearch(nodeData);
		if (treePath != null && tree != null) {
			// A null tree or a failed lookup only writes a debug message; the panel still goes
			// back to showing the matches.
			tree.expandToNode(treePath, nodeData);
		}
		else {
			debugOut("Unable to find path to node '" + nodeData + "'");
		}
		
		remove(findingNodeLabel);
		add(matchingTermsFoundLabel);
		repaint();
		Repainter.repaintImmediately();
	}

	/**
	 * Conditionally shows or hides the term search button 
	 * depending on the presence or absence of a search term.
	 */
	protected void updateTermSearchButton() 
	{
		// Any non-empty text shows the button, including text that is only whitespace.
		termSearchButton.setVisible(!termSearchTextField.getText().equals(""));
	}

	/**
	 * Creates standard setup for a small sub-menu-style button.
	 */
	protected JButton createSmallSubMenuButton(String label, String action)
	{
		JButton aButton = new RolloverButton(new ValueString(label));
		aButton.setFont(CollectionConfiguration.BUTTON_FONT);
		aButton.setOpaque(true);  
		aButton.setFocusPainted(false);
		aButton.setActionCommand(action);
		aButton.addActionListener(this);
		// The button width is fixed at 105 and does not come from the label's preferred size.
		aButton.setSize(105, CollectionConfiguration.MENU_HEIGHT);
		aButton.setHorizontalAlignment(SwingConstants.LEFT);

		return aButton;
	}

	/**
	 * Creates standard setup for an opaque, borderless label.
	 */
	protected JLabel createLabel(String text, Color background, Color foreground, Font font)
	{
		JLabel aLabel = new JLabel(text);
		aLabel.setBackground(background);
		aLabel.setForeground(foreground);
		aLabel.setFont(font);
		aLabel.setOpaque(true);
		aLabel.setBorder(null);
		aLabel.setSize(aLabel.getPreferredSize());

		return aLabel;
	}

	/**
	 * Creates standard setup for an opaque, borderless, locale-aware label.
	 */
	protected JLabel createLabel(KeyString text, Color background, Color foreground, Font font)
	{
		JLabel aLabel = new LocaleAwareJLabel(new ResourceBundleString[] {text});	
		aLabel.setBackground(background);
		aLabel.setForeground(foreground);
		aLabel.setFont(font);
		aLabel.setOpaque(true);
		aLabel.setBorder(null);
		aLabel.setSize(aLabel.getPreferredSize());

		return aLabel;
	}

	/**
	 * Writes a debug message prefixed with the class name.
	 */
	public static void debugOut(String s)
	{
		// Level 2 is the default debug level for this class.
		debugOut(s, Debug.MEDIUM);
	}

	/**
	 * Writes a debug message prefixed with the class name at the given level.
	 */
	public static void debugOut(String s, int level)
	{
		Debug.debugOut("HierarchyTermSearchPanel: " + s, level);
	}
}
