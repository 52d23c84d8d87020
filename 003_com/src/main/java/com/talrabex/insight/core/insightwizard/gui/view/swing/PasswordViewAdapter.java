/*
 * Wraps a JPasswordField as a view adapter whose text flows both ways between the field and a
 * bound setter. setText writes into the field. While the adapter is activated and a setter exists,
 * the adapter listens to the field's document, and each document event goes to handleFieldUpdate.
 * That method either trims input longer than "maxlength" or passes the whole text to the setter.
 * The inUpdate flag is shared by both directions, so text written by setText is not echoed to the
 * setter, and a setText call made while the setter runs is ignored. The "subset" attribute drives
 * evaluate for the Switchable interface.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.iface.Style;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIMapManager;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.Password;
import com.talrabex.insight.core.insightwizard.gui.iface.Switchable;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.util.SelectableString;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;
import com.talrabex.insight.core.util.IntegerRange;

import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * The javax.swing.JPasswordField-based implementation of Password.
 */
public class PasswordViewAdapter extends EnabledObjectViewAdapter implements Password, Switchable, DocumentListener
{
    protected JTextComponent jTextComponent;

    /**
     * A value of -1 means no length limit. Otherwise the value comes from the "maxlength"
     * attribute through Integer.decode, so "0x10" and "020" both give 16, and a non-numeric value
     * throws from the constructor.
     */
    protected int maxLength = -1;
    /**
     * Re-entry guard shared by both setText methods and handleFieldUpdate; it is true only while
     * one of them is writing.
     */
    protected boolean inUpdate = false;
	protected String activeSubset= null;

    static
    {
        // Runs once, when the class loads, and changes the global UIManager default for this key,
        // so it affects every component that reads it, not only password fields.
        UIManager.put("TextField.inactiveBackground", UIMapManager.getStyle("textfield").getDisabledBackground());
    }

    public PasswordViewAdapter(UINode uiNode)
    {
        super(uiNode);
		activeSubset = getAttribute("subset");

        String maxLen = getAttribute("maxlength");
        if (maxLen != null)
            maxLength = Integer.decode(maxLen).intValue();
    }

    public void createUIComponent()
        throws InsightWizardException
    {
        setJComponent(createComponent());
        // Makes disabled text the same colour as enabled text; applyStyle later replaces this with
        // the style's disabled foreground.
        getJPasswordField().setDisabledTextColor(getJPasswordField().getForeground());
    }

    /**
     * Overridable factory; getJPasswordField casts the result, so an override must still return a
     * JPasswordField.
     */
    protected JComponent createComponent()
    {
        return new JPasswordField();
    }


    public JPasswordField getJPasswordField()
    {
        return (JPasswordField)getJComponent();
    }

    public void setText(String text)
    {
        // While inUpdate is set, the call is dropped without effect, for example when the setter
        // called from handleFieldUpdate calls back into setText.
        if (inUpdate == false)
        {
            inUpdate = true;
            // The document events this fires reach handleFieldUpdate, which returns at once
            // because inUpdate is true, so the setter is not called back.
            getJPasswordField().setText(text);
            // move the caret to the start so no text stays selected
            getJPasswordField().setCaretPosition(0);
            inUpdate = false;
        }
    }

    public void setText(SelectableString text)
    {
        if (inUpdate == false)
        {
            inUpdate = true;
            getJPasswordField().setText(text.toString());
            // move the caret to the start so no text stays selected
            getJPasswordField().setCaretPosition(0);

            // The selection is applied after the caret reset; a range of 2 to 5 selects offsets 2
            // up to 5, with the range's maximum used as the end offset.
            IntegerRange selectedRange = text.getSelectedRange();
            if (selectedRange != null)
            {
                getJPasswordField().select(selectedRange.getMinValue(), selectedRange.getMaxValue());
            }
            inUpdate = false;
        }
    }

    public String getText()
    {
        return getJPasswordField().getText();
    }

    protected boolean isFocusable()
    {
        return true;
    }

    protected Style applyStyle()
    {
        Style style = super.applyStyle();
        // Replaces the disabled text colour set in createUIComponent with the styled one.
        getJPasswordField().setDisabledTextColor(style.getDisabledForeground());
        return style;
    }

    protected Border getBorderStyle()
    {
        return InsightWizardUtils.getBorderStyle("lowered");
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // Enabled fields get the lowered border and the normal background; disabled fields lose
        // the border and take the style's disabled background.
        if (enabled == true)
        {
            getJPasswordField().setBorder(getBorderStyle());
            getJPasswordField().setBackground(getStyle().getBackground());
        }
        else
        {
            getJPasswordField().setBorder(null);
            getJPasswordField().setBackground(getStyle().getDisabledBackground());
        }
    }

        // for the Switchable interface
        public boolean evaluate(String match)
        {
                // False when no "subset" attribute was given; otherwise the match must be an
                // exact, case-sensitive equal.
                return ((activeSubset != null) && activeSubset.equals(match));
        }

    public void onActivate(IWEventBase event)
        throws InsightWizardException
    {
        super.onActivate(event);
       // The listener is added only when a setter exists, and onDeactivate removes it under the
       // same test.
       if (hasSetterMethod())
            getJPasswordField().getDocument().addDocumentListener(this);
    }

    public void onDeactivate(IWEventBase event)
        throws InsightWizardException
    {
		if (hasSetterMethod())
            getJPasswordField().getDocument().removeDocumentListener(this);
    }

	private void handleFieldUpdate(final DocumentEvent e)
	{
		// Skips events caused by setText, or by the trimming below, while a write is in progress.
		if (inUpdate == true)
			return;

		if (hasSetterMethod() == false)
			return;

		try
		{
			// if we have a max length
			final int length = e.getDocument().getLength ();
			// Swing forbids changing a document from inside its own listener notification, so the
			// removal is queued on the event thread. With maxLength 8 and length 11, it removes 3
			// characters from offset 8. The removal fires removeUpdate, which comes back here with
			// length 8 and then reaches the setter, so over-long text never reaches the setter.
			if ((maxLength > -1) && (length > maxLength))
			{
				// schedule this to happen later
				SwingUtilities.invokeLater(new Runnable ()
				{
					public void run ()
					{
						try
						{
							// remove excess here
							e.getDocument().remove(maxLength, length - maxLength);
						}
						catch (BadLocationException ble)
						{ /* just return */ }
					}
				});
			}
			else
			{
				// set the setter
				inUpdate = true;
				try
				{
					// The setter always receives the whole current text, not just the inserted or
					// removed part.
					setViaSetterMethod(new Object[]{e.getDocument().getText(0, length)});
				}
				finally
				{
					// Reset in finally so that a failing setter cannot leave the field ignoring
					// all later edits.
					inUpdate = false;
				}
			}
		}
		catch (Throwable t)
		{
			// Every failure, including setter errors, is logged under "textfield" and not thrown
			// back into the document's notification.
			logException("textfield", t);
		}
	}

	// required by DocumentListener
	public void insertUpdate(final DocumentEvent e)
	{
		// All three notifications take the same path, so attribute-only changes also push the full
		// text to the setter.
		handleFieldUpdate(e);
	}

	// required by DocumentListener
	public void removeUpdate(final DocumentEvent e)
	{
		handleFieldUpdate(e);
	}

	// required by DocumentListener
	public void changedUpdate(final DocumentEvent e)
	{
		handleFieldUpdate(e);
	}

}
