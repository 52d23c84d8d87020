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
 * Every piece of dialog state is static, and each call to showConfirmDialog resets it first, so
 * only one confirm dialog can be built or shown at a time.
 */
public class LocaleAwareJDialog extends JWindow
{
	public static String COMPONENT_CODE = "LocaleAwareJDialog";

	/** The bundle used to determine the locale to use has to be static
	 *  for the method updateResourceProperties to be static */
	protected static InsightResourceBundle bundleUsed = null;

	/** The key Strings that represent the message */
	private static ResourceBundleString[] message = null;

	/** The key Strings that will represent the title */
	private static ResourceBundleString[] title = null;

	/** The key Strings that will represent the button names.  Each button has its own set of keys to get its Strings. */
	private static ResourceBundleString[][] buttonNames = null;

	/** The title value Strings in the locale of the requested */
	private static String titleString = null;

	/** The revised Strings used to display in the buttons in the locale requested. */
	private static String[] buttonNamesStrings = null;

	/** These are the revised Strings used to display the messages in the locale requested. */
	private static String messageString = null;

	/** The font used to display the text and the title for this dialog.
	 *  When the font as a String is given, the font used
	 *  will be the one given the value from the resource file.
	 *  The value cannot not exist in the
	 *	DerivedFontDefinition file. */
	protected static String font = null;

	/** The height used to size the buttons for this dialog.
	 *  When the height as a String is given, the height used
	 *  will be the one given the value from the resource file.
	 *  The value cannot not exist in the
	 *	HeightValuesDefinition file. */
	protected static String height = null;

	/**
	 * The first button of the most recent dialog stays referenced here after that dialog closes,
	 * until the next dialog replaces it.
	 */
	protected static JButton defaultButton = null;

	/**
	 * Used to hold the value the overriding dialog will be returning.
	 */
	private static int returnValue = -1;

	/**
	 * Used to display a error message.
	 */
	public static final int ERROR_MESSAGE = 0;
	/**
	 * Used to display a message.
	 */
	public static final int INFORMATION_MESSAGE = 1;
	/**
	 * Used to display a warning message.
	 */
	public static final int WARNING_MESSAGE = 2;
	/**
	 * Used to display a question.
	 */
	public static final int QUESTION_MESSAGE = 3;
	/**
	 * Used to display a message.
	 */
	public static final int PLAIN_MESSAGE = 4;

	/**
	 * Type used for <code>showConfirmDialog</code>.
	 */
	public static final ResourceBundleString[][] OK_OPTION = {{new KeyString("T_OK")}};
	/**
	 * Type used for <code>showConfirmDialog</code>.
	 */
	public static final ResourceBundleString[][] YES_NO_OPTION = {{new KeyString("T_YES")}, {new KeyString("T_NO")}};
	/**
	 * Type used for <code>showConfirmDialog</code>.
	 */
	public static final ResourceBundleString[][] OK_CANCEL_OPTION = {{new KeyString("T_OK")}, {new KeyString("T_CANCEL")}};
	/**
	 * Type for <code>ShowConfirmDialog</code>.
	 */
	public static final ResourceBundleString[][] YES_NO_CANCEL_OPTION = {{new KeyString("T_YES")}, {new KeyString("T_NO")},
	                                                                     {new KeyString("T_CANCEL")}};

	public static void debugOut(String str) {debugOut(str, 2);}
	public static void debugOut(String str, int level) {
		Debug.debugOut(COMPONENT_CODE + ": " + str, level);
	}

	/**
	 * Brings up a dialog where the number of choices is determined
	 * by the <code>defaultButtons</code> parameter.
	 *
	 * @param message the <code>resourceBundle</code> to display
	 * @param defaultButtons values should be provided as one of:
	 *        <code>OK_OPTION</code>,
	 *        <code>YES_NO_OPTION</code>,
	 *        <code>YES_NO_CANCEL_OPTION</code>, or
	 *        <code>OK_CANCEL_OPTION</code>
	 * @param messageType Expect parameters as one of:
	 *        <code>ERROR_MESSAGE</code>,
	 *        <code>INFORMATION_MESSAGE</code>,
	 *        <code>WARNING_MESSAGE</code>,
	 *        <code>QUESTION_MESSAGE</code>, or
	 *        <code>PLAIN_MESSAGE</code>
	 * @return -1 if the Dialog is closed and the
	 * 	class variable returnValue if it is closed by user
	 * @see setReturnValue
	 * @see getReturnValue
	 */
	public static int showConfirmDialog(Container parentContainer, ResourceBundleString[] message, ResourceBundleString[][] defaultButtons, int messageType) {
		return showConfirmDialog( parentContainer, message, null, defaultButtons, messageType);
	}
	/**
	 * Brings up a dialog where the number of choices is determined
	 * by the <code>defaultButtons</code> parameter.
	 *
	 * @param message the <code>resourceBundle</code> to display
	 * @param title the title string for the dialog
	 * @param defaultButtons values should be provided as one of:
	 *        <code>OK_OPTION</code>,
	 *        <code>YES_NO_OPTION</code>,
	 *        <code>YES_NO_CANCEL_OPTION</code>, or
	 *        <code>OK_CANCEL_OPTION</code>
	 * @param messageType Expect parameters as one of:
	 *        <code>ERROR_MESSAGE</code>,
	 *        <code>INFORMATION_MESSAGE</code>,
	 *        <code>WARNING_MESSAGE</code>,
	 *        <code>QUESTION_MESSAGE</code>, or
	 *        <code>PLAIN_MESSAGE</code>
	 * @return -1 if the Dialog is closed and the
	 * 	class variable returnValue if it is closed by user
	 * @see setReturnValue
	 * @see getReturnValue
	 */
	public static int showConfirmDialog(Container parentContainer, ResourceBundleString[] message, ResourceBundleString[] title, ResourceBundleString[][] defaultButtons, int messageType) {
		return showConfirmDialog(parentContainer, message, title, defaultButtons, messageType, null);
	}

	/*
	 * Shows the dialog
	 */
	public static int showConfirmDialog(Container parentContainer, ResourceBundleString[] message, ResourceBundleString[] title, ResourceBundleString[][] defaultButtons,
	                                    int messageType, Color bgColor) {
		// Previous strings are cleared before the arguments are checked, so an early return never
		// leaves an earlier dialog's text in place.
		bundleUsed = null;
		LocaleAwareJDialog.message = null;
		LocaleAwareJDialog.title = null;
		LocaleAwareJDialog.buttonNames = null;
		LocaleAwareJDialog.titleString = null;
		LocaleAwareJDialog.buttonNamesStrings = null;
		LocaleAwareJDialog.messageString = null;
		LocaleAwareJDialog.font = null;
		LocaleAwareJDialog.height = null;

		// This returns 0, the same value as pressing the first button, not the -1 used for a
		// closed dialog.
		if (message == null || defaultButtons == null || !InsightConstants.USE_RESOURCE_BUNDLE) {
			return 0;
		}

		// Gets the bundle instance and set the class variables appropriately to update using the appropriate bundle
		bundleUsed = InsightResourceBundleManager.getInstance().getInsightResourceBundle();
		LocaleAwareJDialog.message = message;
		// Without a title, titleString stays null and the dialog is created with a null title.
		if (title != null) {
			LocaleAwareJDialog.title = title;
		}

		LocaleAwareJDialog.buttonNames = defaultButtons;
		// This must run after the static keys and the bundle are set, because it reads them to
		// build titleString, buttonNamesStrings and messageString.
		updateResourceProperties();  // update the values of the message

		// Now use the updated Strings and seperate them by new lines.
		Vector messageLines = new Vector();
		// StringTokenizer skips empty tokens, so blank lines and leading or trailing newlines in
		// the message produce no labels.
		StringTokenizer st = new StringTokenizer( messageString, "\n");
		while (st.hasMoreElements()) {
			messageLines.addElement(st.nextToken());
		}

		// This is set before showing, so closing the window without a button leaves -1 as the
		// result.
		setReturnValue(-1); // set the return value to closed unless overridden

		// This frame is never shown. It owns the modal dialog and carries the parent's icon; its
		// content pane is later moved into the dialog.
		JFrame mainDialog = new JFrame();  // this is the containing dialog
		if (parentContainer != null) {
			Frame iconFrame = SimpleComponent.getFrameParent(parentContainer);
			if (iconFrame != null) {
				mainDialog.setIconImage(iconFrame.getIconImage());
			}
		}

		// create the panels to place within the dialog
		JPanel centerPanel = null;
		JPanel messagePanel = new JPanel();
		JPanel buttonPanel = new JPanel();
		JPanel westPanel = new JPanel();
		JPanel leftPanel = new JPanel();
		JPanel centrePanel = new JPanel();
		JPanel rightPanel = new JPanel();
		JPanel eastPanel = new JPanel();

		if (bgColor == null) {
			bgColor = CollectionConfiguration.SPLASH_BACKGROUND;
		}
		messagePanel.setBackground(bgColor);
		buttonPanel.setBackground(bgColor);
		westPanel.setBackground(bgColor);
		centrePanel.setBackground(bgColor);
		leftPanel.setBackground(bgColor);
		rightPanel.setBackground(bgColor);
		eastPanel.setBackground(bgColor);

		// The grid has one row per message line. An empty message gives GridLayout(0, 1), which is
		// allowed because the column count is non-zero.
		messagePanel.setLayout(new GridLayout(messageLines.size(), 1));
		westPanel.setLayout(new BorderLayout());
		centrePanel.setLayout(new GridLayout(1, 1));

		Icon icon = getIcon(messageType);  // retrieve the icon and add to west panel
		JLabel imageLabel = new JLabel(icon);

		JLabel left = new JLabel("   ");
		JLabel right = new JLabel("   ");
		leftPanel.add(left);
		rightPanel.add(right);
		centrePanel.add(imageLabel);
		eastPanel.add(right);

		westPanel.add("West", leftPanel);
		westPanel.add("Center", centrePanel);
		westPanel.add("East", rightPanel);

		// Create the message panel

		// Use the headline font of a locale aware label for the message lines
		JLabel messageHeadline = new LocaleAwareJLabel(LocaleAwareJDialog.message);
		((LocaleAwareJLabel)messageHeadline).setFont("D_PRINT_HEADLINE_FONT");
		// The LocaleAwareJLabel is never added to a panel. It only resolves the headline font key
		// to a Font for the plain labels below.
		Font font = messageHeadline.getFont();

		JLabel[] jLabels = new JLabel[messageLines.size()];
		for (int i = 0; i < jLabels.length; i++) {
			jLabels[i] = new JLabel((String) messageLines.elementAt(i));
			jLabels[i].setFont(font);
			jLabels[i].setForeground(Color.black);
		}
		for (int i = 0; i < jLabels.length; i++) {
			messagePanel.add(jLabels[i]);
		}

		// Create the button panel
		RolloverButton[] jButtons = new RolloverButton[buttonNamesStrings.length];

		// compute the size of buttons base on the length of the strings
		int[] widths = new int[jButtons.length];  // get the widths of the button names and place in array
		int maxWidth = 0;
		for (int i = 0; i < jButtons.length; i++) {
			widths[i] = buttonNamesStrings[i].length();
			maxWidth = Math.max(widths[i], maxWidth);
		}
		// All buttons share one size based on the longest label, for example "Cancel" (6 chars)
		// gives 6 * 9 + 20 = 74 by 20 pixels.
		Dimension d = new Dimension(maxWidth * 9 + 20, 20);

		// This is modal, owned by the hidden frame. Whenever it loses activation while still
		// visible, it brings itself back in front.
		final JDialog dialog = new JDialog(mainDialog, titleString, true) {
			public void processWindowEvent(WindowEvent e) {
				if ((e.getID() == WindowEvent.WINDOW_DEACTIVATED) && (isVisible()) ) {
					toFront();
				}
				super.processWindowEvent(e);
			}
		};

		// Enter or Space clicks the first button, but only when key events reach the dialog
		// itself.
		dialog.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if ((e.getKeyCode() == KeyEvent.VK_ENTER) || (e.getKeyCode() == KeyEvent.VK_SPACE)) {
					if (defaultButton != null) { defaultButton.doClick(); }
				}
			}
		});

		for (int i = 0; i < jButtons.length; i++) {
			jButtons[i] = new RolloverButton(new ValueString(buttonNamesStrings[i]));
			jButtons[i].setPreferredSize(d);  // set the size to be consistant
			final int buttonNumber = i;
			if (i == 0) { defaultButton = jButtons[i]; }

			// Each listener records its button's index and disposes the dialog, which ends the
			// modal show() below.
			jButtons[i].addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					setReturnValue(buttonNumber);
					dialog.dispose();
				}
			});
			buttonPanel.add(jButtons[i]);
		}

		Container contentPane = mainDialog.getContentPane();
		contentPane.add("Center", messagePanel);
		contentPane.add("South", buttonPanel);
		contentPane.add("West", westPanel);
		contentPane.add("East", eastPanel);
		// The frame's content pane, with all the panels, is moved wholesale into the dialog's
		// content pane.
		dialog.getContentPane().add(contentPane);
		dialog.pack();

		// Update the size of the dialog
		Dimension d1 = dialog.getSize();
		double d2 = d1.width;
		double d3 = d1.height;
		// This adds 20 pixels in each direction for borders, for example a packed 300x120 becomes
		// 320x140.
		dialog.setSize(new Dimension((int)d2 + 20, (int)d3 + 20));  // increase the size to leave room for boarders

		// Center the frame on the display.
		Dimension frameSize = dialog.getSize();
		Dimension screenSize = dialog.getToolkit().getScreenSize();
		// For a 1024x768 screen and a 320x140 dialog, the location is (352, 314).
		dialog.setLocation(((screenSize.width / 2) - (frameSize.width / 2)), ((screenSize.height / 2) - (frameSize.height / 2)));
		// show() on a modal dialog blocks until a button disposes it or the window is closed, so
		// the next line reads the final value.
		dialog.show();  // display the dialog

		// The result is held in a static field, so it is shared by all callers.
		return getReturnValue();  // retrieve the value the dialog is returning
	}

	/**
	 * Updates the title, button and message Strings from the bundle in use.
	 */
	protected static void updateResourceProperties() {
		// Nothing is rebuilt when no bundle was found, leaving the strings that were cleared
		// earlier.
		if (bundleUsed != null) {
			if (title != null) {
				LocaleAwareJDialog.titleString = InsightResourceBundleManager.constructFinalString(LocaleAwareJDialog.title, bundleUsed);
			}
			LocaleAwareJDialog.buttonNamesStrings = new String[buttonNames.length];
			for (int i = 0; i < buttonNames.length; i++) {
				ResourceBundleString[] buttonLine = (ResourceBundleString[]) buttonNames[i];
				// A null row of button keys leaves a null entry in buttonNamesStrings.
				if (buttonLine != null ) {
					LocaleAwareJDialog.buttonNamesStrings[i] = InsightResourceBundleManager.constructFinalString(buttonLine, bundleUsed);
				}
			}
			// With no message keys the message becomes an empty string rather than null.
			LocaleAwareJDialog.messageString = new String();
			if (LocaleAwareJDialog.message != null) {
				LocaleAwareJDialog.messageString = InsightResourceBundleManager.constructFinalString(LocaleAwareJDialog.message, bundleUsed);
			}
		}
	}

	/**
	 *  method to get the return value
	 */
	public static int getReturnValue() {
		return LocaleAwareJDialog.returnValue;
	}

	/**
	 * method to set the return value
	 */
	public static void setReturnValue(int rv) {
		LocaleAwareJDialog.returnValue = rv;
	}

	/**
	 * method to get the icon for the given type
	 */
	public static Icon getIcon(int messageType) {
		// PLAIN_MESSAGE and any unknown type both fall through to the filler image.
		String imageLocation = new String();
		switch (messageType) {
			case ERROR_MESSAGE:
				imageLocation = "com/talrabex/insight/client/lunametal/icons/Error.gif";
				break;
			case INFORMATION_MESSAGE:
				imageLocation = "com/talrabex/insight/client/lunametal/icons/Inform.gif";
				break;
			case WARNING_MESSAGE:
				imageLocation = "com/talrabex/insight/client/lunametal/icons/Warn.gif";
				break;
			case QUESTION_MESSAGE:
				imageLocation = "com/talrabex/insight/client/lunametal/icons/Question.gif";
				break;
			case PLAIN_MESSAGE:
				imageLocation = "images/Filler.gif";
				break;
			default:
				imageLocation = "images/Filler.gif";
		}
		// ImageIcon(String) reads a file path, so these locations resolve against the working
		// directory, not the classpath.
		return new ImageIcon(imageLocation);
	}

} // End Class
