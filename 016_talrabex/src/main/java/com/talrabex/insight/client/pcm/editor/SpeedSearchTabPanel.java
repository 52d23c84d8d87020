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
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SpeedSearchTabPanel extends JPanel implements
ActionListener, ListSelectionListener, MouseListener
{

	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

	public static void debugOut(String s, int level)
	{
		Debug.debugOut("SpeedSearchTabPanel: " + s, level);
	}

	//////////

	//All of our button action commands
	protected static String COMMAND_SELECT = "command-select";
	protected static String COMMAND_LISTALL = "command-list-all";
	protected static String COMMAND_CLOSE = "command-close";

	protected static final int BUTTON_HEIGHT = 22;
	protected static final int BUTTON_WIDTH = 109;
	protected static final int BUTTON_SPACING = 120;
	protected static final int ROW_SPACING = 12;



	protected JLabel speedSearchLabel;

	protected JTextArea speedSearchMessage;
	//below 2 buttons are displayed after the search results are gathered
	protected JButton processSpeedSearchButton;
	protected JButton selectButton;

	protected JButton closeButton;
	protected static final ImageIcon PASSIVE_CLOSE_ICON =
			CoreUtilities.getIcon("images/passive-close-x-icon.gif");
	protected static final ImageIcon ROLLOVER_CLOSE_ICON =
			CoreUtilities.getIcon("images/rollover-close-icon.gif");

	protected EntityType entityType = null;
	protected EntitySearchQuery entitySearchQuery;
	//create the gatherer which gets all the data
	protected EntityListGatherer entityListGatherer = null;
	protected ResultsController resultsController = null;

	protected CriterionValue[] uniqueElements;
	protected JList searchUniqueList;
	protected ScrollList searchUnique;
	protected SearchListController fieldElementPanel = null;

	protected PersonalCollectionsSearchView searchView = null;

	public SpeedSearchTabPanel(PersonalCollectionsSearchView searchView)
	{
		// The null layout makes all placement happen by hand in doLayout.
		super(null);
		this.searchView = searchView;
		setBorder(new EmptyBorder(5,5,5,5));
		speedSearchLabel = MedeComponentFactory.createLabel(
				MedeResources.SPEED_SEARCH_LABEL);
		add(speedSearchLabel);

		closeButton = MedeComponentFactory.createImageButton(PASSIVE_CLOSE_ICON,
				ROLLOVER_CLOSE_ICON, ROLLOVER_CLOSE_ICON, COMMAND_CLOSE, null, this);

		add(closeButton);

		speedSearchMessage = MedeComponentFactory.createTextAreaLabel("");
		speedSearchMessage.setWrapStyleWord(true);
		processSpeedSearchButton = MedeComponentFactory.createRolloverButton(
				MedeResources.SPEED_SEARCH_LIST_ALL_BUTTON_LABEL, COMMAND_LISTALL,
				this, 0);
		selectButton = MedeComponentFactory.createRolloverButton(
				MedeResources.SPEED_SEARCH_SELECT_BUTTON_LABEL, COMMAND_SELECT,
				this, 0);
		selectButton.setEnabled(false);
		add(processSpeedSearchButton);
		add(selectButton);

		setBackground(UIMapManager.getStyle("default").getBackground());

	}

	/**
	 * Get the preferred size of this panel.
	 * @return Dimension of the size of this panel
	 */
	public Dimension getPreferredSize()
	{
		// The preferred size is whatever size the panel already has, so the parent has to size it.
		return this.getSize();
	}


	/**
	 * Perform layout of this panel.  All of the children components are layed out
	 * based on the size of this component and their own preferred sizes.
	 */
	public void doLayout()
	{
		Insets insets = this.getInsets();


		int xPos = insets.left;
		int yPos = insets.top;
		int width = this.getWidth() - (insets.left + insets.right);
		int height = this.getHeight() - (insets.top + insets.bottom);

		int textWidth = SwingUtilities.computeStringWidth(
				Toolkit.getDefaultToolkit().getFontMetrics(speedSearchLabel.getFont()),
				speedSearchLabel.getText()
		);

		speedSearchLabel.setBounds(
				xPos,
				yPos,
				textWidth,
				speedSearchLabel.getPreferredSize().height
		);

		// The close button starts 5 pixels left of the inner width, so it sits against the right
		// edge and may stick out past it.
		closeButton.setBounds(
				width - 5,
				yPos,
				closeButton.getPreferredSize().width,
				closeButton.getPreferredSize().height
		);

		yPos += speedSearchLabel.getHeight() + ROW_SPACING;


		processSpeedSearchButton.setBounds(xPos,
				yPos,
				BUTTON_WIDTH,
				BUTTON_HEIGHT);

		// The select button starts BUTTON_SPACING after the list-all button, leaving an 11 pixel
		// gap at 120 minus 109.
		selectButton.setBounds(((xPos + BUTTON_SPACING)),
				yPos,
				BUTTON_WIDTH,
				BUTTON_HEIGHT);

		yPos += selectButton.getHeight() + ROW_SPACING;


		if (searchUnique!=null)
		{
			// The result list fills the rest of the height below the two button rows.
			searchUnique.setBounds(xPos,
					yPos,
					width,
					height-(yPos));
		}

		textWidth = SwingUtilities.computeStringWidth(
				Toolkit.getDefaultToolkit().getFontMetrics(speedSearchMessage.getFont()),
				speedSearchMessage.getText()
		);

		if (speedSearchMessage != null)
		{

			// The message gets the same top as the result list; the two are never shown at once,
			// since each results path adds only one of them.
			speedSearchMessage.setBounds(xPos,
					yPos,
					width,
					speedSearchLabel.getHeight());
			speedSearchMessage.doLayout();
			// Setting the bounds first gives the text area its width, so its preferred height then
			// covers the wrapped lines.
			speedSearchMessage.setSize(speedSearchMessage.getWidth(),
					speedSearchMessage.getPreferredSize().height);
		}
	}


	/**
	 * An action occurred.
	 * @param evt ActionEvent which occurred
	 */
	public void actionPerformed(ActionEvent evt)
	{
		String command = evt.getActionCommand();
		debugOut("Action " + command);

		//user has clicked on the Select button
		if (command.equals(COMMAND_SELECT))
		{
			setAsSelected();
			if (fieldElementPanel instanceof AbstractEntityElementPanel )
			{
				((AbstractEntityElementPanel) fieldElementPanel).getInputComponent().requestFocus();
			}
		}
		else if (command.equals(COMMAND_LISTALL))
		{
			//user has clicked the ListAll button

			startSpeedSearch(fieldElementPanel, "", entityType);

			if (fieldElementPanel instanceof AbstractEntityElementPanel)
			{
				((AbstractEntityElementPanel) fieldElementPanel).getInputComponent().requestFocus();
			}
		}
		else if (command.equals(COMMAND_CLOSE))
		{
			// Closing is handed to the owning field panel; this panel does not hide itself.
			fieldElementPanel.closeSpeedSearch();
		}



	}

	/**
	 * Update this panel's UI stuff.
	 */
	public void startSpeedSearch(SearchListController panel, EntityType entityType)
	{
		// The field's current text is used as the search prefix; COMMAND_LISTALL passes an empty
		// string instead.
		startSpeedSearch(panel, panel.getSearchText(), entityType);
	}

	/**
	 * Update this panel's UI stuff.
	 */
	public void startSpeedSearch(SearchListController panel, String searchText, EntityType entityType)
	{

		this.entityType = entityType;
		fieldElementPanel = panel;

		String speedSearchText = searchText;
		int entityTypeID = entityType.getEntityTypeID();

		//request focus back on to the inputComponent
		if (fieldElementPanel instanceof AbstractEntityElementPanel)
		{
			((AbstractEntityElementPanel) fieldElementPanel).getInputComponent().requestFocus();
		}

		//remove the buttons and make them available later;
		remove(processSpeedSearchButton);
		// Every view of the previous search is removed here; the results callback adds back the
		// buttons and either the list or the message.
		remove(selectButton);
		if (searchUnique != null)
		{
			remove(searchUnique);
		}

		if (speedSearchMessage != null)
		{
			remove(speedSearchMessage);
		}



		if (resultsController !=null)
		{
			remove(resultsController);
		}

		//remove the old results controller if exists
		resultsController = null;
		//add a new results controller
		resultsController = new ResultsController(
				searchView,
				"item");

		//set the outline size
		int rcX = 10;
		// The results controller is placed at fixed coordinates and cut down so it does not run
		// past the bottom of the panel.
		int rcY = 68;

		int rcWidth = 225;
		int rcHeight = resultsController.getPreferredHeight();

		if (rcHeight > (getHeight() - rcY))
		{
			rcHeight = getHeight() - rcY;
		}

		resultsController.setBounds(rcX, rcY, rcWidth, rcHeight);
		resultsController.doLayout();
		add(resultsController);

		repaint();

		Repainter.repaintImmediately();


		if (entityListGatherer != null)
		{
			// The previous gatherer is flagged as no longer needed before a new one is started, so
			// an earlier search still running can be told to stop.
			entityListGatherer.setStillNeeded(false);
		}

		entityListGatherer=new EntityListGatherer(searchView,
				entityTypeID,
				resultsController,
				this, panel.getField(),speedSearchText, -1);

		entityListGatherer.start();
		repaint();
		Repainter.repaintImmediately();

	}


	/**
	 * Replace the list with an empty one and disable the buttons.
	 */
	public void clearList()
	{
		if (resultsController !=null)
		{
			searchUniqueList = new JList();

			//send a mouse-exited event to the close button without firing
			//its action event
			closeButton.dispatchEvent(
					new MouseEvent(closeButton,
							MouseEvent.MOUSE_EXITED,
							System.currentTimeMillis(),
							0,
							0,
							0,
							0,
							false));
			// Both buttons stay disabled until entityListResultsReceived turns the list-all button
			// back on, and the select button waits for a list selection.
			if (processSpeedSearchButton !=null)
			{
				processSpeedSearchButton.setEnabled(false);
			}
			if (selectButton !=null)
			{
				selectButton.setEnabled(false);
			}

			if (searchUnique!=null)
			{
				remove(searchUnique);
			}

			searchUnique = new ScrollList();
			searchUnique.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			searchUnique.addList(searchUniqueList);

			remove(resultsController);
			// Adding at index 0 puts the buttons first in the child order, ahead of the list.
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
	 * This is a method called by the EntityListGatherer to send back its results.
	 * @param results list of Unique Item Elements
	 */
	public void entityListResultsReceived(CriterionValue[] results)
	{
		// A null or empty result takes the no-results path, which shows the message in place of a
		// list.
		if (results != null && results.length > 0)
		{

			uniqueElements = results;
			resultsController.setFormattingResultsMessage();
			repaint();
			Repainter.repaintImmediately();


			// Every set of results gets a new JList, so a selection from an earlier search cannot
			// still be present.
			searchUniqueList = new JList(uniqueElements);

			searchUniqueList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			searchUniqueList.addListSelectionListener(this);
			searchUniqueList.addMouseListener(this);
			searchUniqueList.setFont(CollectionConfiguration.BUTTON_FONT);
			searchUniqueList.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
			searchUniqueList.setBackground(CollectionConfiguration.TEXT_COLOR);
			searchUniqueList.setBorder(new EmptyBorder(0,3,0,3));
			// A fixed cell width of 219 keeps items inside the 225 pixel wide area, since
			// horizontal scrolling is turned off.
			searchUniqueList.setSize(219,searchUniqueList.getHeight());
			searchUniqueList.setFixedCellWidth(219);

			//turn off autoscrolling of the list
			searchUniqueList.setAutoscrolls(false);

			//create a ScrollList without a horizontal scroll bar
			if (searchUnique != null)
			{
				remove(searchUnique);
			}
			searchUnique = new ScrollList();


			searchUnique.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			//add the JList to the ScrollList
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
			//no results case

			remove(resultsController);
			String speedText = "";
			//the search text can be null
			if (fieldElementPanel.getSearchText() !=null)
			{
				speedText = fieldElementPanel.getSearchText();
			}


			//if search text was typed, the message names it;
			//otherwise a plain "no data found" message is shown
			if(speedText.length()>0)
			{

				speedSearchMessage.setText(MedeResources.get(
						MedeResources.SPEED_SEARCH_NO_DATA_BEGINING__WITH_FOUND, speedText));



			}
			else
			{
				speedSearchMessage.setText(MedeResources.SPEED_SEARCH_NO_DATA_FOUND);
			}

			add(speedSearchMessage);

			add(processSpeedSearchButton, 0);

			// A mouse-exited event is sent so the rollover button drops its highlight after being
			// re-added under the pointer.
			processSpeedSearchButton.dispatchEvent(
					new MouseEvent(processSpeedSearchButton,
							MouseEvent.MOUSE_EXITED,
							System.currentTimeMillis(),
							0,
							0,
							0,
							0,
							false));
			repaint();

		}
		// The list-all button is turned back on in both paths, whether results were found or not.
		if (processSpeedSearchButton !=null)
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
	 * Value has changed event in the search Unique list.
	 * @param e ListSelectionEvent
	 */
	public void valueChanged(ListSelectionEvent e)
	{

		//if no list item is selected from the JList , disable the select button
		selectButton.setEnabled(searchUniqueList.getSelectedValue() != null);


	}


	private void setAsSelected()
	{

		// Select does nothing until there is a list with a chosen item.
		if (searchUniqueList== null || searchUniqueList.getSelectedValue() == null)
		{
			return;
		}

		fieldElementPanel.setSearchText(searchUniqueList.getSelectedValue().toString());
	}

	/**
	 *    Mouse clicked.
	 *           @param   e MouseEvent
	 */
	public void mouseClicked(MouseEvent e)
	{

		// A double click puts the value into the field directly, the same as pressing the select
		// button.
		if(e.getSource() == searchUniqueList && e.getClickCount() == 2)
		{
			if (searchUniqueList.getSelectedValue() != null)
			{
				fieldElementPanel.setSearchText(searchUniqueList.getSelectedValue().toString());
			}
		}
	}

	/**
	 *    Mouse exited.
	 *           @param   e MouseEvent
	 */
	public void mouseExited(MouseEvent e)
	{


	}

	/**
	 *    Mouse entered.
	 *           @param   e MouseEvent
	 */
	public void mouseEntered(MouseEvent e)
	{



	}

	/**
	 * Mouse pressed.
	 * @param e MouseEvent
	 */
	public void mousePressed(MouseEvent e)
	{
		if (e.getSource() == searchUniqueList)
		{
			// Focus goes back to the field's input so typing can carry on while the user picks
			// from the list.
			if (fieldElementPanel instanceof AbstractEntityElementPanel)
			{
				((AbstractEntityElementPanel) fieldElementPanel).getInputComponent().requestFocus();
			}
		}

	}

	public void mouseReleased(MouseEvent e)
	{
	}



}
