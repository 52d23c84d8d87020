/*
 * Lays out the Swing panel that CollectionServerProfile fills and reads back, one privilege per
 * row in a two-column GridBagLayout. In most rows the control sits on the left and its caption on
 * the right. The constructor only builds the layout, and the getters hand out the controls
 * themselves. All values, combo box items and visibility come from the caller, so both resolution
 * combo boxes and the selectable size box stay empty until it adds items.
 */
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

public class CollectionServerProfileEditComponent extends EditComponent
{

  //
  // CollectionServerProfileEditComponent Class
  //
  //   This class provides an edit panel for the CollectionServerProfile object.
  //


  private JLabel value = new JLabel("Value  ");
  private JLabel description = new JLabel("Description");

  //Profile Names
  private JLabel displayNameLabel = new JLabel("Display Name:");
  /**
   * Holds the profile's display name. save takes its text as typed, including an empty string.
   */
  private JTextField displayNameField = new JTextField();
  
  private JCheckBox saveGroups = new JCheckBox();
  private JLabel allowToSaveGroup = new JLabel("Allow user to save a group");

  private JCheckBox deleteGroups = new JCheckBox();
  private JLabel allowToDeleteGroup = new JLabel("Allow user to delete a group");
  
  /**
   * Sized for two columns of text. The integer verifier is attached during layout, and save
   * separately keeps the old value when parsing fails.
   */
  private JTextField spsNum = new JTextField(2);
  private JLabel spsNumber = new JLabel("SPS Number");

  /**
   * Created empty. The profile adds the nine resolution choices and then selects one by index, so
   * items must be added before any selection.
   */
  private JComboBox exportPriv = new JComboBox();
  private JComboBox exportPresentationPriv = new JComboBox();
  private JLabel maxExportRes = new JLabel("Maximum export resolution");
  private JLabel maxExportPresentationRes = new JLabel("Maximum export presentation resolution");
  
  private JCheckBox editVCPriv = new JCheckBox();
  private JLabel editVCPrivLabel = new JLabel("Allow editing of Virtual Collections");

  private JComboBox editMaxViewableSize = new JComboBox();
  private JLabel allowEditingOfMaxViewableSize = new JLabel("Maximum viewable resolution");

  private JCheckBox exportSourcePriv = new JCheckBox();
  private JLabel allowsExportSourceImages = new JLabel("Allow exporting of source images");
  
  private JCheckBox htmlExport = new JCheckBox();
  private JLabel allowsExportingOfHtmlFiles = new JLabel("Allow exporting of HTML files");
  
  private JCheckBox editLinkPriv = new JCheckBox();
  private JLabel allowsEditingOfImageLinks = new JLabel("Allow editing of image links");
  
  private JCheckBox editMviPriv = new JCheckBox();
  private JLabel allowsEditingOfMultiviews = new JLabel("Allow editing of multi-views");
  
  private JCheckBox editMpdPriv = new JCheckBox();
  private JLabel allowsEditingOfMpds = new JLabel("Allow editing of multi-page documents");
  
  private JCheckBox editPCPriv = new JCheckBox();
  private JLabel allowsEditingPC = new JLabel("Allow editing of Personal Collections");
  

  public CollectionServerProfileEditComponent()
  {
    initComponents();

    return;

  }   // CollectionServerProfileEditComponent



  //
  // Default Layout
  //

  private void initComponents()
  {

    //
    // layout the GUI
    //

    GridBagLayout layout = new GridBagLayout();
    // One constraints object is reused for every add, so settings such as the anchor and the
    // 20-pixel left inset carry over from one cell to the next until changed.
    GridBagConstraints cst = new GridBagConstraints();

    this.setLayout(layout);

    cst.gridx = 0;
    cst.gridy = 0;
    // Never reset afterwards, so every cell in both columns gets the same left inset.
    cst.insets = new Insets(0, 20, 0, 0);
    cst.anchor = GridBagConstraints.EAST;
    add(displayNameLabel, cst);
    
    cst.gridx = 1;
    displayNameField.setPreferredSize(new Dimension(200, 22));
    // WEST applies only to the name field. The anchor goes back to EAST on the next row and never
    // changes again, so every later caption is anchored EAST as well.
    cst.anchor = GridBagConstraints.WEST;
    add(displayNameField, cst);
    
    cst.gridx = 0;
    cst.gridy = 1;
    cst.anchor = GridBagConstraints.EAST;
    add(saveGroups, cst);

    cst.gridx = 1;
    // Each caption takes the preferred size of the presentation resolution caption, so all
    // captions share one size and line up in the right column.
    allowToSaveGroup.setPreferredSize(maxExportPresentationRes.getPreferredSize());
    add(allowToSaveGroup, cst);

    cst.gridx = 0;
    cst.gridy = 2;
    cst.anchor = GridBagConstraints.EAST;
    add(deleteGroups, cst);
    
    cst.gridx = 1;
    allowToDeleteGroup.setPreferredSize(maxExportPresentationRes.getPreferredSize());
    add(allowToDeleteGroup, cst);

    cst.gridx = 0;
    cst.gridy = 3;
    cst.anchor = GridBagConstraints.EAST;
    spsNum.setInputVerifier(new IntegerJTextComponentVerifier());
    add(spsNum, cst);

    cst.gridx = 1;
    spsNumber.setPreferredSize(maxExportPresentationRes.getPreferredSize());
    add(spsNumber, cst);

    cst.gridx = 0;
    cst.gridy = 4;
    // No anchor is set here: this combo box keeps the EAST anchor from the rows above.
    add(exportPriv, cst);

    cst.gridx = 1;
    maxExportRes.setPreferredSize(maxExportPresentationRes.getPreferredSize());
    add(maxExportRes, cst);

    cst.gridx = 0;
    cst.gridy = 5;
    add(exportPresentationPriv, cst);

    cst.gridx = 1;
    // Setting the label's own preferred size fixes that size as an explicit value.
    maxExportPresentationRes.setPreferredSize(maxExportPresentationRes.getPreferredSize());
    add(maxExportPresentationRes, cst);

    cst.gridx = 0;
    cst.gridy = 6;
    add(editVCPriv, cst);
    cst.gridx = 1;
    editVCPrivLabel.setPreferredSize(maxExportPresentationRes.getPreferredSize());
    add(editVCPrivLabel, cst);

    cst.gridx = 0;
    // Row 7 has no components, and GridBagLayout gives such a row no height, so no gap appears
    // between rows 6 and 8.
    cst.gridy = 8;
    add(editMaxViewableSize, cst);
    cst.gridx = 1;
    allowEditingOfMaxViewableSize.setPreferredSize(maxExportPresentationRes.getPreferredSize());
    add(allowEditingOfMaxViewableSize, cst);

    cst.gridx = 0;
    cst.gridy = 9;
    add(this.exportSourcePriv, cst);
    cst.gridx = 1;
    this.allowsExportSourceImages.setPreferredSize(maxExportPresentationRes.getPreferredSize());
    add(allowsExportSourceImages, cst);
    
    cst.gridx = 0;
    cst.gridy = 10;
    add(htmlExport, cst);
    cst.gridx = 1;
    allowsExportingOfHtmlFiles.setPreferredSize(maxExportPresentationRes.getPreferredSize());
    add(allowsExportingOfHtmlFiles, cst);
    
    cst.gridx = 0;
    cst.gridy = 11;
    add(editLinkPriv, cst);
    cst.gridx = 1;
    allowsEditingOfImageLinks.setPreferredSize(maxExportPresentationRes.getPreferredSize());
    add(allowsEditingOfImageLinks, cst);
    
    cst.gridx = 0;
    cst.gridy = 12;
    add(editMviPriv, cst);
    cst.gridx = 1;
    allowsEditingOfMultiviews.setPreferredSize(maxExportPresentationRes.getPreferredSize());
    add(allowsEditingOfMultiviews, cst);
    
    cst.gridx = 0;
    cst.gridy = 13;
    add(editMpdPriv, cst);
    cst.gridx = 1;
    allowsEditingOfMpds.setPreferredSize(maxExportPresentationRes.getPreferredSize());
    add(allowsEditingOfMpds, cst);

    cst.gridx = 0;
    cst.gridy = 14;
    // CollectionServerProfile hides this row for any collection other than 0, through
    // getEditPCPriv and getAllowEditingPCLabel.
    add(editPCPriv, cst);
    cst.gridx = 1;
    allowsEditingPC.setPreferredSize(maxExportPresentationRes.getPreferredSize());
    add(allowsEditingPC, cst);
    
    return;

  }   // initComponents

  /**
   * The getters return the panel's live controls, so values the caller sets appear on screen, and
   * save reads the user's edits straight from them.
   */
  public JTextField getDisplayNameField(){ return displayNameField;};
  
  public JCheckBox getSaveGroups()
  {    return saveGroups;   }   // getSaveGroups

  public JCheckBox getDeleteGroups()
  {    return deleteGroups; }   // getDeleteGroups

  public JTextField getSpsNum()
  {    return spsNum;   }   // getSpsNum

  /**
   * The profile both fills this box with items and reads its selected index back as exportPriv.
   */
  public JComboBox getExportPriv()
  {    return exportPriv; }   // getExportPriv

  public JComboBox getExportPresentationPriv()
  {    return exportPresentationPriv;   }   // getExportPresentationPriv

  public JCheckBox getEditVCPriv()
  { return this.editVCPriv; }
  
  public JComboBox getEditMaxViewableSize()
  {    return editMaxViewableSize; }   // getEditMaxViewableSize

  public JCheckBox getExportSourcePriv()
  {    return this.exportSourcePriv; }   // getExportSourcePriv

  public JCheckBox getHtmlExport()
  {    return htmlExport;   }   // getHtmlExport

  public JCheckBox getEditLinkPriv()
  {    return editLinkPriv; }   // getEditLinkPriv

  public JCheckBox getEditMviPriv()
  {    return editMviPriv;   }   // getEditMviPriv

  public JCheckBox getEditMpdPriv()
  {    return editMpdPriv;   }   // getEditMpdPriv

  /**
   * Exposed only so the caption can be hidden together with its checkbox.
   */
  public JLabel getAllowEditingPCLabel(){
	return allowsEditingPC; 
  }
  
  public JCheckBox getEditPCPriv(){
	return editPCPriv; 
  }
  
}   // CollectionServerProfileEditComponent Class
