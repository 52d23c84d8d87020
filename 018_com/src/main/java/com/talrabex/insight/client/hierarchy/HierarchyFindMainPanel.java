/*
 * Lays out a term search over one hierarchy. A label, text field and find button sit across the
 * top. Below them come a directions strip, shown only when there are results, then a scroll pane
 * holding either the results or a status message, and a paging control at the bottom. A find
 * request shows the wait message, runs HierarchyUtilities.doTermSearch on a new thread, and hands
 * the results back to the event thread. There a HierarchyFindResultsPanel or the not-found message
 * is installed. The synchronized isSearching flag keeps at most one search running, and paging
 * re-runs the search.
 */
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
 * HierarchyFindMainPanel
 * The UI that the user enters a search term, and a hierarchy term
 * to search on.
 */

public class HierarchyFindMainPanel extends JPanel
										implements ActionListener, KeyListener, DocumentListener,
												   PagingControlPanelListener
	{
		/**
		 * Added after each child's preferred height in getPreferredSize; zero means no gap.
		 */
		protected static final int SPACING = 0;
		/**
		 * Height reserved for the top row, 10 pixels more than the field and button it holds.
		 */
		protected static final int TOP_PANEL_HEIGHT = 30;
		protected static final int LOWER_PANEL_MIN_HEIGHT = 100;
		protected static final int TOP_BUTTON_WIDTH = 50;
		protected static final int ELEMENT_MIN_WIDTH = 100;
		protected static final int COMPONENT_MIN_X_SPACE = 5;
		protected static final int TOP_BUTTON_HEIGHT = 20;
		protected static final int SEPARATOR_HEIGHT = 2;
		/**
		 * actionPerformed starts a search only for events with this command, so the find button
		 * must carry it.
		 */
		public static String COMMAND_FIND = "command-find";

		protected JScrollPane scroller;
		protected JTextArea label;
		protected JTextComponent searchTextArea;
		protected JButton findButton;

		protected HierarchyFindResultsPanel hierarchyFindResultsPanel;
		protected JTextArea directionsLabel;
		protected JSeparator directionsSeparator;

		public static void debugOut(String msg)
		{
			debugOut(msg, Debug.MEDIUM);
		}

		public static void debugOut(String msg, int debugLevel)
		{
		    Debug.debugOut("HierarchyFindMainPanel: " + msg, debugLevel);
		}


		/**
		 * Results of the latest search, set on the event thread; a non-empty list makes doLayout
		 * show the directions strip.
		 */
		protected Vector searchResults = new Vector();
		protected HierarchyController hierarchyController;
		protected String hierarchyName;
		protected String searchText;
		/**
		 * Hierarchy and term of the previous search; repeating both keeps the paging position
		 * instead of resetting it.
		 */
		protected String lastHierarchyName;
		protected String lastSearchText;
		protected String dataNotFound;
		protected String pleaseWait;



		/**
		 * Read and written only through the synchronized accessors, because the worker thread
		 * clears it.
		 */
		protected boolean isSearching = false;
		protected PagingControlPanel pagingControlPanel;
		/**
		 * Filled by doTermSearch and read back as the total count handed to the paging panel.
		 */
		protected MutableInteger resultCnt = new MutableInteger();


		/**
		 * Constructor
		 * @param searchText the term to be entered by the user
		 * @param hierarchyName the hierarchy name
		 * @param hc
		 */
		public HierarchyFindMainPanel(String searchText, String hierarchyName, HierarchyController hc,
		                              JTextComponent searchTextArea, String hierarchyLabel, String dataNotFound,
		                              String pleaseWait, PagingControlPanel pagingControlPanel, final JButton findButton,
		                              String directions)
		{
		    // No layout manager is used; doLayout places every child by hand.
		    super(null);
		    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

			this.hierarchyName = hierarchyName;
			this.searchText = searchText;
			this.hierarchyController = hc;
			this.pleaseWait = pleaseWait;
			this.dataNotFound = dataNotFound;
			this.pagingControlPanel = pagingControlPanel;
			this.searchTextArea = searchTextArea;
			this.findButton = findButton;

			findButton.addActionListener(this);

			setOpaque(false);

			label = SimpleComponent.createTextAreaLabel(hierarchyName + ":");

			searchTextArea.addKeyListener(this);
			searchTextArea.getDocument().addDocumentListener(this);

			directionsLabel = SimpleComponent.createTextAreaLabel(directions);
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

			// With a starting term, the search runs at once from the constructor; otherwise the
			// not-found message fills the scroller.
			if (searchText != null && searchText.length() > 0)
			{
				searchTextArea.setText(searchText);
				find();
			}
			else
			{
				scroller.setViewportView(getNoDataMessage());
				doLayout();
			}
		}

		protected JPanel getNoDataMessage()
		{
			return getStatusPanel(dataNotFound);
		}

		protected JPanel getPleaseWait()
		{
		    return getStatusPanel(pleaseWait);
		}

		protected JPanel getStatusPanel(String text)
		{
		    JPanel statusPanel = new JPanel(new BorderLayout());
		    statusPanel.setBackground(Color.black);
		    JLabel statusLabel = new JLabel(text);
		    statusLabel.setFont(CollectionConfiguration.TITLE_FONT);
		    statusLabel.setBackground(Color.black);
		    statusLabel.setForeground(Color.white);
		    statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
		    statusLabel.setVerticalAlignment(SwingConstants.CENTER);
		    statusPanel.add(statusLabel);
		    return statusPanel;
		}

		public Dimension getPreferredSize()
		{
		    // getSize returns a new Dimension, so it is changed in place and returned.
		    Dimension parentSize = getSize();

		    if (getParent() instanceof JViewport)
		    {
		        parentSize.width = ((JViewport)getParent()).getExtentSize().width;
		    }

		    Insets insets = getInsets();
		    // Height is rebuilt from the insets plus each child's preferred height at the current
		    // width; each child's bounds are restored. The width comes from the viewport extent when
		    // the panel is inside one, so the panel never scrolls horizontally.
		    parentSize.height = insets.top + insets.bottom;

		    int internalWidth = parentSize.width - insets.left - insets.right;

            Component[] comps = getComponents();

		    for (int i = 0; i < comps.length; i++)
		    {
		        Rectangle bounds = comps[i].getBounds();
		        // Each child is given the inner width with zero height and laid out, so a child
		        // whose preferred height depends on width, such as wrapped text, reports it for
		        // the current width.
		        comps[i].setSize(internalWidth, 0);
		        comps[i].doLayout();
		        parentSize.height += comps[i].getPreferredSize().height + SPACING;
		        comps[i].setBounds(bounds);
		    }

		    return parentSize;
		}

		public void doLayout()
		{
		    Insets insets = getInsets();
		    int x = insets.left;
		    int y = insets.top;
		    int width = getWidth() - insets.left - insets.right;
		    int height = getHeight() - insets.top - insets.bottom;

		    //don't want the label truncating - will cause horizontal scrolling
		    int labelWidth = SwingUtilities.computeStringWidth(Toolkit.getDefaultToolkit().getFontMetrics(label.getFont()), label.getText());
		    label.setBounds(x, y, labelWidth, label.getPreferredSize().height);
		    label.doLayout();
		    label.setSize(label.getWidth(), label.getPreferredSize().height);

		    // The field takes what remains after the label, a 25-pixel allowance and the button,
		    // but never less than 100. With 5-pixel insets, an inner width of 400 and a label 80
		    // wide, the field is 245 wide at x 90, and the button sits at 350.
		    int extraSpace = width - labelWidth - 25;
		    int textWidth = extraSpace - TOP_BUTTON_WIDTH;
		    if (textWidth < ELEMENT_MIN_WIDTH)
		    {
		        textWidth = ELEMENT_MIN_WIDTH;
		    }

		    int textX = x + labelWidth + COMPONENT_MIN_X_SPACE;
		    searchTextArea.setBounds(textX, y, textWidth, TOP_BUTTON_HEIGHT);
		    searchTextArea.doLayout();

		    int buttonX = width - TOP_BUTTON_WIDTH;
		    // A field reaching past the right-aligned button pushes the button to its right. With
		    // inner width 200 and a label 80 wide, the field is clamped to 100, ends at 190, and
		    // the button moves to 195, past the panel's edge.
		    if (textX + textWidth > buttonX)
		    {
		        buttonX = textX + textWidth + COMPONENT_MIN_X_SPACE;
		    }
		    findButton.setBounds(buttonX, y, TOP_BUTTON_WIDTH, TOP_BUTTON_HEIGHT);

		    // Kept in step with the document listener, so an empty field cannot start a search.
		    findButton.setEnabled(searchTextArea.getText().length() > 0);

		    y += TOP_PANEL_HEIGHT;

			int lowerPanelHeight = 0;

		    if ((searchResults != null) && (searchResults.size() > 0))
		    {
		        //We have search results to display, make sure the label is visible
		        directionsLabel.setVisible(true);
		        directionsSeparator.setVisible(true);
		        int labelHeight = directionsLabel.getPreferredSize().height;
		        directionsLabel.setBounds(x, y, width, labelHeight);
		        y += labelHeight;
		        directionsSeparator.setBounds(x, y, width, SEPARATOR_HEIGHT);
		        y += SEPARATOR_HEIGHT;

		        lowerPanelHeight = height - TOP_PANEL_HEIGHT - labelHeight - SEPARATOR_HEIGHT;
		    }
		    else
		    {
		        //clear the label bounds
		        directionsLabel.setBounds(0, 0, 0, 0);
		        directionsSeparator.setBounds(0, 0, 0, 0);
		        directionsLabel.setVisible(false);
		        directionsSeparator.setVisible(false);
		        lowerPanelHeight = height - TOP_PANEL_HEIGHT;
		    }

		    // The lower area never drops below 100 pixels, so on a short panel the scroller and
		    // paging control run past the bottom.
		    if (lowerPanelHeight < LOWER_PANEL_MIN_HEIGHT)
		    {
		        lowerPanelHeight = LOWER_PANEL_MIN_HEIGHT;
		    }


		    // The paging control's preferred height is taken out of the lower area, and the
		    // control sits directly below the scroller.
		    scroller.setBounds(x, y, width, lowerPanelHeight - pagingControlPanel.getPreferredHeight());
		    scroller.doLayout();
		    y += scroller.getHeight();

		    pagingControlPanel.setBounds(x, y, width, pagingControlPanel.getPreferredHeight());
		    pagingControlPanel.doLayout();
		}




		public void actionPerformed(ActionEvent action)
		{
			if (action.getActionCommand().equals(COMMAND_FIND))
			{
				find();
			}
		}

		protected void find()
		{
			// The flag is set on the calling thread before the worker starts, so a second request
			// during a search is refused. The term is copied into searchText here because the
			// worker reads that field, not the text component.
			if (searchTextArea.getText().length() > 0 && (! isSearching()))
			{
				setSearching(true);

				scroller.setViewportView(getPleaseWait());
				doLayout();

				searchText = searchTextArea.getText();

				Runnable searcher = new Runnable()
				{
					public void run()
					{
						try
						{
							doSearch();
						}
						finally
						{
							// cleared even when doSearch throws, so later searches are not refused
							setSearching(false);
						}
					}
				};

				(new Thread(searcher)).start();
			}
		}


		public synchronized boolean isSearching()
		{
			return isSearching;
		}

		public synchronized void setSearching(boolean setting)
		{
			isSearching = setting;
		}

		/**
		 * Passes the chosen text and its node data straight on to the controller.
		 */
		public void setElementText(String text, final HierarchyNodeData nodeData)
		{
		    hierarchyController.setPanelSearchText(text, nodeData);
		}

		protected void doSearch()
		{
			debugOut("searching for: " + searchText);
			doSearch(hierarchyName, searchText);
		}

		protected void doSearch(String searchHierarchy, final String searchTerm)
		{
			// A search is new when there is no previous one or when the hierarchy or term differs;
			// only then does the paging panel go back to its start.
			boolean newSearch = !((lastHierarchyName != null)
								  && (lastSearchText != null)
								  && lastHierarchyName.equals(searchHierarchy)
								  && lastSearchText.equals(searchTerm));

			if (newSearch)
			{
				pagingControlPanel.reset();
			}

			lastHierarchyName = searchHierarchy;
			lastSearchText = searchTerm;

			// Paging stays disabled during the search and is re-enabled on the event thread
			// together with the new count.
			pagingControlPanel.setEnabled(false);

		    final Vector results = HierarchyUtilities.doTermSearch(searchHierarchy, searchTerm,
		    												pagingControlPanel.getStart(), pagingControlPanel.getLength(),
		    												resultCnt);
		    final int count = resultCnt.getValue();
		    // Top-level nodes are fetched on the worker thread, and only when there are results to
		    // show.
		    final Vector topLevelNodes = (results != null && results.size() > 0) ? hierarchyController.getTopLevelNodes(hierarchyName) : null;

		    // The search runs on the worker thread; the results and the components are changed on
		    // the event thread.
		    SwingUtilities.invokeLater(new Runnable()
		    {
		    	public void run()
		    	{
		    		searchResults = results;
		    		pagingControlPanel.setResultCount(count);
		    		pagingControlPanel.setEnabled(true);

		    		if (searchResults != null && searchResults.size() > 0)
		    		{
		    			// The results panel gets this panel back as its owner, along with the
		    			// current page number and the top-level nodes.
		    			hierarchyFindResultsPanel = new HierarchyFindResultsPanel(HierarchyFindMainPanel.this, searchTerm, searchResults, pagingControlPanel.getPageNumber(), topLevelNodes, hierarchyController);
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


		//forwards the request to expand the hierarchy
		//to the HierarchyController
		protected void expandToNode(Vector path, HierarchyNodeData nodeToExpand)
		{
			hierarchyController.expandTree(path, nodeToExpand);
		}

		/**
		 * Attribute changes leave the text unchanged, so the button state needs no update.
		 */
		public void changedUpdate(DocumentEvent e)
		{
		}

		public void insertUpdate(DocumentEvent e)
		{
		    findButton.setEnabled(searchTextArea.getText().length() > 0);
		}

		public void removeUpdate(DocumentEvent e)
		{
		    findButton.setEnabled(searchTextArea.getText().length() > 0);
		}

		public void keyPressed(KeyEvent e)
		{
			// An Enter press has a key char equal to VK_ENTER, so Enter acts as a click and
			// doClick fires actionPerformed. Consuming the event before Swing's key bindings run
			// stops the text component from handling Enter itself.
			if (e.getKeyChar() == KeyEvent.VK_ENTER)
			{
				findButton.doClick();
				e.consume();
			}
		}

		public void keyReleased(KeyEvent e)
		{
		}

		public void keyTyped(KeyEvent e)
		{
		}

        /**
         * This method is called when the user changes to a new page of the hierarchy
         * search results
         *
         * @param pagingControlPanel
         * @param newPageNumber
         */
        public void pageChanged(PagingControlPanel pagingControlPanel, int newPageNumber)
        {
            // Only this panel's own paging control triggers a search. If a search is already
            // running, find does nothing, and the running search re-enables the paging control
            // when it finishes.
            if (pagingControlPanel == this.pagingControlPanel)
            {
                this.pagingControlPanel.setEnabled(false);
                find();
            }
        }
	}
