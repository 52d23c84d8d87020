/*
 * A Swing panel that looks up entities matching a partial term and lets the user pick one to fill
 * a search field. startSpeedSearch records the calling SearchListController and entity type, swaps
 * the button row for a fresh ResultsController, and starts a new EntityListGatherer. It marks any
 * earlier gatherer as no longer needed first. clearList and entityListResultsReceived later
 * replace that results view with a scrollable list or a no-data message and put the buttons back.
 * A chosen row, taken by the Select button or a double click, is written back with setSearchText.
 */
package com.talrabex.insight.client.pcm.editor;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.MedeComponentFactory;
import com.talrabex.insight.client.MedeResources;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.client.ScrollList;
import com.talrabex.insight.client.SearchListController;
import com.talrabex.insight.client.pcm.PersonalCollectionsSearchView;
import com.talrabex.insight.core.insightwizard.gui.UIMapManager;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.CriterionValue;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.inscribe.EntitySearchQuery;
import com.talrabex.insight.server.inscribe.EntityType;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SpeedSearchTabPanel
	extends JPanel
	implements ActionListener, ListSelectionListener, MouseListener
{
	/**
	 * Action commands given to the buttons and matched by equals in actionPerformed.
	 */
	protected static String COMMAND_SELECT = "command-select";
	protected static String COMMAND_LISTALL = "command-list-all";
	protected static String COMMAND_CLOSE = "command-close";

 	/**
 	 * Fixed pixel geometry for doLayout: the second button starts 120 pixels after the first, so
 	 * two 109-wide buttons leave an 11 pixel gap.
 	 */
 	protected static final int BUTTON_HEIGHT = 22;
	protected static final int BUTTON_WIDTH = 109;
	protected static final int BUTTON_SPACING = 120;
 	protected static final int ROW_SPACING = 12;

	protected static final ImageIcon PASSIVE_CLOSE_ICON = CoreUtilities.getIcon("images/passive-close-x-icon.gif");
	protected static final ImageIcon ROLLOVER_CLOSE_ICON = CoreUtilities.getIcon("images/rollover-close-icon.gif");

	protected JLabel speedSearchLabel;
	protected JTextArea speedSearchMessage;
	protected JButton processSpeedSearchButton;
	protected JButton selectButton;
	protected JButton closeButton;

	/**
	 * Logs at level 2 by default, with a class prefix added by the two-argument form.
	 */
	public static void debugOut(String message)
	{
		debugOut(message, 2);
	}
	public static void debugOut(String message, int level)
	{
		Debug.debugOut("SpeedSearchTabPanel: " + message, level);
	}

	protected EntityType entityType = null;
	protected EntitySearchQuery entitySearchQuery;
	protected EntityListGatherer entityListGatherer = null;
	protected ResultsController resultsController = null;

	protected CriterionValue [] uniqueElements;
	protected JList searchUniqueList;
	protected ScrollList searchUnique;

	protected SearchListController fieldElementPanel = null;
	protected PersonalCollectionsSearchView searchView = null;

	/**
	 * The null layout means every child is placed only by doLayout and by the explicit setBounds
	 * in startSpeedSearch. The message area is created here but added only when a search finds
	 * nothing.
	 */
	public SpeedSearchTabPanel(PersonalCollectionsSearchView searchView)
	{
		super(null);
		this.searchView = searchView;

		setBorder(new EmptyBorder(5,5,5,5));

		speedSearchLabel = MedeComponentFactory.createLabel(MedeResources.SPEED_SEARCH_LABEL);
		add(speedSearchLabel);

		closeButton = MedeComponentFactory.createImageButton(
							PASSIVE_CLOSE_ICON,
							ROLLOVER_CLOSE_ICON,
							ROLLOVER_CLOSE_ICON,
							COMMAND_CLOSE, null, this);
		add(closeButton);

		speedSearchMessage = MedeComponentFactory.createTextAreaLabel("");
		speedSearchMessage.setWrapStyleWord(true);
		processSpeedSearchButton = MedeComponentFactory.createRolloverButton(
							MedeResources.SPEED_SEARCH_LIST_ALL_BUTTON_LABEL,
							COMMAND_LISTALL,
							this,
							SwingConstants.CENTER);
		selectButton = MedeComponentFactory.createRolloverButton(
								MedeResources.SPEED_SEARCH_SELECT_BUTTON_LABEL,
								COMMAND_SELECT,
								this,
								SwingConstants.CENTER);

		// Select stays disabled until valueChanged sees a selected row.
		selectButton.setEnabled(false);
		add(processSpeedSearchButton);
		add(selectButton);

		setBackground(UIMapManager.getStyle("default").getBackground());
	}

	/**
	 * Preferred size is whatever size the parent last set, so it is 0 by 0 until the panel has
	 * been sized.
	 */
	public Dimension getPreferredSize()
	{
		return getSize();
	}
	/**
	 * Stacks rows from the top: title and close button, then the button pair ROW_SPACING below,
	 * then the list or message filling the rest.
	 */
	public void doLayout()
	{
		Insets insets = getInsets();
		int left = insets.left;
		int top = insets.top;
		int width = getWidth() - insets.left - insets.right;
		int height = getHeight() - insets.top - insets.bottom;

		int labelWidth;
		labelWidth = SwingUtilities.computeStringWidth(
			Toolkit.getDefaultToolkit().getFontMetrics(speedSearchLabel.getFont()), speedSearchLabel.getText());

		speedSearchLabel.setBounds(left, top, labelWidth, speedSearchLabel.getPreferredSize().height);
		// The close button's x comes from the content width without adding the left inset: with a
		// 250-wide panel and 5-pixel insets, width is 240 and the button sits at x 235.
		closeButton.setBounds(width - 5, top, closeButton.getPreferredSize().width, closeButton.getPreferredSize().height);
		top += (speedSearchLabel.getHeight() + ROW_SPACING);

		processSpeedSearchButton.setBounds(left, top, BUTTON_WIDTH, BUTTON_HEIGHT);
		selectButton.setBounds(left + BUTTON_SPACING, top, BUTTON_WIDTH, BUTTON_HEIGHT);
		top += (selectButton.getHeight() + ROW_SPACING);

		if (searchUnique != null)
		{
			// The list takes the remaining height; top already includes the top inset and both
			// rows.
			searchUnique.setBounds(left, top, width, height - top);
		}

		labelWidth = SwingUtilities.computeStringWidth(
			Toolkit.getDefaultToolkit().getFontMetrics(speedSearchMessage.getFont()), speedSearchMessage.getText());

		if (speedSearchMessage != null)
		{
			// The message first gets the label's height at full width, and is then resized to the
			// preferred height it reports at that width.
			speedSearchMessage.setBounds(left, top, width, speedSearchLabel.getHeight());
			speedSearchMessage.doLayout();
			speedSearchMessage.setSize(speedSearchMessage.getWidth(), speedSearchMessage.getPreferredSize().height);
		}
	  }

	/**
	 * Select copies the chosen row into the field, and List All reruns the search with an empty
	 * term. Both then return focus to the field's input component. Close is passed to the
	 * controller recorded by the last startSpeedSearch.
	 */
	public void actionPerformed(ActionEvent event)
	{
		String actionCommand = event.getActionCommand();
		debugOut("Action "+actionCommand);

		if (actionCommand.equals(COMMAND_SELECT))
		{
			setAsSelected();

			if (fieldElementPanel instanceof AbstractEntityElementPanel)
			{
				((AbstractEntityElementPanel)fieldElementPanel).getInputComponent().requestFocus();
			}
		}
		else if (actionCommand.equals(COMMAND_LISTALL))
		{
			startSpeedSearch(fieldElementPanel, "", entityType);

			if (fieldElementPanel instanceof AbstractEntityElementPanel)
			{
				((AbstractEntityElementPanel)fieldElementPanel).getInputComponent().requestFocus();
			}
		}
		else if (actionCommand.equals(COMMAND_CLOSE))
		{
			fieldElementPanel.closeSpeedSearch();
		}
	}

	/**
	 * Uses the controller's current text as the partial term.
	 */
	public void startSpeedSearch(SearchListController fieldElementPanel, EntityType entityType)
	{
		startSpeedSearch(fieldElementPanel, fieldElementPanel.getSearchText(), entityType);
	}

	/**
	 * entityType must be non-null because its ID is read at once. Every search clears the buttons,
	 * list and message, so only the title, the close button and the new results view are shown
	 * while the gatherer runs.
	 */
	public void startSpeedSearch(SearchListController fieldElementPanel, String partialTerm, EntityType entityType)
	{
		this.entityType = entityType;
		this.fieldElementPanel = fieldElementPanel;

		int entityTypeID = entityType.getEntityTypeID();

		if (this.fieldElementPanel instanceof AbstractEntityElementPanel)
		{
			((AbstractEntityElementPanel)this.fieldElementPanel).getInputComponent().requestFocus();
		}

		remove(processSpeedSearchButton);
		remove(selectButton);

		if (searchUnique != null)
		{
			remove(searchUnique);
		}

		if (speedSearchMessage != null)
		{
			remove(speedSearchMessage);
		}

		if (resultsController != null)
		{
			remove(resultsController);
		}
		resultsController = null;

		// A new ResultsController is built for every search, and the old one was removed above.
		resultsController = new ResultsController(searchView, "item");

		// Cap the height so the results controller fits within the panel.
		int localX = 10;
		int localY = 68;
		int localWidth = 225;
		int localHeight = resultsController.getPreferredHeight();
		// For example, with a panel height of 200 and a preferred height of 150, the limit is 200
		// - 68 = 132, so the view gets 132.
		if (localHeight > getHeight() - localY)
		{
			localHeight = getHeight() - localY;
		}
		resultsController.setBounds(localX, localY, localWidth, localHeight);
		resultsController.doLayout();
		add(resultsController);
		repaint();
		Repainter.repaintImmediately();

		if (entityListGatherer != null)
		{
			// The previous gatherer is marked as no longer needed before the field is overwritten
			// with the new one.
			entityListGatherer.setStillNeeded(false);
		}

		// This panel, the controller's field and the term are handed to the gatherer.
		entityListGatherer = new EntityListGatherer(
									searchView,
									entityTypeID,
									resultsController,
									this,
									fieldElementPanel.getField(),
									partialTerm,
									-1);

		entityListGatherer.start();

		repaint();
		Repainter.repaintImmediately();
	}


	/**
	 * Does nothing before the first startSpeedSearch, because resultsController is null until
	 * then. Otherwise it shows an empty list with both buttons disabled. The empty JList has no
	 * listeners, so its selection cannot enable Select.
	 */
	public void clearList()
	{
		if (resultsController != null)
		{
			searchUniqueList = new JList();

			// Reset the rollover state of the close button.
			MouseEvent mouseExitedEvent = new MouseEvent(closeButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false);
			closeButton.dispatchEvent(mouseExitedEvent);

			if (processSpeedSearchButton != null)
			{
				processSpeedSearchButton.setEnabled(false);
			}

			if (selectButton != null)
			{
				selectButton.setEnabled(false);
			}

			if (searchUnique != null)
			{
				remove(searchUnique);
			}

			searchUnique = new ScrollList();
			searchUnique.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			searchUnique.addList(searchUniqueList);

			// Removing resultsController is harmless on later calls, because Swing ignores a
			// remove of a component that is not a child.
			remove(resultsController);
			// Index 0 puts the buttons at the top of the z-order, ahead of any list added
			// afterwards.
			add(processSpeedSearchButton, 0);
			add(selectButton, 0);
			add(searchUnique);

			revalidate();
			if (searchUnique != null)
			{
				searchUnique.doLayout();
				searchUnique.invalidate();
				searchUnique.validate();
				searchUnique.repaint();
			}
			repaint();
			Repainter.repaintImmediately();
			repaint();
		}
	}

	/**
	 * Callback with the gathered values. Null and an empty array are both treated as no results.
	 */
	public void entityListResultsReceived(CriterionValue [] uniqueElements)
	{
		if (uniqueElements != null && uniqueElements.length > 0)
		{
			this.uniqueElements = uniqueElements;

			resultsController.setFormattingResultsMessage();
			repaint();
			Repainter.repaintImmediately();

			// The list shows each CriterionValue, allows one selection, and reports to this panel
			// through valueChanged and the mouse handlers.
			searchUniqueList = new JList(this.uniqueElements);
			searchUniqueList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			searchUniqueList.addListSelectionListener(this);
			searchUniqueList.addMouseListener(this);
			searchUniqueList.setFont(CollectionConfiguration.BUTTON_FONT);
			searchUniqueList.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
			searchUniqueList.setBackground(CollectionConfiguration.TEXT_COLOR);
			searchUniqueList.setBorder(new EmptyBorder(0,3,0,3));

			// The list is fixed at 219 pixels wide, and the scroll pane's horizontal bar is turned
			// off, so long values are cut off rather than scrolled.
			searchUniqueList.setSize(219, searchUniqueList.getHeight());
			searchUniqueList.setFixedCellWidth(219);
			searchUniqueList.setAutoscrolls(false);

			if (searchUnique != null)
			{
				remove(searchUnique);
			}

			searchUnique = new ScrollList();
			searchUnique.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			searchUnique.addList(searchUniqueList);

			remove(resultsController);
			add(processSpeedSearchButton, 0);
			add(selectButton, 0);
			add(searchUnique);

			revalidate();
			repaint();
			Repainter.repaintImmediately();
		}
		else
		{
			// In the no-results case only List All returns, and Select stays out of the panel.
			remove(resultsController);
			String searchText = "";
			// A null search text is treated as empty, which selects the generic no-data message.
			if(fieldElementPanel.getSearchText() != null)
			{
				searchText = fieldElementPanel.getSearchText();
			}

			if(searchText.length() > 0)
			{
				speedSearchMessage.setText(MedeResources.get(MedeResources.SPEED_SEARCH_NO_DATA_BEGINING__WITH_FOUND, searchText));
			}
			else
			{
				speedSearchMessage.setText(MedeResources.SPEED_SEARCH_NO_DATA_FOUND);
			}

			add(speedSearchMessage);
			add(processSpeedSearchButton, 0);

			// Reset the rollover state of the list all button.
			MouseEvent exitProcessSpeedSearchButton = new MouseEvent(
				processSpeedSearchButton,
				MouseEvent.MOUSE_EXITED,
				System.currentTimeMillis(),
				0,
				0,
				0,
				0,
				false);

			processSpeedSearchButton.dispatchEvent(exitProcessSpeedSearchButton);
			repaint();
		}

		// List All is re-enabled in both cases, undoing the disable done by clearList.
		if (processSpeedSearchButton != null)
		{
			processSpeedSearchButton.setEnabled(true);
		}

		if (searchUnique != null)
		{
			searchUnique.doLayout();
			searchUnique.invalidate();
			searchUnique.validate();
			searchUnique.repaint();
		}
		repaint();
		Repainter.repaintImmediately();
		repaint();
	}

	/**
	 * Select is enabled only while a row is selected, so clearing the selection disables it again.
	 */
	public void valueChanged(ListSelectionEvent event)
	{
		selectButton.setEnabled(searchUniqueList.getSelectedValue() != null);
	}

	/**
	 * Without a list or a selection this does nothing. Otherwise the row's toString text becomes
	 * the field's search text.
	 */
	private void setAsSelected()
	{
		if ((searchUniqueList != null) && (searchUniqueList.getSelectedValue() != null))
		{
			fieldElementPanel.setSearchText(searchUniqueList.getSelectedValue().toString());
		}
	}

	/**
	 * A double click on a selected row does the same as Select, but focus is not moved.
	 */
	public void mouseClicked(MouseEvent mouseEvent)
	{
		if ((mouseEvent.getSource() == searchUniqueList) &&
				(mouseEvent.getClickCount() == 2) &&
				(searchUniqueList.getSelectedValue() != null))
		{
			fieldElementPanel.setSearchText(searchUniqueList.getSelectedValue().toString());
		}
	}

	public void mouseEntered(MouseEvent event)
	{
	}

	public void mouseExited(MouseEvent event)
	{
	}

	/**
	 * Pressing on the list hands focus back to the field's input component, so typing still goes
	 * to the field.
	 */
	public void mousePressed(MouseEvent event)
	{
		if (event.getSource() == searchUniqueList)
		{
			if ((fieldElementPanel instanceof AbstractEntityElementPanel))
			{
				((AbstractEntityElementPanel)fieldElementPanel).getInputComponent().requestFocus();
			}
		}
	}

	public void mouseReleased(MouseEvent event)
	{
	}
}
