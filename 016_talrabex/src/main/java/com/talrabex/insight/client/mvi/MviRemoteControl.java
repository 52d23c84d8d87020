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

public class MviRemoteControl extends AbstractRemoteControl {
	/**
	 * The color of background of the remote
	 */
	public static final Color MVI_REMOTE_COLOR = new Color(230, 201, 159);
	/**
	 * The grip to drag the remote
	 */
	public static final ImageIcon MVI_REMOTE_GRIP_ICON = CoreUtilities.getIcon("images/mvi-remote-grip.gif");
	/**
	 * The non-minimized background of the remote
	 */
	public static final ImageIcon MVI_REMOTE_BG_ICON = CoreUtilities.getIcon("images/mvi-remote-background.gif");
	/**
	 * The minimized background of the remote
	 */
	public static final ImageIcon MVI_REMOTE_BG_MIN_ICON = CoreUtilities.getIcon("images/mvi-remote-background-min.gif");

	protected JButton mviNorthButton = null;
	protected JButton mviEastButton = null;
	protected JButton mviSouthButton = null;
	protected JButton mviWestButton = null;
	protected JButton mviCenterButton = null;
	protected JButton mviEastButtonMin = null;
	protected MultiviewImage mvi = null;

	/**
	 * Constructor for the MviRemoteControl
	 * 
	 * @param parentPane the window to place the controller within
	 * @param status the StatusBar passed to the remote control
	 * @param mvi the MultiviewImage controlled by this remote
	 */
	public MviRemoteControl(JDesktopPane parentPane, StatusBar status, MultiviewImage mvi) {
		super(parentPane, status);
		this.mvi = mvi;

		createComponents();
	}

	/**
	 * Accessor for the active multi-view image
	 * 
	 * @return the active multi-view image object (if any)
	 */
	public MultiviewImage getActiveMultiviewImage() {
		return mvi;
	}

	/**
	 * Positions the buttons and the background of the remote at their coordinates
	 */
	public void doLayout() {
		// 135 x 106 is the area the direction buttons are centred in, taken as fixed numbers
		// rather than from the background icon. A 30 x 30 centre button lands at (52, 38). The
		// other buttons are placed relative to it, so the centre must be placed first.
		int centerX = (135 - mviCenterButton.getWidth()) / 2;
		int centerY = (106 - mviCenterButton.getHeight()) / 2;

		mviCenterButton.setLocation(centerX, centerY);
		// North sits 7 pixels above the centre button but south sits 8 below it. East and west are
		// each 16 pixels out, so the cross is not exactly symmetric.
		mviNorthButton.setLocation(centerX, centerY - mviNorthButton.getHeight() - 7);
		mviSouthButton.setLocation(centerX, centerY + mviCenterButton.getHeight() + 8);
		mviEastButton.setLocation(centerX + mviCenterButton.getWidth() + 16, centerY);
		mviWestButton.setLocation(centerX - mviWestButton.getWidth() - 16, centerY);
		// The minimize button and the background both shift down by remoteTop, so the grip area
		// above them keeps its height.
		minRemoteButton.setLocation(62, 72 + remoteTop);
		remoteBackground.setBounds(0, remoteTop, bgIcon.getIconWidth(), bgIcon.getIconHeight());
	}

	/**
	 * This method is used to respond to the keystroke of the up arrow key
	 */
	public void upArrowPressed() {
		if (mvi != null) {
			if (mvi.isReadOnly()) {
				// A read-only image is moved by clicking the remote's own button, which goes
				// through the same listener as a mouse click. An editable image routes the key to
				// its edit panel instead.
				mviNorthButton.doClick();
			} else {
				// The direction indices used here are 0 up, 1 right, 2 down and 3 left, matching
				// the thumbnail reference order in updateDirectionalButtons.
				mvi.getEditPanel().clickDirectionButton(0);
			}
		}
	}

	/**
	 * This method is used to respond to the keystroke of the down arrow key
	 */
	public void downArrowPressed() {
		if (mvi != null) {
			if (mvi.isReadOnly()) {
				mviSouthButton.doClick();
			} else {
				mvi.getEditPanel().clickDirectionButton(2);
			}
		}
	}

	/**
	 * This method is used to respond to the keystroke of the left arrow key
	 */
	public void leftArrowPressed() {
		if (mvi != null) {
			if (mvi.isReadOnly()) {
				mviWestButton.doClick();
			} else {
				mvi.getEditPanel().clickDirectionButton(3);
			}
		}
	}

	/**
	 * This method is used to respond to the keystroke of the right arrow key
	 */
	public void rightArrowPressed() {
		if (mvi != null) {
			if (mvi.isReadOnly()) {
				mviEastButton.doClick();
			} else {
				mvi.getEditPanel().clickDirectionButton(1);
			}
		}
	}

	/**
	 * Not used by this remote
	 */
	public void homeButtonPressed() {
	}

	/**
	 * Not used by this remote
	 */
	public void endButtonPressed() {
	}

	/**
	 * Not used by this remote
	 */
	public void pageUpButtonPressed() {
	}

	/**
	 * Not used by this remote
	 */
	public void pageDownButtonPressed() {
	}

	/**
	 * Not used by this remote
	 */
	public void bKeyPressed() {
	}

	/**
	 * Not used by this remote
	 */
	public void f5KeyPressed() {
	}

	/**
	 * Not used by this remote
	 */
	public void setMediaLoadProgress(int progress) {
	}

	/**
	 * Sets up the components of the full and the minimized remote.
	 */
	protected void createComponents() {
		// This is set before debugOut so the first debug line is already tagged with this
		// component's code.
		COMPONENT_CODE = "MviRemoteControl";

		debugOut("in createComponents()");

		// These fields must be set before createButtons and before the background label is built,
		// since both read them.
		remoteColor = MVI_REMOTE_COLOR;
		remoteGripIcon = MVI_REMOTE_GRIP_ICON;
		bgIcon = MVI_REMOTE_BG_ICON;
		minBgIcon = MVI_REMOTE_BG_MIN_ICON;

		controlGrip.setIcon(remoteGripIcon);
		controlGrip.setSize(getWidth(), 18);
		createButtons();

		remoteBackground = new JLabel(bgIcon);

		// The superclass may already have filled the content pane. Clearing it first keeps only
		// this remote's components.
		getContentPane().removeAll();

		getContentPane().add(controlGrip);
		getContentPane().add(mviNorthButton);
		getContentPane().add(mviEastButton);
		getContentPane().add(mviSouthButton);
		getContentPane().add(mviWestButton);
		getContentPane().add(mviCenterButton);
		getContentPane().add(minRemoteButton);
		// The background is added last, so it sits lowest in the z-order and the buttons are
		// painted over it.
		getContentPane().add(remoteBackground);

		minimizedRemote.removeAll();

		JLabel minRemoteBG = new JLabel(minBgIcon);

		// The minimized panel takes its size from the minimized background icon. A missing image
		// would give it a size of -1 x -1.
		minimizedRemote.setSize(minBgIcon.getIconWidth(), minBgIcon.getIconHeight());
		minimizedRemote.add(mviEastButtonMin);
		minimizedRemote.add(minUpRemoteButton);
		// Here too the background is added last so the two buttons are painted over it.
		minimizedRemote.add(minRemoteBG);

		minUpRemoteButton.setLocation(24, 0);
		mviEastButtonMin.setLocation(45, 0);
		minRemoteBG.setBounds(0, 0, minBgIcon.getIconWidth(), minBgIcon.getIconHeight());

		// Layout runs once here because the buttons only exist after createButtons. doLayout
		// assumes all direction buttons are non-null.
		doLayout();
	}

	/**
	 * Utility method to create all of the buttons for this remote
	 */
	protected void createButtons() {
		if (InsightConstants.USE_RESOURCE_BUNDLE) {
			// Direction buttons send their events to the image, while the two minimize and restore
			// buttons send them to this remote. When mvi is null, the direction buttons are
			// created with a null target.
			mviNorthButton = createButton("mvi-remote-move-north", new ResourceBundleString[] { new KeyString("T_MOVE_UP") }, "images/passive-mvi-remote-north.gif",
					"images/rollover-mvi-remote-north.gif", "images/selected-mvi-remote-north.gif", mvi);

			mviEastButton = createButton("mvi-remote-move-east", new ResourceBundleString[] { new KeyString("T_MOVE_RIGHT") }, "images/passive-mvi-remote-east.gif",
					"images/rollover-mvi-remote-east.gif", "images/selected-mvi-remote-east.gif", mvi);

			mviSouthButton = createButton("mvi-remote-move-south", new ResourceBundleString[] { new KeyString("T_MOVE_DOWN") }, "images/passive-mvi-remote-south.gif",
					"images/rollover-mvi-remote-south.gif", "images/selected-mvi-remote-south.gif", mvi);

			mviWestButton = createButton("mvi-remote-move-west", new ResourceBundleString[] { new KeyString("T_MOVE_LEFT") }, "images/passive-mvi-remote-west.gif",
					"images/rollover-mvi-remote-west.gif", "images/selected-mvi-remote-west.gif", mvi);

			mviCenterButton = createButton("mvi-remote-move-center", new ResourceBundleString[] { new KeyString("T_STOP_MVI") }, "images/passive-mvi-remote-center.gif",
					"images/rollover-mvi-remote-center.gif", "images/selected-mvi-remote-center.gif", mvi);

			// The minimized east button shares the action name of the full east button, so both
			// trigger the same move.
			mviEastButtonMin = createButton("mvi-remote-move-east", new ResourceBundleString[] { new KeyString("T_MOVE_RIGHT") }, "images/passive-mvi-remote-east-min.gif",
					"images/rollover-mvi-remote-east-min.gif", "images/selected-mvi-remote-east-min.gif", mvi);

			minRemoteButton = createButton("minimize-maximize-remote-control", new ResourceBundleString[] { new KeyString("T_MINIMIZE_MVI_REMOTE") }, new ResourceBundleString[] { new KeyString("T_MINIMIZE_REMOTE") },
					"images/passive-mvi-remote-minimize.gif", "images/rollover-mvi-remote-minimize.gif",
					"images/selected-mvi-remote-minimize.gif", this);

			// The restore button reuses the image's play icons and uses the rollover icon for its
			// selected state too.
			minUpRemoteButton = createButton("minimize-maximize-remote-control", new ResourceBundleString[] { new KeyString("T_RESTORE_MVI_REMOTE") }, new ResourceBundleString[] {
					new KeyString("T_RESTORE_REMOTE") }, MultiviewImage.PASSIVE_PLAY_MVI_ICON, MultiviewImage.ROLLOVER_PLAY_MVI_ICON, MultiviewImage.ROLLOVER_PLAY_MVI_ICON, this);
		} else {
			mviNorthButton = createButton("mvi-remote-move-north", "Move up", "images/passive-mvi-remote-north.gif", "images/rollover-mvi-remote-north.gif",
					"images/selected-mvi-remote-north.gif", mvi);

			mviEastButton = createButton("mvi-remote-move-east", "Move right", "images/passive-mvi-remote-east.gif", "images/rollover-mvi-remote-east.gif",
					"images/selected-mvi-remote-east.gif", mvi);

			mviSouthButton = createButton("mvi-remote-move-south", "Move down", "images/passive-mvi-remote-south.gif", "images/rollover-mvi-remote-south.gif",
					"images/selected-mvi-remote-south.gif", mvi);

			mviWestButton = createButton("mvi-remote-move-west", "Move left", "images/passive-mvi-remote-west.gif", "images/rollover-mvi-remote-west.gif",
					"images/selected-mvi-remote-west.gif", mvi);

			mviCenterButton = createButton("mvi-remote-move-center", "Stop multi-view image", "images/passive-mvi-remote-center.gif",
					"images/rollover-mvi-remote-center.gif", "images/selected-mvi-remote-center.gif", mvi);

			mviEastButtonMin = createButton("mvi-remote-move-east", "Move right", "images/passive-mvi-remote-east-min.gif", "images/rollover-mvi-remote-east-min.gif",
					"images/selected-mvi-remote-east-min.gif", mvi);

			minRemoteButton = createButton("minimize-maximize-remote-control", "Minimize multi-view image remote", "Minimize remote",
					"images/passive-mvi-remote-minimize.gif", "images/rollover-mvi-remote-minimize.gif", "images/selected-mvi-remote-minimize.gif", this);

			minUpRemoteButton = createButton("minimize-maximize-remote-control", "Restore multi-view image remote", "Restore remote",
					MultiviewImage.PASSIVE_PLAY_MVI_ICON, MultiviewImage.ROLLOVER_PLAY_MVI_ICON, MultiviewImage.ROLLOVER_PLAY_MVI_ICON, this);
		}
	}

	/**
	 * Updates the buttons so that only useful MVI direction buttons are visible.
	 */
	public void updateDirectionalButtons() {
		if (mvi != null) {
			// Rollover state is cleared before buttons may be hidden, so a button shown again
			// later does not keep a stale highlight.
			dispatchMouseExitEvents();

			// index 4 is the center thumbnail; 0-3 are north, east, south and west
			MviThumbnail mt = mvi.getThumbnail(4);

			// When there is no centre thumbnail, every direction button is hidden. The centre and
			// minimize buttons stay visible either way.
			if (mt != null) {
				MviThumbnailRefs thumbRefs = mt.getThumbnailRefs();
				mviNorthButton.setVisible(thumbRefs.getThumbnail(0) != null);
				mviEastButton.setVisible(thumbRefs.getThumbnail(1) != null);
				// The minimized east button follows the same rule as the full east button, so the
				// small remote never offers a move that does not exist.
				mviEastButtonMin.setVisible(thumbRefs.getThumbnail(1) != null);
				mviSouthButton.setVisible(thumbRefs.getThumbnail(2) != null);
				mviWestButton.setVisible(thumbRefs.getThumbnail(3) != null);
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
	 * Hides the directional buttons, after dispatching a mouse-exited event to the buttons
	 * to clear any rollover state
	 */
	public void hideDirectionalButtons() {
		// When mvi is null nothing happens, not even clearing rollover state.
		if (mvi != null) {
			dispatchMouseExitEvents();

			mviNorthButton.setVisible(false);
			mviEastButton.setVisible(false);
			mviEastButtonMin.setVisible(false);
			mviSouthButton.setVisible(false);
			mviWestButton.setVisible(false);
		}
	}

	/**
	 * Utility method to dispatch a mouse exit event to all buttons of the remote
	 */
	protected void dispatchMouseExitEvents() {
		// Each event uses its own button as the source at point (0, 0), with no modifiers and no
		// click count, so only the exit is reported to the button's listeners. This covers every
		// button, including ones that are hidden or only on the minimized remote.
		mviNorthButton.dispatchEvent(new MouseEvent(mviNorthButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
		mviEastButton.dispatchEvent(new MouseEvent(mviEastButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
		mviSouthButton.dispatchEvent(new MouseEvent(mviSouthButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
		mviWestButton.dispatchEvent(new MouseEvent(mviWestButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
		mviCenterButton.dispatchEvent(new MouseEvent(mviCenterButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
		minRemoteButton.dispatchEvent(new MouseEvent(minRemoteButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
		minUpRemoteButton.dispatchEvent(new MouseEvent(minUpRemoteButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
		mviEastButtonMin.dispatchEvent(new MouseEvent(mviEastButtonMin, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
	}
}
