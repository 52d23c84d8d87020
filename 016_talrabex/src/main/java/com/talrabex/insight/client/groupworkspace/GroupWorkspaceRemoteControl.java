/*
 * Builds and drives a small fixed-size Swing panel that shows playback buttons, elapsed and total
 * time, a load progress bar, a position slider and a volume indicator for one active audio viewer.
 * The constructor builds the position label and entry field, then convertToAudioViewerRemote
 * lazily creates every control through createAvButtons, stacks them over a background image and
 * places them with hand-coded coordinates in the overridden doLayout. setActiveAudioViewer moves
 * the buttons' action listeners from the old viewer to the new one and toggles each viewer's
 * active flag. The viewer reports back through setMediaDuration, setMediaTime,
 * setMediaLoadProgress and setVolumeLevel, which rescale seconds and percentages onto the 74-pixel
 * bar. Visibility and minimizing are kept in the sizedToInvisible and isMinimized flags and
 * applied by resizing the panel rather than hiding it.
 */
package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.client.FocusableTextField;
import com.talrabex.insight.client.media.AudioViewer;
import com.talrabex.insight.client.media.MediaViewer;
import com.talrabex.insight.client.media.MediaViewerListener;
import com.talrabex.insight.client.media.PositionSliderListener;
import com.talrabex.insight.client.media.SliderControl;
import com.talrabex.insight.client.media.VideoViewer;
import com.talrabex.insight.client.mediaworkspace.AbstractRemoteControl;
import com.talrabex.insight.client.mediaworkspace.StatusBar;
import com.talrabex.insight.client.mvi.MultiviewImage;
import com.talrabex.insight.client.presentation.Presentation;
import com.talrabex.insight.core.util.CoreUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

/**
 * <code>GroupWorkspaceRemoteControl</code> is the small remote control of the Group Workspace.
 * Its primary function is to show the progress of the current media object being displayed
 * and to control its playback and volume.
 */
public class GroupWorkspaceRemoteControl extends JPanel implements MediaViewerListener,
        ActionListener, MouseListener, MouseMotionListener, KeyListener, SliderControl {

	/**
	 * Mode codes stored in remoteMode; the layout, volume and mouse-exit code below branches only
	 * on AUDIO_VIEWER_MODE and VIDEO_VIEWER_MODE, and this class itself only ever sets
	 * AUDIO_VIEWER_MODE.
	 */
	public static final int PRESENTATION_MODE        = 0;
	public static final int MULTI_VIEW_IMAGE_MODE    = 1;
	public static final int AUDIO_VIEWER_MODE        = 2;
	public static final int VIDEO_VIEWER_MODE        = 3;
	/**
	 * Full panel size in pixels; the constructor, setVisible and adjustPositionLabelWidth all
	 * restore exactly this size, and the position label is centred across the 135-pixel width.
	 */
	public static final int REMOTE_WIDTH             = 135;
	public static final int REMOTE_HEIGHT            = 106;
	public static final Border WHITE_BORDER            = new MatteBorder(2, 2, 2, 2, Color.white);

	public static final Font REMOTE_FONT = new Font("Arial", Font.BOLD, 10);

	/**
	 * Per-mode tints; only the audio tint is applied here, as the background colour of each audio
	 * control in convertToAudioViewerRemote.
	 */
	public static final Color PRES_REMOTE_COLOR    = new Color (154, 205, 236);
	public static final Color MVI_REMOTE_COLOR     = new Color (230, 201, 159);
	public static final Color AUDIO_REMOTE_COLOR   = new Color (233, 149, 149);
	public static final Color VIDEO_REMOTE_COLOR   = new Color (204, 204, 254);
	public static final Color POSITION_LABEL_TEXT_COLOR = new Color(156, 156, 156);

	/**
	 * Action command that actionPerformed matches case-insensitively to toggle between minimized
	 * and restored.
	 */
	public static final String REMOTE_MINIMIZE          = "minimize-maximize-presentation-remote";
	public static final String ENABLED_POSITION_ENTRY_FIELD = "enable-position-entry-field";

	public static final int BUTTON_SPACING = 8;

	/**
	 * Image label added last in convertToAudioViewerRemote, so it takes the highest child index
	 * and is painted beneath every other control.
	 */
	protected JLabel remoteBackground;
	/**
	 * doLayout adds this offset to the button and volume rows and uses it as the background's top
	 * edge, so changing it shifts those together; the time labels and bar holder use fixed
	 * coordinates and do not move with it.
	 */
	protected int remoteTop = 18;

	/**
	 * doLayout, getActiveMediaViewer, setVolumeLevel and dispatchMouseExitEvents all branch on
	 * this value.
	 */
	protected int remoteMode;

	/**
	 * Label whose text enablePositionEntry copies into the entry field and whose text width
	 * resizeRemote measures.
	 */
	protected JLabel currentPositionLabel;
	protected int positionLabelX = 0;
	protected int positionLabelY = 51;
	protected int defaultLabelWidth = 50;
	/**
	 * Used both to centre the label (positionLabelX in doLayout) and as the entry field's width;
	 * adjustPositionLabelWidth overwrites it, starting from the 50-pixel default.
	 */
	protected int currentPositionLabelWidth = defaultLabelWidth;
	/**
	 * Extra pixels resizeRemote adds to the measured text width; at zero the label width equals
	 * the text width exactly.
	 */
	protected int textpadding = 0;
	/**
	 * Editable overlay for the position label; it is hidden by zero bounds rather than by removal,
	 * and enablePositionEntry gives it the label's bounds to show it.
	 */
	protected JTextField positionEntryField = new FocusableTextField();
	/**
	 * Toggled by clicks on the label or the field; it can stay true without the field being shown
	 * when the label text has no space or starts with one.
	 */
	protected boolean positionEntryFieldEnabled = false;

	/**
	 * Origin and size of the transport row; doLayout spaces buttons presButtonWidth plus
	 * BUTTON_SPACING apart, and presButtonHeight doubles as the entry field's height.
	 */
	protected int  presButtonStartX            = 4;
	protected int  presButtonStartY            = 24;
	protected int  presButtonWidth             = 18;
	protected int  presButtonHeight            = 18;
	/**
	 * Volume icons are loaded once per instance and handed to the ImageIcon overload of
	 * createButton.
	 */
	protected ImageIcon volumeIncPassive = CoreUtilities.getIcon("images/passive-volume-remote-plus.gif");
	protected ImageIcon volumeIncRollover = CoreUtilities.getIcon("images/rollover-volume-remote-plus.gif");
	protected ImageIcon volumeIncSelected = CoreUtilities.getIcon("images/selected-volume-remote-plus.gif");
	protected ImageIcon volumeDecPassive = CoreUtilities.getIcon("images/passive-volume-remote-minus.gif");
	protected ImageIcon volumeDecRollover = CoreUtilities.getIcon("images/rollover-volume-remote-minus.gif");
	protected ImageIcon volumeDecSelected = CoreUtilities.getIcon("images/selected-volume-remote-minus.gif");
	/**
	 * Indicator icons chosen by setVolumeLevel: level0 for zero or the -1 marker, then one icon
	 * per third of the 0 to 1 range.
	 */
	protected ImageIcon volumeLevel0 = CoreUtilities.getIcon("images/selected-volume-remote-mute.gif");
	protected ImageIcon volumeLevel1 = CoreUtilities.getIcon("images/selected-volume-remote-one.gif");
	protected ImageIcon volumeLevel2 = CoreUtilities.getIcon("images/selected-volume-remote-two.gif");
	protected ImageIcon volumeLevel3 = CoreUtilities.getIcon("images/selected-volume-remote-three.gif");

	/**
	 * Volume buttons per mode; createAvButtons builds only the av pair, and setVolumeLevel enables
	 * or disables whichever pair matches remoteMode.
	 */
	protected JButton avVolumeIncButton = null;
	protected JButton avVolumeDecButton = null;
	protected JButton vvVolumeIncButton = null;
	protected JButton vvVolumeDecButton = null;
	protected JLabel volumeIndicator = null;

	/**
	 * Transport buttons are created once by createAvButtons and reused on every later conversion;
	 * setActiveAudioViewer swaps their action listeners.
	 */
	protected JButton avFirstFrameButton              = null;
	protected JButton avStopButton                    = null;
	protected JButton avPlayButton                    = null;
	protected JButton avPauseButton                   = null;
	protected JButton avForwardButton                 = null;
	protected JButton avFinalFrameButton              = null;
	/**
	 * Wired to the active viewer like the other buttons, but convertToAudioViewerRemote does not
	 * add it to the panel.
	 */
	protected JButton avPauseButtonMin                = null;
	protected ImageIcon avBGIcon =
			CoreUtilities.getIcon("images/gw-audio-viewer-remote-background.gif");

	/**
	 * barHolder has a null layout and holds the progress bar plus, above it in paint order, the
	 * positionSlider panel carrying the slider icon; it also receives the PositionSliderListener's
	 * mouse events.
	 */
	protected JPanel barHolder        = null;
	protected JPanel progressBar      = null;
	protected JPanel positionSlider   = null;
	protected ImageIcon remoteSliderIcon = CoreUtilities.getIcon("images/video-viewer-remote-slider.gif");
	protected JLabel remoteSlider  = null;
	protected int  sliderPosition     = 0;
	/**
	 * Public flag read by setMediaTime, which leaves the slider where it is while this is true.
	 */
	public    boolean draggingSlider = false;

	/**
	 * Pixel span that 100 percent maps to for both the load bar and the slider; the holder is 10
	 * pixels wider, 84 in total.
	 */
	public static final int PROGRESS_BAR_MAX_WIDTH  = 74;
	public static final int PROGRESS_BAR_HEIGHT     = 3;
	/**
	 * Horizontal inset of the progress bar inside barHolder, so a bar of width w spans x = 5 to 5
	 * + w.
	 */
	public static final int POSITION_SLIDER_OFFSET  = 5;
	public static final int BAR_HOLDER_WIDTH        = PROGRESS_BAR_MAX_WIDTH + 10;
	/**
	 * Taken from the slider icon; setMediaLoadProgress puts the bar at a third of this height,
	 * e.g. y = 3 for a 10-pixel icon after integer division.
	 */
	protected    int  positionSliderWidth   = remoteSliderIcon.getIconWidth();
	protected    int  positionSliderHeight  = remoteSliderIcon.getIconHeight();
	protected    PositionSliderListener positionSliderListener = null;
	protected    JLabel mediaDurationLabel = null;
	protected    JLabel mediaTimeLabel     = null;
	/**
	 * Last accepted duration and time in seconds; setMediaTime computes the slider position from
	 * these fields, so a rejected time leaves the previous mediaTime in use.
	 */
	protected    double    mediaDuration      = 0.0;
	protected    double    mediaTime          = 0.0;

	/**
	 * While true, setVisible and adjustPositionLabelWidth leave the panel's size untouched.
	 */
	protected boolean isMinimized = false;

	/**
	 * Viewers the remote can drive; in this class only av is assigned, by setActiveAudioViewer,
	 * while enablePositionEntry reads presentation's slide show state.
	 */
	protected Presentation presentation;
	protected MultiviewImage mvi;
	protected AudioViewer av;
	protected VideoViewer vv;
	protected StatusBar statusBar;

	/**
	 * sizedToInvisible records a hide done by shrinking to 0x0 and is combined with the
	 * component's own visibility in isVisible; eclipsedMediaViewer, when set, gets this panel's
	 * mouse events translated into its own coordinates until the next release.
	 */
	protected boolean sizedToInvisible            = false;
	protected MediaViewer eclipsedMediaViewer     = null;
	protected boolean transparentPoint            = false;

	/**
	 * Constructs a new remote control and initializes its elements
	 */
	public GroupWorkspaceRemoteControl() {
		remoteMode = AUDIO_VIEWER_MODE;

		getContentPane();
		setSize(REMOTE_WIDTH, REMOTE_HEIGHT);

		// One shared listener toggles the entry field from either the label or the field, so a
		// click on the label shows the field and a click on the shown field hides it again.
		MouseListener listener = new MouseAdapter() {
			public void mouseClicked(MouseEvent e){
				if (e.getSource() == currentPositionLabel) {
					enablePositionEntry(!positionEntryFieldEnabled);
				} else if (e.getSource() == positionEntryField) {
					enablePositionEntry(!positionEntryFieldEnabled);
				}
			}
		};

		currentPositionLabel = new JLabel("");
		currentPositionLabel.setOpaque(false);
		currentPositionLabel.setForeground(POSITION_LABEL_TEXT_COLOR);
		currentPositionLabel.setFont(REMOTE_FONT);
		currentPositionLabel.setHorizontalAlignment(JLabel.CENTER);
		currentPositionLabel.addMouseListener(listener);

		positionEntryField.setOpaque(false);
		positionEntryField.setForeground(POSITION_LABEL_TEXT_COLOR);
		positionEntryField.setFont(REMOTE_FONT);
		positionEntryField.setBorder(null);
		positionEntryField.setHorizontalAlignment(JLabel.CENTER);
		// Key events from the field go to this object's KeyListener methods, which are empty here.
		positionEntryField.addKeyListener(this);
		positionEntryField.addMouseListener(listener);
		// Zero bounds keep the field hidden until enablePositionEntry gives it real bounds.
		positionEntryField.setBounds(0,0,0,0);

		// Builds, adds and positions all audio controls; the listeners added next go on the panel
		// itself and forward events to eclipsedMediaViewer.
		convertToAudioViewerRemote();

		getContentPane().addMouseListener(this);
		getContentPane().addMouseMotionListener(this);
		// Non-opaque so areas not covered by the background image show whatever lies behind the
		// remote.
		setOpaque(false);
        getContentPane().setOpaque(false);
	}

	/**
	 * Returns the panel the remote's components are placed in, which is this remote itself.
	 */
	protected JPanel getContentPane() {
		// Every add, removeAll and listener call goes through this, so the controls are direct
		// children of this panel.
		return this;
	}

	/**
	 * Re/initializes class variables so this class sets up as an Audio Viewer Remote Control.
	 */
	public void convertToAudioViewerRemote() {
		// connect buttons to the current av, if there is an av
		// change the background to the av version
		createAvButtons();
		// createAvButtons must run first because the statements below dereference each control it
		// builds; on repeat calls it returns the existing ones untouched.
		avFirstFrameButton.setBackground(AUDIO_REMOTE_COLOR);
		avPlayButton.setBackground(AUDIO_REMOTE_COLOR);
		avStopButton.setBackground(AUDIO_REMOTE_COLOR);
		avForwardButton.setBackground(AUDIO_REMOTE_COLOR);
		avFinalFrameButton.setBackground(AUDIO_REMOTE_COLOR);
		avVolumeIncButton.setBackground(AUDIO_REMOTE_COLOR);
		avVolumeDecButton.setBackground(AUDIO_REMOTE_COLOR);
		volumeIndicator.setBackground(AUDIO_REMOTE_COLOR);
		mediaTimeLabel.setBackground(AUDIO_REMOTE_COLOR);
		mediaDurationLabel.setBackground(AUDIO_REMOTE_COLOR);


		remoteBackground = new JLabel(avBGIcon);
		// removeAll clears whatever an earlier conversion added, so calling this again does not
		// duplicate children.
		getContentPane().removeAll();
		getContentPane().add(avFirstFrameButton);
		getContentPane().add(avPlayButton);
		getContentPane().add(avStopButton);
		getContentPane().add(avForwardButton);
		getContentPane().add(avFinalFrameButton);
		getContentPane().add(avVolumeIncButton);
		getContentPane().add(avVolumeDecButton);
		getContentPane().add(volumeIndicator);
		getContentPane().add(mediaTimeLabel);
		getContentPane().add(mediaDurationLabel);
		// The slider icon goes inside positionSlider, which is inserted at index 0 of barHolder so
		// it paints over the progress bar.
		positionSlider.add(remoteSlider);
		barHolder.add(progressBar);
		barHolder.add(positionSlider, 0);
		getContentPane().add(barHolder);
		// Added last, the background gets the highest index and is painted beneath the buttons and
		// labels.
		getContentPane().add(remoteBackground);

		remoteMode = AUDIO_VIEWER_MODE;

        // Places the new children at once, since the overridden doLayout, not the layout manager,
        // decides their positions.
        doLayout();
	}

	public AudioViewer getActiveAudioViewer() {
		return av;
	}

	/**
	 * Makes av the viewer all buttons drive; passing the current viewer does nothing, and passing
	 * null detaches the old viewer and leaves the buttons with no viewer.
	 */
	public void setActiveAudioViewer(AudioViewer av) {
		// if there is an av & the remote isnt already in av mode
		if ((av != null) && (remoteMode != AUDIO_VIEWER_MODE))
			convertToAudioViewerRemote();

		// Reassigning the same viewer skips everything below, so the time labels are not reset and
		// listeners are not added twice.
		if (av != this.av) {
			// Duration and time go back to zero first, which shows 00:00 in both labels and moves
			// the slider to the left end.
			resetPositionIndicators();

			AudioViewer oldAv = this.av;
			if (oldAv != null) {
				// The old viewer is deactivated before the field changes, and the new one is
				// activated only after every button forwards to it.
				oldAv.setActive(false);
			}

			this.av = av;

			// All eight buttons, including the unplaced pause button, drop the old viewer as
			// listener and gain the new one, so clicks stop reaching the old viewer.
			if (oldAv != null) {
				avFirstFrameButton.removeActionListener(oldAv);
				avPlayButton.removeActionListener(oldAv);
				avStopButton.removeActionListener(oldAv);
				avForwardButton.removeActionListener(oldAv);
				avFinalFrameButton.removeActionListener(oldAv);
				avPauseButtonMin.removeActionListener(oldAv);
				avVolumeIncButton.removeActionListener(oldAv);
				avVolumeDecButton.removeActionListener(oldAv);
			}
			if (av != null) {
				avFirstFrameButton.addActionListener(av);
				avPlayButton.addActionListener(av);
				avStopButton.addActionListener(av);
				avForwardButton.addActionListener(av);
				avFinalFrameButton.addActionListener(av);
				avPauseButtonMin.addActionListener(av);
				avVolumeIncButton.addActionListener(av);
				avVolumeDecButton.addActionListener(av);
			}
			if (av != null) {
				av.setActive(true);
			}
		}
	}

	public MediaViewer getActiveMediaViewer() {

		// Only the audio viewer is reported; in every other mode the result is null.
		if (remoteMode == AUDIO_VIEWER_MODE)
			return av;
		return null;
	}

	/**
	 * Overriding doLayout means the panel's layout manager never positions these children; every
	 * location is set by hand, and nothing is placed outside audio mode.
	 */
	public void doLayout() {
		if (remoteMode == AUDIO_VIEWER_MODE) {
			// Worked layout: buttonWidthAndPadding is 18 + 8 = 26, the row sits at y = 24 + 18 + 3
			// = 45, and the five buttons land at x = 6, 32, 58, 84 and 110.
			int buttonWidthAndPadding = presButtonWidth + BUTTON_SPACING;
			avFirstFrameButton.setLocation(presButtonStartX + 2, presButtonStartY + remoteTop + 3);
			avPlayButton.setLocation(presButtonStartX + 2 + 1 * buttonWidthAndPadding, presButtonStartY + remoteTop + 3);
			avStopButton.setLocation(presButtonStartX + 2 + 2 * buttonWidthAndPadding, presButtonStartY + remoteTop + 3);
			avForwardButton.setLocation(presButtonStartX + 2 + 3 * buttonWidthAndPadding, presButtonStartY + remoteTop + 3);
			avFinalFrameButton.setLocation(presButtonStartX + 2 + 4 * buttonWidthAndPadding, presButtonStartY + remoteTop + 3);
			// The volume row at y = 23 reuses the x of the forward (84) and play (32) buttons, so
			// those must be placed first; the indicator sits at 58 + 2 = 60 between them.
			avVolumeIncButton.setLocation(avForwardButton.getX(), remoteTop + 5);
			avVolumeDecButton.setLocation(avPlayButton.getX(), remoteTop + 5);
			volumeIndicator.setLocation(avStopButton.getX() + 2, remoteTop + 5);
			// Time labels and the bar holder use fixed coordinates that ignore remoteTop.
			mediaTimeLabel.setLocation(18, 65);
			mediaDurationLabel.setLocation(91, 65);
			// Centres the position label: with the 50-pixel default, (135 - 50) / 2 = 42 after
			// integer division; only the stored value changes, the label itself is not moved here.
			positionLabelX = (REMOTE_WIDTH - currentPositionLabelWidth) / 2;

			barHolder.setLocation(26, 78);
			// The background keeps its image's natural size, starting at remoteTop.
			remoteBackground.setBounds(0, remoteTop, avBGIcon.getIconWidth(), avBGIcon.getIconHeight());
		}
	}

	/**
	 * Calls the more appropriate setVisible method using the current isMinimized variable.
	 *
	 * @param visible Indicates whether the remote control should be visible.
	 */
	public void setVisible(boolean visible) {
		setVisible(visible, isMinimized);
	}

	/**
	 * Sets the visibility of the remote control and whether or not it is minimized.  This allows
	 * a user to turn the remote control on and off.
	 *
	 * @param visible Indicates whether the remote control should be visible.
	 * @param minimized Indicates whether the remote control should be minimized.
	 */
	public void setVisible(boolean visible, boolean minimized) {
		boolean wasVisible = !sizedToInvisible;
		boolean wasMinimized = isMinimized;

		// Visibility is recorded as a flag and shown by resizing; this method does not call
		// super.setVisible, and isVisible reads the flag.
		sizedToInvisible = !visible;
		isMinimized = minimized;

		// A minimized remote keeps its current size whatever visible says, though the flag is
		// still updated for a later restore.
		if (!isMinimized) {
			if (visible) {
				setSize(REMOTE_WIDTH, REMOTE_HEIGHT);
				doLayout();
			} else {
				// Hiding is a 0x0 size, so the component stays in its parent and keeps its
				// location.
				setSize(0,0);
			}
		}
	}

	/**
	 * Sets whether or not the position entry field is enabled. Also changes
	 * which component, the position entry field or the current position label,
	 * is currently displayed.
	 *
	 * @param enable Indicates whether the position entry field is enabled.
	 */
	public void enablePositionEntry(boolean enable) {
		positionEntryFieldEnabled = enable;

		if (enable) {
			// Entry is only allowed while the presentation's slide show has started; otherwise the
			// flag is reset so the next click tries again.
			if (presentation.isSlideShowStarted()) {
				// The full label text is copied and the part before the first space selected, e.g.
				// "ab cd" selects "ab"; the field then covers the label at the same centred
				// position and takes focus.
				String labelText = new String(currentPositionLabel.getText());
				int firstSpace = labelText.indexOf(" ");

				// firstSpace must be positive: text with no space (-1) or a leading space (0)
				// leaves the field hidden though the flag stays true.
				if (firstSpace > 0) {
					positionEntryField.setText(labelText);
					positionEntryField.select(0, firstSpace);
					positionEntryField.setBounds(positionLabelX, positionLabelY + remoteTop, currentPositionLabelWidth,
							presButtonHeight);
					positionEntryField.requestFocus();
				}
			} else {
				positionEntryFieldEnabled = false;
			}
		} else {
			// Zero bounds hide the field so the label shows again.
			positionEntryField.setBounds(0,0,0,0);
		}
	}

	/**
	 * Implemented as part of the MouseMotionListener interface
	 */
	public void mouseDragged(MouseEvent e) {
	}

	/**
	 * Implemented as part of the MouseListener interface
	 */
	public void mousePressed(MouseEvent e) {
	}

	/**
	 * Implemented as part of the MouseMotionListener interface
	 */
	public void mouseMoved(MouseEvent e) {

		// Motion is forwarded with coordinates converted from this panel into the viewer's own
		// space.
		if (eclipsedMediaViewer != null)
			eclipsedMediaViewer.mouseMoved(SwingUtilities.convertMouseEvent(this, e, eclipsedMediaViewer));
	}

	/**
	 * Implemented as part of the MouseListener interface
	 */
	public void mouseClicked(MouseEvent e) {
		if (eclipsedMediaViewer != null)
			eclipsedMediaViewer.mouseClicked(SwingUtilities.convertMouseEvent(this, e, eclipsedMediaViewer));
	}

	/**
	 * Implemented as part of the MouseListener interface
	 */
	public void mouseEntered(MouseEvent e) {
		if (eclipsedMediaViewer != null)
			eclipsedMediaViewer.mouseEntered(SwingUtilities.convertMouseEvent(this, e, eclipsedMediaViewer));
	}

	/**
	 * Implemented as part of the MouseListener interface
	 */
	public void mouseExited(MouseEvent e) {
		if (eclipsedMediaViewer != null) {
			eclipsedMediaViewer.mouseExited(SwingUtilities.convertMouseEvent(this, e, eclipsedMediaViewer));
		}
	}

	/**
	 * Implemented as part of the MouseListener interface
	 */
	public void mouseReleased(MouseEvent e) {
		if (eclipsedMediaViewer != null) {
			eclipsedMediaViewer.mouseReleased(SwingUtilities.convertMouseEvent(this, e, eclipsedMediaViewer));
			// Clearing the reference after forwarding the release means later events stay with the
			// remote until eclipsedMediaViewer is set again.
			eclipsedMediaViewer = null;
		}
	}

	/**
	 * Tests the point against the four diagonal edges of the remote's shape.
	 */
	private boolean isPointTransparent(Point point)
	{
		// y is negated so the four tests read as lines with y pointing up. Example: (67, 50)
		// becomes y = -50, which is below 24 and 23 and above -129 twice, so the point is opaque;
		// (0, 0) passes the first test, 0 >= -43, and is transparent.
		int x = point.x;
		int y = point.y * -1;
		return (y >= x - 43 || y >= 90 - x
				|| y <= -1 * (x + 62) || y <= x - 196);
	}

	private boolean isPointInRect(Point aPoint, Rectangle aRect) {
		// Only width and height are used, so the rectangle is treated as starting at (0, 0): for a
		// 135x106 rectangle, (134, 105) is inside and (135, 0) is not.
		return (aPoint.x >= 0 && aPoint.y >= 0 &&
				aPoint.x < aRect.width && aPoint.y < aRect.height);
	}

	/**
	 * Determines if this remote control is visible.  The remote can be programmatically made
	 * visible/invisible but it determines what is currently visible on the screen.
	 *
	 * @return <code>true</code> if and only if it's the remote control is visible
	 */
	public boolean isVisible () {
		// Both the component's own visibility and the size-based hide flag must allow it.
		return super.isVisible() && !sizedToInvisible;
	}

	/**
	 * Determines if the remote is minimized or completely visible.
	 *
	 * @return <code>true</code> if and only if it's the remote control is minimized.
	 */
	public boolean isMinimized() {
		return isMinimized;
	}

	/** Part of MediaViewerListener */
	public void updateFrameControl() {} // not used at this time

	/** Part of MediaViewerListener */
	public void mediaViewerClosing(MediaViewer mediaViewer) {
		// Removes this remote from the closing viewer's listeners; av itself is left as it is.
		mediaViewer.removeMediaViewerListener(this);
	}

	/** Part of MediaViewerListener */
	public void resolutionChanged(MediaViewer mediaViewer) {} // not used at this time

	/** Does nothing for this remote. */
	public void minimize()   {
	}

	/**
	 * Respond to the mouse being clicked over the button
	 *
	 */
	public void actionPerformed(ActionEvent e) {
		// Any other command is ignored; because minimize is empty, only the restore branch changes
		// anything.
		String command = e.getActionCommand();
		if (command.equalsIgnoreCase(REMOTE_MINIMIZE)) {
			if (isMinimized) {
				restore();
			} else {
				minimize();
			}
		}
	}


	protected void restore() {
		// Synthetic exits first clear any rollover icon left on the buttons, then the panel is
		// unminimized at its current visibility.
		dispatchMouseExitEvents();
		setVisible(!sizedToInvisible, false);
	}


	// Audio Viewer

	protected void createAvButtons() {

		// Each control is built only while its field is null, so later conversions reuse the same
		// objects and their listeners.
		if (mediaTimeLabel == null) {
			mediaTimeLabel = new JLabel("00:00");
			mediaTimeLabel.setFont(REMOTE_FONT);
			mediaTimeLabel.setSize(50, 15);
			mediaTimeLabel.setForeground(AbstractRemoteControl.POSITION_LABEL_TEXT_COLOR);
		}

		if (mediaDurationLabel == null) {
			mediaDurationLabel = new JLabel("00:00");
			mediaDurationLabel.setFont(REMOTE_FONT);
			mediaDurationLabel.setSize(50, 15);
			mediaDurationLabel.setForeground(AbstractRemoteControl.POSITION_LABEL_TEXT_COLOR);
		}

		if (barHolder == null) {
			barHolder = new JPanel(null);
			barHolder.setSize(BAR_HOLDER_WIDTH, PROGRESS_BAR_HEIGHT+6);
			barHolder.setOpaque(false);
		}

		if (remoteSlider == null) {
			remoteSlider = new JLabel(remoteSliderIcon);
			remoteSlider.setOpaque(false);
			remoteSlider.setSize(remoteSliderIcon.getIconWidth(), remoteSliderIcon.getIconHeight());
		}

		// No size is set here; setMediaLoadProgress gives the bar its bounds.
		if (progressBar == null) {
			progressBar  = new JPanel();
			progressBar.setOpaque(true);
			progressBar.setBackground(new Color(148, 149, 151));
		}

		// Needs barHolder and remoteSlider already built: it copies remoteSlider's size, and the
		// PositionSliderListener, built with the av current at this moment, is registered on
		// barHolder rather than on the slider panel.
		if (positionSlider == null) {
			positionSlider = new JPanel(null);
			positionSlider.setOpaque(false);
			positionSlider.setSize(remoteSlider.getWidth(), remoteSlider.getHeight());
			PositionSliderListener psl = new PositionSliderListener(av, positionSlider, this);
			barHolder.addMouseMotionListener(psl);
			barHolder.addMouseListener(psl);
		}

		// Each transport button gets the av current at creation as its initial action listener;
		// setActiveAudioViewer handles later changes.
		if (avFirstFrameButton == null) {
			avFirstFrameButton = createButton("audio-viewer-remote-firstframe", "Go to beginning",
			                                  "images/passive-audio-remote-firstframe.gif",
			                                  "images/rollover-audio-remote-firstframe.gif",
			                                  "images/selected-audio-remote-firstframe.gif", av);
		}
		if (avPlayButton == null) {
			avPlayButton = createButton("audio-viewer-remote-play", "Play",
			                            "images/passive-audio-remote-play.gif",
			                            "images/rollover-audio-remote-play.gif",
			                            "images/selected-audio-remote-play.gif", av);
		}
		if (avStopButton == null) {
			avStopButton = createButton("audio-viewer-remote-stop", "Stop",
			                            "images/passive-audio-remote-stop.gif",
			                            "images/rollover-audio-remote-stop.gif",
			                            "images/selected-audio-remote-stop.gif", av);
		}
		if (avForwardButton == null) {
			avForwardButton = createButton("audio-viewer-remote-forward", "Advance audio",
			                               "images/passive-audio-remote-frameforward.gif",
			                               "images/rollover-audio-remote-frameforward.gif",
			                               "images/selected-audio-remote-frameforward.gif", av);
		}
		if (avFinalFrameButton == null) {
			avFinalFrameButton = createButton("audio-viewer-remote-finalframe", "Go to end",
			                                  "images/passive-audio-remote-lastframe.gif",
			                                  "images/rollover-audio-remote-lastframe.gif",
			                                  "images/selected-audio-remote-lastframe.gif", av);
		}
		if (avPauseButtonMin == null) {
			avPauseButtonMin = createButton("audio-viewer-remote-pause", "Pause/unpause",
			                                "images/passive-audio-remote-play-min.gif",
			                                "images/rollover-audio-remote-play-min.gif",
			                                "images/selected-audio-remote-play-min.gif", av);
		}
		if (avVolumeIncButton == null) {
			avVolumeIncButton = createButton("audio-viewer-remote-volume-inc", "Increase volume",
			                                 volumeIncPassive, volumeIncRollover, volumeIncSelected, av);
		}

		if (avVolumeDecButton == null) {
			avVolumeDecButton = createButton("audio-viewer-remote-volume-dec", "Decrease volume",
			                                 volumeDecPassive, volumeDecRollover, volumeDecSelected, av);
		}
		// Shows the middle volume icon until setVolumeLevel reports a level.
		if (volumeIndicator == null) {
			volumeIndicator = new JLabel(volumeLevel2);
			volumeIndicator.setSize(volumeLevel2.getIconWidth(), volumeLevel2.getIconHeight());
		}
	}

	protected void resizeRemote() {
		// Measures the label text in its own font; e.g. a 40-pixel text with zero padding gives
		// positionLabelX = (135 - 40) / 2 = 47 on the next layout.
		int textWidth = SwingUtilities.computeStringWidth(currentPositionLabel.getFontMetrics(
		                                                      currentPositionLabel.getFont()),
		                                                  currentPositionLabel.getText()
		);
		adjustPositionLabelWidth(textWidth + textpadding);
	}

	public void setMediaView(MediaViewer mediaViewer) {}

	public void updateMediaView(MediaViewer mediaViewer) {}

	public void keyTyped(KeyEvent e) {}

	public void keyPressed(KeyEvent e) {}

	public void keyReleased(KeyEvent e) {}

	/**
	 * Stores the new label width, moves the remote back to x = 0 if it lies left of its parent's
	 * origin, and re-lays out at full size unless minimized; a negative y passes through
	 * unchanged.
	 */
	protected void adjustPositionLabelWidth(int labelWidth) {

		currentPositionLabelWidth = labelWidth;

		Point location = getLocation();
		int remoteWidth = REMOTE_WIDTH;

		// keep the remote from being pushed off the left edge of the screen
		if (location.x < 0) {
			location.x = 0;
		}
		setLocation(location.x, location.y);

		// If the minimized flag is set to true DON'T UNMINIMIZE IT
		if (!isMinimized) {
			// Redoing the layout is what recentres the label with the new width; while minimized
			// the new width waits for the next layout.
			setSize(REMOTE_WIDTH, REMOTE_HEIGHT);
			doLayout();
		}
	}

	protected void dispatchMouseExitEvents() {

		// Only the seven placed audio buttons get a synthetic MOUSE_EXITED at (0, 0) with no
		// modifiers; the unplaced pause button is skipped, and in other modes nothing is sent.
		if (remoteMode == AUDIO_VIEWER_MODE) {
			avFirstFrameButton.dispatchEvent(new MouseEvent(
			                                  avFirstFrameButton, MouseEvent.MOUSE_EXITED,
			                                  System.currentTimeMillis(), 0,
			                                  0, 0, 0, false));

			avStopButton.dispatchEvent(new MouseEvent(
			                            avStopButton, MouseEvent.MOUSE_EXITED,
			                            System.currentTimeMillis(), 0,
			                            0, 0, 0, false));

			avPlayButton.dispatchEvent(new MouseEvent(
			                            avPlayButton, MouseEvent.MOUSE_EXITED,
			                            System.currentTimeMillis(), 0,
			                            0, 0, 0, false));

			avForwardButton.dispatchEvent(new MouseEvent(
			                               avForwardButton, MouseEvent.MOUSE_EXITED,
			                               System.currentTimeMillis(), 0,
			                               0, 0, 0, false));

			avFinalFrameButton.dispatchEvent(new MouseEvent(
			                                  avFinalFrameButton, MouseEvent.MOUSE_EXITED,
			                                  System.currentTimeMillis(), 0,
			                                  0, 0, 0, false));

			avVolumeIncButton.dispatchEvent(new MouseEvent(
			                                 avVolumeIncButton, MouseEvent.MOUSE_EXITED,
			                                 System.currentTimeMillis(), 0,
			                                 0, 0, 0, false));

			avVolumeDecButton.dispatchEvent(new MouseEvent(
			                                 avVolumeDecButton, MouseEvent.MOUSE_EXITED,
			                                 System.currentTimeMillis(), 0,
			                                 0, 0, 0, false));
		}
	}

	public int getProgressBarWidth() {
		int width = 0;
		// Returns 0 before the bar exists, otherwise its current pixel width.
		if (progressBar != null) {
			width = progressBar.getWidth();
		}
		return width;
	}

	/** Part of SliderControl */
	public void setMediaLoadProgress(int progress) {
		if (progressBar != null) {
			// Maps a percentage onto the bar: 50 gives (int)(50 / 100.0 * 74) = 37 pixels and 100
			// gives 74; the bar starts 5 pixels in and a third of the slider icon's height down.
			progressBar.setBounds(POSITION_SLIDER_OFFSET, (positionSliderHeight/3),
			                      getProgressBarDrawingValue(progress), PROGRESS_BAR_HEIGHT);
		}
	}

	public void setMediaDuration(double time) {
		// Durations of 3600 seconds or more are ignored, leaving the stored duration and its label
		// as they were; 0 is accepted and shows 00:00.
		if ((mediaDurationLabel != null) && (time < 3600)) {
			mediaDuration = time;
			mediaDurationLabel.setText(getMediaTimeString(time));
		}
	}

	/**
	 * Accepts the current time in seconds from the AV to change the time label
	 * and slider position for the remote.
	 */
	public void setMediaTime(double time) {


		// Times below 3601 seconds update the stored time and its label; larger values keep the
		// old ones.
		if ((mediaTimeLabel != null) && (time < (60*60+1))) {

			mediaTime = time;
			mediaTimeLabel.setText(getMediaTimeString(time));
		}


		// The slider is left alone while draggingSlider is true, so playback updates do not fight
		// a drag.
		if ((positionSlider != null) && !draggingSlider) {

			double timePercentage = 0;
			// Zero or negative values give 0 percent; otherwise time over duration, capped at 100.
			// E.g. 30 of 120 seconds is 25 percent, which getPositionSliderDrawingValue turns into
			// (int)(0.25 * 74) = 18 pixels.
			if ( (mediaDuration <= 0) || (mediaTime <= 0) )
				timePercentage = 0;
			else
				// percentage -> % into the file that the sliders should be at
				timePercentage = (mediaTime/mediaDuration)*100.00;
			if (timePercentage > 100)
				timePercentage = 100.00;

			// Only the slider panel's x changes; its y stays 0 inside barHolder.
			positionSlider.setLocation(getPositionSliderDrawingValue(timePercentage), 0);
		}

		// Repaints on every call, even when neither branch above changed anything.
		repaint();
	}

	/** Part of SliderControl */
	public void setVolumeLevel(float volumeLevel) {

		// Values from 0 to 1 inclusive re-enable the current mode's volume buttons and pick an
		// icon by thirds: 0 is mute, 0.2 gives one, 0.5 gives two, 0.9 gives three.
		if ((volumeLevel >= 0) && (volumeLevel <= 1)) {

			if (remoteMode == AUDIO_VIEWER_MODE) {
				avVolumeIncButton.setEnabled(true);
				avVolumeDecButton.setEnabled(true);
			} else if (remoteMode == VIDEO_VIEWER_MODE) {
				vvVolumeIncButton.setEnabled(true);
				vvVolumeDecButton.setEnabled(true);
			}

			ImageIcon indicatorLevel =  null;

			if (volumeLevel <= 0) {
				indicatorLevel = volumeLevel0;
			} else if ((volumeLevel > 0) && (volumeLevel <= .33f)) {
				indicatorLevel = volumeLevel1;
			} else if ((volumeLevel > .33f) && (volumeLevel <= .66f)) {
				indicatorLevel = volumeLevel2;
			} else if ((volumeLevel > .66f) && (volumeLevel <= 1.0f)) {
				indicatorLevel = volumeLevel3;
			}

			if (volumeIndicator != null) {
				volumeIndicator.setIcon(indicatorLevel);
			}

		} else if (volumeLevel == -1.0f) {
			// Exactly -1 is the only other value handled: it shows the mute icon and disables the
			// volume buttons; anything else, such as 1.5 or -0.5, changes nothing.
			volumeIndicator.setIcon(volumeLevel0);
			if (remoteMode == AUDIO_VIEWER_MODE) {
				avVolumeIncButton.setEnabled(false);
				avVolumeDecButton.setEnabled(false);
			} else if (remoteMode == VIDEO_VIEWER_MODE) {
				vvVolumeIncButton.setEnabled(false);
				vvVolumeDecButton.setEnabled(false);
			}
		}
	}

	/**
	 * Sets the position indicating labels to "00:00".
	 */
	public void resetPositionIndicators() {
		// Duration is cleared before time, so the slider computation in setMediaTime sees a zero
		// duration and lands at 0 percent.
		setMediaDuration(0.0);
		setMediaTime(0.0);
	}

	/**
	 * Returns a String representing a given second count
	 * where the String is broken up into minutes and seconds
	 * seperated by a colon.  Ex: "05:47".
	 * SAMPLE USAGE: String str = getMediaTimeString(347);
	 *
	 * @param seconds the number of seconds to convert
	 * @return String representing the seconds.
	 */
	public static String getMediaTimeString(double seconds) {

		// calculate the minutes and seconds
		int minutes = (int) (seconds / 60);
		// Fractions are truncated: 347.9 gives 5 minutes and 47 seconds, "05:47"; 3599 gives
		// "59:59"; minutes are not capped, so 6000 gives "100:00".
		int secondsRemaining = (int) (seconds % 60);

		String minutesString = "";
		String secondsString = "";

		// Each part is padded to two digits, and zero or negative parts print as 00, so -5 gives
		// "00:00".
		if (minutes <= 0) {
			minutesString = "00";
		} else if (minutes < 10) {
			minutesString = "0" + minutes;
		} else {
			minutesString = ""+minutes;
		}

		if (secondsRemaining <= 0) {
			secondsString = "00";
		} else if (secondsRemaining < 10) {
			secondsString = "0" + secondsRemaining;
		} else {
			secondsString = ""+secondsRemaining;
		}

		return minutesString +":"+ secondsString;
	}

	public int getProgressBarDrawingValue(int percentage) {
		// Converts an integer percentage to pixels on the 74-pixel scale; the cast truncates, so
		// 99 gives 73.
		return (int) (percentage / 100.0 * PROGRESS_BAR_MAX_WIDTH);
	}

	public int getPositionSliderDrawingValue(double percentage) {
		// Same scale as the load bar, so bar and slider line up for equal percentages; the result
		// is truncated after scaling.
		return (int) (percentage / 100.0 * PROGRESS_BAR_MAX_WIDTH);
	}

	public void setDraggingSlider(boolean dragging) {
	}

	/**
	 * Creates an icon button whose icons are loaded from the given image paths.
	 */
	protected JButton createButton(String action, String rolloverText, String passive, String rollover, String selected, ActionListener al) {

		// Icons are loaded from the given paths; the passive image is also the disabled icon, so a
		// disabled button looks like an idle one.
		ImageIcon passiveIcon = CoreUtilities.getIcon(passive);
		JButton aButton = new JButton(passiveIcon);
		aButton.setOpaque(false);
		aButton.setBorderPainted(false);
		aButton.setToolTipText(rolloverText);
		aButton.setMargin(new Insets(0,0,0,0));
		aButton.setFocusPainted(false);
		aButton.setContentAreaFilled(false);
		aButton.setPressedIcon(CoreUtilities.getIcon(selected));
		aButton.setRolloverIcon(CoreUtilities.getIcon(rollover));
		aButton.setDisabledIcon(passiveIcon);

		aButton.setActionCommand(action);
		aButton.addActionListener(al);
		// Size comes from the passive icon because these controls are positioned without a layout
		// manager.
		aButton.setSize(passiveIcon.getIconWidth(), passiveIcon.getIconHeight());

		return aButton;
	}

	/**
	 * Creates an icon button from the given icons.
	 */
	protected JButton createButton(String action, String rolloverText, ImageIcon passive, ImageIcon rollover, ImageIcon selected, ActionListener al) {

		// Same setup as the path-based overload but with icons already loaded, as the volume
		// buttons use.
		JButton aButton = new JButton(passive);
		aButton.setOpaque(false);
		aButton.setBorderPainted(false);
		aButton.setToolTipText(rolloverText);
		aButton.setMargin(new Insets(0,0,0,0));
		aButton.setFocusPainted(false);
		aButton.setContentAreaFilled(false);
		aButton.setPressedIcon(selected);
		aButton.setRolloverIcon(rollover);
		aButton.setDisabledIcon(passive);

		aButton.setActionCommand(action);
		aButton.addActionListener(al);
		aButton.setSize(passive.getIconWidth(), passive.getIconHeight());

		return aButton;
	}

}
