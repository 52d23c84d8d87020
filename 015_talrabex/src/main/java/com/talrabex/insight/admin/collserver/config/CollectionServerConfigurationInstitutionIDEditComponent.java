/*
 * A Swing edit panel that shows instructions, a label and a text field for entering a new
 * institution ID, arranged with a GridBagLayout. The instructions take row 1 across grid columns 1
 * and 2, and row 2 holds the label in column 0 and the field across columns 1 and 2. The
 * constructor builds everything once, and callers read what the user typed through getNewIIDField.
 */
package com.talrabex.insight.admin.collserver.config;

import com.talrabex.insight.admin.EditComponent;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class CollectionServerConfigurationInstitutionIDEditComponent extends EditComponent
{
   private JLabel
      instructionLabel,
      newIIDLabel;

   private JTextField
      newIIDField;

   public CollectionServerConfigurationInstitutionIDEditComponent()
   {
      super();
      // initComponents must run after super() because it creates the labels and field, so
      // getNewIIDField returns null until it has run.
      initComponents();
   }

   /**
     * Builds the instruction text, the label and the field for the new Institution ID in a GridBagLayout.
     */
    private void initComponents()
    {
       instructionLabel = new JLabel();
       newIIDLabel = new JLabel();
       newIIDField = new JTextField();

       this.setLayout(new GridBagLayout());

       this.setLayout(new GridBagLayout());

       // Add the instruction label about what to enter.
       instructionLabel.setText("<html>To make this Virtual Collection available as a LUNA Collection,<br>the Collection Configuration needs to be duplicated and you need a New Institution ID.<br>This Institution ID must not be the same as the Source Institution ID.<br><br>When you click 'Save', your Collection Configuration will be duplicated with the New Institution ID.</html>");
       // The instructions start at column 1 and leave column 0 empty on row 1, so the text lines
       // up with the field rather than with the label below.
       GridBagConstraints gridBagConstraints = new GridBagConstraints();
       gridBagConstraints.gridx = 1;
       gridBagConstraints.gridy = 1;
       gridBagConstraints.gridwidth = 2;
       Insets instructionLabelConstraintsInsets = new Insets(10, 3, 3, 3);
       gridBagConstraints.insets = instructionLabelConstraintsInsets;
       gridBagConstraints.anchor = GridBagConstraints.EAST;
       this.add(instructionLabel, gridBagConstraints);

       // Add a label for the New IID Field.
       newIIDLabel.setText("New Instituion ID:");
       GridBagConstraints newIIDLabelGridBagConstraints = new GridBagConstraints();
       newIIDLabelGridBagConstraints.gridx = 0;
       newIIDLabelGridBagConstraints.gridy = 2;
       Insets newIIDLabelInsets = new Insets(10, 3, 3, 3);
       newIIDLabelGridBagConstraints.insets = newIIDLabelInsets;
       newIIDLabelGridBagConstraints.anchor = GridBagConstraints.EAST;
       this.add(newIIDLabel, newIIDLabelGridBagConstraints);

       // Add the New IID Field.
       newIIDField.setPreferredSize(new Dimension(250,22));
       newIIDField.setMaximumSize(new Dimension(300, 22));
       GridBagConstraints newIIDFieldGridBagConstraints = new GridBagConstraints();
       newIIDFieldGridBagConstraints.gridx = 1;
       newIIDFieldGridBagConstraints.gridy = 2;
       newIIDFieldGridBagConstraints.gridwidth = 2;
       newIIDFieldGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
       Insets newIIDFieldInsets = new Insets(10, 3, 3, 3);
       newIIDFieldGridBagConstraints.insets = newIIDFieldInsets;
       this.add(newIIDField, newIIDFieldGridBagConstraints);
    }

    /**
     * Returns the live field rather than its text, so a caller reads getText() when it needs the
     * value and always sees the current entry.
     */
    protected JTextField getNewIIDField()
    {
       return newIIDField;
    }
}
