/*
 * Builds a form whose controls hold no logic beyond layout and enabling. Each button either opens
 * a file chooser that writes a path into a text field or calls a method on the edited batch, which
 * reads and fills the form through the protected getters. The profile selected in the combo box
 * decides, through setEnabledFieldsAppropriately, whether the LPS structure button shows and
 * whether processing may start. Every chooser opens at and updates
 * InsightAdministrator.FC_DIRECTORY_PATH, so a successful choice sets where the next chooser
 * opens.
 */
package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.admin.verifier.NonEmptyJTextComponentVerifier;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
*	The component for editing a CcMediaBatch: its settings, and the process list of source
*	files matched to the object links of its mapping file. The buttons hand each step to the
*	batch (which hands the list work to its CcMediaBatchProcessListManager).
*/
public class CcMediaBatchEditComponent extends EditComponent {

	// The CcMediaBatch being edited:
	private CcMediaBatch batch = null;

	private JTextField batchNameField = new JTextField();
	private JComboBox profileComboBox = new JComboBox();
	private JButton editProfileButton = new JButton("Edit Profile");
	private JButton newProfileButton = new JButton("New Profile");
	private JTextField destinationField = new JTextField();
	private JButton destinationButton = new JButton("Browse...");
	private JTextField lpsDirectoryField = new JTextField();
	private JButton lpsDirStructureButton = new JButton("Directory Structure...");
	private JTextField logFileField = new JTextField();
	private JButton logFileButton = new JButton("Browse...");
	private JTextField startingMediaIdField = new JTextField();
	private JTextField mappingFileField = new JTextField();
	private JButton mappingFileButton = new JButton("Browse...");
	private JButton loadMappingFileButton = new JButton("Load");
	private JComboBox fieldComboBox = new JComboBox();

	/**
	 * Each list is built on a DefaultListModel, so its getModel() result can be cast to
	 * DefaultListModel to add and remove entries.
	 */
	private JList objectLinksList = new JList(new DefaultListModel());
	private JList sourceFilesList = new JList(new DefaultListModel());
	private JList processList = new JList(new DefaultListModel());
	private JButton addSourceFilesButton = new JButton("Add Source Files...");
	private JButton matchButton = new JButton("Match All");
	private JButton addMatchButton = new JButton("Add Match");
	private JButton removeButton = new JButton("Remove");
	private JButton startButton = new JButton("Start Processing");


	/**
	*	Creates the edit component for the given batch.
	*
	*	@param	batch	The CcMediaBatch that is being edited.
	*/
	public CcMediaBatchEditComponent(CcMediaBatch batch) {
		// The listeners read this field when they are clicked, not when they are created, so every
		// batch button acts on the batch set here.
		this.batch = batch;
		initComponents();
	}


	/**
	*	Lays out the form and connects its buttons.
	*/
	private void initComponents() {
		// The outer grid has three rows: the settings panel across three columns, then object
		// links, source files and the match buttons side by side, then the process list across
		// three columns.
		setLayout(new GridBagLayout());

		JPanel settingsPanel = new JPanel(new GridBagLayout());
		settingsPanel.setBorder(new TitledBorder("Batch Settings"));
		batchNameField.setColumns(30);
		batchNameField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		// Each settings row places a label, the field and up to two buttons in columns 0 to 3, and
		// only the field column takes extra width.
		addRow(settingsPanel, 0, "Batch Name:", batchNameField, null, null);
		addRow(settingsPanel, 1, "Profile:", profileComboBox, editProfileButton, newProfileButton);
		addRow(settingsPanel, 2, "Destination Directory:", destinationField, destinationButton, null);
		addRow(settingsPanel, 3, "LPS Directory:", lpsDirectoryField, lpsDirStructureButton, null);
		addRow(settingsPanel, 4, "Log File:", logFileField, logFileButton, null);
		addRow(settingsPanel, 5, "Starting Media ID:", startingMediaIdField, null, null);
		addRow(settingsPanel, 6, "Mapping File:", mappingFileField, mappingFileButton, loadMappingFileButton);
		addRow(settingsPanel, 7, "Mapping Field:", fieldComboBox, null, null);
		add(settingsPanel, constraints(0, 0, 3, GridBagConstraints.HORIZONTAL));

		add(listPanel("Object Links", objectLinksList, null), constraints(0, 1, 1, GridBagConstraints.BOTH));
		add(listPanel("Source Files", sourceFilesList, addSourceFilesButton), constraints(1, 1, 1, GridBagConstraints.BOTH));

		JPanel matchPanel = new JPanel(new GridBagLayout());
		matchPanel.add(matchButton, constraints(0, 0, 1, GridBagConstraints.HORIZONTAL));
		matchPanel.add(addMatchButton, constraints(0, 1, 1, GridBagConstraints.HORIZONTAL));
		matchPanel.add(removeButton, constraints(0, 2, 1, GridBagConstraints.HORIZONTAL));
		add(matchPanel, constraints(2, 1, 1, GridBagConstraints.NONE));

		add(listPanel("Process List", processList, startButton), constraints(0, 2, 3, GridBagConstraints.BOTH));

		profileComboBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					setEnabledFieldsAppropriately();
				}
			});
		editProfileButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// A null selection is ignored by editProfile, and
					// setEnabledFieldsAppropriately also disables this button when nothing is
					// selected.
					editProfile((CcBatchProfile) profileComboBox.getSelectedItem());
				}
			});
		newProfileButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// The server connector creates the new profile, and it is opened in the same
					// editor as an existing one.
					editProfile(batch.getServer().getCollectionServerConnector().createNewBatchProfile());
				}
			});
		destinationButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// The destination must be a directory, and the chosen path replaces whatever
					// text the field held.
					chooseFile(destinationField, JFileChooser.DIRECTORIES_ONLY);
				}
			});
		lpsDirStructureButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// The structure editor writes its result back through
					// CcMediaBatch.updateEditComponentLpsDir().
					batch.getServer().editDataObject(batch.getLpsDirStructure());
				}
			});
		logFileButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					chooseFile(logFileField, JFileChooser.FILES_ONLY);
				}
			});
		mappingFileButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// The mapping file loads right after a choice. A cancelled chooser leaves the
					// field and lists as they were, and the Load button reloads a path typed by
					// hand.
					if (chooseFile(mappingFileField, JFileChooser.FILES_ONLY)) {
						batch.loadMappingFileIntoEditComponent();
					}
				}
			});
		loadMappingFileButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					batch.loadMappingFileIntoEditComponent();
				}
			});
		addSourceFilesButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// Files and directories can be chosen several at a time. The array is handed
					// to the batch as the chooser returns it, and the directory is remembered for
					// the next chooser.
					JFileChooser fc = new JFileChooser(InsightAdministrator.FC_DIRECTORY_PATH);
					fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
					fc.setMultiSelectionEnabled(true);
					if (fc.showOpenDialog(CcMediaBatchEditComponent.this) == JFileChooser.APPROVE_OPTION) {
						InsightAdministrator.FC_DIRECTORY_PATH = fc.getCurrentDirectory().getAbsolutePath();
						batch.addSourceFiles(fc.getSelectedFiles());
					}
				}
			});
		matchButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// The three match buttons only delegate, so what gets matched or removed is
					// decided by the batch.
					batch.matchObjectsAndMedia();
				}
			});
		addMatchButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					batch.addMatchToProcessList();
				}
			});
		removeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					batch.removeFromProcessList();
				}
			});
		startButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// The batch is saved with the edited values before processing starts, so the
					// form must pass verification first.
					if (verify()) {
						batch.startBatchProcessing();
					}
				}
			});
	}


	/**
	*	Shows or hides the LPS directory structure button for the selected profile, and allows
	*	processing to start only with a profile that meets its minimum requirements.
	*/
	public void setEnabledFieldsAppropriately() {
		// Worked case: with no profile selected, the structure button is hidden and Start and Edit
		// Profile are disabled. A profile with preserveDirStructure true that is not ready to
		// start shows the button but keeps Start disabled.
		CcBatchProfile profile = (CcBatchProfile) profileComboBox.getSelectedItem();
		lpsDirStructureButton.setVisible(profile != null && profile.preserveDirStructure);
		startButton.setEnabled(profile != null && profile.isReadyToStart());
		editProfileButton.setEnabled(profile != null);
	}


	/**
	*	Adds a saved profile to the profile combo box, or replaces the entry of the same profile.
	*/
	public void addToProfileComboBox(CcBatchProfile profile) {
		// The old selection is read first because removing the entry may change it. For example,
		// with A selected, saving B keeps A selected; saving A itself, or saving into an empty
		// box, selects the newly added entry.
		Object selected = profileComboBox.getSelectedItem();
		// Entries are matched by equals, so an entry equal to the saved profile is replaced rather
		// than listed twice.
		removeFromProfileComboBox(profile);
		profileComboBox.addItem(profile);
		profileComboBox.setSelectedItem(selected != null && !selected.equals(profile) ? selected : profile);
	}


	/**
	*	Removes a deleted profile from the profile combo box.
	*/
	public void removeFromProfileComboBox(CcBatchProfile profile) {
		// The loop walks backwards so that removing an entry does not shift the indexes still to
		// be visited, and it removes every equal entry, not just the first.
		for (int i = profileComboBox.getItemCount() - 1; i >= 0; i--) {
			if (profile.equals(profileComboBox.getItemAt(i))) {
				profileComboBox.removeItemAt(i);
			}
		}
		// The buttons are refreshed because the removed entry may have been the selected profile.
		setEnabledFieldsAppropriately();
	}


	/**
	*	Opens a profile's editor; the profile updates this batch's combo box when it is saved.
	*/
	private void editProfile(CcBatchProfile profile) {
		if (profile != null) {
			// The profile is told which batch opened it before its editor opens, so its save can
			// reach this batch's combo box.
			profile.setCurrentReferencingBatch(batch);
			batch.getServer().editDataObject(profile);
		}
	}


	/**
	*	Lets the user pick a file or directory for the given field.
	*
	*	@return whether a file was chosen.
	*/
	private boolean chooseFile(JTextField field, int selectionMode) {
		// The chooser opens at the field's current path when the field has text, and otherwise at
		// the last directory used by any chooser; an empty log file field, for example, opens at
		// FC_DIRECTORY_PATH.
		JFileChooser fc = new JFileChooser(field.getText().length() > 0 ? field.getText() : InsightAdministrator.FC_DIRECTORY_PATH);
		fc.setFileSelectionMode(selectionMode);
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			// Only an approved choice updates the shared directory and the field; Cancel returns
			// false and changes nothing.
			InsightAdministrator.FC_DIRECTORY_PATH = fc.getCurrentDirectory().getAbsolutePath();
			field.setText(fc.getSelectedFile().getAbsolutePath());
			return true;
		}
		return false;
	}


	/**
	 * A null button leaves its column empty for that row.
	 */
	private static void addRow(JPanel panel, int row, String label, Component field, JButton button1, JButton button2) {
		GridBagConstraints c = constraints(0, row, 1, GridBagConstraints.NONE);
		c.anchor = GridBagConstraints.EAST;
		panel.add(new JLabel(label), c);
		c = constraints(1, row, 1, GridBagConstraints.HORIZONTAL);
		c.weightx = 1.0;
		panel.add(field, c);
		if (button1 != null) {
			panel.add(button1, constraints(2, row, 1, GridBagConstraints.HORIZONTAL));
		}
		if (button2 != null) {
			panel.add(button2, constraints(3, row, 1, GridBagConstraints.HORIZONTAL));
		}
	}


	private static JPanel listPanel(String title, JList list, JButton button) {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(new TitledBorder(title));
		JScrollPane scrollPane = new JScrollPane(list);
		// Each list asks for 260 by 150 pixels and takes all spare space in its panel, while the
		// button, if any, sits below it unstretched.
		scrollPane.setPreferredSize(new java.awt.Dimension(260, 150));
		GridBagConstraints c = constraints(0, 0, 1, GridBagConstraints.BOTH);
		c.weightx = 1.0;
		c.weighty = 1.0;
		panel.add(scrollPane, c);
		if (button != null) {
			panel.add(button, constraints(0, 1, 1, GridBagConstraints.NONE));
		}
		return panel;
	}


	/**
	 * Every cell gets the same 3-pixel inset, and callers set anchor and weights themselves where
	 * they need them.
	 */
	private static GridBagConstraints constraints(int x, int y, int width, int fill) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = x;
		c.gridy = y;
		c.gridwidth = width;
		c.fill = fill;
		c.insets = new Insets(3, 3, 3, 3);
		return c;
	}


	/**
	 * These getters return the live widgets so the batch can read the settings and fill the lists.
	 */
	protected JTextField getBatchNameField() { return batchNameField; }

	protected JComboBox getProfileComboBox() { return profileComboBox; }

	protected JTextField getDestinationField() { return destinationField; }

	protected JTextField getLpsDirectoryField() { return lpsDirectoryField; }

	protected JButton getLpsDirStructureButton() { return lpsDirStructureButton; }

	protected JTextField getLogFileField() { return logFileField; }

	protected JTextField getStartingMediaIdField() { return startingMediaIdField; }

	protected JTextField getMappingFileField() { return mappingFileField; }

	protected JComboBox getFieldComboBox() { return fieldComboBox; }

	protected JList getObjectLinksList() { return objectLinksList; }

	protected JList getSourceFilesList() { return sourceFilesList; }

	protected JList getProcessList() { return processList; }
}
