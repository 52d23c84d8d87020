/*
 * Lets the user choose a new folder and move all personal collections there. The user types a path
 * or uses Browse, which opens a directories-only chooser; the Browse handler enables the action
 * button once the field holds non-blank text. doAction asks for confirmation and disables both
 * buttons while PersonalCollectionManager.movePersonalCollections runs. On success it reloads the
 * collection group window when the single selected collection is a personal one. doLayout puts the
 * label, field and Browse button in one row under the title, with the action and cancel buttons
 * toward the lower right.
 */
package com.talrabex.insight.client.personalcollections;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.client.groupworkspace.GroupWindowManager;
import com.talrabex.insight.client.groupworkspace.GroupWorkspace;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.TrinityCollectionInfo;

import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Panel to allow the user to move their entire personal collections directory.
 */
public class MoveCollectionsPanel extends AbstractPCPanel implements ActionListener
{
    /**
     * Every message is prefixed with the class name and logged at medium level unless a level is
     * given.
     */
    public static void debugOut(String s) { debugOut(s, Debug.MEDIUM); }
    public static void debugOut(String s, int level) { Debug.debugOut("MoveCollectionsPanel: " + s, level); }

    /** Command strings */
    protected static String COMMAND_BROWSE = "command-browse";

    /** Default directory path for the file chooser */
    protected static String FC_DIRECTORY_PATH = ".";

    /**
     * Label text is fixed here rather than taken from the resource bundle.
     */
    protected JLabel newDirectoryLabel = new JLabel("New Personal Collections Folder:");
    protected JTextField newDirectoryField;
    protected JButton browseButton;

    /** create the gui elements */
    public MoveCollectionsPanel(PersonalCollectionMainWindow parentWindow,
                                     String titleText,
                                     String actionButtonText)
    {
        super(parentWindow, titleText, actionButtonText);

        newDirectoryLabel.setForeground(CollectionConfiguration.TEXT_COLOR);

        newDirectoryField = new JTextField();

        // The panel itself listens to Browse and recognises it by COMMAND_BROWSE in
        // actionPerformed.
        browseButton = SimpleComponent.createRolloverButton("Browse", COMMAND_BROWSE,
                                                            this, 0);

        add(newDirectoryLabel);
        add(newDirectoryField);
        add(browseButton);

        actionButton.setEnabled(false);  //will be enabled when they enter a new directory
    }

    public void doLayout()
    {
        //off set everything in from the panel borders
        Insets insets = this.getInsets();
        int xPos = insets.left;
        int yPos = insets.top;
        int width = this.getWidth() - insets.left - insets.right;
        int height = this.getHeight() - insets.top - insets.bottom;

        // The inner size is saved because width and height are reused for each component below;
        // panelHeight later gives the status label its y position.
        int panelWidth = width;
        int panelHeight = height;  //save these so we can do funky statusLabel stuff at the end of this method

        //Do title label
        width = titleLabel.getPreferredSize().width;
        height = (int) titleLabel.getPreferredSize().getHeight();
        titleLabel.setBounds(xPos, yPos, width, height);

        //do new PC Directory label
        yPos += height + 40;
        // The directory label sits 40 pixels below the title.
        width = newDirectoryLabel.getPreferredSize().width;
        height = newDirectoryLabel.getPreferredSize().height;
        newDirectoryLabel.setBounds(xPos, yPos, width, height);

        //Do new directory field
        xPos += width + 10;
        // The field takes half the inner width whatever the label's width, for example 400 pixels
        // for an 800-pixel-wide panel with zero insets.
        width = (this.getWidth() - insets.left - insets.right) / 2;
        newDirectoryField.setBounds(xPos, yPos, width, height);

        //Do browse button (we need to know it's height for later)
        xPos += width + 10;
        width = browseButton.getPreferredSize().width;
        height = browseButton.getPreferredSize().height;
        browseButton.setBounds(xPos, yPos, width, height);

        //do our buttons
        xPos = Math.max(this.getWidth() - insets.right - 60, xPos + 15);
        // Buttons go to the bottom edge, or 15 pixels below the directory row if that is lower;
        // the x position is likewise the larger of right edge minus 60 and 15 past the Browse
        // button's start.
        yPos = Math.max(this.getHeight() - insets.bottom -
                        (int) actionButton.getPreferredSize().getHeight(),
                        yPos + 15);
        width = 60;
        height = (int) actionButton.getPreferredSize().getHeight();

        // Example: inner width 800, zero insets and Browse starting at 600 give max(740, 615) =
        // 740, so cancel spans 740 to 800 and the action button spans 660 to 720.
        actionButton.setBounds(xPos - width - 20, yPos, width, height);
        cancelButton.setBounds(xPos, yPos, width, height);

        // The status label's width is measured from its current text, so the label is resized only
        // when doLayout runs after a text change.
        int textWidth = SwingUtilities.computeStringWidth(Toolkit.getDefaultToolkit().getFontMetrics(
                statusLabel.getFont()), statusLabel.getText());

        // Its y is the inner height itself rather than an offset from insets.top.
        statusLabel.setBounds(insets.left, panelHeight, textWidth,
                            statusLabel.getPreferredSize().height);
    }

    public void actionPerformed(ActionEvent e)
    {
        // Other commands are left to the superclass call; this method handles only Browse.
        super.actionPerformed(e);

        String command = e.getActionCommand();
        debugOut("Received command: " + command);

        //Browse Button
        if (command.equals(COMMAND_BROWSE))
        {
            // The chooser opens at the typed path if there is one, otherwise at the last browsed
            // folder, which starts as the working directory.
            String fcDirPath = newDirectoryField.getText().length() > 0
                                ? newDirectoryField.getText()
                                : FC_DIRECTORY_PATH;

            JFileChooser fc = new JFileChooser(fcDirPath);
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

            int returnVal = fc.showOpenDialog(this);

            if (returnVal == JFileChooser.APPROVE_OPTION)
            {
                // Stored in the static field, so the next Browse in any panel of this type starts
                // from here.
                FC_DIRECTORY_PATH = fc.getCurrentDirectory().getAbsolutePath();
                File file = fc.getSelectedFile();

                if (file != null)
                    newDirectoryField.setText(file.getAbsolutePath());
            }

            // Checked whether or not the chooser was approved, so a path typed earlier also
            // enables the button after a cancelled Browse.
            if ((newDirectoryField.getText() != null) &&
                                !(newDirectoryField.getText().trim()).equals("") )
            {
               actionButton.setEnabled(true);
            }
        } // end Browse Button
    }

    protected boolean doAction()
    {
        debugOut("in doAction()");

        String newPcDirectory = newDirectoryField.getText();
        debugOut("New PC directory: " + newPcDirectory);

        // Ask user if they are sure
        int response = JOptionPane.showConfirmDialog(this.getParent(),
                                "Are you sure you want to move your Personal Collections folder?",
                                "Move Personal Collection Folder",
                                JOptionPane.YES_NO_OPTION);
        // Any answer but Yes, including closing the dialog, changes nothing except re-enabling
        // cancel.
        if (response == JOptionPane.YES_OPTION)
        {
            statusLabel.setText("Moving...");
            // Both buttons are disabled and the label is repainted at once, so "Moving..." shows
            // while the move runs within this call and no second move can be started.
            actionButton.setEnabled(false);
            cancelButton.setEnabled(false);
            doLayout();
            repaint();
            Repainter.repaintImmediately();

            debugOut("Moving.");
            // The manager performs the move itself; this panel sees only the success flag.
            boolean success = PersonalCollectionManager.movePersonalCollections(newPcDirectory);

            if (success)
            {
                statusLabel.setText("Move Successful");
                doLayout();

                refreshGroupWindow(); // Reload the collection group window

                cancelButton.setEnabled(true);

                return true;
            }
            else
            {
                // After a failure the action button stays disabled until another Browse enables it
                // again.
                actionButton.setEnabled(false);
                cancelButton.setEnabled(true);
                statusLabel.setText("Move failed");

                return false;
            }
        }
        else
        {
            cancelButton.setEnabled(true);

            return false;
        }
    }

    private void refreshGroupWindow()
    {
        // All five conditions must hold, namely a non-null selection of exactly one collection
        // that is a personal TrinityCollectionInfo, and a parent window; otherwise nothing is
        // reloaded.
        if ((CollectionConfiguration.SELECTED_COLLECTIONS != null)
            && (CollectionConfiguration.SELECTED_COLLECTIONS.size() == 1)
            && (CollectionConfiguration.SELECTED_COLLECTIONS.get(0) instanceof TrinityCollectionInfo)
            && ((TrinityCollectionInfo) CollectionConfiguration.SELECTED_COLLECTIONS.get(0)).isPersonalCollection()
            && (parentWindow != null))
        {
            GroupWorkspace gw = parentWindow.getParentGroupWorkspace();

            GroupWindowManager gwm = gw.getGroupWindowManager();

            // The reload happens only when the workspace has a manager with a collection group
            // window.
            if ((gwm != null) && (gwm.getCollectionGroupWindow() != null))
                gwm.getCollectionGroupWindow().reloadCurrentPage();
        }
    }
}
