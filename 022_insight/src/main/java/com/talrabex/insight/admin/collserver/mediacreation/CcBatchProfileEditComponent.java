/*
 * Builds a Swing form for one batch profile: a grid holding the name, URL prefix, SID URL prefix
 * and two preserve check boxes, plus a scrollable vertical list of per-resolution editors. Button
 * handlers pass the work to the wrapped CcBatchProfile and its collectionServer, which create,
 * open, delete and supply resolution rows, while this class only moves widgets in and out of the
 * list. The widget fields are built once in initComponents, and every handler except Delete
 * dereferences the wrapped profile without a null check. A running resolutionCount, seeded from
 * the profile's resolutions, caps how many rows Add will create.
 */
package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.verifier.NonDuplicateJTextComponentVerifier;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/*
*
*  This component provides a way to edit a CcBatchProfile.
*
*  @see com.talrabex.insight.admin.collserver.mediacreation.CcBatchProfile
*
*/

public class CcBatchProfileEditComponent extends EditComponent
{

    /**
     * The profile being edited; the name lookup reads it during construction and every button
     * handler reads it afterwards.
     */
    private CcBatchProfile ccBatchProfile = null;
    /**
     * Number of resolution rows the list is taken to hold; Add compares it with
     * CcBatchProfile.MAXIMUM_RESOLUTIONS and Remove lowers it, never below zero. For example, if
     * the limit were 5 and the profile arrived with 3 resolutions, Add would create two more rows
     * and then stop responding.
     */
    private int resolutionCount = 0;


    public CcBatchProfileEditComponent(CcBatchProfile ccBatchProfile)
    {
        this.ccBatchProfile = ccBatchProfile;
        // Runs before resolutionCount is seeded, so the layout and the name list are built while
        // the count is still 0; the count is only read once a button is pressed.
        initComponents();

        // A null profile or a null resolutions vector leaves the count at 0.
        if (ccBatchProfile != null && ccBatchProfile.resolutions != null)
        {
            resolutionCount = ccBatchProfile.resolutions.size();
        }
    }

    /**
     * Creates every widget before placing any, then adds each one to a GridBagLayout with fresh
     * constraints. The rows used are 0 to 4, 6 and 8, and the columns are 0 to 5; the text fields
     * and the scroll pane span columns 1 to 5 so they line up over the button row.
     */
    private void initComponents()
    {
        profileNameLabel       = new JLabel();
        profileNameField       = new JTextField();
        copyButton             = new JButton();
        newButton              = new JButton();
        urlPrefixLabel         = new JLabel();
        urlPrefixField         = new JTextField();
        sidUrlPrefixLabel      = new JLabel();
        sidUrlPrefixField      = new JTextField();
        preserveFilenamesCheckBox     = new JCheckBox();
        preserveDirectoriesCheckBox   = new JCheckBox();

        imageTypesLabel        = new JLabel();
        imageTypesScrollPane   = new JScrollPane();
        imageTypesPanel        = new JPanel();
        addImageTypeButton     = new JButton();
        removeImageTypeButton  = new JButton();

        deleteButton           = new JButton();
        spacerLabel            = new JLabel();

        GridBagConstraints gridBagConstraints;

        setLayout(new GridBagLayout());

        profileNameLabel.setText("Profile Name:");
        profileNameLabel.setPreferredSize(new java.awt.Dimension(80, 18));
        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3,3,3,3);
        add(profileNameLabel, gridBagConstraints);

        profileNameField.setPreferredSize(new java.awt.Dimension(230, 22));
        // The other profiles' names are gathered once, when the form is built, into a new vector,
        // so profiles added or renamed later are not reflected in it.
        profileNameField.setInputVerifier(
            new NonDuplicateJTextComponentVerifier(
                getOtherExistingProfileNames()));
        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3,3,3,3);
        add(profileNameField, gridBagConstraints);

        copyButton.setText("Copy");
        copyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                copyButtonActionPerformed(evt);
            }
        });

        // Copy, New, Delete and the spacer share row 1 under the name field, in columns 2 to 5.
        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0,3,0,3);
        add(copyButton, gridBagConstraints);

        newButton.setText("New");
        newButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0,3,0,3);
        add(newButton, gridBagConstraints);

        urlPrefixLabel.setText("URL Prefix:");
        urlPrefixLabel.setPreferredSize(new java.awt.Dimension(80, 18));
        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // The top inset of 10 separates the prefix fields and check boxes from the name and button
        // rows.
        gridBagConstraints.insets = new Insets(10,3,3,3);
        add(urlPrefixLabel, gridBagConstraints);

        urlPrefixField.setPreferredSize(new java.awt.Dimension(230, 22));
        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(10,3,3,3);
        add(urlPrefixField, gridBagConstraints);

        sidUrlPrefixLabel.setText("SID URL Prefix:");
        sidUrlPrefixLabel.setPreferredSize(new java.awt.Dimension(90, 18));
        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(10,3,3,3);
        add(sidUrlPrefixLabel, gridBagConstraints);

        sidUrlPrefixField.setPreferredSize(new java.awt.Dimension(230, 22));
        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(10,3,3,3);
        add(sidUrlPrefixField, gridBagConstraints);

        imageTypesLabel.setText("Image Types:");
        imageTypesLabel.setPreferredSize(new java.awt.Dimension(75, 18));
        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // A bottom inset of 180 pushes the label to the top of its cell, level with the upper edge
        // of the 200-pixel-high list beside it.
        gridBagConstraints.insets = new Insets(10,3,180,3);
        add(imageTypesLabel, gridBagConstraints);

        imageTypesScrollPane.setPreferredSize(new java.awt.Dimension(350, 200));

        // Y_AXIS stacks each resolution editor added by the Add button one under another inside
        // the scrolling viewport.
        imageTypesPanel.setLayout(new BoxLayout(imageTypesPanel, BoxLayout.Y_AXIS));
        imageTypesScrollPane.setViewportView(imageTypesPanel);

        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(10,3,3,10);
        add(imageTypesScrollPane, gridBagConstraints);

        addImageTypeButton.setText("   Add   ");
        addImageTypeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addImageTypeButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 1;
        // Add and Remove sit on row 8, below the list, aligned left in columns 1 and 2.
        gridBagConstraints.gridy = 8;
        gridBagConstraints.insets = new Insets(0,10,0,0);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(addImageTypeButton, gridBagConstraints);

        removeImageTypeButton.setText("Remove");
        removeImageTypeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeImageTypeButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.insets = new Insets(0,10,0,0);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(removeImageTypeButton, gridBagConstraints);

        deleteButton.setText("Delete");
        deleteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        // The left inset of 15 sets Delete apart from Copy and New.
        gridBagConstraints.insets = new Insets(0,15,0,3);
        add(deleteButton, gridBagConstraints);

        // The blank text and the 80-pixel width only reserve space in column 5 at the end of the
        // button row.
        spacerLabel.setText("                       ");
        spacerLabel.setPreferredSize(new java.awt.Dimension(80, 18));
        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3,3,3,3);
        add(spacerLabel, gridBagConstraints);

        // The two check boxes share row 4; the first spans columns 1 to 2 and the second spans
        // columns 3 to 5.
        preserveFilenamesCheckBox.setText("Preserve Filenames");
        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(10,3,3,3);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(preserveFilenamesCheckBox, gridBagConstraints);

        preserveDirectoriesCheckBox.setText("Preserve Directory Structure");
        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.insets = new Insets(10,3,3,3);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(preserveDirectoriesCheckBox, gridBagConstraints);

    }

    ////////////////////////////////////////////////////////////////////////
    //
    // Listener Actions
    //
    ////////////////////////////////////////////////////////////////////////

    private void deleteButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        // This is the only handler that tolerates a null profile; in that case it does nothing.
        if (ccBatchProfile != null)
        {
            ccBatchProfile.deleteProfile();
        }
    }

    private void copyButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        // The new profile is filled from what is on screen now, not from saved values. The name
        // field text gets a prefix, so 'Batch A' becomes 'Copy of Batch A', and the URL prefix
        // text and the resolutions gathered from the edit component are copied too. The SID URL
        // prefix and the two check boxes are not carried over.
        CcBatchProfile newProfile =
            ccBatchProfile.collectionServer.getCollectionServerConnector().createNewBatchProfile();

        newProfile.setProfileName("Copy of " + profileNameField.getText());
        newProfile.setUrlPrefix(urlPrefixField.getText());
        newProfile.setResolutions(ccBatchProfile.getUpdatedResolutionsFromEditComponent(), true);
        newProfile.setCurrentReferencingBatch(ccBatchProfile.getCurrentReferencingBatch());

        // The copy is handed to editDataObject first, and only then is cancelEditDialogExplicit
        // called on the current profile; this handler never applies the form's edits to the
        // original.
        ccBatchProfile.collectionServer.editDataObject(newProfile);

        ccBatchProfile.cancelEditDialogExplicit();
    }

    private void newButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        // Unlike Copy, New reads nothing from the form; only the referencing batch is carried over
        // to the blank profile.
        CcBatchProfile newProfile =
            ccBatchProfile.collectionServer.getCollectionServerConnector().createNewBatchProfile();

        newProfile.setCurrentReferencingBatch(ccBatchProfile.getCurrentReferencingBatch());

        ccBatchProfile.collectionServer.editDataObject(newProfile);

        ccBatchProfile.cancelEditDialogExplicit();
    }

    private void removeImageTypeButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        // The profile, not this form, chooses which resolution goes; null means there is nothing
        // to remove and nothing changes.
        CcBatchProfileResolution resolutionToRemove =
            ccBatchProfile.getResolutionToRemove();

        if (resolutionToRemove != null)
        {
            CcBatchProfileResolutionEditComponent resolutionComponent =
                resolutionToRemove.editComponent;

            // The count drops only when a row's editor is actually taken out of the list.
            if (resolutionComponent != null)
            {
                imageTypesPanel.remove(resolutionComponent);
                // Adding or removing a child does not lay out the scroll pane again by itself;
                // this sequence forces a new layout and a repaint so the change shows at once.
                imageTypesScrollPane.invalidate();
                imageTypesScrollPane.validate();
                imageTypesScrollPane.doLayout();
                imageTypesScrollPane.repaint();

                // The guard keeps the count at 0 or more, so a later Add is not granted extra
                // room.
                if (resolutionCount > 0)
                {
                    resolutionCount--;
                }
            }
        }
    }

    private void addImageTypeButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        // At the cap the click is ignored and no message is shown.
        if (resolutionCount < CcBatchProfile.MAXIMUM_RESOLUTIONS)
        {
            CcBatchProfileResolution newResolution = ccBatchProfile.createNewResolution();

            CcBatchProfileResolutionEditComponent resolutionComponent =
                (CcBatchProfileResolutionEditComponent)newResolution.getEditComponent();

            if (resolutionComponent != null)
            {
                imageTypesPanel.add(resolutionComponent);
                imageTypesScrollPane.invalidate();
                imageTypesScrollPane.validate();
                imageTypesScrollPane.doLayout();
                imageTypesScrollPane.repaint();
            }

            resolutionCount++;
        }
    }

    /*
    *  Returns the names of all other batch profiles, used to reject duplicate names.
    */
    private Vector getOtherExistingProfileNames()
    {

        // A new vector is built on each call, so the verifier gets its own list.
        Vector toReturn = new Vector();
		CcBatchProfile checkProfile = null;

        // Any exception, including one from a null profile or server, is swallowed and the names
        // gathered so far are returned; an empty list offers no names for comparison.
        try
        {
            Vector profiles = ccBatchProfile.collectionServer.getBatchProfiles();

            for (int i = 0; i < profiles.size(); i++)
            {
				checkProfile = (CcBatchProfile)profiles.elementAt(i);

				// Skipping the profile's own ID keeps its current name out of the list.
				if (checkProfile.profileID != ccBatchProfile.profileID)
				{
					toReturn.addElement(checkProfile.profileName);
				}
            }
        }
        catch (Exception e)
        {

        }

        return toReturn;
    }

    ////////////////////////////////////////////////////////////////////////
    //
    // Accessors
    //
    ////////////////////////////////////////////////////////////////////////


    protected JTextField getProfileNameField()
    {
        // These getters return the live widgets themselves, so a caller that sets text or
        // selection changes what the form shows.
        return profileNameField;
    }

    protected JButton getCopyButton()
    {
        return copyButton;
    }

    protected JButton getNewButton()
    {
        return newButton;
    }

    protected JButton getDeleteButton()
    {
        return deleteButton;
    }

    protected JButton getAddImageTypeButton()
    {
        return addImageTypeButton;
    }

    protected JButton getRemoveImageTypeButton()
    {
        return removeImageTypeButton;
    }

    protected JTextField getUrlPrefixField()
    {
        return urlPrefixField;
    }

    protected JTextField getSidUrlPrefixField()
    {
        return sidUrlPrefixField;
    }

    protected JCheckBox getPreserveFilenamesCheckBox()
    {
        return preserveFilenamesCheckBox;
    }

    protected JCheckBox getPreserveDirectoriesCheckBox()
    {
        return preserveDirectoriesCheckBox;
    }

    protected JPanel getImageTypesPanel()
    {
        return imageTypesPanel;
    }


    ////////////////////////////////////////////////////////////////////////
    //
    // Data Members
    //
    ////////////////////////////////////////////////////////////////////////

    private JLabel       profileNameLabel;
    /**
     * Only initComponents assigns these fields, so the getters above return the same objects for
     * the life of the form.
     */
    private JTextField   profileNameField;
    private JButton      copyButton;
    private JButton      newButton;
    private JLabel       urlPrefixLabel;
    private JTextField   urlPrefixField;
    private JLabel       sidUrlPrefixLabel;
    private JTextField   sidUrlPrefixField;
    private JLabel       imageTypesLabel;
    private JScrollPane  imageTypesScrollPane;
    private JPanel       imageTypesPanel;
    private JButton      addImageTypeButton;
    private JButton      removeImageTypeButton;
    private JButton      deleteButton;
    private JLabel       spacerLabel;
    private JCheckBox    preserveFilenamesCheckBox;
    private JCheckBox    preserveDirectoriesCheckBox;

}
