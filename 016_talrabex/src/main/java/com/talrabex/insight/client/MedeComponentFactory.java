/*
 * Builds Swing components already styled with MedeMetalTheme colours, fonts and borders, one new
 * independent component per call, with no shared state. Short overloads fill in defaults and
 * delegate to a fuller variant, as the drop-down, image-button and rollover-button chains do. Text
 * fields and drop-downs get a MedeFocusListener to swap borders on focus. They also get key
 * listeners that either hand released keys to MediaWorkspace or consume every released key but
 * Tab. Many builders size the component to its preferred size before returning it.
 */
package com.talrabex.insight.client;

import com.talrabex.insight.client.medemetal.MedeMetalComboBoxUI;
import com.talrabex.insight.client.medemetal.MedeMetalTheme;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspace;
import com.talrabex.insight.server.Debug;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.CellRendererPane;
import javax.swing.ComboBoxEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * The MedeComponentFactory is used to create new components that will use a certain look and feel
 */
public class MedeComponentFactory
{
    /**
     * Logs at Debug.MEDIUM; the two-argument form prefixes every message with the class name so
     * factory output can be told apart in the shared debug log.
     */
    public static void debugOut(String msg){
        debugOut(msg, Debug.MEDIUM);
    }

    public static void debugOut(String msg, int level){
        Debug.debugOut("MedeComponentFactory: " + msg, level);
    }

    /**
     * Delegates with an empty string, so the label gets the same theme styling and its text can be
     * set later.
     */
    public static JLabel createLabel() {
	return createLabel("");
    }

    /**
     * Builds a left-aligned, vertically centred label in the theme text colour and font.
     */
    public static JLabel createLabel(String keyValue) {
	JLabel aLabel = new JLabel(keyValue);
	aLabel.setForeground(MedeMetalTheme.TEXT_COLOR);
	aLabel.setFont(MedeMetalTheme.TEXT_FONT);
	aLabel.setHorizontalAlignment(SwingConstants.LEFT);
	aLabel.setVerticalAlignment(SwingConstants.CENTER);
	// A new component has zero width and height until something sizes it; setting the preferred
	// size here gives the label usable bounds at once, for example when it is placed without a
	// layout manager.
	Dimension prefSize = aLabel.getPreferredSize();
	aLabel.setSize(prefSize.width, prefSize.height);

	return aLabel;
    }

    /**
     * Creates a non-editable, transparent JTextField that looks like a label
     * and shows the given keyValue.
     */
    public static JTextField createTextFieldLabel(String keyValue)
    {
        JTextField aTextField = new FocusableTextField(keyValue);
        // Turning off opacity and using a zero empty border removes the field's own background and
        // frame, so only the text shows, yet it remains a text field whose contents can be
        // selected.
        aTextField.setOpaque(false);
        aTextField.setBorder(new EmptyBorder(0, 0, 0, 0));
        aTextField.setSelectionColor(MedeMetalTheme.TEXT_AREA_BACKGROUND);
        aTextField.setForeground(MedeMetalTheme.TEXT_COLOR);
        aTextField.setFont(MedeMetalTheme.TEXT_FONT);
        aTextField.setHorizontalAlignment(SwingConstants.LEFT);
        // Read-only, so the user can select and copy the value but not change it.
        aTextField.setEditable(false);
        Dimension prefSize = aTextField.getPreferredSize();
        aTextField.setSize(prefSize.width, prefSize.height);

        return aTextField;
    }

    public static JTextArea createTextAreaLabel(String keyValue) {
        // The anonymous subclass overrides scrollRectToVisible so a scroll request from this label
        // is translated into the coordinates of an enclosing JViewport.
        JTextArea aLabel = new JTextArea(keyValue) {
            // scrolls the enclosing viewport, offsetting the rectangle by the
            // positions of any non-Swing containers in between
            public void scrollRectToVisible(Rectangle aRect) {
                // Starts from this component's offset in its parent, then adds the offset of each
                // container in between that is neither a JComponent nor a CellRendererPane, since
                // such containers cannot pass the request on themselves.
                int dx = getX();
                int dy = getY();
                Container parent = getParent();
                while (parent != null && !(parent instanceof JComponent) && !(parent instanceof CellRendererPane)) {
                    Rectangle bounds = parent.getBounds();
                    dx += bounds.x;
                    dy += bounds.y;
                    parent = parent.getParent();
                }
                // Only a JViewport receives the request; if the walk stops at any other JComponent
                // or a CellRendererPane, or runs out of parents, nothing scrolls. Example: a label
                // at (10, 40) in a plain AWT container at (0, 100) inside a viewport sends a
                // rectangle at y 0 as y 140.
                if (parent instanceof JViewport) {
                    aRect.x += dx;
                    aRect.y += dy;
                    ((JComponent) parent).scrollRectToVisible(aRect);
                    // The rectangle belongs to the caller, so the offsets are taken off again to
                    // hand it back unchanged.
                    aRect.x -= dx;
                    aRect.y -= dy;
                }
            }
        };
        aLabel.setOpaque(false);
        aLabel.setBorder(new EmptyBorder(0, 0, 0, 0));
        aLabel.setForeground(MedeMetalTheme.TEXT_COLOR);
        aLabel.setFont(MedeMetalTheme.TEXT_FONT);
        // With word wrapping on, the area acts as a multi-line label that breaks between words
        // once it is given less width.
        aLabel.setLineWrap(true);
        aLabel.setWrapStyleWord(true);
        aLabel.setEditable(false);
        Dimension prefSize = aLabel.getPreferredSize();

        // Measures the whole text as a single line in the area's font. For text 300 pixels wide
        // the size becomes 300 pixels, so nothing wraps until a layout narrows it. The height
        // still comes from the preferred size taken above.
        int maxWidth = SwingUtilities.computeStringWidth(Toolkit.getDefaultToolkit().getFontMetrics(aLabel.getFont()), aLabel.getText());

        aLabel.setSize(maxWidth, prefSize.height);
        return aLabel;
    }
    /**
     * Logon fields use the dedicated logon colours and border; both listeners are optional, and a
     * null one is simply not registered.
     */
    public static JTextField createLogonTextField(KeyListener kl, FocusListener fl) {
	JTextField aTextField = new JTextField();
	aTextField.setBackground(MedeMetalTheme.LOGON_TEXT_FIELD_BG);
	aTextField.setForeground(MedeMetalTheme.LOGON_TEXT_FIELD_FG);
	aTextField.setBorder(MedeMetalTheme.LOGON_TEXT_FIELD_BORDER);
	aTextField.setFont(MedeMetalTheme.TEXT_FONT);
	aTextField.setCaretColor(MedeMetalTheme.LOGON_TEXT_FIELD_FG);
	if (kl != null)
	    aTextField.addKeyListener(kl);
	if (fl != null)
	    aTextField.addFocusListener(fl);
	return aTextField;
    }
    /**
     * Same styling and optional listeners as createLogonTextField, but the field masks what is
     * typed.
     */
    public static JPasswordField createPasswordField(KeyListener kl, FocusListener fl) {
	JPasswordField aPasswordField = new JPasswordField();
	aPasswordField.setBackground(MedeMetalTheme.LOGON_TEXT_FIELD_BG);
	aPasswordField.setForeground(MedeMetalTheme.LOGON_TEXT_FIELD_FG);
	aPasswordField.setBorder(MedeMetalTheme.LOGON_TEXT_FIELD_BORDER);
	aPasswordField.setFont(MedeMetalTheme.TEXT_FONT);
	aPasswordField.setCaretColor(MedeMetalTheme.LOGON_TEXT_FIELD_FG);
	if (kl != null)
	    aPasswordField.addKeyListener(kl);
	if (fl != null)
	    aPasswordField.addFocusListener(fl);
	return aPasswordField;
    }

    public static JTextField createTextField() {
	return createTextField("");
    }

    /**
     * Builds an editable themed field. The caret takes the foreground colour, and selected text is
     * drawn in the field's background colour on the highlight colour, an inverted look.
     */
    public static JTextField createTextField(String keyValue) {
	JTextField aField = new JTextField(keyValue);
	aField.setBackground(MedeMetalTheme.TEXT_FIELD_BACKGROUND);
	aField.setForeground(MedeMetalTheme.TEXT_FIELD_FOREGROUND);
	aField.setFont(MedeMetalTheme.TEXT_FIELD_FONT);
	aField.setBorder(MedeMetalTheme.TEXT_FIELD_BORDER);
	aField.setCaretColor(MedeMetalTheme.TEXT_FIELD_FOREGROUND);
	aField.setSelectionColor(MedeMetalTheme.HIGHLIGHT_COLOR);
	aField.setSelectedTextColor(MedeMetalTheme.TEXT_FIELD_BACKGROUND);
	// Every released key is passed to MediaWorkspace.consumeKeyEvent. The MedeFocusListener uses
	// the default text-area borders, scrolls the field into view inside a viewport and puts the
	// caret at the end on focus.
	aField.addKeyListener(new KeyAdapter() { public void keyReleased(KeyEvent e) { MediaWorkspace.consumeKeyEvent(e); } });
	aField.addFocusListener(new MedeFocusListener(aField));
	return aField;
    }

    public static JTextArea createTextArea() {
	return createTextArea("");
    }

    public static JTextArea createTextArea(String keyValue) {
	// All styling comes from MedeBasicTextArea; the factory only adds the same released-key
	// forwarding as text fields, with no focus listener.
	JTextArea aTextArea = new MedeBasicTextArea(keyValue);
	aTextArea.addKeyListener(new KeyAdapter() { public void keyReleased(KeyEvent e) { MediaWorkspace.consumeKeyEvent(e); } });

	return aTextArea;
    }

    /**
     * Only the foreground and border are themed, and the box is sized to its preferred size like
     * the labels.
     */
    public static JCheckBox createCheckBox() {
	JCheckBox aCheckBox = new JCheckBox();
	aCheckBox.setForeground(MedeMetalTheme.CHECK_BOX_FOREGROUND);
	aCheckBox.setBorder(MedeMetalTheme.CHECK_BOX_BORDER);
	Dimension prefSize = aCheckBox.getPreferredSize();
	aCheckBox.setSize(prefSize.width, prefSize.height);

	return aCheckBox;
    }

    /**
     * Builds the standard rollover button, which is left-aligned, then replaces that alignment
     * with hAlign.
     */
    public static JButton createRolloverButton(String keyValue, String actionCmd, ActionListener buttonPress, int hAlign) {
	JButton aButton = createRolloverButton(keyValue, actionCmd, buttonPress);
	aButton.setHorizontalAlignment(hAlign);
	return aButton;
    }
    /**
     * With no action command or listener, the button only shows rollover styling until the caller
     * adds listeners.
     */
    public static JButton createRolloverButton(String keyValue) {
        return createRolloverButton(keyValue, null, null);
    }
    /**
     * RolloverButton receives a foreground, background and border for each of four states, in this
     * order: normal, rollover, pressed, disabled.
     */
    public static JButton createRolloverButton(String keyValue, String actionCmd, ActionListener buttonPress) {
	JButton aButton = new RolloverButton(keyValue,
	    MedeMetalTheme.ROLLOVER_BUTTON_FG,
	    MedeMetalTheme.ROLLOVER_BUTTON_BG,
	    MedeMetalTheme.ROLLOVER_BUTTON_BORDER,
	    MedeMetalTheme.ROLLOVER_BUTTON_ROLLOVER_FG,
	    MedeMetalTheme.ROLLOVER_BUTTON_ROLLOVER_BG,
	    MedeMetalTheme.ROLLOVER_BUTTON_ROLLOVER_BORDER,
	    MedeMetalTheme.ROLLOVER_BUTTON_PRESSED_FG,
	    MedeMetalTheme.ROLLOVER_BUTTON_PRESSED_BG,
	    MedeMetalTheme.ROLLOVER_BUTTON_PRESSED_BORDER,
	    MedeMetalTheme.ROLLOVER_BUTTON_DISABLED_FG,
	    MedeMetalTheme.ROLLOVER_BUTTON_DISABLED_BG,
	    MedeMetalTheme.ROLLOVER_BUTTON_DISABLED_BORDER);
	// The font is set before measuring, so the preferred size reflects the button font.
	aButton.setFont(MedeMetalTheme.BUTTON_FONT);
	Dimension prefSize = aButton.getPreferredSize();
	aButton.setSize(prefSize.width, prefSize.height);
        aButton.setHorizontalAlignment(SwingConstants.LEFT);
        // Opaque so the state backgrounds are painted; focus painting is off so no focus rectangle
        // is drawn over the text.
        aButton.setOpaque(true);

        aButton.setFocusPainted(false);
	// A null action command leaves the Swing default in place, and a null listener is skipped.
	if (actionCmd != null)
	    aButton.setActionCommand(actionCmd);
	if (buttonPress != null)
	    aButton.addActionListener(buttonPress);

	return aButton;
    }

    /**
     * Differs from the standard rollover button only in the normal state: highlight-coloured text
     * and a 1-pixel highlight line with 2 pixels of side padding, so it stands out before hover.
     * The rollover, pressed and disabled states use the standard theme values.
     */
    public static JButton createObviousRolloverButton(String keyValue, String actionCmd, ActionListener buttonPress, int hAlign) {
        JButton aButton = new RolloverButton(keyValue,
                MedeMetalTheme.HIGHLIGHT_COLOR,
                MedeMetalTheme.ROLLOVER_BUTTON_BG,
                BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(MedeMetalTheme.HIGHLIGHT_COLOR, 1),
                    BorderFactory.createEmptyBorder(0, 2, 0, 2)),
                MedeMetalTheme.ROLLOVER_BUTTON_ROLLOVER_FG,
                MedeMetalTheme.ROLLOVER_BUTTON_ROLLOVER_BG,
                MedeMetalTheme.ROLLOVER_BUTTON_ROLLOVER_BORDER,
                MedeMetalTheme.ROLLOVER_BUTTON_PRESSED_FG,
                MedeMetalTheme.ROLLOVER_BUTTON_PRESSED_BG,
                MedeMetalTheme.ROLLOVER_BUTTON_PRESSED_BORDER,
                MedeMetalTheme.ROLLOVER_BUTTON_DISABLED_FG,
                MedeMetalTheme.ROLLOVER_BUTTON_DISABLED_BG,
                MedeMetalTheme.ROLLOVER_BUTTON_DISABLED_BORDER);
        aButton.setFont(MedeMetalTheme.BUTTON_FONT);
        Dimension prefSize = aButton.getPreferredSize();
        aButton.setSize(prefSize.width, prefSize.height);
        aButton.setHorizontalAlignment(SwingConstants.LEFT);
        aButton.setOpaque(true);

        aButton.setFocusPainted(false);
        if (actionCmd != null)
            aButton.setActionCommand(actionCmd);
        if (buttonPress != null)
            aButton.addActionListener(buttonPress);

        // Applied last, so it overrides the LEFT set above and hAlign is the final alignment.
        aButton.setHorizontalAlignment(hAlign);

        return aButton;
    }    

    /**
     * The cast is needed because a bare null would match both the List and the Object[] overload.
     */
    public static JComboBox createDropDown() {
        return createDropDown((Object[])null);
    }
    /**
     * A null list falls back to the empty drop-down; otherwise the list is copied to an array in
     * its own order.
     */
    public static JComboBox createDropDown(List itemList) {
        if (itemList != null)
            return createDropDown(itemList.toArray());
        else
            return createDropDown();
    }
    @SuppressWarnings("unchecked")
    public static JComboBox createDropDown(Object[] itemArray) {
	JComboBox aBox;
	// A null or zero-length array gives a combo box with no items.
	if (itemArray!= null && itemArray.length != 0)
	aBox = new JComboBox(itemArray);
	else
	aBox = new JComboBox();

	aBox.setBackground(MedeMetalTheme.TEXT_AREA_BACKGROUND);
	aBox.setForeground(MedeMetalTheme.TEXT_AREA_FOREGROUND);
	// Uses the button font with the text-area colours.
	aBox.setFont(MedeMetalTheme.BUTTON_FONT);

	aBox.setBorder(MedeMetalTheme.DROP_DOWN_BORDER);
	
	// With our own ComboBox UI, the arrow button gets a focus
	// listener that switches the box's border on focus gain and loss.
	if(aBox.getUI() instanceof MedeMetalComboBoxUI) {
	    ((MedeMetalComboBoxUI)aBox.getUI()).getArrowButton().addFocusListener(
		new MedeFocusListener(
		    aBox,
		    MedeMetalTheme.DROP_DOWN_BORDER,
		    MedeMetalTheme.DROP_DOWN_FOCUS_BORDER
		)
	    );
	}
	
	// consume every released key except tab
	aBox.addKeyListener( new KeyAdapter() { public void keyReleased(KeyEvent e) { if (e.getKeyCode()!= KeyEvent.VK_TAB) { e.consume(); } } } );
	return aBox;
    }

    /**
     * Built on createDropDown, so the box keeps the theme, the arrow-button focus handling and the
     * key listener that consumes everything but Tab.
     */
    public static JComboBox createEditableDropDown(Vector choicesVector) {
        JComboBox aBox;
        if (choicesVector != null && choicesVector.size() > 0) {
            aBox = MedeComponentFactory.createDropDown(choicesVector.toArray());
        }
        else {
            aBox = MedeComponentFactory.createDropDown();
        }

        aBox.setEditable(true);
        ComboBoxEditor aComboEditor = aBox.getEditor();
        // Assumes the editor component is a JTextField; any other editor component type would
        // throw ClassCastException here.
        JTextField aField = (JTextField) aComboEditor.getEditorComponent();

        // When the editor field's parent is the combo box, this listener puts the text-area focus
        // and normal borders on the box rather than on the field.
        aField.addFocusListener( new MedeFocusListener(aField));

        // The field keeps a 1-pixel empty border as padding inside the box's border.
        aField.setBorder(new EmptyBorder(1, 1, 1, 1));
        aField.setForeground(MedeMetalTheme.TEXT_AREA_FOREGROUND);
        aField.setBackground(MedeMetalTheme.TEXT_AREA_BACKGROUND);
        aField.setFont(MedeMetalTheme.TEXT_AREA_FONT);
        aField.setSelectionColor(MedeMetalTheme.HIGHLIGHT_COLOR);
        aField.setSelectedTextColor(MedeMetalTheme.TEXT_AREA_BACKGROUND);
	    aField.setCaretColor(MedeMetalTheme.TEXT_AREA_FOREGROUND);

        // consume every key released in the editor except tab
        aField.addKeyListener( new KeyAdapter() { public void keyReleased(KeyEvent e) { if (e.getKeyCode()!= KeyEvent.VK_TAB) { e.consume(); } } } );

        return aBox;
    }

    /**
     * Like createDropDown but with the small drop-down font. Any non-null array, even an empty
     * one, goes to the array constructor.
     */
    @SuppressWarnings("unchecked")
    public static JComboBox createConstraintDropDown(Object[] itemArray) {
	JComboBox aBox;
	if (itemArray != null)
	    aBox = new JComboBox(itemArray);
	else
	    aBox = new JComboBox();
	
	aBox.setBackground(MedeMetalTheme.TEXT_AREA_BACKGROUND);
	aBox.setForeground(MedeMetalTheme.TEXT_AREA_FOREGROUND);
	aBox.setFont(MedeMetalTheme.SMALL_DROP_DOWN_BUTTON_FONT);

	aBox.setBorder(MedeMetalTheme.DROP_DOWN_BORDER);

	// With our own ComboBox UI, the arrow button gets a focus
	// listener that switches the box's border on focus gain and loss.
	if(aBox.getUI() instanceof MedeMetalComboBoxUI) {
	    ((MedeMetalComboBoxUI)aBox.getUI()).getArrowButton().addFocusListener(
		new MedeFocusListener(
		    aBox,
		    MedeMetalTheme.DROP_DOWN_BORDER,
		    MedeMetalTheme.DROP_DOWN_FOCUS_BORDER
		)
	    );
	}

	// consume every released key except tab
	aBox.addKeyListener( new KeyAdapter() { public void keyReleased(KeyEvent e) { if (e.getKeyCode()!= KeyEvent.VK_TAB) { e.consume(); } } } );
	return aBox;
    }

    /**
     * Goes through createDropDown(List), so the box keeps the arrow-button focus listener and key
     * handling. It then sets the theme font, colours and border and lays out the box's children.
     */
    public static JComboBox createLogonDropDown(List itemList) {
	JComboBox aBox = createDropDown (itemList);
	
	aBox.setFont(MedeMetalTheme.BUTTON_FONT);
	aBox.setBackground(MedeMetalTheme.TEXT_AREA_BACKGROUND);
	aBox.setForeground(MedeMetalTheme.TEXT_AREA_FOREGROUND);
	aBox.setBorder(MedeMetalTheme.DROP_DOWN_BORDER);
	aBox.doLayout();
	
	return aBox;
    }

    /**
     * Passes null for the tooltip and both listeners; with no disabled icon given, the chain ends
     * up using passiveIcon for the disabled state.
     */
    public static JButton createImageButton(Icon passiveIcon, Icon rolloverIcon, Icon pressedIcon, String actionCmd) {
	return createImageButton(passiveIcon, rolloverIcon, pressedIcon, actionCmd, null, null);
    }
    /**
     * Takes an explicit disabled icon, with no tooltip or listeners.
     */
    public static JButton createImageButton(Icon passiveIcon, Icon rolloverIcon, Icon pressedIcon, Icon disabledIcon, String actionCmd) {
        return createImageButton(passiveIcon, rolloverIcon, pressedIcon, disabledIcon, actionCmd, null, null, null);
    }

    public static JButton createImageButton(Icon passiveIcon, Icon rolloverIcon, Icon pressedIcon, String actionCmd, MouseListener mouseClick, ActionListener buttonPress) {
	return createImageButton(passiveIcon, rolloverIcon, pressedIcon, actionCmd, null, mouseClick, buttonPress);
    }

    /**
     * Passes passiveIcon as the disabled icon, so a disabled button looks the same as an idle one.
     */
    public static JButton createImageButton(Icon passiveIcon, Icon rolloverIcon, Icon pressedIcon, String actionCmd, String tooltip, MouseListener mouseClick, ActionListener buttonPress) {

        return createImageButton(passiveIcon, rolloverIcon, pressedIcon, passiveIcon, actionCmd, tooltip, mouseClick, buttonPress);
    }

    /**
     * All the image-button overloads end here. Each icon is optional, and a null one leaves the
     * default for that state.
     */
    public static JButton createImageButton(Icon passiveIcon, Icon rolloverIcon, Icon pressedIcon, Icon disabledIcon, String actionCmd, String tooltip, MouseListener mouseClick, ActionListener buttonPress) {
	JButton aButton = new JButton();
	if (passiveIcon != null)
	    aButton.setIcon(passiveIcon);
	if (rolloverIcon != null)
	    aButton.setRolloverIcon(rolloverIcon);
	if (pressedIcon != null)
	    aButton.setPressedIcon(pressedIcon);
        if (disabledIcon != null)
            aButton.setDisabledIcon(disabledIcon);
	// No focus ring, margin, border or content fill, so only the icons are painted.
	aButton.setFocusPainted(false);
	aButton.setMargin(new Insets(0,0,0,0));
	aButton.setBorderPainted(false);
	aButton.setContentAreaFilled(false);
	aButton.setBorder(null);
	if (tooltip != null)
	    aButton.setToolTipText(tooltip);
	if (mouseClick != null)
	    aButton.addMouseListener(mouseClick);
	// Set even when actionCmd is null.
	aButton.setActionCommand(actionCmd);
	if (buttonPress != null)
	    aButton.addActionListener(buttonPress);
	// Sized to the passive icon; with no passive icon the button keeps zero size until it is laid
	// out.
	if (passiveIcon != null)
	    aButton.setSize(passiveIcon.getIconWidth(), passiveIcon.getIconHeight());
	return aButton;
    }
}
