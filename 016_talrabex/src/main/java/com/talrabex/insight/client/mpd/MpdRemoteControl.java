/*
 * Builds the floating remote control for a multipage document: a panel of navigation, stop,
 * zoom-lens and find buttons placed at fixed pixel offsets around a centre column, a minimized
 * variant with a restore button and a next-page button, and a thin progress strip. The constructor
 * passes the document's parent pane and status bar to the base class, stores the document, then
 * calls createComponents. createComponents builds the buttons, stacks them over a background label
 * and finishes with doLayout. Keyboard handlers turn arrow, Home/End and PageUp/PageDown keys into
 * doClick calls on the matching buttons, but only while those buttons are enabled.
 * updateNavigationButtons sets that enabled state from a boolean array, so one array controls both
 * mouse and keyboard navigation.
 */
package com.talrabex.insight.client.mpd;

import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.mediaworkspace.AbstractRemoteControl;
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
 * This is the remote control for MultipageDocuments.
 */
public class MpdRemoteControl
    extends AbstractRemoteControl {
    // CONSTANTS
    /** The background color of the MPD remote control. */
    public static final Color MPD_REMOTE_COLOR = new Color(243, 246, 129);

    /**
     * The MPD remote control icon which shows the ridged handle you
     * can grab to move the remote control to a different location on
     * the screen.
     */
    public static final ImageIcon MPD_REMOTE_GRIP_ICON =
        CoreUtilities.getIcon("images/mpd-remote-grip.gif");

    /** The MPD icon that appears in the background of the remote control. */
    public static final ImageIcon MPD_REMOTE_BG_ICON =
        CoreUtilities.getIcon("images/mpd-remote-background.gif");

    /**
     * The MPD icon that appears if the remote is "minimized".
     */
    public static final ImageIcon MPD_REMOTE_BG_MIN_ICON =
        CoreUtilities.getIcon("images/mpd-remote-background-min.gif");

    // Variables
    private JButton farWestButton = null;
	/**
	 * The six west/east fields name the navigation buttons by where they sit: far, mid and near on
	 * each side of the centre column, with near closest to the centre. nearEastButtonMin is the
	 * next-page button shown on the minimized remote.
	 */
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

    /**
     * Set once in the constructor before any component exists. updateNavigationButtons checks it
     * for null and does nothing until it is set.
     */
    private MultipageDocument mpd = null;

    /**
     * Grey strip whose width shows load progress. It stays at the default zero size until
     * setMediaLoadProgress resizes it.
     */
    protected JPanel progressBar = null;

	//===========================================================
	// Constructor
	//===========================================================

    /*
     * This constructor sets up the Multipage Document Control Remote panel and
     * places the graphic items for the remote Control on the screen.
     *
     * @param mpd - the MultipageDocument this RemoteControl controls
     * and resides on.
     */
    public MpdRemoteControl(MultipageDocument mpd) {
        // mpd must be non-null: it is dereferenced here, before the field is assigned, so a null
        // document throws NullPointerException in this call.
        super(mpd.getParentPane(), mpd.getStatusBar());

        this.mpd = mpd;

		// Must run after this.mpd is assigned, because createButtons passes mpd to every
		// navigation, stop, zoom and find button.
		createComponents();
	}

	//===========================================================
	// Layout Manager methods
	//===========================================================

	/*
	 * This method lays out the placement of the elements of the Remote Control
	 */
    public void doLayout() {
        // All positions are absolute pixels relative to a centre column at x = 67. Buttons in the
        // centre row share the top edge buttonYPos - 8 = 45, except the zoom lens above it and
        // find below it.
        int buttonYPos = 53;
        int centerBuffer = 67;

        // Each x is derived from the current button widths, so the widths must already be set when
        // this runs. Example with every west button 16 wide: farWest x = 67 - (48 + 8) = 11,
        // spanning 11..27.
        farWestButton.setLocation(centerBuffer -(farWestButton.getWidth() + midWestButton.getWidth() + nearWestButton.getWidth() + 8),
                                  buttonYPos -8);

        // Same example: midWest x = 67 - (32 + 9) = 26, so it overlaps farWest by one pixel. The
        // +1 and +2 in these sums give that one-pixel overlap between neighbours.
        midWestButton.setLocation(centerBuffer -(midWestButton.getWidth() + nearWestButton.getWidth() + 8 + 1),
                                  buttonYPos - 8);

        // Same example: nearWest x = 67 - (16 + 10) = 41, so its right edge is at 57, ten pixels
        // left of the centre.
        nearWestButton.setLocation(centerBuffer -(nearWestButton.getWidth() +8 + 2),
                                   buttonYPos - 8);

        // The east side mirrors the west. nearEast starts at 78, eleven pixels right of the
        // centre, leaving room for the stop button between the two near buttons.
        nearEastButton.setLocation(centerBuffer +8 + 3,
                                   buttonYPos - 8);

        // With nearEast 16 wide, midEast x = 67 + 10 + 16 = 93, so it overlaps nearEast (78..94)
        // by one pixel.
        midEastButton.setLocation(centerBuffer + 8 + 2 + nearEastButton.getWidth(),
                                  buttonYPos - 8);

        // With both inner east buttons 16 wide, farEast x = 67 + 9 + 32 = 108, again overlapping
        // midEast (93..109) by one pixel.
        farEastButton.setLocation(centerBuffer +8 +1 +nearEastButton.getWidth() +midEastButton.getWidth(),
                                  buttonYPos - 8);

        // The minimize button and the background are shifted by the inherited remoteTop. The other
        // buttons and the progress strip use fixed y values.
        minimizeButton.setLocation(63, 72 + remoteTop);
        // The stop button is centred horizontally one pixel right of x = 67 and shares the
        // navigation row's top edge.
        stopButton.setLocation(centerBuffer -stopButton.getWidth()/2 +1,
                                  buttonYPos-8);
        // The zoom lens sits above the row: its bottom edge is at buttonYPos - 4 = 49, whatever
        // its height.
        activateZoomLens.setLocation(centerBuffer -activateZoomLens.getWidth()/2+4,
                                  buttonYPos -4 -activateZoomLens.getHeight());
        // Find sits below the row. Its top is half the stop button's height plus four pixels below
        // buttonYPos, so it moves down if the stop image is taller.
        findButton.setLocation(centerBuffer -findButton.getWidth()/2 +1,
                                  buttonYPos + stopButton.getHeight()/2 + 4);

        // The background is sized to its icon, so a larger background image enlarges the clickable
        // label without any code change.
        remoteBackground.setBounds(0, remoteTop, bgIcon.getIconWidth(), bgIcon.getIconHeight());

        // Fixed position. The width set by setMediaLoadProgress is kept, because only the location
        // changes here.
        progressBar.setLocation(30, 78);
    }

	//===========================================================
	// Event Handler methods
	//===========================================================

	//-----------------------------------------------------------
	// keyboard event handlers
	//-----------------------------------------------------------
    /** This method is called when the up arrow is pressed. */
    public void upArrowPressed() {
        // Up steps to the next section. The enabled check makes the key obey the same state that
        // updateNavigationButtons sets, and doClick runs the same action a mouse click would.
        if (midEastButton.isEnabled()) {
            midEastButton.doClick();
        }
    }

    /** This method is called when the down arrow is pressed. */
    public void downArrowPressed() {
        // Down steps to the previous section. It is gated the same way as the up arrow.
        if (midWestButton.isEnabled()) {
            midWestButton.doClick();
        }
    }

    /** This method is called when the left arrow is pressed. */
    public void leftArrowPressed() {
        // Left and PageDown both map to the previous-page button.
        if (nearWestButton.isEnabled()) {
            nearWestButton.doClick();
        }
    }

    /** This method is called when the right arrow is pressed. */
    public void rightArrowPressed() {
        // Right and PageUp both map to the next-page button on the full remote, never to
        // nearEastButtonMin. Both buttons share the enabled flag update[3].
        if (nearEastButton.isEnabled()) {
            nearEastButton.doClick();
        }
    }

    /** This method is called when the home button is pressed. */
    public void homeButtonPressed() {
        // Home jumps to the first page. A disabled button makes the key do nothing.
        if (farWestButton.isEnabled()) {
            farWestButton.doClick();
        }
    }

    /** This method is called when the end button is pressed. */
    public void endButtonPressed() {
        // End jumps to the last page. A disabled button makes the key do nothing.
        if (farEastButton.isEnabled()) {
            farEastButton.doClick();
        }
    }

    /** This method is called when the PageUp button is pressed. */
    public void pageUpButtonPressed() {
        // Same target and guard as rightArrowPressed.
        if (nearEastButton.isEnabled()) {
            nearEastButton.doClick();
        }
    }

    /** This method is called when the PageDown button is pressed. */
    public void pageDownButtonPressed() {
        // Same target and guard as leftArrowPressed.
        if (nearWestButton.isEnabled()) {
            nearWestButton.doClick();
        }
    }

	/** This method is called when the 'b' key is pressed. */
    public void bKeyPressed() {
    }

	/** This method is called when the 'f5' key is pressed. */
    public void f5KeyPressed() {
    }

    /**
     * Update the progress bar given a percent progress of the media
     * loading.
     * @param progress the progress to update the progress bar width to.
     */
    public void setMediaLoadProgress(int progress) {
        // The null check lets progress calls arrive before createComponents has built the strip
        // without throwing. The height is always 3 pixels.
        if (progressBar != null) {
            progressBar.setSize(getProgressBarDrawingValue(progress), 3);
        }
    }

    /**
     * Get the right progress bar drawing value given the overall percent progress of the media
     * loading.
     * @param percentage The progress percent used to determine the progress bar width.
     * @return The width of the progress bar given the specified percent.
     */
    public int getProgressBarDrawingValue(int percentage) {
        // Scales a percentage to a 74-pixel full width. The result is truncated toward zero: 50
        // gives 37, 33 gives 24 (24.42), and 100 gives 74. The input is not clamped, so 150 gives
        // 111 and -10 gives -7.
        return (int) ((percentage / 100d) * 74);
    }

    //===========================================================
    // Creater methods
    //===========================================================

    /** Creates the components of the remote control panel. */
    protected void createComponents() {
        // Sets the inherited COMPONENT_CODE before debugOut is called, so the debug line already
        // carries this component's code.
        COMPONENT_CODE = "mpdRemoteControl";
        debugOut("in createComponents()");

        // Fills the inherited colour and icon fields that the base class draws with. They must be
        // set before the grip icon and background labels below use them.
        remoteColor = MPD_REMOTE_COLOR;
        remoteGripIcon = MPD_REMOTE_GRIP_ICON;
        bgIcon = MPD_REMOTE_BG_ICON;
        minBgIcon = MPD_REMOTE_BG_MIN_ICON;

        // The grip is as wide as the remote's current width and 18 pixels tall.
        controlGrip.setIcon(remoteGripIcon);
        controlGrip.setSize(getWidth(), 18);

        // The buttons must exist before they are added below and before doLayout reads their
        // widths.
        createButtons();

        // A null layout manager lets the strip be sized directly by setMediaLoadProgress. It is
        // opaque so its grey background is actually painted.
        progressBar = new JPanel(null);
        progressBar.setOpaque(true);
        progressBar.setBackground(new Color(148, 149, 151));

		remoteBackground = new JLabel(bgIcon);

    	// Clearing first keeps repeated calls from adding duplicate children. The background is
    	// added last: in AWT a later-added child has a higher index and paints underneath, so the
    	// background sits behind every button.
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

		// The minimized remote is rebuilt the same way: cleared, its two buttons added, then its
		// background last so it lies beneath them.
		minimizedRemote.removeAll();

		JLabel minRemoteBG = new JLabel(minBgIcon);
		// The minimized panel takes the size of its background image. Its buttons sit on the top
		// edge, restore at x = 24 and next-page at x = 45.
		minimizedRemote.setSize(minBgIcon.getIconWidth(), minBgIcon.getIconHeight());
		minimizedRemote.add(nearEastButtonMin);
		minimizedRemote.add(maximizeButton);
		minimizedRemote.add(minRemoteBG);
		maximizeButton.setLocation(24, 0);
		nearEastButtonMin.setLocation(45, 0);
		minRemoteBG.setBounds(0, 0, minBgIcon.getIconWidth(), minBgIcon.getIconHeight());

		// doLayout runs only after every component it positions, including progressBar, has been
		// created.
		doLayout();
	}

	/** Creates the buttons for the remote control. */
    protected void createButtons() {
        // Both branches create the same twelve buttons with the same identifiers and images. They
        // differ only in whether the text comes from resource bundle keys or from fixed English
        // strings.
        if (InsightConstants.USE_RESOURCE_BUNDLE) {
            // Each navigation, stop, zoom and find button receives the document as its final
            // argument. The minimize and restore buttons receive this remote instead.
            farWestButton = createButton("mpd-remote-first-page", new ResourceBundleString[] {new KeyString("T_BEGINNING")},
                                    "images/passive-presentation-remote-firstslide.gif",
                                    "images/rollover-presentation-remote-firstslide.gif",
                                    "images/selected-presentation-remote-firstslide.gif",
                                    mpd);
            midWestButton = createButton("mpd-remote-previous-section", new ResourceBundleString[] {new KeyString("T_PREVIOUS_SECTION")},
                                    "images/passive-mpd-remote-prev-section.gif",
                                    "images/rollover-mpd-remote-prev-section.gif",
                                    "images/selected-mpd-remote-prev-section.gif",
                                    mpd);
            nearWestButton = createButton("mpd-remote-prev-page", new ResourceBundleString[] {new KeyString("T_PREVIOUS_PAGE")},
                                    "images/passive-presentation-remote-back.gif",
                                    "images/rollover-presentation-remote-back.gif",
                                    "images/selected-presentation-remote-back.gif",
                                    mpd);
            nearEastButton = createButton("mpd-remote-next-page", new ResourceBundleString[] {new KeyString("T_NEXT_PAGE")},
                                    "images/passive-presentation-remote-forward.gif",
                                    "images/rollover-presentation-remote-forward.gif",
                                    "images/selected-presentation-remote-forward.gif",
                                    mpd);
            midEastButton = createButton("mpd-remote-next-section", new ResourceBundleString[] {new KeyString("T_NEXT_SECTION")},
                                    "images/passive-mpd-remote-next-section.gif",
                                    "images/rollover-mpd-remote-next-section.gif",
                                    "images/selected-mpd-remote-next-section.gif",
                                    mpd);
            farEastButton = createButton("mpd-remote-last-page", new ResourceBundleString[] {new KeyString("T_END")},
                                    "images/passive-presentation-remote-finalslide.gif",
                                    "images/rollover-presentation-remote-finalslide.gif",
                                    "images/selected-presentation-remote-finalslide.gif",
                                    mpd);
            // Uses the same identifier as nearEastButton but smaller images, so the minimized
            // remote's next-page button is a second button for the same command.
            nearEastButtonMin = createButton("mpd-remote-next-page", new ResourceBundleString[] {new KeyString("T_NEXT_PAGE")},
                                    "images/passive-mvi-remote-east-min.gif",
                                    "images/rollover-mvi-remote-east-min.gif",
                                    "images/selected-mvi-remote-east-min.gif",
                                    mpd);
            // Minimize and restore share one identifier and are built with two text arrays each,
            // unlike the single text passed to the other buttons.
            minimizeButton = createButton("minimize-maximize-remote-control",
                                    new ResourceBundleString[] {new KeyString("T_MINIMIZE_MPD_REMOTE")},
                                    new ResourceBundleString[] {new KeyString("T_MINIMIZE_REMOTE")},
                                    "images/passive-mvi-remote-minimize.gif",
                                    "images/rollover-mvi-remote-minimize.gif",
                                    "images/selected-mvi-remote-minimize.gif",
                                    this);

            // The restore button reuses the document's play icons, with the rollover image also
            // used for the selected state.
            maximizeButton = createButton("minimize-maximize-remote-control",
                                    new ResourceBundleString[] {new KeyString("T_RESTORE_MPD_REMOTE")},
                                    new ResourceBundleString[] {new KeyString("T_RESTORE_REMOTE")},
                                    MultipageDocument.PASSIVE_PLAY_MPD_ICON,
                                    MultipageDocument.ROLLOVER_PLAY_MPD_ICON,
                                    MultipageDocument.ROLLOVER_PLAY_MPD_ICON,
                                    this);
            stopButton = createButton("mpd-remote-stop", new ResourceBundleString[] {new KeyString("T_STOP")},
                                    "images/passive-presentation-remote-stop.gif",
                                    "images/rollover-presentation-remote-stop.gif",
                                    "images/selected-presentation-remote-stop.gif",
                                    mpd);
            activateZoomLens = createButton("activate-zoom-lens", new ResourceBundleString[] {new KeyString("T_ACTIVATE_DEACTIVATE_ZOOM_LENS")},
                                    "images/passive-mpd-remote-zoom.gif",
                                    "images/rollover-mpd-remote-zoom.gif",
                                    "images/selected-mpd-remote-zoom.gif",
                                    mpd);
            findButton = createButton("activate_find_command", new ResourceBundleString[] {new KeyString("T_FIND")},
                                     "images/passive-mpd-find.gif",
                                     "images/rollover-mpd-find.gif",
                                     "images/selected-mpd-find.gif",
                                     mpd);
        }
        else {
            // Fixed-text counterpart of the first branch. The identifiers and images match it one
            // for one.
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
            // As in the resource-bundle branch, minimize and restore each take two texts and this
            // remote as the final argument.
            minimizeButton = createButton("minimize-maximize-remote-control",
                                    "minimize multipage document remote",
                                    "minimize remote",
                                    "images/passive-mvi-remote-minimize.gif",
                                    "images/rollover-mvi-remote-minimize.gif",
                                    "images/selected-mvi-remote-minimize.gif",
                                    this);
            maximizeButton = createButton("minimize-maximize-remote-control",
                                    "restore multipage document remote",
                                    "restore remote",
                                    MultipageDocument.PASSIVE_PLAY_MPD_ICON,
                                    MultipageDocument.ROLLOVER_PLAY_MPD_ICON,
                                    MultipageDocument.ROLLOVER_PLAY_MPD_ICON,
                                    this);
            stopButton = createButton("mpd-remote-stop", "stop",
                                    "images/passive-presentation-remote-stop.gif",
                                    "images/rollover-presentation-remote-stop.gif",
                                    "images/selected-presentation-remote-stop.gif",
                                    mpd);
            activateZoomLens = createButton("activate-zoom-lens", "activate zoom lens",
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

	/** Updates the remote contorl display buttons. */
	public void updateNavigationButtons(boolean[] update) {
		// update must have at least seven entries: 0 first page, 1 previous section, 2 previous
		// page, 3 next page (both full and minimized buttons), 4 next section, 5 last page, 6
		// stop. A shorter array throws ArrayIndexOutOfBoundsException after earlier buttons have
		// already changed. Example: {false,false,false,true,true,true,true} disables the three
		// backward buttons and enables the rest.
		if(mpd != null) {
            // Sending the exit events before changing the enabled state keeps a button that is
            // disabled under the mouse from keeping its hover appearance.
            dispatchMouseExitEvents(); // kill buttons that are already being messed with.

            farWestButton.setEnabled(update[0]);
            midWestButton.setEnabled(update[1]);
            nearWestButton.setEnabled(update[2]);
            nearEastButton.setEnabled(update[3]);
            midEastButton.setEnabled(update[4]);
            farEastButton.setEnabled(update[5]);
            nearEastButtonMin.setEnabled(update[3]);
            stopButton.setEnabled(update[6]);
        }
	}

	/**
	 * This method dispatches a mouseExited event to all the buttons
	 * on the remote
	 */
    protected void dispatchMouseExitEvents() {
		// Each event targets its own button and uses zero coordinates and no modifiers. These
		// synthetic events are delivered synchronously through dispatchEvent, so listeners see
		// them before updateNavigationButtons continues.
		farWestButton.dispatchEvent(new MouseEvent(farWestButton,
												   MouseEvent.MOUSE_EXITED,
												   System.currentTimeMillis(),0,0,0,0, false));
        midWestButton.dispatchEvent(new MouseEvent(midWestButton,
												   MouseEvent.MOUSE_EXITED,
												   System.currentTimeMillis(),0,0,0,0, false));
        nearWestButton.dispatchEvent(new MouseEvent(nearWestButton,
												   MouseEvent.MOUSE_EXITED,
												   System.currentTimeMillis(),0,0,0,0, false));
        nearEastButton.dispatchEvent(new MouseEvent(nearEastButton,
												   MouseEvent.MOUSE_EXITED,
												   System.currentTimeMillis(),0,0,0,0, false));
        midEastButton.dispatchEvent(new MouseEvent(midEastButton,
												   MouseEvent.MOUSE_EXITED,
												   System.currentTimeMillis(),0,0,0,0, false));
        farEastButton.dispatchEvent(new MouseEvent(farEastButton,
												   MouseEvent.MOUSE_EXITED,
												   System.currentTimeMillis(),0,0,0,0, false));
        minimizeButton.dispatchEvent(new MouseEvent(minimizeButton,
												   MouseEvent.MOUSE_EXITED,
												   System.currentTimeMillis(),0,0,0,0, false));
        maximizeButton.dispatchEvent(new MouseEvent(maximizeButton,
												   MouseEvent.MOUSE_EXITED,
												   System.currentTimeMillis(),0,0,0,0, false));
        nearEastButtonMin.dispatchEvent(new MouseEvent(nearEastButtonMin,
												   MouseEvent.MOUSE_EXITED,
												   System.currentTimeMillis(),0,0,0,0, false));
        stopButton.dispatchEvent(new MouseEvent(stopButton,
												   MouseEvent.MOUSE_EXITED,
												   System.currentTimeMillis(),0,0,0,0, false));
        activateZoomLens.dispatchEvent(new MouseEvent(activateZoomLens,
												   MouseEvent.MOUSE_EXITED,
												   System.currentTimeMillis(),0,0,0,0, false));
    }

	/**
	 * This method makes sure that all buttons not referenced have their
	 * rollover turned off.
	 */
    protected void turnOffOtherButtonRollovers(JButton button) {
		// Buttons are compared by identity. Passing null, or a button not listed here, clears the
		// rollover on all eleven listed buttons.
		if(button != farWestButton) farWestButton.getModel().setRollover(false);
        if(button != midWestButton) midWestButton.getModel().setRollover(false);
        if(button != nearWestButton) nearWestButton.getModel().setRollover(false);
        if(button != nearEastButton) nearEastButton.getModel().setRollover(false);
        if(button != midEastButton) midEastButton.getModel().setRollover(false);
        if(button != farEastButton) farEastButton.getModel().setRollover(false);
        if(button != minimizeButton) minimizeButton.getModel().setRollover(false);
        if(button != maximizeButton) maximizeButton.getModel().setRollover(false);
        if(button != nearEastButtonMin) nearEastButtonMin.getModel().setRollover(false);
        if(button != stopButton) stopButton.getModel().setRollover(false);
        if(button != activateZoomLens) activateZoomLens.getModel().setRollover(false);
    }

}
