package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.iface.Style;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIMapManager;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.Switchable;
import com.talrabex.insight.core.insightwizard.gui.iface.TextField;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.util.SelectableString;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;
import com.talrabex.insight.core.util.IntegerRange;

import java.awt.Dimension;
import java.awt.Insets;
import java.nio.CharBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
  * A ViewAdapter reflecting the visual representation characteristics of a TextField.  This functionality can be easily expanded to support derivatives such as Password or 
  * Credit Card fields.  This adapter supports the field formatting on a text field via the editmask attribute.
  *
  */
public class TextFieldViewAdapter extends EnabledObjectViewAdapter implements DocumentListener, TextField, Switchable
{
	/**
	 * Runs once, when the class is loaded, so the inactive background is set for every text field
	 * in the Swing defaults.
	 */
	static
	{
		UIManager.put("TextField.inactiveBackground", UIMapManager.getStyle("textfield").getDisabledBackground());
	}

	protected JTextComponent jTextComponent;

	/**
	 * -1 means no length limit; handleFieldUpdate treats any value of -1 or less as unlimited.
	 */
	protected int maxLength = -1;

	/** User defined mask governing valid entry characters (if any) */
	protected Pattern charMask = null;

	/** flag variable used to prevent the GUI from recursively pushing updates */
	protected boolean inUpdate = false;

	protected JScrollPane scrollPane = null; // used for multiline

	/**
	 * The subset name is read once in the constructor and compared by evaluate.
	 */
	protected String activeSubset = null;

	// support for exact caret position for an updated field
	protected IntegerRange selectedRange = null;

	/**
	  * Overridden constructor, extracts the subset value early from the parsertree
	  *
	  * @param uiNode the node this adapter renders
	  */
	public TextFieldViewAdapter(UINode uiNode)
	{
		super(uiNode);

		activeSubset = getAttribute("subset");
	}// end TextFieldViewAdapter(UINode)


	/** Overriding method which creates the JComponent for this type of view */
	public void createUIComponent() throws InsightWizardException
	{
		setJComponent(createComponent());

		// keep disabled text in the normal foreground colour
		getJTextComponent().setDisabledTextColor(getJTextComponent().getForeground());
	}// end createUIComponent()


	/**
	  * Constructs and returns the JTextComponent for this text field instance.
	  * <br> The type of JTextComponent returned depends upon the value of the attribute "wrap"
	  * as defined in the ParserTreeElement source.
	  * If wrap == true, a JTextArea is used with line wrap enabled, otherwise a JTextField governed by the "align" attribute
	  *
	  * @return New JComponent instance
	  */
	protected JComponent createComponent()
	{
		boolean lineWrap = new Boolean(getAttribute("wrap")).booleanValue();
		// The maxlength attribute must hold an integer; a missing or non-numeric value throws
		// NumberFormatException here.
		maxLength = Integer.parseInt(getAttribute("maxlength"));

		// The anonymous subclass applies only to the JTextField branch; a wrapping field is a
		// plain JTextArea.
		jTextComponent = lineWrap ? new JTextArea() : new JTextField()
		{
			public void setCaretPosition(int np)
			{
					super.setCaretPosition(np);
			}

			public void moveCaretPosition(int np)
			{
				try
				{
					// moveCaretPosition can throw IllegalArgumentException for a position outside
					// the text; that exception is swallowed so setText can restore a selection
					// without failing.
					super.moveCaretPosition(np);
				}
				catch (IllegalArgumentException exc)
				{
					if (exc == null)
					{
						exc.printStackTrace();
					}
				}
			}
			};

		// typeable
		jTextComponent.setEditable(true);

		//
		//  horizontal alignment set...
		if(!lineWrap)
		{
			JTextField tf = (JTextField)jTextComponent;
			tf.setHorizontalAlignment(InsightWizardUtils.parseAlignmentString(getAttribute("align")));
		}

		//
		//  setup character mask if the user has used the editmask attribute
		String strCharMask = getUINode().getParserTreeElement().searchAttributeList("editmask");

		if(strCharMask != null)
		{
			// The mask is matched against one character at a time, so it has to describe a single
			// character. For example "[0-9]" admits digits only, and DOTALL lets "." match line
			// breaks.
			charMask = Pattern.compile(strCharMask, Pattern.DOTALL);

			// Replacing the document means editmask text filtering happens at insert time, before
			// any document listener sees the change.
			jTextComponent.setDocument(new PlainDocument()
			{
				public void insertString(int offset, String str, AttributeSet attrs) throws BadLocationException
				{
					// inserted string - check each char against the mask
					boolean pass = true;
					char[] in = str.toCharArray();
					for(int i = 0;  i < in.length; i++)
					{
						CharBuffer cb=CharBuffer.wrap(new char[] {in[i]});
						Matcher matcher = charMask.matcher(cb);


						// One rejected character drops the whole inserted string. For example,
						// pasting "12a" into a "[0-9]" field inserts nothing.
						if(!matcher.matches())
						{
							pass = false;
							break;
						}
					}

					if(pass)
						super.insertString(offset, str, attrs);
				}
			});
		}// end if

		if(lineWrap)
		{
			JTextArea textArea = (JTextArea)jTextComponent;
			// expandable
			textArea.setLineWrap(lineWrap);
			textArea.setWrapStyleWord(true);

			textArea.setMargin(new Insets(4,4,4,4));

			// make it scrollable
			scrollPane = new JScrollPane(textArea);
			// Focus goes to the text area and not to its scroll pane wrapper.
			scrollPane.setFocusable(false);
			scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			scrollPane.setBorder(InsightWizardUtils.getBorderStyle("lowered"));
			// For a wrapping field the scroll pane is the component that gets laid out, while
			// jTextComponent still refers to the inner area.
			return scrollPane;
		}
		else // otherwise return the textfield...
		{
			jTextComponent.setBorder(InsightWizardUtils.getBorderStyle("lowered"));
			((JTextField)jTextComponent).setMargin(new Insets(0,8,0,8));
			return jTextComponent;
		}
	}// end createComponent()


	/** Overriding method to make sure the setter method is registered
	  *to this state in this textfields document model. It used for receiving document events.
	  */
	public void onActivate(IWEventBase event) throws InsightWizardException
	{
		super.onActivate(event);

		// The field only reports edits while it is active, and only when a setter exists to push
		// the value to.
		if(hasSetterMethod())
			getJTextComponent().getDocument().addDocumentListener(this);
	}// end onActivate(IWEventBase)


	/**
	 * This override does not call super.onDeactivate; it only detaches the document listener.
	 */
	public void onDeactivate(IWEventBase event) throws InsightWizardException
	{
		if(hasSetterMethod())
			getJTextComponent().getDocument().removeDocumentListener(this);
	}// end onDeactivate(IWEventBase)


	/**
	  * Getter method for the contained JTextComponent instance
	  *
	  * @return A reference to the contained JTextComponent
	  */
	public JTextComponent getJTextComponent()
	{
		return jTextComponent;
	}// end getJTextComponent()


	/**
	  * Overriding method to returns the JComponent used to layout this TextField
	  *
	  * @return A reference to the contained JTextComponent
	  */
	public JComponent getLayoutComponent()
	{
		return jTextComponent;
	}// end getLayoutComponent()


	/**
	  * Overriding method
	  *
	  * @return a reference to the JTextComponent instance contained by this TextField (Either of type JTextField or JTextArea)
	  */
	protected JComponent getDropComponent()
	{
		return jTextComponent;
	}// end getDropComponent()


	/**
	  * Overriding method which sets the preferred, maxmum, and minimum sizes of this current text field to equal the preferred size of the
	  * contained JComponent
	  */
	public void calculateComponentSize(Dimension parentDim)
	{
		// Preferred, maximum and minimum sizes are all pinned to the same value, so layouts cannot
		// stretch or shrink the field.
		setPreferredSize(getJTextComponent().getPreferredSize());
		setMaximumSize(getJTextComponent().getPreferredSize());
		setMinimumSize(getJTextComponent().getPreferredSize());
	}// end calculateComponentSize(Dimension)


	/**
	  * Helper method called to truncate the text within the text field to the number of characters
	  * specified by the maxlength attribute
	  *
	  * @param e The document Event
	  */
	private void handleFieldUpdate(final DocumentEvent e)
	{
		// inUpdate stops a programmatic setText from echoing back through the setter.
		if(!inUpdate && hasSetterMethod())
		{
			try
			{
				final int length = e.getDocument().getLength();

				// For example, with maxlength 5 and 7 characters, the setter is skipped and the
				// text is cut to 5 later.
				if((maxLength <= -1) || (length <= maxLength))
				{
					// The inUpdate flag is reset even if the setter throws; the catch below only
					// logs the error.
					inUpdate = true;
					try
					{
						setViaSetterMethod(new Object[] { e.getDocument().getText(0, length)});
					}
					finally
					{
						inUpdate = false;
					}
				}
				else
				{
					// A document cannot be changed from inside its own listener notification, so
					// the truncation is deferred to the event thread. The removal fires another
					// event, and that event then sends the truncated text.
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							try
							{
								e.getDocument().remove(maxLength, length-maxLength);
							}
							catch (BadLocationException excep) {}
						}

					});
					return;
				}
			}// end try
			catch(Throwable t)
			{
				logException("textfield", t);
			}// end catch
		}
	}// end handleFieldUpdate(DocumentEvent)


	/**
	  * Overriding method fired when text is inserted into th contained documemt model.  Sets the fields text via the setter method to match
	  * the value of the underlying data provider.  This method is invoked as the target of a local DocumentListener, the target of which is
	  * the document model of the contained JTextComponent.
	  *
	  * @param e Associated document event
	  */
	public void insertUpdate(DocumentEvent e)
	{
		handleFieldUpdate(e);
	}// end insertUpdate(DocumentEvent)


	/**
	  * Overriding method fired when text is removed from the contained documemt model.  Sets the fields text via the setter method to match
	  * the value of the underlying data provider.  This method is invoked as the target of a local DocumentListener, the target of which is
	  * the document model of the contained JTextComponent.
	  *
	  * @param e Associated document event
	  */
	public void removeUpdate(DocumentEvent e)
	{
		handleFieldUpdate(e);
	}// end removeUpdate(DocumentEvent)


	/**
	  * Overriding method fired when the contained documents attributes are changed
	  *
	  * @param e Associated document event
	  */
	public void changedUpdate(DocumentEvent e)
	{
		// Attribute changes also send the full text through the setter.
		handleFieldUpdate(e);
	}// end changedUpdate(DocumentEvent)


	/**
	  * Method used by the getter method when the value of this field has been updated.
	  * Ensures that any attached document listeners do not receive recursive updates
	  *
	  * @param text
	  */
	public void setText(String text)
	{
		// Blocks re-entry while the field pushes its own edits or is already applying text.
		if(!inUpdate)
		{
			inUpdate = true;
			try
			{
				getJTextComponent().setText(text);

				// set the caret position
				// and handle it setting interval like (11,11)
				if(selectedRange != null)
				{
					// Setting the caret and then moving it reproduces the selection from min to max;
					// an equal pair such as (11,11) just places the caret.
					int len = getJTextComponent().getDocument().getLength();
					getJTextComponent().setCaretPosition(Math.min(selectedRange.getMinValue(), len));
					getJTextComponent().moveCaretPosition(Math.min(selectedRange.getMaxValue(), len));
				}
			}
			finally
			{
				inUpdate = false;
			}
		}
	}// end setText(String)


	/**
	  * Sets the value of this state rendering to the String equivalent of the supplied Object via Object.toString()
	  *
	  * @param text String equivalent of the text content
	  */
	public void setText(SelectableString text)
	{
		// The range is kept after this call, so later plain setText(String) calls reapply it.
		selectedRange = text.getSelectedRange();
		setText(text.toString());
	}// end setText(SelectableString)


	/**
	  * Returns the current content of the text field represented by this state rendering
	  *
	  * @return Current text content
	  */
	public String getText()
	{
		return getJTextComponent().getText();
	}// end getText()


	/**
	  * Overriding boolean
	  *
	  * @return True, this is a Focusable state rendering
	  */
	protected boolean isFocusable()
	{
		return true;
	}// end isFocusable()


	/**
	  * Overriding method which updated the look and feel of this state rendering as defined in the internal Style Map
	  * @return reference to the new style
	  */
	protected Style applyStyle()
	{
		Style style = super.applyStyle();

		getJTextComponent().setDisabledTextColor(style.getDisabledForeground());

		return style;
	}// end applyStyle()


	/**
	  * Overriding method which returns a LoweredBorder border to the caller
	  *
	  * @return a new border instance
	  */
	protected Border getBorderStyle()
	{
		return InsightWizardUtils.getBorderStyle("lowered");
	}


	/**
	  * Overriding method used to the enable/disable the text field
	  *
	  * @param value True the field should be enabled, false otherwise
	  */
	public void setEnabled(boolean value)
	{
		super.setEnabled(value);

		if(value)
		{
			// a multiline field carries its border on the scroll pane
			if (scrollPane != null)
			{
				scrollPane.setBorder(getBorderStyle());
			}// end if
			else
			{
				getJTextComponent().setBorder(getBorderStyle());
			}// end else
			getJTextComponent().setBackground(getStyle().getBackground());
			getJTextComponent().setFocusable(true);
		}// end if
		else
		{
			// Disabling clears the inner component's border even for a multiline field, whose
			// visible border is on the scroll pane.
			getJTextComponent().setBorder(null);
			getJTextComponent().setBackground(getStyle().getDisabledBackground());
			getJTextComponent().setFocusable(false);
		}// end else
	}// end setEnabled(boolean)

	/**
	  * Implementation of Switchable evaluate.  Provides dynamic enableable functionality.
	  * @param match String name of a subset for this state rendering.
	  *
	  * @return True if the string matches the value of the subset attribute on this RenderingState.
	  */
	public boolean evaluate(String match)
	{
		// A field with no subset attribute never matches.
		return (activeSubset != null && activeSubset.equals(match));
	}// end evaluate(String)

}// end TextFieldViewAdapter
