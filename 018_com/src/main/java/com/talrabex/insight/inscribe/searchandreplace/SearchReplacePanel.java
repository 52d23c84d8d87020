package com.talrabex.insight.inscribe.searchandreplace;

import com.talrabex.insight.inscribe.EntityManager;
import com.talrabex.insight.inscribe.EntitySearchController;
import com.talrabex.insight.inscribe.MedeBasicTextArea;
import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedeDesktopPane;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.MedeTabFocusManager;
import com.talrabex.insight.inscribe.MedeWindow;
import com.talrabex.insight.inscribe.MedeWindowListener;
import com.talrabex.insight.inscribe.SearchListener;
import com.talrabex.insight.inscribe.editor.DataEditorWindow;
import com.talrabex.insight.inscribe.medemetal.MedeMetalTheme;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.ResultsProgressListener;
import com.talrabex.insight.server.StringCriterionValue;
import com.talrabex.insight.server.inscribe.EntityField;
import com.talrabex.insight.server.inscribe.EntityKey;
import com.talrabex.insight.server.inscribe.EntitySearchQuery;
import com.talrabex.insight.server.inscribe.EntityType;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
 * This is the main panel for Inscribe's 'Search and Replace'
 * feature.  It handles all communication between the various
 * components.
 *
 */

public class SearchReplacePanel extends JPanel implements ActionListener, ItemListener, DocumentListener,
		MedeWindowListener, SearchListener, ResultsProgressListener
{
	/** String command to trigger a replace. */
	public static final String COMMAND_REPLACE = "command-replace";

	/** String command to trigger a replace all. */
	public static final String COMMAND_REPLACE_ALL = "command-replace-all";

	/** String command to trigger a find next. */
	public static final String COMMAND_FIND_NEXT = "command-find-next";

	/** String command to cancel the search/replace. */
	public static final String COMMAND_CANCEL = "command-cancel";

	/** String command to close the panel/window */
	public static final String COMMAND_CLOSE = "command-close";

    /**
     * Convenience method for calling <code>debugOut</code> with a debug level of 2.
     * @param message the <code>String</code> to print to <code>stdout</code>.
     */
    public static void debugOut(String message)
    {
        debugOut(message, Debug.MEDIUM);
    }

    /**
     * Convenience method for calling <code>debugOut</code> and including the name of the class.
     * @param message the <code>String</code> to print to <code>stdout</code>.
     * @param dbgLvl the debug level to use.
     */
    public static void debugOut(String message, int dbgLvl)
    {
        Debug.debugOut("SearchReplacePanel: " + message, dbgLvl);
    }


	/** A reference to the parent window.
	*/
	protected SearchReplaceWindow window;

	/** The manager object in charge of coupling(in real time) server data with the GUI.
	 */
	protected EntityManager manager;

	/** The controller that runs the search query against the server.
	 */
	protected EntitySearchController entitySearchController;

	/** To keep track if a search and replace request has been cancelled. */
	protected boolean cancelled = false;

	/** A flag to keep track of whether or not the search engine has found
	 * a record and is awaiting approval by the user to make a change.
	 */
	protected boolean awaitingConfirmation = false;

	/** This is set to true during replace all mode. */
	protected boolean replaceAll = false;

	/** This is set to true when the replace button is pressed while a change
	* is awaiting confirmation.
	*
	* @see #findNextButtonPressed
	*/
	protected boolean replaceButtonPressed = false;

	/** Same as { #replaceButtonPressed} except that it keeps track of the find next button. */
	protected boolean findNextButtonPressed = false;

	/** The{ SearchReplaceThread} that does the replacing. */
	protected SearchReplaceThread srThread;

	/** The number of records currently found by the search. */
	protected int resultCount;

	/** The drop down with all the entity type names in it. */
	protected JComboBox entityTypesBox;

	/** The drop down with a list of all the fields deliminted by the selection in <code>entityTypesBox<code>.  */
	protected JComboBox entityFieldsBox;

	/** The label for <code>entityTypesBox<code>.  */
	protected JLabel targetEntityLabel;

	/** The label for <code>entityFieldsBox<code>.  */
	protected JLabel targetFieldLabel;

	/** The label for the text area the user will type in the 'what to find'
	 * expression to.
	 *
	 */
	protected JLabel findWhatLabel;

	/** The label for the text area the user will type in the 'replace with'
	* expression to.
	*
	*/	protected JLabel replaceWithLabel;

	/** Where the user will enter the 'what to find'
	 * expression to.
	 */
	protected JTextField findWhatTextField;

	/** Where the user will enter the 'replace with'
	 * expression to.
	 */
	protected JTextField replaceWithTextField;

	/** Displays what record is being searched. */
	protected JLabel currentEntityLabel;

	/** The label for the value of the currently matched field in the current record. */
	protected JLabel foundValuesLabel;

	/** The label for the value of the currently matched field in the current record with the
	 * replace text applied.
	 */
	protected JLabel replaceValuesLabel;

	/** Contains <code>foundValuesTextArea<code> */
	protected JScrollPane foundValuesScroller;

	/** Contains <code>replacedValuesTextArea<code> */
	protected JScrollPane replacedValuesScroller;

	/** Contains the text displayed below <code>foundValuesLabel<code> */
	protected JTextArea foundValuesTextArea;

	/** Contains the text displayed below <code>replaceValuesLabel<code> */
	protected JTextArea replacedValuesTextArea;

	/** Displays the status to the user. */
	protected JLabel statusLabel;

	/** Displays the status of the current operation to the user.
	 */
	protected JProgressBar progressBar;

	/** Triggers a replace in <code>manager<code> and finds the next match. */
	protected JButton replaceButton;

	/** Triggers a replace of the field in <code>manager<code> that is described by <code>entityTypesBox<code>
	* and <code>entityFieldsBox<code> */
	protected JButton replaceAllButton;

	/** Triggers a search for a next match of the field described in <code>entityTypesBox<code>
	 * and <code>entityFieldsBox<code> */
	protected JButton findNextButton;

	/** Cancels any outstanding requests. */
	protected JButton cancelButton;

	/** Close the panel/window. */
	protected JButton closeButton;

	/** Various JSeparators that visually divide the various parts of the panel into sections. */
	protected JSeparator separatorA, separatorB, separatorC, separatorD;

	/** A reference to all the labels on the panel. */
	protected List labels;

	/** Constructor. */
	public SearchReplacePanel(SearchReplaceWindow parentWindow, EntityManager entityManager)
	{
		// With a null layout, doLayout places every child by hand using absolute bounds.
		super(null);

		window		= parentWindow;
		manager = entityManager;

		setBorder(new EmptyBorder(5, 5, 5, 5));

		// interface elements

		window.addWindowListener(this);

		// server communication

		entitySearchController = new EntitySearchController();
		entitySearchController.addSearchListener(this);
		entitySearchController.addResultsProgressListener(this);

		// Setup labels
		labels = new Vector(4);
		targetEntityLabel = MedeComponentFactory.createLabel(MedeResources.TARGET_ENTITY_TYPE_LABEL);
		targetFieldLabel = MedeComponentFactory.createLabel(MedeResources.TARGET_ENTITY_FIELD_LABEL);

		entityFieldsBox		 = MedeComponentFactory.createDropDown();
		entityTypesBox		 = MedeComponentFactory.createDropDown();
		// The listener is added before the items, so adding the first type also selects it and
		// fills the field list.
		entityTypesBox.addItemListener(this);

		List accessibleEntityTypes = manager.getAccessibleEntityTypes();

		for(int i = 0; (accessibleEntityTypes != null) && (i < accessibleEntityTypes.size()); i++)
		{
			EntityType type = (EntityType) accessibleEntityTypes.get(i);
			entityTypesBox.addItem(type);
		}

		// Preselect the entity type of the front-most data editor window, if any.
		MedeDesktopPane desktop = (MedeDesktopPane) window.getWorkspace().getDesktop();
		List medeWindows = desktop.getMedeWindows();
		int max=99999;
		DataEditorWindow deWin = null;

		for(MedeWindow w : (List<MedeWindow>) medeWindows)
		{
			if(w instanceof DataEditorWindow)
			{
				int position =desktop.getPosition(w);

				if(position < max)
				{
					max = position;
					deWin = (DataEditorWindow)w;
				}
			}
		}

		if(deWin != null)
		{
			EntityType entityType = deWin.getEntityType();
			// Selecting an item fires itemStateChanged, which fills the field drop-down for that
			// type.
			entityTypesBox.setSelectedItem(entityType);
		}

		add(targetEntityLabel);
		add(entityTypesBox);
		add(targetFieldLabel);
		add(entityFieldsBox);

		labels.add(targetEntityLabel);
		labels.add(targetFieldLabel);

		findWhatLabel				= MedeComponentFactory.createLabel(MedeResources.FIND_WHAT_LABEL);
		findWhatTextField		= MedeComponentFactory.createTextField();
		findWhatTextField.getDocument().addDocumentListener(this);

		replaceWithLabel		= MedeComponentFactory.createLabel(MedeResources.REPLACE_WITH_LABEL);
		replaceWithTextField= MedeComponentFactory.createTextField();
		replaceWithTextField.getDocument().addDocumentListener(this);

		add(findWhatLabel);
		add(findWhatTextField);
		add(replaceWithLabel);
		add(replaceWithTextField);

		labels.add(findWhatLabel);
		labels.add(replaceWithLabel);

		currentEntityLabel = MedeComponentFactory.createLabel(MedeResources.get(MedeResources.CURRENT_ENTITY_LABEL, ""));
		foundValuesLabel	 = MedeComponentFactory.createLabel(MedeResources.FOUND_VALUES_LABEL);
		replaceValuesLabel = MedeComponentFactory.createLabel(MedeResources.REPLACE_VALUES_LABEL);

		foundValuesTextArea = MedeComponentFactory.createTextArea();
		replacedValuesTextArea = MedeComponentFactory.createTextArea();

		if(foundValuesTextArea instanceof MedeBasicTextArea)
			((MedeBasicTextArea)foundValuesTextArea).removeUIFocusListeners();

		if(replacedValuesTextArea instanceof MedeBasicTextArea)
			((MedeBasicTextArea)replacedValuesTextArea).removeUIFocusListeners();

		foundValuesTextArea.setEditable(false);
		replacedValuesTextArea.setEditable(false);

		foundValuesTextArea.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		replacedValuesTextArea.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));

		foundValuesScroller = new JScrollPane(foundValuesTextArea);
		replacedValuesScroller = new JScrollPane(replacedValuesTextArea);

		foundValuesScroller.setBorder(BorderFactory.createLineBorder(MedeMetalTheme.TEXT_COLOR,1));
		replacedValuesScroller.setBorder(BorderFactory.createLineBorder(MedeMetalTheme.TEXT_COLOR,1));

		add(currentEntityLabel);
		add(foundValuesLabel);
		add(replaceValuesLabel);
		add(foundValuesScroller);
		add(replacedValuesScroller);

		statusLabel = MedeComponentFactory.createLabel("");

		progressBar = new JProgressBar();
		progressBar.setForeground(MedeMetalTheme.HIGHLIGHT_COLOR);

		add(statusLabel);
		add(progressBar);

		findNextButton = MedeComponentFactory.createRolloverButton(MedeResources.FIND_NEXT_BUTTON_LABEL, COMMAND_FIND_NEXT, this, 0);
		findNextButton.setEnabled(false);

		replaceButton = MedeComponentFactory.createRolloverButton(MedeResources.REPLACE_BUTTON_LABEL, COMMAND_REPLACE, this, 0);
		replaceButton.setEnabled(false);

		replaceAllButton = MedeComponentFactory.createRolloverButton(MedeResources.REPLACE_ALL_BUTTON_LABEL, COMMAND_REPLACE_ALL, this, 0);
		replaceAllButton.setEnabled(false);

		cancelButton = MedeComponentFactory.createRolloverButton(MedeResources.CANCEL_BUTTON_LABEL, COMMAND_CANCEL, this, 0);
		cancelButton.setEnabled(false);

		closeButton = MedeComponentFactory.createRolloverButton(MedeResources.CLOSE, COMMAND_CLOSE, this, 0);
		closeButton.setEnabled(true);

		add(findNextButton);
		add(replaceButton);
		add(replaceAllButton);
		add(cancelButton);
		add(closeButton);

		separatorA = new JSeparator();
		separatorB = new JSeparator();
		separatorC = new JSeparator();
		separatorD = new JSeparator();
		add(separatorA);
		add(separatorB);
		add(separatorC);
		add(separatorD);

		// set the tab focus managers.
		MedeTabFocusManager tfm = new MedeTabFocusManager();
		tfm.add(entityTypesBox);
		tfm.add(entityFieldsBox);
		tfm.add(findWhatTextField);
		tfm.add(replaceWithTextField);

		doLayout();

		// Set focus to the 'what to find' text area.
		SwingUtilities.invokeLater
		(
			new Runnable()
			{
				public void run()
				{
					findWhatTextField.requestFocus();
				}
			}
		);
	}

	/**
	 * Lays out the <code>JComponents<code> in the panel.
	 */
	public void doLayout()
	{
		Insets insets = getInsets();
		int x = insets.left;
		int y = insets.top;
		int w = getWidth()  - insets.left - insets.right;
		int h = getHeight() - insets.top  - insets.bottom;
		int labelWidth = 0;

		// Every label column uses the widest preferred label width, so all input fields start at
		// the same x.
		for(int i=0; i<labels.size(); i++)
		{
			int preferredLabelWidth = ((JComponent)labels.get(i)).getPreferredSize().width;

			if(preferredLabelWidth > labelWidth)
				labelWidth = preferredLabelWidth;
		}

		targetEntityLabel.setBounds(x, y, labelWidth, 20);
		x = x + labelWidth + 5;
		entityTypesBox.setBounds(x, y, w-x, 20);
		entityTypesBox.doLayout();
		x = insets.left;
		y = y + 25;
		targetFieldLabel.setBounds(x, y, labelWidth, 20);
		x = x + labelWidth + 5;
		entityFieldsBox.setBounds(x, y, w-x, 20);
		entityFieldsBox.doLayout();
		x = insets.left;
		y = y + 25;

		separatorA.setBounds(0, y, getWidth(), 2);
		x = insets.left;
		y = y + 7;
		findWhatLabel.setBounds(x, y, labelWidth, 20);
		x = x + labelWidth + 5;
		findWhatTextField.setBounds(x, y, w-x, 20);
		x = insets.left;
		y = y + 25;
		replaceWithLabel.setBounds(x, y, labelWidth, 20);
		x = x + labelWidth + 5;
		replaceWithTextField.setBounds(x, y, w-x, 20);
		y = y + 25;

		separatorB.setBounds(0, y, getWidth(), 2);

		// The bottom block is laid out upward from the panel's bottom edge: buttons 20, a 5 gap,
		// separator 2, a 5 gap, progress 20, a 5 gap, status 18, a 5 gap, and separator 2 give 82
		// pixels above the bottom inset.
		y = getHeight() - insets.bottom - 20 - 5 - 2 - 5 - 20 - 5 - 18 - 5 - 2;
		separatorC.setBounds(0, y, getWidth(), 2);
		x = insets.left;
		y = y + 7;
		statusLabel.setBounds(x, y, w, 18);
		y = y + 18 + 5;
		progressBar.setBounds(x, y, w, 20);

		progressBar.doLayout();
		y = y + 20 + 5;

		separatorD.setBounds(0, y, getWidth(), 2);
		int buttonWidth = 80;
		// Buttons are placed right to left from the right edge, each 80 wide with 5 between them.
		x = w - buttonWidth;
		y = y + 7;
		closeButton.setBounds(x, y, buttonWidth, 20);
		x = x - 80 - 5;
		cancelButton.setBounds(x, y, buttonWidth, 20);
		x = x - 80 - 5;
		replaceAllButton.setBounds(x, y, buttonWidth, 20);
		x = x - 80 - 5;
		replaceButton.setBounds(x, y, buttonWidth, 20);
		x = x - 80 - 5;
		findNextButton.setBounds(x, y, buttonWidth, 20);

		Rectangle mainArea = new Rectangle(insets.left
			, separatorB.getY()+5
			, getWidth()-insets.left - insets.right
			, separatorC.getY()-5 -(separatorB.getY()+5));

		x = insets.left;
		y = separatorB.getY()+5;

		currentEntityLabel.setBounds(x, y, mainArea.width, 18);
		y = y + 18 + 5;
		// The space between the two separators, minus the label and the gaps, is split evenly
		// between the two value areas; the lower area takes whatever is left so rounding does not
		// leave a gap.
		int areaSize = (separatorC.getY()-5-y-5-18-18)/2;
		foundValuesLabel.setBounds(x, y, mainArea.width, 18);
		y = y + 18;

		foundValuesScroller.setBounds(x, y, mainArea.width, areaSize);
		y = y +areaSize + 5;
		replaceValuesLabel.setBounds(x, y, mainArea.width, 18);
		y = y + 18;

		replacedValuesScroller.setBounds(x, y, mainArea.width, separatorC.getY()-5-y);

		refreshLayout(foundValuesScroller);
		refreshLayout(replacedValuesScroller);
	}

	/**
	 * Causes the JScrollPane and all of its components to be
	 * revalidated and rerepainted.
	 */
	protected void refreshLayout(JScrollPane scroller)
	{
		scroller.doLayout();
		scroller.getViewport().doLayout();
		scroller.invalidate();
		scroller.validate();
		scroller.repaint();
		scroller.getVerticalScrollBar().repaint();
		scroller.getHorizontalScrollBar().repaint();
	}

	/**
	 * Does nothing. Part of the SearchListener interface.
	 * @see com.talrabex.insight.inscribe.SearchListener#searchStarted(Object)
	 */
	public void searchStarted(Object source)
	{
		if(source == entitySearchController)
			return;
	}

	/**
	 * Does nothing. Part of the SearchListener interface.
	 * @see com.talrabex.insight.inscribe.SearchListener#searchFinished(Object)
	 */
	public void searchFinished(Object source)
	{
	}

	/**
	 * This is part of the SearchListener interface.  This is where we get
	 * the results of the search.  We then start the search and replace
	 * thread.
	 * @param results
	 * @param totalResults
	 * @param source
	 * @see com.talrabex.insight.inscribe.SearchListener#receiveResults(Object[], int, Object)
	 */
	@Override
	public void receiveResults(Object[] results, int totalResults, Object source)
	{
		// Results that arrive after a cancel are dropped, so a stopped search cannot start a
		// replace thread.
		if((source == entitySearchController) && (!isCancelled()))
		{
			resultCount = totalResults;
			statusLabel.setText(MedeResources.get(MedeResources.RECORDS_FOUND_STATUS_INDICATOR, totalResults));
			startReplacing(InsightUtilities.toVector(results));
		}
	}

	/**
	 * Returns null. Part of the SearchListener interface.
	 * @see com.talrabex.insight.inscribe.SearchListener#getGroupInfo()
	 */
	public GroupInformation getGroupInfo()
	{
		return null;
	}

	/**
	 * Does nothing.
	 *
	 * @see com.talrabex.insight.server.ResultsProgressListener#serverContacted(boolean)
	 */
	public void serverContacted(boolean white)
	{
	}

	/**
	 * Does nothing.
	 *
	 * @see com.talrabex.insight.server.ResultsProgressListener#findingPage()
	 */
	public void findingPage()
	{
	}

	/* (non-Javadoc)
	 * @see ResultsProgressListener#setResultCounts(int, int)
	 */
	public void setResultCounts(int totalResults, int thisPage)
	{
		// The bar's maximum is the size of this page, not the overall total.
		progressBar.setStringPainted(true);
		progressBar.setMinimum(0);
		progressBar.setMaximum(thisPage);
	}

	/**
	 * Updates the progress bar without changing the status text.
	 */
	public void setResultProgress(int count)
	{
		setResultProgress(count, false);
	}

	/**
	 * Updates the number of records found by the search as well as the progress through
	 * the records.
	 * @param count
	 * @param done
	 */
	public void setResultProgress(int count, boolean done)
	{
		if(!isCancelled())
		{
			if(done)
			{
				// count is zero-based, so it is shown plus one, for example record 3 of 10 for
				// count 2.
				statusLabel.setText(MedeResources.get(MedeResources.REPLACING_STATUS_INDICATOR, new String[] {(count+1)+"", getResultsCount()+""}));
			}

			progressBar.setValue(count);
		}

		// Runs even when cancelled, so the layout still refreshes after cancel() resets progress.
		doLayout();
	}

	/**
	 * Does nothing.
	 *
	 * @see com.talrabex.insight.server.ResultsProgressListener#resultLoadComplete()
	 */
	public void resultLoadComplete()
	{
	}

	/**
	 * Does nothing.
	 *
	 * @see com.talrabex.insight.server.ResultsProgressListener#resultLoadFailed()
	 */
	public void resultLoadFailed()
	{
	}

	/**
	* If the thrown event's window is the panel's window, then cancel
	* all operations.
	*
	* @see com.talrabex.insight.inscribe.MedeWindowListener#windowClosing(MedeWindow)
	*/
	public boolean windowClosing(MedeWindow win)
	{
		if(window == win)
		{
			cancel();
		}

		return true;
	}

	/**
	 * Populate the entityFieldsBox with all the fields
	 * in for a existing EntityType.
	 *
	 * @see java.awt.event.ItemListener#itemStateChanged(ItemEvent)
	 */
	public void itemStateChanged(ItemEvent ie)
	{
		if ((ie.getSource() == entityTypesBox) && (ie.getStateChange() == ItemEvent.SELECTED))
		{
			debugOut("Entity type selected: " + entityTypesBox.getSelectedItem());
			entityFieldsBox.removeAllItems();

			EntityType type = (EntityType) entityTypesBox.getSelectedItem();
			List fields = type.getEntityFields();

			for (int i = 0; (fields != null) && (i < fields.size()); i++)
			{
				EntityField field = (EntityField) fields.get(i);
				entityFieldsBox.addItem(field.getField());
			}
		}
	}

	/**
	* Not used.
	*
	* @see javax.swing.event.DocumentListener#changedUpdate(DocumentEvent)
	*/
	public void changedUpdate(DocumentEvent de)
	{
	}

	/**
	* Enables <code>replaceAllButton<code> and <code>findNextButton<code>
	* iff there is some entity type selected, some field selected, no search
	* running, some text in <code>findWhatTextField<code> and some different text
	* in <code>replaceWithTextField<code>.
	*
	* @see javax.swing.event.DocumentListener#insertUpdate(DocumentEvent)
	*/
	public void insertUpdate(DocumentEvent de)
	{
		if((de.getDocument() == findWhatTextField.getDocument()) || de.getDocument() == replaceWithTextField.getDocument())
		{
			// Both buttons are enabled only when both texts are non-empty and different, no search
			// is running, and real type and field items are selected.
			replaceAllButton.setEnabled(findWhatTextField.getText().length() > 0 &&
				replaceWithTextField.getText().length() > 0 && !findWhatTextField.getText().equals(replaceWithTextField.getText()) &&
				!entitySearchController.isSearching() && entityTypesBox.getSelectedItem() instanceof EntityType
				&& entityFieldsBox.getSelectedItem() instanceof Field);
			findNextButton.setEnabled(replaceAllButton.isEnabled());
		}
	}

	/**
	* Enables <code>replaceAllButton<code> and <code>findNextButton<code>
	* iff there is some entity type selected, some field selected, no search
	* running, some text in <code>findWhatTextField<code> and some different text
	* in <code>replaceWithTextField<code>.
	*
	* @see javax.swing.event.DocumentListener#removeUpdate(DocumentEvent)
	*/
	public void removeUpdate(DocumentEvent de)
	{
		if((de.getDocument() == findWhatTextField.getDocument()) || de.getDocument() == replaceWithTextField.getDocument())
		{
			replaceAllButton.setEnabled(findWhatTextField.getText().length() > 0 &&
				replaceWithTextField.getText().length() > 0 && !findWhatTextField.getText().equals(replaceWithTextField.getText()) &&
				!entitySearchController.isSearching() && entityTypesBox.getSelectedItem() instanceof EntityType
				&& entityFieldsBox.getSelectedItem() instanceof Field);
			findNextButton.setEnabled(replaceAllButton.isEnabled());
		}
	}

    /**
     * Gets called when a <code>JButton</code> or drop down menu item that has an
     * <code>ActionListener<code> registered for it gets activated (for instance,
     * a button click).  The appropriate <code>String</code> command is passed
     * to the handler and the appropriate actions are taken.
     * @param ae the event that got triggered
     */
    public void actionPerformed(ActionEvent ae)
    {
		String command = ae.getActionCommand();

		debugOut("Received command: " + command);

		if(command.equals(COMMAND_REPLACE))
		{
			// While a match is waiting, the press is only recorded for changeApproved to pick up;
			// otherwise it starts a new search from scratch.
			if(awaitingConfirmation)
			{
				replaceButtonPressed = true;
			}
			else
			{
				replace();
			}
		}
		else if(command.equals(COMMAND_REPLACE_ALL))
		{
			// Starts a new run if none is waiting; in both cases the flag is set afterwards, so it
			// survives the reset that replace() does and tells changeApproved to approve every
			// match without prompting.
			if(!awaitingConfirmation)
			{
				replace();
			}

			replaceAll = true;
		}
		else if(command.equals(COMMAND_FIND_NEXT))
		{
			if(awaitingConfirmation)
			{
				findNextButtonPressed = true;
			}
			else
			{
				replace();
			}
		}
		else if(command.equals(COMMAND_CANCEL))
		{
			cancel();
		}
		else if(command.equals(COMMAND_CLOSE))
		{
			cancel();
			window.closeWindow();
		}
	}

	/**
	 * Returns the number of records currently found by the search.
	 *
	 * @return The number of records currently found by the search
	 */
	protected int getResultsCount()
	{
		return resultCount;
	}

	/**
	 * Gets called when the user presses the search and replace button or when looping to the next
	 * match after a search has already started.
	 */
	protected void replace()
	{
		// Resets the flags left by a previous run; cancel() sets cancelled to true, so without
		// this reset receiveResults would drop the new results.
		cancelled = false;
		replaceAll = false;

		replaceButton.setEnabled(false);
		replaceAllButton.setEnabled(false);
		findNextButton.setEnabled(false);

		entityTypesBox.setEnabled(false);
		entityFieldsBox.setEnabled(false);
		findWhatTextField.setEditable(false);
		replaceWithTextField.setEditable(false);

		cancelButton.setEnabled(true);

		startSearch();
	}

	/**
	 * If a search and replace request has been cancelled.
	 *
	 * @return True if a search and replace request has been cancelled,
	 * false otherwise.
	 */
	protected boolean isCancelled()
	{
		return cancelled;
	}

	/**
	 * Stops the search and the replace thread and resets the controls.
	 */
	protected void cancel()
	{
		debugOut("Cancel.");

		// The old replace thread is told it is no longer needed and interrupted, so a thread
		// sleeping in changeApproved or between records stops early. The cancelled flag is set
		// last, after the controls are reset.
		entitySearchController.stopSearch();

		if(srThread != null)
		{
			srThread.setStillNeeded(false);

			try
			{
				srThread.interrupt();
			}
			catch(Exception e)
			{}
		}

		replaceButton.setEnabled(false);
		replaceAllButton.setEnabled(true);
		findNextButton.setEnabled(true);

		entityTypesBox.setEnabled(true);
		entityFieldsBox.setEnabled(true);
		findWhatTextField.setEditable(true);
		replaceWithTextField.setEditable(true);

		cancelButton.setEnabled(false);

		setCurrentEntity(null, null, null);

		statusLabel.setText(MedeResources.REPLACE_CANCELLED);
		progressBar.setStringPainted(false);
		// Runs before cancelled is set, so this call still resets the progress value to 0.
		setResultProgress(0);

		cancelled = true;
	}

	/**
	 * This method gets called when a replace request has finished.
	 * @param replaces The number of cases the string to find was found and therefore replaced.
	 */
	protected void replaceComplete(int replaces)
	{
		// Reuses cancel() to stop the thread and reset the controls, then overwrites the cancelled
		// status text with the completion count. It uses the singular resource for exactly 1 and
		// the plural one otherwise, including 0.
		cancel();

		if(replaces == 1)
		{
			statusLabel.setText(MedeResources.get(MedeResources.REPLACE_COMPLETE, replaces));
		}
		else
		{
			statusLabel.setText(MedeResources.get(MedeResources.REPLACE_COMPLETE_PL, replaces));
		}
	}

	/**
	 * Sets what is displayed in <code>currentEntityLabel</code>, <code>foundValuesTextArea</code>
	 * and <code>replacedValuesTextArea</code>.
	 *
	 * @param entityKey
	 * @param oldValue
	 * @param newValue
	 */
	protected void setCurrentEntity(EntityKey entityKey, String oldValue, String newValue)
	{
		if(entityKey != null)
		{
			String entity = "";

			EntityType type = manager.getEntityType(entityKey.getEntityTypeID());

			if(type != null)
				entity = type.getDisplayName()+" "+entityKey.getEntityID();

			currentEntityLabel.setText(MedeResources.get(MedeResources.CURRENT_ENTITY_LABEL, entity));
		}
		else
		{
			currentEntityLabel.setText(MedeResources.get(MedeResources.CURRENT_ENTITY_LABEL, ""));
		}

		if(oldValue != null)
		{
			foundValuesTextArea.setText(oldValue);
			foundValuesTextArea = (JTextArea) doHighlight(foundValuesTextArea, findWhatTextField.getText());
		}
		else
		{
			foundValuesTextArea.setText("");
		}

		refreshLayout(foundValuesScroller);

		if(newValue != null)
		{
			replacedValuesTextArea.setText(newValue);
			replacedValuesTextArea = (JTextArea) doHighlight(replacedValuesTextArea, replaceWithTextField.getText());
		}
		else
		{
			replacedValuesTextArea.setText("");
		}

		refreshLayout(replacedValuesScroller);
	}

	/**
	 * Given a JTextComponent, highlights every occurrence of some text in it.
	 *
	 * @param area
	 * @param toHighlight
	 */
	protected JTextComponent doHighlight(JTextComponent area, String toHighlight)
	{
		Highlighter highLighter = area.getHighlighter();
		DefaultHighlighter.DefaultHighlightPainter painter =  new DefaultHighlighter.DefaultHighlightPainter(MedeMetalTheme.MEDE_WINDOW_BACKGROUND);
		ArrayList indexSets = getSelectedSets(area.getText(), toHighlight);
		IndexSet indexSet;

		for(int i=0; i<indexSets.size(); i++)
		{
			indexSet = (IndexSet) indexSets.get(i);
			try
			{
				// The existing highlights are not removed first, so each call adds to them.
				highLighter.addHighlight(indexSet.getStart(), indexSet.getEnd(), painter);
			}
			catch (BadLocationException ble)
			{
				System.out.println("SearchReplacePanel::doHighlight BadLocationException has been thrown.");
				System.out.println("SearchReplacePanel::doHighlight start["+indexSet.getStart()+"]");
				System.out.println("SearchReplacePanel::doHighlight end["+indexSet.getEnd()+"]");
			}
		}

		return area;
	}

	/**
	 * Returns a list of the indexes inside <code>all<code> that conatin <code>toFind<code>.
	 *
	 * @param all
	 * @param toFind
	 * @return A list of the indexes inside <code>all<code> that conatin <code>toFind<code>
	 */
	protected ArrayList getSelectedSets(String all, String toFind)
	{
		// Matching ignores case, so highlights line up with matches that differ only in case.
		// Indexes are taken from the lowercased text, which assumes lowercasing keeps the length
		// the same.
		all							= all.toLowerCase();
		int allLength		= all.length()-1;
		toFind					= toFind.toLowerCase();
		int toFindLength= toFind.length();
		IndexSet set;
		int from=0;
		int start=0;
		ArrayList possibles = new ArrayList();

		// The loop stops once from reaches length-1. An empty string gives no sets, and an empty
		// toFind would also find nothing, because the loop condition fails at once.
		while(from < allLength)
		{
			start = all.indexOf(toFind, from);

			if(start == -1)
			{
				break;
			}

			// The search continues after the end of each match, so matches do not overlap: "aa"
			// found in "aaaa" gives [0,2) and [2,4).
			from = start + toFindLength;

			set = new IndexSet(start, start + toFindLength);
			possibles.add(set);
		}

		return possibles;
	}

    /**
     * Gets called when the search and replace thread has found a match to the search query and
     * awaits either user confirmation to replace the result or to find the next one.
     * @param key the <code> EntityKey<code> associated with the record the search
     * is paused on.
     * @param nativeValue the unaltered value that will be searched against.
     * @param toReplace the value that will replace the value being searched
     * @return true if the result is approved for replacing or false if not
     */
    protected boolean changeApproved(EntityKey key, String nativeValue,
                                     String toReplace)
    {
		// Runs on the replace thread, not the event thread: it blocks by polling every 100 ms
		// until the user presses Replace, Replace All or Find Next, or the operation is cancelled.
		// Calling it on the event thread would freeze the UI, since the flags it waits on are set
		// by button handlers on that thread.
		int sleepCount = 0;

		awaitingConfirmation = true;

		replaceButton.setEnabled(true);
		replaceAllButton.setEnabled(true);
		findNextButton.setEnabled(true);

		// Wait until the user decides or the operation is cancelled.
		while
		(
			(
				(
					(!replaceAll) &&
					(!replaceButtonPressed) &&
					(!findNextButtonPressed)
				)
			) &&
			(!isCancelled())
		)
		{
			try
			{
				Thread.sleep(100);
			}
			catch(Exception e)
			{
			}
		}

		// Replace and Replace All both count as approval; only Find Next or a cancel rejects the
		// change. The replaceAll flag is left set, so later calls in the same run return at once
		// without waiting.
		boolean approved = (
								(!isCancelled()) &&
								(!findNextButtonPressed)
							);

		// Both one-shot flags are cleared before returning so the next match waits for a fresh
		// button press instead of reusing this one.
		replaceButtonPressed = false;
		findNextButtonPressed = false;

		 // After a cancel, cancel() has already set the buttons for idle use, so they are left
		 // alone here.
		 if(!isCancelled())
		 {
			 replaceButton.setEnabled(false);
			 replaceAllButton.setEnabled(false);
			 findNextButton.setEnabled(false);
		 }

		 awaitingConfirmation = false;

		debugOut("Change approved: " + approved);

		return approved;
	}

	/**
	 * Starts the server query and populates <code>entitySearchController</code> with
	 * the query parameters.
	 */
	protected void startSearch()
	{
		entitySearchController.stopSearch();

		statusLabel.setText(MedeResources.SEARCHING_STATUS_INDICATOR);
		setResultProgress(0);

		entitySearchController.setSearchQuery(getEntitySearchQuery());
		// (-1, -1) is handed to the controller as the page setting, and the search asks for entity
		// IDs only. The replace thread gets the full list of IDs.
		entitySearchController.setPage(-1, -1);
		entitySearchController.setIncludeMediaFiles(false);
		entitySearchController.setEntityIDsOnly(true);

		entitySearchController.startSearch();
	}

	/**
	 * Kicks off the replacing thread and gives it the list of all entity IDs found in the search request.
	 */
	protected void startReplacing(List entityIDs)
	{
		// Only one replace thread is meant to be active; the previous one is told to stop before a
		// new one replaces it.
		if(srThread != null)
		{
			srThread.setStillNeeded(false);
		}

		// The thread gets the field and both texts as they are now. The inputs are not editable
		// during a run, so they cannot change under it.
		srThread = new SearchReplaceThread(manager, entityIDs,
			(Field)entityFieldsBox.getSelectedItem(), findWhatTextField.getText(), replaceWithTextField.getText(), this);
		srThread.start();
	}

	/**
	 * Returns the query that is sent to the server populated with
	 * the search parameters specified in the GUI.
	 */
	protected EntitySearchQuery getEntitySearchQuery()
	{
		EntitySearchQuery esq = new EntitySearchQuery();
		esq.setEntityTypeID(((EntityType)entityTypesBox.getSelectedItem()).getEntityTypeID());

		String what = findWhatTextField.getText();
		Field field = (Field)entityFieldsBox.getSelectedItem();

		FieldCriterion fc = new FieldCriterion();
		// The operator and relationship codes are passed as given to the server's criterion; the
		// find text is the value being compared.
		fc.booleanOperator  = 1;
		fc.setField(field);
		fc.relationship   = 2;
		fc.setEquivalence(new StringCriterionValue(what));

		esq.addFieldCriterion(fc);

		return esq;
	}

	/**
	 * An inner class, instances of which keep
	 * track of the start and the end indices of
	 * a JTextComponent's text that needs to be highlighted.
	 *
	 */
	private class IndexSet
	{
		/** The index in a string that needs to be highlighted. */
		int start;

		/** The index in a string that needs to stop being highlighted. */
		int end;

		/** Constructor. */
		IndexSet(int start, int end)
		{
			this.start = start;
			this.end = end;
		}

		/**
		 * Returns the index in a string that needs to start being highlighted.
		 *
		 * @return the index in a string that needs to start being highlighted.
		 */
		protected int getStart()
		{
			return start;
		}

		/**
		 * Returns the index in a string that needs to stop being highlighted.
		 *
		 * @return the index in a string that needs to stop being highlighted.
		 */
		protected int getEnd()
		{
			return end;
		}
	}
}
