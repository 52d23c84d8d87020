/*
 * Lets the user load, save, overwrite or delete named window layouts held by the
 * WindowPrefsManager singleton, inside a MedeWindow that it closes when done. The constructor
 * builds every control once on a panel with no layout manager, and doLayout positions them by hand
 * according to the mode field, moving unused controls to -1000,-1000 instead of removing them.
 * save() switches mode from SAVE to OVERWRITE when the typed name matches another stored layout,
 * and the No button switches back; each switch re-runs doLayout. Button actions, Enter and Escape
 * keys, list selection and double clicks all lead into layoutSelected, save, overWrite, delete or
 * cancel.
 */
package com.talrabex.insight.inscribe;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.inscribe.medemetal.MedeMetalTheme;
import com.talrabex.insight.server.Debug;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class WindowPrefsPanel
    extends JPanel implements KeyListener, ActionListener, ListSelectionListener, MouseListener
{

    /**
     * LEFT_INSET is subtracted from the list scroller's width and SPACING is the vertical gap
     * between rows in doLayout.
     */
    public static final int LEFT_INSET = 0;
    public static final int TOP_INSET = 0;
    public static final int SPACING = 10;
    public static final int H_BUTTON_SPACING = 15;
    // Values for mode
    public static final int SAVE = 0;
    public static final int LOAD = 1;
    public static final int OVERWRITE = 2;

    /**
     * Width given to every bottom-row button except delete, which gets DELETE_BUTTON_WIDTH.
     */
    protected static final int BUTTON_WIDTH = 50;
    protected static final int DELETE_BUTTON_WIDTH = 100;
    protected static String LEFT_PADDING = ("  ");
    /**
     * Action command strings that actionPerformed matches to pick the handler for each button.
     */
    protected static String COMMAND_SAVE = "command-save";
    protected static String COMMAND_LOAD = "command-load";
    protected static String COMMAND_CANCEL = "command-cancel";
    protected static String COMMAND_DELETE = "command-delete";
    protected static String COMMAND_YES = "command-yes";
    protected static String COMMAND_NO = "command-no";

    protected JLabel instructionLabel;
    protected JLabel currentLayoutsLabel;
    protected JLabel overWriteWarnLabel;
    protected JCheckBox defaultLayoutCheckBox;

    protected JButton okButton;
    protected JButton saveButton;
    protected JButton cancelButton;
    protected JButton deleteButton;
    protected JButton yesButton;
    protected JButton noButton;
    public JList windowLayoutList;
    protected JScrollPane windowLayoutScroller;
    protected JTextArea saveTextbox;

    /**
     * The manager's layout vector, read once in the constructor; doLayout disables the select
     * button when it is empty.
     */
    protected Vector layouts;
    protected WindowPrefsManager windowPrefsManager;
    protected MedeWorkspace workspace;
    protected MedeWindow parentWindow;

    protected int mode = LOAD;


    public WindowPrefsPanel(MedeWorkspace workspace, MedeWindow parentWindow, int mode) {
        // Turn off layout manager
        super(null);
        super.setOpaque(true);
        setBorder(new EmptyBorder(5, 10, 5, 10));

        this.mode = mode;
        this.workspace = workspace;
        this.parentWindow = parentWindow;

        windowPrefsManager = WindowPrefsManager.getInstance();
        layouts = windowPrefsManager.getWindowLayouts();

        // Default instructions for load.
        if (mode == LOAD) {
            // Any mode other than LOAD, including OVERWRITE, gets the save instructions.
            instructionLabel = MedeComponentFactory.createLabel(MedeResources.MEDE_WINDOW_LAYOUT_INSTRUCTIONS);
        }
        // Instructions for save.
        else {
            instructionLabel = MedeComponentFactory.createLabel(MedeResources.MEDE_WINDOW_LAYOUT_SAVE_INSTRUCTIONS);
        }
        defaultLayoutCheckBox = new JCheckBox(MedeResources.MEDE_WINDOW_LAYOUT_SET_DEFAULT_LABEL);
        int defaultCheckBoxWidth = defaultLayoutCheckBox.getPreferredSize().width;
        // The instruction label is narrowed by the checkbox width so both share the top row;
        // doLayout resets both bounds later.
        instructionLabel.setSize(instructionLabel.getPreferredSize().width - defaultCheckBoxWidth, 10);
        defaultLayoutCheckBox.setSize(defaultCheckBoxWidth, 10);

        overWriteWarnLabel = MedeComponentFactory.createLabel("");
        currentLayoutsLabel = MedeComponentFactory.createLabel(MedeResources.MEDE_WINDOW_LAYOUT_CURRENT_LAYOUTS);
        saveTextbox = MedeComponentFactory.createTextArea();
        // Lets Enter in the name box trigger save() and Escape close the window, through
        // keyPressed.
        saveTextbox.addKeyListener(this);

        // Prefill the name and default flag from the current layout, if there is one.
        if (windowPrefsManager.getCurrentLayout() != null) {
            saveTextbox.setText(windowPrefsManager.getCurrentLayout().getName());
            if (windowPrefsManager.getCurrentLayout().isDefault) {
                defaultLayoutCheckBox.setSelected(true);
            }
        }

        windowLayoutList = new JList(layouts);
        windowLayoutList.getUI();
        windowLayoutList.setFont(MedeMetalTheme.BUTTON_FONT);
        windowLayoutList.setForeground(MedeMetalTheme.MEDE_WORKSPACE_BACKGROUND);
        windowLayoutList.setBackground(MedeMetalTheme.MEDE_SPLASH_BACKGROUND);
        windowLayoutList.setSelectionForeground(MedeMetalTheme.MEDE_WORKSPACE_BACKGROUND);
        windowLayoutList.setSelectionBackground(MedeMetalTheme.HIGHLIGHT_COLOR);
        // Single selection keeps getSelectedValue down to the one layout that load, delete and
        // double click act on.
        windowLayoutList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        windowLayoutList.setVisible(true);

        windowLayoutList.addKeyListener(this);
        windowLayoutList.addListSelectionListener(this);
        windowLayoutList.addMouseListener(this);
        windowLayoutScroller = new JScrollPane(windowLayoutList);
        // With no horizontal scroll bar, names wider than the list are cut off.
        windowLayoutScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        windowLayoutScroller.setOpaque(true);
        windowLayoutScroller.getViewport().setOpaque(true);
        windowLayoutScroller.setBorder(new MatteBorder(1, 1, 1, 1, CollectionConfiguration.WINDOW_BACKGROUND));

        windowLayoutScroller.getVerticalScrollBar().setUnitIncrement(CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);

        // Every button is built in every mode; doLayout decides which ones are visible, and
        // actionPerformed dispatches on their command strings.
        okButton = createSmallSubMenuButton(MedeResources.SELECT_LCASE, COMMAND_LOAD);
        okButton.addActionListener(this);
        saveButton = createSmallSubMenuButton(MedeResources.SAVE_LCASE, COMMAND_SAVE);
        saveButton.addActionListener(this);
        cancelButton = createSmallSubMenuButton(MedeResources.CANCEL_LCASE, COMMAND_CANCEL);
        cancelButton.addActionListener(this);
        deleteButton =
            createSmallSubMenuButton(MedeResources.MEDE_WINDOW_LAYOUT_DELETE_SELECTED, COMMAND_DELETE);
        deleteButton.addActionListener(this);
        yesButton = createSmallSubMenuButton(MedeResources.YES_OPTION, COMMAND_YES);
        yesButton.addActionListener(this);
        noButton = createSmallSubMenuButton(MedeResources.NO_OPTION, COMMAND_NO);
        noButton.addActionListener(this);

        add(instructionLabel);
        add(currentLayoutsLabel);
        add(overWriteWarnLabel);
        add(defaultLayoutCheckBox);
        add(windowLayoutScroller);
        add(okButton);
        add(saveButton);
        add(cancelButton);
        add(deleteButton);
        add(yesButton);
        add(noButton);
        add(saveTextbox);

        if (mode == SAVE) {
            // The focus request is queued on the event thread, so it runs after the constructor
            // returns and the panel has been added to its window.
            SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        saveTextbox.requestFocus();
                    }
                }
            );
        }

    }

    /**
     * Lays out the top row, then the name box in SAVE mode, then the list label and scroller in
     * LOAD and SAVE, then the bottom buttons at h minus a button height. With the 5,10,5,10 border
     * and a 400x300 panel, w is 380 and h is 290.
     */
    public void doLayout()
    {
        Insets in = getInsets();
        int x = in.left;
        int y = in.top;
        int w = getWidth() - in.left - in.right;
        int h = getHeight() - in.top - in.bottom;
        int wx = 0;
        int wy = 0;
        int ww = 0;
        int wh = 0;

        getBounds();

        ww = defaultLayoutCheckBox.getPreferredSize().width;
        instructionLabel.setBounds(x, y, w - ww, instructionLabel.getPreferredSize().height);
        // The checkbox starts at x + w - ww + SPACING: with x 10, w 380 and a 120-wide checkbox,
        // the label is 260 wide and the checkbox starts at 280.
        defaultLayoutCheckBox.setBounds(
            x + (w - ww + SPACING), y, ww, instructionLabel.getPreferredSize().height);

        wx = in.left;
        wy = y + instructionLabel.getPreferredSize().height + SPACING;

        if (mode == SAVE) {
            // The name box is always 20 pixels high, and wy moves down by that height plus
            // SPACING.
            saveTextbox.setBounds(wx, wy, w, 20);
            wy += saveTextbox.getHeight() + SPACING;
        }

        if (mode == LOAD || mode == SAVE) {
            wx = in.left;
            currentLayoutsLabel.setBounds(
                wx, wy,
                currentLayoutsLabel.getPreferredSize().width,
                currentLayoutsLabel.getPreferredSize().height);

            wy = wy + currentLayoutsLabel.getHeight();
            // The scroller fills the height down to the button row: with h 290, wy 70 and a
            // 20-high select button, its height is 290 - 70 - 10 - 20 = 190.
            windowLayoutScroller.setBounds(
                wx, wy, w - LEFT_INSET, h - wy - SPACING - okButton.getHeight());
            windowLayoutScroller.doLayout();

            windowLayoutScroller.setViewportView(windowLayoutList);
            windowLayoutScroller.getViewport().doLayout();
            windowLayoutList.doLayout();

            windowLayoutScroller.getViewport().doLayout();

            windowLayoutList.repaint();
            windowLayoutScroller.invalidate();
            windowLayoutScroller.validate();
            windowLayoutScroller.repaint();

            wy = wy + windowLayoutScroller.getHeight();

            // With no stored layouts the select button is disabled; nothing in this method turns
            // it back on.
            if (layouts.size() < 1) {
                okButton.setEnabled(false);
            }
        }

        // Save mode
        if (mode == SAVE) {
            saveButton.setEnabled(true);
            // The button row sits at h minus the button's preferred height, so 270 when h is 290
            // and the height is 20.
            saveButton.setBounds(
                wx,
                h - okButton.getPreferredSize().height,
                BUTTON_WIDTH,
                okButton.getPreferredSize().height);

            // The delete button follows at wx + 50 + 15, so at 75 when wx starts at 10.
            wx = wx + BUTTON_WIDTH + H_BUTTON_SPACING;

            deleteButton.setEnabled(true);
            deleteButton.setBounds(
                wx,
                h - okButton.getPreferredSize().height,
                DELETE_BUTTON_WIDTH,
                okButton.getPreferredSize().height);
            // Unused controls are moved off-screen rather than removed, so a later doLayout in
            // another mode can place them again.
            okButton.setLocation(-1000, -1000);
            yesButton.setLocation(-1000, -1000);
            noButton.setLocation(-1000, -1000);
            overWriteWarnLabel.setLocation(-1000, -1000);
        }
        // Load mode
        else if (mode == LOAD) {
            okButton.setBounds(
                wx,
                h - okButton.getPreferredSize().height,
                BUTTON_WIDTH,
                okButton.getPreferredSize().height);
            wx = wx + BUTTON_WIDTH + H_BUTTON_SPACING;
            deleteButton.setEnabled(true);
            deleteButton.setBounds(
                wx,
                h - okButton.getPreferredSize().height,
                DELETE_BUTTON_WIDTH,
                okButton.getPreferredSize().height);
            overWriteWarnLabel.setLocation(-1000, -1000);
            saveButton.setLocation(-1000, -1000);
            yesButton.setLocation(-1000, -1000);
            noButton.setLocation(-1000, -1000);
        }
        // Overwrite warning mode
        else if (mode == OVERWRITE) {
            saveButton.setEnabled(false);
            // Integer division already happens in w / 2, so the Double wrapper keeps the same
            // value; with w 380 and a 200-wide warning, the label starts at 190 - 100 = 90.
            wx = new Double(w / 2).intValue();
            wx = wx - new Double(overWriteWarnLabel.getPreferredSize().width / 2).intValue();
            // Here wy is still just below the top row, since the list block only runs in LOAD and
            // SAVE.
            wy = wy + 40;
            overWriteWarnLabel.setBounds(
                wx,
                wy,
                overWriteWarnLabel.getPreferredSize().width,
                overWriteWarnLabel.getPreferredSize().height);

            wy = wy + overWriteWarnLabel.getPreferredSize().height + 20;

            wx = new Double(w / 2).intValue();
            // Yes and No sit either side of the centre with a 20-pixel gap: with w 380, Yes starts
            // at 130 and No at 200.
            yesButton.setBounds(
                wx - 10 - BUTTON_WIDTH,
                wy,
                BUTTON_WIDTH,
                yesButton.getPreferredSize().height);

            wx = new Double(w / 2).intValue();
            noButton.setBounds(
                wx + 10, wy, BUTTON_WIDTH, yesButton.getPreferredSize().height);
            // The list, name box and select and delete buttons are moved away, leaving the
            // warning, Yes, No and Cancel visible.
            instructionLabel.setLocation(-1000, -1000);
            windowLayoutScroller.setLocation(-1000, -1000);
            saveTextbox.setLocation(-1000, -1000);
            currentLayoutsLabel.setLocation(-1000, -1000);
            okButton.setLocation(-1000, -1000);
            deleteButton.setLocation(-1000, -1000);
        }

        // Always layout the cancel button.
        wx =
            x + w - +BUTTON_WIDTH;
        // In every mode, Cancel sits at the right edge: x + w - 50, so 340 for x 10 and w 380.
        cancelButton.setBounds(
            wx,
            h - cancelButton.getPreferredSize().height,
            BUTTON_WIDTH,
            cancelButton.getPreferredSize().height);
    }

    /**
     * Does nothing with no selection. Otherwise it closes the window, updates the default flag
     * only when the checkbox differs from the layout's flag, and then loads the layout into the
     * workspace.
     */
    public void layoutSelected() {
        if (windowLayoutList.getSelectedValue() != null) {
            // Close this window before the chosen layout is loaded.
            parentWindow.closeWindow();

            WindowLayout chosenLayout = null;
            chosenLayout = (WindowLayout)windowLayoutList.getSelectedValue();

            // Set or unset default.
            if ((chosenLayout != null) &&
                (chosenLayout.isDefault != defaultLayoutCheckBox.isSelected()))
            {
                if (defaultLayoutCheckBox.isSelected()) {
                    // Checking makes the chosen layout the default; unchecking passes null, so no
                    // layout is the default.
                    windowPrefsManager.setDefaultWindowLayout(chosenLayout);
                }
                else {
                    windowPrefsManager.setDefaultWindowLayout(null);
                }
                // The manager is written to disk only when the default flag actually changed.
                windowPrefsManager.saveManagerToDisk();
            }

            // load the workspace.
            windowPrefsManager.loadWindowLayout(workspace, chosenLayout);
        }
    }

    /**
     * Reached from the Cancel button and from Escape in the name box or the list.
     */
    public void cancel() {
        parentWindow.closeWindow();
    }

    /**
     * Takes the name and default flag from the controls as they are now.
     */
    public void save() {
        save(saveTextbox.getText(), defaultLayoutCheckBox.isSelected());
    }

    /**
     * An empty name only swaps the instruction text and saves nothing. A name equal to the current
     * layout's name saves at once. A name owned by any other stored layout switches to OVERWRITE
     * and waits for Yes or No. Any other name is saved as new and the window closes.
     */
    public void save(String layoutName, boolean isDefault) {
        if (layoutName.length() > 0) {
            boolean currentLayout = false;
            if (windowPrefsManager.getCurrentLayout() != null) {
                if (windowPrefsManager.getCurrentLayout().getName().equals(layoutName)) {
                    currentLayout = true;
                }
            }

            // Display overwrite mode before saving...
            if (
                (windowPrefsManager.getWindowLayout(layoutName) != null) && (currentLayout == false)) {
                overWriteWarnLabel.setText(
                    MedeResources.get(MedeResources.MEDE_WINDOW_LAYOUT_OVERWRITE_WARN, saveTextbox.getText()));
                mode = OVERWRITE;
                saveButton.setEnabled(false);
                doLayout();
            } else {
                windowPrefsManager.saveWindowLayout(workspace, layoutName, isDefault);
                parentWindow.closeWindow();
            }
        } else {
            instructionLabel.setText(MedeResources.MEDE_WINDOW_LAYOUT_CHOOSE);
        }
    }

    /**
     * Reads the name and flag from the controls again, so Yes saves whatever the name box holds.
     */
    public void overWrite() {
        windowPrefsManager.saveWindowLayout(
            workspace, saveTextbox.getText(), defaultLayoutCheckBox.isSelected());
        parentWindow.closeWindow();
    }

    /**
     * Ignores no selection and the basic layout's name, and changes the list only when the manager
     * reports that the removal succeeded.
     */
    public void delete() {
        WindowLayout deleteLayout = (WindowLayout)windowLayoutList.getSelectedValue();
        if (
            (deleteLayout != null) &&
            (!deleteLayout.getName().equals(MedeResources.MEDE_WINDOW_BASIC_LAYOUT_NAME))) {
            if (windowPrefsManager.removeWindowLayout(deleteLayout)) {
                Vector newList = new Vector();
                int i;
                ListModel model = windowLayoutList.getModel();
                i = 0;
                while ( (model != null) && (i < model.getSize()) ) {
                    // Compares by reference, so only the exact object handed to the manager is
                    // left out of the new list.
                    if (model.getElementAt(i) != deleteLayout) {
                        newList.addElement(model.getElementAt(i));
                    }
                    i++;
                }
                try {
                    // Replaces the list's model with the rebuilt vector, so the deleted entry
                    // disappears from view.
                    windowLayoutList.setListData(newList);
                } catch (Exception ex) {}
            }
        }
    }

    /************************************************************************************/
    /* Key Listener                                                                     */
    /************************************************************************************/
    public void keyPressed(KeyEvent e) {
        // Escape cancels from either listened component. Enter in the name box saves, and Enter in
        // the list loads only in LOAD mode.
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
        	cancel();
        }
        else if (e.getSource().equals(saveTextbox)) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                save();
                // Consuming the event keeps the text area's own Enter key binding from running and
                // adding a line break.
                e.consume();
            }
        }
        else {
            if (e.getKeyCode() == KeyEvent.VK_ENTER && mode == LOAD) {
                this.layoutSelected();
                e.consume();
            }
        }
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    protected JButton createSmallSubMenuButton(String labelName, String actionCommand) {
        JButton thisButton = MedeComponentFactory.createRolloverButton(
            labelName, actionCommand, null, 0);
        // The 105x20 size holds until doLayout sets bounds; the 20 height is what
        // okButton.getHeight() gives in SAVE mode, where that button is only moved.
        thisButton.setSize(105, 20);
        return thisButton;
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (command.equals(COMMAND_SAVE)) {
            save();
        } else if (command.equals(COMMAND_LOAD)) {
            layoutSelected();
        } else if (command.equals(COMMAND_CANCEL)) {
            cancel();
        } else if (command.equals(COMMAND_DELETE)) {
            delete();
        } else if (command.equals(COMMAND_YES)) {
            overWrite();
        } else if (command.equals(COMMAND_NO)) {
            // No returns to SAVE, and doLayout brings back the name box and list and re-enables
            // Save.
            mode = SAVE;
            doLayout();
        }
    }

    /********************************************************************************/
    /* List Listener															    */
    /********************************************************************************/

    public void valueChanged(ListSelectionEvent e)
    {
        WindowLayout selectedLayout = null;
        // A selection copies the layout's default flag to the checkbox, and in SAVE mode its name
        // to the name box, so the next save targets that layout.
        selectedLayout = (WindowLayout)windowLayoutList.getSelectedValue();
        if (selectedLayout != null) {
            defaultLayoutCheckBox.setSelected(selectedLayout.isDefault);
        }
        if (mode == SAVE && selectedLayout != null) {
            saveTextbox.setText(selectedLayout.getName());
        }
    }

    /********************************************************************************/
    /* Mouse Listener															    */
    /********************************************************************************/

    public void mouseClicked(MouseEvent event)
    {
        // locationToIndex gives -1 for an empty list, so a double click there does nothing.
        int i = windowLayoutList.locationToIndex(event.getPoint());
        if (event.getClickCount() == 2 && i != -1) {
            if (mode == LOAD) {
                layoutSelected();
            } else {
                // The first click of the double click has already selected the row. In SAVE mode
                // this saves under that name, which asks to overwrite unless it is the current
                // layout.
                String layoutName = ((WindowLayout)windowLayoutList.getSelectedValue()).getName();
                saveTextbox.setText(layoutName);
                save(layoutName, defaultLayoutCheckBox.isSelected());
            }
        }
    }

    public void mouseEntered(MouseEvent event)
    {
    }

    public void mouseExited(MouseEvent event)
    {
    }

    public void mouseReleased(MouseEvent event)
    {
    }

    public void mousePressed(MouseEvent event)
    {
    }

	/**
	 * Sends a message to the debugging output.
	 *
	 * @param outputString - String to send to the debugging output.
	 */
	public static void debugOut(String outputString)
	{
		// Reports at Debug.MEDIUM when no level is given.
		debugOut(outputString, Debug.MEDIUM);
	}


	/**
	 * Sends a message to the debugging output.
	 *
	 * @param outputString - String to send to the debugging output.
	 * @param level - Level at which the message should be reported.
	 */
	public static void debugOut(String outputString, int level)
	{
		// Prefixes the class name so this panel's messages can be told apart in the shared debug
		// output.
		Debug.debugOut("WindowPrefsPanel: " + outputString, level);
	}

}
