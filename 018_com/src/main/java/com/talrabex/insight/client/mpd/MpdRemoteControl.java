package com.talrabex.insight.client.mpd;

import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.mediaworkspace.AbstractRemoteControl;
import com.talrabex.insight.client.mediaworkspace.ZoomLensContainer;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;

import java.awt.Color;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The control interface for MultipageDocument, most of the
 * implementation of this class is actually in the parent class
 * AbstractRemoteControl. The only thing we need to do in here is hook in remote
 * behavior for keyboard defaults, setup the remote visual components,
 * and reference the parent MultipageDocument.
 *
 */
public class MpdRemoteControl extends AbstractRemoteControl
{
	// Put any buttons in here we need for the interface, and create them in createButtons()
	// Do the layout for the buttons in doLayout()

	/** The color of this remote. */
	public static final Color MPD_REMOTE_COLOR = new Color(243, 246, 129);

	public static final ImageIcon MPD_REMOTE_GRIP_ICON = CoreUtilities.getIcon("images/mpd-remote-grip.gif");

	public static final ImageIcon MPD_REMOTE_BG_ICON = CoreUtilities.getIcon("images/mpd-remote-background.gif");

	public static final ImageIcon MPD_REMOTE_BG_MIN_ICON = CoreUtilities.getIcon("images/mpd-remote-background-min.gif");

	private JButton farWestButton = null;
	private JButton midWestButton = null;
	private JButton nearWestButton = null;
	private JButton nearEastButton = null;
	private JButton midEastButton = null;
	private JButton farEastButton = null;
	private JButton minimizeButton = null;
	private JButton maximizeButton = null;
	private JButton nearEastButtonMin = null;
	private JButton stopButton = null;
	private JButton activateZoomLens = null;
	private JButton findButton = null;

	private MultipageDocument mpd = null;

	/** Gray bar showing the media load progress. */
	protected JPanel progressBar = null;

	/////////////////////////////////////////////////////////////////////
	// Constructors:

	/**
	 * Constructor.
	 * @param	mpd			The MultipageDocument this remote should bother.
	 */
	public MpdRemoteControl(MultipageDocument mpd)
	{
		// The parent constructor runs before this.mpd is set, so nothing reached from it may rely
		// on mpd; createComponents() is called afterwards for the same reason, because
		// createButtons() passes mpd as the listener.
		super(mpd.getParentPane(), mpd.getStatusBar());
		this.mpd = mpd;
		createComponents();
	}


	/////////////////////////////////////////////////////////////////////
	// Subclass Implementations of Abstract Methods from Parent class:

	/**
	 * This method figures out how the controls are laid out.
	 */
	public void doLayout()
	{
		// No layout manager for this, so we manually place the widgets.

		int controlsX = 67;		   // The horizontal location of the main controls
		int controlsY = 53; 	   // The vertical location of the main controls

		// The spacing between the buttons is hard coded here.
		farWestButton.setLocation(controlsX - (farWestButton.getWidth() + midWestButton.getWidth() + nearWestButton.getWidth() + 8), controlsY - 8);
		// Each west button sits one pixel further in than the one beside it (+0, +1, +2) and each
		// east button one pixel less (+3, +2, +1), so neighbouring buttons overlap by a pixel and
		// leave a gap around the centre for the stop button.
		midWestButton.setLocation(controlsX - (midWestButton.getWidth() + nearWestButton.getWidth() + 8 + 1), controlsY - 8);
		nearWestButton.setLocation(controlsX - (nearWestButton.getWidth() + 8 + 2), controlsY - 8);
		nearEastButton.setLocation(controlsX + 8 + 3, controlsY - 8);
		midEastButton.setLocation(controlsX + 8 + 2 + nearEastButton.getWidth(), controlsY - 8);
		farEastButton.setLocation(controlsX + 8 + 1 + nearEastButton.getWidth() + midEastButton.getWidth(), controlsY - 8);
		minimizeButton.setLocation(63, 72 + remoteTop);
		// Stop is centred on controlsX with a one pixel nudge; the zoom button goes just above it
		// and find just below, so changing controlsX or controlsY moves the whole cluster.
		stopButton.setLocation(controlsX - (stopButton.getWidth()/2) + 1, controlsY - 8);
		activateZoomLens.setLocation(controlsX - (activateZoomLens.getWidth()/2) + 4, (controlsY - 4) - activateZoomLens.getHeight());
		findButton.setLocation(controlsX - (findButton.getWidth()/2) + 1,
							   (controlsY + stopButton.getHeight()/2) + 4);
		// The background takes the size of its icon, so swapping bgIcon resizes the visible
		// remote.
		remoteBackground.setBounds(0, remoteTop, bgIcon.getIconWidth(), bgIcon.getIconHeight());

		progressBar.setLocation(30, 78);
	}

	/**
	 * Key stroke handler from the parent JFrame (this AbstractRemoteControl).
	 * This goes to the next section.
	 */
	public void upArrowPressed()
	{
		// Each key handler clicks the matching button only when it is enabled, so a key can never
		// trigger a move that the button itself would not allow. Up and down move by section, left
		// and right by page.
		if(midEastButton.isEnabled())
		{
			midEastButton.doClick();
		}
	}

	/**
	 * Key stroke handler from the parent JFrame (this AbstractRemoteControl).
	 * This goes to the previous section.
	 */
	public void downArrowPressed()
	{
		if(midWestButton.isEnabled())
		{
			midWestButton.doClick();
		}
	}

	/**
	 * Key stroke handler from the parent JFrame (this AbstractRemoteControl).
	 * This goes to the previous page.
	 */
	public void leftArrowPressed()
	{
		if(nearWestButton.isEnabled())
		{
			nearWestButton.doClick();
		}
	}

	/**
	 * Key stroke handler from the parent JFrame (this AbstractRemoteControl).
	 * This goes to the next page.
	 */
	public void rightArrowPressed()
	{
		if(nearEastButton.isEnabled())
		{
			nearEastButton.doClick();
		}
	}

	/**
	 * Key stroke handler from the parent JFrame (this AbstractRemoteControl).
	 * This just makes Home work like it should for MPDs.
	 */
	public void homeButtonPressed()
	{
		if(farWestButton.isEnabled())
		{
			farWestButton.doClick();
		}
	}
	/**
	 * Key stroke handler from the parent JFrame (this AbstractRemoteControl).
	 * This just makes End work like it should for MPDs.
	 */
	public void endButtonPressed()
	{
		if(farEastButton.isEnabled())
		{
			farEastButton.doClick();
		}
	}
	/**
	 * Key stroke handler from the parent JFrame (this AbstractRemoteControl).
	 * Page Up goes to the next page.
	 */
	public void pageUpButtonPressed()
	{
		// Page Up moves forward and Page Down moves back, the reverse of the up and down arrows'
		// direction names.
		if(nearEastButton.isEnabled())
		{
			nearEastButton.doClick();
		}
	}
	/**
	 * Key stroke handler from the parent JFrame (this AbstractRemoteControl).
	 * Page Down goes to the previous page.
	 */
	public void pageDownButtonPressed()
	{
		if(nearWestButton.isEnabled())
		{
			nearWestButton.doClick();
		}
	}

	/**
	 * Key stroke handler from the parent JFrame (this AbstractRemoteControl).
	 * This is empty so the key has no effect in an MPD.
	 */
	public void bKeyPressed()
	{
	}

	/**
	 * Empty so the key has no effect in an MPD.
	 */
	public void f5KeyPressed()
	{
	}

	public void setMediaLoadProgress(int progress)
	{
		// Progress can be reported before createComponents() has built the bar, so an early call
		// is ignored.
		if(progressBar == null)
		{
			return;
		}

		// The bar is always 3 pixels high and its width follows the percentage, so the whole
		// progress range maps to 0 to 74 pixels.
		progressBar.setSize(getProgressBarDrawingValue(progress), 3);

	}

	public int getProgressBarDrawingValue(int current)
	{
		// Integer percent scaled to a 74 pixel bar, truncated: 50 gives 37, 100 gives 74 and 33
		// gives 24. Values outside 0 to 100 are not clamped, so 150 would give 111 and a negative
		// value gives a negative width.
		return (int) ( (current / 100.0) * 74.0);
	}


	/**
	 * This is where we set up all the cool remote control stuff.
	 */
	protected void createComponents()
	{
		COMPONENT_CODE = "mpdRemoteControl";

		debugOut("in createComponents()");

		// Do the component setup here.
		remoteColor = MPD_REMOTE_COLOR;
		remoteGripIcon = MPD_REMOTE_GRIP_ICON;
		bgIcon = MPD_REMOTE_BG_ICON;
		minBgIcon = MPD_REMOTE_BG_MIN_ICON;
		controlGrip.setIcon(remoteGripIcon);
		// The grip height is fixed at 18 pixels and its width follows the remote's width at the
		// time this runs.
		controlGrip.setSize(getWidth(), 18);

		// Create the buttons for the remote, we will do their location in doLayout()
		createButtons();

		progressBar = new JPanel(null);
		progressBar.setOpaque(true);
		progressBar.setBackground( new Color(148, 149, 151));


		// Make us look cool with a background image.
		// This is the label that holds a background for the remote.
		remoteBackground = new JLabel(bgIcon);

		// Children are painted in reverse order of addition, so remoteBackground has to be added
		// last to stay behind every button and the progress bar.
		getContentPane().removeAll();
		getContentPane().add(controlGrip);
		getContentPane().add(farWestButton);
		getContentPane().add(midWestButton);
		getContentPane().add(nearWestButton);
		getContentPane().add(nearEastButton);
		getContentPane().add(midEastButton);
		getContentPane().add(farEastButton);
		getContentPane().add(minimizeButton);
		getContentPane().add(stopButton);
		getContentPane().add(activateZoomLens);
		getContentPane().add(findButton);
		getContentPane().add(progressBar);
		getContentPane().add(remoteBackground);


		// The minimized remote is rebuilt from empty and, as in the full remote, its background
		// label is added last so it stays under the two buttons.
		minimizedRemote.removeAll();
		JLabel minimizedBackground = new JLabel(minBgIcon);

		minimizedRemote.setSize(minBgIcon.getIconWidth(), minBgIcon.getIconHeight());
		minimizedRemote.add(nearEastButtonMin);
		minimizedRemote.add(maximizeButton); // Only show up in the minimized remote.
		minimizedRemote.add(minimizedBackground);
		maximizeButton.setLocation(24, 0);
		nearEastButtonMin.setLocation(45, 0);
		minimizedBackground.setBounds(0, 0, minBgIcon.getIconWidth(), minBgIcon.getIconHeight());

		// Layout runs only after createButtons() because doLayout() reads the width and height of
		// every button.
		doLayout();   // Position the buttons.
	}

	/**
	 * The mpd remote's buttons.
	 */
	protected void createButtons()
	{
		// Both branches must create the same set of buttons, because doLayout(), the key handlers
		// and the rollover code use each of them without a null check.
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			farWestButton = createButton("mpd-remote-first-page",
										 new ResourceBundleString[] { new KeyString("T_BEGINNING")},
										 "images/passive-presentation-remote-firstslide.gif",
										 "images/rollover-presentation-remote-firstslide.gif",
										 "images/selected-presentation-remote-firstslide.gif",
										 mpd);

			midWestButton = createButton("mpd-remote-previous-section",
										 new ResourceBundleString[] { new KeyString("T_PREVIOUS_SECTION")},
										 "images/passive-mpd-remote-prev-section.gif",
										 "images/rollover-mpd-remote-prev-section.gif",
										 "images/selected-mpd-remote-prev-section.gif",
										 mpd);

			nearWestButton = createButton("mpd-remote-prev-page",
										  new ResourceBundleString[] { new KeyString("T_PREVIOUS_PAGE")},
										  "images/passive-presentation-remote-back.gif",
										  "images/rollover-presentation-remote-back.gif",
										  "images/selected-presentation-remote-back.gif",
										  mpd);

			nearEastButton = createButton("mpd-remote-next-page",
										  new ResourceBundleString[] { new KeyString("T_NEXT_PAGE")},
										  "images/passive-presentation-remote-forward.gif",
										  "images/rollover-presentation-remote-forward.gif",
										  "images/selected-presentation-remote-forward.gif",
										  mpd);

			midEastButton = createButton("mpd-remote-next-section",
										 new ResourceBundleString[] { new KeyString("T_NEXT_SECTION")},
										 "images/passive-mpd-remote-next-section.gif",
										 "images/rollover-mpd-remote-next-section.gif",
										 "images/selected-mpd-remote-next-section.gif",
										 mpd);

			farEastButton = createButton("mpd-remote-last-page",
										 new ResourceBundleString[] { new KeyString("T_END")},
										 "images/passive-presentation-remote-finalslide.gif",
										 "images/rollover-presentation-remote-finalslide.gif",
										 "images/selected-presentation-remote-finalslide.gif",
										 mpd);

			// nearEastButtonMin reuses the next-page command, so the minimized remote can still go
			// to the next page; updateNavigationButtons() keeps it enabled in step with
			// nearEastButton.
			nearEastButtonMin = createButton("mpd-remote-next-page",
											 new ResourceBundleString[] { new KeyString("T_NEXT_PAGE")},
											 "images/passive-mvi-remote-east-min.gif",
											 "images/rollover-mvi-remote-east-min.gif",
											 "images/selected-mvi-remote-east-min.gif",
											 mpd);

			// The minimize and restore buttons share one action command and report to this remote,
			// not to the document, so this class handles the toggle between the two views.
			minimizeButton = createButton("minimize-maximize-remote-control",
										  new ResourceBundleString[] { new KeyString("T_MINIMIZE_MPD_REMOTE")},
										  new ResourceBundleString[] { new KeyString("T_MINIMIZE_REMOTE")},
										  "images/passive-mvi-remote-minimize.gif",
										  "images/rollover-mvi-remote-minimize.gif",
										  "images/selected-mvi-remote-minimize.gif",
										  this);

			maximizeButton = createButton("minimize-maximize-remote-control",
										  new ResourceBundleString[] { new KeyString("T_RESTORE_MPD_REMOTE")},
										  new ResourceBundleString[] { new KeyString("T_RESTORE_REMOTE")},
										  MultipageDocument.PASSIVE_PLAY_MPD_ICON,
										  MultipageDocument.ROLLOVER_PLAY_MPD_ICON,
										  MultipageDocument.ROLLOVER_PLAY_MPD_ICON,  // Reused!
										  this);

			stopButton = createButton("mpd-remote-stop",
									  new ResourceBundleString[] { new KeyString("T_STOP")},
									  "images/passive-presentation-remote-stop.gif",
									  "images/rollover-presentation-remote-stop.gif",
									  "images/selected-presentation-remote-stop.gif",
									  mpd);

			activateZoomLens = createButton(ZoomLensContainer.ACTIVATE_ZOOM_COMMAND,
											new ResourceBundleString[] { new KeyString("T_ACTIVATE_DEACTIVATE_ZOOM_LENS")}, // tool tip text
											"images/passive-mpd-remote-zoom.gif",
											"images/rollover-mpd-remote-zoom.gif",
											"images/selected-mpd-remote-zoom.gif",
											mpd);

			// Find button:
			findButton = createButton("activate_find_command",
									  new ResourceBundleString[] { new KeyString("T_FIND")},
									  "images/passive-mpd-find.gif",
									  "images/rollover-mpd-find.gif",
									  "images/selected-mpd-find.gif",
									  mpd);
		}
		else
		{

			farWestButton = createButton("mpd-remote-first-page", "beginning",
										 "images/passive-presentation-remote-firstslide.gif",
										 "images/rollover-presentation-remote-firstslide.gif",
										 "images/selected-presentation-remote-firstslide.gif",
										 mpd);

			midWestButton = createButton("mpd-remote-previous-section", "previous section",
										 "images/passive-mpd-remote-prev-section.gif",
										 "images/rollover-mpd-remote-prev-section.gif",
										 "images/selected-mpd-remote-prev-section.gif",
										 mpd);

			nearWestButton = createButton("mpd-remote-prev-page", "previous page",
										  "images/passive-presentation-remote-back.gif",
										  "images/rollover-presentation-remote-back.gif",
										  "images/selected-presentation-remote-back.gif",
										  mpd);

			nearEastButton = createButton("mpd-remote-next-page", "next page",
										  "images/passive-presentation-remote-forward.gif",
										  "images/rollover-presentation-remote-forward.gif",
										  "images/selected-presentation-remote-forward.gif",
										  mpd);

			midEastButton = createButton("mpd-remote-next-section", "next section",
										 "images/passive-mpd-remote-next-section.gif",
										 "images/rollover-mpd-remote-next-section.gif",
										 "images/selected-mpd-remote-next-section.gif",
										 mpd);

			farEastButton = createButton("mpd-remote-last-page", "end",
										 "images/passive-presentation-remote-finalslide.gif",
										 "images/rollover-presentation-remote-finalslide.gif",
										 "images/selected-presentation-remote-finalslide.gif",
										 mpd);

			nearEastButtonMin = createButton("mpd-remote-next-page", "next page",
											 "images/passive-mvi-remote-east-min.gif",
											 "images/rollover-mvi-remote-east-min.gif",
											 "images/selected-mvi-remote-east-min.gif",
											 mpd);

			minimizeButton = createButton("minimize-maximize-remote-control",
										  "minimize multipage document remote", "minimize remote",
										  "images/passive-mvi-remote-minimize.gif",
										  "images/rollover-mvi-remote-minimize.gif",
										  "images/selected-mvi-remote-minimize.gif",
										  this);

			maximizeButton = createButton("minimize-maximize-remote-control",
										  "restore multipage document remote", "restore remote",
										  MultipageDocument.PASSIVE_PLAY_MPD_ICON,
										  MultipageDocument.ROLLOVER_PLAY_MPD_ICON,
										  MultipageDocument.ROLLOVER_PLAY_MPD_ICON,
										  this);

			stopButton = createButton("mpd-remote-stop", "stop",
									  "images/passive-presentation-remote-stop.gif",
									  "images/rollover-presentation-remote-stop.gif",
									  "images/selected-presentation-remote-stop.gif",
									  mpd);

			activateZoomLens = createButton(ZoomLensContainer.ACTIVATE_ZOOM_COMMAND, "activate zoom lens",
											"images/passive-mpd-remote-zoom.gif",
											"images/rollover-mpd-remote-zoom.gif",
											"images/selected-mpd-remote-zoom.gif",
											mpd);

			findButton = createButton("activate_find_command", "find",
									  "images/passive-mpd-find.gif",
									  "images/rollover-mpd-find.gif",
									  "images/selected-mpd-find.gif",
									  mpd);
		}
	}


	/**
	 * This method enables or disables the navigation buttons
	 * from the given states.
	 */
	public void updateNavigationButtons(boolean[] navStates)
	{
		// navStates needs at least seven entries, in order: first, previous section, previous
		// page, next page, next section, last, stop. A shorter array throws before all the buttons
		// are updated.
		if(mpd != null)
		{
			// Exit events are sent first so that a button disabled while under the pointer does
			// not keep its rollover image or status message.
			dispatchMouseExitEvents();

			farWestButton.setEnabled(navStates[0]);
			midWestButton.setEnabled(navStates[1]);
			nearWestButton.setEnabled(navStates[2]);
			nearEastButton.setEnabled(navStates[3]);
			midEastButton.setEnabled(navStates[4]);
			farEastButton.setEnabled(navStates[5]);
			nearEastButtonMin.setEnabled(navStates[3]);
			stopButton.setEnabled(navStates[6]);
		}
	}

	/**
	 * Dispatches a mouse exited event to each button so that
	 * rollover states and status bar messages are cleared
	 * before the buttons are enabled or disabled.
	 */
	protected void dispatchMouseExitEvents()
	{
		farWestButton.dispatchEvent(new MouseEvent(farWestButton,
			MouseEvent.MOUSE_EXITED, System.currentTimeMillis(),
			0, 0, 0, 0, false));
		midWestButton.dispatchEvent(new MouseEvent(midWestButton,
			MouseEvent.MOUSE_EXITED, System.currentTimeMillis(),
			0, 0, 0, 0, false));
		nearWestButton.dispatchEvent(new MouseEvent(nearWestButton,
			MouseEvent.MOUSE_EXITED, System.currentTimeMillis(),
			0, 0, 0, 0, false));
		nearEastButton.dispatchEvent(new MouseEvent(nearEastButton,
			MouseEvent.MOUSE_EXITED, System.currentTimeMillis(),
			0, 0, 0, 0, false));
		midEastButton.dispatchEvent(new MouseEvent(midEastButton,
			MouseEvent.MOUSE_EXITED, System.currentTimeMillis(),
			0, 0, 0, 0, false));
		farEastButton.dispatchEvent(new MouseEvent(farEastButton,
			MouseEvent.MOUSE_EXITED, System.currentTimeMillis(),
			0, 0, 0, 0, false));
		minimizeButton.dispatchEvent(new MouseEvent(minimizeButton,
			MouseEvent.MOUSE_EXITED, System.currentTimeMillis(),
			0, 0, 0, 0, false));
		maximizeButton.dispatchEvent(new MouseEvent(maximizeButton,
			MouseEvent.MOUSE_EXITED, System.currentTimeMillis(),
			0, 0, 0, 0, false));
		nearEastButtonMin.dispatchEvent(new MouseEvent(nearEastButtonMin,
			MouseEvent.MOUSE_EXITED, System.currentTimeMillis(),
			0, 0, 0, 0, false));
		stopButton.dispatchEvent(new MouseEvent(stopButton,
			MouseEvent.MOUSE_EXITED, System.currentTimeMillis(),
			0, 0, 0, 0, false));
		activateZoomLens.dispatchEvent(new MouseEvent(activateZoomLens,
			MouseEvent.MOUSE_EXITED, System.currentTimeMillis(),
			0, 0, 0, 0, false));
	}

	/**
	* This makes sure the rollover states of the mpd remote buttons don't combine.
	*/
	protected void turnOffOtherButtonRollovers(JButton buttonToIgnore)
	{
		// Buttons are compared by identity; passing null clears the rollover on every button.
		if(buttonToIgnore != farWestButton)
		{
			farWestButton.getModel().setRollover(false);
		}
		if(buttonToIgnore != midWestButton)
		{
			midWestButton.getModel().setRollover(false);
		}
		if(buttonToIgnore != nearWestButton)
		{
			nearWestButton.getModel().setRollover(false);
		}
		if(buttonToIgnore != nearEastButton)
		{
			nearEastButton.getModel().setRollover(false);
		}
		if(buttonToIgnore != midEastButton)
		{
			midEastButton.getModel().setRollover(false);
		}
		if(buttonToIgnore != farEastButton)
		{
			farEastButton.getModel().setRollover(false);
		}
		if(buttonToIgnore != minimizeButton)
		{
			minimizeButton.getModel().setRollover(false);
		}
		if(buttonToIgnore != maximizeButton)
		{
			maximizeButton.getModel().setRollover(false);
		}
		if(buttonToIgnore != nearEastButtonMin)
		{
			nearEastButtonMin.getModel().setRollover(false);
		}
		if(buttonToIgnore != stopButton)
		{
			stopButton.getModel().setRollover(false);
		}
		if(buttonToIgnore != activateZoomLens)
		{
			activateZoomLens.getModel().setRollover(false);
		}
	}
}
