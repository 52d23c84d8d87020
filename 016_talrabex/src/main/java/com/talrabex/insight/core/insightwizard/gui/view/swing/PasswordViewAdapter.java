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
 *  I implement the Password interface for iw.jar, by extending
 *  EnabledObjectViewAdapter and using a JPasswordField.
 */
public class PasswordViewAdapter
		extends EnabledObjectViewAdapter
		implements Password, Switchable, DocumentListener
{
	/**
	 * Runs once per class load, so every JPasswordField made after it takes its inactive
	 * background from the "textfield" style.
	 */
	static
	{
		UIManager.put("TextField.inactiveBackground", UIMapManager.getStyle("textfield").getDisabledBackground());
	}

	protected JTextComponent jTextComponent;
	/**
	 * A value of -1 means no length limit; otherwise it comes from the "maxlength" attribute.
	 */
	protected int maxLength = -1;
	/**
	 * Guards against re-entry, so that text written into the field by setText does not get pushed
	 * back through the setter method.
	 */
	protected boolean inUpdate = false;
	protected String activeSubset = null;

	/**
	 *  Sole constructor for this class.
	 *
	 * @param  iObj  The UINode that has this ViewAdapter wrapped around it.
	 */
	public PasswordViewAdapter(UINode iObj){

		super(iObj);
		activeSubset = getAttribute("subset");
		String maxLen = getAttribute("maxlength");
                if (maxLen != null)
                {
                	// Integer.decode accepts decimal, hex ("0x10") and octal ("010") forms, and it
                	// throws NumberFormatException on text that is not a number.
                	maxLength = Integer.decode(maxLen).intValue();
                }
        }

	/**
	 *  Creates my PasswordField for this ViewAdapter, putting it in my JComponent.
	 *
	 * @exception  InsightWizardException  If the UINode Model has not had its
	 *                        Model object set yet.
	 */
	public void createUIComponent() throws InsightWizardException
        {
        	setJComponent(createComponent());
                // Makes disabled text look the same as enabled text until applyStyle replaces this
                // colour with the style's own value.
                getJPasswordField().setDisabledTextColor(getJPasswordField().getForeground());
        }

	/**
	 *  Creates and returns my PasswordField for this ViewAdapter
	 *
	 * @return  My PasswordField for this ViewAdapter
	 */
        protected JComponent createComponent()
        {
        	JPasswordField pw = new JPasswordField();
                return pw;
        }

	/**
	 *  Returns my PasswordField Component.
	 *
	 * @return  My PasswordField Component.
	 */
	public JPasswordField getJPasswordField()
	{
		return (JPasswordField)getJComponent();
	}

	/**
	 *  Sets the contents of my JPasswordField to iContents.
	 *
	 * @param  iContents  the content to be set.
	 */
	public void setText(String iContents)
	{
            if(!inUpdate){
                inUpdate = true;
	        getJPasswordField().setText(iContents);
                // Moves the caret back to the start so the field does not open scrolled to the end
                // of the new text.
                getJPasswordField().setCaretPosition(0);
    		inUpdate = false;
            }
	}

	/**
	 *  Sets the String and selection range of  my text field
	 *
	 * @param  iContents  A SelectableString containing text for my JPasword
	 *                    field and an optional selection range.
	 */
	public void setText(SelectableString iContents)
	{
           if (!inUpdate) {
               inUpdate = true;
               getJPasswordField().setText(iContents.toString());
               getJPasswordField().setCaretPosition(0);
               IntegerRange selectedRange = iContents.getSelectedRange();
               if (selectedRange != null) {
                  // The selection is applied after the caret reset, because setting the caret
                  // would otherwise clear it.
                  getJPasswordField().select(
                      selectedRange.getMinValue(),
                      selectedRange.getMaxValue()
                  );
               }
               inUpdate = false;
           }
	}

	/**
	 *  Returns the current contents of my JPaswordField.
	 *
	 * @return  The current contents of my JPaswordField.
	 */
	public String getText()
	{
		return getJPasswordField().getText();
	}

        /**
	 *  Gets the focusable attribute of the PasswordFieldViewAdapter.
	 *
	 * @return  True if the UINode / JPasswordField can gain the focus.
	 */
        protected boolean isFocusable()
        {
        	return true;
        }

	/**
	 *  Sets the Style attribute of my object.  Also sets the disabled text
	 *  color from the style info.
	 *
	 * @return  The style that was set.
	 */
        protected Style applyStyle()
        {
                Style s = super.applyStyle();
                getJPasswordField().setDisabledTextColor(s.getDisabledForeground());
                return s;
	}

	/**
	 *  Returns the Border Style for my Field
         *
	 * @return  The Border for this object.
	 */
	protected Border getBorderStyle() {
                return InsightWizardUtils.getBorderStyle("lowered");
	}

	/**
	 *  Enables or disables my password field. If it is disabled, it is drawn
	 *  without a border and with the disabled background, otherwise it is drawn
	 *  with the border and background based on its style.<p>
	 *
	 *  @param  yorn  If true, enable this UIComponent, otherwise disable it.
	 */
	public void setEnabled(boolean yorn)
	{
		super.setEnabled(yorn);

		if (yorn) {
			// enable it
			getJPasswordField().setBorder(getBorderStyle());
			// An enabled field gets the lowered border and the normal style background, and a
			// disabled field gets no border and the disabled background.
			getJPasswordField().setBackground(getStyle().getBackground());
		} else {
			// disable it
			getJPasswordField().setBorder(null);
			getJPasswordField().setBackground(getStyle().getDisabledBackground());
		}
	}

        public boolean evaluate(String subset) {
            // True only when this field has a "subset" attribute that equals the given name
            // exactly; a null subset never matches.
            return (this.activeSubset != null) && (this.activeSubset.equals(subset));
        }

        public void onActivate(IWEventBase ev) throws InsightWizardException {
            super.onActivate(ev);
            if(this.hasSetterMethod()) {
                // The document listener is added only when there is a setter to push text into,
                // and onDeactivate removes it under the same test.
                getJPasswordField().getDocument().addDocumentListener(this);
            }
        }

        public void onDeactivate(IWEventBase ev) throws InsightWizardException {
            if(this.hasSetterMethod()) {
                getJPasswordField().getDocument().removeDocumentListener(this);
            }
        }

        private void handleFieldUpdate(final DocumentEvent e) {
            // Skips events raised by our own setText calls, and events that arrive while the
            // setter call below is running.
            if(!this.inUpdate && this.hasSetterMethod()) {
                try {
                    final int length = e.getDocument().getLength();
                    // Text that is too long is not pushed to the model. The trim is deferred,
                    // because a document cannot be changed from inside its own listener callback.
                    // The removal then fires another event, which pushes the trimmed text.
                    // Example: with maxLength 8 and 10 characters, 2 are removed starting at
                    // offset 8.
                    if ((maxLength > -1) && (length > maxLength)) {
                        // trim the text back to the maximum length
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                try {
                                    e.getDocument().remove(maxLength, length-maxLength);
                                } catch (BadLocationException e1) {
                                }
                            }
                        });
                    } else {
                        this.inUpdate = true;
                        try {
                            this.setViaSetterMethod(new Object[] {e.getDocument().getText(0,length)});
                        } finally {
                            this.inUpdate = false;
                        }
                    }
                } catch (Throwable t) {
                    // Any failure here, including one thrown by the setter, is logged and not
                    // rethrown into Swing's event dispatch.
                    logException("textfield", t);
                }
            }
        }

        public void insertUpdate(DocumentEvent e) {
            handleFieldUpdate(e);
        }

        public void removeUpdate(DocumentEvent e) {
            handleFieldUpdate(e);
        }

        public void changedUpdate(DocumentEvent e) {
            handleFieldUpdate(e);
        }
}
