/*
 * A Swing panel that asks for a name and saves the presentation under it into the presentation's
 * group. The constructor builds labels, buttons and an entry field, plus a single-selection list
 * of existing series names in a scroll pane, all placed in an inner panel with no layout manager.
 * doLayout refreshes the list from the group's image group file and then positions every control
 * by hand. Button commands and the OVERWRITE_YES and OVERWRITE_NO commands all go through
 * actionPerformed. A save first checks nameExists against the names cached by the last layout,
 * then either overlays a PresentationSaveConfirmationWindow or calls savePresentationAs.
 */
package com.talrabex.insight.client.presentation;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.LocaleAwareJButton;
import com.talrabex.insight.client.LocaleAwareJDialog;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.client.LocaleAwareJTextField;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.client.groupworkspace.GroupWindow;
import com.talrabex.insight.client.links.LinkEditorWindow;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightResourceBundle;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.ValueString;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *
 * The panel that allows the user to save a presentation
 *
 */
public class PresentationSaveWindow extends JPanel implements ActionListener, DocumentListener, KeyListener, ListSelectionListener {
    /**
     * Action command strings, compared case-insensitively in actionPerformed; the buttons built
     * here carry the first three, and the two overwrite commands are handled by the same method.
     */
    public static final String SAVE_COMMAND = "save-presentation";
    public static final String CANCEL_COMMAND = "cancel";
    public static final String CLOSE_COMMAND = "close";
    public static final String OVERWRITE_YES = "overwrite-yes";
    public static final String OVERWRITE_NO = "overwrite-no";

    /**
     * INSETS is subtracted only from this panel's width and height in doLayout, e.g. a width of
     * 400 gives a row width of 390.
     */
    public static final int V_SPACING = 5;
    public static final int H_SPACING = 5;
    public static final Insets INSETS = new Insets(V_SPACING, H_SPACING, V_SPACING, H_SPACING);

    /**
     * Source of the group window, the current series name and the owning window, which all save,
     * cancel and close paths go through.
     */
    protected Presentation presentation;
    /**
     * Non-null only while the overwrite overlay is attached; confirmationWindowShown tells
     * doLayout to keep resizing it to the full panel.
     */
    protected PresentationSaveConfirmationWindow confirmationWindow;
    protected boolean confirmationWindowShown = false;

    /**
     * Starts empty and is replaced by updatePresentationList on each layout, so nameExists only
     * sees names once a layout pass has run.
     */
    protected Vector seriesNames
        = new Vector(0);
    /**
     * Has no layout manager; doLayout sets its size from the rows it stacks and centers it in this
     * panel.
     */
    protected JPanel innerPanel = new JPanel(null);
    protected JLabel headerLabel = null;
    protected JLabel groupNameLabel = null;
    protected JLabel presListLabel = null;
    protected JList presList = null;
    protected JScrollPane presScroller = null;
    protected JLabel entryFieldLabel = null;
    protected JTextField entryField = null;
    protected JButton saveButton = null;
    protected JButton cancelButton = null;
    protected JButton closeButton = null;
    /**
     * Decides whether doLayout shows the close button in a three-button row and whether a save
     * also closes the presentation.
     */
    protected boolean closeAfterSave = false;
    /**
     * Holds the confirmation window once built so later prompts reuse it, while confirmationWindow
     * is cleared each time the prompt is removed.
     */
    protected PresentationSaveConfirmationWindow confirmationWindowShell = null;

    /**
     * Creates a Presentation dialog which can be used to get the name of a new presenation to be saved.
     *
     *
     */
    public PresentationSaveWindow(Presentation presentation) {
        // A null layout manager means the overridden doLayout alone positions the children.
        super(null);
        setOpaque(true);
        setBackground(CollectionConfiguration.CONTROL_BACKGROUND);

        this.presentation = presentation;

        // The first branch builds locale-aware controls from resource keys, the second uses fixed
        // English text; the group name label is the same in both.
        if (InsightConstants.USE_RESOURCE_BUNDLE) {
            headerLabel = createLabel(new KeyString("T_SAVE_PRESENTATION"));
            groupNameLabel = createLabel(" '" + this.presentation.getGroupWindow().getGroupName() + "'.");
            presListLabel = createLabel(new KeyString("T_CURRENT_PRESENTATIONS"));
            entryFieldLabel = createLabel(new KeyString("T_ENTER_PRES_NAME"));

            // The width of 80 is only a starting size; doLayout later sets each button's bounds
            // from the row width.
            saveButton = createButton(new KeyString("T_SAVE"), SAVE_COMMAND, 80);
            cancelButton = createButton(new KeyString("T_CANCEL"), CANCEL_COMMAND, 80);
            closeButton = createButton(new KeyString("T_CLOSE"), CLOSE_COMMAND, 80);
        }
        else {
            headerLabel = createLabel("Save presentation to group");
            groupNameLabel = createLabel(" '" + this.presentation.getGroupWindow().getGroupName() + "'.");
            presListLabel = createLabel("Current presentations:");
            entryFieldLabel = createLabel("Enter presentation name:");

            saveButton = createButton("save", SAVE_COMMAND, 80);
            cancelButton = createButton("cancel", CANCEL_COMMAND, 80);
            closeButton = createButton("close", CLOSE_COMMAND, 80);
        }


        // The list is bound to the still-empty seriesNames here and gets real data only when
        // doLayout refreshes it.
        presList = new JList(seriesNames);
        presList.setFont(CollectionConfiguration.BUTTON_FONT);
        presList.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
        presList.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
        presList.setSelectionForeground(CollectionConfiguration.WINDOW_BACKGROUND);
        presList.setSelectionBackground(CollectionConfiguration.HIGHLIGHT_COLOR);

        // Single selection lets valueChanged copy exactly one name into the entry field.
        presList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        presList.addListSelectionListener(this);

        presScroller = new JScrollPane(presList);
        presScroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        presScroller.setOpaque(false);
        presScroller.getViewport().setOpaque(false);
        presScroller.getViewport().putClientProperty("EnableWindowBlit", Boolean.TRUE);
        presScroller.setBorder(new MatteBorder(1, 1, 1, 1, CollectionConfiguration.WINDOW_BACKGROUND));
        presScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        presScroller.getVerticalScrollBar().setUnitIncrement(CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);

        innerPanel.add(presListLabel);
        innerPanel.add(presScroller);
        // createTextEntryField registers this panel as the field's document and key listener,
        // which drives save-button enabling and the Enter/Escape handling.
        entryField = createTextEntryField();

        // Zero size until the first doLayout computes the real extent.
        innerPanel.setSize(0, 0);
        innerPanel.setOpaque(false);

        innerPanel.add(headerLabel);
        innerPanel.add(groupNameLabel);
        innerPanel.add(entryFieldLabel);
        innerPanel.add(entryField);
        innerPanel.add(saveButton);
        innerPanel.add(cancelButton);
        innerPanel.add(closeButton);

        add(innerPanel);
        // Setting the text fires document events, so insertUpdate enables the save button when the
        // current series name is non-empty; an empty name fires no insert and leaves the button as
        // it was.
        entryField.setText(presentation.getSeriesName());
    }

    /**
     * Reads the group's series objects and stores their toString values; when the group has none,
     * both seriesNames and the list data keep their previous contents. List items change only
     * through setListData.
     */
    private void updatePresentationList()
    {
        presList.removeAll();
        Vector seriesList= presentation.getGroupWindow().getMultiGroupInfo().getImageGroupFile().getImageSerieses();

        if (!seriesList.isEmpty()) {
            seriesNames = new Vector(seriesList.size());
            for (int i=0; i<seriesList.size();i++)
            {
                seriesNames.addElement(seriesList.elementAt(i).toString());
            }
            presList.setListData(seriesNames);
        }
    }

    public void setCloseAfterSave(boolean closeAfterSave) {
        this.closeAfterSave = closeAfterSave;
    }

    /**
     * Selecting all the text makes the next keystroke replace the whole name.
     */
    public void focusEntryField() {
        entryField.requestFocus();
        entryField.selectAll();
    }

    /**
     * Runs on every layout pass and refreshes the list first. It then stacks rows in inner-panel
     * coordinates: the header and group name on one row, the list label, the scroller, the entry
     * label and field, and the button row.
     */
    public void doLayout() {
        updatePresentationList();
        Rectangle bounds = getBounds();
        int rowWidth = bounds.width - INSETS.left - INSETS.right;
        int x = 0;
        int y = 0;

        headerLabel.setLocation(x, y);

        // The group name label sits directly after the header on the same row.
        x = x + headerLabel.getWidth();

        groupNameLabel.setLocation(x, y);

        x = 0;
        y += headerLabel.getHeight() + V_SPACING;

        if (presListLabel != null) {
            presListLabel.setLocation(x, y);
            y += presListLabel.getHeight() + V_SPACING;

            // The scroller takes whatever height the other rows leave. With height 300 and every
            // row 20 high, y is 50 here, so 300-10-50-5-20-5-20-5-20 gives 165; a small panel can
            // make this negative.
            int scrollerHeight = bounds.height - INSETS.top - INSETS.bottom - y - V_SPACING -
                                 entryFieldLabel.getHeight() - V_SPACING -
                                 entryField.getHeight() - V_SPACING -
                                 saveButton.getHeight();

            if (presScroller != null) {
                presScroller.setBounds(x, y, rowWidth, scrollerHeight);
                y += presScroller.getHeight() + V_SPACING;

                // After the bounds change, the scroll pane, viewport and scrollbar are re-laid out
                // and repainted, and the list is set again as the viewport view.
                presScroller.doLayout();
                presScroller.setViewportView(presList);
                presScroller.getViewport().doLayout();

                presScroller.invalidate();
                presScroller.validate();
                presScroller.repaint();

                presScroller.getVerticalScrollBar().doLayout();
                presScroller.getVerticalScrollBar().repaint();
            }
        }

        entryFieldLabel.setLocation(x, y);
        y += entryFieldLabel.getHeight() + V_SPACING;
        entryField.setBounds(x, y, rowWidth, entryField.getHeight());
        y += entryField.getHeight() + V_SPACING;

        // Splits the row into three buttons with two gaps when close is shown, otherwise two
        // buttons and one gap. For a row width of 390 this gives (390-10)/3=126 or (390-5)/2=192.
        int buttonWidth = (rowWidth - (V_SPACING * (closeAfterSave ? 2 : 1))) / (closeAfterSave ? 3 : 2);
        int buttonHeight = saveButton.getHeight();

        saveButton.setBounds(0, y, buttonWidth, buttonHeight);
        // Cancel is right-aligned, e.g. 390-126 puts it at x=264.
        cancelButton.setBounds(rowWidth - buttonWidth, y, buttonWidth, buttonHeight);

        if (closeAfterSave) {
            // Close fills the space between save and cancel: closeX=0+126+5=131 and
            // width=264-5-131=128.
            int closeX = saveButton.getX() + saveButton.getWidth() + H_SPACING;

            closeButton.setBounds(closeX, y, cancelButton.getX() - H_SPACING - closeX, buttonHeight);
        }
        else {
            // When not needed, the close button is moved outside the visible area rather than
            // hidden.
            closeButton.setLocation(-100, -100);
        }

        // The inner panel's height ends at the bottom of the button row; it is then centered, e.g.
        // (400-390)/2 puts it at x=5.
        innerPanel.setSize(rowWidth, y + cancelButton.getHeight());
        innerPanel.setLocation((bounds.width - innerPanel.getWidth()) / 2, (bounds.height - innerPanel.getHeight()) / 2);

        // Keeps the overwrite overlay covering the whole panel after a resize.
        if (confirmationWindowShown && confirmationWindow != null) {
            confirmationWindow.setLocation(0, 0);
            confirmationWindow.setSize(bounds.getSize());
            confirmationWindow.doLayout();
        }

        repaint();
    }

    /**
     * Reacts to the buttons.
     *
     * @param e The ActionEvent denoting the action.
     */
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();

        debugOut("Received command: " + command);

        // The duplicate check is case-insensitive against the names from the last layout; a match
        // opens the overlay instead of saving.
        if (command.equalsIgnoreCase(SAVE_COMMAND)) {
            if (nameExists(entryField.getText())) {
                showOverwriteConfirmationPrompt(true);   // show confirmation prompt.
            }
            else {
                savePresentationAs(entryField.getText(), closeAfterSave);    // not a dup, so continue with save.
            }
        }
        else if (command.equalsIgnoreCase(CANCEL_COMMAND)) {
            // Cancel hides the save window and saves nothing.
            presentation.getWindow().showSaveWindow(false);
        }
        else if (command.equalsIgnoreCase(CLOSE_COMMAND)) {
            closePresentation();
        }
        else if (command.equalsIgnoreCase(OVERWRITE_YES)) {
            // Confirming the overwrite saves under the name still in the entry field.
            savePresentationAs(entryField.getText(), closeAfterSave);
        }
        else if (command.equalsIgnoreCase(OVERWRITE_NO)) {
            // Declining removes the overlay, restores the controls and returns focus to the name.
            showOverwriteConfirmationPrompt(false);
            focusEntryField();
        }
    }

    /**
     * Fakes mouse exit events on the save and cancel buttons.
     */
    public void dispatchMouseExitEvents() {
        // Sends synthetic MOUSE_EXITED events at 0,0 so the save and cancel buttons can clear any
        // hover state; the close button is not included.
        saveButton.dispatchEvent(new MouseEvent(
            saveButton, MouseEvent.MOUSE_EXITED,
            System.currentTimeMillis(),
            0, 0, 0, 0, false));

        cancelButton.dispatchEvent(new MouseEvent(
            cancelButton, MouseEvent.MOUSE_EXITED,
            System.currentTimeMillis(),
            0, 0, 0, 0, false));
    }

    /**
     * Response method for the DocumentListener interface.
     */
    public void changedUpdate(DocumentEvent e) { /* No-op */ }

    /**
     * Response method for the DocumentListener interface.
     */
    public void insertUpdate(DocumentEvent e) {
        // Save is enabled only while the field holds at least one character; the same rule runs on
        // removal below.
        saveButton.setEnabled((entryField.getText().length() > 0));
    }

    /**
     * Response method for the DocumentListener interface.
     */
    public void removeUpdate(DocumentEvent e) {
        saveButton.setEnabled((entryField.getText().length() > 0));
    }

    /**
     * Implementation of the key press handler; does nothing.
     *
     * @param e The KeyEvent in question.
     */
    public void keyPressed(KeyEvent e) {
    }

    /**
     * Implementation of the key release handler; respond to the key hits.
     *
     * @param e The KeyEvent in question.
     */
    public void keyReleased(KeyEvent e) {
        // Enter triggers a save only when the bundle's P_USE_IME integer is 0 (0 when absent).
        // Escape hides the save window and ignores any exception. Every key from the entry field
        // ends up consumed, letters included.
        InsightResourceBundle resources = InsightResourceBundleManager.getInstance().getInsightResourceBundle();

        if (e.getSource() == entryField) {
            if ((e.getKeyCode() == KeyEvent.VK_ENTER) && (resources.getInteger("P_USE_IME", 0) == 0)) {
                saveButton.doClick();
            }
            else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                try {
                    presentation.getWindow().showSaveWindow(false);
                }
                catch (Exception ex) {}
            }

            consumeKeyEvent(e);
            e.consume();
        }
    }

    /**
     * Implementation of the key typed handler; does nothing.
     *
     * @param e The KeyEvent in question.
     */
    public void keyTyped(KeyEvent e) {
    }

    /**
     * A convenience method to either eat or allow to proceed the key
     * event specified.
     *
     * This variant consumes the key event if it is an alphabetic one.
     *
     * @param ke The KeyEvent to deal with.
     */
    protected void consumeKeyEvent(KeyEvent ke) {

        // VK_A to VK_Z is the contiguous range of letter key codes, so this matches only
        // alphabetic keys.
        if (ke.getKeyCode() >= KeyEvent.VK_A && ke.getKeyCode() <= KeyEvent.VK_Z) {
            ke.consume();
        }
    }

    /**
     * Called when a new selection is made in the list.
     *
     * @param e The list selection event.
     */
    public void valueChanged(ListSelectionEvent e) {
        // Events that are still adjusting are ignored. A settled selection copies the name into
        // the field and selects it, which also updates the save button through the document
        // events.
        if (e.getSource() == presList) {
            if (!e.getValueIsAdjusting()) {
                String serieName = (String) presList.getSelectedValue();

                if (serieName != null) {
                    entryField.setText(serieName);
                    focusEntryField();
                }
            }
        }
    }

    /**
     * Gives the presentation the new name and saves it under that name.
     * <p>
     * If the presentation has no changes and the name is unchanged, nothing is saved.
     * After a save, a new group prompts the user to optionally save the group as well;
     * an existing group is saved directly.
     *
     * @param seriesName The new name for the presentation.
     *
     */
    protected void savePresentationAs(String seriesName, boolean closeAfterSave) {
        // An unchanged presentation under the same name only hides the window and leaves saved
        // false, so no group save follows; closing is still governed by the closeAfterSave field.
        boolean saved = false;
        if (!presentation.hasChanged() && presentation.getSeriesName().equals(seriesName)) {
            presentation.getWindow().showSaveWindow(false);
        }
        else {
            // Steps run in order: mark the presentation changed, rename it, save it, then hide the
            // save window.
            presentation.changed();
            presentation.setSeriesName(seriesName);
            presentation.savePresentation();
            saved = true;

            presentation.getWindow().showSaveWindow(false);
        }

        // The group window is fetched before the presentation may be closed, because the group
        // save below runs after the close.
        GroupWindow groupWindow = presentation.getGroupWindow();

        if (this.closeAfterSave) {
            presentation.closePresentation();
        }

        // After a real save, a new group asks for confirmation, where NO_OPTION is the default and
        // only YES_OPTION calls saveAsGroup; an existing group is saved without asking.
        if (saved) {
            if (groupWindow.isNewGroup()) {
                int showConfirmDialog = JOptionPane.NO_OPTION;

                if (InsightConstants.USE_RESOURCE_BUNDLE) {
                    showConfirmDialog = LocaleAwareJDialog.showConfirmDialog(
                        InsightConstants.main.getActiveFrame(),
                        new ResourceBundleString[] {new KeyString("T_SAVE_PRESENTATION_GROUP")},
                        new ResourceBundleString[] {new KeyString("T_SAVE_GROUP")},
                        new ResourceBundleString[][] {{new KeyString("T_YES")},{new KeyString("T_NO")}},
                        LocaleAwareJDialog.WARNING_MESSAGE);
                }
                else {
                    showConfirmDialog = JOptionPane.showConfirmDialog(
                        InsightConstants.main.getActiveFrame(),
                        "Your Group also need to be saved.  Would you like to save your group now?",
                        "save group",
                        JOptionPane.YES_NO_OPTION);
                }

                if (showConfirmDialog == JOptionPane.YES_OPTION) {
                    groupWindow.saveAsGroup();
                }
            }
            else {
                groupWindow.saveGroup();
            }
        }
    }

    /**
     * Clears the changed flag and hides the save window before closing, without saving anything.
     */
    protected void closePresentation() {
        presentation.setChanges(false);
        presentation.getWindow().showSaveWindow(false);
        presentation.closePresentation();
    }

    /**
     * A linear, case-insensitive scan, so "Slides" matches "slides"; an empty seriesNames always
     * yields false.
     */
    protected boolean nameExists(String name) {
        boolean exists = false;

        for (int i = 0; i < seriesNames.size(); ++i) {
            if (name.equalsIgnoreCase((String) seriesNames.elementAt(i))) {
                exists = true;

                break;
            }
        }

        return exists;
    }

    /**
     * Any overlay already attached is first detached and the main controls are shown again. With
     * prompt true, the reused or new overlay is then sized to the panel, attached and the controls
     * hidden. The panel is repainted immediately either way.
     */
    protected void showOverwriteConfirmationPrompt(boolean prompt) {
        confirmationWindowShown = prompt;

        if (confirmationWindow != null) {
            remove(confirmationWindow);
            saveButton.show();
            closeButton.show();
            cancelButton.show();
            entryField.show();
            entryFieldLabel.show();
            innerPanel.show();
            confirmationWindow = null;
        }

        if (prompt) {
            if (confirmationWindowShell == null) {
                // The first prompt builds the overlay with the entered name and group name; later
                // prompts only refresh those two texts.
                confirmationWindow = confirmationWindowShell = new PresentationSaveConfirmationWindow(this, entryField.getText(), presentation.getGroupWindow().getGroupName());
            }
            else {
                confirmationWindow = confirmationWindowShell;
                confirmationWindow.setTextFields(entryField.getText(), presentation.getGroupWindow().getGroupName());
            }

            confirmationWindow.setSize(getSize());
            confirmationWindow.setLocation(0, 0);
            confirmationWindow.doLayout();
            // Index 0 puts the overlay at the top of Swing's z-order, so it paints above the other
            // children.
            add(confirmationWindow, 0);
            saveButton.hide();
            closeButton.hide();
            cancelButton.hide();
            entryField.hide();
            entryFieldLabel.hide();
            innerPanel.hide();
        }

        repaint();
        Repainter.repaintImmediately();
    }

    /**
     * Width comes from the preferred size and height from MENU_HEIGHT; with null layouts this size
     * is never recomputed afterward.
     */
    protected JLabel createLabel(String text) {
        JLabel l = new JLabel(text, JLabel.LEFT);

        l.setOpaque(false);
        l.setForeground(CollectionConfiguration.TEXT_COLOR);
        l.setFont(CollectionConfiguration.BUTTON_FONT);
        l.setSize(l.getPreferredSize().width, CollectionConfiguration.MENU_HEIGHT);

        return l;
    }

    /**
     * The locale-aware variant takes its font and height from resource keys instead of fixed
     * constants.
     */
    protected JLabel createLabel(KeyString text) {
        JLabel l = new LocaleAwareJLabel(text, JLabel.LEFT);

        l.setOpaque(false);
        l.setForeground(CollectionConfiguration.TEXT_COLOR);
        ((LocaleAwareJLabel) l).setFont("D_BUTTON_FONT");
        ((LocaleAwareJLabel) l).setSize(l.getPreferredSize().width, "D_MENU_HEIGHT");

        return l;
    }

    /**
     * Defaults to width 105 and left alignment.
     */
    protected JButton createButton(String text, String action) {
        return createButton(text, action, 105, JLabel.LEFT);
    }

    protected JButton createButton(String text, String action, int width) {
        return createButton(text, action, width, JLabel.LEFT);
    }

    protected JButton createButton(String text, String action, int width, int horizontalAlignment) {
        // Every button built here routes its action command to this panel's actionPerformed.
        JButton b = new PresentationSaveWindowClosure(this, new ValueString(text));

        b.putClientProperty("Button.disabledText", LinkEditorWindow.DISABLED_COLOR);
        b.setFont(CollectionConfiguration.BUTTON_FONT);
        b.setOpaque(true);
        b.setFocusPainted(false);
        b.setActionCommand(action);
        b.addActionListener(this);
        b.setSize(width, CollectionConfiguration.MENU_HEIGHT);
        b.setHorizontalAlignment(horizontalAlignment);

        return b;
    }

    /**
     * Defaults to width 105 and left alignment.
     */
    protected JButton createButton(KeyString text, String action) {
        return createButton(text, action, 105, JLabel.LEFT);
    }

    protected JButton createButton(KeyString text, String action, int width) {
        return createButton(text, action, width, JLabel.LEFT);
    }

    protected JButton createButton(KeyString text, String action, int width, int horizontalAlignment) {
        // The casts below require PresentationSaveWindowClosure2 to be a LocaleAwareJButton, so
        // that font and height can be set from resource keys.
        JButton b = new PresentationSaveWindowClosure2(this, text);

        b.putClientProperty("Button.disabledText", LinkEditorWindow.DISABLED_COLOR);
        ((LocaleAwareJButton) b).setFont("D_BUTTON_FONT");
        b.setOpaque(true);
        b.setFocusPainted(false);
        b.setActionCommand(action);
        b.addActionListener(this);
        ((LocaleAwareJButton) b).setSize(width, "D_MENU_HEIGHT");
        b.setHorizontalAlignment(horizontalAlignment);

        return b;
    }

    /**
     * This creates a text field which is used for text entry.
     *
     * @return The constructed JTextField.
     */
    public JTextField createTextEntryField() {
        // The default width of 105 is temporary; doLayout stretches the field to the row width and
        // keeps its height.
        return createTextEntryField(105);
    }

    /**
     * This creates a text field which is used for text entry.
     *
     * @param width The desired width for the field.
     * @return The constructed JTextField.
     */
    public JTextField createTextEntryField(int width) {
        JTextField tf = new LocaleAwareJTextField();

        tf.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
        tf.setForeground(CollectionConfiguration.TEXT_COLOR);
        tf.setCaretColor(CollectionConfiguration.TEXT_COLOR);
        // A one-pixel outline in the text color, inside which 4 pixels of left and right padding
        // in the background color keep text off the edge.
        tf.setBorder(new CompoundBorder(new MatteBorder(1, 1, 1, 1, CollectionConfiguration.TEXT_COLOR), new MatteBorder(0, 4, 0, 4, CollectionConfiguration.CONTROL_BACKGROUND)));
        ((LocaleAwareJTextField) tf).setFont("D_ALT_TITLE_FONT");
        ((LocaleAwareJTextField) tf).setSize(width, "D_MENU_HEIGHT");

        tf.getDocument().addDocumentListener(this);
        tf.addKeyListener(this);

        return tf;
    }

    /**
     * Create a debug string for PresentationSaveWindow.
     *
     * @param s   The string to print.
     */
    public static void debugOut(String s) {
        // Logs at MEDIUM level, prefixed with the class name so the messages can be told apart.
        debugOut(s, Debug.MEDIUM);
    }

    public static void debugOut(String s, int level) {
        Debug.debugOut("PresentationSaveWindow: " + s, level);
    }
}
