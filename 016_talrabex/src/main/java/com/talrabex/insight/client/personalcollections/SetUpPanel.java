package com.talrabex.insight.client.personalcollections;

import com.talrabex.insight.client.Insight;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUser;
import com.talrabex.insight.server.InsightUtilities;

import java.awt.FileDialog;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
* The SetUpPanel is used to set up the Personal Collections owner and
* directory.
*/

public class SetUpPanel extends JPanel implements ActionListener
{
    /** Used for controling layout */
    public static final int BORDER_WIDTH = 25;
    public static final int MIN_BUTTON_WIDTH = 60;
    public static final int MIN_BUTTON_HEIGHT = 25;
    public static final int MIN_X_SPACING = 15;
    public static final int MIN_Y_SPACING = 15;
    public static final int MIN_LABEL_WIDTH = 125;
    public static final int MIN_TEXT_FIELD_WIDTH = 200;


    /** action commands */
    public static final String COMMAND_BROWSE = "command-browse";
    public static final String COMMAND_SAVE = "command-save";
    public static final String COMMAND_CANCEL = "command-cancel";

    /** buttons */
    protected JButton mBrowseButton;
    protected JButton mSaveButton;

    /** Text Components */
    protected JTextField mNameField;
    protected JTextField mEmailField;
    protected JTextField mLocationField;

    /** Labels */
    protected JLabel mOwnerLabel;
    protected JLabel mNameLabel;
    protected JLabel mEmailLabel;
    protected JLabel mDirectoryLabel;
    protected JLabel mLocationLabel;

    /** Used for debugging purpose */
    public static void debugOut(String msg) { debugOut(msg, Debug.MEDIUM); }
    public static void debugOut(String msg, int level)
    {
        Debug.debugOut("SetUpPanel: " + msg, level);
    }

    /** Used to notify the user if their entry is not valid */
    protected String couldNotSave =
        InsightResourceBundleManager.getInstance().getResourceString(
            "T_PC_SETUP_COULD_NOT_SAVE", null, null,"Could not save settings.");

    /** decides weather the user should be able to edit the fields or just
        view the contents. */
    protected boolean showEditable;

    /** window that owns this dialog */
    protected PersonalCollectionMainWindow parentWindow;

    protected InsightUser user;

    /**
    * Constructor.
    * @param parentWindow The window that owns this panel.
    */
    public SetUpPanel(PersonalCollectionMainWindow parentWindow)
    {
        // A null layout manager means every child is placed by hand in doLayout; nothing is sized
        // or positioned unless doLayout sets its bounds.
        super(null);

        this.parentWindow = parentWindow;
        // The user is read once here; the read-only labels built in constructComponents
        // dereference it, so it must be non-null whenever setup is already complete.
        user = PersonalCollectionManager.getInsightUser();

        //do we want the user to be able to edit normal fields
        showEditable = PersonalCollectionManager.isPcSetupComplete()
            ? false : true;

        // showEditable must be decided before constructComponents, because that method picks the
        // save button command and the label texts from it.
        constructComponents();
        // Fields are only filled in editable mode; in read-only mode the values are shown inside
        // the label texts instead and the fields are never added to the panel.
        if (showEditable) populateComponents();
    }

    /**
    * Layout the components within this panel.
    */
    public void doLayout()
    {
        Insets insets = getInsets();

        int xPos = insets.left;
        int yPos = insets.top;
        // Width and height start as the inner area inside the border; panelWidth keeps that value
        // for placing the save button at the right edge.
        int width = getWidth() - insets.left - insets.right;
        int height = getHeight() - insets.top - insets.bottom;
        int panelWidth = width;
        int panelHeight = height;

        // owner label
        width = (int)mOwnerLabel.getPreferredSize().getWidth();
        height = (int)mOwnerLabel.getPreferredSize().getHeight();
        mOwnerLabel.setBounds(xPos, yPos, width, height);
        // Each row advances yPos by the height just assigned through setBounds, so rows must be
        // placed top to bottom in this order.
        yPos += mOwnerLabel.getHeight() + MIN_Y_SPACING;

        //name label
        width = SwingUtilities.computeStringWidth(
            Toolkit.getDefaultToolkit().getFontMetrics(mNameLabel.getFont()),
            mNameLabel.getText());
        height = (int)mNameLabel.getPreferredSize().getHeight();
        mNameLabel.setBounds(xPos, yPos, width, height);
        xPos += width + MIN_X_SPACING;

        // name field
        width = SwingUtilities.computeStringWidth(
            Toolkit.getDefaultToolkit().getFontMetrics(mNameLabel.getFont()),
                mNameLabel.getText());
        height = (int)mNameField.getPreferredSize().getHeight();
        mNameField.setBounds(xPos, yPos, width, height);
        xPos = insets.left;
        yPos += mNameField.getHeight() + MIN_Y_SPACING;

        // email label
        width = SwingUtilities.computeStringWidth(
            Toolkit.getDefaultToolkit().getFontMetrics(mEmailLabel.getFont()),
                mEmailLabel.getText());
        height = (int)mEmailLabel.getPreferredSize().getHeight();
        mEmailLabel.setBounds(xPos, yPos, width, height);
        xPos += mEmailLabel.getWidth() + MIN_X_SPACING;

        // email field
        width = MIN_TEXT_FIELD_WIDTH;
        height = (int)mEmailField.getPreferredSize().getHeight();
        mEmailField.setBounds(xPos, yPos, width, height);
        xPos = insets.left;
        // The gap before the directory section is a fixed 50 pixels rather than MIN_Y_SPACING, and
        // it is measured from the name field's height.
        yPos += mNameField.getHeight() + 50;

        // directory label
        width = (int)mDirectoryLabel.getPreferredSize().getWidth();
        height = (int)mDirectoryLabel.getPreferredSize().getHeight();
        mDirectoryLabel.setBounds(xPos, yPos, width, height);
        xPos = insets.left;
        yPos += mDirectoryLabel.getHeight() + MIN_Y_SPACING;

        // location label
        width = SwingUtilities.computeStringWidth(
            Toolkit.getDefaultToolkit().getFontMetrics(mLocationLabel.getFont()),
                mLocationLabel.getText());
        height = (int)mLocationLabel.getPreferredSize().getHeight();
        mLocationLabel.setBounds(xPos, yPos, width, height);
        // Location field and browse button are laid out even in read-only mode; they are simply
        // not added to the panel then, so their bounds have no visible effect.
        xPos += mLocationLabel.getWidth() + MIN_X_SPACING;

        // location field
        width = MIN_TEXT_FIELD_WIDTH;
        height = (int)mLocationField.getPreferredSize().getHeight();
        mLocationField.setBounds(xPos, yPos, width, height);
        xPos += mLocationField.getWidth() + MIN_X_SPACING;

        // browse button
        width = MIN_BUTTON_WIDTH;
        height = (int)mBrowseButton.getPreferredSize().getHeight();
        mBrowseButton.setBounds(xPos, yPos, width, height);

        // save button
        xPos = panelWidth - mBrowseButton.getWidth();
        // The save button sits at the bottom edge, but never higher than one spacing below the
        // browse row; on a short panel it is pushed below the visible area rather than
        // overlapping.
        yPos = Math.max(
            getHeight() - insets.bottom -
                (int)mSaveButton.getPreferredSize().getHeight(),
                yPos + MIN_Y_SPACING + mBrowseButton.getHeight());
        width = MIN_BUTTON_WIDTH;
        height = (int)mSaveButton.getPreferredSize().getHeight();
        mSaveButton.setBounds(xPos, yPos, width, height);
    }

    /**
     * Constructs the user interface for this dialog.
     */
    protected void constructComponents()
    {
        EmptyBorder border = new EmptyBorder(
            BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH);

        Border underline = SimpleComponent.createUnderlineBorder();

        //buttons
        mBrowseButton = SimpleComponent.createRolloverButton(
            "browse", COMMAND_BROWSE, this, 0);

        //text components
        mNameField = SimpleComponent.createTextField();
        mEmailField = SimpleComponent.createTextField();
        mLocationField = SimpleComponent.createTextField();

        // save button
        if (showEditable)
        {
            mSaveButton = SimpleComponent.createRolloverButton(
                "save", COMMAND_SAVE, this, 0);
        }
        // used when we want to disable editing
        else
        {
            mSaveButton = SimpleComponent.createRolloverButton(
                "ok", COMMAND_CANCEL, this, 0);
        }

        // labels
        mOwnerLabel = SimpleComponent.createLabel("Collection Owner");
        mOwnerLabel.setBorder(underline);

        if (showEditable)
        {
            mNameLabel = SimpleComponent.createLabel("Owner Name:", SwingConstants.LEFT);
        }
        else
        {
            // Read-only labels embed the stored name, email and directory, so the user object must
            // be non-null in this branch.
            mNameLabel = SimpleComponent.createLabel(
                "Owner Name: " + user.getFullName(),
                    SwingConstants.LEFT);
        }
        if (showEditable)
        {
            mEmailLabel = SimpleComponent.createLabel(
                "E-mail Address:", SwingConstants.LEFT);
        }
        else
        {
            mEmailLabel = SimpleComponent.createLabel(
                "E-mail Address: " + user.getEmail(),
                    SwingConstants.LEFT);
        }
        mDirectoryLabel = SimpleComponent.createLabel("Personal Collections Directory");
        mDirectoryLabel.setBorder(underline);
        if (showEditable)
        {
            mLocationLabel = SimpleComponent.createLabel(
                "Location:", SwingConstants.LEFT);
        }
        else
        {
            mLocationLabel = SimpleComponent.createLabel(
                "Location: " + PersonalCollectionManager.getPcDirectory(),
                    SwingConstants.LEFT);
        }

        // setup layout
        setBorder(border);

        // add components
        add(mSaveButton);

        // Editable controls are added only when editing is allowed, which is what makes the
        // read-only view display labels alone.
        if (showEditable)
        {
            add(mBrowseButton);
            add(mNameField);
            add(mEmailField);
            add(mLocationField);
        }
        add(mOwnerLabel);
        add(mNameLabel);
        add(mEmailLabel);
        add(mDirectoryLabel);
        add(mLocationLabel);
    }

    /**
    * Populate the textfields with the user data and if is setup.
    */
    public void populateComponents()
    {
        // this is called if setup is not complete
        // get user specified values
        if (user != null)
        {
            // With no user the name and email fields stay empty and the save validation then
            // rejects the form.
            mNameField.setText(user.getFullName());
            mEmailField.setText(user.getEmail());
        }

        // see if there are any file path settings
        String path = PersonalCollectionManager.getPcDirectory();

        // don't want to put a null into this field
        if (InsightUtilities.isNonEmpty(path))
        {
            mLocationField.setText(path);
        }
    }

    /**
    * Sets the user Personal Collections setting.
    * Calls JOptionPane if the data is bad.
    * @return true if the save was successful, false otherwise.
    */
    protected boolean doSave()
    {
        if (isFormValid())
        {
            // This local user shadows the field and is fetched again, so a save writes to the
            // current manager user even if it changed after construction.
            InsightUser user = PersonalCollectionManager.getInsightUser();

            // see if user entered a name
            if (mNameField.getText().length() < 1)
            {
                JOptionPane.showMessageDialog(
                    getParent(),
                    InsightResourceBundleManager.getInstance().
                    getResourceString(
                        "T_PC_SETUP_NO_USERNAME", null, null,
                        "Please enter a username."), couldNotSave,
                            JOptionPane.WARNING_MESSAGE);
                mNameField.requestFocus();
                return false;
            }
            // The whole name text is stored through setLastName, and it is stored before the email
            // is checked, so a failed email check still leaves the new name on the user.
            user.setLastName(mNameField.getText());

            // ensure the input is a valid email address
            String emailString = mEmailField.getText();
            int dotAt = emailString.lastIndexOf(".");
            int monkey = emailString.indexOf("@");

            if (emailString.length() <= 0 ||
                dotAt <= 0 ||
                monkey <= 0 ||
                dotAt < monkey ||
                dotAt >= emailString.length() - 1 ||
                monkey >= emailString.length() - 1)
            {
                // user entered a bad email address
                JOptionPane.showMessageDialog(
                    getParent(),
                       InsightResourceBundleManager.getInstance().
                       getResourceString("T_PC_SETUP_NO_EMAIL", null, null,
                           "Please enter a valid email address."), couldNotSave,
                               JOptionPane.WARNING_MESSAGE);
                mEmailField.requestFocus();
                return false;
            }

            // The email is written to the user before the directory is validated, so a directory
            // failure still leaves the new email applied.
            user.setEmail(mEmailField.getText());

            //get the text
            File file = new File(mLocationField.getText());

            if (mLocationField.getText().length() < 1)
            {
                // user didn't enter a file path
                JOptionPane.showMessageDialog(
                    getParent(),
                       InsightResourceBundleManager.getInstance().
                       getResourceString(
                            "T_PC_SETUP_NO_DIRECTORY", null, null,
                            "Please enter a directory."), couldNotSave,
                                JOptionPane.ERROR_MESSAGE);
                mLocationField.requestFocus();
                return false;
            }

            // if the file does not exist
            if (!file.exists())
            {
                debugOut("file path not valid");

                // ask user if they want to create the file
                int response = JOptionPane.showConfirmDialog(
                    this.getParent(),
                       InsightResourceBundleManager.getInstance().
                       getResourceString(
                            "T_PC_SETUP_DIRECTORY_NOT_EXIST", null, null,
                            "The directory entered does not exist.  Would you "
                            + "like to create it?"), couldNotSave,
                                JOptionPane.YES_NO_OPTION);

                // user did not select yes
                if (response != JOptionPane.YES_OPTION)
                {
                    mLocationField.requestFocus();
                    return false;
                }

                //the user did select yes

                //throw away the old file
                file = new File(mLocationField.getText());
                // if for some reason it does not get created
                if (!file.mkdir())
                {
                    JOptionPane.showMessageDialog(
                        this.getParent(),
                           InsightResourceBundleManager.getInstance().
                           getResourceString(
                                "T_PC_SETUP_DIRECTORY_NOT_CREATED", null, null,
                                "The directory could not be created"),
                                    couldNotSave, JOptionPane.ERROR_MESSAGE);
                    mLocationField.requestFocus();
                    return false;
                }
            }
            debugOut("setting file path to " + file.getAbsolutePath());

            // everything is good now save all the info we got
            PersonalCollectionManager.setPcDirectory(file.getAbsolutePath());

            // Settings are persisted only after every check and the directory step succeeded; the
            // earlier returns skip this write.
            Insight.saveInsightSettings();
        }

        // some field wasn't filled out or was wrong
        else
        {
           return false;
        }

        // everything went ok
        return true;
     }

    /**
    * See if all the fields are filled out.
    * @return true if all of the fileds are set, false otherwise
    */
    protected boolean isFormValid()
    {
        if (!mEmailField.equals("") &&
            !mLocationField.equals("") &&
             !mNameField.equals(""))
        {
             return true;
        }

        return false;
    }

    /**
    * Handles processing of events from the buttons and menus.
    * @param e The event to be processed.
    */
    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();

        debugOut("Received command: " + command);

        if (command.equals(COMMAND_BROWSE))
        {
            String title = null;

            if (InsightConstants.USE_RESOURCE_BUNDLE)
            {
                title = InsightResourceBundleManager.getInstance().
                    getInsightResourceBundle().get("T_SPECIFY_DOWNLOAD_FOLDER");
            }
            else
            {
                title = "Specify Download Folder";
            }
            FileDialog fd = new FileDialog(
                SimpleComponent.getFrameParent(this), title, FileDialog.SAVE);

            if (InsightUtilities.isNonEmpty(mLocationField.getText()))
            {
                fd.setDirectory(mLocationField.getText());
            }

            // The dialog is used in save mode with a placeholder file name so the user can choose
            // a folder; only the chosen directory is kept.
            fd.setMode(FileDialog.SAVE);

            if (InsightConstants.USE_RESOURCE_BUNDLE)
            {
                fd.setFile(
                    InsightResourceBundleManager.getInstance().
                    getInsightResourceBundle().get("T_NAVIGATE_TO_TARGET_FOLDER"));
            }
            else
            {
                fd.setFile("Navigate into destination folder");
            }
            fd.show();

            // A null file means the dialog was cancelled, leaving the location field unchanged.
            if (fd.getFile() != null)
            {
                String newDownloadPath = fd.getDirectory();

                //reset the filePathField
                mLocationField.setText(newDownloadPath);
            }
        }
        else if (command.equals(COMMAND_SAVE))
        {
            if (doSave())
            {
                // The view switches only on a successful save; on failure the panel stays so the
                // user can correct the highlighted field.
                parentWindow.switchToStartUpView();
            }
        }

        // the ok button was hit
        else if (command.equals(COMMAND_CANCEL))
        {
            parentWindow.switchToStartUpView();
        }
     }

}
