/*
 * Builds a Swing form for editing two directory paths: a default (start) directory and the
 * directory where the LPS ends. Each path has a text field and a Browse button that opens a
 * directory-only chooser and writes the chosen absolute path back into the field. The end field's
 * verifier is built on the live start field, so the end path is checked against whatever the start
 * field holds at that moment. CcMediaBatchLpsDirStructure fills both fields through the protected
 * getters before showing the form and reads them back in save().
 */
package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.admin.verifier.ChildFilePathJTextComponentVerifier;
import com.talrabex.insight.admin.verifier.NonWhitespaceJTextComponentVerifier;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JTextField;

/**
 * Holds no path state of its own: the text fields are the only storage, so their contents are lost
 * when CcMediaBatchLpsDirStructure drops or rebuilds this component.
 */
public class CcMediaBatchLpsDirStructureEditComponent extends EditComponent 
{	
	/** Creates new form LpsDirStructure */
	public CcMediaBatchLpsDirStructureEditComponent() 
	{
		// Must run first, because every component field stays null until initComponents creates
		// it, and both getters would return null.
		initComponents();
	}
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents()
	{
		startPathLabel = new javax.swing.JLabel();
		startPathField = new javax.swing.JTextField();
		startPathButton = new javax.swing.JButton();
		endPathLabel = new javax.swing.JLabel();
		endPathField = new javax.swing.JTextField();
		endPathButton = new javax.swing.JButton();
		jLabel1 = new javax.swing.JLabel();

		// Uses a grid with labels in column 0, fields spanning columns 1 to 3 and Browse buttons
		// in column 5; start sits in row 2, the hint in row 3 and end in row 4.
		setLayout(new java.awt.GridBagLayout());

		startPathLabel.setText("Default Directory:");
		startPathLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		startPathLabel.setPreferredSize(new java.awt.Dimension(110, 18));
		java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints1.insets = new java.awt.Insets(5, 3, 0, 3);
		add(startPathLabel, gridBagConstraints1);

		startPathField.setPreferredSize(new java.awt.Dimension(250, 22));
		// Only the start field is checked for non-whitespace content, so it acts as the anchor
		// that the end field is validated against.
		startPathField.setInputVerifier(new NonWhitespaceJTextComponentVerifier());
		java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.gridy = 2;
		gridBagConstraints2.gridwidth = 3;
		gridBagConstraints2.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints2.insets = new java.awt.Insets(5, 3, 0, 3);
		add(startPathField, gridBagConstraints2);

		startPathButton.setText("Browse");
		startPathButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				startPathButtonActionPerformed(evt);
			}
		});

		java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
		gridBagConstraints3.gridx = 5;
		gridBagConstraints3.gridy = 2;
		gridBagConstraints3.insets = new java.awt.Insets(2, 3, 0, 10);
		gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
		add(startPathButton, gridBagConstraints3);

		endPathLabel.setText("End LPS At:");
		endPathLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		endPathLabel.setPreferredSize(new java.awt.Dimension(85, 18));
		java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
		gridBagConstraints4.gridx = 0;
		gridBagConstraints4.gridy = 4;
		gridBagConstraints4.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints4.insets = new java.awt.Insets(8, 3, 3, 3);
		add(endPathLabel, gridBagConstraints4);

		endPathField.setPreferredSize(new java.awt.Dimension(250, 22));
		// Gets the start field itself rather than its current text, so the end path is judged
		// against the start value at the time focus leaves the end field.
		endPathField.setInputVerifier(new ChildFilePathJTextComponentVerifier(startPathField));
		java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
		gridBagConstraints5.gridx = 1;
		gridBagConstraints5.gridy = 4;
		gridBagConstraints5.gridwidth = 3;
		gridBagConstraints5.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints5.insets = new java.awt.Insets(8, 3, 3, 3);
		add(endPathField, gridBagConstraints5);

		endPathButton.setText("Browse");
		endPathButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				endPathButtonActionPerformed(evt);
			}
		});

		java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
		gridBagConstraints6.gridx = 5;
		gridBagConstraints6.gridy = 4;
		gridBagConstraints6.insets = new java.awt.Insets(5, 3, 3, 10);
		gridBagConstraints6.anchor = java.awt.GridBagConstraints.WEST;
		add(endPathButton, gridBagConstraints6);

		// The small hint label sits in row 3 under "Default Directory:", between the start and end
		// rows.
		jLabel1.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		jLabel1.setText("(LPS begins below this)");
		jLabel1.setFont(new java.awt.Font("Dialog", 0, 10));
		jLabel1.setPreferredSize(new java.awt.Dimension(110, 18));
		java.awt.GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
		gridBagConstraints7.gridx = 0;
		gridBagConstraints7.gridy = 3;
		gridBagConstraints7.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints7.insets = new java.awt.Insets(0, 3, 3, 3);
		gridBagConstraints7.anchor = java.awt.GridBagConstraints.NORTH;
		add(jLabel1, gridBagConstraints7);
	}


	private void endPathButtonActionPerformed(java.awt.event.ActionEvent evt)
	{
		// Opens at the typed end path if there is one; otherwise it falls back to the shared
		// last-used chooser directory.
		JFileChooser fc = new JFileChooser(endPathField.getText().length() > 0 ? endPathField.getText() : InsightAdministrator.FC_DIRECTORY_PATH);
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if(fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			// Records the chooser's current directory in the shared static, so the next chooser
			// opened anywhere that reads it starts there, even when the user picks nothing.
			InsightAdministrator.FC_DIRECTORY_PATH = fc.getCurrentDirectory().getAbsolutePath();

			File selectedFile = fc.getSelectedFile();

			// The field is left unchanged when approval returns no selected file.
			if (selectedFile!= null)
				endPathField.setText(selectedFile.getAbsolutePath());
		}
	}


	private void startPathButtonActionPerformed(java.awt.event.ActionEvent evt)
	{
		// Mirrors the end-path handler: it starts at the typed start path, or at the shared
		// directory when the field is empty.
		JFileChooser fc = new JFileChooser(startPathField.getText().length() > 0 ? startPathField.getText() : InsightAdministrator.FC_DIRECTORY_PATH);
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if(fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			InsightAdministrator.FC_DIRECTORY_PATH = fc.getCurrentDirectory().getAbsolutePath();

			File selectedFile = fc.getSelectedFile();

			if (selectedFile!= null)
				startPathField.setText(selectedFile.getAbsolutePath());
		}
	}


	/**
	 * The owning data object uses these getters to read and write the paths; the fields themselves
	 * stay private.
	 */
	protected JTextField getStartPathField()
	{ return startPathField; }
	
	protected JTextField getEndPathField()
	{ return endPathField; }
	


	/**
	 * Declared after the methods and assigned only in initComponents.
	 */
	private javax.swing.JLabel startPathLabel;
	private javax.swing.JTextField startPathField;
	private javax.swing.JButton startPathButton;
	private javax.swing.JLabel endPathLabel;
	private javax.swing.JTextField endPathField;
	private javax.swing.JButton endPathButton;
	private javax.swing.JLabel jLabel1;

}
