package com.talrabex.insight.client.hierarchy;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.PagingControlPanel;
import com.talrabex.insight.client.PagingControlPanelListener;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.MutableInteger;
import com.talrabex.insight.server.hierarchy.HierarchyNodeData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * This is the panel shown when find is invoked on a Hierarchy Panel.
 * It controls the searching and shows the results.
 */
public class HierarchyFindMainPanel extends JPanel
    implements ActionListener, KeyListener, DocumentListener, PagingControlPanelListener
{
	/** The width of the execute search button. */
	protected static final int TOP_BUTTON_WIDTH = 50;

	/** The minimum width of an element component. */
	protected static final int ELEMENT_MIN_WIDTH = 100;

	/** The minimum space that should be between each component. */
	protected static final int COMPONENT_MIN_X_SPACE = 5;

	/** The height of all components along the top of the panel. */
	protected static final int TOP_BUTTON_HEIGHT = 20;

	/** Engine command for find. */
    public static String COMMAND_FIND = "command-find";


	protected String hierarchyName;

	/** The textual that should be searched. */
	protected String searchText;

	/** The last hierarchyName that was searched. */
	protected String lastHierarchyName;

	/** The last search term that was searched for. */
	protected String lastSearchText;

	/** The HierarchyController that creates this. */
	protected HierarchyController hierarchyController;

	/** All the HierarchyNodeDatas that correspond to the search. */
	protected Vector searchResults = new Vector();

	/** The label for the top of the panel. */
	protected JTextArea label;

	/** The edit box of the main panel. Users type the search text in here. */
	protected JTextComponent searchTextArea;

	/** The find button in the top left hand corner. */
	protected JButton findButton;

	/** The panel that shows all the results. */
	protected HierarchyFindResultsPanel hierarchyFindResultsPanel;

	/** The panel that scrolls the results panel. */
	protected JScrollPane scroller;

	/** The String to display when no data was found. */
	protected String dataNotFound;

	/** The string to display when the search is in process. */
	protected String pleaseWait;

	/** True if the search is currently searching for something. */
	protected boolean isSearching = false;

	/** Label to tell the user to click on a search result. */
	protected JTextArea directionsLabel;

	/** Separates the top of the panel. */
	protected JSeparator directionsSeparator;

	/** Paging control for the search results. */
	protected PagingControlPanel pagingControlPanel;
	
	/** The total result count reported to the PagingControlPanel. */
	protected MutableInteger resultCnt = new MutableInteger();

    /**	Shortcut for Debug.debugOut(). */
    public static void debugOut(String message){ debugOut(message , 2); }

    /**	Shortcut for Debug.debugOut(). */
    public static void debugOut(String message , int type)
    {
        Debug.debugOut("HierarchyFindMainPanel: " + message , type);
    }

    /** Constructor. */
    public HierarchyFindMainPanel(String searchText, String hierarchyName, HierarchyController hierarchyController,
    			JTextComponent searchTextArea, String findLabel, String dataNotFound, String pleaseWait,
    			PagingControlPanel pagingControlPanel, JButton findButton, String clickMessage)
    {
    	// Null layout means every child is placed by hand in doLayout; a child added without
    	// bounds there stays at zero size.
    	super(null);

        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        this.hierarchyName = hierarchyName;
        this.searchText = searchText;
    	this.hierarchyController = hierarchyController;
    	this.pleaseWait = pleaseWait;
    	this.dataNotFound = dataNotFound;
        this.pagingControlPanel = pagingControlPanel;
        this.searchTextArea = searchTextArea;
        this.findButton = findButton;

        // The button is supplied by the caller, so this panel only listens to it; the caller owns
        // its action command and it must be COMMAND_FIND for a search to run.
        findButton.addActionListener(this);

        setOpaque(false);

        label = SimpleComponent.createTextAreaLabel(hierarchyName + ":");
        // Both listeners go on a caller-owned text component, so they stay attached to it after
        // this panel is discarded.
        searchTextArea.addKeyListener(this);
        searchTextArea.getDocument().addDocumentListener(this);

        directionsLabel = SimpleComponent.createTextAreaLabel(clickMessage);
        directionsLabel.setBorder(new EmptyBorder(2, 10, 2, 0));
        directionsLabel.setBackground(Color.black);
        directionsLabel.setOpaque(true);
        directionsLabel.setForeground(Color.white);
        directionsLabel.setFont(CollectionConfiguration.TITLE_FONT);
        directionsSeparator = new JSeparator();

        add(label);
        add(searchTextArea);
        add(findButton);
        add(directionsLabel);
        add(directionsSeparator);
        
        pagingControlPanel.addPagingControlPanelListener(this);
        add(pagingControlPanel);

        scroller = new JScrollPane();
        add(scroller);

        // A non-empty initial text starts a search at once; otherwise the "no data" message shows
        // until the user searches.
        if(searchText != null && searchText.length() > 0)
        {
        	// Setting the text fires insertUpdate, which enables the find button before find()
        	// reads the field.
        	searchTextArea.setText(searchText);
	        find();
        }
        else
        {
        	scroller.setViewportView(getNoDataMessage());
			doLayout();
        }
    }

    /** @return The JPanel to show if no data was found. */
    protected JPanel getNoDataMessage()
    {
    	return getStatusPanel(dataNotFound);
    }

    /** @return The JPanel to show if data is being fetched. */
    protected JPanel getPleaseWait()
    {
    	return getStatusPanel(pleaseWait);
    }

    /** @return The JPanel that shows a status message, either "Please Wait" or "No Data Found". */
    protected JPanel getStatusPanel(String message)
    {
    	JPanel panel = new JPanel(new BorderLayout());
    	panel.setBackground(Color.black);
        JLabel label = new JLabel(message);
        label.setFont(CollectionConfiguration.TITLE_FONT);
        label.setBackground(Color.black);
        label.setForeground(Color.white);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setVerticalAlignment(SwingConstants.CENTER);
        panel.add(label);
        return panel;
    }


    /* (non-Javadoc)
     * @see java.awt.Component#getPreferredSize()
     */
    public Dimension getPreferredSize()
    {
        // Height is recomputed from scratch below; only the width is kept from the current size or
        // the viewport extent.
        Dimension size = getSize();
        if(getParent() instanceof JViewport)
        {
        	size.width = ((JViewport)getParent()).getExtentSize().width;
        }
        Insets insets = getInsets();
        size.height = insets.top + insets.bottom;

        int width = size.width - insets.left - insets.right;

        Component components[] = getComponents();
        for(int i = 0; i < components.length; i++)
        {
            // Each child is given the full inner width so its preferred height reflects that
            // width; its bounds are restored afterwards.
            Rectangle bounds = components[i].getBounds();
            components[i].setSize(width, 0);
            components[i].doLayout();
            // SPACING is 0, so children are stacked with no gap in this estimate.
            size.height += (components[i].getPreferredSize().height) + SPACING;
            components[i].setBounds(bounds);
        }
        return size;
    }

	//SPACE VALUES
    /** The space between the top components and objects below them. */
	protected static final int TOP_PANEL_HEIGHT = 30;

	/** The minimum height for the bottom panels. */
	protected static final int LOWER_PANEL_MIN_HEIGHT = 100;

	/** Spacing for the panel. */
	protected static final int SPACING = 0;

	/** Height of the directions separator. */
	protected static final int SEPARATOR_HEIGHT = 2;

    /** doLayout. */
    public void doLayout()
    {
    	Insets insets = getInsets();
        int xPos = insets.left;
        int yPos = insets.top;

        int width = getWidth() - insets.left - insets.right;
        int height = getHeight() - insets.top - insets.bottom;


        //laying out the top label and text box and the find button
        int textWidth = SwingUtilities.computeStringWidth(
        		Toolkit.getDefaultToolkit().getFontMetrics(label.getFont()), label.getText());
        // The label is sized to the measured text width so the search field can start just after
        // it.
        label.setBounds(xPos, yPos, textWidth, label.getPreferredSize().height);
        label.doLayout();
        label.setSize(label.getWidth(), label.getPreferredSize().height);

        // The 25 pixels leave room for the gaps around the search field; with a 200 pixel inner
        // width, a 60 pixel label and the 50 pixel button, the field gets 65 pixels, then raised
        // to the 100 pixel minimum.
        int spaceRemaining = width - textWidth - 25 - TOP_BUTTON_WIDTH;
        spaceRemaining = (spaceRemaining < ELEMENT_MIN_WIDTH) ? ELEMENT_MIN_WIDTH : spaceRemaining;

        int searchTextAreaXPos = xPos + textWidth + COMPONENT_MIN_X_SPACE;
        searchTextArea.setBounds(searchTextAreaXPos, yPos, spaceRemaining, TOP_BUTTON_HEIGHT);
        searchTextArea.doLayout();

        int findButtonXPos = width - TOP_BUTTON_WIDTH;
        // When the minimum field width pushes past the right edge, the button moves right to stay
        // clear of the field, even beyond the panel width.
        if(searchTextAreaXPos + spaceRemaining > findButtonXPos)
        {
        	findButtonXPos = searchTextAreaXPos + spaceRemaining + 5;
        }
        findButton.setBounds(findButtonXPos , yPos , TOP_BUTTON_WIDTH , TOP_BUTTON_HEIGHT);
        // The button state is refreshed on every layout as well as on document changes, so it
        // matches the field text after the text is set programmatically.
        findButton.setEnabled((searchTextArea.getText().length() > 0));

        yPos += TOP_PANEL_HEIGHT; //pushing down for the next row
        
        int spaceLeft = 0;
        
        
        //if search results were found, we add in the extra label and separator.
        //if not found, we don't so we save room
        if(searchResults != null && searchResults.size() > 0)
        {
	        directionsLabel.setVisible(true);
	        directionsSeparator.setVisible(true);
	        
	        int directionsHeight = directionsLabel.getPreferredSize().height;
	        directionsLabel.setBounds(xPos, yPos, width, directionsHeight);
	        yPos += directionsHeight;
	
	        directionsSeparator.setBounds(xPos, yPos, width, SEPARATOR_HEIGHT);
	        yPos += SEPARATOR_HEIGHT; //pushing down for the next row
	
	        // directionsHeight is subtracted here because yPos has already moved past the label
	        // and separator.
	        spaceLeft = height - TOP_PANEL_HEIGHT - directionsHeight - SEPARATOR_HEIGHT;
        }
        else
        {
        	// Hidden components also get empty bounds so they take no space if they are made
        	// visible before the next layout.
        	directionsLabel.setBounds(0, 0, 0, 0);
        	directionsSeparator.setBounds(0, 0, 0, 0);
	        directionsLabel.setVisible(false);
	        directionsSeparator.setVisible(false);
	        
	        spaceLeft = height - TOP_PANEL_HEIGHT;
        }
        
        
        // The lower area never drops below 100 pixels, so on a short panel the scroller and paging
        // control extend past the bottom edge.
        spaceLeft = (spaceLeft < LOWER_PANEL_MIN_HEIGHT) ? LOWER_PANEL_MIN_HEIGHT : spaceLeft;

        // The paging control takes its preferred height from the bottom of the lower area and the
        // scroller fills the rest.
        scroller.setBounds(xPos, yPos, width, spaceLeft - pagingControlPanel.getPreferredHeight());
        scroller.doLayout();
		yPos = yPos + scroller.getHeight();

		pagingControlPanel.setBounds(xPos, yPos, width, pagingControlPanel.getPreferredHeight());
	    pagingControlPanel.doLayout();
    }

    /** Engine command for find. */
    public void actionPerformed(ActionEvent evt)
    {
        String command = evt.getActionCommand();
        if(command.equals(COMMAND_FIND))
        {
        	find();
        }
    }

    /** Executes the search in a separate thread. */
    protected void find()
    {
        // A search already in progress makes this call do nothing, so repeated clicks or page
        // changes during a search are dropped.
        if((searchTextArea.getText().length() > 0) && !isSearching())
        {
        	// The flag is set on the calling thread before the worker starts, so a second call
        	// made before the thread runs is still refused.
        	setSearching(true);
        	scroller.setViewportView(getPleaseWait());
        	doLayout();
          	// The text is captured here, before the thread starts, so edits made during the search
          	// do not change what is searched.
          	searchText = searchTextArea.getText();

          	//run thread
    	    Runnable runSearch = new Runnable()
    	    {
    	        public void run()
    	        {
    	        	// doSearch runs the query on this worker thread and hands the Swing updates to
    	        	// the event dispatch thread.
    	        	try
    	        	{
    	        		doSearch();
    	        	}
    	        	finally
    	        	{
                  		// The flag is cleared whether doSearch returns normally or throws.
                  		setSearching(false);
    	        	}
    	        }
    	    };
    	    Thread t = new Thread(runSearch);
    	    t.start();
        }
    }

    /**
     * Returns whether it is currently searching, thread safe.
     * @return True if it is currently searching.
     */
    synchronized public boolean isSearching() { return isSearching; }

    /**
     * Sets whether it is currently searching, thread safe.
     * @param searching Set to True if it is currently searching.
     */
    synchronized public void setSearching(boolean searching) { isSearching = searching; }

    /**
     * Passes the text and node back to the owning HierarchyController's search text.
     * @param text The text to search on.
     * @param nodeData The node the text belongs to.
     */
    public void setElementText(String text, HierarchyNodeData nodeData)
    {
        hierarchyController.setPanelSearchText(text, nodeData);
    }

    /** Run when the doSearch is activated. */
    protected void doSearch()
    {
    	debugOut( "searching for: " + searchText );
    	doSearch(hierarchyName, searchText);
    }

    /**
    * Sends the search text and the hierarchy name to
    * HierarchyUtilities to do the search.
	* @param hierarchyName - Name of the hierarchy being queried.
	* @param searchText - Text being queried.
	*/
    protected void doSearch(String hierarchyName, final String searchText)
    {
		// A search counts as repeated only when both hierarchy name and text match the previous
		// one; then the paging position is kept so page changes fetch a different page of the same
		// query.
		boolean newSearch = (lastHierarchyName == null || lastSearchText == null) ||
			!((lastHierarchyName.equals(hierarchyName)) && (lastSearchText.equals(searchText)));

		if(newSearch)
		{
			pagingControlPanel.reset();
		}

        lastHierarchyName = hierarchyName;
        lastSearchText = searchText;

        // The paging control stays disabled while the query runs, so no page change can be
        // requested mid-query.
        pagingControlPanel.setEnabled(false);
        // resultCnt receives the total match count, which can exceed the number of results
        // returned for this page.
        final Vector results = HierarchyUtilities.doTermSearch(hierarchyName, searchText, pagingControlPanel.getStart(),
                                                        pagingControlPanel.getLength(), resultCnt);
        final int count = resultCnt.getValue();
        // Top-level nodes are looked up by the panel's own hierarchy name, not the parameter
        // passed in.
        final Vector topLevelNodes = (results != null && results.size() > 0) ? hierarchyController.getTopLevelNodes(this.hierarchyName) : null;

        // The search runs on the worker thread; the results and the components are changed on
        // the event thread.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                searchResults = results;
                pagingControlPanel.setResultCount(count);
                pagingControlPanel.setEnabled(true);

                if(searchResults != null && searchResults.size() > 0)
                {
                    hierarchyFindResultsPanel = new HierarchyFindResultsPanel(
                        HierarchyFindMainPanel.this, searchText, searchResults, pagingControlPanel.getPageNumber(),
                        topLevelNodes, hierarchyController);

                    scroller.setViewportView(hierarchyFindResultsPanel);
                    SimpleComponent.refreshLayout(scroller);
                }
                else
                {
                    scroller.setViewportView(getNoDataMessage());
                    doLayout();
                }
            }
        });
    }

    /** Expands the hierarchy tree to shows a certain node. */
    protected void expandToNode(Vector nodePath, HierarchyNodeData requestedNodeData)
    {
    	hierarchyController.expandTree(nodePath, requestedNodeData);
    }

    /** Attribute changes do not affect the find button. */
    public void changedUpdate(DocumentEvent e) {}
    /**
     * Enables find button if there is text in the field.
     */
    public void insertUpdate(DocumentEvent e)
    {
        findButton.setEnabled((searchTextArea.getText().length() > 0));
    }
    /**
    * Enables find button if there is text in the field.
    */
    public void removeUpdate(DocumentEvent e)
    {
        findButton.setEnabled((searchTextArea.getText().length() > 0));
    }

    /** Does a search if the user presses enter while in the search box. */
    public void keyPressed(KeyEvent e)
    {
        // Enter is routed through the button, so nothing happens while the button is disabled
        // because the field is empty.
        if (e.getKeyChar() == '\n')
		{
        	findButton.doClick();
        	e.consume();
        }
    }
    /** Ignores */
	public void keyReleased(KeyEvent e) {}
    /** Ignores */
	public void keyTyped(KeyEvent e) {}
	
	/*
	 * Called by the PagingControlPanel when the next or previous button is pressed.
	 * @see com.talrabex.insight.client.PagingControlPanelListener#pageChanged(com.talrabex.insight.client.PagingControlPanel, int)
	 */
	public void pageChanged(PagingControlPanel ctrlPanel, int pageNumber)
	{
		//only worrying about our forward and backward buttons
		if(ctrlPanel == pagingControlPanel)
		{
			// Disabled here and re-enabled only by doSearch; if find() is refused because a search
			// is running, the control stays disabled until that search ends.
			pagingControlPanel.setEnabled(false);
			find();
		}
	}
}
