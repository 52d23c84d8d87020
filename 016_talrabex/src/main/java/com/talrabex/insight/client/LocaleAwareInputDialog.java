package com.talrabex.insight.client;

import com.talrabex.insight.client.lunametal.LunaMetalTheme;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightResourceBundle;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.ValueString;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
*
* This is input dialog.  This class supports the properties file system
* and multiple locales.  Please see the showInputDialog method for more
* information.
*/
public class LocaleAwareInputDialog
    extends JWindow
{
    private static final long serialVersionUID = 6391208129114242105L;

    public static String COMPONENT_CODE = "LocaleAwareInputDialog";

	/** Holds the values from the bundle used  */
	protected static InsightResourceBundle bundleUsed = null;

	// Just hold on to the keys & component keys for updating purposes
    /** Properties of the resource bundle */
    private static ResourceBundleString[] fieldPrompts = null;
	private static ResourceBundleString[] title = null;
    private static ResourceBundleString[][] buttonNames = null;

	private static String titleString = null;
    private static String[] fieldPromptStrings = null;
    private static String[] buttonNamesStrings = null;

    protected static String font = null;
    protected static String height = null;

	/** The default button of the dialog */
	protected static JButton defaultButton = null;

	/** Prompt type constants. */
	public static final int ERROR_PROMPT = 0;
	public static final int INFORMATION_PROMPT = 1;
	public static final int WARNING_PROMPT = 2;
	public static final int QUESTION_PROMPT = 3;
	public static final int PLAIN_PROMPT = 4;

    // Any field which should have its "OK" button disabled when it's
    // cleared, should be marked as having non-blank values
    private static final String MUST_BE_NONBLANK_KEY = LocaleAwareInputDialog.class.getName() + ".MBNKEY";

	/** OK option constant. */
	public static final ResourceBundleString[][] OK_OPTION =
		{	{ new KeyString("T_OK") } };

	/** Yes and No option constants. */
	public static final ResourceBundleString[][] YES_NO_OPTION =
		{	{ new KeyString("T_YES") },
            { new KeyString("T_NO")  } };

	/** Yes, No, and Cancel option constants. */
	public static final ResourceBundleString[][] YES_NO_CANCEL_OPTION =
		{	{ new KeyString("T_YES")    },
            { new KeyString("T_NO")     },
            { new KeyString("T_CANCEL") } };

	/** Index of the button that was pressed, or -1 if the dialog
	    was closed without pressing a button.
	 */
	private static int returnValue = -1;

    /**
     * Standard class debug output method
     *
     * @param theMessage Object - The message you wish to put out
     */
    public static void debugOut(String theMessage)
    {
        debugOut(theMessage, Debug.MEDIUM);
    }

    /**
     * Standard class debug output method
     *
     * @param theMessage Object - The message you wish to put out
     * @param theDebugLevel int - Your debug level
     */
    public static void debugOut(String theMessage, int theDebugLevel)
    {
        Debug.debugOut(COMPONENT_CODE + ": " + theMessage, theDebugLevel);
    }

    // Makes it so that fields must have non-empty values for their dialogs' "OK" button
    // to be enabled.
    public static void markFieldAsNonBlank(JTextComponent field)
    {
        if (field != null)
            field.putClientProperty(MUST_BE_NONBLANK_KEY, Boolean.TRUE);
    }

    public static boolean mustFieldBeNonBlank(JTextComponent field)
    {
        return field != null && field.getClientProperty(MUST_BE_NONBLANK_KEY) != null;
    }

	/**
	 *  The fuction that calls this class main method. 'theInputFields'
	 *  are the JComponents which are to be used to retrieve data from
	 *  the client. 'theInputFieldPrompts' are the prompts that appear
	 *  next to each JComponent which provide some instruction as to what
	 *  actions the client is expected to perform.  'theDialogButtonNames'
     *  are the names the buttons on the dialog will have.  This dialog
     *  supports locales.  When a new locale is loaded the keys used for
     *  the prompts and button names should be given.  In addition the
     *  JComponents should be LocaleAwareJTextFields or must be otherwise
     *  updated by resetting the values when the locale is changed.
	 *
	 * @return int - The button that was pressed
	 */
	public static int showInputDialog(
									final Container theParentComponent,
									JComponent[] theInputFields,
									ResourceBundleString[] theInputFieldPrompts,
									ResourceBundleString[][] theDialogButtonNames )
	{
		return showInputDialog(
				theParentComponent,
				theInputFields,
				theInputFieldPrompts,
				null,
				theDialogButtonNames );
	}

	/**
	 * The fuction that calls this class main method. 'theInputFields'
	 * are the JComponents which are to be used to retrieve data from
	 * the client. 'theInputFieldPrompts' are the prompts that appear
	 * next to each JComponent which provide some instruction as to what
	 * actions the client is expected to perform.  'theDialogButtonNames'
	 * are the names the buttons on the dialog will have.  This dialog
	 * supports locales.  When a new locale is loaded the keys used for
	 * the prompts and button names should be given.  In addition the
	 * JComponents should be LocaleAwareJTextFields or must be otherwise
	 * updated by resetting the values when the locale is changed.
	 *
	 * @return int - The button that was pressed
	 */
	public static int showInputDialog(	final Container theParentComponent,
									JComponent[] theInputFields,
									ResourceBundleString[] theInputFieldPrompts,
									ResourceBundleString[] theDialogTitle,
									ResourceBundleString[][] theDialogButtonNames )
	{
		//clear out so we don't get last session left over data
		bundleUsed = null;
		// Every static field is reset here because all dialog state is held in class-wide statics;
		// leftovers from the previous call would otherwise leak into this one. fieldPromptStrings
		// is not reset, and defaultButton keeps the first button of the last dialog built.
		fieldPrompts = null;
        title = null;
		buttonNames = null;

        titleString = null;
        buttonNamesStrings = null;

        font = null;
        height = null;

		// With no prompts, no button names, or resource bundles switched off, nothing is shown and
		// 1 is returned, which a caller cannot tell apart from a press of the second button.
		if (theInputFieldPrompts != null && theDialogButtonNames != null && InsightConstants.USE_RESOURCE_BUNDLE)
		{
			bundleUsed = InsightResourceBundleManager.getInstance().getInsightResourceBundle();
			fieldPrompts = theInputFieldPrompts;
            if (theDialogTitle != null)
            {
                title = theDialogTitle;
            }
			buttonNames = theDialogButtonNames;

			// updateResourceProperties fills buttonNamesStrings and fieldPromptStrings from the
			// keys, and buildAndShowDialog reads only those String arrays, so this call must come
			// before the build.
			updateResourceProperties();
			return buildAndShowDialog(
					theParentComponent,
					theInputFields);
		}
		else
		{
			return 1;
		}
	}


	/**
	 * The fuction that calls this class main method. 'theInputFields'
	 * are the JComponents which are to be used to retrieve data from
	 * the client. 'theInputFieldPrompts' are the prompts that appear
	 * next to each JComponent which provide some instruction as to what
	 * actions the client is expected to perform.  'theDialogButtonNames'
     * are the names the buttons on the dialog will have.  This dialog
     * supports locales.  When a new locale is loaded the keys used for
     * the prompts and button names should be given.  In addition the
     * JComponents should be LocaleAwareJTextFields or must be otherwise
     * updated by resetting the values when the locale is changed.
	 *
	 * @return int - The button that was pressed
	 */
	public static int showInputDialog(
									final Container theParentComponent,
									JComponent[] theInputFields,
									String[] theInputFieldPrompts,
                                    String theDialogTitle,
									String[] theDialogButtonNames )
	{
		//clear out so we don't get last session left over data
		bundleUsed = null;
		// This overload takes literal strings, so bundleUsed stays null and the later
		// updateResourceProperties call leaves the strings given here as they are.
		fieldPrompts = null;
		title = null;
	   	buttonNames = null;

		titleString = null;
	   	buttonNamesStrings = null;

	    font = null;
		height = null;

		if (theInputFieldPrompts != null && theDialogButtonNames != null && InsightConstants.USE_RESOURCE_BUNDLE)
		{
			// Set only on this path; the key-based overload overwrites it in
			// updateResourceProperties.
			fieldPromptStrings  = theInputFieldPrompts;
			if (theDialogTitle != null)
			{
				titleString = theDialogTitle;
			}
			buttonNamesStrings = theDialogButtonNames;

			updateResourceProperties();
			return buildAndShowDialog(
					theParentComponent,
					theInputFields);
		}
		else
		{
			return 1;
		}
	}

	private static int buildAndShowDialog(
									final Container theParentComponent,
									JComponent[] theInputFields )
	{
	    // Returns 0 when the strings were never resolved, which a caller cannot tell apart from a
	    // press of the first button.
	    if (fieldPromptStrings != null && buttonNamesStrings != null && InsightConstants.USE_RESOURCE_BUNDLE)
		{
			// no button pressed yet
			setReturnValue( -1 );

			//====================================================================
			// This frame is not displayed. It is here to set the icon at the
			// top left corner of the dialog.
			//====================================================================
			JFrame frame = new JFrame( "Frame Title" );
			if (theParentComponent != null)
			{
				Frame frameParent = SimpleComponent.getFrameParent( theParentComponent );
				if (frameParent != null)
				{
					frame.setIconImage( frameParent.getIconImage() );
				}
			}
			//====================================================================

			// Command Panel
			Container pane = null;
			JPanel oContainerPanel = new JPanel();
			JPanel oButtonPanel    = new JPanel();
			JPanel oButtonPanel2   = new JPanel();
			JPanel oCenterPanel    = new JPanel();

			// All four panels share this background so the dialog reads as one colour.
			Color bgColor = LunaMetalTheme.MEDE_WINDOW_BACKGROUND;

			oContainerPanel.setBackground( bgColor );
			oButtonPanel.setBackground(    bgColor );
			oButtonPanel2.setBackground(   bgColor );
			oCenterPanel.setBackground(    bgColor );

			oButtonPanel2.setLayout ( new BorderLayout() );
			oCenterPanel.setLayout( new GridLayout(1,1) );
			oButtonPanel2.add( "Center", oCenterPanel );

			// This label is only used to look up the prompt font.
			LocaleAwareJLabel oTempLabel = new LocaleAwareJLabel(fieldPrompts);
			// The label is never added to the dialog; it only resolves the bundle font key to a
			// Font for the real labels.
			oTempLabel.setFont("D_PRINT_HEADLINE_FONT");
			Font ERROR_PROMPT_FONT = oTempLabel.getFont();

			// Initialize display objects.
	    	JLabel[] oLabels = new JLabel[fieldPromptStrings.length];
			int maxLabelLength = 0;
			int maxLabelHeight = 0;

            // Label and input field arrays are indexed together below, so theInputFields must have
            // at least as many entries as there are prompts.
            for (int i=0; i<oLabels.length; i++)
            {
                String sLabel = fieldPromptStrings[i];

                oLabels[i] = new JLabel( sLabel );
                oLabels[i].setFont( ERROR_PROMPT_FONT );
                oLabels[i].setForeground( Color.black);
                oLabels[i].setBackground( bgColor );


                FontMetrics fm = oLabels[i].getFontMetrics( ERROR_PROMPT_FONT );
                // getGraphics() is null for a label not yet shown; the measured bounds set the
                // width and height of the label column.
                Rectangle2D r2D = fm.getStringBounds( sLabel, oLabels[i].getGraphics() );

                maxLabelLength = Math.max( (r2D.getBounds().width),  maxLabelLength );
                maxLabelHeight = Math.max( (r2D.getBounds().height), maxLabelHeight);

            }

			int maxInputFieldLength = 0;
			int maxInputFieldHeight = 0;
            for (int i=0; i<theInputFields.length; i++)
            {
                // The maximum size of each field, not its preferred size, fixes the width of the
                // row.
                int width  = theInputFields[i].getMaximumSize().width;
                int height = theInputFields[i].getMaximumSize().height;

				maxInputFieldLength = Math.max( width, maxInputFieldLength );
				maxInputFieldHeight = Math.max( height, maxInputFieldHeight );
            }

			// Find the longest button name.
            final LocaleAwareJButton[] oButton = new LocaleAwareJButton[buttonNamesStrings.length];

			int[] buttonLengths = new int[oButton.length];
			int longestButtonLength = 0;

			for (int i=0; i<oButton.length; i++)
			{
				buttonLengths[i] = buttonNamesStrings[i].length();
				longestButtonLength = Math.max( buttonLengths[i], longestButtonLength);
			}

			// The width is estimated from the character count rather than from font metrics: for
			// example, a longest name of 6 characters gives 6*9+20 = 74 pixels, with a fixed
			// height of 20.
			Dimension buttonDimension = new Dimension( (longestButtonLength * 9) + 20, 20 );

			//====================================================================
			// This is the actual dialog box.
			//====================================================================
		    final JDialog dialog = new JDialog(frame, titleString, true)
		    {
                // Brings the modal dialog back to the front whenever it loses focus while still
                // visible.
                public void processWindowEvent(WindowEvent e)
                {
                    if (e.getID() == WindowEvent.WINDOW_DEACTIVATED && isVisible())
                        toFront();

                    super.processWindowEvent(e);
                }
            };

		    dialog.addKeyListener( new KeyAdapter()
		    {
			   public void keyReleased(KeyEvent eEvent)
			   {
				  // Enter or Space clicks defaultButton even when that button is disabled; doClick
				  // on a disabled button does nothing.
				  if ( (( eEvent.getKeyCode() == KeyEvent.VK_ENTER ) ||
						( eEvent.getKeyCode() == KeyEvent.VK_SPACE )) &&
						( defaultButton != null))
				  {
					 defaultButton.doClick();
				  }
			   }
			} );

			//====================================================================

			// Add buttons to the dialog.
            for (int i=0; i<oButton.length; i++)
            {
                oButton[i] = new LocaleAwareJButton( new ValueString(buttonNamesStrings[i]) );
	            oButton[i].setPreferredSize( buttonDimension );
                final int buttonNumber = i;
				// The first button is the default, and it is also the one the non-blank rule
				// enables or disables.
				if( i == 0 )
				{
				   defaultButton = oButton[i];
				}

                oButton[i].addActionListener
                (
                    new ActionListener()
                    {
                        public void actionPerformed( ActionEvent theEvent )
                        {
                            // The pressed index is recorded before dispose so that the blocked
                            // show() call returns it through getReturnValue.
                            setReturnValue(buttonNumber);
                            dialog.dispose();
                        }
                    }
                );

                oButtonPanel.add(oButton[i]);
            }

			oContainerPanel.setLayout(new BoxLayout( oContainerPanel, BoxLayout.PAGE_AXIS)) ;
			oContainerPanel.add(Box.createRigidArea( new Dimension(0,10))) ;

			// Set constants
			Dimension dimension = new Dimension( (maxLabelLength + 5) + maxInputFieldLength, Math.max(maxLabelHeight,maxInputFieldHeight) );

			for (int i=0; i<oLabels.length; i++)
			{
				JPanel oPanel = new JPanel(null);
				oPanel.setBackground(bgColor);
				oPanel.setLayout(new BoxLayout(oPanel, BoxLayout.LINE_AXIS));
				oLabels[i].setMaximumSize(new Dimension(maxLabelLength, maxLabelHeight));
				oPanel.add(oLabels[i]);
				oPanel.add(Box.createRigidArea(new Dimension(5,0)));
				oPanel.add(theInputFields[i]);
				oPanel.setMaximumSize(dimension);

				// Each non-blank field gets its own listener on the same button, so the last field
				// edited decides the state, not all fields together.
				if (theInputFields[i] instanceof JTextComponent && mustFieldBeNonBlank((JTextComponent)theInputFields[i]) && oButton.length > 0)
				{
                    ((JTextComponent)theInputFields[i]).getDocument().addDocumentListener(new EnforceNonBlankListener(oButton[0]));
                    // The initial state checks only for an empty string; later edits trim, so a
                    // field holding only spaces starts out enabled.
                    oButton[0].setEnabled(((JTextComponent)theInputFields[i]).getText().length() != 0);
				}

				oContainerPanel.add(oPanel);
				oContainerPanel.add(Box.createRigidArea(new Dimension(0,6)));
			}

			// Each row is dimension.height tall and is followed by a 6-pixel gap, so three rows of
			// 20 give 3*(20+6)-6 = 72.
			oContainerPanel.setMaximumSize(new Dimension(dimension.width, oLabels.length * (dimension.height+6)-6));// -6 to get rid of the last rigid area
			oContainerPanel.setMinimumSize(oContainerPanel.getMaximumSize());
			oContainerPanel.setPreferredSize(oContainerPanel.getMaximumSize());

			pane = frame.getContentPane();
			pane.add("Center", oContainerPanel);
			pane.add("South", oButtonPanel);
			pane.add("West", oButtonPanel2);

			dialog.getContentPane().add(pane);
			dialog.pack();
			//====================================================================

			Dimension dialogSize = dialog.getSize();
			double fWidth  = (double) dialogSize.width;
			double fHeight = (double) dialogSize.height;
			// Adds 20 pixels on each axis to the packed size as margin.
			Dimension newDimension = new Dimension( (int)fWidth+20, (int)fHeight+20);
			dialog.setSize( newDimension );
			dialog.setResizable(false);
			dialogSize = dialog.getSize();

			Dimension screenDim = dialog.getToolkit().getScreenSize();
			int screenWidth  = screenDim.width;
			int screenHeight = screenDim.height;

			// Centres the dialog on the screen, not on the parent component.
			int x = screenWidth/2 - dialogSize.width/2;
			int y = screenHeight/2 - dialogSize.height/2;

			dialog.setLocation(	x, y );

			// Display a dialog box.
			dialog.show();

			return getReturnValue();
		}// end big if
		else
		{
			return 0;
		}
	}

	/** Resolves the title, button name and prompt strings from the
	 * bundle in use.
	 */
	protected static void updateResourceProperties()
	{
	    // Does nothing when bundleUsed is null, as on the String overload, so strings already
	    // supplied are kept.
	    if (bundleUsed != null)
		{
			if (title != null)
			{
				titleString = InsightResourceBundleManager.constructFinalString(title, bundleUsed);
			}

    	   	// A null entry in buttonNames leaves a null name, which later causes a
    	   	// NullPointerException in the length loop of the build.
    	   	buttonNamesStrings = new String[buttonNames.length];
    	   	for (int i=0; i<buttonNames.length; i++)
			{
				ResourceBundleString[] bundleStrings = buttonNames[i];
				if (bundleStrings != null)
					buttonNamesStrings[i] = InsightResourceBundleManager.constructFinalString(bundleStrings, bundleUsed);
			}

    	   	fieldPromptStrings = new String[fieldPrompts.length];
    	   	for (int i=0; i<fieldPrompts.length; i++)
			{
				// Each prompt key is wrapped as a one-element array. This array is never null, so
				// the check that follows always passes.
				ResourceBundleString[] bundleStrings = {fieldPrompts[i]};
				if (bundleStrings != null)
					fieldPromptStrings[i] = InsightResourceBundleManager.constructFinalString(bundleStrings, bundleUsed);
			}
		}
	}

	/**
	 * Gets the value of <code>returnValue</code>.
	 */
	public static int getReturnValue()
	{
		return returnValue;
	}

	/**
	 * Sets the value of <code>returnValue</code>.
	 */
	public static void setReturnValue(int newValue)
	{
		returnValue = newValue;
	}

    private static class EnforceNonBlankListener implements DocumentListener
    {
        private JButton notifyButton;

        EnforceNonBlankListener(JButton notify)
        {
            notifyButton = notify;
        }

        private void updateButtonState(DocumentEvent e)
        {
            if (notifyButton != null)
            {
                try
                {
                    // Only whitespace counts as blank here. A failed read leaves the button as it
                    // was.
                    notifyButton.setEnabled(!e.getDocument().getText(0, e.getDocument().getLength()).trim().equals(""));
                }
                //if it hits an exception, the button keeps its current state
                catch (Exception ex)
                {
                }
            }
        }

        public void insertUpdate(DocumentEvent e)
        {
            updateButtonState(e);
        }

        public void removeUpdate(DocumentEvent e)
        {
            updateButtonState(e);
        }

        public void changedUpdate(DocumentEvent e)
        {
            updateButtonState(e);
        }
    }
}
