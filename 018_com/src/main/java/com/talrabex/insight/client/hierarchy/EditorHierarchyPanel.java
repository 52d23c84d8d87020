/*
 * Displays a hierarchy in a panel with no layout manager, first as a centered wait label, then as
 * a navigation label, a separator and a Hierarchy stacked top to bottom. The constructor starts a
 * thread that asks the HierarchyController for the top-level nodes of the named hierarchy. The
 * result goes back to the event thread, which calls searchByDataFieldsHierarchy to build and swap
 * in the hierarchy. A failed load shows a warning dialog, keeps the wait label and clears
 * topLevelNodes so that a later call fetches again. Any built Hierarchy is also given to the
 * controller's thesaurus panel.
 */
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

/**************************************************
 * Panel that shows a please-wait message, loads the top level nodes of the
 * named hierarchy on a separate thread and then displays the hierarchy below
 * a navigation label.
 **************************************************/

public class EditorHierarchyPanel extends JPanel
{
	/**
	 * Pixel height that doLayout gives the separator.
	 */
	protected int SEPARATOR_HEIGHT = 2;
	
  public static void debugOut(String message)
  {
    debugOut(message, Debug.MEDIUM);
  }

  public static void debugOut(String message, int level)
  {
    Debug.debugOut("EditorHierarchyPanel: " + message, level);
  }
  
	/**
	 * Set to true once the hierarchy is shown, and to false after a failed load.
	 */
	protected boolean dataFieldHierarchySearch = false;
	
	/**
	 * Null means the nodes have not been fetched or were cleared after a failure;
	 * searchByDataFieldsHierarchy handles null and empty differently.
	 */
	protected Vector topLevelNodes = null;
	
	protected JSeparator seperator;
	protected JLabel pleaseWait = null;
			
  protected String hierarchyName;  //the hierarchy to load

	protected boolean showChildSearchButton = false;
	
	protected HierarchyManager hierarchyManager;
	protected HierarchyController hierarchyController;
	protected JLabel hierarchyLabel;
	protected Hierarchy hierarchy;
	protected String currentHierarchyName;
	protected String navLabelText = "";
	protected String pleaseWaitText = "";
	

	  
	/**
	 * Shows the wait message at once. A null or empty hierarchyName starts no load, so the wait
	 * label stays.
	 */
	public EditorHierarchyPanel(	String hierarchyName,
																	HierarchyController hierarchyController,
																	boolean showChildSearchButton,
																	String labelText,
																	String waitText)
	{
		super(null);
		  
	  this.hierarchyName = hierarchyName;
	
		hierarchyManager = HierarchyManager.getInstance();
		
		setBackground(Color.black);
		setOpaque(true);
	  this.hierarchyController = hierarchyController;
		this.showChildSearchButton = showChildSearchButton;
	
		this.navLabelText = labelText;
		this.pleaseWaitText = waitText;
	
		showWaitMessage();

		if (hierarchyName != null
			&& hierarchyName.length() > 0)
		{
			Runnable doLaterRunner = new Runnable()
			{
				public void run()
				{
					// Runs on the new thread, so the controller call does not block the event
					// thread.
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
			// The load runs off the event thread; the panel is then built on the event thread.
			Thread runLaterThread = new Thread(doLaterRunner);
			runLaterThread.start();
		}
	}


  /**
   * The label is sized to its preferred size so that doLayout can center it, and
   * Repainter.repaintImmediately is called to paint the message right away.
   */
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
		this.doLayout();
  }
  
  
  
  	/**
  	 * Forwards to the controller; this panel keeps no search text itself.
  	 */
  	public void setElementText(String searchText, HierarchyNodeData searchData)
  	{
  		hierarchyController.setPanelSearchText(searchText, searchData);
 		  		
  	}
  	

	/**
	 * Loads the top-level nodes only when none are cached (an empty list handed in is a failed
	 * load), then swaps the wait label for the navigation label, separator and hierarchy.
	 */
	protected void searchByDataFieldsHierarchy()
	{
		boolean problemOccurred = false;
		
		// On the constructor path topLevelNodes is never null, because a null result is replaced
		// by an empty vector. Only a call made after an earlier failure reset the field fetches
		// again, synchronously on the calling thread.
		if (topLevelNodes == null || topLevelNodes.size() == 0)
		{
			if (topLevelNodes == null)
				topLevelNodes = hierarchyController.getTopLevelNodes(hierarchyName);
			if (topLevelNodes == null
				|| topLevelNodes.size() == 0)
			{
				problemOccurred = true;
				JOptionPane.showMessageDialog(	this,
																					"The hierarchy could not be loaded.\nTry again at a later time.",
																					"Hierarchy Load Error",
																					JOptionPane.WARNING_MESSAGE);

				topLevelNodes = null;  //so we try the next time around to reload
														  //the hierarchy
		    Repainter.repaintImmediately();
				
			}
		}

		if (problemOccurred == false)
		{
		  this.repaint();
			hierarchyLabel = new JLabel(navLabelText);
			hierarchyLabel.setBorder(new EmptyBorder(2,10,2,0));
			hierarchyLabel.setBackground(Color.black);
			hierarchyLabel.setOpaque(true);
			hierarchyLabel.setForeground(Color.white);
	  	hierarchyLabel.setFont(CollectionConfiguration.TITLE_FONT);
			
			seperator = new JSeparator();

      // A Hierarchy built by an earlier call is reused rather than rebuilt from the new nodes.
      if( hierarchy == null )
      {
        hierarchy = new Hierarchy(	topLevelNodes,
	                                  Color.black,
	                                  Color.white,
                                    CollectionConfiguration.TITLE_FONT,
	                                  this,
	                                  hierarchyController,
                                    showChildSearchButton);
      }
			// removeAll drops the wait label before the three new children are added in
			// top-to-bottom order.
			this.removeAll();
			
			this.add(hierarchyLabel);
			this.add(seperator);
			this.add(hierarchy);
		  this.repaint();

			dataFieldHierarchySearch = true;
		}
		else if (problemOccurred)
		{
			dataFieldHierarchySearch = false;
		}
		  
		// Runs on both paths, so a Hierarchy built by an earlier successful call is handed to the
		// thesaurus panel even after a later failure.
		if( hierarchy != null )
		{
			hierarchyController.getThesaurusPanel().setHierarchy(hierarchy);
		}

		this.doLayout();
	}
	
	/**
	 * Works inside the insets. The wait label is centered using the inner width and height without
	 * adding insets.left; for example x = (300 - 120) / 2 = 90. The navigation label takes its
	 * preferred height, the separator 2 pixels and the hierarchy the rest. With an inner height of
	 * 400 and a 24-pixel label, the hierarchy starts 26 pixels down and is 374 tall.
	 */
	public void doLayout()
	{
		Insets insets = getInsets();
		int xOffset = insets.left;
		int yOffset = insets.top;
		int width = getWidth()-(insets.left+insets.right);
		int height = getHeight()-(insets.top+insets.bottom);
		
		if (pleaseWait != null)
		{
			pleaseWait.setBounds((width-pleaseWait.getWidth())/2,
													  (height - pleaseWait.getHeight())/2,
													  		   pleaseWait.getWidth(), pleaseWait.getHeight());
		}
		
		if (hierarchyLabel != null && hierarchy != null)
		{
			hierarchyLabel.setBounds(xOffset, yOffset, width, hierarchyLabel.getPreferredSize().height);
			// getHeight is read after setBounds, so it equals the preferred height just applied.
			yOffset+=hierarchyLabel.getHeight();

			seperator.setBounds(xOffset, yOffset, width, SEPARATOR_HEIGHT);
			yOffset+=SEPARATOR_HEIGHT;
			
			hierarchy.setBounds(xOffset, yOffset, width, (height-(hierarchyLabel.getHeight()+SEPARATOR_HEIGHT)));
			
			

			// Lays out the hierarchy's own children for its new bounds.
			hierarchy.validate();
			hierarchy.doLayout();
		}
	}
	

	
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
