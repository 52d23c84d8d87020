/*
 * Builds the form for editing one administered-server admin account: a username and password pair,
 * then two groups of permission checkboxes, one for the server and one for accounts. Each group
 * sits below a full-width separator. The constructor lays out every component first and then, for
 * a stand-alone server, takes the "Collection Editor" box back out of the panel. Every checkbox
 * click runs a one-way rule: selecting Edit, Add or Delete (or Collection Editor on the server
 * side) forces that group's Read box on. The protected getters give subclasses and the package
 * direct access to the live components for loading and reading values.
 */
package com.talrabex.insight.admin;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;

/** GUI components for editing Insight Administered Server Admin Accounts. */
public class AdminAccountEditComponent extends EditComponent
{
    //
    // Instance variables
    //

    /** Are we on a Collection Server? */
    private boolean isCollectionServer = false;

    /** Username Label. */
    private JLabel usernameLabel;

    /** Username Field. */
    private JTextField usernameField;

    /** Password Label. */
    private JLabel passwordLabel;

    /** Password Field. */
    private JPasswordField passwordField;

    /** Separator. */
    private JSeparator serverPermissionsSeparator;

    /** Admin Permissions label. */
    private JLabel serverAdminPermissionsLabel;

    /** Read Permission check box. */
    private JCheckBox serverReadPermissionCheckBox;

    /** Edit Permission check box. */
    private JCheckBox serverEditPermissionCheckBox;

    /** Add Permission check box. */
    private JCheckBox serverAddPermissionCheckBox;

    /** Delete Permission check box. */
    private JCheckBox serverDeletePermissionCheckBox;

    /** Task Master Permission check box. */
    private JCheckBox serverTaskMasterCheckBox;

    /** Separator. */
    private JSeparator accountPermissionsSeparator;

    /** Admin Account Level Label. */
    private JLabel accountAdminLevelLabel;

    /** Read Permission check box. */
    private JCheckBox accountReadPermissionCheckBox;

    /** Edit Permission check box. */
    private JCheckBox accountEditPermissionCheckBox;

    /** Add Permission check box. */
    private JCheckBox accountAddPermissionCheckBox;

    /** Delete Permission check box. */
    private JCheckBox accountDeletePermissionCheckBox;

    /**
     * Creates a new <code>AdminAccountEditComponent</code> and initializes the GUI components. This constructor makes
     * the component for a Stand Alone Server.
     */
    public AdminAccountEditComponent()
    {
        // Delegates with false, so a panel built this way never shows the "Collection Editor"
        // checkbox.
        this(false);
    }

    /**
     * Creates a new <code>AdminAccountEditComponent</code> and initializes the GUI components.
     *
     * @param isCollectionServer true if the Admin Accout to be edited is for a Collection Server, false otherwise.
     */
    public AdminAccountEditComponent(boolean isCollectionServer)
    {
        this.isCollectionServer = isCollectionServer;

        // Must run before the removal below, because the checkbox is only created and added to the
        // panel inside initComponents; the field is null until then.
        initComponents();

        if (!isCollectionServer)
        {
            // This detaches the checkbox from the panel only. The field still holds it,
            // getServerTaskMasterCheckBox still returns it, and updateServerReadPermissionCheckBox
            // still reads its isSelected(), which stays false unless code selects it. Grid row 7
            // is left with no component.
            this.remove(serverTaskMasterCheckBox);
        }
    }

    /** Initializes the GUI components. */
    private void initComponents()
    {
        // Every component is created before any layout or listener code runs, so the anonymous
        // listeners below can refer to any field.
        usernameLabel = new javax.swing.JLabel();
        usernameField = new javax.swing.JTextField();
        passwordLabel = new javax.swing.JLabel();
        passwordField = new javax.swing.JPasswordField();
        serverPermissionsSeparator = new javax.swing.JSeparator();
        serverAdminPermissionsLabel = new javax.swing.JLabel();
        serverReadPermissionCheckBox = new javax.swing.JCheckBox();
        serverEditPermissionCheckBox = new javax.swing.JCheckBox();
        serverAddPermissionCheckBox = new javax.swing.JCheckBox();
        serverDeletePermissionCheckBox = new javax.swing.JCheckBox();
        serverTaskMasterCheckBox = new javax.swing.JCheckBox();
        accountPermissionsSeparator = new javax.swing.JSeparator();
        accountAdminLevelLabel = new javax.swing.JLabel();
        accountReadPermissionCheckBox = new javax.swing.JCheckBox();
        accountEditPermissionCheckBox = new javax.swing.JCheckBox();
        accountAddPermissionCheckBox = new javax.swing.JCheckBox();
        accountDeletePermissionCheckBox = new javax.swing.JCheckBox();

        // A two-column grid: column 0 holds the labels and column 1 the inputs. Rows 0 and 1 hold
        // username and password, rows 2 and 8 the separators, rows 3–7 the server permissions and
        // rows 9–12 the account permissions.
        setLayout(new GridBagLayout());

        usernameLabel.setText("Username:");
        // gridx and gridy are left at their RELATIVE default, so this first component lands at
        // column 0, row 0.
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(3, 3, 3, 3);
        add(usernameLabel, gridBagConstraints1);

        usernameField.setPreferredSize(new Dimension(150, 22));
        // Also RELATIVE, so the field is placed to the right of the label, at column 1, row 0; its
        // 150-pixel preferred width sets the minimum width of column 1.
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.fill = GridBagConstraints.BOTH;
        gridBagConstraints2.insets = new Insets(3, 3, 3, 3);
        add(usernameField, gridBagConstraints2);

        passwordLabel.setText("Password:");
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.fill = GridBagConstraints.BOTH;
        gridBagConstraints3.insets = new Insets(3, 3, 3, 3);
        add(passwordLabel, gridBagConstraints3);

        // The password field has no preferred size of its own; fill BOTH stretches it to the width
        // of column 1, so it matches the username field's 150 pixels or more.
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 1;
        gridBagConstraints4.gridy = 1;
        gridBagConstraints4.fill = GridBagConstraints.BOTH;
        gridBagConstraints4.insets = new Insets(3, 3, 3, 3);
        add(passwordField, gridBagConstraints4);

        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 2;
        // Spanning both columns with zero left and right insets makes the separator run the full
        // width of the panel between the credentials and the server permissions.
        gridBagConstraints5.gridwidth = 2;
        gridBagConstraints5.fill = GridBagConstraints.BOTH;
        gridBagConstraints5.insets = new Insets(3, 0, 3, 0);
        add(serverPermissionsSeparator, gridBagConstraints5);

        serverAdminPermissionsLabel.setText("Server Admin Permissions:");
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 0;
        gridBagConstraints6.gridy = 3;
        gridBagConstraints6.fill = GridBagConstraints.BOTH;
        gridBagConstraints6.insets = new Insets(3, 3, 3, 3);
        add(serverAdminPermissionsLabel, gridBagConstraints6);

        serverReadPermissionCheckBox.setText("Read");
        // Each checkbox gets an anonymous listener that forwards to a private handler.
        // ActionEvents fire on user clicks and not on setSelected, so values loaded through the
        // getters do not trigger the Read rule.
        serverReadPermissionCheckBox.addActionListener(new java.awt.event.ActionListener()
       {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                serverReadPermissionCheckBoxActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        // Server Read shares row 3 with its section label; Edit, Add, Delete and Collection Editor
        // stack below it in column 1, rows 4–7, leaving column 0 empty on those rows.
        gridBagConstraints7.gridx = 1;
        gridBagConstraints7.gridy = 3;
        gridBagConstraints7.fill = GridBagConstraints.BOTH;
        gridBagConstraints7.insets = new Insets(3, 3, 3, 3);
        add(serverReadPermissionCheckBox, gridBagConstraints7);

        serverEditPermissionCheckBox.setText("Edit");
        serverEditPermissionCheckBox.addActionListener(new java.awt.event.ActionListener()
       {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                serverEditPermissionCheckBoxActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 1;
        gridBagConstraints8.gridy = 4;
        gridBagConstraints8.fill = GridBagConstraints.BOTH;
        gridBagConstraints8.insets = new Insets(3, 3, 3, 3);
        add(serverEditPermissionCheckBox, gridBagConstraints8);

        serverAddPermissionCheckBox.setText("Add");
        serverAddPermissionCheckBox.addActionListener(new java.awt.event.ActionListener()
       {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                serverAddPermissionCheckBoxActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.gridx = 1;
        gridBagConstraints9.gridy = 5;
        gridBagConstraints9.fill = GridBagConstraints.BOTH;
        gridBagConstraints9.insets = new Insets(3, 3, 3, 3);
        add(serverAddPermissionCheckBox, gridBagConstraints9);

        serverDeletePermissionCheckBox.setText("Delete");
        serverDeletePermissionCheckBox.addActionListener(new java.awt.event.ActionListener()
       {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                serverDeletePermissionCheckBoxActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 1;
        gridBagConstraints10.gridy = 6;
        gridBagConstraints10.fill = GridBagConstraints.BOTH;
        gridBagConstraints10.insets = new Insets(3, 3, 3, 3);
        add(serverDeletePermissionCheckBox, gridBagConstraints10);

        serverTaskMasterCheckBox.setText("Collection Editor");
        serverTaskMasterCheckBox.addActionListener(new java.awt.event.ActionListener()
       {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                serverTaskMasterCheckBoxActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridx = 1;
        // Collection Editor is the only component in grid row 7, which is why removing it in
        // stand-alone mode leaves nothing in that row.
        gridBagConstraints11.gridy = 7;
        gridBagConstraints11.fill = GridBagConstraints.BOTH;
        gridBagConstraints11.insets = new Insets(3, 3, 3, 3);
        add(serverTaskMasterCheckBox, gridBagConstraints11);

        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 0;
        gridBagConstraints12.gridy = 8;
        // The same full-width separator as row 2, dividing the server permissions from the account
        // permissions.
        gridBagConstraints12.gridwidth = 2;
        gridBagConstraints12.fill = GridBagConstraints.BOTH;
        gridBagConstraints12.insets = new Insets(3, 0, 3, 0);
        add(accountPermissionsSeparator, gridBagConstraints12);

        accountAdminLevelLabel.setText("Account Admin Permissions:");
        GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
        gridBagConstraints13.gridx = 0;
        gridBagConstraints13.gridy = 9;
        gridBagConstraints13.fill = GridBagConstraints.BOTH;
        gridBagConstraints13.insets = new Insets(3, 3, 3, 3);
        add(accountAdminLevelLabel, gridBagConstraints13);

        accountReadPermissionCheckBox.setText("Read");
        accountReadPermissionCheckBox.addActionListener(new java.awt.event.ActionListener()
       {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                accountReadPermissionCheckBoxActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
        gridBagConstraints14.gridx = 1;
        // Account Read shares row 9 with its label and the other account boxes take rows 10–12;
        // this group has no counterpart to Collection Editor.
        gridBagConstraints14.gridy = 9;
        gridBagConstraints14.fill = GridBagConstraints.BOTH;
        gridBagConstraints14.insets = new Insets(3, 3, 3, 3);
        add(accountReadPermissionCheckBox, gridBagConstraints14);

        accountEditPermissionCheckBox.setText("Edit");
        accountEditPermissionCheckBox.addActionListener(new java.awt.event.ActionListener()
       {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                accountEditPermissionCheckBoxActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
        gridBagConstraints15.gridx = 1;
        gridBagConstraints15.gridy = 10;
        gridBagConstraints15.fill = GridBagConstraints.BOTH;
        gridBagConstraints15.insets = new Insets(3, 3, 3, 3);
        add(accountEditPermissionCheckBox, gridBagConstraints15);

        accountAddPermissionCheckBox.setText("Add");
        accountAddPermissionCheckBox.addActionListener(new java.awt.event.ActionListener()
       {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                accountAddPermissionCheckBoxActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
        gridBagConstraints16.gridx = 1;
        gridBagConstraints16.gridy = 11;
        gridBagConstraints16.fill = GridBagConstraints.BOTH;
        gridBagConstraints16.insets = new Insets(3, 3, 3, 3);
        add(accountAddPermissionCheckBox, gridBagConstraints16);

        accountDeletePermissionCheckBox.setText("Delete");
        accountDeletePermissionCheckBox.addActionListener(new java.awt.event.ActionListener()
       {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                accountDeletePermissionCheckBoxActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
        gridBagConstraints17.gridx = 1;
        gridBagConstraints17.gridy = 12;
        gridBagConstraints17.fill = GridBagConstraints.BOTH;
        gridBagConstraints17.insets = new Insets(3, 3, 3, 3);
        add(accountDeletePermissionCheckBox, gridBagConstraints17);

    }

    /**
     * Collection Editor counts like Edit, Add and Delete here: selecting it turns server Read on.
     */
    private void serverTaskMasterCheckBoxActionPerformed(ActionEvent evt)
    {
        // force read with server task master
        updateServerReadPermissionCheckBox();
    }

    /**
     * Clearing Delete does not clear Read; the rule only ever turns Read on.
     */
    private void accountDeletePermissionCheckBoxActionPerformed(ActionEvent evt)
    {
       // force read with edit, add, delete;
        updateAccountReadPermissionCheckBox();
    }

    private void accountAddPermissionCheckBoxActionPerformed(ActionEvent evt)
    {
        // force read with edit, add, delete;
        updateAccountReadPermissionCheckBox();
    }

    private void accountEditPermissionCheckBoxActionPerformed(ActionEvent evt)
    {
        // force read with edit, add, delete;
        updateAccountReadPermissionCheckBox();
    }

    /**
     * The Read box's own handler runs the same check. For example, if account Edit is selected and
     * the user clears Read, the update sees Edit selected and turns Read back on at once; Read can
     * only be cleared after Edit, Add and Delete are all cleared.
     */
    private void accountReadPermissionCheckBoxActionPerformed(ActionEvent evt)
    {
       // force read with edit, add, delete;
        updateAccountReadPermissionCheckBox();
    }

    /**
     * The same re-check as on the account side: with server Add selected, clearing Read
     * immediately selects it again.
     */
    private void serverReadPermissionCheckBoxActionPerformed(java.awt.event.ActionEvent evt)
    {
       // force read with edit, add, delete, task master;
        updateServerReadPermissionCheckBox();
    }

    private void serverDeletePermissionCheckBoxActionPerformed(java.awt.event.ActionEvent evt)
    {
       // force read with edit, add, delete, task master;
        updateServerReadPermissionCheckBox();
    }

    private void serverAddPermissionCheckBoxActionPerformed(java.awt.event.ActionEvent evt)
    {
       // force read with edit, add, delete, task master;
        updateServerReadPermissionCheckBox();
    }

    private void serverEditPermissionCheckBoxActionPerformed(java.awt.event.ActionEvent evt)
    {
       // force read with edit, add, delete, task master;
        updateServerReadPermissionCheckBox();
    }

    /**
     * Checks the server read permission checkbox if edit/add/delete/task master
     * is checked.
     */
    protected void updateServerReadPermissionCheckBox() {
        // force read with edit, add, delete, task master;
        if (serverEditPermissionCheckBox.isSelected() || serverAddPermissionCheckBox.isSelected() ||
                serverTaskMasterCheckBox.isSelected() ||serverDeletePermissionCheckBox.isSelected()) {
            // One-way only: selecting Add forces Read on, but clearing Add afterwards leaves Read
            // selected. Nothing in this class ever clears a Read box.
            serverReadPermissionCheckBox.setSelected(true);
        }
    }

    /**
     * Checks the account read permission checkbox if edit/add/delete
     * is checked.
     */
    protected void updateAccountReadPermissionCheckBox() {
       // force read with edit, add, delete;
        if (accountEditPermissionCheckBox.isSelected() || accountAddPermissionCheckBox.isSelected() ||
            accountDeletePermissionCheckBox.isSelected()) {
            // Same one-way rule for accounts, without a Collection Editor term.
            accountReadPermissionCheckBox.setSelected(true);
        }
    }

    /**
     * Returns the live component, not a copy of its value. Text set through it shows in the panel
     * at once. Values read from it reflect what the user has entered.
     */
    protected JTextField getUsernameField()
    {
        return usernameField;
    }

    protected JPasswordField getPasswordField()
    {
        return passwordField;
    }

    /**
     * Selecting checkboxes through these getters bypasses the Read rule, because setSelected fires
     * no ActionEvent. Call the matching update method afterwards if the rule must hold for loaded
     * values.
     */
    protected JCheckBox getServerReadPermissionCheckBox()
    {
        return serverReadPermissionCheckBox;
    }

    protected JCheckBox getServerEditPermissionCheckBox()
    {
        return serverEditPermissionCheckBox;
    }

    protected JCheckBox getServerAddPermissionCheckBox()
    {
        return serverAddPermissionCheckBox;
    }

    protected JCheckBox getServerDeletePermissionCheckBox()
    {
        return serverDeletePermissionCheckBox;
    }

    /**
     * Returns the checkbox even for a stand-alone server, where it is not in the panel; its
     * selection is then whatever code last set, false by default.
     */
    protected JCheckBox getServerTaskMasterCheckBox()
    {
        return serverTaskMasterCheckBox;
    }

    protected JCheckBox getAccountReadPermissionCheckBox()
    {
        return accountReadPermissionCheckBox;
    }

    protected JCheckBox getAccountEditPermissionCheckBox()
    {
        return accountEditPermissionCheckBox;
    }

    protected JCheckBox getAccountAddPermissionCheckBox()
    {
        return accountAddPermissionCheckBox;
    }

    protected JCheckBox getAccountDeletePermissionCheckBox()
    {
        return accountDeletePermissionCheckBox;
    }

}
