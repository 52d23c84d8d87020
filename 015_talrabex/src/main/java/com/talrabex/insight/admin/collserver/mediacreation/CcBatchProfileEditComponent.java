/*
 * A Swing form that shows one batch profile's name, URL prefix, SID URL prefix and two preserve
 * flags, above a scrolling stack of resolution editors, with buttons to delete, copy or create a
 * profile and to add or remove resolution rows. The constructor stores the profile before building
 * the controls, because the name field's verifier is filled from the profile's collection server
 * while the controls are being built. The add and remove handlers share resolutionCount, which
 * caps the rows at CcBatchProfile.MAXIMUM_RESOLUTIONS. Copy and New hand a fresh profile to the
 * collection server's editor and then cancel this dialog through the profile. Apart from Copy,
 * nothing here fills or reads the fields; the protected getters expose each control to other code.
 */
package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.verifier.NonDuplicateJTextComponentVerifier;

import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
*	The component for editing CcBatchProfile objects in the administration tool.
*/
public class CcBatchProfileEditComponent extends EditComponent {
	
	// 
	//	Constructor:
	// 
	
	/**
	*	Creates the edit component for the given profile.
	*	<P>
	*	@param	ccBatchProfile		The CcBatchProfile that is being edited.
	*/
	public CcBatchProfileEditComponent(CcBatchProfile ccBatchProfile) {
		// Save a reference to the CcBatchProfile:
		this.ccBatchProfile = ccBatchProfile;
		
		// Setup components:
		initComponents();
		
		// Set the initial number of image resolutions:
		if (ccBatchProfile != null && ccBatchProfile.resolutions != null) {
			// Seeding the count from the resolutions the profile already has makes the cap count
			// existing rows as well as added ones; a null profile or a null list leaves it at 0.
			// The field initializers run before the constructor body, so the initializer
			// resolutionCount = 0 cannot overwrite this value.
			resolutionCount = ccBatchProfile.resolutions.size();
		}
	}
	
	
	// 
	//	Private members:
	// 
	
	// The CcBatchProfile being edited:
	private CcBatchProfile ccBatchProfile = null;
	
	// The current number of resolution entries in the table:
	private int resolutionCount = 0;
	
	
	// 
	//	AWT/SWING stuff:
	// 
	
	/**
	*	This method is called from within the constructor to
	*	initialize the form.
	*/
	private void initComponents() {
		// Every control is created first and then placed one by one, so each add call below finds
		// its field already set.
		profileNameLabel = new javax.swing.JLabel();
		profileNameField = new javax.swing.JTextField();
		copyButton = new javax.swing.JButton();
		newButton = new javax.swing.JButton();
		urlPrefixLabel = new javax.swing.JLabel();
		urlPrefixField = new javax.swing.JTextField();
		sidUrlPrefixLabel = new javax.swing.JLabel();
		sidUrlPrefixField = new javax.swing.JTextField();
		imageTypesLabel = new javax.swing.JLabel();
		imageTypesScrollPane = new javax.swing.JScrollPane();
		imageTypesPanel = new javax.swing.JPanel();
		addImageTypeButton = new javax.swing.JButton();
		removeImageTypeButton = new javax.swing.JButton();
		deleteButton = new javax.swing.JButton();
		spacerLabel = new javax.swing.JLabel();
		preserveFilenamesCheckBox = new javax.swing.JCheckBox();
		preserveDirectoriesCheckBox = new javax.swing.JCheckBox();
		
		// The grid places labels in column 0 and fields across columns 1 to 5. Row 0 holds the
		// name, row 1 holds Copy, New, Delete and a spacer, rows 2 and 3 hold the URL prefixes,
		// row 4 holds the checkboxes, row 6 holds the image types and row 8 holds Add and Remove.
		// Rows 5 and 7 contain nothing, so GridBagLayout gives them no height.
		setLayout(new java.awt.GridBagLayout());
		
		profileNameLabel.setText("Profile Name:");
		profileNameLabel.setPreferredSize(new java.awt.Dimension(80, 18));
		java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
		// A 3-pixel inset on every side keeps neighbouring cells apart.
		gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
		this.add(profileNameLabel, gridBagConstraints1);
		
		
		profileNameField.setPreferredSize(new java.awt.Dimension(230, 22));
		// The verifier receives the names of the other profiles once, when the form is built, so a
		// profile created while this form is open is not in its list. With a null profile,
		// getOtherExistingProfileNames returns an empty list.
		profileNameField.setInputVerifier(new NonDuplicateJTextComponentVerifier(getOtherExistingProfileNames()));
		java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.gridy = 0;
		// A span of 5 covers columns 1 to 5, so the field is as wide as the Copy, New, Delete and
		// spacer row beneath it.
		gridBagConstraints2.gridwidth = 5;
		gridBagConstraints2.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints2.insets = new java.awt.Insets(3, 3, 3, 3);
		this.add(profileNameField, gridBagConstraints2);
		
		
		copyButton.setText("Copy");
		copyButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					copyButtonActionPerformed(evt);
				}
			});
		
		java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
		gridBagConstraints3.gridx = 2;
		gridBagConstraints3.gridy = 1;
		gridBagConstraints3.insets = new java.awt.Insets(0, 3, 0, 3);
		this.add(copyButton, gridBagConstraints3);
		
		
		newButton.setText("New");
		newButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					newButtonActionPerformed(evt);
				}
			});
		
		java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
		gridBagConstraints4.gridx = 3;
		gridBagConstraints4.gridy = 1;
		gridBagConstraints4.insets = new java.awt.Insets(0, 3, 0, 3);
		this.add(newButton, gridBagConstraints4);
		
		
		urlPrefixLabel.setText("URL Prefix:");
		urlPrefixLabel.setPreferredSize(new java.awt.Dimension(80, 18));
		java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
		gridBagConstraints5.gridx = 0;
		gridBagConstraints5.gridy = 2;
		gridBagConstraints5.fill = java.awt.GridBagConstraints.BOTH;
		// The 10-pixel top inset sets this row apart from the button row above it.
		gridBagConstraints5.insets = new java.awt.Insets(10, 3, 3, 3);
		this.add(urlPrefixLabel, gridBagConstraints5);
		
		
		urlPrefixField.setPreferredSize(new java.awt.Dimension(230, 22));
		java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
		gridBagConstraints6.gridx = 1;
		gridBagConstraints6.gridy = 2;
		gridBagConstraints6.gridwidth = 5;
		gridBagConstraints6.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints6.insets = new java.awt.Insets(10, 3, 3, 3);
		this.add(urlPrefixField, gridBagConstraints6);
		
		
		sidUrlPrefixLabel.setText("SID URL Prefix:");
		sidUrlPrefixLabel.setPreferredSize(new java.awt.Dimension(90, 18));
		java.awt.GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
		gridBagConstraints7.gridx = 0;
		gridBagConstraints7.gridy = 3;
		gridBagConstraints7.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints7.insets = new java.awt.Insets(10, 3, 3, 3);
		this.add(sidUrlPrefixLabel, gridBagConstraints7);
		

		sidUrlPrefixField.setPreferredSize(new java.awt.Dimension(230, 22));
		java.awt.GridBagConstraints gridBagConstraints8 = new java.awt.GridBagConstraints();
		gridBagConstraints8.gridx = 1;
		gridBagConstraints8.gridy = 3;
		gridBagConstraints8.gridwidth = 5;
		gridBagConstraints8.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints8.insets = new java.awt.Insets(10, 3, 3, 3);
		this.add(sidUrlPrefixField, gridBagConstraints8);
		
		
		imageTypesLabel.setText("Image Types:");
		imageTypesLabel.setPreferredSize(new java.awt.Dimension(75, 18));
		java.awt.GridBagConstraints gridBagConstraints9 = new java.awt.GridBagConstraints();
		gridBagConstraints9.gridx = 0;
		gridBagConstraints9.gridy = 6;
		gridBagConstraints9.fill = java.awt.GridBagConstraints.BOTH;
		// The label needs 10 + 18 + 180 = 208 pixels. The scroll pane needs 200 + 10 + 3 = 213, so
		// the label fills nearly the whole row and its text stays near the top of the row instead
		// of in the middle.
		gridBagConstraints9.insets = new java.awt.Insets(10, 3, 180, 3);
		this.add(imageTypesLabel, gridBagConstraints9);
		

		imageTypesScrollPane.setPreferredSize(new java.awt.Dimension(350, 200));
		// The Y_AXIS BoxLayout stacks the resolution editors top to bottom in the order they were
		// added. Because the panel is the scroll pane's viewport, the stack scrolls once it is
		// taller than the 200-pixel pane.
		imageTypesPanel.setLayout(new javax.swing.BoxLayout(imageTypesPanel, javax.swing.BoxLayout.Y_AXIS));
		imageTypesScrollPane.setViewportView(imageTypesPanel);
		java.awt.GridBagConstraints gridBagConstraints10 = new java.awt.GridBagConstraints();
		gridBagConstraints10.gridx = 1;
		gridBagConstraints10.gridy = 6;
		gridBagConstraints10.gridwidth = 5;
		gridBagConstraints10.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints10.insets = new java.awt.Insets(10, 3, 3, 10);
		this.add(imageTypesScrollPane, gridBagConstraints10);
		
		
		addImageTypeButton.setText("   Add   ");
		addImageTypeButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					addImageTypeButtonActionPerformed(evt);
				}
			});
		
		java.awt.GridBagConstraints gridBagConstraints11 = new java.awt.GridBagConstraints();
		gridBagConstraints11.gridx = 1;
		gridBagConstraints11.gridy = 8;
		gridBagConstraints11.insets = new java.awt.Insets(0, 10, 0, 0);
		// The WEST anchor keeps the button at the left of its cell rather than centered.
		gridBagConstraints11.anchor = java.awt.GridBagConstraints.WEST;
		this.add(addImageTypeButton, gridBagConstraints11);
		
		
		removeImageTypeButton.setText("Remove");
		removeImageTypeButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					removeImageTypeButtonActionPerformed(evt);
				}
			});
		
		java.awt.GridBagConstraints gridBagConstraints12 = new java.awt.GridBagConstraints();
		gridBagConstraints12.gridx = 2;
		gridBagConstraints12.gridy = 8;
		gridBagConstraints12.insets = new java.awt.Insets(0, 10, 0, 0);
		gridBagConstraints12.anchor = java.awt.GridBagConstraints.WEST;
		this.add(removeImageTypeButton, gridBagConstraints12);
		
		
		deleteButton.setText("Delete");
		deleteButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					deleteButtonActionPerformed(evt);
				}
			});
		
		java.awt.GridBagConstraints gridBagConstraints13 = new java.awt.GridBagConstraints();
		gridBagConstraints13.gridx = 4;
		gridBagConstraints13.gridy = 1;
		// The 15-pixel left inset sets Delete apart from Copy and New in the same row.
		gridBagConstraints13.insets = new java.awt.Insets(0, 15, 0, 3);
		this.add(deleteButton, gridBagConstraints13);
		
		
		// The blank text and preferred width give column 5 of the button row some width, so the
		// five-column fields above and below it line up with something in that row.
		spacerLabel.setText("                       ");
		spacerLabel.setPreferredSize(new java.awt.Dimension(80, 18));
		java.awt.GridBagConstraints gridBagConstraints14 = new java.awt.GridBagConstraints();
		gridBagConstraints14.gridx = 5;
		gridBagConstraints14.gridy = 1;
		gridBagConstraints14.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints14.insets = new java.awt.Insets(3, 3, 3, 3);
		this.add(spacerLabel, gridBagConstraints14);
		
		
		preserveFilenamesCheckBox.setText("Preserve Filenames");
		java.awt.GridBagConstraints gridBagConstraints15 = new java.awt.GridBagConstraints();
		gridBagConstraints15.gridx = 1;
		gridBagConstraints15.gridy = 4;
		gridBagConstraints15.gridwidth = 2;
		gridBagConstraints15.insets = new java.awt.Insets(10, 3, 3, 3);
		gridBagConstraints15.anchor = java.awt.GridBagConstraints.WEST;
		this.add(preserveFilenamesCheckBox, gridBagConstraints15);
		
		
		preserveDirectoriesCheckBox.setText("Preserve Directory Structure");
		java.awt.GridBagConstraints gridBagConstraints16 = new java.awt.GridBagConstraints();
		gridBagConstraints16.gridx = 3;
		gridBagConstraints16.gridy = 4;
		gridBagConstraints16.gridwidth = 3;
		gridBagConstraints16.insets = new java.awt.Insets(10, 3, 3, 3);
		gridBagConstraints16.anchor = java.awt.GridBagConstraints.WEST;
		this.add(preserveDirectoriesCheckBox, gridBagConstraints16);
	}
	
	
	// Variables declaration
	private javax.swing.JLabel profileNameLabel;
	private javax.swing.JTextField profileNameField;
	private javax.swing.JButton copyButton;
	private javax.swing.JButton newButton;
	private javax.swing.JLabel urlPrefixLabel;
	private javax.swing.JTextField urlPrefixField;
	private javax.swing.JLabel sidUrlPrefixLabel;
	private javax.swing.JTextField sidUrlPrefixField;
	private javax.swing.JLabel imageTypesLabel;
	private javax.swing.JScrollPane imageTypesScrollPane;
	private javax.swing.JPanel imageTypesPanel;
	private javax.swing.JButton addImageTypeButton;
	private javax.swing.JButton removeImageTypeButton;
	private javax.swing.JButton deleteButton;
	private javax.swing.JLabel spacerLabel;
	private javax.swing.JCheckBox preserveFilenamesCheckBox;
	private javax.swing.JCheckBox preserveDirectoriesCheckBox;
	// End of variables declaration
	
	
	// 
	//	Event handlers:
	// 
	
	/**
	*	Called when the delete button is pressed; deletes the edited profile.
	*/
	private void deleteButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// The profile carries out the deletion itself. With no profile, the button does nothing.
		if (ccBatchProfile != null){
			ccBatchProfile.deleteProfile();
		}
	}

	
	/**
	*	Called when the copy button is pressed; opens a copy of the edited profile for editing.
	*/
	private void copyButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// The copy is built from what the form's fields show now, not from the stored profile, so
		// typed but unsaved changes carry over. A name of "Thumbs" becomes "Copy of Thumbs". Only
		// the name, the URL prefix, the resolutions and the referencing batch are set on the new
		// profile.
		CcBatchProfile newProfile = ccBatchProfile.collectionServer.getCollectionServerConnector().createNewBatchProfile();
		newProfile.setProfileName("Copy of " + profileNameField.getText());
		newProfile.setUrlPrefix(urlPrefixField.getText());
		newProfile.setResolutions(ccBatchProfile.getUpdatedResolutionsFromEditComponent(), true);
		// Passing the referencing batch on keeps the new profile tied to the same batch as the one
		// it was copied from.
		newProfile.setCurrentReferencingBatch(ccBatchProfile.getCurrentReferencingBatch());
		// The new profile is opened for editing first, and only after that is this profile's edit
		// dialog cancelled.
		ccBatchProfile.collectionServer.editDataObject(newProfile);
		ccBatchProfile.cancelEditDialogExplicit();
	}

	
	/**
	*	Called when the new button is pressed; opens a new, empty profile for editing.
	*/
	private void newButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// New uses the same connector call as Copy, but sets nothing on the new profile except the
		// referencing batch.
		CcBatchProfile newProfile = ccBatchProfile.collectionServer.getCollectionServerConnector().createNewBatchProfile();
		newProfile.setCurrentReferencingBatch(ccBatchProfile.getCurrentReferencingBatch());
		ccBatchProfile.collectionServer.editDataObject(newProfile);
		ccBatchProfile.cancelEditDialogExplicit();
	}

	
	/**
	*	Called when the remove batch resolution button is pressed.
	*/
	private void removeImageTypeButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// Get the resolution to remove:
		CcBatchProfileResolution resolutionToRemove = ccBatchProfile.getResolutionToRemove();
		
		// If a resolution to remove was returned, then remove it:
		if (resolutionToRemove != null) {
			// Get this resolution's EditComponent:
			CcBatchProfileResolutionEditComponent ccResolutionEditComponent = resolutionToRemove.editComponent;
			
			// If there was an EditComponent returned, then remove it from the view:
			if (ccResolutionEditComponent != null) {
				// Remove it from the image types panel:
				imageTypesPanel.remove(ccResolutionEditComponent);
				
				// Update the display to reflect the removal:
				imageTypesScrollPane.invalidate();
				// After a child is removed, invalidate and validate lay the scroll pane out again
				// so the rows below close the gap, and repaint clears the pixels of the removed
				// row.
				imageTypesScrollPane.validate();
				imageTypesScrollPane.doLayout();
				imageTypesScrollPane.repaint();
				
				// Decrement the resolution counter:
				if (resolutionCount > 0) {
					// The count drops only when an editor was actually removed from the panel, and
					// it never goes below zero. If the profile returns a resolution that has no
					// editor, the count stays the same.
					resolutionCount--;
				}
			}
		}
	}
	
	/**
	*	Called when the add batch resolution button is pressed.
	*/
	private void addImageTypeButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// Only add a resolution while the count is under the maximum limit:
		if (resolutionCount < CcBatchProfile.MAXIMUM_RESOLUTIONS) {
			// Create a new CcBatchProfileResolutionEditComponent from a new CcBatchProfileResolution:
			CcBatchProfileResolutionEditComponent ccBatchProfileResolutionEditComponent = 
				(CcBatchProfileResolutionEditComponent) ccBatchProfile.createNewResolution().getEditComponent();
			
			// If we successfully got an edit component, then add it to the view:
			if (ccBatchProfileResolutionEditComponent != null) {
				// Add it to the image types panel:
				imageTypesPanel.add(ccBatchProfileResolutionEditComponent);
				
				// Update the display to reflect the addition:
				imageTypesScrollPane.invalidate();
				// Same re-layout as in remove, so the new row appears and the scroll bar resizes.
				// The counter below is increased even when no editor came back, so such a
				// resolution still uses a slot. For example, with a cap of 3 and a count of 2, one
				// click raises the count to 3 and every later click does nothing.
				imageTypesScrollPane.validate();
				imageTypesScrollPane.doLayout();
				imageTypesScrollPane.repaint();
			}
			
			// Increment the resolution counter:
			resolutionCount++;
		}
	}
	
	/**
	*	Returns a Vector of the names of all batch profiles, excluding the profile being edited.
	*/
	private Vector getOtherExistingProfileNames() {
		// The names are collected by comparing IDs, not names, so only the profile being edited is
		// left out. With profiles 1 "A" and 2 "B" and profile 2 being edited, the result is ["A"].
		Vector allProfiles = new Vector();
		
		// Any exception, including one caused by a null profile or server, is swallowed. The
		// method then returns whatever names it had collected before the failure, possibly none.
		try{
			Vector collServerBatchProfiles = ccBatchProfile.collectionServer.getBatchProfiles();
			for (int i = 0; i < collServerBatchProfiles.size(); i++){
				CcBatchProfile tempProfile = (CcBatchProfile)collServerBatchProfiles.elementAt(i);
				if (tempProfile.profileID != ccBatchProfile.profileID){
					allProfiles.addElement(tempProfile.profileName);
				}
			}
		} catch (Exception e){}
		
		return allProfiles;
	}
	
	/**
	 * These protected accessors are the only way for other code to reach the controls. This class
	 * itself never reads the SID prefix field or either checkbox.
	 */
	protected JTextField getProfileNameField() { return profileNameField; }
	
	protected JButton getCopyButton() { return copyButton; }
	
	protected JButton getNewButton() { return newButton; }
	
	protected JButton getDeleteButton() { return deleteButton; }
	
	protected JButton getAddImageTypeButton() { return addImageTypeButton; }
	
	protected JButton getRemoveImageTypeButton() { return removeImageTypeButton; }
	
	protected JTextField getUrlPrefixField() { return urlPrefixField; }
	
	protected JTextField getSidUrlPrefixField() { return sidUrlPrefixField; }
	
	protected JCheckBox getPreserveFilenamesCheckBox() { return preserveFilenamesCheckBox; }
	
	protected JCheckBox getPreserveDirectoriesCheckBox() { return preserveDirectoriesCheckBox; }
	
	/**
	 * Rows added straight to this panel bypass resolutionCount, so the Add button's cap does not
	 * count them.
	 */
	protected JPanel getImageTypesPanel() { return imageTypesPanel; }
	
}
