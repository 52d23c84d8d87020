/*
 * Builds a form of eight labelled text fields, one per maximum ID kind (group, batch, media, user,
 * change, search query, LPS, entity), laid out in a two-column grid. The constructor runs
 * initComponents, which creates every label and field and places it, so all eight fields exist
 * once construction returns. The form holds no values of its own and does no checking; other code
 * reaches the fields through the protected getters, fills them with current values and reads the
 * edited text back.
 */
package com.talrabex.insight.admin.collserver.maxid;

import com.talrabex.insight.admin.EditComponent;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class CsMaxIDsEditComponent extends EditComponent
{

	/** Creates new form CsMaxIDsEditComponent */
	public CsMaxIDsEditComponent()
	{
		// initComponents must run here because the getters return the fields it assigns, and
		// before it runs each of those fields is still null.
		initComponents();
	}

	private void initComponents()
	{
		jLabel1 = new JLabel();
		maxGroupIDField = new JTextField();
		jLabel2 = new JLabel();
		maxBatchIDField = new JTextField();
		jLabel3 = new JLabel();
		maxMediaIDField = new JTextField();
		jLabel4 = new JLabel();
		maxUserIDField = new JTextField();
		jLabel5 = new JLabel();
		maxChangeIDField = new JTextField();
		jLabel6 = new JLabel();
		maxSearchQueryIDField = new JTextField();
		jLabel7 = new JLabel();
		maxLpsIDField = new JTextField();
		jLabel8 = new JLabel();
		maxEntityIDField = new JTextField();

		// GridBagLayout places each component by its own constraints object, so the order of the
		// add calls below does not decide where things go; gridx and gridy do.
		setLayout(new GridBagLayout());

		// Labels go in column 0 and their fields in column 1 with the same gridy, so each pair
		// reads as one row; insets of 3 on every side leave 6 pixels between neighbouring
		// components.
		jLabel1.setText("Max Group ID:");
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.insets = new Insets(3, 3, 3, 3);
		add(jLabel1, gridBagConstraints1);

		// Every field asks for the same preferred size of 110 by 22 pixels, so the field column
		// keeps one width whatever text is entered.
		maxGroupIDField.setPreferredSize(new Dimension(110, 22));
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.gridy = 0;
		gridBagConstraints2.insets = new Insets(3, 3, 3, 3);
		add(maxGroupIDField, gridBagConstraints2);

		jLabel2.setText("Max Batch ID:");
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 0;
		// Rows step by two (0, 2, 4 up to 14) and the odd rows hold nothing; GridBagLayout gives
		// an empty row no height, so the spacing comes only from the insets, and a new pair could
		// go into an odd row without renumbering the others.
		gridBagConstraints3.gridy = 2;
		gridBagConstraints3.insets = new Insets(3, 3, 3, 3);
		add(jLabel2, gridBagConstraints3);

		maxBatchIDField.setPreferredSize(new Dimension(110, 22));
		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.gridx = 1;
		gridBagConstraints4.gridy = 2;
		gridBagConstraints4.insets = new Insets(3, 3, 3, 3);
		add(maxBatchIDField, gridBagConstraints4);

		jLabel3.setText("Max Media ID:");
		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.gridx = 0;
		gridBagConstraints5.gridy = 4;
		gridBagConstraints5.insets = new Insets(3, 3, 3, 3);
		add(jLabel3, gridBagConstraints5);

		maxMediaIDField.setPreferredSize(new Dimension(110, 22));
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.gridx = 1;
		gridBagConstraints6.gridy = 4;
		gridBagConstraints6.insets = new Insets(3, 3, 3, 3);
		add(maxMediaIDField, gridBagConstraints6);

		jLabel4.setText("Max User ID:");
		GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
		gridBagConstraints7.gridx = 0;
		gridBagConstraints7.gridy = 6;
		gridBagConstraints7.insets = new Insets(3, 3, 3, 3);
		add(jLabel4, gridBagConstraints7);

		maxUserIDField.setPreferredSize(new Dimension(110, 22));
		GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
		gridBagConstraints8.gridx = 1;
		gridBagConstraints8.gridy = 6;
		gridBagConstraints8.insets = new Insets(3, 3, 3, 3);
		add(maxUserIDField, gridBagConstraints8);

		jLabel5.setText("Max Change ID:");
		GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
		gridBagConstraints9.gridx = 0;
		gridBagConstraints9.gridy = 8;
		gridBagConstraints9.insets = new Insets(3, 3, 3, 3);
		add(jLabel5, gridBagConstraints9);

		maxChangeIDField.setPreferredSize(new Dimension(110, 22));
		GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
		gridBagConstraints10.gridx = 1;
		gridBagConstraints10.gridy = 8;
		gridBagConstraints10.insets = new Insets(3, 3, 3, 3);
		add(maxChangeIDField, gridBagConstraints10);

		jLabel6.setText("Max Search Query ID:");
		GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
		gridBagConstraints11.gridx = 0;
		gridBagConstraints11.gridy = 10;
		gridBagConstraints11.insets = new Insets(3, 3, 3, 3);
		add(jLabel6, gridBagConstraints11);

		maxSearchQueryIDField.setPreferredSize(new Dimension(110, 22));
		GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
		gridBagConstraints12.gridx = 1;
		gridBagConstraints12.gridy = 10;
		gridBagConstraints12.insets = new Insets(3, 3, 3, 3);
		add(maxSearchQueryIDField, gridBagConstraints12);

		jLabel7.setText("Max LPS ID:");
		GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
		gridBagConstraints13.gridx = 0;
		gridBagConstraints13.gridy = 12;
		gridBagConstraints13.insets = new Insets(3, 3, 3, 3);
		add(jLabel7, gridBagConstraints13);

		maxLpsIDField.setPreferredSize(new Dimension(110, 22));
		GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
		gridBagConstraints14.gridx = 1;
		gridBagConstraints14.gridy = 12;
		gridBagConstraints14.insets = new Insets(3, 3, 3, 3);
		add(maxLpsIDField, gridBagConstraints14);

		jLabel8.setText("Max Entity ID:");
		GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
		gridBagConstraints15.gridx = 0;
		gridBagConstraints15.gridy = 14;
		gridBagConstraints15.insets = new Insets(3, 3, 3, 3);
		add(jLabel8, gridBagConstraints15);

		maxEntityIDField.setPreferredSize(new Dimension(110, 22));
		GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
		gridBagConstraints16.gridx = 1;
		gridBagConstraints16.gridy = 14;
		gridBagConstraints16.insets = new Insets(3, 3, 3, 3);
		add(maxEntityIDField, gridBagConstraints16);
	}

	/**
	 * Each getter hands out the field itself, so text set through it shows in the form at once and
	 * text read from it is whatever the user last typed; being protected, the getters are
	 * reachable only from this package or subclasses.
	 */
	protected JTextField getMaxGroupIDField()
	{
		return maxGroupIDField;
	}

	protected JTextField getMaxBatchIDField()
	{
		return maxBatchIDField;
	}

	protected JTextField getMaxMediaIDField()
	{
		return maxMediaIDField;
	}

	protected JTextField getMaxUserIDField()
	{
		return maxUserIDField;
	}

	protected JTextField getMaxChangeIDField()
	{
		return maxChangeIDField;
	}

	protected JTextField getMaxSearchQueryIDField()
	{
		return maxSearchQueryIDField;
	}

	protected JTextField getMaxLpsIDField()
	{
		return maxLpsIDField;
	}

	protected JTextField getMaxEntityIDField()
	{
		return maxEntityIDField;
	}

	// Variables declaration
	private JLabel jLabel1;
	/**
	 * The fields are declared after the methods and assigned only in initComponents; the labels
	 * have no getters, so only the text fields can be reached from outside the class.
	 */
	private JTextField maxGroupIDField;
	private JLabel jLabel2;
	private JTextField maxBatchIDField;
	private JLabel jLabel3;
	private JTextField maxMediaIDField;
	private JLabel jLabel4;
	private JTextField maxUserIDField;
	private JLabel jLabel5;
	private JTextField maxChangeIDField;
	private JLabel jLabel6;
	private JTextField maxSearchQueryIDField;
	private JLabel jLabel7;
	private JTextField maxLpsIDField;
	private JLabel jLabel8;
	private JTextField maxEntityIDField;

	// End of variables declaration

}
