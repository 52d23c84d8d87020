package com.talrabex.insight.client;

import com.talrabex.insight.client.medemetal.MedeMetalComboBoxUI;
import com.talrabex.insight.client.medemetal.MedeMetalTheme;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspace;
import com.talrabex.insight.server.Debug;

import java.awt.Container;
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
 * <code>MedeComponentFactory</code> is responsible for creating all common MEDE Swing components for
 * the desktop.  It provides methods to create components with Media Workspace style and functionality.
 *
 *
 */
public class MedeComponentFactory
{
	/**
	 * Prints a debug message with 2 as the indent level.
	 *
	 * @param debugStr the debug message you want to have printed
	 */
	public static void debugOut(String debugStr)
	{
		debugOut(debugStr, 2);
	}

	/**
	 * Prints a debug message with the specified indent level.
	 *
	 * @param debugStr the debug message you want to have printed
	 * @param indentLevel the number of tabs to indent the message amongst other messages
	 */
	public static void debugOut(String debugStr, int indentLevel)
	{
		Debug.debugOut("MedeComponentFactory: " + debugStr, indentLevel);
	}

	/**
	 * Creates an empty label with MeDE styles set.
	 *
	 * @return JLabel with MeDE styles set.
	 */
	public static JLabel createLabel()
	{
		return createLabel("");
	}

	/**
	 * Creates an label with MeDE styles set with the given text.
	 *
	 * @param text to use as label text.
	 *
	 * @return JLabel with MeDE styles set and given label text.
	 */
	public static JLabel createLabel(String text)
	{
		JLabel label = new JLabel(text);

		label.setForeground(MedeMetalTheme.TEXT_COLOR);
		label.setFont(MedeMetalTheme.TEXT_FONT);

		label.setHorizontalAlignment(SwingConstants.LEFT);
		label.setVerticalAlignment(SwingConstants.CENTER);

		// Sizing from the preferred size lets the label be placed by callers that use absolute
		// positioning with no layout manager; the size reflects the text and font set just above.
		label.setSize(label.getPreferredSize());

		return label;
	}

	/**
	 * Basiclaly used to create a label from a text field.  This allows you to
	 * use the scrollRectToVisible on long labels.  This is very useful for long
	 * labels in non-resizing constrols.
	 * @param text the text to use
	 * @return Jtextfield thats physically a label
	 */
	public static JTextField createTextFieldLabel(String text)
	{
		// A read-only field stands in for a label so that long text can be scrolled into view with
		// scrollRectToVisible, which a JLabel cannot do.
		JTextField textField = new FocusableTextField(text);
		textField.setOpaque(false);
		textField.setBorder(new EmptyBorder(0, 0, 0, 0));
		// The selection color matches the text area background, so selecting text in this
		// non-editable field shows no visible highlight.
		textField.setSelectionColor(MedeMetalTheme.TEXT_AREA_BACKGROUND);
		textField.setForeground(MedeMetalTheme.TEXT_COLOR);
		textField.setFont(MedeMetalTheme.TEXT_FONT);
		textField.setHorizontalAlignment(SwingConstants.LEFT);
		textField.setEditable(false);
		// The size is taken after the font and empty border are set, so it reflects the final text
		// metrics.
		textField.setSize(textField.getPreferredSize());

		return textField;
	 }


	/**
	 * Basiclaly used to create a label from a text area.  This allows you to
	 * use the scrollRectToVisible on long labels.  This is very useful for long
	 * labels in non-resizing constrols.
	 * @param text the text to use
	 * @return JTextArea thats physically a label
	 */
	public static JTextArea createTextAreaLabel(String text)
	{
		JTextArea textArea = new JTextArea(text)
		{
			// Walks up through any non-Swing containers, adding each one's offset, so the
			// rectangle is expressed in the coordinates of the first JComponent ancestor.
			public void scrollRectToVisible(Rectangle rect)
			{
				int dx = getX();
				int dy = getY();
				Container cont = getParent();
				while (cont != null && !(cont instanceof JComponent)
						&& !(cont instanceof CellRendererPane))
				{
					 Rectangle bounds = cont.getBounds();
					 dx += bounds.x;
					 dy += bounds.y;
					 cont = cont.getParent();
				}
				// Scrolling is forwarded only when that ancestor is a JViewport; otherwise the
				// request is dropped rather than passed up the hierarchy.
				if (cont instanceof JViewport)
				{
					 // The rectangle is shifted into the viewport's coordinates for the call and
					 // shifted back afterwards, so the caller's Rectangle is left unchanged.
					 rect.x += dx;
					 rect.y += dy;
					 ((JComponent)(cont)).scrollRectToVisible(rect);
					 rect.x -= dx;
					 rect.y -= dy;
				}
			}
		};
		textArea.setOpaque(false);
		textArea.setBorder(new EmptyBorder(0, 0, 0, 0));
		textArea.setForeground(MedeMetalTheme.TEXT_COLOR);
		textArea.setFont(MedeMetalTheme.TEXT_FONT);

		// Word wrapping is on, but the width set below is that of the whole text on one line, so
		// the text only wraps once a caller makes the area narrower.
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);

		textArea.setEditable(false);
		// Width is the full single-line pixel width of the text in this font; height is the
		// preferred height. For example, text measuring 240 pixels gives a 240-pixel-wide area.
		textArea.setSize(SwingUtilities.computeStringWidth(Toolkit.getDefaultToolkit().getFontMetrics(textArea.getFont()), textArea.getText()), textArea.getPreferredSize().height);

		return textArea;
	}


	/**
	 * Creates an empty text field with MeDE logon styles set.  This method is most often used in
	 * the logon dialog.
	 *
	 * @param keyListener to add to the new text field.
	 * @param focusListener to add to the new text field.
	 *
	 * @return JTextField with MeDE styles set and given keyListener and focusListener set.
	 */
	public static JTextField createLogonTextField(KeyListener keyListener, FocusListener focusListener)
	{
		JTextField textField = new JTextField();
		textField.setBackground(MedeMetalTheme.LOGON_TEXT_FIELD_BG);
		textField.setForeground(MedeMetalTheme.LOGON_TEXT_FIELD_FG);
		textField.setBorder(MedeMetalTheme.LOGON_TEXT_FIELD_BORDER);
		textField.setFont(MedeMetalTheme.TEXT_FONT);
        textField.setCaretColor(MedeMetalTheme.LOGON_TEXT_FIELD_FG);

		// Null listeners are allowed and are simply not added.
		if (keyListener != null)
		{
			textField.addKeyListener(keyListener);
		}

		if (focusListener != null)
		{
			textField.addFocusListener(focusListener);
		}

		return textField;
	}

	/**
	 * Creates a password field with MeDE styles set.  This method is most often used in
	 * the logon dialog.
	 *
	 * @param keyListener to add to the new password field.
	 * @param focusListener to add to the new password field.
	 *
	 * @return JPasswordField with MeDE styles set and given keyListener and focusListener set.
	 */
	public static JPasswordField createPasswordField(KeyListener keyListener, FocusListener focusListener)
	{
		JPasswordField textField = new JPasswordField();
		textField.setBackground(MedeMetalTheme.LOGON_TEXT_FIELD_BG);
		textField.setForeground(MedeMetalTheme.LOGON_TEXT_FIELD_FG);
		textField.setBorder(MedeMetalTheme.LOGON_TEXT_FIELD_BORDER);
		textField.setFont(MedeMetalTheme.TEXT_FONT);
        textField.setCaretColor(MedeMetalTheme.LOGON_TEXT_FIELD_FG);


		// Null listeners are allowed and are simply not added.
		if (keyListener != null)
		{
			textField.addKeyListener(keyListener);
		}

		if (focusListener != null)
		{
			textField.addFocusListener(focusListener);
		}


		return textField;
	}

	/**
	 * Creates an empty text field with MeDE styles set.
	 *
	 * @return JTextField with MeDE styles set.
	 */
	public static JTextField createTextField()
	{
		return createTextField("");
	}

	/**
	 * Creates a text field with MeDE styles set with the given text.
	 *
	 * @param text to add to the new text field
	 *
	 * @return JTextField with MeDE styles set and given text.
	 */
	public static JTextField createTextField(String text)
	{
		JTextField textField = new JTextField(text);
		textField.setBackground(MedeMetalTheme.TEXT_FIELD_BACKGROUND);
		textField.setForeground(MedeMetalTheme.TEXT_FIELD_FOREGROUND);
		textField.setFont(MedeMetalTheme.TEXT_FIELD_FONT);
		textField.setBorder(MedeMetalTheme.TEXT_FIELD_BORDER);
        textField.setCaretColor(MedeMetalTheme.TEXT_FIELD_FOREGROUND);
		textField.setSelectionColor(MedeMetalTheme.HIGHLIGHT_COLOR);
		textField.setSelectedTextColor(MedeMetalTheme.TEXT_FIELD_BACKGROUND);


		// IMPORTANT!  Since this text field is "special" to the desktop application,
		// we need all of the application's accelerator keys to not be triggered while
		// it has focus.
		textField.addKeyListener(new KeyAdapter()
		{
			public void keyReleased(KeyEvent evt)
			{
				MediaWorkspace.consumeKeyEvent(evt);
			}
		});

		// This adds focus-driven styling, so every field from this factory reacts to focus the
		// same way.
		textField.addFocusListener(new MedeFocusListener(textField));

		return textField;
	}

	/**
	 * Creates an empty text area with MeDE styles set.
	 *
	 * @return JTextArea with MeDE styles set.
	 */
	public static JTextArea createTextArea()
	{
		return createTextArea("");
	}

	/**
	 * Creates a text area with MeDE styles set with the given text.
	 *
	 * @param text to add to the new text area
	 *
	 * @return JTextArea with MeDE styles set and given text.
	 */
	public static JTextArea createTextArea(String text)
	{
		// Styling comes from MedeBasicTextArea itself; only the key handling is added here.
		JTextArea textArea = new MedeBasicTextArea(text);

		// IMPORTANT!  Since this text area is "special" to the desktop application,
		// we need all of the application's accelerator keys to not be triggered while
		// it has focus.
		textArea.addKeyListener(new KeyAdapter()
		{
			public void keyReleased(KeyEvent evt)
			{
				MediaWorkspace.consumeKeyEvent(evt);
			}
		});

		return textArea;
	}

	/**
	 * Creates an empty check box with MeDE styles set.
	 *
	 * @return JCheckBox with MeDE styles set.
	 */
	public static JCheckBox createCheckBox()
	{
		JCheckBox checkBox = new JCheckBox();

		checkBox.setForeground(MedeMetalTheme.CHECK_BOX_FOREGROUND);
		checkBox.setBorder(MedeMetalTheme.CHECK_BOX_BORDER);

		// The size is taken after the border is set, so the border insets are included.
		checkBox.setSize(checkBox.getPreferredSize());

		return checkBox;
	}

	/**
	 * Creates a rollover button with convienent MeDE look and feel, and the given text used as its label.
	 *
	 * @param text to add to the new rollover button
	 *
	 * @return RolloverButton with MeDE styles set and given label text.
	 */
	public static JButton createRolloverButton(String text)
	{
		// Passing nulls leaves the action command and listener unset.
		return createRolloverButton(text, null, null);
	}

	/**
	 * Creates a rollover button with convienent MeDE look and feel, and the given text used as its label, and the
	 * given actionCommand and actionListener set.
	 *
	 * @param text to add to the new button
	 * @param actionCommand add to the new button
	 * @param listener to add to the new button
	 * @param horizontalAlignment to use for the text label
	 *
	 * @return JButton with MeDE styles set, and given label and actionCommand text and actionListener set.
	 */
	public static JButton createRolloverButton(String text, String actionCommand, ActionListener listener, int horizontalAlignment)
	{
		// The alignment is applied after the shared setup, which sets LEFT, so the caller's value
		// wins.
		JButton button = createRolloverButton(text, actionCommand, listener);
		button.setHorizontalAlignment(horizontalAlignment);

		return button;
	}

	/**
	 * Creates a rollover button with convienent MeDE look and feel, and the given text used as its label, and the
	 * given actionCommand and actionListener set.
	 *
	 * @param text to add to the new button
	 * @param actionCommand add to the new button
	 * @param listener to add to the new button
	 *
	 * @return JButton with MeDE styles set, and given label and actionCommand text and actionListener set.
	 */
	public static JButton createRolloverButton(String text, String actionCommand, ActionListener listener)
	{
		JButton button = new RolloverButton(text,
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
		button.setFont(MedeMetalTheme.BUTTON_FONT);


		// The preferred size is taken after the font is set but before the action command and
		// listener, which do not affect size.
		button.setSize(button.getPreferredSize());

		button.setHorizontalAlignment(SwingConstants.LEFT);

		// Opaque is needed so the background colors given to RolloverButton for each state are
		// actually painted.
		button.setOpaque(true);
		button.setFocusPainted(false);

		if (actionCommand != null)
		{
			button.setActionCommand(actionCommand);
		}

		if (listener != null)
		{
			button.addActionListener(listener);
		}

		return button;
	}

  /**
    * Creates a rollover button with convienent MeDE look and feel, and the given text used as its label, and the
    * given actionCommand and actionListener set, this method will mark the button text with an obvious border.
    *
    * @param text to add to the new button
    * @param actionCommand add to the new button
    * @param listener to add to the new button
    * @param horizontalAlignment to use for the text label
    *
    * @return JButton with MeDE styles set, and given label and actionCommand text and actionListener set.
    */
   public static JButton createObviousRolloverButton(String text, String actionCommand, ActionListener listener, int horizontalAlignment)
   {
     // Same as createRolloverButton, except that the normal state uses the highlight color for its
     // text and a one-pixel highlight line border with 2 pixels of horizontal padding.
     JButton button = new RolloverButton(text,
                                 MedeMetalTheme.HIGHLIGHT_COLOR,
                                 MedeMetalTheme.ROLLOVER_BUTTON_BG,
                                 BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(MedeMetalTheme.HIGHLIGHT_COLOR, 1), BorderFactory.createEmptyBorder(0,2,0,2)),
                                 MedeMetalTheme.ROLLOVER_BUTTON_ROLLOVER_FG,
                                 MedeMetalTheme.ROLLOVER_BUTTON_ROLLOVER_BG,
                                 MedeMetalTheme.ROLLOVER_BUTTON_ROLLOVER_BORDER,
                                 MedeMetalTheme.ROLLOVER_BUTTON_PRESSED_FG,
                                 MedeMetalTheme.ROLLOVER_BUTTON_PRESSED_BG,
                                 MedeMetalTheme.ROLLOVER_BUTTON_PRESSED_BORDER,
                                 MedeMetalTheme.ROLLOVER_BUTTON_DISABLED_FG,
                                 MedeMetalTheme.ROLLOVER_BUTTON_DISABLED_BG,
                                 MedeMetalTheme.ROLLOVER_BUTTON_DISABLED_BORDER);
     button.setFont(MedeMetalTheme.BUTTON_FONT);

     button.setSize(button.getPreferredSize());

     button.setHorizontalAlignment(SwingConstants.LEFT);

     button.setOpaque(true);
     button.setFocusPainted(false);

     if (actionCommand != null)
     {
         button.setActionCommand(actionCommand);
     }

     if (listener != null)
     {
         button.addActionListener(listener);
     }

     // Set last, so it overrides the LEFT alignment applied above.
     button.setHorizontalAlignment(horizontalAlignment);

     return button;
   }


	/**
	 * Creates an empty drop down combo box set to MeDE styles set.
	 *
	 * @return JComboBox with MeDE styles set.
	 */
	public static JComboBox createDropDown()
	{
		// The cast picks the array overload, since a bare null would match both the List and the
		// array versions.
		return createDropDown((Object[])null);
	}

	/**
	 * Creates drop down combo box set with MeDE styles set using the given items to initialize the drop down
	 * combo box elements.
	 *
	 * @param items to use to initialize the drop down combo box elements.
	 *
	 * @return JComboBox with MeDE styles set and given items as data elements.
	 */
	public static JComboBox createDropDown(List items)
	{
		// A null list falls back to an empty drop down instead of failing on toArray.
		if (items != null)
		{
			return createDropDown(items.toArray());
		}
		else
		{
			return createDropDown();
		}
	}

	/**
	 * Creates drop down combo box set with MeDE styles set using the given items to initialize the drop down
	 * combo box elements.
	 *
	 * @param items to use to initialize the drop down combo box elements
	 *
	 * @return JComboBox with MeDE styles set and given items as data elements
	 */
	public static JComboBox createDropDown(Object[] items)
	{
		JComboBox comboBox;

		if (items != null)
		{
			// Empty and null arrays both give an empty combo box built with the no-argument
			// constructor.
			if (items.length != 0)
			{
				comboBox = new JComboBox(items);
			}
			else
			{
				comboBox = new JComboBox();
			}
		}
		else
		{
			comboBox = new JComboBox();
		}

		comboBox.setBackground(MedeMetalTheme.TEXT_AREA_BACKGROUND);
		comboBox.setForeground(MedeMetalTheme.TEXT_AREA_FOREGROUND);
		comboBox.setFont(MedeMetalTheme.BUTTON_FONT);

		comboBox.setBorder(MedeMetalTheme.DROP_DOWN_BORDER);

		// The focus border is attached to the arrow button only when the Mede combo box UI is
		// installed; under any other UI no focus border is added.
		if (comboBox.getUI() instanceof MedeMetalComboBoxUI)
		{
			((MedeMetalComboBoxUI)comboBox.getUI()).getArrowButton().addFocusListener(new MedeFocusListener(comboBox, MedeMetalTheme.DROP_DOWN_BORDER,
				MedeMetalTheme.DROP_DOWN_FOCUS_BORDER));
		}

		// Every key release except Tab is consumed, so focus traversal still works but other keys
		// stop here.
		comboBox.addKeyListener(new KeyAdapter()
		{
			public void keyReleased(KeyEvent e)
			{
				if (e.getKeyCode() != KeyEvent.VK_TAB)
				{
					e.consume();
				}
			}
		});

		return comboBox;
	}


	/**
	 * Creates an editable drop down combo box set with MeDE styles set using the given items to initialize
	 * the drop down combo box elements.
	 *
	 * @param items to use to initialize the drop down combo box elements
	 *
	 * @return JComboBox with MeDE styles set and given items as data elements
	 */
	public static JComboBox createEditableDropDown(Vector items)
	{
		JComboBox comboBox;

		// Null or empty input gives an empty box; otherwise the items are copied into an array for
		// createDropDown.
		if (items != null && items.size() > 0)
		{
			comboBox = createDropDown(items.toArray());
		}
		else
		{
			comboBox = createDropDown();
		}

		comboBox.setEditable(true);
		// The cast assumes the editor component is a JTextField, which holds for the standard
		// combo box editor; with a custom editor it throws ClassCastException.
		JTextField comboBoxEditableTextField = (JTextField)comboBox.getEditor().getEditorComponent();
		comboBoxEditableTextField.addFocusListener(new MedeFocusListener(comboBoxEditableTextField));
		comboBoxEditableTextField.setBorder(new EmptyBorder(1,1,1,1));
		comboBoxEditableTextField.setForeground(MedeMetalTheme.TEXT_AREA_FOREGROUND);
		comboBoxEditableTextField.setBackground(MedeMetalTheme.TEXT_AREA_BACKGROUND);
		comboBoxEditableTextField.setFont(MedeMetalTheme.TEXT_AREA_FONT);
		comboBoxEditableTextField.setSelectionColor(MedeMetalTheme.HIGHLIGHT_COLOR);
		comboBoxEditableTextField.setSelectedTextColor(MedeMetalTheme.TEXT_AREA_BACKGROUND);
		comboBoxEditableTextField.setCaretColor(MedeMetalTheme.TEXT_AREA_FOREGROUND);

		// As with the combo box itself, every key release except Tab is consumed here in the
		// editor field.
		comboBoxEditableTextField.addKeyListener(new KeyAdapter()
		{
			public void keyReleased(KeyEvent e)
			{
				if (e.getKeyCode() != KeyEvent.VK_TAB)
				{
					e.consume();
				}
			}
		});



		return comboBox;
	}

	/**
	 * Creates drop down combo box set with MeDE styles set using the given items to initialize the drop down
	 * combo box elements.
	 *
	 * @param items to use to initialize the drop down combo box elements
	 *
	 * @return JComboBox with MeDE styles set and given items as data elements
	 */
	public static JComboBox createConstraintDropDown(Object[] items)
	{
		JComboBox comboBox;

		if (items != null)
		{
		  // Unlike createDropDown, an empty array is passed straight to the JComboBox constructor;
		  // only null selects the no-argument constructor.
		  comboBox = new JComboBox(items);
		}
		else
		{
		  comboBox = new JComboBox();
		}

		comboBox.setBackground(MedeMetalTheme.TEXT_AREA_BACKGROUND);
		comboBox.setForeground(MedeMetalTheme.TEXT_AREA_FOREGROUND);
		// This differs from createDropDown only in using the smaller drop-down font.
		comboBox.setFont(MedeMetalTheme.SMALL_DROP_DOWN_BUTTON_FONT);
		comboBox.setBorder(MedeMetalTheme.DROP_DOWN_BORDER);

		if (comboBox.getUI() instanceof MedeMetalComboBoxUI)
		{
		  ((MedeMetalComboBoxUI)comboBox.getUI()).getArrowButton().addFocusListener(new MedeFocusListener(comboBox, MedeMetalTheme.DROP_DOWN_BORDER,
			  MedeMetalTheme.DROP_DOWN_FOCUS_BORDER));
		}

		comboBox.addKeyListener(new KeyAdapter()
		{
			public void keyReleased(KeyEvent e)
			{
				if (e.getKeyCode() != KeyEvent.VK_TAB)
				{
					e.consume();
				}
			}
		});

		return comboBox;
	}

	/**
	 * Creates and initializes a <code>JComboBox</code> for use by the logon dialog.
	 *
	 * @param items to use to initialize the drop down combo box elements
	 *
	 * @return drop down combo box with style set and given items as data elements.
	 */
	public static JComboBox createLogonDropDown(List items)
	{
		JComboBox comboBox = createDropDown(items);

		// The font, colors and border are set again after createDropDown; doLayout then lays out
		// the children against the new font.
		comboBox.setFont(MedeMetalTheme.BUTTON_FONT);

		comboBox.setBackground(MedeMetalTheme.TEXT_AREA_BACKGROUND);
		comboBox.setForeground(MedeMetalTheme.TEXT_AREA_FOREGROUND);
		comboBox.setBorder(MedeMetalTheme.DROP_DOWN_BORDER);

		comboBox.doLayout();

		return comboBox;
	}

	/**
	 * Creates a button that will use images for all states.  Images must be 3 seperate
	 * instances depending on the state, but may be all the same image if they need to be.
	 *
	 * @param Icon - icon to use for normal state
	 * @param Icon - icon to use for rollOver state.
	 * @param Icon - icon to use for pressed state.
	 * @param String -the action command to assign this button
	 *
	 * @return the new button object
	 */
	public static JButton createImageButton(Icon normalIcon, Icon rollOverIcon,
		Icon pressedIcon, String actionCommand)
	{
		return createImageButton(normalIcon, rollOverIcon, pressedIcon, actionCommand,
			null, null);
	}

	/**
	 * Creates a button that will use images for all states.  Images must be 3 seperate
	 * instances depending on the state, but may be all the same image if they need to be.
	 *
	 * @param Icon - icon to use for normal state
	 * @param Icon - icon to use for rollOver state.
	 * @param Icon - icon to use for pressed state.
	 * @param Icon - icon to use for disabled state.
	 * @param String -the action command to assign this button
	 *
	 * @return the new button object
	 */
	public static JButton createImageButton(Icon normalIcon, Icon rollOverIcon,
		Icon pressedIcon, Icon disabledIcon, String actionCommand)
	{
		return createImageButton(normalIcon, rollOverIcon, pressedIcon, disabledIcon,
			actionCommand, null, null, null);
	}

	/**
	 * Creates a button that will use images for all states.  Images must be 3 seperate
	 * instances depending on the state, but may be all the same image if they need to be.
	 *
	 * @param Icon - icon to use for normal state
	 * @param Icon - icon to use for rollOver state.
	 * @param Icon - icon to use for pressed state.
	 * @param String - the action command to assign this button
	 * @param MouseListener - the listener that deals with mouse actions on this button.
	 * @param ActionListener - the listener that deals with keyboard actions on this button.
	 *
	 * @return the new button object
	 */
	public static JButton createImageButton(Icon normalIcon, Icon rollOverIcon,
		Icon pressedIcon, String actionCommand, MouseListener mouseListener, ActionListener actionListener)
	{
		return createImageButton(normalIcon, rollOverIcon, pressedIcon,	actionCommand,
			null, mouseListener, actionListener);
	}

	/**
	 * Creates a button that will use images for all states.  Images must be 3 seperate
	 * instances depending on the state, but may be all the same image if they need to be.
	 *
	 * @param Icon - icon to use for normal and disabled state
	 * @param Icon - icon to use for rollOver state.
	 * @param Icon - icon to use for pressed state.
	 * @param String - the action command to assign this button
	 * @param String - the tooltip to set for this button if needed
	 * @param MouseListener - the listener that deals with mouse actions on this button.
	 * @param ActionListener - the listener that deals with keyboard actions on this button.
	 *
	 * @return the new button object
	 */
	public static JButton createImageButton(Icon normalIcon, Icon rollOverIcon,
		Icon pressedIcon, String actionCommand, String toolTip, MouseListener mouseListener, ActionListener actionListener)
	{
		// The normal icon is also used as the disabled icon, so a disabled button looks the same
		// as an enabled one.
		return createImageButton(normalIcon, rollOverIcon, pressedIcon, normalIcon,
			actionCommand, toolTip,  mouseListener,  actionListener);
	}

	/**
	 * Creates a button that will use images for all states.  Images must be 3 seperate
	 * instances depending on the state, but may be all the same image if they need to be.
	 *
	 * @param Icon - icon to use for normal state
	 * @param Icon - icon to use for rollOver state.
	 * @param Icon - icon to use for pressed state.
	 * @param Icon - icon to use for disabled state.
	 * @param String - the action command to assign this button
	 * @param String - the tooltip to set for this button if needed
	 * @param MouseListener - the listener that deals with mouse actions on this button.
	 * @param ActionListener - the listener that deals with keyboard actions on this button.
	 *
	 * @return the new button object
	 */
	public static JButton createImageButton(Icon normalIcon, Icon rollOverIcon,
		Icon pressedIcon, Icon disabledIcon, String actionCommand, String toolTip, MouseListener mouseListener,
		ActionListener actionListener)
	{
		JButton imageButton = new JButton();

		if (normalIcon != null)
		{
		  imageButton.setIcon(normalIcon);
		}
		if (rollOverIcon != null)
		{
		  imageButton.setRolloverIcon(rollOverIcon);
		}
		if (pressedIcon != null)
		{
		  imageButton.setPressedIcon(pressedIcon);
		}

		if (disabledIcon != null)
		{
		  imageButton.setDisabledIcon(disabledIcon);
		}

		imageButton.setFocusPainted(false);
		imageButton.setMargin(new Insets(0, 0, 0, 0));
		imageButton.setBorderPainted(false);
		// Turning off the border, margin, content fill and focus paint leaves only the icons
		// visible.
		imageButton.setContentAreaFilled(false);

		imageButton.setBorder(null);

		if (toolTip != null)
		{
			imageButton.setToolTipText(toolTip);
		}

		if (mouseListener != null)
		{
			imageButton.addMouseListener(mouseListener);
		}

		// Unlike the listener, the action command is set even when it is null.
		imageButton.setActionCommand(actionCommand);

		if (actionListener != null)
		{
			imageButton.addActionListener(actionListener);
		}

		// The button is sized to the normal icon, so normalIcon must not be null here even though
		// the checks above allow a null.
		imageButton.setSize(normalIcon.getIconWidth(), normalIcon.getIconHeight());

		return imageButton;
	}

}
