/*
 * Builds the Swing form that LunaServerCredential uses to show and edit one credential: text
 * fields for name, description and upload formats, four flag check boxes, a button that fills in
 * default formats, and an empty panel at the bottom. The constructor lays everything out in a
 * GridBagLayout, and LunaServerCredential reaches the controls through the protected accessors
 * from the same package. It fills them in getEditComponent, drops its media-collection selector
 * into the bottom panel, and reads the values back in save. Two listeners only show information
 * dialogs; they never change or block the user's input.
 */
package com.talrabex.insight.admin.lunaserver.credential;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.verifier.NonEmptyJTextComponentVerifier;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This panel contains the details of the LunaserverCredential: the user provided name and description, its flags
 * and upload formats, and a panel which lets you select which mediaCollections you wish to map to this credential.
 */
public class LunaServerCredentialEditComponent extends EditComponent {
	
	
    /**
     * Created once in initComponents and never replaced. The labels are display-only, while the
     * fields, check boxes and selection panel are read and written from outside through the
     * accessors below; the formats label and the load button have no accessor.
     */
    private JLabel credentialnameLabel;
    private JTextField credentialField;
    private JLabel descriptionLabel;
    private JTextField descriptionField;
    private JLabel uploadFormatsLabel;
    private JTextField uploadFormatsField;
    private JCheckBox exportAllowedCheckBox;
    private JCheckBox defaultCheckBox;
    private JCheckBox publicContentAllowedCheckBox;
    private JCheckBox uploadAllowedCheckBox;
    private JPanel mediaCollectionsSelectionPanel;
    private JButton defaultFormatsLoadButton;
        
    /** Creates a new instance of LunaServerCredentialEditComponent */
	public LunaServerCredentialEditComponent() { 
		// Builds every control eagerly, so each accessor returns a non-null component as soon as
		// the object exists; LunaServerCredential.getEditComponent relies on this by filling the
		// fields right after construction.
		initComponents();
	}
    
	/** This method is called from within the constructor to
	 *  initialize the form.
	 */
    private void initComponents() {
    	
        credentialnameLabel = new JLabel();
        credentialField = new JTextField();
        descriptionLabel = new JLabel();
        descriptionField = new JTextField();
        exportAllowedCheckBox = new JCheckBox();
        defaultCheckBox = new JCheckBox();
        mediaCollectionsSelectionPanel = new JPanel();
        publicContentAllowedCheckBox = new JCheckBox();
        uploadAllowedCheckBox = new JCheckBox();
        uploadFormatsLabel = new JLabel();
        uploadFormatsField = new JTextField();
        defaultFormatsLoadButton = new JButton();
        

        GridBagConstraints gridBagConstraints;

        // Must come before the add calls below, because each add hands a GridBagConstraints object
        // to the container's layout manager, and only GridBagLayout interprets it.
        setLayout(new GridBagLayout());
        
        credentialnameLabel.setText("Credential:");
        // A fresh constraints object for each component keeps settings such as the gridwidth of 3
        // used on the text fields from carrying over to the next control.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(credentialnameLabel, gridBagConstraints);

        // Swing consults an input verifier before focus leaves the field, so the check named by
        // this verifier is applied while the user edits, not in save.
        credentialField.setInputVerifier(new NonEmptyJTextComponentVerifier());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        // Spanning columns 1 to 3 makes the text fields as wide as row 9, which holds the formats
        // label, field and button in those three columns.
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(credentialField, gridBagConstraints);

        descriptionLabel.setText("Description:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(descriptionLabel, gridBagConstraints);

        descriptionField.setInputVerifier(new NonEmptyJTextComponentVerifier());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(descriptionField, gridBagConstraints);


        // uploads allowed
        gridBagConstraints = new GridBagConstraints();
        // Rows are placed by gridy, not by add order: the upload box is added first but appears in
        // row 8, below export (5), default (6) and public content (7); rows 3 and 4 hold no
        // component and take no height.
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(uploadAllowedCheckBox, gridBagConstraints);
        uploadAllowedCheckBox.setText("My Uploads Allowed");
        uploadAllowedCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                uploadAllowedCheckBoxActionPerformed(evt);
                        // nag the user not to let them keep an empty format list
                
                if(uploadFormatsField.getText().length() == 0 && uploadAllowedCheckBox.isSelected()){
                	// Shown only when the box is selected after the click and the formats field
                	// has zero length, so a field holding only spaces does not trigger it. With
                	// DEFAULT_OPTION the dialog has a single OK button, its return value is
                	// ignored, and the box stays selected.
                	JOptionPane.showConfirmDialog(uploadAllowedCheckBox, 
                		"You must specify at least 1 file type extension in the My Uploads Formats box or click on Load defaults." , 
                		"No My Uploads Formats Specified", 
                		JOptionPane.DEFAULT_OPTION,
                		JOptionPane.INFORMATION_MESSAGE);

                            
                }
        
            }
        });
        
        // Export allowed
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(exportAllowedCheckBox, gridBagConstraints);

        defaultCheckBox.setText("Set as default");
        defaultCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                defaultCheckBoxActionPerformed(evt);
                // Appears on every click, whether the box becomes selected or cleared, and nothing
                // here checks other credentials; the form only informs the user.
                JOptionPane.showConfirmDialog(defaultCheckBox, 
                        "Only 1 default credential is required." , 
                        "Set as Default", 
                        JOptionPane.DEFAULT_OPTION,
                        JOptionPane.INFORMATION_MESSAGE);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(defaultCheckBox, gridBagConstraints);

        publicContentAllowedCheckBox.setText("Public Content Allowed");
        publicContentAllowedCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                publicContentAllowedCheckBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(publicContentAllowedCheckBox, gridBagConstraints);

        // uploads formats
        uploadFormatsLabel.setText("My Uploads Formats:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(uploadFormatsLabel, gridBagConstraints);


        // Twenty columns sets the preferred width of the formats field; fill BOTH still lets it
        // grow with its cell.
        uploadFormatsField.setColumns(20);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(uploadFormatsField, gridBagConstraints);

        // DefaultFormats button.
        defaultFormatsLoadButton.setText("Load defaults");
        defaultFormatsLoadButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	defaultFormatsLoadButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(defaultFormatsLoadButton, gridBagConstraints);

        
        // Text and listener are set after the box was added in row 5; this is fine because Swing
        // uses them whenever the panel is shown.
        exportAllowedCheckBox.setText("Export Allowed");
        exportAllowedCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exportAllowedCheckBoxActionPerformed(evt);
            }
        });
        
        // this is where the mediaCollectionsSelectionPanel gets filled in from the mainpanel. we make it
        // gridwidth 4 so that it spreads all the way across the edit panel instead of under the buttons.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Row 10 is the last row, and a width of 4 starting at column 0 makes the panel span the
        // labels column as well as the three field columns. It starts empty, so its size comes
        // from whatever the credential adds to it.
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(mediaCollectionsSelectionPanel, gridBagConstraints);

    }

    /**
     * Each listener first calls its protected update method; being protected, these can be
     * overridden by a subclass to react to the new check-box state.
     */
    private void exportAllowedCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {
       updateExportAllowedCheckBox();

    }
    private void defaultCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {
       updateDefaultCheckBox();

    }
    private void publicContentAllowedCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {
       updatePublicContentAllowedCheckBox();

    }    
    private void uploadAllowedCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {
       updateUploadAllowedCheckBox();
    }
    private void defaultFormatsLoadButtonActionPerformed(java.awt.event.ActionEvent evt) {
    	// Replaces the whole field rather than appending, giving eight extensions separated by
    	// semicolons, the separator that LunaServerCredential documents for upload formats. After
    	// this, the upload listener's empty-field dialog no longer appears.
    	uploadFormatsField.setText("pdf;jpg;png;gif;tiff;tif;bmp;jpeg");

    }
    
    protected void updateExportAllowedCheckBox(){
    	if(exportAllowedCheckBox.isSelected()){
    		exportAllowedCheckBox.setSelected(true); 
    	}
    }
    
    protected void updateDefaultCheckBox(){
    	if(defaultCheckBox.isSelected()){
    		defaultCheckBox.setSelected(true); 
    	}
    }
    protected void updatePublicContentAllowedCheckBox(){
    	if(publicContentAllowedCheckBox.isSelected()){
    		publicContentAllowedCheckBox.setSelected(true); 
    	}
    }
    
    protected void updateUploadAllowedCheckBox(){
    	if(uploadAllowedCheckBox.isSelected()){
    		uploadAllowedCheckBox.setSelected(true); 
    	}
    }
 
    /**
     * Accessor for the credentialField.
     * 
     * @return
     */
	protected JTextField getCredentialField() {
		// Returns the live field, not a copy of its text, so text set by the credential shows at
		// once and save reads back whatever the user typed.
		return credentialField;
	}

	/**
	 * Accessor for the descriptionField.
	 * 
	 * @return
	 */
	protected JTextField getDescriptionField() {
		return descriptionField;
	}
	
	protected JTextField getUploadFormatsField() {
		return uploadFormatsField;
	}
	
	/**
	 * Accessor for the exportAllowedCheckBox.
	 * 
	 * @return
	 */
	protected JCheckBox getExportAllowedCheckBox() {
		// The returned check boxes are the live controls; save compares isSelected with the stored
		// flags to decide what changed.
		return exportAllowedCheckBox;
	}
	
	
	/**
	 * Accessor for the defaultCheckBox.
	 * 
	 * @return
	 */
	protected JCheckBox getDefaultCheckBox() {
		return defaultCheckBox;
	}
	
	/**
	 * Accessor for the publicContentAllowedCheckBox.
	 * 
	 * @return
	 */
	protected JCheckBox getPublicContentAllowedCheckBox() {
		return publicContentAllowedCheckBox;
	}
	
	/**
	 * Accessor for the uploadAllowedCheckBox.
	 * 
	 * @return
	 */
	protected JCheckBox getUploadAllowedCheckBox() {
		return uploadAllowedCheckBox;
	}
    
	/**
     * Accessor for the mediaCollectionsSelectionPanel.
     * 
     * @return
     */
	protected JPanel getMediaCollectionsSelectionPanel() {
		// LunaServerCredential adds its ListItemSelector here in getEditComponent. Because that
		// method builds a new edit component on each call, each panel receives one selector.
		return mediaCollectionsSelectionPanel;
	}

}
