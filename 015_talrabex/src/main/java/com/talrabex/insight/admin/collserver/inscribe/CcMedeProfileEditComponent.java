/*
 * Builds the Swing form that CcMedeProfile fills and reads back: an approval-level text field and
 * six entity permission check boxes in a two-column GridBagLayout. The constructor creates all
 * widgets in initComponents. The profile reaches them only through the getters, which return the
 * live components, so its setSelected and isSelected calls act on what the user sees. Every check
 * box sends its action event to updatePermissionCheckBoxes, which keeps Read ticked whenever any
 * other permission is ticked.
 */
package com.talrabex.insight.admin.collserver.inscribe;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.verifier.IntegerJTextComponentVerifier;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * <p>This class is the edit component for the inscribe tab.</p>
 *
 */
public class CcMedeProfileEditComponent extends EditComponent
{
    /**
     * Created in initComponents, so none is null after construction; the getters below return
     * these same instances.
     */
    private JLabel approvalLevelLabel;
    private JTextField approvalLevelField;
    private JLabel medePermissionsLabel;
    private JCheckBox readCheckBox;
    private JCheckBox editCheckBox;
    private JCheckBox addCheckBox;
    private JCheckBox deleteCheckBox;
    private JCheckBox entityMappingCheckBox;
    private JCheckBox mediaMappingCheckBox;

    //*****************************************************************************
    //  Constructor
    //*****************************************************************************

    public CcMedeProfileEditComponent()
    {
        //initialize components
        initComponents();
    }

    //*****************************************************************************
    //  Initialization methods
    //*****************************************************************************

    /** This method is called from within the constructor to
     *  initialize the form. */
    private void initComponents()
    {
        approvalLevelLabel = new JLabel();
        approvalLevelField = new JTextField();
        medePermissionsLabel = new JLabel();
        readCheckBox = new JCheckBox();
        editCheckBox = new JCheckBox();
        addCheckBox = new JCheckBox();
        deleteCheckBox = new JCheckBox();
        entityMappingCheckBox = new JCheckBox();
        mediaMappingCheckBox = new JCheckBox();

        // Column 0 holds labels anchored EAST and column 1 holds controls anchored WEST, so each
        // label sits flush against its control.
        setLayout(new GridBagLayout());

        approvalLevelLabel.setText("Inscribe Approval Level:");
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        // The 6-pixel bottom inset separates the approval row from the permission block below it.
        gridBagConstraints1.insets = new Insets(3, 3, 6, 3);
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        add(approvalLevelLabel, gridBagConstraints1);

        // Keeps the field at 50 by 21 pixels regardless of its text.
        approvalLevelField.setPreferredSize(new Dimension(50, 21));
        // CcMedeProfile.save passes this text to Integer.parseInt, which throws on non-integer
        // input, so the field is given an integer verifier.
        approvalLevelField.setInputVerifier(new IntegerJTextComponentVerifier());
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.insets = new Insets(3, 3, 6, 3);
        gridBagConstraints2.anchor = GridBagConstraints.WEST;
        add(approvalLevelField, gridBagConstraints2);

        medePermissionsLabel.setText("Inscribe Permissions:");
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        // The permissions label shares row 2 with Read, so it lines up with the first check box
        // while the rest stack beneath it.
        gridBagConstraints4.gridy = 2;
        gridBagConstraints4.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints4.anchor = GridBagConstraints.EAST;
        add(medePermissionsLabel, gridBagConstraints4);

        readCheckBox.setText("Read");
        // Every check box gets the same kind of listener, and each handler only calls
        // updatePermissionCheckBoxes.
        readCheckBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                readCheckBoxActionPerformed(e);
            }
        });
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 1;
        gridBagConstraints5.gridy = 2;
        // A zero bottom inset keeps the stacked check boxes close together.
        gridBagConstraints5.insets = new Insets(3, 3, 0, 3);
        gridBagConstraints5.anchor = GridBagConstraints.WEST;
        add(readCheckBox, gridBagConstraints5);

        editCheckBox.setText("Edit");
        editCheckBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                editCheckBoxActionPerformed(e);
            }
        });
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 1;
        // Check boxes use the even rows 2 to 12 in column 1; no component is placed on an odd row.
        gridBagConstraints6.gridy = 4;
        gridBagConstraints6.insets = new Insets(3, 3, 0, 3);
        gridBagConstraints6.anchor = GridBagConstraints.WEST;
        add(editCheckBox, gridBagConstraints6);

        addCheckBox.setText("Add");
        addCheckBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                addCheckBoxActionPerformed(e);
            }
        });
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridx = 1;
        gridBagConstraints7.gridy = 6;
        gridBagConstraints7.insets = new Insets(3, 3, 0, 3);
        gridBagConstraints7.anchor = GridBagConstraints.WEST;
        add(addCheckBox, gridBagConstraints7);

        deleteCheckBox.setText("Delete");
        deleteCheckBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                deleteCheckBoxActionPerformed(e);
            }
        });
        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 1;
        gridBagConstraints8.gridy = 8;
        gridBagConstraints8.insets = new Insets(3, 3, 0, 3);
        gridBagConstraints8.anchor = GridBagConstraints.WEST;
        add(deleteCheckBox, gridBagConstraints8);

        entityMappingCheckBox.setText("Record to record mapping");
        entityMappingCheckBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                entityMappingCheckBoxActionPerformed(e);
            }
        });
        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.gridx = 1;
        gridBagConstraints9.gridy = 10;
        gridBagConstraints9.insets = new Insets(3, 3, 0, 3);
        gridBagConstraints9.anchor = GridBagConstraints.WEST;
        add(entityMappingCheckBox, gridBagConstraints9);

        mediaMappingCheckBox.setText("Record to media mapping");
        mediaMappingCheckBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                mediaMappingCheckBoxActionPerformed(e);
            }
        });
        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 1;
        gridBagConstraints12.gridy = 12;
        gridBagConstraints12.insets = new Insets(3, 3, 0, 3);
        gridBagConstraints12.anchor = GridBagConstraints.WEST;
        add(mediaMappingCheckBox, gridBagConstraints12);
    }

    //*****************************************************************************
    //  Event methods
    //*****************************************************************************

    private void mediaMappingCheckBoxActionPerformed(ActionEvent evt)
    {
        updatePermissionCheckBoxes();
    }

    private void entityMappingCheckBoxActionPerformed(ActionEvent evt)
    {
        updatePermissionCheckBoxes();
    }

    private void deleteCheckBoxActionPerformed(ActionEvent evt)
    {
        updatePermissionCheckBoxes();
    }

    private void addCheckBoxActionPerformed(ActionEvent evt)
    {
       updatePermissionCheckBoxes();
    }

    private void editCheckBoxActionPerformed(ActionEvent evt)
    {
         updatePermissionCheckBoxes();
    }

    private void readCheckBoxActionPerformed(ActionEvent evt)
    {
         // This runs on Read clicks too, so clearing Read while Edit, Add, Delete or a mapping box
         // is ticked re-ticks it at once.
         updatePermissionCheckBoxes();
    }

    //*****************************************************************************
    //  Helper and accessor methods
    //*****************************************************************************

    /** This method updates the read permission checkbox when a superceding permission is checked. */
    protected void updatePermissionCheckBoxes()
    {
        //if any of the permissions are checked, select the read permission
        if (editCheckBox.isSelected() || addCheckBox.isSelected() ||
            deleteCheckBox.isSelected() || entityMappingCheckBox.isSelected() ||
            mediaMappingCheckBox.isSelected())
        {
            // Read is only ever set here, never cleared, and setSelected fires no ActionEvent, so
            // this cannot loop back into the handlers. The rule matches CcMedeProfile, where masks
            // 3, 5, 9, 17 and 33 all contain read bit 1.
            readCheckBox.setSelected(true);
        }
    }

    /**
     * CcMedeProfile writes the approval level here in getEditComponent and parses it in save.
     */
    public JTextField getApprovalLevelField()
    {
        return approvalLevelField;
    }

    /**
     * Returned as the live widget; the profile's setSelected calls in getEditComponent do not
     * trigger updatePermissionCheckBoxes, which only runs on user clicks.
     */
    public JCheckBox getReadCheckBox()
    {
        return readCheckBox;
    }

    /**
     * CcMedeProfile maps this box to mask 3.
     */
    public JCheckBox getEditCheckBox()
    {
        return editCheckBox;
    }

    /**
     * CcMedeProfile maps this box to mask 5.
     */
    public JCheckBox getAddCheckBox()
    {
        return addCheckBox;
    }

    /**
     * CcMedeProfile maps this box to mask 9.
     */
    public JCheckBox getDeleteCheckBox()
    {
        return deleteCheckBox;
    }

    /**
     * CcMedeProfile maps this box to mask 17 (0x11).
     */
    public JCheckBox getEntityMappingCheckBox()
    {
        return entityMappingCheckBox;
    }

    /**
     * CcMedeProfile maps this box to mask 33 (0x21).
     */
    public JCheckBox getMediaMappingCheckBox()
    {
        return mediaMappingCheckBox;
    }

}
