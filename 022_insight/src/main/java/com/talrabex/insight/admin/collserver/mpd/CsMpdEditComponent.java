/*
 * Builds a Swing form for creating a multi-page document: a document name field, one row per level
 * with an editable name and a field chooser, then selectors for the collection, the identity field
 * and an identity value. The constructor stores the caller's vectors and sizes the per-level
 * arrays before initComponents lays everything out on one GridBagLayout panel, so the arrays must
 * exist before layout runs. Callers read the user's input back through the getters, and the two
 * match methods map a numeric id to the matching CsTableInfo in the field or group list.
 */
package com.talrabex.insight.admin.collserver.mpd;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.collserver.table.CsTableInfo;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CsMpdEditComponent extends EditComponent
{
	private boolean newMpd = false;

	private JLabel documentNameLabel = new JLabel("Document Name: ");
	private JTextField documentName  = new JTextField(20);

	private JLabel levelNumberLabel = new JLabel("Level Number");
	private JLabel levelNameLabel = new JLabel("Level Name");
	private JLabel levelFieldLabel = new JLabel("Level Field");

	private JLabel collectionGroupLabel = new JLabel("Collection: ");
	private JComboBox collectionGroup = null;

	private JLabel identityFieldLabel = new JLabel("Document ID Field: ");
	private JComboBox identityField = null;

	private JLabel identityValueLabel = new JLabel("Document ID Value: ");
	private JTextField identityValue = new JTextField();

	private JPanel spacer1 = new JPanel();
	private JPanel spacer2 = new JPanel();
	private JPanel spacer3 = new JPanel();

	/**
	 * Holds CsTableInfo entries, one per level; its size sets how many level rows and per-level
	 * widgets are built, and the no-argument constructor keeps this empty vector, so no level rows
	 * appear.
	 */
	private Vector levelInfo      = new Vector();
	/**
	 * Parallel to levelInfo: index i holds the name field and the field chooser for level i+1.
	 */
	private JTextField [] levelTextFields = null;
	private JComboBox  [] levelComboBoxes = null;
	
	private Vector fieldList      = null;
	private Vector levelfieldList = null;
	private Vector groupList      = null;
	
	/**
	 * Table id of the group preselected in the collection chooser; it stays 0 with the no-argument
	 * constructor.
	 */
	private int targetGroupId = 0;



	public CsMpdEditComponent(Vector fieldList, Vector levelfieldList, Vector groupList, Vector levelInfo, int targetGroupId)
	{
		this.fieldList      = fieldList;
		this.levelfieldList = levelfieldList;
		this.groupList      = groupList;
		this.levelInfo      = levelInfo;
		this.targetGroupId = targetGroupId;

		// Both arrays get one slot per level here, before initComponents fills them.
		levelTextFields = new JTextField[levelInfo.size()];
		levelComboBoxes = new JComboBox[levelInfo.size()];

		initComponents();
	}


	/**
	 * Builds the form with no level rows, leaving the three list vectors null and targetGroupId at
	 * 0.
	 */
	public CsMpdEditComponent()
	{
		initComponents();
	}


	private void initComponents()
	{
		setLayout(new BorderLayout());

		JPanel  tempPanel = new JPanel();
		GridBagLayout gridBag = new GridBagLayout();
		GridBagConstraints bagConstraints = new GridBagConstraints();
		tempPanel.setLayout( gridBag );
		tempPanel.setBorder(BorderFactory.createTitledBorder("Multi-Page Document Creation"));

		// row is post-incremented each time a new grid row starts, so rows stack in the order
		// components are added; the one constraints object is reused, so any setting not reset
		// carries over to the next add.
		int row = 0;

		bagConstraints.gridx = 0;
		bagConstraints.gridy = row++;
		bagConstraints.gridwidth  = 2;
		bagConstraints.anchor = GridBagConstraints.WEST ;
		tempPanel.add(documentNameLabel, bagConstraints);

		bagConstraints.gridx = 2;
		tempPanel.add(documentName, bagConstraints);


		bagConstraints.gridx = 0;
		bagConstraints.gridy = row++;
		tempPanel.add(spacer1, bagConstraints);


		bagConstraints.gridy = row++;
		bagConstraints.fill = bagConstraints.NONE;
		tempPanel.add(spacer2, bagConstraints);


		// Header row for the level rows: number in columns 0-1, name in column 2, field in columns
		// 3-4.
		bagConstraints.gridx = 0;
		bagConstraints.gridy = row++;
		bagConstraints.gridwidth  = 1;
		tempPanel.add(levelNumberLabel, bagConstraints);
		bagConstraints.gridx = 2;
		bagConstraints.gridwidth  = 1;
		tempPanel.add(levelNameLabel, bagConstraints);
		bagConstraints.gridx = 3;
		bagConstraints.gridwidth  = 2;
		tempPanel.add(levelFieldLabel, bagConstraints);

		// one row per level: number, editable name, field selector
		for(int i=0; i < levelInfo.size();i++)
		{
			bagConstraints.gridx = 0;
			bagConstraints.gridy = row++;
			bagConstraints.gridwidth  = 2;

			bagConstraints.anchor = GridBagConstraints.CENTER ;
			bagConstraints.fill = bagConstraints.NONE;
      
			// Level numbers are shown one-based, so entry 0 is labelled 1.
			tempPanel.add(new JLabel(""+(i+1)),bagConstraints);
			
			bagConstraints.gridx = 2;
			bagConstraints.gridwidth  = 1;
			bagConstraints.anchor = GridBagConstraints.EAST ;
			bagConstraints.fill = bagConstraints.HORIZONTAL;
			levelTextFields[i] = new JTextField();
			// A null entry in levelInfo makes getName throw NullPointerException, which is caught
			// so that row shows an empty name instead.
			try {
				levelTextFields[i].setText(((CsTableInfo) levelInfo.elementAt(i)).getName());
			}catch (NullPointerException npe) {
				levelTextFields[i].setText("");
			}
			tempPanel.add(levelTextFields[i],bagConstraints);
			// Column 3 keeps the gridwidth of 1 and the horizontal fill set just above for the
			// name field.
			bagConstraints.gridx = 3;
			// Every level chooser lists the entries of the same levelfieldList.
			levelComboBoxes[i] = new JComboBox(levelfieldList);
			tempPanel.add(levelComboBoxes[i], bagConstraints);

		}

		bagConstraints.gridx = 0;
		bagConstraints.gridy = row++;
		tempPanel.add(spacer3, bagConstraints);

		bagConstraints.gridx = 0;
		bagConstraints.gridy = row++;
		bagConstraints.gridwidth  = 2;
		bagConstraints.fill = bagConstraints.NONE;
		tempPanel.add(collectionGroupLabel, bagConstraints);
		
		bagConstraints.gridx = 2;
		bagConstraints.gridwidth = 3;
		bagConstraints.fill = bagConstraints.HORIZONTAL;
		collectionGroup = new JComboBox(groupList);
		// Preselects the group whose table id equals targetGroupId; when none matches,
		// matchGroupIdToGroupList returns the first group.
		collectionGroup.setSelectedItem(matchGroupIdToGroupList(targetGroupId));
		tempPanel.add(collectionGroup, bagConstraints);

		bagConstraints.gridx = 0;
		bagConstraints.gridy = row++;
		bagConstraints.gridwidth  = 2;
		bagConstraints.fill = bagConstraints.NONE;
		tempPanel.add(identityFieldLabel, bagConstraints);

		bagConstraints.gridx = 2;
		bagConstraints.gridwidth = 3;
		bagConstraints.fill = bagConstraints.HORIZONTAL;
		identityField = new JComboBox(fieldList);
		tempPanel.add(identityField, bagConstraints);

		bagConstraints.gridx = 0;
		bagConstraints.gridy = row++;
		bagConstraints.gridwidth  = 2;
		bagConstraints.fill = bagConstraints.NONE;
		tempPanel.add(identityValueLabel, bagConstraints);

		bagConstraints.gridx = 2;
		bagConstraints.gridwidth = 3;
		bagConstraints.fill = bagConstraints.HORIZONTAL;
		tempPanel.add(identityValue, bagConstraints);

		add(tempPanel, BorderLayout.CENTER);

	}


	/**
	 * Linear search of fieldList for the entry whose getTableId equals tableId, returning the
	 * first match; with no match it falls back to element 0, so tableId 7 with no entry 7 yields
	 * the first field, and an empty list makes elementAt(0) throw ArrayIndexOutOfBoundsException.
	 */
	public CsTableInfo matchFieldIdWithTableId(int tableId) {
		for ( int i = 0 ; i < fieldList.size(); i++ )
			if ( (((CsTableInfo)fieldList.elementAt(i)).getTableId() == tableId))
				return ((CsTableInfo)fieldList.elementAt(i));
	
		return ((CsTableInfo)fieldList.elementAt(0));
	}

	/**
	 * Same search over groupList with the same fallback to the first group, which is what gives
	 * the collection chooser a selection when targetGroupId is not found.
	 */
	public CsTableInfo matchGroupIdToGroupList(int groupId) {
		for ( int i = 0 ; i < groupList.size(); i++ )
			if ( (((CsTableInfo)groupList.elementAt(i)).getTableId() == groupId))
				return ((CsTableInfo)groupList.elementAt(i));
	
		return ((CsTableInfo)groupList.elementAt(0));
	}	

	public boolean isNewMpd() {
		return newMpd;
	}

	/**
	 * The getters return the live widgets, so callers read whatever the user has currently
	 * entered.
	 */
	public JTextField getDocumentName() {
		return documentName;
	}

	public JTextField[] getLevelTextFields() {
		return levelTextFields;
	}
	
	public JComboBox[] getLevelComboBoxes() {
		return levelComboBoxes;
	}

	public JComboBox getCollectionGroup() {
		return collectionGroup;
	}

	public JComboBox getIdentityField() {
		return identityField;
	}

	public JTextField getIdentityValue() {
		return identityValue;
	}
	
	public Vector getLevelInfo() {
		return levelInfo;
	}
	
	public Vector getFieldList() {
		return fieldList;
	}

	public Vector getGroupList() {
		return groupList;
	}
	
	public int getTargetGroupId() {
		return targetGroupId;
	}
}
