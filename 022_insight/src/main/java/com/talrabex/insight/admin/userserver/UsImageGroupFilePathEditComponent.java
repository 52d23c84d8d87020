package com.talrabex.insight.admin.userserver;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.InsightAdministrator;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
* The class that handles the edit component for the user server
* image group file path of its parent node (the image group files node.)
* Only one path is shown and edited.
*
*
* @see com.talrabex.insight.admin.EditComponent
* @see com.talrabex.insight.admin.userserver.UserServerNode
* @see com.talrabex.insight.admin.userserver.UsImageGroupFilePath
*/

public class UsImageGroupFilePathEditComponent extends EditComponent
{
	// the UsImageGroupFilePath of which this edit component refers
	private UsImageGroupFilePath usImageGroupFilePath = null;

	// the lable that describes the path field
	private JLabel pathLabel;
	// the text field that displays the path
	private JTextField pathField;
	// the button that allows the user to browse their directories in search of a local path
	private JButton browseButton;


	/**
	* Constructor that accepts one <CODE>UsImageGroupFilePath</CODE> object.
	*
	* @param usImageGroupFilePath UsImageGroupFilePath the user server image group file path object
	*/
	public UsImageGroupFilePathEditComponent(UsImageGroupFilePath usImageGroupFilePath)
	{
		// The stored object is not read while building the layout, so the path field starts empty.
		// Its text is set and read through getPathField.
		this.usImageGroupFilePath = usImageGroupFilePath;

		initComponents();
	}


	//--------------------------------------------------------------------------------------------------------------------
	// initialization
	//--------------------------------------------------------------------------------------------------------------------


	/**
	* Sets the layout for this component.
	*/
	private void initComponents()
	{
		pathLabel = new JLabel();
		pathField = new JTextField();
		browseButton = new JButton();

		setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints;

		pathLabel.setText("Path:");
		pathLabel.setPreferredSize(new Dimension(30, 18));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(3,3,3,3);
		add(pathLabel, gridBagConstraints);

		pathField.setPreferredSize(new Dimension(300,22));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(3,3,3,3);
		add(pathField, gridBagConstraints);

		browseButton.setText("Browse");
		browseButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				browseButtonActionPerformed(e);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		// Column 3, because the path field starts at column 1 and spans columns 1 and 2.
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		// There is only a right inset and no fill, so the button keeps its preferred size and
		// stands 10 pixels off the right edge.
		gridBagConstraints.insets = new Insets(0,0,0,10);
		add(browseButton, gridBagConstraints);
	}


	//--------------------------------------------------------------------------------------------------------------------
	// actions
	//--------------------------------------------------------------------------------------------------------------------


	/**
	* Called when the "Browse" button is clicked to allow the user to choose the local directory
	* holding the image group files. The chosen directory's absolute path is put in the path field.
	*/
	private void browseButtonActionPerformed(ActionEvent e)
	{
		// When the field is empty, the chooser opens at the static
		// InsightAdministrator.FC_DIRECTORY_PATH. Otherwise it opens at the path already typed in
		// the field.
		JFileChooser chooser =
			new JFileChooser(pathField.getText().length() > 0 ? pathField.getText() : InsightAdministrator.FC_DIRECTORY_PATH);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = chooser.showOpenDialog(this);
		if(returnVal == JFileChooser.APPROVE_OPTION)
		{
			// The shared start directory changes only on approval. It takes the folder the chooser
			// was showing rather than the chosen one, so the next browse opens beside it.
			InsightAdministrator.FC_DIRECTORY_PATH = chooser.getCurrentDirectory().getAbsolutePath();
			File file = chooser.getSelectedFile();
			// With no selection the field keeps its old text.
			if (file != null) pathField.setText(file.getAbsolutePath());
		}
	}


	//--------------------------------------------------------------------------------------------------------------------
	// get/set functions
	//--------------------------------------------------------------------------------------------------------------------


	protected JTextField getPathField()
	{
		return pathField;
	}

	protected JButton getBrowseButton()
	{
		return browseButton;
	}
}
