package com.talrabex.insight.client;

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
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;

/**
 * <p>The JDialog class provides standard notification dialogs in the insight client application.
 *
 */
public class LocaleAwareJDialog extends JWindow
{
	public static String COMPONENT_CODE = "LocaleAwareJDialog";

	/**
	 * Writes a debug message at the default level (2)
	 *
	 * @param message String to put into the logs
	 */
	public static void debugOut(String message)
	{ debugOut(message, Debug.MEDIUM); }

	/**
	 * Writes a debug message at the given level
	 *
	 * @param message String to put into the logs
	 * @param debugLevel level of the message
	 */
	public static void debugOut(String message, int debugLevel)
	{ Debug.debugOut(COMPONENT_CODE + ": " + message, debugLevel); }

	//Class Variables
	protected static InsightResourceBundle bundleUsed = null;
	/**
	 * This state is static, so only one dialog can be set up at a time; each call to
	 * showConfirmDialog resets it.
	 */
	private static ResourceBundleString[] message = null;
	private static ResourceBundleString[] title = null;
	private static ResourceBundleString[][] buttonNames = null;

	private static String titleString = null;
	private static String[] buttonNamesStrings = null;
	private static String messageString = null;

	//Font and height
	protected static String font = null;
	protected static String height = null;




	//Default JButton for the dialog
	protected static JButton defaultButton = null;

	//Used to determine message icon
	public static final int ERROR_MESSAGE = 0;
	public static final int INFORMATION_MESSAGE = 1;
	public static final int WARNING_MESSAGE = 2;
	public static final int QUESTION_MESSAGE = 3;
	public static final int PLAIN_MESSAGE = 4;

	//Default Options
	public static final ResourceBundleString[][] OK_OPTION = { {new KeyString("T_OK")} };
	public static final ResourceBundleString[][] YES_NO_OPTION = { {new KeyString("T_YES")}, {new KeyString("T_NO")} };
	public static final ResourceBundleString[][] OK_CANCEL_OPTION = {{new KeyString("T_OK")}, {new KeyString("T_CANCEL")}};
	public static final ResourceBundleString[][] YES_NO_CANCEL_OPTION =	{{new KeyString("T_YES")}, {new KeyString("T_NO")}, {new KeyString("T_CANCEL")}};

	/** Holds the value of the button push (0, 1, or 2, for ResourceBundleString[][]) */
	private static int returnValue = -1;


	/**
	 * Creates a JDialog to show a consistent message to the user.
	 *
 	 * @param parentContainer used to take the icon image of its Frame, if any
	 * @param message The message will be a ResourceBundleString array for the modal dialog to display
	 * @param buttonNames ResourceBundleString arrays for the modal dialog selection buttons to display
	 * @param messageType used to set the icon type
	 * @return index of the pressed button
	 */
	public static int showConfirmDialog(Container parentContainer, ResourceBundleString[] message, ResourceBundleString[][] buttonNames, int messageType)
	{ return showConfirmDialog(parentContainer, message, null, buttonNames, messageType); }


	/**
	 * Creates a JDialog to show a consistent message to the user.
	 *
	 * @param parentComponent used to take the icon image of its Frame, if any
	 * @param message The message will be a ResourceBundleString array for the modal dialog to display
	 * @param title The title will be a ResourceBundleString array for the modal dialog to display
	 * @param buttonNames ResourceBundleString arrays for the modal dialog selection buttons to display
	 * @param messageType used to set the icon type
	 * @return index of the pressed button
	 */
	public static int showConfirmDialog(Container parentComponent, ResourceBundleString[] message, ResourceBundleString[] title, ResourceBundleString[][] buttonNames, int messageType)
	{ return showConfirmDialog(parentComponent, message, title, buttonNames, messageType, null); }


	/**
	 * Creates a JDialog to show a consistent message to the user.
	 *
	 * @param parentComponent used to take the icon image of its Frame, if any
	 * @param message The message will be a ResourceBundleString array for the modal dialog to display
	 * @param title The title will be a ResourceBundleString array for the modal dialog to display
	 * @param buttonNames ResourceBundleString arrays for the modal dialog selection buttons to display
	 * @param messageType used to set the icon type
	 * @param bg background color to use
	 * @return index of the pressed button
	 */
	public static int showConfirmDialog(Container parentComponent, ResourceBundleString[] message, ResourceBundleString[] title,
										ResourceBundleString[][] buttonNames, int messageType, Color bg)
	{
		//Reset class variables
		bundleUsed = null;
		// The previous dialog's strings are cleared, so a call without a title gets a null title
		// instead of the last one.
		LocaleAwareJDialog.message = null;
		LocaleAwareJDialog.title = null;
		LocaleAwareJDialog.buttonNames = null;
		LocaleAwareJDialog.titleString = null;
		LocaleAwareJDialog.buttonNamesStrings = null;
		LocaleAwareJDialog.messageString = null;
		LocaleAwareJDialog.font = null;
		LocaleAwareJDialog.height = null;

		//If no message or option string are passed in, return 0.  Basically, these strings are required for this code to work
		if(message == null || buttonNames==null || !InsightConstants.USE_RESOURCE_BUNDLE)
			return 0;

		bundleUsed = InsightResourceBundleManager.getInstance().getInsightResourceBundle();
		LocaleAwareJDialog.message =  message;

		if(title != null)
			LocaleAwareJDialog.title = title;

		LocaleAwareJDialog.buttonNames = buttonNames;
		// This fills titleString, buttonNamesStrings and messageString, which the layout below
		// reads. messageString must not be null before it is tokenized.
		updateResourceProperties();

		Vector messageStringVector = new Vector();
		// Each newline-separated part becomes its own label row. Empty lines are dropped because
		// consecutive delimiters are skipped.
		StringTokenizer st = new StringTokenizer(messageString, "\n");
		while (st.hasMoreElements())
		{
			messageStringVector.addElement(st.nextToken());
		}

		// The result is reset so that closing the window without pressing a button returns -1.
		setReturnValue(-1);

		JFrame dialog = new JFrame();

		//Add the image from the parentComponent if possible
		if(parentComponent != null)
		{
			Frame frameAncestor = SimpleComponent.getFrameParent(parentComponent);
			if(frameAncestor != null)
			{ dialog.setIconImage(frameAncestor.getIconImage()); }
		}

		java.awt.Container c = null;
		JPanel main = new JPanel();
		JPanel bottom = new JPanel();
		JPanel left = new JPanel();
		JPanel leftWest = new JPanel();
		JPanel leftCenter = new JPanel();
		JPanel leftEast = new JPanel();
		JPanel east = new JPanel();

		if (bg == null) {
			bg = CollectionConfiguration.SPLASH_BACKGROUND;
		}

		//Set the background of the panels to the background color
		main.setBackground(bg);
		bottom.setBackground(bg);
		left.setBackground(bg);
		leftCenter.setBackground(bg);
		leftWest.setBackground(bg);
		leftEast.setBackground(bg);
		east.setBackground(bg);


		// One grid row per message line
		main.setLayout(new GridLayout(messageStringVector.size(), 1));
		left.setLayout(new BorderLayout());
		leftCenter.setLayout(new GridLayout(1, 1));

		//Setup the different panels of the dialog
		Icon icon = getIcon(messageType);
		JLabel iconJLabel = new JLabel(icon);
		JLabel leftWestLabel = new JLabel("   ");
		JLabel leftEastLabel = new JLabel("   ");
		leftWest.add(leftWestLabel);
		leftEast.add(leftEastLabel);
		leftCenter.add(iconJLabel);
		// A component can have only one parent, so adding this label to east takes it out of
		// leftEast.
		east.add(leftEastLabel);
		left.add("West", leftWest);
		left.add("Center", leftCenter);
		left.add("East", leftEast);

		// This label is used only to look up the headline font from the bundle; it is never added
		// to the dialog.
		JLabel forFontOnly = new LocaleAwareJLabel(LocaleAwareJDialog.message);
		((LocaleAwareJLabel)forFontOnly).setFont("D_PRINT_HEADLINE_FONT");
		Font font = forFontOnly.getFont();

		JLabel[] jLabel = new JLabel[messageStringVector.size()];

		for(int i = 0; i < jLabel.length; i++)
		{
			jLabel[i] = new JLabel((String)messageStringVector.elementAt(i));
			jLabel[i].setFont(font);
			jLabel[i].setForeground(java.awt.Color.black);
		}

		for(int i =0; i < jLabel.length; i++)
		{
				main.add(jLabel[i]);
		}

		RolloverButton[] rButton = new RolloverButton[buttonNamesStrings.length];

		//Add up the size of all of the button strings and give them the same size
		int[] buttonArray = new int[rButton.length];
		int longestButtonLength = 0;

		//Find the largest text length
		for(int i = 0; i < rButton.length; i++)
		{
			// A button whose keys resolve to null, or whose key array is null, throws here.
			buttonArray[i] = buttonNamesStrings[i].length();
			longestButtonLength = Math.max(buttonArray[i], longestButtonLength);
		}


		// All buttons get the same width from the longest caption, at about 9 pixels per character
		// plus 20. For example, 6 characters give 74x20.
		Dimension d = new Dimension((longestButtonLength * 9) + 20, 20);
		// The owner JFrame is never shown and only carries the icon image. The dialog is modal, so
		// show() blocks until a button closes it.
		final JDialog dialog2 = new JDialog(dialog, titleString, true){
	    	public void processWindowEvent(WindowEvent e) {
    			// When the dialog loses focus it brings itself to the front again, so it is not
    			// hidden behind other windows.
    			if(e.getID()==WindowEvent.WINDOW_DEACTIVATED && isVisible()) {
    				toFront();
    			}
	    		super.processWindowEvent(e);
    		}
    	};
		dialog2.addKeyListener(new KeyAdapter()
			{
				public void keyReleased(KeyEvent e)
				{
					if ((e.getKeyCode() == KeyEvent.VK_ENTER) || (e.getKeyCode() == KeyEvent.VK_SPACE))
					{
						if(defaultButton!=null)
							defaultButton.doClick();
					}
				}
			});


		//Create ActionListeners for each button and set the size and default button
		for(int i = 0; i < rButton.length; i++) {
			rButton[i] = new RolloverButton(new ValueString(buttonNamesStrings[i]));
			rButton[i].setPreferredSize(d);
			final int button = i;
			if(i==0)
				defaultButton = rButton[i];
			rButton[i].addActionListener(new ActionListener()
							{
								public void actionPerformed(ActionEvent e)
								{
									// The button index is stored before the dialog is disposed, so
									// the modal show() call returns it.
									LocaleAwareJDialog.setReturnValue(button);
									dialog2.dispose();
								}
							}
						);

			bottom.add(rButton[i]);
		}

		c = dialog.getContentPane();
		c.add("Center", main);
		c.add("South", bottom);
		c.add("West", left);
		c.add("East", east);
		// The hidden frame's content pane is moved into the dialog as a single child.
		dialog2.getContentPane().add(c);

		dialog2.pack();
		Dimension dialogDimension = dialog2.getSize();
		double dWidth = dialogDimension.getWidth();
		double dHeight = dialogDimension.getHeight();
		// After packing, 20 pixels are added to each side length as padding around the content.
		Dimension newDimension = new Dimension(((int)dWidth) + 20, ((int)dHeight) + 20);
		dialog2.setSize(newDimension);

		//Get the size of the dialog
		Dimension sz = dialog2.getSize();

		//Get the size of the screen
		Toolkit tk = dialog2.getToolkit();
		Dimension scr = tk.getScreenSize();

		//Now, put the dialog in the center of the screen
		int x = (scr.width / 2) - (sz.width / 2);
		int y = (scr.height / 2) - (sz.height / 2);
		dialog2.setLocation(x, y);

		dialog2.show();
		// The value is read after the modal dialog closes: it is the pressed button's index, or -1
		// if the window was closed.
		return getReturnValue();
	}


	/**
	 * Updates all resources for the JPanel's components
	 *
	 */
	protected static void updateResourceProperties()
	{
		if(bundleUsed != null)
		{
			//Set the title from the resource bundle
			if(title != null)
				titleString = InsightResourceBundleManager.constructFinalString(title, bundleUsed);

			// A null entry leaves a null caption, which fails later when its length is measured.
			buttonNamesStrings = new String[buttonNames.length];
			for(int i = 0; i < buttonNames.length; i++)
			{
				ResourceBundleString[] rBS = buttonNames[i];
				if(rBS != null)
					buttonNamesStrings[i] = InsightResourceBundleManager.constructFinalString(rBS, bundleUsed);
			}

			// If the message is null, this gives an empty string, which the tokenizer accepts.
			messageString = new String();
			if(message != null)
				messageString = InsightResourceBundleManager.constructFinalString(message, bundleUsed);
		}
	}


	/**
	 * getReturnValue  is used to find out which button the user pressed (0, 1, or 2).
	 *
	 * @return int
	 */
	public static int getReturnValue()
	{ return returnValue; }

	/**
	 * setReturnValue sets the return value of the button the user pressed.
	 *
	 * @param i index of the pressed button
	 */
	public static void setReturnValue(int i)
	{ returnValue = i; }


	/**
	 * Returns the correct icon based on the passed in message type.
	 *
	 * @param i message type
	 * @return Icon
	 */
	public static Icon getIcon(int i)
	{
		String filePath = new String();

		switch(i)
		{
			case ERROR_MESSAGE:
				filePath = "com/talrabex/insight/client/lunametal/icons/Error.gif";
				break;
			case INFORMATION_MESSAGE:
				filePath = "com/talrabex/insight/client/lunametal/icons/Inform.gif";
				break;
			case WARNING_MESSAGE:
				filePath = "com/talrabex/insight/client/lunametal/icons/Warn.gif";
				break;
			case QUESTION_MESSAGE:
				filePath = "com/talrabex/insight/client/lunametal/icons/Question.gif";
				break;
			case PLAIN_MESSAGE:
				filePath = "images/Filler.gif";
				break;
			default:
				filePath = "images/Filler.gif";
		}

		// ImageIcon(String) reads these paths as files relative to the working directory, not as
		// classpath resources. A file that is missing gives an empty icon rather than an error.
		return new ImageIcon(filePath);
	}
}
