package com.talrabex.insight.client;

import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.Keymap;

/**
 * JTextField tweaked so when focus is granted, focus is NOT actually on the text field itself,
 * but rather on the parent component.
 * <P>
 */
public class FocusableTextField extends JTextField
{

    // Constants

	public static final String DEFAULT_KEYMAP = "default";

	// Class Members

	static final KeyBinding[] defaultBindings = {
	    new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), DefaultEditorKit.deleteNextCharAction),
		new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), DefaultEditorKit.forwardAction),
		new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), DefaultEditorKit.backwardAction)
	};
    // Trick to get the defaults installed.  If this fails, it's likely evidence of some
    // problem (not in loading the bindings themselves, but elsewhere in the editor package).
    static
    {
        try
        {
            // Runs once per class load; addKeymap and loadKeymap are static JTextComponent
            // methods, so the keymap is shared by all text components.
            Keymap k = addKeymap(DEFAULT_KEYMAP, null);
            k.setDefaultAction(new DefaultEditorKit.DefaultKeyTypedAction());
            EditorKit kit = new DefaultEditorKit();
            Action[] acts = kit.getActions();
            loadKeymap(k, defaultBindings, acts);
        } catch (Throwable e)
        {
			// Any failure is only printed; fields are still created, but without these bindings.
			e.printStackTrace();
        }
    }

	// Class Methods

	/**
	 * Constructor
	 */
	public FocusableTextField()
	{
		super();
	}

	/**
	 * Constructor
	 *
	 * @param _text
	 */
	public FocusableTextField(String _text)
	{
		super(_text);
		setCaretPosition(0);
	}

	public FocusableTextField(Document _text, String _textSting, int _int )
	{
		super(_text, _textSting, _int);

		setCaretPosition(0);
	}


	/**
	 * Override JTextField requestFocus with a method makes an
	 * env event indicating that the container has gained focus,
	 * it doesn't fire up a caret.
	 */
	public void requestFocus()
	{
		super.requestFocus();
		// Also sends a focus-gained event with the parent as source, so the container reacts as
		// though it had focus.
		dispatchEvent(new FocusEvent(getParent(), FocusEvent.FOCUS_GAINED, false));
	}

	public boolean isManagingFocus()
	{
		return(false);
	}

	public void setText(String _text)
	{
		super.setText(_text);
		// Text is always shown from its start after being replaced.
		setCaretPosition(0);
	}
}
