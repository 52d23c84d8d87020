/*
 * Builds the two-column form used to view and rename an image group file. Labels sit in column 0
 * and values in column 1; rows 0 to 5 hold the name, author, modification time, image count,
 * collections and presentations. Only the name field stays editable, and it carries a non-empty
 * check. The other three text fields are disabled and only display values. Callers fill the form
 * through the getters, which hand out the live widgets.
 */
package com.talrabex.insight.admin.userserver;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.verifier.NonEmptyJTextComponentVerifier;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class ImageGroupFileEditComponent extends EditComponent 
{
    /**
     * The only editable field; ImageGroupFileDataObject.save reads its text as the new name.
     */
    private JTextField igfNameField;
    private JTextField authorField;
    private JTextField lastModifiedField;
    private JTextField imageCountField;
    /**
     * Each list sits inside its own scroll pane, so a long list scrolls within its grid cell.
     */
    private JScrollPane collectionsScroller;
    private JList collectionsList;
    private JScrollPane presentationsScroller;
    private JList presentationsList;
    private JLabel igfNameLabel;
    private JLabel authorLabel;
    private JLabel lastModifiedLabel;
    private JLabel imageCountLabel;
    private JLabel presentationsLabel;
    private JLabel collectionsLabel;
    
    public ImageGroupFileEditComponent() 
    {
        initComponents();
    }
    
    /**
     * Every constraint uses 3 pixel insets on all sides, so neighbouring cells end up 6 pixels
     * apart. No weights are set, so GridBagLayout gives extra space to no cell, and the grid keeps
     * its preferred size, centred in the panel.
     */
    private void initComponents() {
        igfNameField = new javax.swing.JTextField();
        authorField = new javax.swing.JTextField();
        lastModifiedField = new javax.swing.JTextField();
        imageCountField = new javax.swing.JTextField();
        collectionsScroller = new javax.swing.JScrollPane();
        collectionsList = new javax.swing.JList();
        presentationsScroller = new javax.swing.JScrollPane();
        presentationsList = new javax.swing.JList();
        igfNameLabel = new javax.swing.JLabel();
        authorLabel = new javax.swing.JLabel();
        lastModifiedLabel = new javax.swing.JLabel();
        imageCountLabel = new javax.swing.JLabel();
        presentationsLabel = new javax.swing.JLabel();
        collectionsLabel = new javax.swing.JLabel();

        // Placement depends only on each component's gridx and gridy, so the order of the add
        // calls below does not affect the layout.
        setLayout(new java.awt.GridBagLayout());

        // The anonymous subclass only supplies the message text; the check itself lives in the
        // verifier class. Swing consults an input verifier when focus tries to leave the field.
        igfNameField.setInputVerifier(new NonEmptyJTextComponentVerifier()
        {
            public String getVerifyMessage()
            {
                return "Please name the image group file.";
            }
        }
    );
    java.awt.GridBagConstraints gridBagConstraints1;
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        // Fill BOTH stretches the field to the full width of column 1, which is as wide as that
        // column's widest component.
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        add(igfNameField, gridBagConstraints1);

        // The author is shown but can't be edited; the modification time and image count fields
        // below are disabled in the same way.
        authorField.setEnabled(false);
        java.awt.GridBagConstraints gridBagConstraints2;
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints2.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
        add(authorField, gridBagConstraints2);

        lastModifiedField.setEnabled(false);
        java.awt.GridBagConstraints gridBagConstraints3;
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 2;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints3.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        add(lastModifiedField, gridBagConstraints3);

        imageCountField.setEnabled(false);
        java.awt.GridBagConstraints gridBagConstraints4;
        gridBagConstraints4 = new java.awt.GridBagConstraints();
        gridBagConstraints4.gridx = 1;
        gridBagConstraints4.gridy = 3;
        gridBagConstraints4.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints4.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints4.anchor = java.awt.GridBagConstraints.WEST;
        add(imageCountField, gridBagConstraints4);

        // The list becomes the scroll pane's view, and the scroll pane, not the list, is what goes
        // into the grid.
        collectionsScroller.setViewportView(collectionsList);

        java.awt.GridBagConstraints gridBagConstraints5;
        gridBagConstraints5 = new java.awt.GridBagConstraints();
        gridBagConstraints5.gridx = 1;
        // Row 4 holds collections and row 5 holds presentations, although the presentations
        // widgets were created first; the labels below use the same row numbers.
        gridBagConstraints5.gridy = 4;
        gridBagConstraints5.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints5.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints5.anchor = java.awt.GridBagConstraints.WEST;
        add(collectionsScroller, gridBagConstraints5);

        presentationsScroller.setViewportView(presentationsList);

        java.awt.GridBagConstraints gridBagConstraints6;
        gridBagConstraints6 = new java.awt.GridBagConstraints();
        gridBagConstraints6.gridx = 1;
        gridBagConstraints6.gridy = 5;
        gridBagConstraints6.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints6.insets = new java.awt.Insets(3, 3, 3, 3);
        // No anchor is set, so the default CENTER applies; with fill BOTH the scroller fills its
        // cell either way.
        add(presentationsScroller, gridBagConstraints6);

        igfNameLabel.setText("Image Group Name:");
        java.awt.GridBagConstraints gridBagConstraints7;
        gridBagConstraints7 = new java.awt.GridBagConstraints();
        // Column 0 holds the labels, each in the same row as the value it names.
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.gridy = 0;
        gridBagConstraints7.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints7.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints7.anchor = java.awt.GridBagConstraints.WEST;
        add(igfNameLabel, gridBagConstraints7);

        authorLabel.setText("Author:");
        java.awt.GridBagConstraints gridBagConstraints8;
        gridBagConstraints8 = new java.awt.GridBagConstraints();
        gridBagConstraints8.gridx = 0;
        gridBagConstraints8.gridy = 1;
        gridBagConstraints8.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints8.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints8.anchor = java.awt.GridBagConstraints.WEST;
        add(authorLabel, gridBagConstraints8);

        // This label sits beside the formatted date that ImageGroupFileDataObject puts into
        // lastModifiedField.
        lastModifiedLabel.setText("Created/Modified:");
        java.awt.GridBagConstraints gridBagConstraints9;
        gridBagConstraints9 = new java.awt.GridBagConstraints();
        gridBagConstraints9.gridx = 0;
        gridBagConstraints9.gridy = 2;
        gridBagConstraints9.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints9.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints9.anchor = java.awt.GridBagConstraints.WEST;
        add(lastModifiedLabel, gridBagConstraints9);

        imageCountLabel.setText("Image count:");
        java.awt.GridBagConstraints gridBagConstraints10;
        gridBagConstraints10 = new java.awt.GridBagConstraints();
        gridBagConstraints10.gridx = 0;
        gridBagConstraints10.gridy = 3;
        gridBagConstraints10.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints10.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints10.anchor = java.awt.GridBagConstraints.WEST;
        add(imageCountLabel, gridBagConstraints10);

        // "Presentations:" is only the starting text; ImageGroupFileDataObject switches it to the
        // singular when there is exactly one entry.
        presentationsLabel.setText("Presentations:");
        java.awt.GridBagConstraints gridBagConstraints11;
        gridBagConstraints11 = new java.awt.GridBagConstraints();
        gridBagConstraints11.gridx = 0;
        gridBagConstraints11.gridy = 5;
        // The rows beside this label and the collections label are as tall as their lists.
        // Horizontal fill with a NORTHWEST anchor keeps these two labels at the top of the row,
        // whereas the fill BOTH labels stretch over their whole cell.
        gridBagConstraints11.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints11.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints11.anchor = java.awt.GridBagConstraints.NORTHWEST;
        add(presentationsLabel, gridBagConstraints11);

        collectionsLabel.setText("Collections:");
        java.awt.GridBagConstraints gridBagConstraints12;
        gridBagConstraints12 = new java.awt.GridBagConstraints();
        gridBagConstraints12.gridx = 0;
        gridBagConstraints12.gridy = 4;
        gridBagConstraints12.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints12.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints12.anchor = java.awt.GridBagConstraints.NORTHWEST;
        add(collectionsLabel, gridBagConstraints12);

    }
            
    /**
     * The getters return the live components, so text or list data set through them changes the
     * form itself.
     */
    public JTextField getIgfNameField() { return this.igfNameField; }
    public JTextField getAuthorField() { return this.authorField; }
    public JTextField getLastModifiedField() { return this.lastModifiedField; }    
    public JTextField getImageCountField() { return this.imageCountField; }
    /**
     * The collections and presentations labels are exposed so the caller can switch their text
     * between singular and plural.
     */
    public JLabel getCollectionsLabel() { return this.collectionsLabel; }
    public JLabel getPresentationsLabel() { return this.presentationsLabel; }
    public JList getCollectionsList() { return this.collectionsList; }
    public JList getPresentationsList() { return this.presentationsList; }        
}
