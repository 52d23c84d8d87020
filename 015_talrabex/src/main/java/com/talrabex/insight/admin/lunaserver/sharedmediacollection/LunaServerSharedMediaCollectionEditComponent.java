/*
 * A Swing form that lays out labelled inputs for one media collection in a two-column
 * GridBagLayout and keeps three option controls consistent with each other. The constructor builds
 * every widget once, and the protected getters then let code in the same package fill and read the
 * live fields. The record type combo box, the management check box and the virtual check box each
 * send their action events to a handler that enables, disables or clears the others. setVirtual
 * also switches the virtual ID field and the member panel's children on or off.
 */
package com.talrabex.insight.admin.lunaserver.sharedmediacollection;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.verifier.InetAddressJTextComponentVerifier;
import com.talrabex.insight.admin.verifier.IntegerJTextComponentVerifier;
import com.talrabex.insight.admin.verifier.NonEmptyJTextComponentVerifier;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * EditComponent class for managing media collections.
 */
public class LunaServerSharedMediaCollectionEditComponent extends EditComponent
{

  /**
   * initComponents puts each label and input pair below on its own grid row, with labels in column
   * 0 and inputs in column 1.
   */
  private JLabel collectionNameLabel;
  private JTextField collectionNameField;
  private JLabel collectionIdLabel;
  private JTextField collectionIdField;
  private JLabel collectionUniqueIdLabel;
  private JTextField collectionUniqueIdField;
  private JLabel institutionIdLabel;
  private JTextField institutionIdField;
  private JLabel addressLabel;
  private JTextField addressField;
  private JLabel portLabel;
  private JTextField portField;
  private JLabel localeLabel;
  private JComboBox localeComboBox;
  /**
   * Starts empty; callers supply its entries through getRecordTypeComboBox, and the selected value
   * decides which other controls are editable.
   */
  private JComboBox recordTypeComboBox;
  private JLabel recordTypeLabel;
  
  /**
   * Collection management option; it is kept apart from virtualCheckBox, and any record type other
   * than the media collection type forces it on and locks it.
   */
  private JCheckBox medeEnabledCheckBox;
  private JCheckBox virtualCheckBox;
	/**
	 * Holds member-selection controls that callers add through the getter; setVirtual enables or
	 * disables each of its direct children, not controls nested deeper inside them.
	 */
	private JPanel virtualCollectionMemberSelectionPanel;
  
  private JTextField virtualCollectionIDField;

  
  /** Creates new form */
  public LunaServerSharedMediaCollectionEditComponent() {
    initComponents();
  }
  
  /**
   * All widgets are created before the layout is set and they are added, so every field is
   * non-null by the time a getter or listener runs. Every cell uses insets of 3 pixels on all
   * sides.
   */
  private void initComponents() {
	  
    collectionNameLabel = new JLabel();
    collectionNameField = new JTextField();
    collectionIdLabel = new JLabel();
    collectionIdField = new JTextField();
    collectionUniqueIdLabel = new JLabel();
    collectionUniqueIdField = new JTextField();
    institutionIdLabel = new JLabel();
    institutionIdField = new JTextField();
    addressLabel = new JLabel();
    addressField = new JTextField();
    portLabel = new JLabel();
    portField = new JTextField();
    localeLabel = new JLabel();
    localeComboBox = new JComboBox();
    recordTypeComboBox = new JComboBox();
    recordTypeLabel = new JLabel();
    
 
    medeEnabledCheckBox = new JCheckBox();
    virtualCheckBox = new JCheckBox();
    virtualCollectionMemberSelectionPanel = new JPanel();
    
    virtualCollectionIDField = new JTextField();
  	
    setLayout(new GridBagLayout());
    
    collectionNameLabel.setText("Collection Name:");
    // No gridx or gridy is set here, so both stay RELATIVE: this label and the next field land in
    // row 0, columns 0 and 1, ahead of the explicitly placed rows 1 to 10.
    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.insets = new Insets(3,3,3,3);
    gridBagConstraints1.anchor = GridBagConstraints.EAST;
    add(collectionNameLabel,gridBagConstraints1);
    
    collectionNameField.setPreferredSize(new Dimension(100,22));
    // Swing runs an input verifier when focus tries to leave the field; the name, ID and
    // institution ID fields all use the non-empty check.
    collectionNameField.setInputVerifier(new NonEmptyJTextComponentVerifier());
    GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
    gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints2.insets = new Insets(3,3,3,3);
    add(collectionNameField,gridBagConstraints2);
    
    collectionIdLabel.setText("Collection ID:");
    GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
    gridBagConstraints3.gridx = 0;
    gridBagConstraints3.gridy = 1;
    gridBagConstraints3.insets = new Insets(3,3,3,3);
    gridBagConstraints3.anchor = GridBagConstraints.EAST;
    add(collectionIdLabel,gridBagConstraints3);

    collectionIdField.setInputVerifier(new NonEmptyJTextComponentVerifier());
    GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
    gridBagConstraints4.gridx = 1;
    gridBagConstraints4.gridy = 1;
    gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints4.insets = new Insets(3,3,3,3);
    add(collectionIdField,gridBagConstraints4);
    
    collectionUniqueIdLabel.setText("Browser Unique CID:");
    GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
    gridBagConstraints8.gridx = 0;
    gridBagConstraints8.gridy = 2;
    gridBagConstraints8.insets = new Insets(3,3,3,3);
    gridBagConstraints8.anchor = GridBagConstraints.EAST;
    add(collectionUniqueIdLabel,gridBagConstraints8);

    // The browser unique ID field gets no verifier, so unlike the fields around it, it may be left
    // empty.
    GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
    gridBagConstraints9.gridx = 1;
    gridBagConstraints9.gridy = 2;
    gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints9.insets = new Insets(3,3,3,3);
    add(collectionUniqueIdField,gridBagConstraints9);
   

    institutionIdLabel.setText("Institution ID:");
    GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
    gridBagConstraints5.gridx = 0;
    gridBagConstraints5.gridy = 3;
    gridBagConstraints5.insets = new Insets(3,3,3,3);
    gridBagConstraints5.anchor = GridBagConstraints.EAST;
    add(institutionIdLabel,gridBagConstraints5);

    institutionIdField.setInputVerifier(new NonEmptyJTextComponentVerifier());
    GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
    gridBagConstraints6.gridx = 1;
    gridBagConstraints6.gridy = 3;
    gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints6.insets = new Insets(3,3,3,3);
    add(institutionIdField,gridBagConstraints6);
    
    addressLabel.setText("Address:");
    GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
    gridBagConstraints7.gridx = 0;
    gridBagConstraints7.gridy = 4;
    gridBagConstraints7.insets = new Insets(3,3,3,3);
    gridBagConstraints7.anchor = GridBagConstraints.EAST;
    add(addressLabel,gridBagConstraints7);

    // Address and port use an internet address check and an integer check instead of the non-empty
    // one.
    addressField.setInputVerifier(new InetAddressJTextComponentVerifier());
    GridBagConstraints gridBagConstraints8787 = new GridBagConstraints();
    gridBagConstraints8787.gridx = 1;
    gridBagConstraints8787.gridy = 4;
    gridBagConstraints8787.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints8787.insets = new Insets(3,3,3,3);
    add(addressField,gridBagConstraints8787);
  
    
    portLabel.setText("Port:");
    GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
    gridBagConstraints11.gridx = 0;
    gridBagConstraints11.gridy = 5;
    gridBagConstraints11.insets = new Insets(3,3,3,3);
    gridBagConstraints11.anchor = GridBagConstraints.EAST;
    add(portLabel,gridBagConstraints11);

    portField.setInputVerifier(new IntegerJTextComponentVerifier());
    GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
    gridBagConstraints12.gridx = 1;
    gridBagConstraints12.gridy = 5;
    gridBagConstraints12.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints12.insets = new Insets(3,3,3,3);
    add(portField,gridBagConstraints12);
    
    localeLabel.setText("Locale:");
    GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
    gridBagConstraints13.gridx = 0;
    gridBagConstraints13.gridy = 6;
    gridBagConstraints13.insets = new Insets(3,3,3,3);
    gridBagConstraints13.anchor = GridBagConstraints.EAST;
    add(localeLabel,gridBagConstraints13);

    GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
    gridBagConstraints14.gridx = 1;
    gridBagConstraints14.gridy = 6;
    gridBagConstraints14.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints14.insets = new Insets(3,3,3,3);
    add(localeComboBox,gridBagConstraints14);

    recordTypeLabel.setText("Type:");
    GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
    gridBagConstraints15.gridx = 0;
    gridBagConstraints15.gridy = 7;
    gridBagConstraints15.insets = new Insets(3,3,3,3);
    gridBagConstraints15.anchor = GridBagConstraints.EAST;
    add(recordTypeLabel,gridBagConstraints15);

    GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
    gridBagConstraints16.gridx = 1;
    gridBagConstraints16.gridy = 7;
    gridBagConstraints16.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints16.insets = new Insets(3,3,3,3);
    add(recordTypeComboBox,gridBagConstraints16);
    
    // Every selection change reaches recordTypeComboBoxActionPerformed through this listener,
    // including a selection made in code with setSelectedItem.
    recordTypeComboBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        recordTypeComboBoxActionPerformed(evt);
      }
    });

  	
    medeEnabledCheckBox.setText("Enable Collection Management");
    medeEnabledCheckBox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
    	medeEnabledCheckBoxActionPerformed(evt);
      }
    });
    // The two check boxes sit in column 0 of rows 8 and 9, so their own text takes the place of a
    // label.
    GridBagConstraints gridBagConstraints073 = new GridBagConstraints();
    gridBagConstraints073.gridx = 0;
    gridBagConstraints073.gridy = 8;
    gridBagConstraints073.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints073.insets = new java.awt.Insets(3,3,3,3);
    add(medeEnabledCheckBox,gridBagConstraints073);
 
	virtualCheckBox.setText("Virtual - Virtual Collection ID:");
	   virtualCheckBox.addActionListener(new java.awt.event.ActionListener() {
	      public void actionPerformed(java.awt.event.ActionEvent evt)
	      {
	        virtualCheckBoxActionPerformed(evt);
	      }
	    });
    GridBagConstraints gridBagConstraints062 = new GridBagConstraints();
    gridBagConstraints062.gridx = 0;
    gridBagConstraints062.gridy = 9;
    gridBagConstraints062.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints062.insets = new java.awt.Insets(3,3,3,3);
    add(virtualCheckBox,gridBagConstraints062);
    
    
    GridBagConstraints gridBagConstraints05 = new GridBagConstraints();
    gridBagConstraints05.gridx = 1;
    gridBagConstraints05.gridy = 9;
    gridBagConstraints05.fill = GridBagConstraints.BOTH;
    gridBagConstraints05.insets = new java.awt.Insets(3,3,3,3);
    // Fill BOTH lets the virtual ID field stretch both ways inside row 9, column 1, beside the
    // virtual check box.
    add(virtualCollectionIDField,gridBagConstraints05);

    // The member panel spans both columns of row 10 (gridwidth 2) and stretches both ways, so it
    // can take any number of added controls.
    GridBagConstraints gridBagConstraints04 = new GridBagConstraints();
    gridBagConstraints04.gridx = 0;
    gridBagConstraints04.gridy = 10;
    gridBagConstraints04.gridwidth = 2;
    gridBagConstraints04.fill = GridBagConstraints.BOTH;
    gridBagConstraints04.insets = new Insets(3,3,3,3);
    add(virtualCollectionMemberSelectionPanel,gridBagConstraints04);

  }
  
  /**
   * Only the test against RECORD_TYPE_MEDIACOLLECTION matters; a null selection, as in an empty
   * combo box, takes the else branch. Picking any other entry disables the ID field and its label,
   * leaves management selected but locked, and clears and locks the virtual option together with
   * its ID field and panel children.
   */
  private void recordTypeComboBoxActionPerformed(ActionEvent evt) {
	  if (LunaServerSharedMediaCollection.RECORD_TYPE_MEDIACOLLECTION.equals(recordTypeComboBox.getSelectedItem())) 
	   {
	      collectionIdField.setEnabled(true);
	      collectionIdLabel.setEnabled(true);
	      medeEnabledCheckBox.setEnabled(true);
	      virtualCheckBox.setEnabled(true);
	   } else {
	   	collectionIdField.setEnabled(false);
	   	collectionIdLabel.setEnabled(false);
	   	// Management is selected before it is disabled so the locked box still shows it on;
	   	// setSelected does not fire action listeners, so medeEnabledCheckBoxActionPerformed does
	   	// not run here.
	   	medeEnabledCheckBox.setSelected(true);
	   	medeEnabledCheckBox.setEnabled(false);
	   	// setVirtual(false) also disables the virtual ID field and the panel children; the check
	   	// box is then disabled so the user cannot turn virtual back on.
	   	setVirtual(false);
	   	virtualCheckBox.setEnabled(false);
	   }
  }
  
  /**
   * When the user turns management on, virtual is turned off; turning management off leaves the
   * virtual option as it is.
   */
  private void medeEnabledCheckBoxActionPerformed (java.awt.event.ActionEvent evt)
  {
	setMedeEnabled(medeEnabledCheckBox.isSelected());
		  
	if (medeEnabledCheckBox.isSelected()) {
		  setVirtual(false);
	  }
  }  
  /**
   * The reverse rule: choosing virtual turns management off, so a click through these two handlers
   * never leaves both options selected.
   */
  private void virtualCheckBoxActionPerformed (java.awt.event.ActionEvent evt)
  {
	setVirtual(virtualCheckBox.isSelected());
	
	if (virtualCheckBox.isSelected()) {
		setMedeEnabled(false);
	}
  }
  
  /**
   * Changes only the check box selection; unlike setVirtual it enables or disables no other
   * control.
   */
  protected void setMedeEnabled(boolean select) {
	 medeEnabledCheckBox.setSelected(select);

  }
  /**
   * The handlers and outside code both use this to switch virtual mode, so the check box, the ID
   * field's enabled state and the panel children always follow the same flag.
   */
  protected void setVirtual(boolean select){
	  virtualCheckBox.setSelected(select);
	  virtualCollectionIDField.setEnabled(select);
	  // getComponents returns the panel's direct children at call time, so controls added after
	  // construction are covered; with an empty panel the loop does nothing.
	  Component[] comps = virtualCollectionMemberSelectionPanel.getComponents(); 
	  Component comp = null;
 	  for (int i=0; i<comps.length; i++){
		  comp = comps[i];
		 comp.setEnabled(select);
	  }
  }
  
  /**
   * The getters return the widgets themselves, not copies of their values, so callers read and
   * write the form directly; LunaServerSharedMediaCollection.getEditComponent fills the form
   * through getCollectionNameField this way.
   */
  protected JTextField getCollectionNameField () 
  {
    return collectionNameField;
  }

  protected JTextField getCollectionIdField () 
  {
    return collectionIdField;
  }
  
  protected JTextField getCollectionUniqueIdField () 
  {
    return collectionUniqueIdField;
  }
  
  protected JTextField getInstitutionIdField () 
  {
    return institutionIdField;
  }
  
  protected JTextField getAddressField () 
  {
    return addressField;
  }
  
  protected JTextField getPortField () 
  {
    return portField;
  }


  
  protected JComboBox getLocaleComboBox () 
  {
    return localeComboBox;
  }


    
  /**
   * Callers fill this with record types; since its listener is attached in initComponents, adding
   * or selecting items can trigger recordTypeComboBoxActionPerformed.
   */
  protected JComboBox getRecordTypeComboBox ()
  {
    return recordTypeComboBox;
  }
  
  protected JCheckBox getMedeEnabledCheckBox ()
  {
    return medeEnabledCheckBox;
  }
  
  protected JCheckBox getVirtualCheckBox ()
  {
    return virtualCheckBox;
  }
  
  protected JTextField getVirtualCollectionIDField() {
	return virtualCollectionIDField;
  }
  
  protected JPanel getVirtualCollectionMemberSelectionPanel() {
	return virtualCollectionMemberSelectionPanel;
  }
  
}
