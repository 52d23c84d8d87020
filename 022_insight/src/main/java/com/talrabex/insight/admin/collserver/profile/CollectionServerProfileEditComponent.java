package com.talrabex.insight.admin.collserver.profile;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.verifier.IntegerJTextComponentVerifier;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A custom EditComponent for CollectionServerProfile.
 *
 */ 
public class CollectionServerProfileEditComponent extends EditComponent
{
    /**
     * Edit form for one profile: each checkbox, field or combo box is in column 0 and its label in
     * column 1, one row per setting. CollectionServerProfile fills the combo box items and copies
     * values in and out.
     */
    private JLabel value = new JLabel("Value  ");
    private JLabel description = new JLabel("Description");
    private JLabel displayNameLabel = new JLabel("Display Name:");
    private JTextField displayNameField = new JTextField();
    private JCheckBox saveGroups = new JCheckBox();
    private JLabel allowToSaveGroup = new JLabel("Allow user to save a group");
    private JCheckBox deleteGroups = new JCheckBox();
    private JLabel allowToDeleteGroup = new JLabel("Allow user to delete a group");
    /**
     * A two-column width hint; the verifier added in initComponents limits the text to integers
     * when focus leaves the field.
     */
    private JTextField spsNum = new JTextField(2);
    private JLabel spsNumber = new JLabel("SPS Number");
    private JComboBox exportPriv = new JComboBox();
    private JComboBox exportPresentationPriv = new JComboBox();
    private JLabel maxExportRes = new JLabel("Maximum export resolution");
    private JLabel maxExportPresentationRes = new JLabel("Maximum export presentation resolution");
    private JCheckBox editPriv = new JCheckBox();
    private JLabel allowDataEditing = new JLabel("Allow data editing (V2 Data Editor)");
    private JCheckBox editVocabPriv = new JCheckBox();
    private JLabel allowVocabPrivEditing = new JLabel("Allow vocabulary editing (V2 Data Editor)");
    private JComboBox editMaxViewableSize = new JComboBox();
    private JLabel allowEditingOfMaxViewableSize = new JLabel("Maximum viewable resolution");
    private JCheckBox htmlExport = new JCheckBox();
    private JLabel allowsExportingOfHtmlFiles = new JLabel("Allow exporting of HTML files");
    private JCheckBox editLinkPriv = new JCheckBox();
    private JLabel allowsEditingOfImageLinks = new JLabel("Allow editing of image links");
    private JCheckBox editMviPriv = new JCheckBox();
    private JLabel allowsEditingOfMultiviews = new JLabel("Allow editing of multi-views");
    private JCheckBox editMpdPriv = new JCheckBox();
    private JLabel allowsEditingOfMpds = new JLabel("Allow editing of multi-page documents");
    
    /** 
     * Constructs a new CollectionServerProfileEditComponent.
     */ 
    public CollectionServerProfileEditComponent()
    {
        super();
        initComponents();
    }
    
    /**
     * Initializes this components.
     */ 
    private void initComponents()
    {
        GridBagLayout gridBagLayout1 = new GridBagLayout();
        // One constraints object is reused for every control, so anchor, insets and gridy carry
        // over until set again; each block changes only what differs from the one before.
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        
        // Set the layout of the window.
        setLayout(gridBagLayout1);
        
        // Add the displayName label.
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        // This left inset of 20 is never reset, so every later cell has it too.
        gridBagConstraints1.insets = new Insets(0, 20, 0, 0);
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        add(displayNameLabel, gridBagConstraints1);
        
        // Add the displayName field.
        gridBagConstraints1.gridx = 1;
        // A fixed width, because an empty JTextField would otherwise shrink to almost nothing.
        displayNameField.setPreferredSize(new Dimension(200, 22));
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        add(displayNameField, gridBagConstraints1);
        
        // Add the saveGroups check box.
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        add(saveGroups, gridBagConstraints1);
        
        // Add the allowToSaveGroup label.
        gridBagConstraints1.gridx = 1;
        // Every label takes the preferred size of the longest label, so all of column 1 has the
        // same width and the rows line up.
        allowToSaveGroup.setPreferredSize(maxExportPresentationRes.getPreferredSize());
        add(allowToSaveGroup, gridBagConstraints1);
        
        // Add the deleteGroups check box.
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        add(deleteGroups, gridBagConstraints1);
        
        // Add the allowToDeleteGroup label.
        gridBagConstraints1.gridx = 1;
        allowToDeleteGroup.setPreferredSize(maxExportPresentationRes.getPreferredSize());
        add(allowToDeleteGroup, gridBagConstraints1);
        
        // Add the spsNum field.
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        // The verifier keeps focus in the field until the text is an integer, which reduces but
        // does not remove parseInt failures in CollectionServerProfile.save.
        spsNum.setInputVerifier(new IntegerJTextComponentVerifier());
        add(spsNum, gridBagConstraints1);
        
        // Add the spsNumber label.
        gridBagConstraints1.gridx = 1;
        spsNumber.setPreferredSize(maxExportPresentationRes.getPreferredSize());
        add(spsNumber, gridBagConstraints1);
        
        // Add the exportPriv combo box.
        gridBagConstraints1.gridx = 0;
        // The anchor is still EAST from the spsNum row, so the combo boxes are right-aligned in
        // column 0.
        gridBagConstraints1.gridy = 4;
        add(exportPriv, gridBagConstraints1);
        
        // Add the maxExportRes label.
        gridBagConstraints1.gridx = 1;
       	maxExportRes.setPreferredSize(maxExportPresentationRes.getPreferredSize());
        add(maxExportRes, gridBagConstraints1);
        
        // Add the exportPresentationPriv combo box.
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 5;
        add(exportPresentationPriv, gridBagConstraints1);
        
        // Add the maxExportPresentationRes label.
        gridBagConstraints1.gridx = 1;
        // The size is read from this same label before any setPreferredSize call, so it is the
        // label's natural size, which the other labels copy.
        maxExportPresentationRes.setPreferredSize(maxExportPresentationRes.getPreferredSize());
        add(maxExportPresentationRes, gridBagConstraints1);
        
        // Add the editPriv check box.
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 6;
        add(editPriv, gridBagConstraints1);
        
        // Add the allowDataEditing label.
        gridBagConstraints1.gridx = 1;
       	allowDataEditing.setPreferredSize(maxExportPresentationRes.getPreferredSize());
        add(allowDataEditing, gridBagConstraints1);
        
        // Add the editVocabPriv check box.
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 7;
        add(editVocabPriv, gridBagConstraints1);
        
        // Add the allowVocabPrivEditing label.
        gridBagConstraints1.gridx = 1;
       	allowVocabPrivEditing.setPreferredSize(maxExportPresentationRes.getPreferredSize());
        add(allowVocabPrivEditing, gridBagConstraints1);
        
        // Add the editMaxViewableSize combo box.
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 8;
        add(editMaxViewableSize, gridBagConstraints1);
        
        // Add the allowEditingOfMaxViewableSize label.
        gridBagConstraints1.gridx = 1;
       	allowEditingOfMaxViewableSize.setPreferredSize(maxExportPresentationRes.getPreferredSize());
        add(allowEditingOfMaxViewableSize, gridBagConstraints1);
        
        // Add the htmlExport check box.
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 9;
        add(htmlExport, gridBagConstraints1);
        
        // Add the allowsExportingOfHtmlFiles label.
        gridBagConstraints1.gridx = 1;
       	allowsExportingOfHtmlFiles.setPreferredSize(maxExportPresentationRes.getPreferredSize());
        add(allowsExportingOfHtmlFiles, gridBagConstraints1);
        
        // Add the editLinkPriv check box.
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 10;
        add(editLinkPriv, gridBagConstraints1);
        
        // Add the allowsEditingOfImageLinks label.
        gridBagConstraints1.gridx = 1;
       	allowsEditingOfImageLinks.setPreferredSize(maxExportPresentationRes.getPreferredSize());
        add(allowsEditingOfImageLinks, gridBagConstraints1);
        
        // Add the editMviPriv check box.
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 11;
        add(editMviPriv, gridBagConstraints1);
        
        // Add the allowsEditingOfMultiviews label.
        gridBagConstraints1.gridx = 1;
       	allowsEditingOfMultiviews.setPreferredSize(maxExportPresentationRes.getPreferredSize());
        add(allowsEditingOfMultiviews, gridBagConstraints1);
        
        // Add the editMpdPriv check box.
        gridBagConstraints1.gridx = 0;
        // Row 12 is the last row; a new setting goes in row 13 with its own label in column 1.
        gridBagConstraints1.gridy = 12;
        add(editMpdPriv, gridBagConstraints1);
        
        // Add the allowsEditingOfMpds label.
        gridBagConstraints1.gridx = 1;
       	allowsEditingOfMpds.setPreferredSize(maxExportPresentationRes.getPreferredSize());
        add(allowsEditingOfMpds, gridBagConstraints1);
    }
    
    /**
     * Gets the displayName field.
     *
     * @return The displayName field.
     */
    public JTextField getDisplayNameField()
    {
        return displayNameField;
    }

    
    /** 
     * Gets the saveGroups check box.
     *
     * @return The saveGroups check box. 
     */ 
    public JCheckBox getSaveGroups()
    {
        return saveGroups;
    }
    
    /**
     * Gets the deleteGroups check box.
     *
     * @return The deleteGroups check box.
     */
    public JCheckBox getDeleteGroups()
    {
        return deleteGroups;
    }
    
    /**
     * Gets the spsNum field.
     *
     * @return The spsNum field.
     */
    public JTextField getSpsNum()
    {
        return spsNum;
    }
    
    /**
     * Gets the exportPriv combo box.
     */
    public JComboBox getExportPriv()
    {
        return exportPriv;
    }
    
    /**
     * Gets the exportPresentationPriv combo box.
     */
    public JComboBox getExportPresentationPriv()
    {
        return exportPresentationPriv;
    }    

    
    /**
     * Gets the editPriv check box.
     *
     * @return The editPriv check box.
     */
    public JCheckBox getEditPriv()
    {
        return editPriv;
    }
    
    /**
     * Gets the editVocabPriv check box.
     *
     * @return The editVocabPriv check box.
     */
    public JCheckBox getEditVocabPriv()
    {
        return editVocabPriv;
    }
    
    /**
     * Gets the editMaxViewableSize combo box.
     *
     * @return The editMaxViewableSize combo box.
     */
    public JComboBox getEditMaxViewableSize()
    {
        return editMaxViewableSize;
    }
    
    /**
     * Gets the htmlExport check box.
     *
     * @return The htmlExport check box.
     */
    public JCheckBox getHtmlExport()
    {
        return htmlExport;
    }
    
    /**
     * Gets the editLinkPriv check box.
     *
     * @return The editLinkPriv check box.
     */
    public JCheckBox getEditLinkPriv()
    {
        return editLinkPriv;
    }
    
    /**
     * Gets the editMviPriv check box.
     *
     * @return The editMviPriv check box.
     */
    public JCheckBox getEditMviPriv()
    {
        return editMviPriv;
    }
    
    /**
     * Gets the editMpdPriv check box.
     *
     * @return The editMpdPriv check box.
     */
    public JCheckBox getEditMpdPriv()
    {
        return editMpdPriv;
    }   
}
