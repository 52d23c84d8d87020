/*
 * Shows two check boxes that pick whether a collection server indexes data for Insight only or for
 * both Inscribe and Insight, and writes that choice back to the server's database.
 * getEditComponent loads both boxes from the server's cached inscribe-compliant flag each time the
 * component is shown, and each box's listener forces the other to the opposite state, so the
 * inscribe box alone carries the chosen mode. verify asks for confirmation only when that mode
 * differs from the cached flag. save writes the new flag with an UPDATE, refreshes the cached flag
 * and then calls cancel, which asks the server to close this editor.
 */
package com.talrabex.insight.admin.collserver.indexer;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.admin.SaveCancelController;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.backend.DatabaseConnector;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 *  <b>Description:</b> 
 *  CsSetIndexerEditComponent extends EditComponent. It provides the functionality behind 
 *  the admin-window.
 *
 */
public class CsSetIndexerEditComponent extends EditComponent implements SaveCancelController
{
   //CONSTANTS**********************************************************************************/
   
   /**
    * the default width and height 
    */
   protected static final Dimension DEFAULT_SIZE = new Dimension(580,390);

   //MEMBER VARIABLES**********************************************************************************/
   
   protected CollectionServer server;
   
   //GUI ELEMENTS******************************************************************************/
   
   private JCheckBox insightIndexerCheckBox;
   /**
    * Only this box is read by save and verify; the Insight box always shows its opposite.
    */
   private JCheckBox inscribeIndexerCheckBox;
   private JLabel insightIndexerLabel1;
   private JLabel inscribeIndexerLabel1;
   private JLabel insightIndexerLabel2;
   private JLabel inscribeIndexerLabel2;
  
   
   /**
	*  Debug Output
	*/
	public static void debugOut(String message)
	{
		CsSetIndexerEditComponent.debugOut(message, 2);
	}

	/**
	*  Debug Output
	*/
	public static void debugOut(String message, int debugLevel)
	{
		Debug.debugOut("CsSetIndexerEditComponent: " + message, debugLevel);
	}
	
	
	/**
	 *  Constructor of IndexerEditComponent
	 *  Receives the collection server whose indexer mode is edited.
	 */
	public CsSetIndexerEditComponent(CollectionServer server)
	{
		this.server = server;
		// Builds the widgets once; their checked states are not set here but in getEditComponent.
		initComponents();
	}

	/**
	 * Initializes the component and places each GUI element inside of it.
	 */
	protected void initComponents()
	{
		insightIndexerCheckBox = new JCheckBox();
		inscribeIndexerCheckBox = new JCheckBox();
		insightIndexerLabel1 = new JLabel();
		inscribeIndexerLabel1 = new JLabel();
		insightIndexerLabel2 = new JLabel();
		inscribeIndexerLabel2 = new JLabel();
		
		setSize(DEFAULT_SIZE);
		setLayout(new GridBagLayout());
		
		insightIndexerCheckBox.setText("Insight Indexer");
		insightIndexerCheckBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				insightIndexerCheckBoxActionPerformed(event);
			}
		});
		// The first box keeps the default RELATIVE grid position, so as the first component added
		// it lands in the top-left cell, and later components give explicit rows.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(3,3,3,3);
		add(insightIndexerCheckBox, gbc);
		
		insightIndexerLabel1.setText("    - Indexes the source data for use in Insight only.");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.insets = new Insets(3,3,3,3);
		gbc.anchor = GridBagConstraints.WEST;
		add(insightIndexerLabel1, gbc);
		
		insightIndexerLabel2.setText("      Data will not be available in Inscribe for editing.");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.insets = new Insets(3,3,3,3);
		gbc.anchor = GridBagConstraints.WEST;
		add(insightIndexerLabel2, gbc);
		
		inscribeIndexerCheckBox.setText("Inscribe/Insight Indexer");
		inscribeIndexerCheckBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				inscribeIndexerCheckBoxActionPerformed(event);
			}
		});
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		// Rows 3 and 4 hold no component, so GridBagLayout gives them no height and this box sits
		// right below the Insight description, spaced only by the insets.
		gbc.gridy = 5;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(3,3,3,3);
		add(inscribeIndexerCheckBox, gbc);
		
		inscribeIndexerLabel1.setText("    - Indexes the source data for use in Inscribe and Insight.");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 6;
		gbc.insets = new Insets(3,3,3,3);
		gbc.anchor = GridBagConstraints.WEST;
		add(inscribeIndexerLabel1, gbc);

		inscribeIndexerLabel2.setText("      Inscribe Settings/ Record Types and Record Fields must be configured.");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 7;
		gbc.insets = new Insets(3,3,3,3);
		gbc.anchor = GridBagConstraints.WEST;
		add(inscribeIndexerLabel2, gbc);	

	}
	
	
	/**
	 *  Fires when insightIndexerCheckBox is clicked.
	 *  Sets inscribeIndexerCheckBox to the opposite state.
	 *  @params ActionEvent event
	 */
	private void insightIndexerCheckBoxActionPerformed(ActionEvent event)
	{
		// Checking the Insight box unchecks the Inscribe box, and unchecking it checks the
		// Inscribe box again, so exactly one of the two stays selected.
		inscribeIndexerCheckBox.setSelected(!insightIndexerCheckBox.isSelected());
	}
	
	
	/**
	 *  Fires when inscribeIndexerCheckBox is clicked.
	 *  Sets insightIndexerCheckBox to the opposite state.
	 *  @params ActionEvent event
	 */
	private void inscribeIndexerCheckBoxActionPerformed(ActionEvent event)
	{
		// Same rule from the other side: the Inscribe box's new state is inverted onto the Insight
		// box.
		insightIndexerCheckBox.setSelected(!inscribeIndexerCheckBox.isSelected());
	}
	
	
	/**
	 * Returns the title
	 */
	public String getWindowTitle()
	{
		return ("Set Indexer Mode");
	}
	
	/**
	 * @return Image of the appropriate icon for the window
	 */
	public ImageIcon getWindowIcon()
	{
		return (IconMaker.createImage("images/collection-creation-indexer-icon.gif"));
	}

	

	
	/**
	 * save and close this CsSetIndexerEditComponent
	 */
	public void save()
	{
		debugOut("Save.", Debug.HIGH);

		// The Inscribe box decides the mode: checked means Inscribe-compliant, unchecked means
		// Insight only.
		boolean selected = inscribeIndexerCheckBox.isSelected();
		// Nothing is written when the mode is unchanged; save then only closes the editor.
		if(selected != server.getCollectionServerInscribeCompliant())
		{
			DatabaseConnector dbconn = server.getCollectionServerConnector().getDatabaseConnector();
			// When the Inscribe box is checked this builds "UPDATE <version table> SET
			// IsInscribeCompliant = 1;". It has no WHERE clause, so every row of that table gets
			// the flag.
			dbconn.setQuery("UPDATE " + server.getCollectionServerConnector().IRVERSION + " " +
												 "SET IsInscribeCompliant = " + (selected ? 1 : 0) + ";");

			debugOut("set Indexer query: \n" + dbconn.getQuery(), Debug.HIGH);
			dbconn.runUpdateQuery();
			dbconn.close();
	
			// The cached flag is updated only after the UPDATE, so verify, save and
			// getEditComponent compare against the new mode from then on.
			server.setCollectionServerInscribeCompliant(selected);
		}
		// Closing goes through cancel, so saving and cancelling both leave the editor the same
		// way.
		cancel();
	}

    /**
    *  selects another type of edit component to be displayed.
    */
	public void cancel()
	{
		debugOut("Cancel.", Debug.HIGH);
		server.cancelEditSetIndexer();
	}
	

    /**
	* Sets the check boxes from the server's current indexer mode.
	* 
	* @return  EditComponent this object, always returns this.
	*/
	public EditComponent getEditComponent()
	{
		// Reloading from the server on every call drops any toggles the user made but did not
		// save.
		inscribeIndexerCheckBox.setSelected(server.getCollectionServerInscribeCompliant());
		insightIndexerCheckBox.setSelected(!server.getCollectionServerInscribeCompliant());		
		
		return (this);
	}
	
	
	public String getSaveButtonText()
	{
		return "Save";
	}
	
	
	public String getCancelButtonText()
	{
		return "Cancel";
	}

	public boolean verify()
	{
		// Changing the mode requires an extra yes/no confirmation. A "no" returns false before the
		// superclass check runs.
		if (inscribeIndexerCheckBox.isSelected() != server.getCollectionServerInscribeCompliant())
		{
			String message = 	"IMPORTANT: Changing the indexer mode may compromise the\n" +
								"integrity of the data stored in the Insight data tables.\n" +
								"Would you still like to change the Indexer Mode Setting?";
			
			if (!InsightAdministrator.getInsightAdministrator().showYesNoConfirmDialog(
																				message, "Indexer Mode Change Alert"))
				return false;
		}
		
		return super.verify();
	}
}
