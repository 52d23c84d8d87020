/*
 * Provides a Swing editor that lets an administrator choose between the Insight-only indexer and
 * the InScribe/Insight indexer for one collection server, stored as that server's
 * InScribe-compliant flag. getEditComponent loads the flag into two check boxes, and the action
 * handlers keep those boxes opposite to each other. The Admin calls verify before save, and verify
 * asks for confirmation when the choice differs from the flag. save writes the new flag to the
 * IRVersion table, updates the server's copy and then closes the editor through cancel, which is
 * also the path taken when nothing changed.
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

public class CsSetIndexerEditComponent extends EditComponent implements SaveCancelController {


  /**
   * Output debug message with default priority (2).
   */
  public static void debugOut(String msg) {
     debugOut(msg, 2);
  }

  /**
   * Output debug message with requested priority.
   *
   * @param msg  The message to print.
   * @param level  The priority [0-3]
   */
  public static void debugOut(String msg, int level) {
     Debug.debugOut("CsSetIndexerEditComponent: " + msg, level);
  }


  protected static final Dimension DEFAULT_SIZE = new Dimension(580, 390);

	// the collection server whose indexer mode is edited
	protected CollectionServer server = null;


  /**
 * Creates the indexer mode editor for the given collection server.
 */
  public CsSetIndexerEditComponent(CollectionServer cs) {
     server = cs;
     // Builds the widgets only; both check boxes start unselected until getEditComponent copies
     // the server flag into them.
     initComponents();
  }


  protected void initComponents() {

     insightIndexerCheckBox = new JCheckBox ();
     inscribeIndexerCheckBox = new JCheckBox ();
     insightIndexerLabel1 = new JLabel ();
     inscribeIndexerLabel1 = new JLabel ();
     insightIndexerLabel2 = new JLabel ();
     inscribeIndexerLabel2 = new JLabel ();

     setSize(DEFAULT_SIZE);

     setLayout(new GridBagLayout());

     insightIndexerCheckBox.setText("Insight Indexer");
     insightIndexerCheckBox.addActionListener(new ActionListener() {

         public void actionPerformed(ActionEvent e) {

            insightIndexerCheckBoxActionPerformed(e);
         }
     });
     // The first check box keeps the default RELATIVE grid position, which puts the first added
     // component in cell 0,0, above rows 1 and 2 used by its two labels.
     GridBagConstraints constraints = new GridBagConstraints ();
     constraints.fill = GridBagConstraints.HORIZONTAL;
     constraints.insets = new Insets(3, 3, 3, 3);
     add( insightIndexerCheckBox, constraints);

     insightIndexerLabel1.setText("    - Indexes the source data for use in Insight only.");
     constraints = new GridBagConstraints ();
     constraints.gridx = 0;
     constraints.gridy = 1;
     constraints.insets = new Insets(3, 3, 3, 3);
     constraints.anchor = GridBagConstraints.WEST;
     add( insightIndexerLabel1, constraints);

     insightIndexerLabel2.setText("      Data will not be available in InScribe for editing.");
     constraints = new GridBagConstraints ();
     constraints.gridx = 0;
     constraints.gridy = 2;
     constraints.insets = new Insets(3, 3, 3, 3);
     constraints.anchor = GridBagConstraints.WEST;
     add( insightIndexerLabel2, constraints);

     inscribeIndexerCheckBox.setText("InScribe/Insight Indexer");
     inscribeIndexerCheckBox.addActionListener(new ActionListener() {

         public void actionPerformed(ActionEvent e) {

            inscribeIndexerCheckBoxActionPerformed(e);
         }
     });
     // Rows 3 and 4 hold no components, so GridBagLayout gives them no height and the InScribe
     // group sits directly below the Insight group, separated only by insets.
     constraints = new GridBagConstraints ();
     constraints.gridx = 0;
     constraints.gridy = 5;
     constraints.fill = GridBagConstraints.HORIZONTAL;
     constraints.insets = new Insets(3, 3, 3, 3);
     this.add( inscribeIndexerCheckBox, constraints);

     inscribeIndexerLabel1.setText("    - Indexes the source data for use in InScribe and Insight.");
     constraints = new GridBagConstraints ();
     constraints.gridx = 0;
     constraints.gridy = 6;
     constraints.insets = new Insets(3, 3, 3, 3);
     constraints.anchor = GridBagConstraints.WEST;
     add( inscribeIndexerLabel1, constraints);

     inscribeIndexerLabel2.setText("      InScribe Settings/ Record Types and Record Fields must be configured.");
     constraints = new GridBagConstraints ();
     constraints.gridx = 0;
     constraints.gridy = 7;
     constraints.insets = new Insets(3, 3, 3, 3);
     constraints.anchor = GridBagConstraints.WEST;
     add( inscribeIndexerLabel2, constraints);
  }

  /**
   * Forces the other box to the opposite state, so one mode always stays selected: unchecking
   * Insight checks InScribe/Insight instead of leaving neither checked.
   */
  private void insightIndexerCheckBoxActionPerformed(ActionEvent e) {

     inscribeIndexerCheckBox.setSelected(!insightIndexerCheckBox.isSelected());
  }

  /**
   * Mirrors the Insight handler; for example, checking this box while Insight is selected clears
   * Insight, and unchecking it selects Insight again.
   */
  private void inscribeIndexerCheckBoxActionPerformed(ActionEvent e) {

     insightIndexerCheckBox.setSelected(!inscribeIndexerCheckBox.isSelected());
  }


  private JCheckBox insightIndexerCheckBox;

  private JCheckBox inscribeIndexerCheckBox;

  private JLabel insightIndexerLabel1;

  private JLabel inscribeIndexerLabel1;

  private JLabel insightIndexerLabel2;

  private JLabel inscribeIndexerLabel2;


  public void save() {

     debugOut("Save.", 3);

     // Only the InScribe/Insight box decides the mode, which works because the handlers and
     // getEditComponent keep the Insight box its inverse.
     boolean compliant = inscribeIndexerCheckBox.isSelected();

     // Nothing is written to the database when the selection matches the server's current flag.
     if (compliant != server.getCollectionServerInscribeCompliant()) {

        DatabaseConnector con = server.getCollectionServerConnector().getDatabaseConnector();

        // The UPDATE has no WHERE clause, so it sets IsInscribeCompliant to 1 for InScribe/Insight
        // or 0 for Insight-only on every IRVersion row.
        con.setQuery("UPDATE " + "IRVersion" + " " +
            "SET IsInscribeCompliant = " + (compliant ? "1" : "0") + ";");

        debugOut("set Indexer query: \n" + con.getQuery(), 3);

        con.runQuery();
        con.close();

        // Keeps the server's cached flag equal to the stored value, so later verify, save and
        // getEditComponent calls compare against the new mode.
        server.setCollectionServerInscribeCompliant(compliant);
     }

     // Saving ends the edit the same way Cancel does, by asking the server to close this editor.
     cancel();
  }

  public void cancel() {

     debugOut("Cancel.", 3);

     server.cancelEditSetIndexer();
  }

  public EditComponent getEditComponent() {

     // Reloads both boxes from the server each time the editor is requested, discarding any
     // selection left over from an earlier cancelled edit.
     inscribeIndexerCheckBox.setSelected(server.getCollectionServerInscribeCompliant());
     insightIndexerCheckBox.setSelected(!server.getCollectionServerInscribeCompliant());

     return this;
  }

  public String getWindowTitle() {


     return "Set Indexer Mode";
  }


  public ImageIcon getWindowIcon() {

     return IconMaker.createImage("images/collection-creation-indexer-icon.gif");
  }

  public String getSaveButtonText() {

     return "Save";
  }


  public String getCancelButtonText() {

     return "Cancel";
  }

  /**
   * Allows subclasses of EditComponent to perform their own post-edit
   * verification.  This method is called by the Admin just before Save
   * updates the change to the objects being edited by this component.
   *
   * @return True if edit changes are valid on this component, false otherwise.  This method returning
   * false should present a user dialog detailing the error.
   */
  public boolean verify() {

     // The confirmation dialog appears only when the mode would change; answering no returns false
     // so the save does not proceed, and otherwise the superclass check decides.
     if (inscribeIndexerCheckBox.isSelected() !=
        server.getCollectionServerInscribeCompliant() &&
        !InsightAdministrator.getInsightAdministrator().showYesNoConfirmDialog(
        "IMPORTANT: Changing the indexer mode may compromise the\n" +
        "integrity of the data stored in the Insight data tables.\n" +
        "Would you still like to change the Indexer Mode Setting?",
        "Indexer Mode Change Alert"))

        return false;

     return super.verify();

  }
}
