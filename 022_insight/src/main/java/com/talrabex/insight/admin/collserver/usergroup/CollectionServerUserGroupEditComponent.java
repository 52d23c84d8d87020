/*
 * Lays out a GridBagLayout form of labels and inputs for a user group, attaches an input verifier
 * to each input, and exposes the inputs through protected getters. CollectionServerUserGroup, in
 * the same package, fills these inputs and reads them back in save. Labels sit in column 0 and
 * inputs start at column 1 on even rows 4 through 14. Connection Reserve shares row 6 with Code
 * Key in columns 2 to 4. The two IP range combo boxes are editable so an unlisted range can be
 * typed; the pool and profile combo boxes take only listed items.
 */
package com.talrabex.insight.admin.collserver.usergroup;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.verifier.IPAddressRangeListJComboBoxVerifier;
import com.talrabex.insight.admin.verifier.IntegerJTextComponentVerifier;
import com.talrabex.insight.admin.verifier.NonEmptyJComboBoxVerifier;
import com.talrabex.insight.admin.verifier.NonEmptyJTextComponentVerifier;
import com.talrabex.insight.admin.verifier.NonWhitespaceJTextComponentVerifier;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * EditComponent class for viewing and editing the attributes of a collection server user group node.
 */

public class CollectionServerUserGroupEditComponent extends EditComponent  {

  /**
   * Creates form
   */
  public CollectionServerUserGroupEditComponent() {
    // Every child component exists once the constructor returns, so the getters never return null
    // afterwards.
    initComponents();
  }

  // <<GEN-BEGIN:initComponents
  private void initComponents() {
    groupNameLabel = new JLabel();
    groupNameField = new JTextField();
    codeKeyLabel = new JLabel();
    codeKeyField = new JTextField();
    connectionReserveLabel = new JLabel();
    connectionReserveField = new JTextField();
    ipRangeLabel = new JLabel();
    ipRangeComboBox = new JComboBox();
    browserIpRangeLabel = new JLabel();
    browserIpRangeComboBox = new JComboBox();
    connectionPoolLabel = new JLabel();
    connectionPoolComboBox = new JComboBox();
    profileLabel = new JLabel();
    profileComboBox = new JComboBox();
    // The layout must be set before the add calls, because GridBagLayout records each component's
    // constraints as it is added.
    setLayout(new GridBagLayout());
    groupNameLabel.setText("Group Name:");
    GridBagConstraints gridBagConstraints12;
    gridBagConstraints12 = new GridBagConstraints();
    gridBagConstraints12.gridx = 0;
    // Rows advance by two, but GridBagLayout gives rows with no components zero height, so the
    // gaps add no space.
    gridBagConstraints12.gridy = 4;
    gridBagConstraints12.anchor = GridBagConstraints.EAST;
    add(groupNameLabel, gridBagConstraints12);
    groupNameField.setPreferredSize(new Dimension(150, 22));
    // The group name uses a non-whitespace verifier while the code key uses a non-empty one, so
    // each field enforces its own rule when focus leaves it.
    groupNameField.setInputVerifier(new NonWhitespaceJTextComponentVerifier());
    gridBagConstraints12 = new GridBagConstraints();
    gridBagConstraints12.gridx = 1;
    gridBagConstraints12.gridy = 4;
    // BOTH lets the field grow in width and height to fill its cell.
    gridBagConstraints12.fill = GridBagConstraints.BOTH;
    gridBagConstraints12.insets = new Insets(3, 3, 3, 3);
    add(groupNameField, gridBagConstraints12);
    codeKeyLabel.setText("Code Key:");
    gridBagConstraints12 = new GridBagConstraints();
    gridBagConstraints12.gridx = 0;
    gridBagConstraints12.gridy = 6;
    gridBagConstraints12.anchor = GridBagConstraints.EAST;
    add(codeKeyLabel, gridBagConstraints12);
    codeKeyField.setPreferredSize(new Dimension(150, 22));
    codeKeyField.setInputVerifier(new NonEmptyJTextComponentVerifier());
    gridBagConstraints12 = new GridBagConstraints();
    gridBagConstraints12.gridx = 1;
    gridBagConstraints12.gridy = 6;
    gridBagConstraints12.fill = GridBagConstraints.BOTH;
    gridBagConstraints12.insets = new Insets(3, 3, 3, 3);
    add(codeKeyField, gridBagConstraints12);
    connectionReserveLabel.setText("Connection Reserve:");
    gridBagConstraints12 = new GridBagConstraints();
    // The reserve label shares row 6 with the code key, spans columns 2 and 3, and has a 20-pixel
    // left inset to separate it from the code key field.
    gridBagConstraints12.gridx = 2;
    gridBagConstraints12.gridy = 6;
    gridBagConstraints12.gridwidth = 2;
    gridBagConstraints12.insets = new Insets(0, 20, 0, 0);
    gridBagConstraints12.anchor = GridBagConstraints.EAST;
    add(connectionReserveLabel, gridBagConstraints12);
    connectionReserveField.setPreferredSize(new Dimension(50, 22));
    connectionReserveField.setMaximumSize(new Dimension(100, 22));
    // The integer verifier checks the text as focus leaves the field, before save calls
    // Integer.parseInt on it.
    connectionReserveField.setInputVerifier(new IntegerJTextComponentVerifier());
    gridBagConstraints12 = new GridBagConstraints();
    gridBagConstraints12.gridx = 4;
    gridBagConstraints12.gridy = 6;
    gridBagConstraints12.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints12.insets = new Insets(3, 3, 3, 3);
    add(connectionReserveField, gridBagConstraints12);
    ipRangeLabel.setText("IP Ranges:");
    gridBagConstraints12 = new GridBagConstraints();
    gridBagConstraints12.gridx = 0;
    gridBagConstraints12.gridy = 8;
    gridBagConstraints12.anchor = GridBagConstraints.EAST;
    add(ipRangeLabel, gridBagConstraints12);
    // Editable so a new range can be typed; save then reads the typed string as the selected item.
    ipRangeComboBox.setEditable(true);
    ipRangeComboBox.setInputVerifier(new IPAddressRangeListJComboBoxVerifier());
    ipRangeComboBox.setPreferredSize(new Dimension(100, 27));
    ipRangeComboBox.setMaximumSize(new Dimension(200, 27));
    gridBagConstraints12 = new GridBagConstraints();
    gridBagConstraints12.gridx = 1;
    gridBagConstraints12.gridy = 8;
    // Spanning four columns, 1 to 4, lines the box up under both the code key and the reserve
    // inputs.
    gridBagConstraints12.gridwidth = 4;
    gridBagConstraints12.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints12.insets = new Insets(3, 3, 3, 3);
    add(ipRangeComboBox, gridBagConstraints12);
    browserIpRangeLabel.setText("Browser IP Ranges:");
    gridBagConstraints12 = new GridBagConstraints();
    gridBagConstraints12.gridx = 0;
    gridBagConstraints12.gridy = 10;
    gridBagConstraints12.anchor = GridBagConstraints.EAST;
    add(browserIpRangeLabel, gridBagConstraints12);
    browserIpRangeComboBox.setEditable(true);
    // The browser range uses the same range-list verifier as the IP range.
    browserIpRangeComboBox.setInputVerifier(new IPAddressRangeListJComboBoxVerifier());
    browserIpRangeComboBox.setPreferredSize(new Dimension(100, 27));
    browserIpRangeComboBox.setMaximumSize(new Dimension(200, 27));
    gridBagConstraints12 = new GridBagConstraints();
    gridBagConstraints12.gridx = 1;
    gridBagConstraints12.gridy = 10;
    gridBagConstraints12.gridwidth = 4;
    gridBagConstraints12.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints12.insets = new Insets(3, 3, 3, 3);
    add(browserIpRangeComboBox, gridBagConstraints12);
    connectionPoolLabel.setText("Connection Pool:");
    gridBagConstraints12 = new GridBagConstraints();
    gridBagConstraints12.gridx = 0;
    gridBagConstraints12.gridy = 12;
    gridBagConstraints12.anchor = GridBagConstraints.EAST;
    add(connectionPoolLabel, gridBagConstraints12);
    // Not editable, so the selection is always a "ID - name" string from the pool list, which save
    // parses.
    connectionPoolComboBox.setInputVerifier(new NonEmptyJComboBoxVerifier());
    gridBagConstraints12 = new GridBagConstraints();
    gridBagConstraints12.gridx = 1;
    gridBagConstraints12.gridy = 12;
    gridBagConstraints12.gridwidth = 4;
    gridBagConstraints12.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints12.insets = new Insets(3, 3, 3, 3);
    add(connectionPoolComboBox, gridBagConstraints12);
    profileLabel.setText("Profile:");
    gridBagConstraints12 = new GridBagConstraints();
    gridBagConstraints12.gridx = 0;
    gridBagConstraints12.gridy = 14;
    gridBagConstraints12.anchor = GridBagConstraints.EAST;
    add(profileLabel, gridBagConstraints12);
    // The profile box is filled by replacing its whole model, and its selected index maps straight
    // to the profiles vector in CollectionServerUserGroup.
    profileComboBox.setInputVerifier(new NonEmptyJComboBoxVerifier());
    profileComboBox.setMaximumSize(new Dimension(200, 27));
    gridBagConstraints12 = new GridBagConstraints();
    gridBagConstraints12.gridx = 1;
    gridBagConstraints12.gridy = 14;
    gridBagConstraints12.gridwidth = 4;
    gridBagConstraints12.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints12.insets = new Insets(3, 3, 3, 3);
    add(profileComboBox, gridBagConstraints12);
  }
  // <<GEN-END:initComponents


  protected JTextField getGroupNameField()
  {
    // The getters are protected, so classes in this package, such as CollectionServerUserGroup,
    // can reach the inputs directly.
    return groupNameField;
  }


  protected JTextField getCodeKeyField()
  {
    return codeKeyField;
  }


  protected JTextField getConnectionReserveField()
  {
    return connectionReserveField;
  }


  protected JComboBox getIpRangeComboBox()
  {
    return ipRangeComboBox;
  }


  protected JComboBox getBrowserIpRangeComboBox()
  {
      return browserIpRangeComboBox;
  }


  protected JComboBox getConnectionPoolComboBox()
  {
    return connectionPoolComboBox;
  }


  protected JComboBox getProfileComboBox()
  {
    return profileComboBox;
  }


  // <<GEN-BEGIN:variables
  private JLabel groupNameLabel;
  /**
   * Each of these fields is assigned only in initComponents.
   */
  private JTextField groupNameField;
  private JLabel codeKeyLabel;
  private JTextField codeKeyField;
  private JLabel connectionReserveLabel;
  private JTextField connectionReserveField;
  private JLabel ipRangeLabel;
  private JComboBox ipRangeComboBox;
  private JLabel browserIpRangeLabel;
  private JComboBox browserIpRangeComboBox;
  private JLabel connectionPoolLabel;
  private JComboBox connectionPoolComboBox;
  private JLabel profileLabel;
  private JComboBox profileComboBox;
  // <<GEN-END:variables
}
