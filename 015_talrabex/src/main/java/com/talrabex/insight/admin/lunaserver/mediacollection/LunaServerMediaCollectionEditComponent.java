/*
 * Builds the edit form for a media collection as a two-column GridBagLayout, with right-aligned
 * labels in column 0 and stretching inputs in column 1, over rows 0 to 10. Three listeners tie the
 * controls together. The record-type combo box locks or unlocks the ID field and both check boxes.
 * The management and virtual check boxes clear each other when ticked. setVirtual also switches
 * the virtual ID field and each direct child of the member panel on or off. Both combo boxes and
 * the member panel start empty, so callers fill them and the text fields through the protected
 * getters.
 */
package com.talrabex.insight.admin.lunaserver.mediacollection;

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
* Panel providing editing functions for a LunaServerMediaCollection.
*
**/
public class LunaServerMediaCollectionEditComponent extends EditComponent
{
  /**
   * Each label and input pair below makes up one form row; the label's text is set in
   * initComponents, not here.
   */
  private JLabel      collectionNameLabel;
  private JTextField  collectionNameField;
  private JLabel      collectionIdLabel;
  private JTextField  collectionIdField;
  private JLabel      collectionUniqueIdLabel;
  private JTextField  collectionUniqueIdField;
  private JLabel      institutionIdLabel;
  private JTextField  institutionIdField;
  private JLabel      addressLabel;
  private JTextField  addressField;
  private JLabel      portLabel;
  private JTextField  portField;
  private JLabel      localeLabel;
  private JComboBox   localeComboBox;
  private JComboBox   recordTypeComboBox;
  private JLabel      recordTypeLabel;
  private JCheckBox   medeEnabledCheckBox;
  private JCheckBox   virtualCheckBox;
  private JPanel 	  virtualCollectionMemberSelectionPanel;
  private JTextField  virtualCollectionIDField;


  /**
  * Creates the JPanel. <BR>
  */
  public LunaServerMediaCollectionEditComponent()
  {
    // All controls and listeners exist once the constructor returns, but the inputs hold no values
    // until a caller sets them.
    initComponents();
  }


  private void initComponents()
  {

    collectionNameLabel       = new JLabel();
    collectionNameField       = new JTextField();
    collectionIdLabel         = new JLabel();
    collectionIdField         = new JTextField();
    collectionUniqueIdLabel   = new JLabel();
    collectionUniqueIdField   = new JTextField();
    institutionIdLabel        = new JLabel();
    institutionIdField        = new JTextField();
    addressLabel              = new JLabel();
    addressField              = new JTextField();
    portLabel                 = new JLabel();
    portField                 = new JTextField();
    localeLabel               = new JLabel();
    localeComboBox            = new JComboBox();
    recordTypeLabel           = new JLabel();
    recordTypeComboBox        = new JComboBox();
    medeEnabledCheckBox       = new JCheckBox();
    virtualCheckBox 		  = new JCheckBox();
    virtualCollectionMemberSelectionPanel = new JPanel();
    virtualCollectionIDField  = new JTextField();

    // Every control is created before any listener is attached, so each listener can reach any
    // field without a null check.
    this.setLayout(new GridBagLayout());


    // Collection name
    collectionNameLabel.setText("Collection Name:");
    // gridx and gridy keep their RELATIVE defaults in this first row, so the label lands at column
    // 0, row 0 and the next field at column 1, row 0.
    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.insets = new Insets(3, 3, 3, 3);
    gridBagConstraints1.anchor = GridBagConstraints.EAST;
    add(collectionNameLabel, gridBagConstraints1);

    // Column-1 inputs fill horizontally, so they stretch to the widest preferred width in that
    // column, and this 100 by 22 size helps set it.
    collectionNameField.setPreferredSize(new Dimension(100, 22));
    // Swing consults this verifier when focus tries to leave the field, so a blank name can hold
    // the focus there.
    collectionNameField.setInputVerifier(new NonEmptyJTextComponentVerifier());
    GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
    gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints2.insets = new Insets(3, 3, 3, 3);
    this.add(collectionNameField, gridBagConstraints2);


    // Collection ID
    collectionIdLabel.setText("Collection ID:");
    // From this row on, positions are explicit: the label goes in column 0 and the input in column
    // 1 of the same gridy.
    GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
    gridBagConstraints3.gridx = 0;
    gridBagConstraints3.gridy = 1;
    gridBagConstraints3.insets = new Insets(3, 3, 3, 3);
    gridBagConstraints3.anchor = GridBagConstraints.EAST;
    add(collectionIdLabel, gridBagConstraints3);

    collectionIdField.setInputVerifier(new NonEmptyJTextComponentVerifier());
    GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
    gridBagConstraints4.gridx = 1;
    gridBagConstraints4.gridy = 1;
    gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints4.insets = new Insets(3, 3, 3, 3);
    add(collectionIdField, gridBagConstraints4);


    // Unique Collection ID
    collectionUniqueIdLabel.setText("Browser Unique CID:");
    GridBagConstraints gridBagConstraints33 = new GridBagConstraints();
    gridBagConstraints33.gridx = 0;
    gridBagConstraints33.gridy = 2;
    gridBagConstraints33.insets = new Insets(3, 3, 3, 3);
    gridBagConstraints33.anchor = GridBagConstraints.EAST;
    add(collectionUniqueIdLabel, gridBagConstraints33);

    GridBagConstraints gridBagConstraints35 = new GridBagConstraints();
    gridBagConstraints35.gridx = 1;
    gridBagConstraints35.gridy = 2;
    gridBagConstraints35.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints35.insets = new Insets(3, 3, 3, 3);
    add(collectionUniqueIdField, gridBagConstraints35);

    // institution ID
    institutionIdLabel.setText("Institution ID:");
    GridBagConstraints gridBagConstraints34 = new GridBagConstraints();
    gridBagConstraints34.gridx = 0;
    gridBagConstraints34.gridy = 3;
    gridBagConstraints34.insets = new Insets(3, 3, 3, 3);
    gridBagConstraints34.anchor = GridBagConstraints.EAST;
    add(institutionIdLabel, gridBagConstraints34);

    institutionIdField.setInputVerifier(new NonEmptyJTextComponentVerifier());
    GridBagConstraints gridBagConstraints36 = new GridBagConstraints();
    gridBagConstraints36.gridx = 1;
    gridBagConstraints36.gridy = 3;
    gridBagConstraints36.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints36.insets = new Insets(3, 3, 3, 3);
    add(institutionIdField, gridBagConstraints36);

    // Address of Collection
    addressLabel.setText("Address:");
    GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
    gridBagConstraints5.gridx = 0;
    gridBagConstraints5.gridy = 4;
    gridBagConstraints5.insets = new Insets(3, 3, 3, 3);
    gridBagConstraints5.anchor = GridBagConstraints.EAST;
    add(addressLabel, gridBagConstraints5);

    // The address field is checked by an InetAddress verifier rather than the non-empty one used
    // for the ID fields.
    addressField.setInputVerifier(new InetAddressJTextComponentVerifier());
    GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
    gridBagConstraints6.gridx = 1;
    gridBagConstraints6.gridy = 4;
    gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints6.insets = new Insets(3, 3, 3, 3);
    add(addressField, gridBagConstraints6);


    // Port of Collection
    portLabel.setText("Port:");
    GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
    gridBagConstraints7.gridx = 0;
    gridBagConstraints7.gridy = 5;
    gridBagConstraints7.insets = new Insets(3, 3, 3, 3);
    gridBagConstraints7.anchor = GridBagConstraints.EAST;
    add(portLabel, gridBagConstraints7);

    // The port field is checked by the integer verifier, so text that is not a number fails at
    // focus change.
    portField.setInputVerifier(new IntegerJTextComponentVerifier());
    GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
    gridBagConstraints8.gridx = 1;
    gridBagConstraints8.gridy = 5;
    gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints8.insets = new Insets(3, 3, 3, 3);
    add(portField, gridBagConstraints8);


    // Locale
    localeLabel.setText("Locale:");
    GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
    gridBagConstraints9.gridx = 0;
    gridBagConstraints9.gridy = 6;
    gridBagConstraints9.insets = new Insets(3, 3, 3, 3);
    gridBagConstraints9.anchor = GridBagConstraints.EAST;
    add(localeLabel, gridBagConstraints9);

    // No locale items are added here, so the box stays empty until a caller fills it through
    // getLocaleComboBox.
    GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
    gridBagConstraints10.gridx = 1;
    gridBagConstraints10.gridy = 6;
    gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints10.insets = new Insets(3, 3, 3, 3);
    add(localeComboBox, gridBagConstraints10);

    // Record type
    recordTypeLabel.setText("Type:");
    GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
    gridBagConstraints11.gridx = 0;
    gridBagConstraints11.gridy = 7;
    gridBagConstraints11.insets = new Insets(3, 3, 3, 3);
    gridBagConstraints11.anchor = GridBagConstraints.EAST;
    add(recordTypeLabel, gridBagConstraints11);

    // The record-type box is also created empty; its listener below depends on which item a caller
    // later puts in it and selects.
    GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
    gridBagConstraints12.gridx = 1;
    gridBagConstraints12.gridy = 7;
    gridBagConstraints12.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints12.insets = new Insets(3, 3, 3, 3);
    add(recordTypeComboBox, gridBagConstraints12);


    // Only the "Media Collection" type allows editing the collection ID and toggling collection management.
    recordTypeComboBox.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Comparing from the constant handles a null selection, which falls to the else branch.
        // JComboBox also fires this listener when a selection is set in code, not only when the
        // user picks one.
        if(LunaServerMediaCollection.RECORD_TYPE_MEDIACOLLECTION.equals(recordTypeComboBox.getSelectedItem()))
        {
          collectionIdField.setEnabled(true);
          collectionIdLabel.setEnabled(true);
          medeEnabledCheckBox.setEnabled(true);
          virtualCheckBox.setEnabled(true);
        }
        else
        {
          // For other types the ID is greyed out and collection management is forced on and
          // locked. Its action listener does not fire on setSelected, so the virtual flag is
          // cleared here.
          collectionIdField.setEnabled(false);
          collectionIdLabel.setEnabled(false);
          // The box is ticked before it is disabled, so it ends up both selected and locked.
          medeEnabledCheckBox.setSelected(true);
          // setVirtual(false) unticks the virtual box and disables the virtual ID field and each
          // member-panel child.
          setVirtual(false);
          // Both boxes are disabled only after their states are set, so the user cannot undo the
          // forced state.
          medeEnabledCheckBox.setEnabled(false);
          virtualCheckBox.setEnabled(false);
        }
      }
    });

    // check box enabling collection management
    medeEnabledCheckBox.setText("Enable Collection Management");
    medeEnabledCheckBox.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt) {
          // Runs only on a user click; setSelected calls made in code do not fire action
          // listeners.
          medeEnabledCheckBoxActionPerformed(evt);
      }
    });
    // The check box sits alone in column 0 of row 8, and column 1 of that row is left empty.
    GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
    gridBagConstraints13.gridx = 0;
    gridBagConstraints13.gridy = 8;
    gridBagConstraints13.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints13.insets = new Insets(3, 3, 3, 3);
    this.add(medeEnabledCheckBox, gridBagConstraints13);


    // check box indicates a virtual collection
    virtualCheckBox.setText("Virtual - Virtual Collection ID:");
    virtualCheckBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
          virtualCheckBoxActionPerformed(evt);
      }
    });
    GridBagConstraints gridBagConstraints111 = new GridBagConstraints();
    gridBagConstraints111.gridx = 0;
    gridBagConstraints111.gridy = 9;
    gridBagConstraints111.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints111.insets = new Insets(3, 3, 3, 3);
    add(virtualCheckBox,  gridBagConstraints111);


    // virtual collection id field
    GridBagConstraints gridBagConstraints112 = new GridBagConstraints();
    gridBagConstraints112.gridx = 1;
    gridBagConstraints112.gridy = 9;
    // BOTH fill lets the ID field grow vertically as well as horizontally within its cell on row
    // 9.
    gridBagConstraints112.fill = GridBagConstraints.BOTH;
    gridBagConstraints112.insets = new Insets(3, 3, 3, 3);
    add(virtualCollectionIDField, gridBagConstraints112);

	// add the virtual collection member selection panel
	GridBagConstraints gridBagConstraints113 = new GridBagConstraints();
    gridBagConstraints113.gridx = 0;
    gridBagConstraints113.gridy = 10;
    // A gridwidth of 2 makes the member panel span both columns of row 10, below every other row.
    gridBagConstraints113.gridwidth = 2;
    gridBagConstraints113.fill = GridBagConstraints.BOTH;
    gridBagConstraints113.insets = new Insets(3, 3, 3, 3);
    add(virtualCollectionMemberSelectionPanel, gridBagConstraints113);

  }


  private void medeEnabledCheckBoxActionPerformed(ActionEvent evt)
  {
	// Example: ticking management calls setMedeEnabled(true), which changes nothing, and then
	// setVirtual(false), which unticks virtual and disables its inputs. Unticking management only
	// leaves virtual as it was.
	setMedeEnabled(medeEnabledCheckBox.isSelected());
	if(medeEnabledCheckBox.isSelected())
	{
		setVirtual(false);
	}
  }

  private void virtualCheckBoxActionPerformed(ActionEvent evt)
  {
	// Example: ticking virtual enables the virtual ID field and panel children, then unticks
	// management. Unticking virtual disables those inputs and leaves management unchanged.
	setVirtual(virtualCheckBox.isSelected());
	if(virtualCheckBox.isSelected())
	{
		setMedeEnabled(false);
	}
  }


  /**
  * Sets the medeEnabledCheckBox.
  * @param enable - true if The medeEnabledCheckBox should be selected.
  */
  protected void setMedeEnabled(boolean enable)
  {
    // AbstractButton.setSelected does not fire ActionEvents, so this cannot re-enter
    // medeEnabledCheckBoxActionPerformed and start a loop between the two handlers.
    medeEnabledCheckBox.setSelected(enable);
  }


  /**
  * Sets the virtualCheckBox and updates the panels accordingly.
  * @param enable - true if The virtualCheckBox should be selected.
  */
  protected void setVirtual(boolean enable)
  {
    // Like setMedeEnabled, this setSelected fires no action event, so
    // virtualCheckBoxActionPerformed is not called again.
    virtualCheckBox.setSelected(enable);
    // The virtual ID field is enabled only while the virtual box is ticked.
    virtualCollectionIDField.setEnabled(enable);
	// The components are read on each call, so controls added to the panel after construction are
	// also covered.
	Component[] comps = virtualCollectionMemberSelectionPanel.getComponents();
	Object lis = null;
	for(int i = 0; i < comps.length; i++)
	{

	    // Only direct children are switched; JComponent.setEnabled does not pass the state down to
	    // components nested inside a child container.
	    comps[i].setEnabled(enable);
	}
  }


  /**
   * The getters are protected, so same-package code such as
   * LunaServerMediaCollection.getEditComponent can fill the fields directly.
   */
  protected JTextField getCollectionNameField()
  {
    return collectionNameField;
  }

  protected JTextField getCollectionIdField()
  {
    return collectionIdField;
  }

  protected JTextField getCollectionUniqueIdField()
  {
    return collectionUniqueIdField;
  }

  protected JTextField getInstitutionIdField()
  {
    return institutionIdField;
  }

  protected JTextField getAddressField()
  {
    return addressField;
  }

  protected JTextField getPortField()
  {
    return portField;
  }

  protected JComboBox getLocaleComboBox()
  {
    return localeComboBox;
  }

  /**
   * Setting an item through this box runs the record-type listener, which can lock the ID field
   * and both check boxes.
   */
  protected JComboBox getRecordTypeComboBox()
  {
    return recordTypeComboBox;
  }

  /**
   * Changing this box through setSelected skips the exclusion logic, so the caller must keep it
   * and the virtual box consistent.
   */
  protected JCheckBox getMedeEnabledCheckBox()
  {
    return medeEnabledCheckBox;
  }

  /**
   * A direct setSelected here leaves the virtual ID field and panel enabled or disabled as before;
   * setVirtual keeps them in step.
   */
  protected JCheckBox getVirtualCheckBox()
  {
    return virtualCheckBox;
  }

  protected JTextField getVirtualCollectionIDField()
  {
    return virtualCollectionIDField;
  }

  protected JPanel getVirtualCollectionMemberSelectionPanel()
  {
    // Controls a caller adds to this panel are switched on and off by setVirtual along with the
    // virtual ID field.
    return virtualCollectionMemberSelectionPanel;
  }



 }
