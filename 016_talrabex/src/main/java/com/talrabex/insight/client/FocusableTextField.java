package com.talrabex.insight.client;

import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;

//====================================================================
// CLASS: FocusableTextField
//====================================================================

public class FocusableTextField extends JTextField
{
	/**
	 * CONSTANT: DEFAULT_KEYMAP
	 * USAGE: The string name of the default keymap
	 */
	public static final String DEFAULT_KEYMAP = "default";

	/**
	 * Only Delete, Right and Left are bound; every other typed key falls through to the default
	 * key-typed action.
	 */
	static final JTextComponent.KeyBinding[] defaultBindings = {
		new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),DefaultEditorKit.deleteNextCharAction),
		new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0),DefaultEditorKit.forwardAction),
		new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0),DefaultEditorKit.backwardAction) };


	static
	{
		try
		{
			// Addkeymap registers the map under a shared name for the whole program, so this runs
			// once when the class loads.
			Keymap defkmap = addKeymap(DEFAULT_KEYMAP, null);
			defkmap.setDefaultAction(new DefaultEditorKit.DefaultKeyTypedAction());
			EditorKit kit = new DefaultEditorKit();
			// Binding names are resolved against the DefaultEditorKit actions; a name that the kit
			// does not offer is left unbound.
			loadKeymap(defkmap, defaultBindings, kit.getActions());
		}
		catch(Throwable t){t.printStackTrace();}
	}


	//----------------------------------------------------------------
	// CONSTRUCTOR: FocusableTextField
	//----------------------------------------------------------------

	public FocusableTextField()
	{
		super();
	}

	public FocusableTextField(String string)
	{
		super(string);
		setCaretPosition(0);

	}

	public FocusableTextField(Document document, String string, int columns)
	{
		super(document, string, columns);
		setCaretPosition(0);
	}

    /**
     * METHOD: requestFocus
     * USAGE:  Requests focus and then dispatches a focus-gained event
	 *   with the parent as its source.
     **/
	public void requestFocus()
	{
		super.requestFocus();
	    // As in the text area, the focus-gained event names the parent as its source rather than
	    // this field.
	    dispatchEvent(new FocusEvent(getParent(), FocusEvent.FOCUS_GAINED));
	}

    /**
     * METHOD: isManagingFocus
     * RETURNS: boolean, always false (the component does not manage focus itself)
     **/
	public boolean isManagingFocus() { return false; }

	public void setText(String text)
	{
		super.setText(text);
		// Resets the caret to the start after each change, so the beginning of the text stays
		// visible.
		setCaretPosition(0);
	}
}
