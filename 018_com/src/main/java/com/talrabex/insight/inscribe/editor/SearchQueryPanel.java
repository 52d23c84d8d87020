/*
 * Builds a dialog panel for loading, saving, overwriting or deleting named search queries for one
 * entity type, placing every component by hand because it has no layout manager. The constructor
 * reads the saved queries through the search view's file manager and shows them in a list, and
 * doLayout then places each component, or moves it off-screen, according to the current mode.
 * Buttons, the Enter and Escape keys, list selection and double clicks all lead to load, save,
 * overWrite, delete or cancel, which act on the search view and close the parent window. The mode
 * field is the shared state: save switches it to OVERWRITE when a name already exists, and the No
 * button sets it back to SAVE before laying out again.
 */
package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.inscribe.EntitySearchQueryFileManager;
import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.MedeWindow;
import com.talrabex.insight.inscribe.MedeWorkspace;
import com.talrabex.insight.inscribe.medemetal.MedeMetalTheme;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.inscribe.EntitySearchQuery;
import com.talrabex.insight.server.inscribe.EntityType;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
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
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SearchQueryPanel 	extends
								  JPanel 
								implements KeyListener,
										   ActionListener,
										   ListSelectionListener,
										   MouseListener {
								   
	//insets and spacing
	public static final int LEFT_INSET = 0;
	public static final int TOP_INSET = 0;
	public static final int SPACING = 10;

	public static final int H_BUTTON_SPACING = 15;

	//STATIC-VARIABLES
	//modes
	public static final int SAVE = 0;
	public static final int LOAD = 1;
	/**
	 * Mode values held in mode; OVERWRITE is never passed in by the window, and is only reached
	 * from save when the typed name matches a stored query.
	 */
	public static final int OVERWRITE = 2;
	
	//constraints
	protected static String LEFT_PADDING = "  ";
	protected static final int BUTTON_WIDTH = 50;
	protected static final int DELETE_BUTTON_WIDTH = 100;
	
	//commands
	protected static String COMMAND_SAVE = "command-save";
	/**
	 * Action command strings that actionPerformed matches; each button gets its command through
	 * createSmallSubMenuButton.
	 */
	protected static String COMMAND_LOAD = "command-load";
	protected static String COMMAND_CANCEL = "command-cancel";
	protected static String COMMAND_DELETE = "command-delete";

	protected static String COMMAND_YES = "command-yes";
	protected static String COMMAND_NO = "command-no";
	
	//COMPONENTS
	protected JList windowLayoutList;
	protected JLabel instructionLabel;
	protected JLabel currentLayoutsLabel;
	protected JLabel overWriteWarnLabel;
	
	protected JButton okButton;
	protected JButton saveButton;
	protected JButton cancelButton;
	protected JButton deleteButton;
	protected JButton yesButton;
	protected JButton noButton;
	
	protected JScrollPane windowLayoutScroller;
	protected JTextField saveTextbox;

	/**
	 * Saved EntitySearchQuery objects, read once in the constructor to fill the list; doLayout
	 * checks its size, and delete replaces the list's data without changing this Vector.
	 */
	protected Vector layouts;

	protected MedeWorkspace workspace;
	protected MedeWindow parentWindow;	
	protected EntityType entityType;

	protected SearchView searchView;

	/**
	 * Read by doLayout, keyPressed, valueChanged and mouseClicked; save and the No command change
	 * it after construction.
	 */
	protected 	int mode = LOAD;
	
	protected 	EntitySearchQueryFileManager entitySearchQueryFileManager = null;

	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

	public static void debugOut(String s, int level)
	{
		Debug.debugOut("SearchQueryPanel: " + s, level);
	}

	public SearchQueryPanel(MedeWorkspace workspace, 
								 MedeWindow parentWindow,
								 int mode,
								 EntityType entityType,
								 SearchView searchView) {
		// With a null layout manager, every child gets its position from setBounds or setLocation
		// in doLayout.
		super(null);
		super.setOpaque( true );
		this.setBorder(new EmptyBorder(5, 10, 5, 10));
		
		this.mode = mode;
		this.workspace = workspace;
		this.parentWindow = parentWindow;
		this.searchView = searchView;
		this.entityType = entityType;
		// Must be set before getSearchQueries runs on the next line, because that method reads
		// this field.
		this.entitySearchQueryFileManager = searchView.getEntitySearchQueryFileManager();

		//create components
		layouts = getSearchQueries();
		
		// Only LOAD and SAVE set the label, so any other mode leaves instructionLabel null, and
		// the setSize call below then requires one of these two.
		if (mode == LOAD) {
			instructionLabel = MedeComponentFactory.createLabel(
						MedeResources.MEDE_SEARCH_QUERY_LOAD_INSTRUCTIONS);
		
		} else if (mode == SAVE) {
			instructionLabel = MedeComponentFactory.createLabel(
						MedeResources.MEDE_SEARCH_QUERY_SAVE_INSTRUCTIONS);
		}
		instructionLabel.setSize(instructionLabel.getPreferredSize().width, 10);
				
		overWriteWarnLabel = MedeComponentFactory.createLabel("");

		currentLayoutsLabel = MedeComponentFactory.createLabel(
									MedeResources.MEDE_SEARCH_QUERY_LIST_TITLE);
	
		//init text stuff
		saveTextbox = MedeComponentFactory.createTextField();
		// In the text box, Enter saves under the typed name and Escape closes the window, whatever
		// the mode.
		saveTextbox.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				if (evt.getKeyCode() == KeyEvent.VK_ENTER) 
					save();
				else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) 
					cancel();
			}
		});
				
		//add list of layouts and such
		windowLayoutList = new JList(layouts); 
  		windowLayoutList.setFont(MedeMetalTheme.BUTTON_FONT);
		windowLayoutList.setForeground(MedeMetalTheme.MEDE_WORKSPACE_BACKGROUND);
		windowLayoutList.setBackground(MedeMetalTheme.MEDE_SPLASH_BACKGROUND);
		windowLayoutList.setSelectionForeground(MedeMetalTheme.MEDE_WORKSPACE_BACKGROUND);
		windowLayoutList.setSelectionBackground(MedeMetalTheme.HIGHLIGHT_COLOR);
		windowLayoutList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		windowLayoutList.setVisible(true);
		// The panel itself handles the list's key presses, selection changes and double clicks.
		windowLayoutList.addKeyListener(this);
		windowLayoutList.addListSelectionListener(this);
		windowLayoutList.addMouseListener(this);

		windowLayoutScroller = new JScrollPane(windowLayoutList);
		windowLayoutScroller.setHorizontalScrollBarPolicy(
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		windowLayoutScroller.setOpaque(true);
		windowLayoutScroller.getViewport().setOpaque(true);
		
		windowLayoutScroller.setBorder(new MatteBorder( 1, 1, 
									                    1, 1, 
									                   CollectionConfiguration.WINDOW_BACKGROUND));
		windowLayoutScroller.getVerticalScrollBar().setUnitIncrement(
									CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);

		//add menu buttons
		okButton = createSmallSubMenuButton(MedeResources.SELECT_LCASE,
				SearchQueryPanel.COMMAND_LOAD);
		okButton.addActionListener(this);
	
		saveButton = createSmallSubMenuButton(MedeResources.SAVE_LCASE,
				SearchQueryPanel.COMMAND_SAVE);
		saveButton.addActionListener(this);
	
		cancelButton = createSmallSubMenuButton(MedeResources.CANCEL_LCASE,
				SearchQueryPanel.COMMAND_CANCEL);
		cancelButton.addActionListener(this);
	
		deleteButton = createSmallSubMenuButton(
									MedeResources.MEDE_WINDOW_LAYOUT_DELETE_SELECTED,
									SearchQueryPanel.COMMAND_DELETE);
		deleteButton.addActionListener(this);
	
		yesButton = createSmallSubMenuButton(MedeResources.YES_OPTION,
				SearchQueryPanel.COMMAND_YES);
		yesButton.addActionListener(this);
	
		noButton = createSmallSubMenuButton(MedeResources.NO_OPTION,
				SearchQueryPanel.COMMAND_NO);
		noButton.addActionListener(this);
	
		//add to panel
		add(instructionLabel);
		add(currentLayoutsLabel);
		add(overWriteWarnLabel);
		add(windowLayoutScroller);
		add(okButton);
		add(saveButton);
		add(cancelButton);
		add(deleteButton);
		add(yesButton);
		add(noButton);
		add(saveTextbox);	

		// The focus request runs later on the event thread, after construction finishes.
		if (mode == SearchQueryPanel.SAVE) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					saveTextbox.requestFocus();
				}
			});
		}
	}

	/**
	* get the saved search queries for the current entity type
	* @return a Vector with the EntitySearchQuery objects 
	*/
	private Vector getSearchQueries() {
		// Asks the file manager for the entity type's directory name, then returns the queries
		// stored there.
		return entitySearchQueryFileManager.getEntitySearchQueries(
				entitySearchQueryFileManager.getEntityDirNameFromEnitity(entityType));
	}

	/**
	* get the names of the saved search queries
	* @return a Vector with the Strings that are the different query names 
	*/
	private Vector getSearchQueryNames() {
		// Reads the queries again on each call, so the names reflect what is stored now, not the
		// list on screen; entries with a null name are skipped.
		Vector queries = getSearchQueries();
		Vector names = new Vector();
		
		//iterate through & put names in Vector
		if (queries.size() > 0) {
			for(int i = 0 ; i< queries.size(); i++) {
				EntitySearchQuery query = (EntitySearchQuery) queries.get(i);
				if (query.getName() != null) 
					names.add(query.getName());
			}	
		} 
		return names;
	}

 	public int getMode()
	{
		return mode;
	}
	
	/**
	 * Stacks components from the top, moving y down by each height plus SPACING, and pins the
	 * action buttons to the bottom inner edge. Components not used in the current mode are moved
	 * to -1000,-1000 instead of being removed, so changing mode needs only another doLayout.
	 */
	public void doLayout() {
		Insets insets = getInsets();
		int x = insets.left;
		int y = insets.top;
		
		// Inner size after the border insets; for example, a 448 by 367 panel with the 5 and 10
		// pixel empty border gives 428 by 357.
		int saveTextWidth = getWidth() - insets.left - insets.right;
		int saveTextHeight = getHeight() - insets.top - insets.bottom;
		
		Rectangle availableBounds = this.getBounds();
		
		//INSTRUCTIONS
		//set bounds
		instructionLabel.setBounds( x,
		    	                    y,
			                        instructionLabel.getPreferredSize().width,
			                        instructionLabel.getPreferredSize().height);
		y += instructionLabel.getPreferredSize().height + SPACING;
		
		if (mode == SAVE) {
			saveTextbox.setBounds(x, 
								  y,
								  saveTextWidth,	   
								  20);
			y += saveTextbox.getHeight() + SPACING;
		}
	
		if ((mode == LOAD) || (mode == SAVE)) {
			//CURRENT LAYOUT LABEL
			//set bounds
			currentLayoutsLabel.setBounds(
									x,
									y,
									currentLayoutsLabel.getPreferredSize().width,
									currentLayoutsLabel.getPreferredSize().height);
			// The list fills the space from here down to the buttons, its height being the inner
			// height minus y, SPACING and the ok button's height; for example 357 - 80 - 10 - 20 =
			// 247.
			y = y + currentLayoutsLabel.getHeight();

			
			//SCROLLER
		  	windowLayoutScroller.setBounds(
									x,
									y,
									saveTextWidth,
									saveTextHeight - y - SPACING - okButton.getHeight());
			windowLayoutScroller.doLayout();
				
			// Sets the list again as the viewport view and validates the scroller, so the list
			// follows the scroller's new size.
			windowLayoutScroller.setViewportView(windowLayoutList);
			windowLayoutScroller.getViewport().doLayout();

		 	windowLayoutList.doLayout();
			
			windowLayoutScroller.getViewport().doLayout();	
			windowLayoutList.repaint();

        	windowLayoutScroller.invalidate();
        	windowLayoutScroller.validate();
        	windowLayoutScroller.repaint();

			y= y + windowLayoutScroller.getHeight();
			
			// With no saved queries the select button is disabled, and nothing in this method
			// enables it again.
			if(layouts.size() < 1) {
				okButton.setEnabled(false);
			}
		}

		//SAVE BUTTON	
		if (mode == SAVE) {
			// The buttons share the bottom row, using the ok button's preferred height; delete
			// starts BUTTON_WIDTH + H_BUTTON_SPACING = 65 pixels to the right of save.
			saveButton.setEnabled(true);
			saveButton.setBounds(
									x,
									(saveTextHeight - okButton.getPreferredSize().height),
									BUTTON_WIDTH,
									okButton.getPreferredSize().height);
			
			deleteButton.setEnabled(true);
			deleteButton.setBounds(
									(x + BUTTON_WIDTH + H_BUTTON_SPACING),
									(saveTextHeight - okButton.getPreferredSize().height),
									DELETE_BUTTON_WIDTH,
									okButton.getPreferredSize().height);

			//hide
			okButton.setLocation(-1000, -1000);
			yesButton.setLocation(-1000, -1000);
			noButton.setLocation(-1000, -1000);
			overWriteWarnLabel.setLocation(-1000, -1000);

		//OK BUTTON
		} else if (mode == LOAD) {
			okButton.setBounds(
									x,
									(saveTextHeight - okButton.getPreferredSize().height),
									BUTTON_WIDTH,
									okButton.getPreferredSize().height);
			
			deleteButton.setEnabled(true);
			deleteButton.setBounds(
									(x + BUTTON_WIDTH + H_BUTTON_SPACING),
									(saveTextHeight - okButton.getPreferredSize().height),
									DELETE_BUTTON_WIDTH,
									okButton.getPreferredSize().height);

			//hide
			overWriteWarnLabel.setLocation(-1000, -1000);
			saveButton.setLocation(-1000, -1000);
			yesButton.setLocation(-1000, -1000);
			noButton.setLocation(-1000, -1000);
		} else if (mode == OVERWRITE) {
			saveButton.setEnabled(false);

			// saveTextWidth / 2 is an integer division done before the Double wrap, so an inner
			// width of 427 gives a centre of 213; the warning label is then moved left by half its
			// preferred width.
			int centerPoint = new Double(saveTextWidth / 2).intValue();
			int overWriteWarnX = centerPoint - 
						new Double(overWriteWarnLabel.getPreferredSize().width / 2).intValue();		
			// In this mode the text box and list steps are skipped, so y still sits just below the
			// instruction label's slot; the warning goes 40 pixels lower.
			y = y + SPACING*4;
			overWriteWarnLabel.setBounds(
									overWriteWarnX,
									y,
									overWriteWarnLabel.getPreferredSize().width,
									overWriteWarnLabel.getPreferredSize().height);
			y = y + overWriteWarnLabel.getPreferredSize().height + (SPACING*2);
			
			// Yes ends SPACING to the left of the centre and No starts SPACING to the right, each
			// 50 wide, leaving a 20 pixel gap between them.
			yesButton.setBounds(
									centerPoint - (SPACING) - 50,
									y,
									50,
									yesButton.getPreferredSize().height);

			noButton.setBounds(
									centerPoint + (SPACING),
									y,
									50,
									yesButton.getPreferredSize().height);
			
			//hide
			instructionLabel.setLocation(-1000, -1000);
			windowLayoutScroller.setLocation(-1000, -1000);
			saveTextbox.setLocation(-1000, -1000);
			currentLayoutsLabel.setLocation(-1000, -1000);
			okButton.setLocation(-1000, -1000);
			deleteButton.setLocation(-1000, -1000);
		}
	
		//CANCEL BUTTON
		cancelButton.setBounds(
									(x + saveTextWidth - 50),
									(saveTextHeight - cancelButton.getPreferredSize().height),
									50,
									cancelButton.getPreferredSize().height);
	}

	/**
	 * Does nothing when no query is selected; otherwise it gives the selected query to the search
	 * view and closes the window.
	 */
	public void load() {
		EntitySearchQuery query = (EntitySearchQuery) windowLayoutList.getSelectedValue();
		if (query!= null) {
			searchView.loadSelectedQuery(query);
			parentWindow.closeWindow();
		}
	}

	public void cancel() {
		parentWindow.closeWindow();
	}

	/**
	 * Used by the Save button and by the Enter key, with the text box contents as the name.
	 */
	public void save() {
		 save(saveTextbox.getText());
	}
	public void save(String saveName) {
		 // An empty name keeps the current mode and replaces the instruction text with the prompt
		 // to provide a name.
		 if (saveName.length() > 0) { 
		 	// Names must match a stored name exactly; a match switches to OVERWRITE and lays out
		 	// again to show the warning with Yes and No, and nothing is written yet.
		 	if (getSearchQueryNames().contains(saveName)) {
		 		overWriteWarnLabel.setText( MedeResources.get(	
										MedeResources.MEDE_SEARCH_QUERY_OVERWRITE_WARNING,
										saveTextbox.getText() ) );
				mode = OVERWRITE;
				saveButton.setEnabled(false);
				doLayout();
		 	} else {
				// A new name renames the search view's current query and saves it in the entity
				// type's directory under saveName, then the window closes.
				EntitySearchQuery query = searchView.getCurrentQuery();
				query.setName(saveName);
				String entityDir = entitySearchQueryFileManager.getEntityDirNameFromEnitity(
						entityType);				
				entitySearchQueryFileManager.saveEntitySearchQuery(
						query,
						entityDir, 
						saveName);
				parentWindow.closeWindow();
		 	}
		 } else {
		 	instructionLabel.setText(
		 								MedeResources.MEDE_SEARCH_QUERY_PROVIDE_NAME);
		 }
	 }
	/**
	 * The typed text, which is the name shown in the warning, is the name written.
	 */
	public void overWrite() {
		//the name may have been typed without selecting it in the list
		EntitySearchQuery selected = (EntitySearchQuery) windowLayoutList.getSelectedValue();
		// On the double-click path, mouseClicked fills the text box with the clicked name before
		// save runs, so this reads the same name.
		String name = saveTextbox.getText();
		
		// Writes the same way a new save does, without checking again whether the name exists.
		EntitySearchQuery query = searchView.getCurrentQuery();
		query.setName(name);
		String entityDir = entitySearchQueryFileManager.getEntityDirNameFromEnitity(
				entityType);				
		entitySearchQueryFileManager.saveEntitySearchQuery(
				query,
				entityDir, 
				name);
		parentWindow.closeWindow();
	}
	
	public void delete() {
		// Without a selection nothing is deleted.
		EntitySearchQuery query = (EntitySearchQuery) windowLayoutList.getSelectedValue();
		
		if (query != null) {
			String entityDir = entitySearchQueryFileManager.getEntityDirNameFromEnitity(
					entityType);				
			// The name is passed through cleanFilename first; the list changes only if the file
			// manager reports success.
			boolean successful = entitySearchQueryFileManager.deleteEntitySearchQuery(
					entityDir,  
					EntitySearchQueryFileManager.cleanFilename(query.getName()));		
			
			//query was deleted, so remove it from the list
			if (successful) {
				Vector newListData = new Vector();
				ListModel list = windowLayoutList.getModel();
				
				// Rebuilds the list without the deleted entry, matched by reference, so an entry
				// that is only equal in content stays; a null model gives an empty list.
				for(int i = 0; (list !=null) && (i < list.getSize()); i++) {
					if (list.getElementAt(i)!= query) {
						newListData.addElement(list.getElementAt(i));
				
					}
				}
				
				//errors while resetting the list data are ignored
				try {
					windowLayoutList.setListData(newListData);
				}catch(Exception e){	
				}	
			}
		}
	}
	
	public void keyTyped(KeyEvent e) {
		return;	
	}
	
	public void keyReleased(KeyEvent e) {
		return;	
	}

	/**
	* Enter loads or saves depending on the mode, Escape cancels
	*/
	public void keyPressed(KeyEvent e) {
		// In OVERWRITE mode Enter does nothing, so the choice is left to the Yes and No buttons.
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			if (mode == LOAD) 
				load();
			else if (mode == SAVE) 
				save();
		} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) 
			cancel();
	}
	
	protected JButton createSmallSubMenuButton(String label, String command){
		// Each button starts at 105 by 20; in SAVE mode doLayout only moves the ok button, so it
		// keeps this 20 pixel height, which is taken off the list's height.
		JButton button = MedeComponentFactory.createRolloverButton(label, command, null, 0);
		button.setSize(BUTTON_WIDTH+55, 20);
		return button;
	}
	

	/**
	 * Each command leads to one action; No returns from the overwrite prompt to SAVE mode and lays
	 * out again, keeping the typed name.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		
		if (command.equals(COMMAND_SAVE)) {
			save();
		} else if (command.equals(COMMAND_LOAD)) {
			load();
		} else if (command.equals(COMMAND_CANCEL)) {
			cancel();
		} else if (command.equals(COMMAND_DELETE)) {
			delete();
		} else if (command.equals(COMMAND_YES)) {
			overWrite();
		} else if (command.equals(COMMAND_NO)) { 
			mode = SAVE;
			doLayout();
		}
	}
	

	/**
	 * In SAVE mode, choosing an entry copies its name into the text box, so saving it leads to the
	 * overwrite prompt; in LOAD mode selection alone does nothing.
	 */
	public void valueChanged(ListSelectionEvent e) {
		EntitySearchQuery query = (EntitySearchQuery)windowLayoutList.getSelectedValue();
		
		if ((mode == SAVE) && (query != null)) {
			String name = query.getName();
			saveTextbox.setText(name);		
		}
	}
	
	
 	public void mouseClicked(MouseEvent e) {
 		// locationToIndex returns -1 only for an empty list, so a double click below the last
 		// entry still acts on the nearest one.
 		int index = windowLayoutList.locationToIndex(e.getPoint());			

		if ((e.getClickCount() == 2) && (index != -1)) {
			if (mode == LOAD) { 
				load();
	
			} else {
				// In SAVE mode a double click saves under the clicked entry's name, which already
				// exists, so it goes straight to the overwrite prompt.
				String name = ((EntitySearchQuery) windowLayoutList.getSelectedValue()).getName();
				saveTextbox.setText(name); 
				save(name);
			}
		}
	}
	
	public void mouseEntered(MouseEvent e) {
		return;
	}
	
	public void mouseExited(MouseEvent e) {
		return;
	}
	
	public void mouseReleased(MouseEvent e)	{
		return;
	}

	public void mousePressed(MouseEvent e)	{
		return;
	}
}
