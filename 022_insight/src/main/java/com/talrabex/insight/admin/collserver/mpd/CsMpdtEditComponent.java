/*
 * Builds the Swing editor panel for a multi-page document template, laid out in a titled
 * GridBagLayout panel with one GridBagConstraints object reused for every add. From top to bottom
 * it shows a collection group box, an identity field box and a header row. Below those comes one
 * row per levelInfo entry with a number, a name field and a level field box drawn from
 * levelfieldList, then the minimum page count preset to 10 and the remove-and-recreate checkbox.
 * The owner reads and sets every widget through the getters, and the panel keeps no edited values
 * of its own.
 */
package com.talrabex.insight.admin.collserver.mpd;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.collserver.table.CsTableInfo;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CsMpdtEditComponent extends EditComponent 
{

			
    private boolean newMpdt = false;
    
    private JLabel levelNumberLabel = new JLabel ("Level Number");
    private JLabel levelNameLabel = new JLabel ("Level Name");
    private JLabel levelFieldLabel = new JLabel ("Level Field");
    private JLabel collectionGroupLabel = new JLabel ("Collection: ");
    private JComboBox collectionGroup = null;    
    private JLabel identityFieldLabel = new JLabel ("Document ID Field: ");
    private JComboBox identityField = null;
    private JLabel minLabel = new JLabel("Minimum Page Count: ");
    /**
     * Starts at defaultcount; the owner may overwrite it with a stored value.
     */
    private JTextField minValue = new JTextField();
    private JLabel  DefaultMinLabel = new JLabel("(Default : 10 )");
    /**
     * Read by CsMpdTemplate to choose between deleting and recreating all documents and only
     * adding missing ones.
     */
    private JCheckBox createOption = new JCheckBox("  Remove all existing entries and create new documents");
    
    private Vector levelInfo = new Vector();
    private JTextField[] levelTextFields = null;
    private JComboBox[] levelComboBoxes = null;
    private Vector fieldList = null;
    private Vector levelfieldList = null;
    private Vector groupList = null;
    private int targetGroupId = 0;
    /**
     * Same default as the template's minimum count and the hint label beside the field.
     */
    private int defaultcount = 10;

    /**
     * The two level arrays are sized from levelInfo before initComponents runs, because
     * initComponents fills one slot per levelInfo entry.
     */
    public CsMpdtEditComponent(Vector fieldList, 
								Vector levelfieldList, 
								Vector groupList, 
								Vector levelInfo, 
								int targetGroupId)
    {
        super();
        this.fieldList = fieldList;
        this.levelfieldList = levelfieldList;
        this.groupList = groupList;
        this.levelInfo = levelInfo;
        this.targetGroupId = targetGroupId;
        
        levelTextFields = new JTextField[levelInfo.size()];
		levelComboBoxes = new JComboBox[levelInfo.size()];
        initComponents();
    }
    
    /**
     * This builds the panel with empty lists. initComponents reads levelInfo, which is empty
     * here, so no level rows are made.
     */
    public CsMpdtEditComponent()
    {
    	// levelInfo keeps its empty field initializer here, so the level arrays stay null and
    	// their getters return null.
    	super();
    	this.fieldList = new Vector();
    	this.levelfieldList = new Vector();
    	this.groupList = new Vector();
	    initComponents();
    }
    
        
    /**
     * Each setting on the shared constraints object stays in force for later add calls until it is
     * changed, so every block below sets the fields it relies on.
     */
    private void initComponents()
    {
  
        setLayout(new BorderLayout());

        JPanel panel = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        panel.setLayout(layout);
        panel.setBorder(BorderFactory.createTitledBorder("Multi-Page Document Template"));

        int row = 0;
  
        constraints.fill = GridBagConstraints.NONE;
        constraints.gridx = 0;
        constraints.gridy = row++;
        constraints.gridwidth = 2;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        panel.add(collectionGroupLabel, constraints);


        constraints.gridx = 2; 
        collectionGroup = new JComboBox(groupList);
        // matchGroupIdToGroupList falls back to the first group, so an unknown id selects the
        // first entry. An empty groupList leaves nothing selected.
        if (groupList.size() > 0)
        {
            collectionGroup.setSelectedItem(matchGroupIdToGroupList(targetGroupId));
        }
        panel.add(collectionGroup, constraints);

		// Selecting the ID Field dropdown
        constraints.gridx = 0; 
        constraints.gridy = row++;
        constraints.gridwidth = 2;  
        constraints.fill = GridBagConstraints.NONE; 
        panel.add(identityFieldLabel, constraints);
        

        constraints.gridx = 2;
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        identityField = new JComboBox(fieldList);
        panel.add(identityField, constraints);
        

        // These insets apply to the three header labels and stay set until each level row replaces
        // them.
        constraints.insets = new Insets(12,0,4,15);
        constraints.gridx = 0;
        constraints.gridy = row++;
        constraints.gridwidth = 1;
        panel.add(levelNumberLabel,constraints); 
        
        constraints.gridx = 2;
        constraints.gridwidth = 1;
        panel.add(levelNameLabel,constraints); 
        
        constraints.gridx = 3;
        constraints.gridwidth = 2;
        panel.add(levelFieldLabel,constraints);

        // Row i is labelled i + 1, so the first row is the Level 1 that the template's save
        // requires.
        for (int level = 0; level < levelInfo.size(); level++)
        {
            constraints.gridx = 0;
            constraints.gridy = row++;
            constraints.gridwidth = 2;
            constraints.insets = new Insets(0,0,2,12);
			constraints.anchor = GridBagConstraints.CENTER;
			constraints.fill = GridBagConstraints.NONE;
			panel.add(new JLabel("" +  (level + 1) ), constraints);        
			
            constraints.gridx = 2;
            constraints.gridwidth = 1;
    		constraints.anchor = GridBagConstraints.EAST;    
            constraints.fill = GridBagConstraints.HORIZONTAL;
            levelTextFields[level] = new JTextField();

            // A null levelInfo element makes the getName call throw NullPointerException, which is
            // caught to leave the name field empty.
            try
            {
                levelTextFields[level].setText(((CsTableInfo)levelInfo.elementAt(level)).getName());
            }
            catch (NullPointerException e)
            {
                levelTextFields[level].setText("");
            }

            panel.add(levelTextFields[level], constraints);

            constraints.gridx = 3;
			// Every level combo box is built on the same levelfieldList.
			levelComboBoxes[level] = new JComboBox(levelfieldList);
            panel.add(levelComboBoxes[level], constraints);
        }

        constraints.gridx = 0;
        constraints.gridy = row++;
        constraints.gridwidth = 2;		
		constraints.fill = GridBagConstraints.NONE;

        constraints.gridx = 2;
        constraints.gridwidth = 3;		
        constraints.fill = GridBagConstraints.HORIZONTAL;

        
        // The minimum count row sets its own insets, width and fill, since the level rows changed
        // them.
        constraints.insets = new Insets(8,0,2,12);
        constraints.gridx = 0;
        constraints.gridy = row++;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.NONE;
        panel.add(minLabel, constraints);

		constraints.gridx = 2;
        constraints.gridwidth = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
	  	panel.add(minValue,constraints);
	  	minValue.setText(defaultcount+"");
	  	
	  	constraints.gridx = 3;
	  	panel.add(DefaultMinLabel,constraints);

		// The checkbox takes its own row and spans four columns.
		constraints.gridx = 0;
        constraints.gridy = row++;
		constraints.gridwidth = 4;		
		constraints.fill = GridBagConstraints.NONE;		
		panel.add(createOption,constraints);        

        add(panel, BorderLayout.CENTER);
    }



    // Finds the field with the given table id, or the first field if none matches
    public CsTableInfo matchFieldIdWithTableId(int tableId)
    {
        // Returns the first field whose table id equals tableId. Example: with table ids 3 and 7,
        // tableId 9 falls back to the field with id 3. An empty list makes elementAt(0) throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fieldList.size(); i++)
        {
            if (((CsTableInfo)fieldList.elementAt(i)).getTableId() == tableId)
            {
                return (CsTableInfo)fieldList.elementAt(i);
            }
        }

        return (CsTableInfo) fieldList.elementAt(0);
    }

    // Finds the group with the given table id, or the first group if none matches
    public CsTableInfo matchGroupIdToGroupList(int tableId)
    {
        // Example: with group ids 3 and 7, tableId 7 returns the second group and 0 returns the
        // first. An empty list makes elementAt(0) throw, which is why initComponents checks the
        // size first.
        for (int i = 0; i < groupList.size(); i++)
        {
            if (((CsTableInfo)groupList.elementAt(i)).getTableId() == tableId)
            {
                return (CsTableInfo)groupList.elementAt(i);
            }
        }

        return (CsTableInfo) groupList.elementAt(0);
    }



    public boolean isNewMpdt()
    {
        return newMpdt;
    }

    /**
     * These are the live widgets, indexed by level, and CsMpdTemplate reads and writes them
     * directly.
     */
    public JTextField[] getLevelTextFields()
	{
    	return this.levelTextFields;
	}

	public JComboBox[] getLevelComboBoxes()
	{
    	return this.levelComboBoxes;
	}

    public JComboBox getCollectionGroup()
	{
    	return this.collectionGroup;
	}

    public JComboBox getIdentityField()
	{
    	return this.identityField;
	}

   public JTextField getminValue()
	{
    	return this.minValue;
	}

    public Vector getLevelInfo()
    {
        return this.levelInfo;
    }

    public Vector getFieldList()
    {
        return this.fieldList;
    }

    public Vector getGroupList()
    {
        return this.groupList;
    }

    public int getTargetGroupId()
    {
        return this.targetGroupId;
    }

    /**
     * Returns the remove-and-recreate checkbox itself, not its state.
     */
    public JCheckBox getWriteOption()
    {
        return this.createOption;
    }
}
