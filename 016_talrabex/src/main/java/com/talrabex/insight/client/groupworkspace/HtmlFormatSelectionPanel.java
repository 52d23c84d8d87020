package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.client.CancelButtonListener;
import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.LocaleAwareJButton;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.client.RolloverButton;
import com.talrabex.insight.client.SubmitButtonListener;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.ValueString;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * This class represents a panel that can be added to the GroupWindow to allow the user to select
 * an HTML conversion format.
 */
public class HtmlFormatSelectionPanel extends JPanel implements ActionListener, KeyListener
{
	/** Prints the given debug message to the output device with the class name. */
	public static void debugOut(String theDebugString)
	{
		debugOut(theDebugString, Debug.MEDIUM);
	}

	/**
	 * Prints the given debug message to the output device with the class name at the
	 * given debug level.
	 */
	public static void debugOut(String theDebugString, int theDebugLevel)
	{
		Debug.debugOut("HtmlFormatSelectionPanel: " + theDebugString, theDebugLevel);
	}

	/** The vertical spacing used between components. */
	protected static final int V_SPACING = 15;

	/** The horizontal spacing used between certain components. */
	protected static final int H_SPACING_2 = 10;

	/** The HTML thumbnail button passive state. */
	protected static final ImageIcon THUMB_PASSIVE =
		CoreUtilities.getIcon("images/passive-html-thumbnail.gif");

	/** The HTML thumbnail button rollover state. */
	protected static final ImageIcon THUMB_ROLLOVER =
		CoreUtilities.getIcon("images/rollover-html-thumbnail.gif");

	/** The HTML thumbnail button selected state. */
	protected static final ImageIcon THUMB_PRESSED =
		CoreUtilities.getIcon("images/selected-html-thumbnail.gif");

	/** The HTML wide data button passive state. */
	protected static final ImageIcon WIDE_DATA_PASSIVE =
		CoreUtilities.getIcon("images/passive-html-widedata.gif");

	/** The HTML wide data button rollover state. */
	protected static final ImageIcon WIDE_DATA_ROLLOVER =
		CoreUtilities.getIcon("images/rollover-html-widedata.gif");

	/** The HTML wide data button selected state. */
	protected static final ImageIcon WIDE_DATA_PRESSED =
		CoreUtilities.getIcon("images/selected-html-widedata.gif");

	/** The HTML full data button passive state. */
	protected static final ImageIcon FULL_DATA_PASSIVE =
		CoreUtilities.getIcon("images/passive-html-fulldata.gif");

	/** The HTML full data button rollover state. */
	protected static final ImageIcon FULL_DATA_ROLLOVER =
		CoreUtilities.getIcon("images/rollover-html-fulldata.gif");

	/** The HTML full data button selected state. */
	protected static final ImageIcon FULL_DATA_PRESSED =
		CoreUtilities.getIcon("images/selected-html-fulldata.gif");

	/** The HTML large image button passive state. */
	protected static final ImageIcon LARGE_IMAGE_PASSIVE =
		CoreUtilities.getIcon("images/passive-html-largeimage.gif");

	/** The HTML large image button rollover state. */
	protected static final ImageIcon LARGE_IMAGE_ROLLOVER =
		CoreUtilities.getIcon("images/rollover-html-largeimage.gif");

	/** The HTML large image button selected state. */
	protected static final ImageIcon LARGE_IMAGE_PRESSED =
		CoreUtilities.getIcon("images/selected-html-largeimage.gif");

	/** The cancel action command. */
	public static final String CMD_CANCEL = "cancel";

	/** The okay action command. */
	public static final String CMD_OKAY = "okay";

	/** The set format action command. The int version of the format follows. */
	public static final String CMD_SET_FORMAT = "set-format*";

	// GUI COMPONENTS
	//

	/** The top instruction label. */
	protected JLabel instructionLabel;

	/** The format selection buttons. */
	protected JRadioButton thumbnailButton, wideDataButton, fullDataButton, largeImageButton;

	/** The format selections. */
	protected ButtonGroup conversionButtons = new ButtonGroup();

	/** The selected conversion format. */
	protected int conversionFormat = -1;

	/** Flag indicating the remote launch url check box and its label are shown. */
	protected boolean includeRemoteLaunchUrlsEnabled = true;

	/** The include remote launch urls check box. */
	protected JCheckBox includeRemoteLaunchUrlsCheckBox;

	/** The include remote launch urls label. */
	protected JLabel includeRemoteLaunchUrlsLabel;

	/** The okay button. */
	protected JButton okButton;

	/** The cancel button. */
	protected JButton cancelButton;

	/** The notify cancel listener. */
	protected CancelButtonListener cancelButtonListener = null;

	/** The submit button listener - "okay" and "done". */
	protected SubmitButtonListener submitButtonListener = null;

	/** The submit command used when the submit button listener is invoked. */
	protected String submitCommand = "";

	/** The cancel command used when the cancel button listener is invoked. */
	protected String cancelCommand = "";

	/** Flag indicating that an HTML conversion format has been selected. */
	protected boolean selectionMade = false;

	/** Constructs this class. */
	public HtmlFormatSelectionPanel()
	{
		super(null);
		setOpaque(false);

		// Labels
		//
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			instructionLabel =
				new LocaleAwareJLabel(
					new ResourceBundleString[] { new KeyString("T_SELECT_EXPORT_DISPLAY")},
					LocaleAwareJLabel.LEFT);
			((LocaleAwareJLabel)instructionLabel).setFont("D_TEXT_FONT");
		}
		else
		{
			instructionLabel = new JLabel("Select the export display and format:");
			instructionLabel.setFont(CollectionConfiguration.TEXT_FONT);
		}
		instructionLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		instructionLabel.setOpaque(false);

		// Buttons
		//
		thumbnailButton =
			createConversionFormatButton(
				THUMB_PASSIVE,
				THUMB_PRESSED,
				THUMB_ROLLOVER,
				CMD_SET_FORMAT + "0");

		// The digit after CMD_SET_FORMAT is the format number parsed in actionPerformed: 0
		// thumbnail, 1 wide data, 2 full data, 3 large image.
		wideDataButton =
			createConversionFormatButton(
				WIDE_DATA_PASSIVE,
				WIDE_DATA_PRESSED,
				WIDE_DATA_ROLLOVER,
				CMD_SET_FORMAT + "1");

		fullDataButton =
			createConversionFormatButton(
				FULL_DATA_PASSIVE,
				FULL_DATA_PRESSED,
				FULL_DATA_ROLLOVER,
				CMD_SET_FORMAT + "2");

		largeImageButton =
			createConversionFormatButton(
				LARGE_IMAGE_PASSIVE,
				LARGE_IMAGE_PRESSED,
				LARGE_IMAGE_ROLLOVER,
				CMD_SET_FORMAT + "3");

		// Double-clicking a format button confirms the selection, just like the okay button.
		MouseListener mouseListener =
			new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					if (e.getClickCount() == 2)
					{
						done();
					}
				}
			};

		thumbnailButton.addMouseListener(mouseListener);
		wideDataButton.addMouseListener(mouseListener);
		fullDataButton.addMouseListener(mouseListener);
		largeImageButton.addMouseListener(mouseListener);

		// The button group keeps only one format selected at a time.
		conversionButtons.add(thumbnailButton);
		conversionButtons.add(wideDataButton);
		conversionButtons.add(fullDataButton);
		conversionButtons.add(largeImageButton);

		// Remote Url enabler
		//
		includeRemoteLaunchUrlsCheckBox = new JCheckBox();
		includeRemoteLaunchUrlsCheckBox.setOpaque(true);
		includeRemoteLaunchUrlsCheckBox.setBackground(Color.white);

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			includeRemoteLaunchUrlsLabel =
				new LocaleAwareJLabel(
					new ResourceBundleString[] { new KeyString("T_INCLUDE_REMOTE_LAUNCH_URLS")},
					LocaleAwareJLabel.LEFT);
			((LocaleAwareJLabel)includeRemoteLaunchUrlsLabel).setFont("D_SMALL_FONT");
		}
		else
		{
			includeRemoteLaunchUrlsLabel = new JLabel("Include remote launch URLs with images");
			includeRemoteLaunchUrlsLabel.setFont(CollectionConfiguration.SMALL_FONT);
		}
		includeRemoteLaunchUrlsLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		includeRemoteLaunchUrlsLabel.setOpaque(false);

		// Okay/cancel buttons...
		//
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			okButton =
				createSmallSubMenuButton(
					new ResourceBundleString[] { new KeyString("T_SELECT")},
					CMD_OKAY);
			cancelButton =
				createSmallSubMenuButton(
					new ResourceBundleString[] { new KeyString("T_CANCEL")},
					CMD_CANCEL);
		}
		else
		{
			okButton = createSmallSubMenuButton("select", CMD_OKAY);
			cancelButton = createSmallSubMenuButton("cancel", CMD_CANCEL);
		}

		// Add these components
		//
		add(instructionLabel);
		add(thumbnailButton);
		add(wideDataButton);
		add(fullDataButton);
		add(largeImageButton);
		add(includeRemoteLaunchUrlsCheckBox);
		add(includeRemoteLaunchUrlsLabel);
		add(okButton);
		add(cancelButton);
	}

	/**
	 * Returns a flag indicating that an HTML conversion type has been selected and the selection
	 * panel is in the done state.
	 *
	 * @return true if an HTML conversion type has been selected; otherwise false
	 */
	public boolean isSelectionMade()
	{
		return selectionMade;
	}

	/**
	 * Returns the selected HTML conversion format.
	 *
	 * @return The HTML conversion type that was selected. -1 will be returned if nothing is
	 *         selected.
	 */
	public int getConversionFormat()
	{
		return conversionFormat;
	}

	/**
	 * Returns flag indicating the state of the include remote launch urls check box.
	 *
	 * @return true if the check box is selected; otherwise, false
	 */
	public boolean getIncludeRemoteLaunchUrlsValue()
	{
		return includeRemoteLaunchUrlsCheckBox.isSelected();
	}

	/** Marks the selection as made and notifies the submit button listener, if a format is selected. */
	public void done()
	{
		// Does nothing until a format is picked, so okay, Enter and double-click cannot submit -1.
		if (conversionFormat != -1)
		{
			selectionMade = true;
			if (submitButtonListener != null)
			{
				submitButtonListener.submitButtonActivated(submitCommand);
			}
		}
	}

	/** Set the done status. */
	public void setDone(boolean selectionMade)
	{
		this.selectionMade = selectionMade;
	}

	/** Sets the cancel button listener. */
	public void setCancelButtonListener(CancelButtonListener cbl)
	{
		cancelButtonListener = cbl;
	}

	/** Sets the submit button listener. */
	public void setSubmitButtonListener(SubmitButtonListener sbl)
	{
		submitButtonListener = sbl;
	}

	/** Set the command used when the submit button listener is invoked. */
	public void setSubmitCommand(String cmd)
	{
		this.submitCommand = cmd;
	}

	/** Sets the cancel command used when the cancel button listener is invoked. */
	public void setCancelCommand(String cmd)
	{
		this.cancelCommand = cmd;
	}

	/** Sets whether the include remote launch urls check box and label are shown. */
	public void setIncludeRemoteLaunchUrlsEnabled(boolean v)
	{
		includeRemoteLaunchUrlsEnabled = v;
	}

	/** Set the value (selected) for the include remote launch urls check box. */
	public void setIncludeRemoteLaunchUrlsValue(boolean v)
	{
		includeRemoteLaunchUrlsCheckBox.setSelected(v);
	}

	/** Lays out the components in this panel. */
	public void doLayout()
	{
		Insets insets = getInsets();
		int xPos = insets.left;
		int yPos = insets.top;
		int width = getWidth() - insets.left - insets.right,
			height = getHeight() - insets.top - insets.bottom;

		// Format title
		//
		instructionLabel.setBounds(xPos, yPos, width, 22);

		// Format button row 1
		//
		int H_SPACING = width - thumbnailButton.getWidth() - wideDataButton.getWidth();
		if (H_SPACING <= 0)
		{
			H_SPACING = 5;
		}

		thumbnailButton.setLocation(xPos, (instructionLabel.getY() + instructionLabel.getHeight() + V_SPACING));

		wideDataButton.setLocation(thumbnailButton.getX() + thumbnailButton.getWidth() + H_SPACING, thumbnailButton.getY());

		// Format button row 2
		//
		fullDataButton.setLocation(xPos, thumbnailButton.getY() + thumbnailButton.getHeight() + V_SPACING);

		largeImageButton.setLocation(fullDataButton.getX() + fullDataButton.getWidth() + H_SPACING,
			fullDataButton.getY());

		includeRemoteLaunchUrlsCheckBox.setLocation(xPos, largeImageButton.getY() + largeImageButton.getHeight() + V_SPACING);
		includeRemoteLaunchUrlsCheckBox.setSize(includeRemoteLaunchUrlsCheckBox.getPreferredSize());

		includeRemoteLaunchUrlsLabel.setBounds(
			includeRemoteLaunchUrlsCheckBox.getX() + includeRemoteLaunchUrlsCheckBox.getWidth() + 1,
			includeRemoteLaunchUrlsCheckBox.getY(),
			width - includeRemoteLaunchUrlsCheckBox.getWidth() - 1,
			includeRemoteLaunchUrlsCheckBox.getHeight());

		// Hidden components keep their layout slot, so the okay and cancel buttons do not move up.
		includeRemoteLaunchUrlsCheckBox.setVisible(includeRemoteLaunchUrlsEnabled);
		includeRemoteLaunchUrlsLabel.setVisible(includeRemoteLaunchUrlsEnabled);

		// Buttons
		//
		int buttonWidth = (width - H_SPACING_2) / 2, buttonHeight = 20;

		okButton.setBounds(
			xPos,
			includeRemoteLaunchUrlsCheckBox.getY() + includeRemoteLaunchUrlsCheckBox.getHeight() + V_SPACING,
			buttonWidth,
			buttonHeight);

		cancelButton.setBounds(okButton.getX() + okButton.getWidth() + H_SPACING_2, okButton.getY(), buttonWidth, buttonHeight);

	}

	// BUTTON ACTION LISTENER INTERFACE METHODS
	//
	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();

		if (command.equals(CMD_OKAY))
		{
			done();
		}
		else if (command.equals(CMD_CANCEL))
		{
			if (cancelButtonListener != null)
			{
				cancelButtonListener.cancelButtonActivated(cancelCommand);
			}
		}
		else if (command.startsWith(CMD_SET_FORMAT)) // The format button was selected
		{
			try
			{
				conversionFormat = Integer.parseInt(command.substring(CMD_SET_FORMAT.length()));
			}
			catch (Exception exc)
			{
			}
		}
	}

	// KEY LISTENER INTERFACE METHODS
	//
	public void keyPressed(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
		{
			done();
		}
	}

	public void keyTyped(KeyEvent e)
	{
	}

	public void keyReleased(KeyEvent e)
	{
	}

	/**
	 * Returns a new smaller JButton with rollover, etc.
	 *
	 * @param label  The button label
	 * @param action The action command for the button.
	 */
	protected JButton createSmallSubMenuButton(String label, String action)
	{
		JButton aButton = new RolloverButton(new ValueString(label));

		aButton.setFont(CollectionConfiguration.BUTTON_FONT);
		aButton.setOpaque(true);
		aButton.setFocusPainted(false);
		aButton.setActionCommand(action);
		aButton.addActionListener(this);
		aButton.setSize(105, CollectionConfiguration.MENU_HEIGHT);
		aButton.setHorizontalAlignment(JButton.LEFT);

		return aButton;
	}

	/** Returns a new smaller locale-aware JButton with rollover, etc. */
	protected JButton createSmallSubMenuButton(ResourceBundleString[] label, String action)
	{
		JButton aButton = new RolloverButton(label);
		// The locale-aware font is used only when resource bundles are on; the cast assumes
		// RolloverButton is a LocaleAwareJButton.
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			((LocaleAwareJButton)aButton).setFont("D_BUTTON_FONT");
		}
		else
		{
			aButton.setFont(CollectionConfiguration.BUTTON_FONT);
		}
		aButton.setOpaque(true);
		aButton.setFocusPainted(false);
		aButton.setActionCommand(action);
		aButton.addActionListener(this);
		aButton.setSize(105, CollectionConfiguration.MENU_HEIGHT);
		aButton.setHorizontalAlignment(JButton.LEFT);

		return aButton;
	}

	/** Create an HTML conversion format button. */
	protected JRadioButton createConversionFormatButton(
		ImageIcon passiveIcon,
		ImageIcon pressedIcon,
		ImageIcon rolloverIcon,
		String action)
	{
		JRadioButton aButton = new JRadioButton(passiveIcon);

		aButton.setOpaque(false);
		aButton.setBorderPainted(false);
		aButton.setFocusPainted(false);
		aButton.setContentAreaFilled(false);

		aButton.setPressedIcon(pressedIcon);
		// The pressed icon doubles as the selected icon, so the chosen format stays highlighted.
		aButton.setSelectedIcon(pressedIcon);
		aButton.setRolloverIcon(rolloverIcon);

		aButton.setActionCommand(action);
		aButton.addActionListener(this);
		// The button is sized to its passive icon because the panel uses no layout manager.
		aButton.setSize(passiveIcon.getIconWidth(), passiveIcon.getIconHeight());

		return aButton;
	}

} // end class
