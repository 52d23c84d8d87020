package com.talrabex.insight.client.mvi;

import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.mediaworkspace.AbstractRemoteControl;
import com.talrabex.insight.client.mediaworkspace.StatusBar;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;

import java.awt.Color;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;

/**
 * This control displays simple controls for overriding some of the inherent controls on a mvi
 */

public class MviRemoteControl
	extends AbstractRemoteControl
{
	public static final Color MVI_REMOTE_COLOR = new Color(230, 201, 159);
	public static final ImageIcon MVI_REMOTE_GRIP_ICON = CoreUtilities.getIcon("images/mvi-remote-grip.gif");
	public static final ImageIcon MVI_REMOTE_BG_ICON = CoreUtilities.getIcon("images/mvi-remote-background.gif");
	public static final ImageIcon MVI_REMOTE_BG_MIN_ICON = CoreUtilities.getIcon("images/mvi-remote-background-min.gif");

	/** The button for moving a multi-view image up. */
	protected JButton mviNorthButton = null;

	/** the button for moving a multi-view display right. */
	protected JButton mviEastButton = null;

	/** the button for moving a multi-view image down. */
	protected JButton mviSouthButton = null;

	/** the button for moving a multi-view image left. */
	protected JButton mviWestButton = null;

	/** The button for stopping mvi motion. */
	protected JButton mviCenterButton = null;

	/** the button for moving a multi-view display right. (minimized version). */
	protected JButton mviEastButtonMin = null;

	/** The multi-view image that this control remote is managing. */
    protected MultiviewImage mvi = null;

    //---------------------------------------------------------------------------------
    //	Constructor
    //---------------------------------------------------------------------------------

    /**
     * Creates this remote for the given multi-view image.
     */
    public MviRemoteControl(JDesktopPane focusRequester, StatusBar sb, MultiviewImage mviToControl)
    {
    	super(focusRequester, sb);

    	// The mvi must be set before createComponents, because createButtons passes it to each
    	// direction button as its target. Assigning it later would give those buttons a null
    	// target.
    	mvi = mviToControl;
    	createComponents();
    }

	//---------------------------------------------------------------------------------
	//	public/protected methods
	//---------------------------------------------------------------------------------

	/**
	 * Returns the mvi currently being controlled by this remote.
	 *
	 * @return  the mvi currently being controlled by this remote.
	 */
	public MultiviewImage getActiveMultiviewImage()
	{
		return mvi;
	}

	/**
	 * Fixes all the button positions so they are centered correctly.
	 */
	public void doLayout()
	{
		// The 135 x 106 area the five direction buttons are centered in is fixed here rather than
		// taken from the background icon, so a background image of another size needs these
		// numbers changed too. For example, a 31 x 30 center button gives an origin of (52, 38).
		int centeringLocX = (135 - mviCenterButton.getWidth()) / 2;
		int centeringLocY = (106 - mviCenterButton.getHeight()) / 2;

		mviCenterButton.setLocation(centeringLocX, centeringLocY);
		// North and south use gaps of 7 and 8 pixels, while east and west use 16, to match the
		// artwork in the background image.
		mviNorthButton.setLocation(centeringLocX,
			centeringLocY - mviNorthButton.getHeight() - 7);
		mviSouthButton.setLocation(centeringLocX,
			centeringLocY + mviCenterButton.getHeight() + 8);
		mviEastButton.setLocation(centeringLocX +
			mviCenterButton.getWidth() + 16, centeringLocY);
		mviWestButton.setLocation(centeringLocX -
			mviWestButton.getWidth() - 16, centeringLocY);

		// The minimize button and background shift down by remoteTop, so moving the remote's top
		// edge keeps them aligned with the grip.
		minRemoteButton.setLocation(62, (72 + remoteTop));
		remoteBackground.setBounds(0, remoteTop, bgIcon.getIconWidth(), bgIcon.getIconHeight());
	}

	/**
	 * Does the appropriate action for the up arrow being pressed.
	 */
	public void upArrowPressed()
	{
		// A remote without an mvi ignores arrow keys rather than failing.
		if (mvi != null) {
			// A read-only mvi is moved through the remote's own button. An editable one routes the
			// key to its edit panel's direction button, code 0 for up. The other arrow methods use
			// 2 down, 3 left and 1 right.
			if (mvi.isReadOnly()) {
				// doClick runs the button's full press-and-release action, so the key behaves
				// exactly like a mouse click, including listeners and pressed feedback.
				mviNorthButton.doClick();
			} else {
				mvi.getEditPanel().clickDirectionButton(0);
			}
		}
	}

	/**
	 * Does the appropriate action for the down arrow being pressed.
	 */
	public void downArrowPressed()
	{
		if (mvi != null) {
			if (mvi.isReadOnly()) {
				mviSouthButton.doClick();
			} else {
				mvi.getEditPanel().clickDirectionButton(2);
			}
		}
	}

	/**
	 * Does the appropriate action for the left arrow being pressed.
	 */
	public void leftArrowPressed()
	{
		if (mvi != null) {
			if (mvi.isReadOnly()) {
				mviWestButton.doClick();
			} else {
				mvi.getEditPanel().clickDirectionButton(3);
			}
		}
	}

	/**
	 * Does the appropriate action for the right arrow being pressed.
	 */
	public void rightArrowPressed()
	{
		if (mvi != null) {
			if (mvi.isReadOnly()) {
				mviEastButton.doClick();
			} else {
				mvi.getEditPanel().clickDirectionButton(1);
			}
		}
	}

	/**
	 * Does nothing for the home button.
	 */
	public void homeButtonPressed()
	{
	}

	/**
	 * Does nothing for the end button.
	 */
	public void endButtonPressed()
	{
	}

	/**
	 * Does nothing for the page up button.
	 */
	public void pageUpButtonPressed()
	{
	}

	/**
	 * Does nothing for the page down button.
	 */
	public void pageDownButtonPressed()
	{
	}

	/**
	 * Does nothing for the 'B' key.
	 */
	public void bKeyPressed()
	{
	}


	/**
	 * Does nothing for the f5 key.
	 */
	public void f5KeyPressed() {}

	/**
	 * Does nothing; the mvi remote does not display load progress.
	 */
	public void setMediaLoadProgress(int percentage) {}

	/**
	 * Shows each movement button only if the center thumbnail has a neighbour in that direction.
	 */
	public void updateDirectionalButtons()
	{
		if (mvi != null) {
			// Send exits before any visibility change: a button hidden while under the pointer
			// would otherwise keep its rollover state and show it again when it reappears.
			dispatchMouseExitEvents();
			// Slot 4 is taken as the center thumbnail. Its refs give the neighbour in each
			// direction, using the same codes as clickDirectionButton: 0 up, 1 right, 2 down, 3
			// left.
			MviThumbnail flyoverThumb = mvi.getThumbnail(4);

			if (flyoverThumb != null) {
				MviThumbnailRefs refs = flyoverThumb.getThumbnailRefs();

				mviNorthButton.setVisible(refs.getThumbnail(0) != null);
				mviEastButton.setVisible(refs.getThumbnail(1) != null);
				// The minimized remote's east button follows the full east button, so both forms
				// show the same right-hand move.
				mviEastButtonMin.setVisible(refs.getThumbnail(1) != null);
				mviSouthButton.setVisible(refs.getThumbnail(2) != null);
				mviWestButton.setVisible(refs.getThumbnail(3) != null);
			} else {
				mviNorthButton.setVisible(false);
				mviEastButton.setVisible(false);
				mviEastButtonMin.setVisible(false);
				mviSouthButton.setVisible(false);
				mviWestButton.setVisible(false);
			}
		}
	}

	/**
	 * Hides the directions arrows for the mvi.
	 */
	public void hideDirectionalButtons()
	{
		// Exits are sent before hiding, for the same reason as when updating the direction
		// buttons.
		if (mvi != null) {
			dispatchMouseExitEvents();

			mviNorthButton.setVisible(false);
			mviEastButton.setVisible(false);
			mviEastButtonMin.setVisible(false);
			mviSouthButton.setVisible(false);
			mviWestButton.setVisible(false);
		}
	}

    //---------------------------------------------------------------------------------
    //	protected methods
    //---------------------------------------------------------------------------------

	/**
	 * Creates the mvi specific buttons and adds them, with the background label, to this
	 * remote and to its minimized form.
	 */
	protected void createComponents()
	{
	    // The code and the icons are set before any component is built, so debug output and the
	    // grip and background below use the mvi versions rather than the inherited defaults.
	    COMPONENT_CODE = "MviRemoteControl";
		debugOut("in createComponents()");
		remoteColor = MVI_REMOTE_COLOR;
		remoteGripIcon = MVI_REMOTE_GRIP_ICON;
		bgIcon = MVI_REMOTE_BG_ICON;
		minBgIcon = MVI_REMOTE_BG_MIN_ICON;
		controlGrip.setIcon(remoteGripIcon);
		controlGrip.setSize(getWidth(), 18);

		createButtons();
		remoteBackground = new JLabel(bgIcon);

		// The inherited content is cleared first so that only the mvi buttons are on the remote.
		getContentPane().removeAll();

		getContentPane().add(controlGrip);
		getContentPane().add(mviNorthButton);
		getContentPane().add(mviEastButton);
		getContentPane().add(mviSouthButton);
		getContentPane().add(mviWestButton);
		getContentPane().add(mviCenterButton);
		getContentPane().add(minRemoteButton);
		// The background label is added last. Swing paints later-added children underneath earlier
		// ones, so the buttons stay visible on top of it.
		getContentPane().add(remoteBackground);

		minimizedRemote.removeAll();
		JLabel minRemoteLabel = new JLabel(minBgIcon);

		// The minimized remote takes its size from its background image. The fixed button
		// positions below assume that image is at least 45 pixels wide plus the east button's
		// width.
		minimizedRemote.setSize(minBgIcon.getIconWidth(), minBgIcon.getIconHeight());
		minimizedRemote.add(mviEastButtonMin);
		minimizedRemote.add(minUpRemoteButton);
		// The same rule applies here: the minimized background goes last so it lies under the two
		// buttons.
		minimizedRemote.add(minRemoteLabel);

		minUpRemoteButton.setLocation(24, 0);
		mviEastButtonMin.setLocation(45, 0);

		minRemoteLabel.setBounds(0, 0, minBgIcon.getIconWidth(), minBgIcon.getIconHeight());
		// Positions depend on button sizes, which are only known once createButtons has run.
		doLayout();
	}

	/**
	 * Instantiates the multi-view image specific mvi buttons.
	 */
	protected void createButtons()
	{
	    // Both branches must build the same set of buttons with the same action names. The only
	    // difference is whether tooltips come from resource-bundle keys or from fixed English
	    // text.
	    if (InsightConstants.USE_RESOURCE_BUNDLE) {
	        mviNorthButton = createButton("mvi-remote-move-north", new ResourceBundleString[] {new KeyString("T_MOVE_UP")},
	        	                                 "images/passive-mvi-remote-north.gif",
			    							 	 "images/rollover-mvi-remote-north.gif",
			     								 "images/selected-mvi-remote-north.gif", mvi);

	        mviEastButton = createButton("mvi-remote-move-east", new ResourceBundleString[] {new KeyString("T_MOVE_RIGHT")},
	        	                               "images/passive-mvi-remote-east.gif",
							  					"images/rollover-mvi-remote-east.gif",
							  					"images/selected-mvi-remote-east.gif", mvi);

	        mviSouthButton = createButton("mvi-remote-move-south", new ResourceBundleString[] {new KeyString("T_MOVE_DOWN")},
	        	                                 "images/passive-mvi-remote-south.gif",
							   					 "images/rollover-mvi-remote-south.gif",
							   					 "images/selected-mvi-remote-south.gif", mvi);

	        mviWestButton = createButton("mvi-remote-move-west", new ResourceBundleString[] {new KeyString("T_MOVE_LEFT")},
	        	                                "images/passive-mvi-remote-west.gif",
							  					"images/rollover-mvi-remote-west.gif",
							  					"images/selected-mvi-remote-west.gif", mvi);

	        mviCenterButton = createButton("mvi-remote-move-center", new ResourceBundleString[] {new KeyString("T_STOP_MVI")},
	        	                                  "images/passive-mvi-remote-center.gif",
							    				  "images/rollover-mvi-remote-center.gif",
	                     				    	  "images/selected-mvi-remote-center.gif", mvi);

	        // It shares the east button's action name, so it performs the same move from the
	        // minimized remote.
	        mviEastButtonMin = createButton("mvi-remote-move-east", new ResourceBundleString[] {new KeyString("T_MOVE_RIGHT")},
			    								   "images/passive-mvi-remote-east-min.gif",
								   				   "images/rollover-mvi-remote-east-min.gif",
								   				   "images/selected-mvi-remote-east-min.gif", mvi);

	        // Minimize and restore share one action name and are targeted at this remote, which
	        // toggles between its two forms. The two text arguments give the long and the short
	        // tooltip.
	        minRemoteButton = createButton("minimize-maximize-remote-control", new ResourceBundleString[] {new KeyString("T_MINIMIZE_MVI_REMOTE")}, new ResourceBundleString[] {new KeyString("T_MINIMIZE_REMOTE")},
			    							"images/passive-mvi-remote-minimize.gif",
							    			"images/rollover-mvi-remote-minimize.gif",
							    			"images/selected-mvi-remote-minimize.gif", this);

	        // The restore button reuses the mvi play icons, with the rollover icon also serving as
	        // the selected icon.
	        minUpRemoteButton = createButton("minimize-maximize-remote-control", new ResourceBundleString[] {new KeyString("T_RESTORE_MVI_REMOTE")}, new ResourceBundleString[] {new KeyString("T_RESTORE_REMOTE")},
			    							MultiviewImage.PASSIVE_PLAY_MVI_ICON,
							    			MultiviewImage.ROLLOVER_PLAY_MVI_ICON,
							    			MultiviewImage.ROLLOVER_PLAY_MVI_ICON, this);
	    } else {
	        mviNorthButton = createButton("mvi-remote-move-north", "Move up",
	        	                                 "images/passive-mvi-remote-north.gif",
			    							 	 "images/rollover-mvi-remote-north.gif",
			     								 "images/selected-mvi-remote-north.gif", mvi);

	        mviEastButton = createButton("mvi-remote-move-east", "Move right",
	        	                               "images/passive-mvi-remote-east.gif",
							  					"images/rollover-mvi-remote-east.gif",
							  					"images/selected-mvi-remote-east.gif", mvi);

	        mviSouthButton = createButton("mvi-remote-move-south", "Move down",
	        	                                 "images/passive-mvi-remote-south.gif",
							   					 "images/rollover-mvi-remote-south.gif",
							   					 "images/selected-mvi-remote-south.gif", mvi);

	        mviWestButton = createButton("mvi-remote-move-west", "Move left",
	        	                                "images/passive-mvi-remote-west.gif",
							  					"images/rollover-mvi-remote-west.gif",
							  					"images/selected-mvi-remote-west.gif", mvi);

	        mviCenterButton = createButton("mvi-remote-move-center", "Stop multi-view image",
	        	                                  "images/passive-mvi-remote-center.gif",
							    				  "images/rollover-mvi-remote-center.gif",
	                     				    	  "images/selected-mvi-remote-center.gif", mvi);

	        mviEastButtonMin = createButton("mvi-remote-move-east", "Move right",
			    								   "images/passive-mvi-remote-east-min.gif",
								   				   "images/rollover-mvi-remote-east-min.gif",
								   				   "images/selected-mvi-remote-east-min.gif", mvi);

	        minRemoteButton = createButton("minimize-maximize-remote-control", "Minimize multi-view image remote",
			    							"Minimize remote",
			    							"images/passive-mvi-remote-minimize.gif",
							    			"images/rollover-mvi-remote-minimize.gif",
							    			"images/selected-mvi-remote-minimize.gif", this);

	        minUpRemoteButton = createButton("minimize-maximize-remote-control", "Restore multi-view image remote",
			    							"Restore remote",
			    							MultiviewImage.PASSIVE_PLAY_MVI_ICON,
							    			MultiviewImage.ROLLOVER_PLAY_MVI_ICON,
							    			MultiviewImage.ROLLOVER_PLAY_MVI_ICON, this);
	    }
	}


	/*****************************************************************************************
	 * We have to trigger an action in order to have the invisible buttons give mouse exited
	 * events upon disappearing.<br>
	 */
	protected void dispatchMouseExitEvents()
	{
		// These are synthetic exit events with zero coordinates and no modifiers, stamped with the
		// current time. Only the event type matters to the rollover handling.
		mviNorthButton.dispatchEvent(new MouseEvent(mviNorthButton, MouseEvent.MOUSE_EXITED,
			System.currentTimeMillis(), 0, 0, 0, 0, false));
		mviEastButton.dispatchEvent(new MouseEvent(mviEastButton, MouseEvent.MOUSE_EXITED,
			System.currentTimeMillis(), 0, 0, 0, 0, false));
		mviSouthButton.dispatchEvent(new MouseEvent(mviSouthButton, MouseEvent.MOUSE_EXITED,
			System.currentTimeMillis(), 0, 0, 0, 0, false));
		mviWestButton.dispatchEvent(new MouseEvent(mviWestButton, MouseEvent.MOUSE_EXITED,
			System.currentTimeMillis(), 0, 0, 0, 0, false));
		mviCenterButton.dispatchEvent(new MouseEvent(mviCenterButton, MouseEvent.MOUSE_EXITED,
			System.currentTimeMillis(), 0, 0, 0, 0, false));

		minRemoteButton.dispatchEvent(new MouseEvent(minRemoteButton, MouseEvent.MOUSE_EXITED,
			System.currentTimeMillis(), 0, 0, 0, 0, false));
		minUpRemoteButton.dispatchEvent(new MouseEvent(minUpRemoteButton, MouseEvent.MOUSE_EXITED,
			System.currentTimeMillis(), 0, 0, 0, 0, false));

		mviEastButtonMin.dispatchEvent(new MouseEvent(mviEastButtonMin, MouseEvent.MOUSE_EXITED,
			System.currentTimeMillis(), 0, 0, 0, 0, false));
	}
}
