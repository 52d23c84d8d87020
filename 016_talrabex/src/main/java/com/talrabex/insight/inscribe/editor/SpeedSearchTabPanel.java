/*
 * A Swing panel with no layout manager that runs a speed search for a SearchListController and
 * lets the user pick a value from the matches. startSpeedSearch stores the controller and entity
 * type, shows a fresh ResultsController and starts an EntityListGatherer. The gatherer is given
 * this panel, and its results arrive in entityListResultsReceived, which builds a single-selection
 * list inside a ScrollList or shows a no-data message, sometimes with a create button. Button
 * commands are routed through actionPerformed, and list selection and mouse clicks write the
 * chosen value back with setSearchText. The close and create commands use fieldElementPanel
 * without a null check, so startSpeedSearch must run before them.
 */
package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.client.ScrollList;
import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.ResultsController;
import com.talrabex.insight.inscribe.SearchListController;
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

/**
 * Lightweight panel that runs a speed search for an entity element and shows
 * the matching values in a selectable list.
 */
public class SpeedSearchTabPanel
	extends JPanel
	implements ActionListener, ListSelectionListener, MouseListener {

	/**
	 * Action command strings that actionPerformed compares with equals; each button built in the
	 * constructor carries one of them.
	 */
	protected static String COMMAND_SELECT = "command-select";
	protected static String COMMAND_LISTALL = "command-list-all";
	protected static String COMMAND_CLOSE = "command-close";
	protected static String COMMAND_CREATE = "command-create";
	/**
	 * Fixed pixel sizes used by doLayout. BUTTON_SPACING is the x offset of the select button from
	 * the list-all button, so with a width of 109 there is an 11 pixel gap between them.
	 * ROW_SPACING is the vertical gap between rows.
	 */
	protected static final int BUTTON_HEIGHT = 22;
	protected static final int BUTTON_WIDTH = 109;
	protected static final int BUTTON_SPACING = 120;
	protected static final int ROW_SPACING = 12;

	/**
	 * The passive icon is the close button's normal look; the rollover icon is passed twice to
	 * createImageButton below.
	 */
	protected static final ImageIcon PASSIVE_CLOSE_ICON = IconMaker.createImage("images/passive-close-x-icon.gif");
	protected static final ImageIcon ROLLOVER_CLOSE_ICON = IconMaker.createImage("images/rollover-close-icon.gif");

	protected JLabel speedSearchLabel;
	protected JTextArea speedSearchMessage;
	protected JButton processSpeedSearchButton;
	protected JButton selectButton;
	protected JButton closeButton;
	protected JButton createButton;
	
	/**
     * @param s
     */
    public static void debugOut(String s)
    {
        // Messages logged without a level go out at level 2.
        debugOut(s, 2);
    }
	
	/**
     * @param s
     * @param level
     */
    public static void debugOut(String s, int level)
    {
        // Adds the class name as a prefix so the output can be traced to this panel.
        Debug.debugOut("SpeedSearchTabPanel: " + s, level);
    }
    
    /**
     * Set again on every startSpeedSearch call and reused by the list-all, select, close and
     * create actions.
     */
    protected EntityType entityType = null;
    protected EntitySearchQuery entitySearchQuery;
    /**
     * The gatherer for the current search; the previous one is flagged as no longer needed when a
     * new search starts.
     */
    protected EntityListGatherer entityListGatherer = null;
    protected ResultsController resultsController = null;
    /**
     * The last non-empty results array, which is also the model of searchUniqueList.
     */
    protected CriterionValue[] uniqueElements;
    protected JList searchUniqueList;
    protected ScrollList searchUnique;
    protected SearchListController fieldElementPanel = null;
    /**
     * May be null; every use of it is guarded by a null check.
     */
    protected ClearMessageManager clearMessageManager;
    
	public SpeedSearchTabPanel(){
		// With no clear message manager, no mouse listener is added and actions skip the alert
		// call.
		this(null);
	}
	
	/**
	 * @param clearMessageManager
	 */
	public SpeedSearchTabPanel(ClearMessageManager clearMessageManager){
		
		// A null layout manager means children are positioned only by the setBounds calls in
		// doLayout and startSpeedSearch.
		super(null);
	
		// save this for later
		this.clearMessageManager = clearMessageManager;
		
		// add a mouse listener
		if( clearMessageManager != null ) {
			// Clicks on the panel background go to the manager's listener.
			addMouseListener(clearMessageManager.getClearMessageMouseListener());
		}
		
		
		// build the panel
		setBorder(new EmptyBorder(5,5,5,5));
		speedSearchLabel = MedeComponentFactory.createLabel(MedeResources.SPEED_SEARCH_LABEL);
		
		this.add(speedSearchLabel);
		
		// This panel is the listener, so a click reaches actionPerformed with COMMAND_CLOSE.
		closeButton = MedeComponentFactory.createImageButton(
			PASSIVE_CLOSE_ICON,
			ROLLOVER_CLOSE_ICON,
			ROLLOVER_CLOSE_ICON,
			COMMAND_CLOSE,
			null,
			this);
			
		this.add(closeButton);
		
		// The message area starts empty and is not added here; only the no-results branch of
		// entityListResultsReceived adds it.
		speedSearchMessage = MedeComponentFactory.createTextAreaLabel("");
		speedSearchMessage.setWrapStyleWord(true);
		
		processSpeedSearchButton = MedeComponentFactory.createRolloverButton(
		    MedeResources.SPEED_SEARCH_LIST_ALL_BUTTON_LABEL, 
		    COMMAND_LISTALL, 
		    this, 
		    0);
			
		selectButton = MedeComponentFactory.createRolloverButton(
		    MedeResources.SPEED_SEARCH_SELECT_BUTTON_LABEL,
		    COMMAND_SELECT, this, 
		    0);
		
		// Stays disabled until valueChanged sees a selected list value.
		selectButton.setEnabled(false);
		
		// Built but not added; it is added only when a validating search finds nothing for a
		// related or vocabulary entity.
		createButton = MedeComponentFactory.createRolloverButton(
		    MedeResources.SPEED_SEARCH_CREATE_BUTTON_LABEL, 
		    COMMAND_CREATE,
		    this,
		    0);
	
		// default buttons
		this.add(processSpeedSearchButton);
		// Only the label, close, list-all and select controls are shown at first.
		this.add(selectButton);
	}

    /**
     * Returns the current size, so the preferred size is whatever the container last assigned; a
     * panel that has never been sized reports 0 by 0.
     */
    public Dimension getPreferredSize(){
		
        Dimension size = getSize();
        
        return size;
    }

    /**
     * Lays out the title, close button, action buttons, search results, message text and create button.
     */
    public void doLayout() {

        // Positions are computed top-down, and yPos advances one row at a time.
        Insets insets = getInsets();

        // usable area inside the border
        int xPos = insets.left; 
        int yPos = insets.top;
        // For a 250 by 300 panel with the 5 pixel border, width is 240 and height is 290.
        int width = getWidth() - insets.left - insets.right;
        int height = getHeight() - insets.top - insets.bottom;
        
        // resize title label
		int textWidth = SwingUtilities.computeStringWidth(
			Toolkit.getDefaultToolkit().getFontMetrics(speedSearchLabel.getFont()), 
			speedSearchLabel.getText());
		// The label is exactly as wide as its measured text.
		speedSearchLabel.setBounds(xPos, yPos, textWidth, speedSearchLabel.getPreferredSize().height);
		
        // resize close button
		closeButton.setBounds(width-5, yPos, closeButton.getPreferredSize().width, closeButton.getPreferredSize().height);
		// Reads the height just set from the preferred size; with a 16 pixel label the next row
		// starts at 5 + 16 + 12 = 33.
		yPos += speedSearchLabel.getHeight() + ROW_SPACING;
        
        // resize process button
		processSpeedSearchButton.setBounds(xPos, yPos, BUTTON_WIDTH, BUTTON_HEIGHT);

        // resize select button
		selectButton.setBounds(xPos+BUTTON_SPACING, yPos, BUTTON_WIDTH, BUTTON_HEIGHT);
		// The buttons are 22 high, so from yPos 33 the next row starts at 33 + 22 + 12 = 67.
		yPos += selectButton.getHeight() + ROW_SPACING;

        // resize the search results
		if( searchUnique != null ) {
			// Fills the rest of the panel; in the example above it is 290 - 67 = 223 pixels tall.
			searchUnique.setBounds(xPos, yPos, width, height - yPos);
		}
		
        // resize the message text area
		textWidth = SwingUtilities.computeStringWidth(Toolkit.getDefaultToolkit().getFontMetrics(speedSearchMessage.getFont()), speedSearchMessage.getText());
		
		if (speedSearchMessage != null) {
			
			// The message first gets the label's height at full width. It is then resized to its
			// preferred height, which is taken after the width is set so that wrapped lines are
			// counted.
			speedSearchMessage.setBounds(xPos, yPos, width, speedSearchLabel.getHeight());
			speedSearchMessage.doLayout();
			speedSearchMessage.setSize(speedSearchMessage.getWidth(), speedSearchMessage.getPreferredSize().height);
			
			// The create button sits below the message.
			yPos += speedSearchMessage.getHeight() + ROW_SPACING;
		}
		
        // resize the create record button
		if( createButton != null ) {
			createButton.setBounds(xPos, yPos, BUTTON_WIDTH, BUTTON_HEIGHT);
		}
	}

	/**
     * @param evt - ActionEvent 
	 */
	public void actionPerformed(ActionEvent evt) {
	    
		String command = evt.getActionCommand();
		
		debugOut("Action " + command);
		
		if( clearMessageManager != null ) {
			// Every command first notifies the manager.
			clearMessageManager.alert();
		}
		
		if (command.equals(COMMAND_SELECT)) {
		    
			// Copies the selected list value into the controller, then returns focus to the input
			// field.
			setAsSelected();
			
			if (fieldElementPanel instanceof AbstractEntityElementPanel) {
				((AbstractEntityElementPanel)fieldElementPanel).getInputComponent().requestFocus();
			}
			
		// list-all shows the full list again
		} else if (command.equals(COMMAND_LISTALL)) {
		    
			// Empty search text with validate false lists every value again.
			startSpeedSearch(fieldElementPanel, "", entityType);
			
			if (fieldElementPanel instanceof AbstractEntityElementPanel) {
				((AbstractEntityElementPanel)fieldElementPanel).getInputComponent().requestFocus();
			}
				
		// close the speed search in the enclosing component
		} else if (command.equals(COMMAND_CLOSE)) {
		    
			// Fails if no search has been started, because fieldElementPanel is still null.
			fieldElementPanel.closeSpeedSearch();
			
		// create a new record for the searched text
		} else if (command.equals(COMMAND_CREATE)) {
		    
		    // Only form element panels can create a record; the call passes the entity type, the
		    // field and the controller's current search text.
		    if (fieldElementPanel instanceof EntityFormElementPanel) {
		        
		        ((EntityFormElementPanel)fieldElementPanel).createNewRecord(
		            ((AbstractEntityElementPanel)fieldElementPanel).getEntityType(),
		            fieldElementPanel.getField(),
		            fieldElementPanel.getSearchText());
		    }
		}
	}
	
	/**
	 * @param panel
	 * @param entityType
	 */
	public void startSpeedSearch(SearchListController panel, EntityType entityType) {

	    // The overloads chain to the four-argument version, which defaults validate to false and
	    // the text to the controller's getSearchText.
	    startSpeedSearch(panel, entityType, false);
	}	    
	    
	/**
	 * @param panel
	 * @param entityType
	 * @param validate
	 */
	public void startSpeedSearch(SearchListController panel, EntityType entityType, 
	        boolean validate) {

	    startSpeedSearch(panel, panel.getSearchText(), entityType, validate);
	}	    

	/**
	 * @param panel
	 * @param searchText
	 * @param entityType
	 */
	public void startSpeedSearch(SearchListController panel, String searchText, 
	        EntityType entityType) {

	    startSpeedSearch(panel, searchText, entityType, false);
	}	    

	/**
	 * @param panel
	 * @param searchText
	 * @param entityType
	 * @param validate
	 */
	public void startSpeedSearch(SearchListController panel, String searchText, 
	        EntityType entityType, boolean validate) {

		// Stored first so that later button actions and incoming results use this search's
		// controller and type.
		this.entityType = entityType;
		
		fieldElementPanel = panel;
		
		String speedSearchText = searchText;
        // entityType must not be null here.
        int entityTypeID = entityType.getEntityTypeID();
		
		// During validation, focus is left where it is.
		if (!validate) {
    		// give focus back to the input field
    		if (fieldElementPanel instanceof AbstractEntityElementPanel) {
    			((AbstractEntityElementPanel)fieldElementPanel).getInputComponent().requestFocus();
    		}
		}

		// remove any existing elements from the window panel
		this.remove(processSpeedSearchButton);
		this.remove(selectButton);
		
		if( createButton != null ) {
			this.remove(createButton);
		}
		if (searchUnique != null) {
			this.remove(searchUnique);
		}
		if (speedSearchMessage != null) {
			this.remove(speedSearchMessage);
		}

        // Any earlier results controller is dropped and replaced.
        if (resultsController != null) {
            this.remove(resultsController);
        }
		
		resultsController = null;

        // The new controller is placed at a fixed 10,68 and is 225 wide, with its height clipped
        // to the panel. A preferred height of 300 in a 250-high panel becomes 250 - 68 = 182.
        resultsController = new ResultsController("item");
        int rcX = 10;
        int rcY = 68;
        int rcWidth = 225;
        int rcHeight = resultsController.getPreferredHeight();
        
        if (rcHeight > getHeight() - rcY) {
            
            rcHeight = getHeight() - rcY;
        }
        
		resultsController.setBounds(rcX, rcY, rcWidth, rcHeight);
		resultsController.doLayout();
		
		// This stays visible until entityListResultsReceived or clearList removes it.
		this.add(resultsController);
		
		this.repaint();
		Repainter.repaintImmediately();
		
		// a quick switch-a-doo for the entity list gatherer
		if( entityListGatherer != null ) {
			// The previous gatherer is flagged as no longer needed before being replaced.
			entityListGatherer.setStillNeeded(false);
		}
		// The gatherer is given this panel as its callback target, along with the field, the
		// search text, -1 and the validate flag.
		entityListGatherer = new EntityListGatherer(
                entityTypeID, 
                resultsController, 
                this, 
                panel.getField(), 
                speedSearchText, 
                -1, 
                validate);

		entityListGatherer.start();
		this.repaint();
		Repainter.repaintImmediately();
	}
	
	/**
	 * Acts only while a results controller exists. It swaps the controller for an empty scrolling
	 * list, disables the action buttons and adds list-all and select again.
	 */
	public void clearList(){
		
		if( resultsController != null ) {
			
			searchUniqueList = new JList<Object>();
	
			// reset the rollover state of the close button
			closeButton.dispatchEvent(new MouseEvent(closeButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
	
			if( processSpeedSearchButton != null ) {
				processSpeedSearchButton.setEnabled(false);
			}
			if( selectButton != null ) {
				selectButton.setEnabled(false);
			}
			if( createButton != null ) {
				createButton.setEnabled(false);
			}
			if( searchUnique != null ) {
				remove(searchUnique);
			}
			
	        searchUnique = new ScrollList();
	        
	        searchUnique.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);        
	        searchUnique.addList(searchUniqueList);
	        
			this.remove(resultsController);
			// Index 0 puts the buttons at the front of the child order.
			this.add(processSpeedSearchButton, 0);
			
			this.add(selectButton, 0);
			this.add(searchUnique);
	
	        revalidate();
	        
	        if ( searchUnique != null ) {
	            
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
	 * @param results
	 * @param searchText
	 * @param validate
	 */
	public void entityListResultsReceived(CriterionValue[] results, String searchText, boolean validate) {
		
		// Becomes true only when validating and some result's toString equals searchText exactly.
		boolean isValid = false;
		
		if( (results != null) && (results.length > 0) ) {
			
			uniqueElements = results;
			
			// Shows the controller's formatting message and forces a repaint so it is seen before
			// the list replaces the controller.
			resultsController.setFormattingResultsMessage();
					
			repaint();
			Repainter.repaintImmediately();		

			// The list model is the results array, and selection is limited to one entry.
			searchUniqueList = new JList<Object>(uniqueElements);
			searchUniqueList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			searchUniqueList.addListSelectionListener(this);
			searchUniqueList.addMouseListener(this);
			searchUniqueList.setFont(CollectionConfiguration.BUTTON_FONT);
			searchUniqueList.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
			searchUniqueList.setBackground(CollectionConfiguration.TEXT_COLOR);
			searchUniqueList.setBorder(new EmptyBorder(0, 3, 0, 3));
			searchUniqueList.setSize(219, searchUniqueList.getHeight());
			searchUniqueList.setFixedCellWidth(219);
			searchUniqueList.setAutoscrolls(false);
			
			if( searchUnique != null ) {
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
	        
	        // A case-sensitive exact match that skips null entries. With results "Oak" and "Oak
	        // Hill" and searchText "Oak", the loop stops at index 0.
	        if (validate && searchText != null) {
	        
		        for (int i = 0; ((results != null) && (i < results.length)); i++) {
		            
	                if (results[i] != null && results[i].toString().equals(searchText)) {
	                    
	                    isValid = true;
	                    break;
	                }
		        }
	        }
		} else {
		    
			// No results: the message uses the controller's current text rather than the
			// searchText argument, and falls back to the generic no-data text when that is empty.
			this.remove(resultsController);

			String speedText = "";
			if (this.fieldElementPanel.getSearchText() != null) {
				speedText = this.fieldElementPanel.getSearchText();
			}
			
			String messageText = null;
			if (speedText != null && speedText.length() > 0) {
			    messageText = MedeResources.get(MedeResources.SPEED_SEARCH_NO_DATA_BEGINING__WITH_FOUND, speedText); 
			} else {
			    messageText = MedeResources.SPEED_SEARCH_NO_DATA_FOUND;
			}
						
			// offer to create a record only for related or vocabulary entities when validating
			if (	validate &&
					this.fieldElementPanel instanceof EntityFormElementPanel &&
					((EntityFormElementPanel)this.fieldElementPanel).isRelatedOrVocabEntity()) {
			
				add(createButton, 0);
				createButton.setEnabled(true);

			    // The details are the field's display name followed by the entity type's display
			    // name.
			    String[] errorDetails = new String[] {this.fieldElementPanel.getField().fieldDisplayName, ((AbstractEntityElementPanel)this.fieldElementPanel).getEntityType().getDisplayName() };
				
			    messageText = messageText + "\n" + MedeResources.get(MedeResources.ENTITY_EDITOR_VALUE_NOT_EXISTS, errorDetails);
			}
			
	        // Shows the message with list-all beside it, and resets the list-all button's rollover
	        // look.
	        speedSearchMessage.setText(messageText);
			add(speedSearchMessage);
			add(processSpeedSearchButton, 0);
			processSpeedSearchButton.dispatchEvent(new MouseEvent(processSpeedSearchButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
			// Called directly because the null layout never lays out children by itself.
			this.doLayout();
			
			repaint();
		}
		
		// List-all is enabled again after every result, undoing the disable in clearList.
		if( processSpeedSearchButton != null ) {
			processSpeedSearchButton.setEnabled(true);
		}

		if( searchUnique != null ) {

	        searchUnique.doLayout();
	        searchUnique.invalidate();
	        searchUnique.validate();
	        searchUnique.repaint();
        }
        repaint();
        Repainter.repaintImmediately();
        repaint();
        
        // For validation, a match selects and scrolls to the entry and writes the text back. Focus
        // returns to the input only when there is more than one result.
        if (validate) {
		
	        if (isValid) {
				
				searchUniqueList.setSelectedValue(searchText, true);
				
				if (clearMessageManager != null) {
				    clearMessageManager.alert();
				}
				
				this.fieldElementPanel.setSearchText(searchText);
				
				if (results != null && results.length > 1) {
					((AbstractEntityElementPanel)this.fieldElementPanel).getInputComponent().requestFocus();
				}
				
	        } else {
	            
				// A mismatch shows the not-in-list dialog only when there were results and some
				// text was entered; the empty case already shows the no-data message.
				if (fieldElementPanel instanceof AbstractEntityElementPanel) {
	
		              if (results != null && results.length > 0 &&
						  searchText != null && searchText.length() > 0) {
					      
					  	((AbstractEntityElementPanel)fieldElementPanel).editorView.validateErrorDialog(
					  	    MedeResources.get(MedeResources.ENTITY_EDITOR_VALUE_NOT_IN_LIST,
					  	    this.fieldElementPanel.getField().fieldDisplayName));
		              }
					
					((AbstractEntityElementPanel)fieldElementPanel).getInputComponent().requestFocus();
				}
	        } 
        }
    }
        
    /**
     * Runs on every selection change, so select stays enabled only while a value is selected.
     */
    public void valueChanged(ListSelectionEvent e) {
		
		// select is only possible while a value is selected
		selectButton.setEnabled(searchUniqueList.getSelectedValue() != null);
    }
    
    /**
     * Does nothing when there is no list or no selection.
     */
    private void setAsSelected() {
    
		if ((searchUniqueList != null) && (searchUniqueList.getSelectedValue() != null)) {
			
			fieldElementPanel.setSearchText(searchUniqueList.getSelectedValue().toString());
			
		}
    }
    
    /**
     * Single clicks only notify the manager. A double click on a selected list entry writes it
     * back like select does, and sets the focus-on-error flag first for form panels.
     */
    public void mouseClicked(MouseEvent e) {

		if( clearMessageManager != null ) {
			clearMessageManager.alert();
		}
		if ((e.getSource() == searchUniqueList) && (e.getClickCount() == 2) && (searchUniqueList.getSelectedValue() != null)) {
			
			if (this.fieldElementPanel instanceof EntityFormElementPanel) {
				
				((EntityFormElementPanel)this.fieldElementPanel).setFocusOnError(true);
			}
			this.fieldElementPanel.setSearchText(searchUniqueList.getSelectedValue().toString());
		}
    }

    /**
     * Empty handlers that the MouseListener interface requires.
     */
    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    /**
     * A press on the list moves keyboard focus back to the input component, so typing continues
     * there.
     */
    public void mousePressed(MouseEvent e) {
		if ((e.getSource() == searchUniqueList) && (fieldElementPanel instanceof AbstractEntityElementPanel)) {
			
			if (fieldElementPanel instanceof EntityFormElementPanel) {
				((EntityFormElementPanel)fieldElementPanel).setFocusOnError(true);
			}
			
			((AbstractEntityElementPanel)fieldElementPanel).getInputComponent().requestFocus();
		}
    }

    public void mouseReleased(MouseEvent e) {
    }

}
