package com.talrabex.insight.client.hierarchy;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.hierarchy.HierarchyNodeData;

import java.awt.Color;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 *  Class : EditorHierarchyPanel<br>
 *  <br>
 *  Base class for displaying a hierarchy.
 *
 *
 */
public class EditorHierarchyPanel extends JPanel
{
	/** the height of the separator between the hierarchy name label and the hierarchy */
	protected int SEPARATOR_HEIGHT = 2;


	/** the name of the hierarchy that this panel is displaying */
	protected String hierarchyName;

	/** the HierarchyManager */
	protected HierarchyManager hierarchyManager;

	/** the HierarachyController */
	protected HierarchyController hierarchyController;


	/** a JLabel for displaying the name of the hierarchy */
	protected JLabel hierarchyLabel;


	/** the Hierarchy component to display all of the nodes */
	protected Hierarchy hierarchy;

	/** the currently selected hierarchy name */
	protected String currentHierarchyName;


	/**
	 *  sends a message to the debug output with the default priority
	 *
	 *  @param debugMessage - the message to send in the debugging output
	 */
	public static void debugOut(String debugMessage)
	{
		debugOut(debugMessage, 2);
	}


	public static void debugOut(String aDebugMessage, int aPriority)
	{
		Debug.debugOut("EditorHierarchyPanel: " + aDebugMessage, aPriority);
	}


	/** true if this search was initiated by a datafield hierarchy call */
	protected boolean dataFieldHierarchySearch = false;

	/** the top level nodes to load if this was a datafield hierarchy search */
	protected Vector topLevelNodes = null;

	/** a JSeparator between the hierarchy label and the hierarchy */
	protected JSeparator seperator;

	/** a JLabel to display a 'wait' message while a search is performed */
	protected JLabel pleaseWait = null;

	protected boolean showChildSearchButton = false;


	protected String navLabelText = "";
	protected String pleaseWaitText = "";


	/**
	 *  Constructs a EditorHierarchyPanel for displaying an entire hierarchy.<br>
	 *
	 *  @param aHierarchyName - the name of the hierarchy that this panel is going to be used for
	 */
	public EditorHierarchyPanel(String aHierarchyName, HierarchyController aHierarchyController,
	                            boolean aShowChildSearchButton,
	                            String aHierarchyLabelText, String aPleaseWaitText)
	{
		// Null layout manager: children are positioned only by the doLayout override below, so
		// every added component needs explicit bounds from there.
		super(null);

		hierarchyName = aHierarchyName;
		hierarchyManager = HierarchyManager.getInstance();

		setBackground(Color.black);
		setOpaque(true);

		hierarchyController = aHierarchyController;

		showChildSearchButton = aShowChildSearchButton;

		navLabelText = aHierarchyLabelText;
		pleaseWaitText = aPleaseWaitText;

		// The wait label is added before the load thread starts, so it is visible while the top
		// level nodes are fetched; an empty or null name leaves only this label showing.
		showWaitMessage();

		if(aHierarchyName != null && aHierarchyName.length() > 0)
		{
			Runnable runSearch = new Runnable()
			{
				public void run()
				{
					final Vector nodes = hierarchyController.getTopLevelNodes(hierarchyName);

					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							// an empty vector lets the search report the load error without fetching again
							topLevelNodes = (nodes != null) ? nodes : new Vector();
							searchByDataFieldsHierarchy();
						}
					});
				}
			};

			// The load runs off the calling thread, so the constructor returns before the
			// hierarchy exists and getHierarchy() may return null until
			// searchByDataFieldsHierarchy finishes.
			Thread t = new Thread(runSearch);
			t.start();
		}
	}


	protected void showWaitMessage()
	{
		pleaseWait = new JLabel(pleaseWaitText);

		pleaseWait.setFont(CollectionConfiguration.TITLE_FONT);
		pleaseWait.setBackground(Color.black);
		pleaseWait.setForeground(Color.white);
		pleaseWait.setSize(pleaseWait.getPreferredSize());

		add(pleaseWait);
		repaint();
		Repainter.repaintImmediately();
		debugOut("showing main please wait message");

		doLayout();
	}


	protected void searchByDataFieldsHierarchy()
	{
		boolean treeLoadError = false;

		// Top level nodes are fetched only once; after a failed load they are reset to null so a
		// later call fetches them again. An empty list from the loader is reported as a failed load.
		if(topLevelNodes == null || topLevelNodes.size() == 0)
		{
			if(topLevelNodes == null)
				topLevelNodes = hierarchyController.getTopLevelNodes(hierarchyName);

			if(topLevelNodes == null || topLevelNodes.size() == 0)
			{
				JOptionPane.showMessageDialog(
							this,
							"The hierarchy could not be loaded.\nTry again at a later time.",
							"Hierarchy Load Error",
							JOptionPane.WARNING_MESSAGE);

				topLevelNodes = null;
				Repainter.repaintImmediately();
				treeLoadError = true;
			}
		}

		if(!treeLoadError)
		{
			repaint();

			// create the navigation label at the top of the panel
			hierarchyLabel = new JLabel(navLabelText);
			hierarchyLabel.setBorder(new EmptyBorder(2, 10, 2, 0));
			hierarchyLabel.setBackground(Color.black);
			hierarchyLabel.setOpaque(true);
			hierarchyLabel.setForeground(Color.white);
			hierarchyLabel.setFont(CollectionConfiguration.TITLE_FONT);

			seperator = new JSeparator();

			// An existing Hierarchy component is reused, so a repeated call keeps the old tree and
			// its expansion state rather than rebuilding from topLevelNodes.
			if(hierarchy == null)
				hierarchy = new Hierarchy(topLevelNodes, Color.black, Color.white,
									CollectionConfiguration.TITLE_FONT, this, hierarchyController,
									showChildSearchButton);

			// removeAll also drops the wait label from the panel, but pleaseWait stays non-null,
			// so doLayout keeps computing bounds for it.
			removeAll();
			add(hierarchyLabel);
			add(seperator);
			add(hierarchy);
			repaint();

			dataFieldHierarchySearch = true;
		}

		if(treeLoadError)
			dataFieldHierarchySearch = false;

		// After a load error the hierarchy may still be non-null from an earlier successful call,
		// and it is handed to the thesaurus panel again.
		if(hierarchy != null)
		{
			hierarchyController.getThesaurusPanel().setHierarchy(hierarchy);
		}

		doLayout();
	}


	/**
	 *  performs the layout for this panel
	 */
	public void doLayout()
	{
		Insets insets = getInsets();
		int xPos = insets.left;
		int yPos = insets.top;
		int width = getWidth() - insets.left - insets.right;
		int height = getHeight() - insets.top - insets.bottom;

		if(pleaseWait != null)
		{
			// Centres the wait label using its own preset size, e.g. panel width 400 and label
			// width 100 gives x = 150.
			pleaseWait.setBounds(
				(width - pleaseWait.getWidth()) / 2,
				(height - pleaseWait.getHeight()) / 2,
				pleaseWait.getWidth(),
				pleaseWait.getHeight());
		}

		// The label, separator and tree are placed only once both exist, which is only after a
		// successful searchByDataFieldsHierarchy.
		if(hierarchyLabel != null && hierarchy != null)
		{
			hierarchyLabel.setBounds(xPos, yPos, width, hierarchyLabel.getPreferredSize().height);
			yPos += hierarchyLabel.getHeight();

			seperator.setBounds(xPos, yPos, width, SEPARATOR_HEIGHT);
			yPos += SEPARATOR_HEIGHT;

			// The tree takes the remaining height below the label and the separator; a small panel
			// can make this negative.
			hierarchy.setBounds(xPos, yPos, width, height - hierarchyLabel.getHeight() -
							SEPARATOR_HEIGHT);
			hierarchy.validate();
			hierarchy.doLayout();
		}
	}


	/**
	 *  sets the elements text to whatever the new text is
	 *
	 *  @param aSearchText - the new hierarhcical name formatted text
	 */
	public void setElementText(String aSearchText, HierarchyNodeData aHierarchyNodeData)
	{
		hierarchyController.setPanelSearchText(aSearchText, aHierarchyNodeData);
	}


	/**
	 *  returns the name of the hierarchy
	 */
	public String getHierarchyName()
	{
		return hierarchyName;
	}

	public HierarchyController getHierarchyController()
	{
		return hierarchyController;
	}

	public Hierarchy getHierarchy()
	{
		return hierarchy;
	}
}
