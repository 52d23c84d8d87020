package com.talrabex.insight.client.presentation;

import com.talrabex.insight.client.FocusableTextField;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.client.mediaworkspace.AbstractRemoteControl;
import com.talrabex.insight.client.mediaworkspace.StatusBar;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.ValueString;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
* The remote control for presentations.
*/

public class PresentationRemoteControl extends AbstractRemoteControl
{
	/** The color for the remote control */
	public static final Color PRES_REMOTE_COLOR = new Color(154, 205, 236);

	/** The icon for the grip */
	public static final ImageIcon PRES_REMOTE_GRIP_ICON =
		CoreUtilities.getIcon("images/presentation-remote-grip.gif");

	/** The icon for the background */
	public static final ImageIcon PRES_REMOTE_BG_ICON =
		CoreUtilities.getIcon("images/presentation-remote-background.gif");

	/** The icon for the minimized background */
	public static final ImageIcon PRES_REMOTE_BG_MIN_ICON =
		CoreUtilities.getIcon("images/presentation-remote-background-min.gif");

	/** The color for the text */
	public static final Color POSITION_LABEL_TEXT_COLOR = new Color(0x9c, 0x9c, 0x9c);

	/** The identifier for enabling the position entry field */
	public static final String ENABLED_POSITION_ENTRY_FIELD = "enable-position-entry-field";

	/** The background color of the position entry field */
	public static final Color REMOTE_COLOR = new Color(0x3e, 0x3e, 0x3e);

	/** The button to go to the first slide */
	protected JButton presFirstSlideButton = null;

	/** The button to go back to the previous slide */
	protected JButton presBackButton = null;

	/** The button to stop the presentation */
	protected JButton presStopButton = null;

	/** The button to go forward to the next slide */
	protected JButton presForwardButton = null;

	/** The button to go to the last slide */
	protected JButton presFinalSlideButton = null;

	/** The forward button on the minimized control */
	protected JButton presForwardButtonMin = null;

	/** The label that shows "n of p" */
	protected JLabel currentPositionLabel;

	/** The X location of the position label */
	protected int positionLabelX = 0;

	/** The Y location of the position label */
	protected int positionLabelY = 51;

	/** The default width of the label */
	protected int defaultLabelWidth = 50;

	/** The width of the label */
	protected int currentPositionLabelWidth = defaultLabelWidth;

	/** The amount of padding to add for the text */
	protected int textpadding = 0;

	/** The field for entering presentation position */
	protected JTextField positionEntryField = new FocusableTextField();

	/** Boolean field to indicate whether position entry should be enabled */
	protected boolean positionEntryFieldEnabled = false;

	/** The presentation associated with this remote control. */
	protected Presentation presentation;

	/**
	* Creates a new PresentationRemoteControl.
	* @param parentPane The desktop pane on which this control should reside
	* @param statusBar The status bar associated with this control
	* @param presentation The presentation associated with this control
*/
	public PresentationRemoteControl(JDesktopPane parentPane, StatusBar statusBar,
			Presentation presentation)
	{
		super(parentPane, statusBar);

		this.presentation = presentation;

		// Mouse listener shared by the position label and the position entry field
		PresentationRemoteControlClosure mouser = new PresentationRemoteControlClosure(this);

		// The resource-bundle path needs a LocaleAwareJLabel, because updateCurrentPosition casts
		// the label to that type when USE_RESOURCE_BUNDLE is set.
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			currentPositionLabel = new LocaleAwareJLabel();
		}
		else
		{
			currentPositionLabel = new JLabel("");
		}
		currentPositionLabel.setOpaque(false);
		currentPositionLabel.setForeground(POSITION_LABEL_TEXT_COLOR);
		currentPositionLabel.setFont(REMOTE_FONT);
		currentPositionLabel.setHorizontalAlignment(JLabel.CENTER);
		// The same listener is registered on the label and the entry field, so clicks on either
		// reach it.
		currentPositionLabel.addMouseListener(mouser);

		positionEntryField.setOpaque(true);
		positionEntryField.setForeground(POSITION_LABEL_TEXT_COLOR);
		positionEntryField.setBackground(REMOTE_COLOR);
		positionEntryField.setFont(REMOTE_FONT);
		positionEntryField.setBorder(null);
		positionEntryField.setHorizontalAlignment(SwingConstants.CENTER);
		// This control listens to its own field's keys; keyReleased handles Enter to move to the
		// typed slide.
		positionEntryField.addKeyListener(this);
		positionEntryField.addMouseListener(mouser);
		// The field starts hidden with zero-size bounds; enablePositionEntry gives it real bounds.
		positionEntryField.setBounds(0, 0, 0, 0);

		// Runs after the label and field are configured, since createComponents adds both to the
		// content pane and calls doLayout, which sets the label's bounds.
		createComponents();
	}

// Keyboard functions

	/**
	 * Handles the receiving of an Up Arrow key event
	 */
	public void upArrowPressed()
	{
	}

	/**
	 * Handles the receiving of a Down Arrow key event
	 */
	public void downArrowPressed()
	{
	}

	/**
	 * Handles the receiving of a Left Arrow key event
	 */
	public void leftArrowPressed()
	{
		// Key handlers defer their action to the Swing event thread through invokeLater rather
		// than acting in the listener call.
		SwingUtilities.invokeLater(new PresentationRemoteControlClosure2(this));
	}

	/**
	 * Handles the receiving of a Right Arrow key event
	 */
	public void rightArrowPressed()
	{
		SwingUtilities.invokeLater(new PresentationRemoteControlClosure3(this));
	}

	/**
	 * Handles the receiving of a Home key event
	 */
	public void homeButtonPressed()
	{
	}

	/**
	 * Handles the receiving of an End key event
	 */
	public void endButtonPressed()
	{
	}

	/**
	 * Handles the receiving of a Page Up key event
	 */
	public void pageUpButtonPressed()
	{
		SwingUtilities.invokeLater(new PresentationRemoteControlClosure4(this));
	}

	/**
	 * Handles the receiving of a Page Down key event
	 */
	public void pageDownButtonPressed()
	{
		SwingUtilities.invokeLater(new PresentationRemoteControlClosure5(this));
	}

	/**
	 * Handles the receiving of a B key event
	 */
	public void bKeyPressed()
	{
		SwingUtilities.invokeLater(new PresentationRemoteControlClosure6(this));
	}

	/**
	 * Handles the receiving of an F5 key event
	 */
	public void f5KeyPressed()
	{
		SwingUtilities.invokeLater(new PresentationRemoteControlClosure7(this));
	}

	public void setMediaLoadProgress(int mediaLoadProgress)
	{
	}

	/**
	 * Get the presentation for this remote control
	 */
	public Presentation getActivePresentation()
	{
		return presentation;
	}

	/**
	 * Lay out the contents of this dialog
	 */
	public void doLayout()
	{
		super.doLayout();

		// Each button sits 8 pixels right of the previous one, so button k starts at buttonStartX
		// + k * (buttonWidth + 8).
		int spacing = buttonWidth + 8;

		presFirstSlideButton.setLocation(buttonStartX, buttonStartY + remoteTop);
		presBackButton.setLocation(buttonStartX + (1 * spacing), buttonStartY + remoteTop);
		presStopButton.setLocation(buttonStartX + (2 * spacing), buttonStartY + remoteTop);
		presForwardButton.setLocation(buttonStartX + (3 * spacing), buttonStartY + remoteTop);
		presFinalSlideButton.setLocation(buttonStartX + (4 * spacing), buttonStartY + remoteTop);

		// Centres the label in the 135-pixel remote; a 50-pixel label gets x = (135 - 50) / 2 =
		// 42.
		positionLabelX =
			(135 - currentPositionLabelWidth) / 2;
		currentPositionLabel.setBounds(positionLabelX, positionLabelY + remoteTop,
				currentPositionLabelWidth, buttonHeight);

		minRemoteButton.setLocation(62, 72 + remoteTop);
		// Sized to the background icon and offset by remoteTop like every other component, so the
		// whole remote shifts together.
		remoteBackground.setBounds(0, remoteTop, bgIcon.getIconWidth(), bgIcon.getIconHeight());
	}

	/**
	 * Enables or disables position entry.
	 */
	public void enablePositionEntry(boolean enable)
	{
		positionEntryFieldEnabled = enable;

		if (enable == true)
		{
			if (presentation.isSlideShowStarted())
			{
				// The label text is "n of p" only while the slide show runs; before that it is
				// "-----", which has no space, so the field stays hidden.
				String startPos = new String(currentPositionLabel.getText());
				int firstSpace = startPos.indexOf(" ");
				// Greater than zero, not zero or more: a label starting with a space has no number
				// to preselect.
				if (firstSpace > 0)
				{
					positionEntryField.setText(startPos);
					// Selects just the current slide number so that typing replaces it and leaves
					// " of p" behind.
					positionEntryField.select(0, firstSpace);
					// The field is placed exactly over the position label, which is why both share
					// positionLabelX, positionLabelY and the label width.
					positionEntryField.setBounds(positionLabelX, positionLabelY + remoteTop,
							currentPositionLabelWidth, buttonHeight);
					positionEntryField.requestFocus();
				}
			}
			else
			{
				// Entry cannot be enabled before the slide show starts; the flag is reset so
				// keyReleased ignores the field.
				positionEntryFieldEnabled = false;
			}
		}
		else
		{
			// Hiding is done with zero-size bounds rather than removing the field, which stays in
			// the content pane.
			positionEntryField.setBounds(0, 0, 0, 0);
			// Focus goes back to the workspace frame so the arrow and page keys reach the remote
			// again.
			InsightConstants.main.getMediaWorkspace().getFrame().requestFocus();
		}
	}

	/**
	 * Verify that the user has entered a valid position
	 */
	private int verifyEnteredText()
	{
		// -1 means the entry was empty, not a number, or out of range; callers test for exactly
		// this value.
		int position = -1;

		String inputString = new String(positionEntryField.getText());
		if (inputString.length() > 0)
		{
			// Text taken straight from the label reads like "3 of 12", so the number before the
			// first space is tried first.
			int firstSpace = inputString.indexOf(" ");
			String numberString = inputString;
			if (firstSpace >= 0)
			{
				String prefix = inputString.substring(0, firstSpace);
				try
				{
					position = Integer.parseInt(prefix);
					// Any parsed prefix outside 1..enabled slide count returns -1 at once; the
					// whole-string parse below is not tried in that case.
					if (position > 0 && position <= presentation.getEnabledSlideCount())
					{
						return position;
					}
					return -1;
				}
				catch (NumberFormatException nfe)
				{
					// A prefix that is not a number falls back to parsing the whole input, which
					// also fails if it still contains a space, leaving position at -1.
					numberString = inputString;
				}
			}

			try
			{
				position = Integer.parseInt(numberString);
			}
			catch (NumberFormatException nfe)
			{
			}

			// Ensure value is within valid range
			if (position <= 0 || position > presentation.getEnabledSlideCount())
			{
				position = -1;
			}
		}
		// Empty input returns -1 without parsing.
		return position;
	}

	/**
	 * Updates the current position on this control if "presentation" matches the presentation
	 * in use by this control.
	 * @param presentation Presentation to be checked for a position change
	 */
	public void setCurrentPosition(Presentation presentation)
	{
		// If the presentation is the one attached to this control then update the remote
		// control's position info.
		if(presentation == this.presentation)
		{
			// Only the presentation bound to this control updates it; changes in any other
			// presentation are ignored.
			updateCurrentPosition();
		}
	}

// Event Handling methods

	/**
	 * KeyListener fires this event
	 */
	public void keyTyped(KeyEvent ke)
	{
	}

	/**
	 * KeyListener fires this event
	 */
	public void keyPressed(KeyEvent ke)
	{
	}

	/**
	 * KeyListener fires this event
	 */
	public void keyReleased(KeyEvent ke)
	{
		// Key events from the entry field are ignored unless position entry is enabled, so a stray
		// Enter while the field is hidden never moves the presentation.
		if ((ke.getSource() == positionEntryField) && (positionEntryFieldEnabled == true))
		{
			if (ke.getKeyCode() == KeyEvent.VK_ENTER)
			{
				enablePositionEntry(false);

				// Runs after enablePositionEntry(false), so the field is hidden and focus has gone
				// back to the workspace frame before any move, even when the entry is rejected.
				int position = verifyEnteredText();
				if (position != -1)
				{
					// The field holds a 1-based slide number, while moveTo takes a 0-based index;
					// entering 3 moves to index 2.
					presentation.moveTo(position-1);
				}
			}

			// Consumed only for events from the enabled entry field; keys released elsewhere pass
			// on untouched.
			ke.consume();
		}
	}

	/**
	 * Creates the GUI components
	 */
	protected void createComponents()
	{
		// Set before debugOut so the debug line is tagged with this control's name.
		COMPONENT_CODE = "PresentationRemoteControl";
		debugOut("in createComponents()");

		remoteColor = PRES_REMOTE_COLOR;

		remoteGripIcon = PRES_REMOTE_GRIP_ICON;
		bgIcon = PRES_REMOTE_BG_ICON;
		minBgIcon = PRES_REMOTE_BG_MIN_ICON;

		controlGrip.setIcon(remoteGripIcon);
		// Buttons must exist before they are added below and before doLayout positions them.
		createButtons();

		remoteBackground = new JLabel(bgIcon);

		// Add order sets the stacking: components added earlier are painted above later ones, so
		// the background goes last and the entry field sits above the label it covers.
		getContentPane().removeAll();
		getContentPane().add(controlGrip);
		getContentPane().add(presFirstSlideButton);
		getContentPane().add(presBackButton);
		getContentPane().add(presStopButton);
		getContentPane().add(presForwardButton);
		getContentPane().add(presFinalSlideButton);
		getContentPane().add(minRemoteButton);
		getContentPane().add(positionEntryField);
		getContentPane().add(currentPositionLabel);
		getContentPane().add(remoteBackground);

		minimizedRemote.removeAll();
		JLabel minBackground = new JLabel(minBgIcon);

		minimizedRemote.setSize(minBgIcon.getIconWidth(), minBgIcon.getIconHeight());
		minimizedRemote.add(presForwardButtonMin);
		minimizedRemote.add(minUpRemoteButton);
		// The minimized background is added last so the two buttons paint on top of it.
		minimizedRemote.add(minBackground);

		minUpRemoteButton.setLocation(24, 0);
		presForwardButtonMin.setLocation(45, 0);
		minBackground.setBounds(0, 0, minBgIcon.getIconWidth(), minBgIcon.getIconHeight());

		// Lays out the new components at once, since the buttons have no location until doLayout
		// runs.
		doLayout();
	}

	/**
	 * Creates all of the buttons for the remote.
	 */
	protected void createButtons()
	{
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			presFirstSlideButton = createButton("presentation-remote-firstslide",
				new ResourceBundleString[] { new KeyString("T_FIRST_IMAGE") },
				"images/passive-presentation-remote-firstslide.gif",
				"images/rollover-presentation-remote-firstslide.gif",
				"images/selected-presentation-remote-firstslide.gif",
				presentation );
			presBackButton = createButton("presentation-remote-back",
				new ResourceBundleString[] { new KeyString("T_PREVIOUS_IMAGE") },
				new ResourceBundleString[] { new KeyString("T_PREVIOUS_IMAGE_TOOL_TIP") },
				"images/passive-presentation-remote-back.gif",
				"images/rollover-presentation-remote-back.gif",
				"images/selected-presentation-remote-back.gif",
				presentation );
			presStopButton = createButton("presentation-remote-stop",
				new ResourceBundleString[] { new KeyString("T_STOP_PRESENTATION") },
				new ResourceBundleString[] { new KeyString("T_STOP_PRES_TOOL_TIP") },
				"images/passive-presentation-remote-stop.gif",
				"images/rollover-presentation-remote-stop.gif",
				"images/selected-presentation-remote-stop.gif",
				presentation );
			presForwardButton = createButton("presentation-remote-forward",
				new ResourceBundleString[] { new KeyString("T_NEXT_IMAGE") },
				new ResourceBundleString[] { new KeyString("T_NEXT_IMAGE_TOOL_TIP") },
				"images/passive-presentation-remote-forward.gif",
				"images/rollover-presentation-remote-forward.gif",
				"images/selected-presentation-remote-forward.gif",
				presentation );
			presFinalSlideButton = createButton("presentation-remote-finalslide",
				new ResourceBundleString[] { new KeyString("T_LAST_IMAGE") },
				"images/passive-presentation-remote-finalslide.gif",
				"images/rollover-presentation-remote-finalslide.gif",
				"images/selected-presentation-remote-finalslide.gif",
				presentation );
			// Shares the action id of the full forward button, so both trigger the same
			// presentation action.
			presForwardButtonMin = createButton("presentation-remote-forward",
				new ResourceBundleString[] { new KeyString("T_NEXT_IMAGE") },
				"images/passive-presentation-remote-forward-min.gif",
				"images/rollover-presentation-remote-forward-min.gif",
				"images/selected-presentation-remote-forward-min.gif",
				presentation );
			minRemoteButton = createButton("minimize-maximize-remote-control",
				new ResourceBundleString[] { new KeyString("T_MINIMIZE_PRES_REMOTE") },
				new ResourceBundleString[] { new KeyString("T_MINIMIZE_REMOTE") },
				"images/passive-presentation-remote-minimize.gif",
				"images/rollover-presentation-remote-minimize.gif",
				"images/selected-presentation-remote-minimize.gif",
				this );
			// Uses the same action id as the minimize button; this control handles both and tells
			// them apart by its own state.
			minUpRemoteButton = createButton("minimize-maximize-remote-control",
				new ResourceBundleString[] { new KeyString("T_RESTORE_PRES_REMOTE") },
				new ResourceBundleString[] { new KeyString("T_RESTORE_REMOTE") },
				Presentation.PASSIVE_PLAY_PRES_ICON,
				Presentation.ROLLOVER_PLAY_PRES_ICON,
				Presentation.ROLLOVER_PLAY_PRES_ICON,
				this );
		}
		else
		{
			presFirstSlideButton = createButton("presentation-remote-firstslide",
				"First image",
				"images/passive-presentation-remote-firstslide.gif",
				"images/rollover-presentation-remote-firstslide.gif",
				"images/selected-presentation-remote-firstslide.gif",
				presentation );
			presBackButton = createButton("presentation-remote-back",
				"Previous image",
				"images/passive-presentation-remote-back.gif",
				"images/rollover-presentation-remote-back.gif",
				"images/selected-presentation-remote-back.gif",
				presentation );
			presStopButton = createButton("presentation-remote-stop",
				"Stop presentation",
				"images/passive-presentation-remote-stop.gif",
				"images/rollover-presentation-remote-stop.gif",
				"images/selected-presentation-remote-stop.gif",
				presentation );
			presForwardButton = createButton("presentation-remote-forward",
				"Next image",
				"images/passive-presentation-remote-forward.gif",
				"images/rollover-presentation-remote-forward.gif",
				"images/selected-presentation-remote-forward.gif",
				presentation );
			presFinalSlideButton = createButton("presentation-remote-finalslide",
				"Last image",
				"images/passive-presentation-remote-finalslide.gif",
				"images/rollover-presentation-remote-finalslide.gif",
				"images/selected-presentation-remote-finalslide.gif",
				presentation );
			presForwardButtonMin = createButton("presentation-remote-forward",
				"Next image",
				"images/passive-presentation-remote-forward-min.gif",
				"images/rollover-presentation-remote-forward-min.gif",
				"images/selected-presentation-remote-forward-min.gif",
				presentation );
			minRemoteButton = createButton("minimize-maximize-remote-control",
				"Minimize presentation remote",
				"Minimize remote",
				"images/passive-presentation-remote-minimize.gif",
				"images/rollover-presentation-remote-minimize.gif",
				"images/selected-presentation-remote-minimize.gif",
				this );
			minUpRemoteButton = createButton("minimize-maximize-remote-control",
				"Restore presentation remote",
				"Restore remote",
				Presentation.PASSIVE_PLAY_PRES_ICON,
				Presentation.ROLLOVER_PLAY_PRES_ICON,
				Presentation.ROLLOVER_PLAY_PRES_ICON,
				this );
		}
	}

	/**
	 * Updates the current position on the remote control. Updates the position text and checks to
	 * see which buttons should be disabled and enabled.
	 */
	protected void updateCurrentPosition()
	{
		// Positions are 0-based in the presentation but shown 1-based; index 0 of 12 shows "1 of
		// 12".
		int curPos = presentation.getCurrentPosition()+1;
		int numSlides = presentation.getEnabledSlideCount();

		if(presentation.isSlideShowStarted())
		{
			if(InsightConstants.USE_RESOURCE_BUNDLE)
			{
				((LocaleAwareJLabel)currentPositionLabel).setText(
					new ResourceBundleString[] {
						new ValueString("" + curPos + " "),
						new KeyString("T_OF"),
						new ValueString(" " + numSlides) });
			}
			else
			{
				currentPositionLabel.setText("" + curPos + " of " + numSlides);
			}
		}
		else
		{
			if(InsightConstants.USE_RESOURCE_BUNDLE)
			{
				((LocaleAwareJLabel)currentPositionLabel).setText(new ValueString("-----"));
			}
			else
			{
				currentPositionLabel.setText("-----");
			}
		}
		// Resizing runs after the text is set because the label width is measured from the new
		// text.
		resizeRemote();

		// First and back are disabled on slide 1; forward, last and the minimized forward are
		// disabled on the last enabled slide.
		presFirstSlideButton.setEnabled(curPos > 1);
		presBackButton.setEnabled(curPos > 1);
		presForwardButton.setEnabled(curPos < numSlides);
		presForwardButtonMin.setEnabled(curPos < numSlides);
		presFinalSlideButton.setEnabled(curPos < numSlides);
		// Buttons just disabled under the pointer would otherwise keep their rollover look;
		// sending exit events to all of them resets it.
		dispatchMouseExitEvents();
		enableStopButton(presentation.isSlideShowStarted());
	}

	/**
	 * Enables or disables the presentation stop button.  If the presentation's slide show has
	 * not been started (it's in stop state), then we disable the "stop" button.
	 *
	 * @param flag the new enabled state for the stop button
	 */
	public void enableStopButton(boolean flag)
	{
		presStopButton.setEnabled(flag);
		if(!flag)
		{
			// A disabled button receives no real exit event, so one is sent here to drop its
			// rollover image.
			presStopButton.dispatchEvent(new MouseEvent(presStopButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
		}
	}

	/**
	 * Resize the remote according to the amount of text in the position label
	 */
	protected void resizeRemote()
	{
		String text = currentPositionLabel.getText();
		Font font = currentPositionLabel.getFont();
		FontMetrics fontMetrics = currentPositionLabel.getFontMetrics(font);

		// Adds 10 pixels plus textpadding to the measured text width; with the default textpadding
		// of 0, text 40 pixels wide gives a 50-pixel label.
		int numberWidth = SwingUtilities.computeStringWidth(fontMetrics, text) + 10 + textpadding;

		adjustPositionLabelWidth(numberWidth);
	}

	/**
	 * Adjusts the width of the position label. Will adjust the width of the remote if need be, and
	 * ensure that it does not run off the screen.
	*/
	protected void adjustPositionLabelWidth(int newWidth)
	{
		currentPositionLabelWidth = newWidth;

		Dimension deskSize = parentPane.getSize();
		int deskWidth = deskSize.width;
		int deskHeight = deskSize.height;
		Point curLocation = getLocation();

		// The remote's full width is fixed at 135, matching the size set below and the centring in
		// doLayout.
		int prefWidth = 135;

		// Keeps the remote on the desktop: with a desk 800 wide and x at 700, x becomes 665; a
		// desk narrower than 135 then clamps x to 0.
		if (curLocation.x + prefWidth > deskWidth)
		{
			curLocation.x = deskWidth - prefWidth;
		}

		if (curLocation.x < 0)
		{
			curLocation.x = 0;
		}

		setLocation(curLocation.x, curLocation.y);

		// While minimized the full size is not applied, so a position update does not expand the
		// minimized remote.
		if (isMinimized == false)
		{
			setSize(135, 106);
			doLayout();
		}
	}

	/**
	 * Dispatches mouse exited events to all buttons of this control.
	*/
	protected void dispatchMouseExitEvents()
	{
		presFirstSlideButton.dispatchEvent(
			new MouseEvent(presFirstSlideButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
		presBackButton.dispatchEvent(
			new MouseEvent(presBackButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
		presStopButton.dispatchEvent(
			new MouseEvent(presStopButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
		presForwardButton.dispatchEvent(
			new MouseEvent(presForwardButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
		presFinalSlideButton.dispatchEvent(
			new MouseEvent(presFinalSlideButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
		minRemoteButton.dispatchEvent(
			new MouseEvent(minRemoteButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
		presForwardButtonMin.dispatchEvent(
			new MouseEvent(presForwardButtonMin, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
		minUpRemoteButton.dispatchEvent(
			new MouseEvent(minUpRemoteButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));

	}
}
