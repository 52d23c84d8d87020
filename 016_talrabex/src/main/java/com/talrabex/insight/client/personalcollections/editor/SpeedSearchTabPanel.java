/*
 * Runs a speed search over one field's values and lets the user copy a found value back into that
 * field, laying out its children by hand because the panel has no layout manager. startSpeedSearch
 * records the field's SearchListController, clears the panel down to the label and close button,
 * shows a fresh PCResultsController and starts a new ValueListGatherer. entityListResultsReceived
 * then replaces that controller with a single-selection list of the values, or with a no-data
 * message when none came back. The Select button or a double-click on the list writes the chosen
 * value's text into the field with setSearchText, and Close hands control back to the field's
 * closeSpeedSearch.
 */
package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.client.ScrollList;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.client.personalcollections.PersonalCollectionManager;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.CriterionValue;
import com.talrabex.insight.server.Debug;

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

/**
 * The panel is its own listener for all three buttons, for list selection changes and for mouse
 * events on the result list.
 */
public class SpeedSearchTabPanel extends JPanel implements ActionListener, ListSelectionListener, MouseListener
{

	/**
	 * Action commands set on the buttons in the constructor; actionPerformed compares against them
	 * with equals.
	 */
	protected static String COMMAND_SELECT = "command-select";
	protected static String COMMAND_LISTALL = "command-list-all";
	protected static String COMMAND_CLOSE = "command-close";

	/**
	 * Pixel sizes used by doLayout; the 120-pixel spacing against a 109-pixel width leaves an
	 * 11-pixel gap between the two buttons.
	 */
	protected static final int BUTTON_HEIGHT = 22;
	protected static final int BUTTON_WIDTH = 109;
	protected static final int BUTTON_SPACING = 120;
	protected static final int ROW_SPACING = 12;

	/**
	 * The rollover icon serves as both the rollover and the pressed icon of the close button.
	 */
	protected static final ImageIcon PASSIVE_CLOSE_ICON = CoreUtilities.getIcon("images/passive-close-x-icon.gif");
	protected static final ImageIcon ROLLOVER_CLOSE_ICON = CoreUtilities.getIcon("images/rollover-close-icon.gif");


	protected JLabel speedSearchLabel;
	protected JTextArea speedSearchMessage;
	protected JButton processSpeedSearchButton;
	protected JButton selectButton;
	protected JButton closeButton;



	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.MEDIUM);
	}

	public static void debugOut(String msg, int level)
	{
	    Debug.debugOut("SpeedSearchTabPanel: " + msg, level);
	}

	/**
	 * Only the newest gatherer is kept; each new search flags the previous one as no longer needed
	 * before replacing it.
	 */
	protected ValueListGatherer entityListGatherer = null;	
	/**
	 * Shown in place of the result list while a search runs, and removed again by clearList or
	 * entityListResultsReceived.
	 */
	protected PCResultsController resultsController = null;
	
	/**
	 * The last non-empty result array, used directly as the data of searchUniqueList.
	 */
	protected CriterionValue[] uniqueElements;
	
	/**
	 * The list and its scroll wrapper are rebuilt for each result rather than reused, so the
	 * listeners exist only on lists built by entityListResultsReceived.
	 */
	protected JList searchUniqueList;
	protected ScrollList searchUnique;
	
	/**
	 * Set by startSpeedSearch; the Close action and setAsSelected dereference it, so a search must
	 * have been started first.
	 */
	protected SearchListController fieldElementPanel = null;	
	
	protected ClearMessageManager clearMessageManager;
	protected PersonalCollectionManager pcManager;


	/**
	 * Both managers are null here, so no message clearing is wired up and each gatherer receives a
	 * null collection manager.
	 */
	public SpeedSearchTabPanel()
	{
		this(null, null);
	}
		
	public SpeedSearchTabPanel(ClearMessageManager clearMessageManager, PersonalCollectionManager manager)
	{
		// A null layout manager leaves all positioning to the overridden doLayout below.
		super(null);

		this.clearMessageManager = clearMessageManager;		
		this.pcManager = manager;
		
		// Clicks on the panel's own background go to the message manager's listener.
		if(clearMessageManager != null) this.addMouseListener(clearMessageManager.getClearMessageMouseListener());

		this.setBorder(new EmptyBorder(5,5,5,5));
		
		// Each resource lookup falls back to the given English default when the key has no
		// translation.
		this.speedSearchLabel = SimpleComponent.createLabel(InsightResourceBundleManager.getInstance().getResourceString("T_SPEED_SEARCH", null, null, "Speed search"));
		this.add(this.speedSearchLabel);

		this.closeButton = SimpleComponent.createImageButton( PASSIVE_CLOSE_ICON, ROLLOVER_CLOSE_ICON, ROLLOVER_CLOSE_ICON, COMMAND_CLOSE, null, this);
		this.add(this.closeButton);

		// Created here but only added to the panel when a search returns no data.
		this.speedSearchMessage = SimpleComponent.createTextAreaLabel("");
		this.speedSearchMessage.setWrapStyleWord(true);

		String btnText = InsightResourceBundleManager.getInstance().getResourceString("T_LIST_ALL", null, null, "list all"); 
		this.processSpeedSearchButton = SimpleComponent.createRolloverButton("List All", COMMAND_LISTALL, this, 0);

		btnText = InsightResourceBundleManager.getInstance().getResourceString("T_SELECT", null, null, "select"); 
		this.selectButton = SimpleComponent.createRolloverButton(btnText, COMMAND_SELECT, this, 0);
		// Stays disabled until valueChanged sees a selected list entry.
		this.selectButton.setEnabled(false);

		this.add(this.processSpeedSearchButton);
		this.add(this.selectButton);
	}


	 /**
	  * Reports the current size, so a parent layout never grows or shrinks the panel based on its
	  * contents.
	  */
	 public Dimension getPreferredSize()
	  {
		  return this.getSize();
	  }

	/**
	 * Stacks three rows from the top inset: label and close button, then the two buttons
	 * ROW_SPACING lower, then the list and message filling the rest. With a top inset of 5 and a
	 * 16-pixel label, the buttons land at 5 + 16 + 12 = 33 and the list at 33 + 22 + 12 = 67.
	 */
	public void doLayout()
	{


		Insets insets = this.getInsets();

		//set vars for location and width/height for everything and then lay them all out together at the end
		int xPos = insets.left; 
		int yPos = insets.top; 
		int width = this.getWidth() - insets.left - insets.right;
		int height = this.getHeight() - insets.top - insets.bottom;


		// set label in top left
		int textWidth = SwingUtilities.computeStringWidth(Toolkit.getDefaultToolkit().getFontMetrics(speedSearchLabel.getFont()), speedSearchLabel.getText());
		this.speedSearchLabel.setBounds(xPos, yPos, textWidth, this.speedSearchLabel.getPreferredSize().height );  

		// set close btn in top right
		this.closeButton.setBounds(width - 5 , yPos, this.closeButton.getPreferredSize().width, this.closeButton.getPreferredSize().height );
		
		// Uses the label height just set by setBounds, so the button row always sits below the
		// label however tall its font makes it.
		yPos += this.speedSearchLabel.getHeight() + ROW_SPACING;

		//then the buttons 
		this.processSpeedSearchButton.setBounds(xPos, yPos, BUTTON_WIDTH, BUTTON_HEIGHT);
		this.selectButton.setBounds(xPos + BUTTON_SPACING, yPos, BUTTON_WIDTH, BUTTON_HEIGHT);
		// increment y
		yPos += this.selectButton.getHeight() + ROW_SPACING;
		
		// The list exists only after clearList or a non-empty result, so before that the area
		// below the buttons is left empty.
		if(this.searchUnique != null){
			this.searchUnique.setBounds( xPos , yPos , width , height - yPos);		
		}

		// set message label in the mainarea if necessary
		int maxWidth = width;
		textWidth = SwingUtilities.computeStringWidth(Toolkit.getDefaultToolkit().getFontMetrics(this.speedSearchMessage.getFont()), this.speedSearchMessage.getText());
		if(this.speedSearchMessage != null )
		{	
				// The text area is first given the full width so it can wrap, then its height is
				// reset to the preferred height that wrapping produces, so multi-line messages are
				// not clipped to one label height.
				this.speedSearchMessage.setBounds(xPos , yPos , maxWidth, this.speedSearchLabel.getHeight());
				this.speedSearchMessage.doLayout();
				this.speedSearchMessage.setSize( this.speedSearchMessage.getWidth(), this.speedSearchMessage.getPreferredSize().height );
		}

	}


	/**
	 * Every action first alerts the message manager, then Select copies the chosen value, List All
	 * restarts the search with empty text, and Close hands back to the field controller.
	 */
	public void actionPerformed (ActionEvent evt)
	{

		String command = evt.getActionCommand();
		debugOut("Action " + command);

		if(this.clearMessageManager != null){
			this.clearMessageManager.alert();
		}

		if (command.equals(COMMAND_SELECT)) //select button
		{
			setAsSelected();
			if (fieldElementPanel instanceof AbstractObjectElementPanel)
			{
				((AbstractObjectElementPanel)fieldElementPanel).getInputComponent().requestFocus();
			}
		}
		else if (command.equals(COMMAND_LISTALL)) //list All button
		{
			// Empty search text asks the gatherer for all values of the field rather than those
			// matching typed text.
			startSpeedSearch(this.fieldElementPanel,"");
			if (fieldElementPanel instanceof AbstractObjectElementPanel)
			{
				((AbstractObjectElementPanel)fieldElementPanel).getInputComponent().requestFocus();
			}
		}
		else if (command.equals(COMMAND_CLOSE))  //close button
		{
			fieldElementPanel.closeSpeedSearch();
		}
	}


	/**
	 * Searches with whatever text the field controller currently holds.
	 */
	public void startSpeedSearch(SearchListController panel) {
		startSpeedSearch(panel, panel.getSearchText());
	}
		
	/**
	 * Replaces whatever the panel shows with a progress controller and starts a fresh gatherer;
	 * panel must be non-null because its field mapping is read for the debug line and the
	 * gatherer.
	 */
	public void startSpeedSearch(SearchListController panel, String searchText) {

		fieldElementPanel = panel;  //so that we know what to call when the user selects "close"

		String speedSearchText = searchText;

		if (fieldElementPanel instanceof AbstractObjectElementPanel)
		{
			((AbstractObjectElementPanel)fieldElementPanel).getInputComponent().requestFocus();	
		}
			

		debugOut("Speed search on " + speedSearchText + " for field "+ panel.getFieldMapping().getDisplayName() );

		// Clear everything currently displayed below the label and the close button
		this.remove (this.processSpeedSearchButton );
		this.remove(this.selectButton);
		if(this.searchUnique != null) this.remove(this.searchUnique);
		if(this.speedSearchMessage != null) this.remove(this.speedSearchMessage);
		if(this.resultsController != null) this.remove(this.resultsController);

		this.resultsController = null;
		//create a results Controller
		this.resultsController = new PCResultsController("item", false);		
		// The controller is placed at fixed coordinates rather than through doLayout, with 68
		// lining it up under the header rows.
		int rcX = 10; //display a little lower so it matches where speedsearch is set up
		int rcY = 68;
		int rcWidth = 225;
		int rcHeight = this.resultsController.getPreferredHeight();

		// Clamps the height to the room below rcY; for example a 300-pixel panel and a preferred
		// height of 400 give 300 - 68 = 232.
		if(rcHeight > getHeight() - rcY ){
			rcHeight = getHeight() - rcY;			
		}


		this.resultsController.setBounds( rcX , rcY , rcWidth , rcHeight);
		this.resultsController.doLayout();

		this.add(this.resultsController);

		// The progress display is repainted before the gatherer is created so it is visible while
		// the search begins.
		repaint();
		Repainter.repaintImmediately();

		if (this.entityListGatherer != null) {
			this.entityListGatherer.setStillNeeded(false);
		}
		
		// create a new group new entity search using the text and the field
		this.entityListGatherer = new ValueListGatherer(this.resultsController, this, panel.getFieldMapping(), speedSearchText, -1, pcManager);
		this.entityListGatherer.start();

		repaint();
		Repainter.repaintImmediately();        

	}

	/**
	 * Does nothing until a search has created a results controller; otherwise it swaps in an empty
	 * list and disables both buttons until the next result.
	 */
	public void clearList(){

		if(this.resultsController != null)
		{
			this.searchUniqueList = new JList();

			//pass a mouse exit to the close button so that its rollover state is reset
			closeButton.dispatchEvent(new MouseEvent(closeButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0,0,0,0,false)); 

			if(this.processSpeedSearchButton != null)this.processSpeedSearchButton.setEnabled(false);
			if(this.selectButton != null)this.selectButton.setEnabled(false);

			if(this.searchUnique != null)this.remove(this.searchUnique);
			this.searchUnique = new ScrollList();
			this.searchUnique.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			debugOut("results searchUniqueList? "+this.searchUniqueList);
			this.searchUnique.addList(this.searchUniqueList);

			this.remove(this.resultsController);
			// Index 0 puts the buttons first in the child order, in front of the list when
			// painted.
			this.add(this.processSpeedSearchButton,0);
			this.add(this.selectButton,0);
			this.add(this.searchUnique);

			if(this.searchUnique != null){
				this.searchUnique.doLayout();
				this.searchUnique.invalidate();
				this.searchUnique.validate();
				this.searchUnique.repaint();
			}

			this.revalidate();
			this.repaint();
			Repainter.repaintImmediately();
			this.repaint();

		}
	}

	/**
	 * A null or empty array takes the no-data branch; otherwise the values become a new
	 * single-selection list replacing the progress controller.
	 */
	public void entityListResultsReceived( CriterionValue[] results) {
		debugOut( "search results recieved ! " + (results != null ? results.length : 0) );
		
	
		if(results != null && results.length > 0)
		{
			
			this.uniqueElements = results;

			//show a formatting message while the result list is built
			this.resultsController.setFormattingResultsMessage();
			repaint();
			Repainter.repaintImmediately();

			this.searchUniqueList = new JList( this.uniqueElements ); 
			this.searchUniqueList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			this.searchUniqueList.addListSelectionListener(this);
			this.searchUniqueList.addMouseListener(this);
			this.searchUniqueList.setFont(CollectionConfiguration.BUTTON_FONT);
			this.searchUniqueList.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
			this.searchUniqueList.setBackground(CollectionConfiguration.TEXT_COLOR);
			this.searchUniqueList.setBorder(new EmptyBorder(0,3,0,3));
			
			// Cells are fixed at 219 pixels wide, and the horizontal scroll bar is turned off
			// below, so long values are clipped rather than scrolled.
			this.searchUniqueList.setSize( 219, this.searchUniqueList.getHeight() );
			this.searchUniqueList.setFixedCellWidth(219);
			this.searchUniqueList.setAutoscrolls(false);

			// create new scrolllist, remove the resultscontroller and add in the results
			if(this.searchUnique != null)this.remove(this.searchUnique);
			this.searchUnique = new ScrollList();
			this.searchUnique.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			this.searchUnique.addList(this.searchUniqueList);

			this.remove(this.resultsController);
			this.add(this.processSpeedSearchButton,0);
			this.add(this.selectButton,0);
			this.add(this.searchUnique);

			this.revalidate();
			this.repaint();      
			Repainter.repaintImmediately();

		}
		else
		{	
			// Only the List All button comes back in this branch, so Select stays hidden until a
			// later search finds values.
			this.remove(this.resultsController);
			//Display a no data found message
			//create a personalized message, substituting the search text if there is one
			if(fieldElementPanel.getSearchText() != null && fieldElementPanel.getSearchText().length() > 0){
				//there was a search word
				String[] speedText = new String[]{fieldElementPanel.getSearchText()};
				// The field's search text is passed as the substitution argument, and the default
				// message embeds the same text.
				speedSearchMessage.setText(InsightResourceBundleManager.getInstance().getResourceString( "T_SPEED_SEARCH_NO_DATA_BEGINING_WITH_FOUND", null, speedText, "No data beginning with " + speedText[0] + " was found."));  
			}
			else
			{
				//no search word
				speedSearchMessage.setText(InsightResourceBundleManager.getInstance().getResourceString( "T_NO_DATA_FOUND", null, null, "No data was found.")); 		
			}
				
			add(speedSearchMessage);
			add(processSpeedSearchButton, 0);
			// Pass a mouse exit to the List All button so that its rollover state is reset
			this.processSpeedSearchButton.dispatchEvent(new MouseEvent(processSpeedSearchButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0,0,0,0,false)); 	        
			repaint();
		}

		// Re-enabled in both branches, undoing the disable done by clearList.
		if(this.processSpeedSearchButton != null)this.processSpeedSearchButton.setEnabled(true);
		// Lays out and repaints the scroll list, then runs the panel's own doLayout so the list
		// gets its row position.
		if(this.searchUnique != null){
			this.searchUnique.doLayout();
			this.searchUnique.invalidate();
			this.searchUnique.validate();
			this.searchUnique.repaint();
			this.doLayout();
		}

		this.repaint();
		Repainter.repaintImmediately();
		this.repaint();
	}


	/**
	 * Select is enabled exactly while the list has a selected value.
	 */
	public void valueChanged(ListSelectionEvent e) {

		this.selectButton.setEnabled( this.searchUniqueList.getSelectedValue() != null);

	}


	/**
	 * Does nothing when no list exists or nothing is selected; otherwise the value's toString
	 * becomes the field's search text.
	 */
	private void setAsSelected() {
		if((this.searchUniqueList != null )&& (this.searchUniqueList.getSelectedValue() != null ))
		{
			this.fieldElementPanel.setSearchText(this.searchUniqueList.getSelectedValue().toString());
		}
	}


	/**
	 * A double-click on a selected list entry copies its value like the Select button; single
	 * clicks only alert the message manager.
	 */
	public void mouseClicked(MouseEvent e) {

		if(this.clearMessageManager != null){
			this.clearMessageManager.alert();
		}

		if (e.getSource() == this.searchUniqueList)
		{  
			if (e.getClickCount() == 2 ) { 
				if( this.searchUniqueList.getSelectedValue() != null )
				{
					this.fieldElementPanel.setSearchText(this.searchUniqueList.getSelectedValue().toString());
				}
			}
		}


	}


	public void mouseEntered(MouseEvent e) { }


	public void mouseExited(MouseEvent e) { }


	/**
	 * Returns focus to the field's input component when the list is pressed, so the user can keep
	 * typing in the field.
	 */
	public void mousePressed(MouseEvent e) { 
		if (e.getSource() == this.searchUniqueList)
		{
			if (fieldElementPanel instanceof AbstractObjectElementPanel)
			{
				((AbstractObjectElementPanel)fieldElementPanel).getInputComponent().requestFocus();	
			}
		}

	}


	public void mouseReleased(MouseEvent e) {	}

}
