/*
 * A Swing panel that serves as a fixed 135x106 remote for the active audio viewer. It builds its
 * buttons, time labels and slider lazily, then places them at absolute coordinates over a
 * background image. setActiveAudioViewer moves the button action listeners from the old viewer to
 * the new one. setMediaTime and setMediaDuration update the mm:ss labels and slide a marker along
 * a 74-pixel bar. Hiding shrinks the panel to 0x0 and records that in sizedToInvisible, which
 * isVisible combines with Swing's own flag; a minimized remote keeps whatever size it had. Mouse
 * events on the panel are forwarded to eclipsedMediaViewer while that field is set.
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

public class GroupWorkspaceRemoteControl extends JPanel implements MediaViewerListener, ActionListener, MouseListener, MouseMotionListener, KeyListener, SliderControl
{
	// remote modes
	public static final int PRESENTATION_MODE = 0;
	/**
	 * Mode codes compared against remoteMode; the shown code only ever enters AUDIO_VIEWER_MODE,
	 * so the layout and exit-event branches act in that mode alone.
	 */
	public static final int MULTI_VIEW_IMAGE_MODE = 1;
	public static final int AUDIO_VIEWER_MODE = 2;
	public static final int VIDEO_VIEWER_MODE = 3;

	/**
	 * Full size in pixels, applied by the constructor, setVisible and adjustPositionLabelWidth
	 * whenever the remote is shown and not minimized.
	 */
	public static final int REMOTE_WIDTH = 135;
	public static final int REMOTE_HEIGHT = 106;

	public static final Border WHITE_BORDER = new MatteBorder(2,2,2,2,Color.white);

	public static final Font REMOTE_FONT = new Font("Arial", Font.BOLD, 10);

	/**
	 * Per-mode background tints; convertToAudioViewerRemote paints every audio control with
	 * AUDIO_REMOTE_COLOR.
	 */
	public static final Color PRES_REMOTE_COLOR = new Color(154,205,236);
	public static final Color MVI_REMOTE_COLOR = new Color(230,201,159);
	public static final Color AUDIO_REMOTE_COLOR = new Color(233,149,149);
	public static final Color VIDEO_REMOTE_COLOR = new Color(204,204,254);

	public static final Color POSITION_LABEL_TEXT_COLOR = new Color(156,156,156);

	/**
	 * Action command that actionPerformed matches without regard to case to toggle between
	 * minimize and restore.
	 */
	public static final String REMOTE_MINIMIZE = "minimize-maximize-presentation-remote";
	public static final String ENABLED_POSITION_ENTRY_FIELD = "enable-position-entry-field";

	/**
	 * Horizontal gap between transport buttons; doLayout adds it to presButtonWidth, giving a
	 * 26-pixel step.
	 */
	public static final int BUTTON_SPACING = 8;

	//////////////////////////////////////////////////////////////////////////////
	// general members
	//////////////////////////////////////////////////////////////////////////////

	// background image for this class holding all including slider
	protected JLabel remoteBackground;

	/**
	 * Vertical offset of the background image inside the panel; every y coordinate in doLayout and
	 * enablePositionEntry adds it, so the top 18 pixels stay empty.
	 */
	protected int remoteTop = 18;
	protected int remoteMode;
	protected JLabel currentPositionLabel;
	protected int positionLabelX = 0;
	protected int positionLabelY = 51;
	protected int defaultLabelWidth = 50;
	/**
	 * Width used to centre the position label and size the entry field; adjustPositionLabelWidth
	 * replaces it with the measured text width.
	 */
	protected int currentPositionLabelWidth = defaultLabelWidth;
	protected int textpadding = 0;

	/**
	 * Hidden at 0x0 bounds until enablePositionEntry lays it over the position label for editing.
	 */
	protected JTextField positionEntryField = new FocusableTextField();
	protected boolean positionEntryFieldEnabled = false;

	//////////////////////////////////////////////////////////////////////////////
	// button specific members
	//////////////////////////////////////////////////////////////////////////////

	protected int presButtonStartX = 4;
	/**
	 * Origin and size of the transport buttons: with remoteTop 18 the buttons sit at y = 24 + 18 +
	 * 3 = 45.
	 */
	protected int presButtonStartY = 24;
	protected int presButtonWidth = 18;
	protected int presButtonHeight = 18;

	protected ImageIcon volumeIncPassive = CoreUtilities.getIcon("images/passive-volume-remote-plus.gif");
	protected ImageIcon volumeIncRollover = CoreUtilities.getIcon("images/rollover-volume-remote-plus.gif");
	protected ImageIcon volumeIncSelected = CoreUtilities.getIcon("images/selected-volume-remote-plus.gif");
	protected ImageIcon volumeDecPassive = CoreUtilities.getIcon("images/passive-volume-remote-minus.gif");
	protected ImageIcon volumeDecRollover = CoreUtilities.getIcon("images/rollover-volume-remote-minus.gif");
	protected ImageIcon volumeDecSelected = CoreUtilities.getIcon("images/selected-volume-remote-minus.gif");

	protected ImageIcon volumeLevel0 = CoreUtilities.getIcon("images/selected-volume-remote-mute.gif");
	protected ImageIcon volumeLevel1 = CoreUtilities.getIcon("images/selected-volume-remote-one.gif");
	protected ImageIcon volumeLevel2 = CoreUtilities.getIcon("images/selected-volume-remote-two.gif");
	protected ImageIcon volumeLevel3 = CoreUtilities.getIcon("images/selected-volume-remote-three.gif");

	// audio
	protected JButton avVolumeIncButton = null;
	protected JButton avVolumeDecButton = null;
	// video
	protected JButton vvVolumeIncButton = null;
	protected JButton vvVolumeDecButton = null;
	/**
	 * Shows one of the four volumeLevel icons chosen by setVolumeLevel.
	 */
	protected JLabel volumeIndicator = null;
	protected JButton avFirstFrameButton = null;
	protected JButton avStopButton = null;
	protected JButton avPlayButton = null;
	protected JButton avPauseButton = null;
	protected JButton avForwardButton = null;
	protected JButton avFinalFrameButton = null;
	protected JButton avPauseButtonMin = null;
	/**
	 * Background image whose own width and height set the bounds of remoteBackground in doLayout.
	 */
	protected ImageIcon avBGIcon = CoreUtilities.getIcon("images/gw-audio-viewer-remote-background.gif");

	/**
	 * barHolder contains progressBar (load progress) and positionSlider (playback marker);
	 * positionSlider carries the remoteSlider icon.
	 */
	protected JPanel barHolder = null;
	protected JPanel progressBar = null;
	protected JPanel positionSlider = null;
	protected ImageIcon remoteSliderIcon = CoreUtilities.getIcon("images/video-viewer-remote-slider.gif");
	protected JLabel remoteSlider = null;

	protected int sliderPosition = 0;

	/**
	 * While true, setMediaTime leaves the slider where it is so playback updates do not fight a
	 * drag in progress.
	 */
	public boolean draggingSlider = false;

	/**
	 * The slider travels 0..74 pixels; the holder adds 5 pixels on each side, so BAR_HOLDER_WIDTH
	 * is 74 + 2*5 = 84, matching barHolder's size.
	 */
	public static final int PROGRESS_BAR_MAX_WIDTH = 74;
	public static final int PROGRESS_BAR_HEIGHT = 3;
	public static final int POSITION_SLIDER_OFFSET = 5;
	public static final int BAR_HOLDER_WIDTH = PROGRESS_BAR_MAX_WIDTH+2*POSITION_SLIDER_OFFSET;

	protected int positionSliderWidth = remoteSliderIcon.getIconWidth();
	protected int positionSliderHeight = remoteSliderIcon.getIconHeight();

	protected PositionSliderListener positionSliderListener = null;
	/**
	 * mediaDuration is the denominator for slider placement; zero or less keeps the slider at the
	 * start.
	 */
	protected JLabel mediaDurationLabel = null;
	protected JLabel mediaTimeLabel = null;
	protected double mediaDuration = 0;
	protected double mediaTime = 0;

	protected boolean isMinimized = false;

	/**
	 * Only av is read or written in the shown code; it is the viewer whose action listeners are on
	 * the audio buttons.
	 */
	protected Presentation presentation;
	protected MultiviewImage mvi;
	protected AudioViewer av;
	protected VideoViewer vv;
	protected StatusBar statusBar;

	/**
	 * Set when the remote was hidden; it survives minimize and restore so restore can bring back
	 * the right size.
	 */
	protected boolean sizedToInvisible = false;
	/**
	 * Target of mouse forwarding; mouseReleased clears it, so forwarding stops after one release
	 * until it is set again.
	 */
	protected MediaViewer eclipsedMediaViewer = null;
	protected boolean transparentPoint = false;

	//////////////////////////////////////////////////////////////////////////////
	//public methods
	//////////////////////////////////////////////////////////////////////////////


	public GroupWorkspaceRemoteControl ()
	{
		// Builds the audio remote by default; convertToAudioViewerRemote must run before the mouse
		// listeners are added and before any doLayout, because doLayout reads the buttons it
		// creates.
		super();

		remoteMode = AUDIO_VIEWER_MODE;

		// getContentPane returns this panel, so every content-pane call below acts on the remote
		// itself.
		getContentPane();
		setSize(REMOTE_WIDTH, REMOTE_HEIGHT);

		// One listener instance is shared by the position label and the entry field, so clicks on
		// either reach the same handler.
		MouseListener labelMouseListener = new GroupWorkspaceRemoteControlClosure(this);

		currentPositionLabel = new JLabel("");
		currentPositionLabel.setOpaque(false);
		currentPositionLabel.setForeground(POSITION_LABEL_TEXT_COLOR);
		currentPositionLabel.setFont(REMOTE_FONT);
		currentPositionLabel.setHorizontalAlignment(JButton.CENTER);

		currentPositionLabel.addMouseListener(labelMouseListener);

		positionEntryField.setOpaque(false);
		positionEntryField.setForeground(POSITION_LABEL_TEXT_COLOR);
		positionEntryField.setFont(REMOTE_FONT);
		positionEntryField.setBorder(null);
		positionEntryField.setHorizontalAlignment(JTextField.CENTER);
		positionEntryField.addKeyListener(this);

		positionEntryField.addMouseListener(labelMouseListener);

		// initialize
		positionEntryField.setBounds(0, 0, 0, 0);


		//default to av toolbar
		convertToAudioViewerRemote();

		// set the listeners after all the buttons have been added and sized
		getContentPane().addMouseListener(this);
		getContentPane().addMouseMotionListener(this);

		setOpaque(false);
		getContentPane().setOpaque(false);
	}

    /**
     * Returns this panel, so code written against a content pane works on the remote directly.
     */
    protected JPanel getContentPane()
    {
		return this;
	}


	/**
	 * Safe to call repeatedly: createAvButtons reuses existing components, and removeAll clears
	 * the old inventory before re-adding. remoteBackground is added last, which puts it at the
	 * highest index; Swing paints that one first, so it sits behind the buttons. positionSlider is
	 * inserted at index 0 of barHolder so the marker draws above the progress bar.
	 */
	public void convertToAudioViewerRemote()
	{
		// lazy init
		createAvButtons();

		//initialize buttons for reuse and color remote;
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

		// setup inventory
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

		positionSlider.add(remoteSlider);
		barHolder.add(progressBar);
		barHolder.add(positionSlider,0);

		getContentPane().add(barHolder);
		getContentPane().add(remoteBackground);

		remoteMode = AUDIO_VIEWER_MODE;

		//size components
		doLayout();
	}

	public AudioViewer getActiveAudioViewer()
	{
		return av;
	}

	/**
	 * Order matters: switch into audio mode first so the buttons exist, reset the time display,
	 * deactivate the old viewer, move each button's action listener from old to new, then activate
	 * the new viewer. Passing the current viewer again does nothing; passing null detaches and
	 * deactivates the old one.
	 */
	public void setActiveAudioViewer(AudioViewer av)
	{
		if (av != null && remoteMode!=AUDIO_VIEWER_MODE)
			convertToAudioViewerRemote();

		if (av != this.av)
		{
			// always reset again to handle audio to audio transition
			resetPositionIndicators();

			AudioViewer oldAV = this.av;
			if (oldAV != null)
			{
				// notify that we have gone inactive
				oldAV.setActive(false);
			}

			// set me
			this.av = av;

			// remove listeners from the old active AV
			if (oldAV != null)
			{
				avFirstFrameButton.removeActionListener(oldAV);
				avPlayButton.removeActionListener(oldAV);
				avStopButton.removeActionListener(oldAV);
				avForwardButton.removeActionListener(oldAV);
				avFinalFrameButton.removeActionListener(oldAV);
				avPauseButtonMin.removeActionListener(oldAV);
				avVolumeIncButton.removeActionListener(oldAV);
				avVolumeDecButton.removeActionListener(oldAV);
			}

			// add listeners to the new active AV
			if (av != null)
			{
				avFirstFrameButton.addActionListener(av);
				avPlayButton.addActionListener(av);
				avStopButton.addActionListener(av);
				avForwardButton.addActionListener(av);
				avFinalFrameButton.addActionListener(av);
				avPauseButtonMin.addActionListener(av);
				avVolumeIncButton.addActionListener(av);
				avVolumeDecButton.addActionListener(av);
			}

			// notify the new AV
			if (av != null)
				av.setActive(true);
		}
	}

	/**
	 * gets the current active MediaViewer of class type
	 * @return MediaViewer
	 */
	public MediaViewer getActiveMediaViewer()
	{
		// Returns null in any mode other than audio, even when av is set.
		if (remoteMode==AUDIO_VIEWER_MODE)
			return av;
		else
			return null;
	}

	/**
	 * Overriding doLayout bypasses the panel's layout manager, so components keep only these
	 * absolute positions. Buttons step by 18 + 8 = 26, giving x = 6, 32, 58, 84, 110 at y = 45.
	 * The volume minus and plus buttons share the x of play (32) and forward (84) at y = 23, and
	 * the indicator sits between them at 60. With the default label width, positionLabelX = (135 -
	 * 50) / 2 = 42.
	 */
	public void doLayout()
	{
		if (remoteMode==AUDIO_VIEWER_MODE)
		{
			int buttonLateralSpacing = presButtonWidth + BUTTON_SPACING;
			avFirstFrameButton.setLocation(presButtonStartX + 2, presButtonStartY + remoteTop + 3);
			avPlayButton.setLocation(presButtonStartX + 2 + buttonLateralSpacing, presButtonStartY + remoteTop + 3);
			avStopButton.setLocation(presButtonStartX + 2 + 2 * buttonLateralSpacing, presButtonStartY + remoteTop + 3);
			avForwardButton.setLocation(presButtonStartX + 2 + 3 * buttonLateralSpacing, presButtonStartY + remoteTop + 3);
			avFinalFrameButton.setLocation(presButtonStartX + 2 + 4 * buttonLateralSpacing, presButtonStartY + remoteTop + 3);

			avVolumeIncButton.setLocation(avForwardButton.getX(), remoteTop + 5);
			avVolumeDecButton.setLocation(avPlayButton.getX(), remoteTop + 5);
			volumeIndicator.setLocation(avStopButton.getX() + 2, remoteTop + 5);

			mediaTimeLabel.setLocation(18, 65);
			mediaDurationLabel.setLocation(91, 65);

			positionLabelX = (REMOTE_WIDTH - currentPositionLabelWidth) / 2;
			barHolder.setLocation(26, 78);
			remoteBackground.setBounds(0, remoteTop, avBGIcon.getIconWidth(), avBGIcon.getIconHeight());
		}
	}

	/**
	 * Routes through the two-argument form and keeps the current minimized state.
	 */
	public void setVisible(boolean newVisibility)
	{
		setVisible(newVisibility, isMinimized);
	}

	/**
	 * Visibility is done by sizing rather than by Swing's visible flag: shown means full size plus
	 * relayout, hidden means 0x0. While minimized the size is left as it is and only the flags
	 * change, so restore can apply them later.
	 */
	public void setVisible (boolean visible, boolean isMinimized)
	{
		boolean oldVisibility = !sizedToInvisible;
		boolean wasMinimized = this.isMinimized;

		// set internal visibility (when not minimized. Overriden by isVisible())
		sizedToInvisible = !visible;

		this.isMinimized = isMinimized;

		if (!this.isMinimized)
		{
			if (visible)
			{
				setSize(REMOTE_WIDTH, REMOTE_HEIGHT);

				doLayout();
			}
			else
			{
				setSize(0,0);
			}
		}
	}

	/**
	 * When enabled during a running slide show, copies the label text and selects everything
	 * before the first space; for example, "3 of 12" selects "3". The field is then laid over the
	 * label at y = 51 + 18 = 69, 18 pixels high, and given focus. With no slide show the flag
	 * falls back to false. Text without a space, or starting with one, leaves the field hidden.
	 * Disabling collapses the field to zero bounds.
	 */
	public void enablePositionEntry(boolean enabled)
	{
        positionEntryFieldEnabled = enabled;

		if (positionEntryFieldEnabled)
		{
			if (presentation.isSlideShowStarted())
			{
				String currentPositionText = new String(currentPositionLabel.getText());
				int hashIndex = currentPositionText.indexOf(" ");
				if (hashIndex > 0)
				{
					positionEntryField.setText(currentPositionText);
					positionEntryField.select(0, hashIndex);
					positionEntryField.setBounds(positionLabelX, positionLabelY + remoteTop, currentPositionLabelWidth, presButtonHeight);
					positionEntryField.requestFocus();
				}
			}
			else
			{
				positionEntryFieldEnabled = false;
			}
		}
		else
			positionEntryField.setBounds(0, 0, 0, 0);
	}

	//////////////////////////////////////////////////////////////////////////////
	// MouseListener methods
	//////////////////////////////////////////////////////////////////////////////

	public void mouseDragged(MouseEvent evt)
	{
	}

	public void mousePressed(MouseEvent evt)
	{
	}

	/**
	 * Each forwarding handler converts the event's coordinates from this panel into the viewer's
	 * own space before passing it on.
	 */
	public void mouseMoved(MouseEvent evt)
	{
		if (eclipsedMediaViewer != null)
			eclipsedMediaViewer.mouseMoved(SwingUtilities.convertMouseEvent(this, evt, eclipsedMediaViewer));
	}

	public void mouseClicked(MouseEvent evt)
	{
		if (eclipsedMediaViewer != null)
			eclipsedMediaViewer.mouseClicked(SwingUtilities.convertMouseEvent(this, evt, eclipsedMediaViewer));
	}

	public void mouseEntered(MouseEvent evt)
	{
		if (eclipsedMediaViewer != null)
			eclipsedMediaViewer.mouseEntered(SwingUtilities.convertMouseEvent(this, evt, eclipsedMediaViewer));
	}

	public void mouseExited(MouseEvent evt)
	{
		if (eclipsedMediaViewer != null)
			eclipsedMediaViewer.mouseExited(SwingUtilities.convertMouseEvent(this, evt, eclipsedMediaViewer));
	}

	public void mouseReleased(MouseEvent evt)
	{
		if (eclipsedMediaViewer != null)
		{
			eclipsedMediaViewer.mouseReleased(SwingUtilities.convertMouseEvent(this, evt, eclipsedMediaViewer));
				// Clearing here ends the forwarding session begun when eclipsedMediaViewer was
				// set.
				eclipsedMediaViewer = null;
		}
	}

	private boolean isPointTransparent(Point p)
	{
		int x1 = p.x;
		int y1 = p.y*-1;

		if (y1 >= x1-43 ||
			y1 >= 90-x1 ||
			y1 <= -1*(x1+62) ||
			y1 <= x1-196)
				return true;
		else
				return false;
	}

	/**
	 * point is treated as 0 based
	 */
	private boolean isPointInRect(Point p, Rectangle r)
	{
		if (p.x >= 0 && p.y >= 0 && p.x < r.width && p.y < r.height)
			return true;
		else
			return false;
	}


	/**
	 * Return the sizedToInvisible state to make a more accurate representation rather than
	 * using the regular visibility of the object taking parent containers
	 * into account in most cases.
	 *
	 * @return boolean
	 */
	public boolean isVisible()
	{
		// A remote sized to 0x0 still has Swing's visible flag set, so callers must use this
		// combined test to learn whether it is really showing.
		return super.isVisible() && !sizedToInvisible;
	}

	public boolean isMinimized()
	{
		return this.isMinimized;
	}

	public void updateFrameControl() {}

	public void setMediaView(MediaViewer mv) {}

	public void updateMediaView( MediaViewer activeMediaView ) {}

	//////////////////////////////////////////////////////////////////////////////
	// KeyListener methods
	//////////////////////////////////////////////////////////////////////////////

	public void keyTyped(KeyEvent evt) {};
	public void keyPressed(KeyEvent evt) {};
	public void keyReleased(KeyEvent evt) {};

	//////////////////////////////////////////////////////////////////////////////
	// MediaViewerListener methods
	//////////////////////////////////////////////////////////////////////////////

	public void mediaViewerClosing (MediaViewer mediaViewer)
	{
		// Detaches this remote from a viewer that is closing so it gets no further callbacks.
		mediaViewer.removeMediaViewerListener(this);
	}

	public void resolutionChanged( MediaViewer mediaViewer )
	{}

	//////////////////////////////////////////////////////////////////////////////
	// MinimizeListener methods
	//////////////////////////////////////////////////////////////////////////////

    /**
     * Minimizes the remote control; does nothing here.
     */
    public void minimize() {}

	public void actionPerformed(ActionEvent e)
	{
		// Commands other than REMOTE_MINIMIZE are ignored; the one match toggles between restore
		// and minimize based on isMinimized.
		if ( e.getActionCommand().equalsIgnoreCase( REMOTE_MINIMIZE ) )
		{
			if (isMinimized)
			{
				restore();
			}
			else
			{
				minimize();
			}
		}
	}

	/**
	 * Exit events go out first so buttons under the cursor drop their rollover icons; setVisible
	 * then clears the minimized flag while keeping the stored visibility.
	 */
	protected void restore()
	{
		// send mouse exit events if the mouse is exiting a button.
		dispatchMouseExitEvents();

		// put back the correct size
		setVisible(!sizedToInvisible, false);
	}

	/**
	 * Lazy initialization
	 */
	protected void createAvButtons()
	{
		// Each component is built only while its field is null, so later mode changes reuse it.
		// remoteSlider and barHolder must exist before positionSlider, which copies the slider's
		// size and attaches its drag listener to barHolder. That listener therefore responds
		// anywhere on the 84-pixel holder, not just on the marker. Buttons receive av as it is at
		// creation time; setActiveAudioViewer handles later listener changes.
		if ( mediaTimeLabel == null)
		{
			mediaTimeLabel = new JLabel("00:00");
			mediaTimeLabel.setFont(REMOTE_FONT);
			mediaTimeLabel.setSize(50,15);
			mediaTimeLabel.setForeground(AbstractRemoteControl.POSITION_LABEL_TEXT_COLOR);
		}

		if ( mediaDurationLabel == null)
		{
			mediaDurationLabel = new JLabel("00:00");
			mediaDurationLabel.setFont(REMOTE_FONT);
			mediaDurationLabel.setSize(50,15);
			mediaDurationLabel.setForeground(AbstractRemoteControl.POSITION_LABEL_TEXT_COLOR);
		}


		if ( barHolder == null)
		{
			barHolder = new JPanel(null);
			barHolder.setSize(84,9);
			barHolder.setOpaque(false);
		}

		if (remoteSlider == null)
		{
			remoteSlider = new JLabel(remoteSliderIcon);
			remoteSlider.setOpaque(false);
			remoteSlider.setSize(remoteSliderIcon.getIconWidth(),remoteSliderIcon.getIconHeight());
		}

		if (progressBar == null)
		{
			progressBar = new JPanel();
			progressBar.setOpaque(true);
			progressBar.setBackground(new Color(148,149,151));
		}

		if (positionSlider == null)
		{
			positionSlider = new JPanel(null);
			positionSlider.setOpaque(false);
			positionSlider.setSize(remoteSlider.getWidth(),remoteSlider.getHeight());
			PositionSliderListener sliderListener = new PositionSliderListener(av,positionSlider,this);
			barHolder.addMouseMotionListener(sliderListener);
			barHolder.addMouseListener(sliderListener);
		}

		if (avFirstFrameButton == null)
			avFirstFrameButton = createButton("audio-viewer-remote-firstframe"
											, "Go to beginning"
											, "images/passive-audio-remote-firstframe.gif"
											, "images/rollover-audio-remote-firstframe.gif"
											, "images/selected-audio-remote-firstframe.gif"
											, av);
		if (avPlayButton == null)
			avPlayButton = createButton("audio-viewer-remote-play"
										, "Play"
										, "images/passive-audio-remote-play.gif"
										, "images/rollover-audio-remote-play.gif"
										, "images/selected-audio-remote-play.gif"
										, av);

		if (avStopButton == null)
			avStopButton = createButton("audio-viewer-remote-stop"
										, "Stop"
										, "images/passive-audio-remote-stop.gif"
										, "images/rollover-audio-remote-stop.gif"
										, "images/selected-audio-remote-stop.gif"
										, av);

		if (avForwardButton == null)
			avForwardButton = createButton("audio-viewer-remote-forward"
											, "Advance audio"
											, "images/passive-audio-remote-frameforward.gif"
											, "images/rollover-audio-remote-frameforward.gif"
											, "images/selected-audio-remote-frameforward.gif"
											, av);

		if (avFinalFrameButton == null)
			avFinalFrameButton = createButton("audio-viewer-remote-finalframe"
												, "Go to end"
												, "images/passive-audio-remote-lastframe.gif"
												, "images/rollover-audio-remote-lastframe.gif"
												, "images/selected-audio-remote-lastframe.gif"
												, av);

		if (avPauseButtonMin == null)
			avPauseButtonMin = createButton("audio-viewer-remote-pause"
											, "Pause/unpause"
											, "images/passive-audio-remote-play-min.gif"
											, "images/rollover-audio-remote-play-min.gif"
											, "images/selected-audio-remote-play-min.gif"
											, av);

		if (avVolumeIncButton == null)
			avVolumeIncButton = createButton("audio-viewer-remote-volume-inc"
											, "Increase volume"
											, volumeIncPassive
											, volumeIncRollover
											, volumeIncSelected
											, av);

		if (avVolumeDecButton == null)
			avVolumeDecButton = createButton("audio-viewer-remote-volume-dec"
											, "Decrease volume"
											, volumeDecPassive
											, volumeDecRollover
											, volumeDecSelected
											, av);

		if ( volumeIndicator == null)
		{
			volumeIndicator = new JLabel(volumeLevel2);
			volumeIndicator.setSize(volumeLevel2.getIconWidth(), volumeLevel2.getIconHeight());
		}
	}

	/**
	 * Measures the label text in its own font, adds textpadding, and passes the result on as the
	 * new label width. For example, a 60-pixel string gives positionLabelX = (135 - 60) / 2 = 37
	 * on the next layout.
	 */
	protected void resizeRemote()
	{
		// check for a bigger size to accommodate the string
		adjustPositionLabelWidth(SwingUtilities.computeStringWidth(currentPositionLabel.getFontMetrics(currentPositionLabel.getFont()), currentPositionLabel.getText()) + textpadding);
	}

	protected void adjustPositionLabelWidth(int newWidth)
	{
		// Stores the width, pulls a negative x back to 0, and, unless minimized, restores full
		// size and relays out so the label is re-centred.
		this.currentPositionLabelWidth = newWidth;
		Point position = getLocation();
		int adjustedWidth = REMOTE_WIDTH;
		if (position.x < 0)
			position.x = 0;

		setLocation(position.x, position.y);
		if (!isMinimized)
		{
			setSize(REMOTE_WIDTH,REMOTE_HEIGHT);
			doLayout();
		}
	}

	/**
	 * This method will dispatch mouse exit events to the normal buttons
	 */
	protected void dispatchMouseExitEvents()
	{
		// Synthetic MOUSE_EXITED events at (0,0) reset each button's rollover state; the pause
		// button is not included.
		if ( remoteMode == AUDIO_VIEWER_MODE)
		{
			avFirstFrameButton.dispatchEvent( new MouseEvent( avFirstFrameButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
			avStopButton.dispatchEvent( new MouseEvent( avStopButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
			avPlayButton.dispatchEvent( new MouseEvent( avPlayButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
			avForwardButton.dispatchEvent( new MouseEvent( avForwardButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
			avFinalFrameButton.dispatchEvent( new MouseEvent( avFinalFrameButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
			avVolumeIncButton.dispatchEvent( new MouseEvent( avVolumeIncButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
			avVolumeDecButton.dispatchEvent( new MouseEvent( avVolumeDecButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
		}
	}

	/**
	 * Returns 0 before the progress bar has been created.
	 */
	public int getProgressBarWidth()
	{
		int width = 0;
		if ( progressBar != null )
			width = progressBar.getWidth();
		return width;
	};

	/**
	 * Scales a 0..100 percentage to bar pixels; for example, 50 gives a 37-pixel bar starting 5
	 * pixels in, at one third of the slider's height.
	 */
	public void setMediaLoadProgress(int progress)
	{
		if ( progressBar != null )
			progressBar.setBounds(POSITION_SLIDER_OFFSET,positionSliderHeight/3,getProgressBarDrawingValue(progress),PROGRESS_BAR_HEIGHT);
	}

	/**
	 * Values of 3600 seconds or more are ignored, leaving the previous duration and label
	 * unchanged.
	 */
	public void setMediaDuration(double duration)
	{
		if ( mediaDurationLabel != null && duration < 3600.0)
		{
			mediaDuration = duration;
            mediaDurationLabel.setText( getMediaTimeString(duration) );
		}
	}

	/**
	 * The label updates only below 3661 seconds; above that, the slider still uses the last stored
	 * time. The marker is placed at time/duration of the 74-pixel track: 30 s of 120 s is 25%, or
	 * 18 pixels. It is capped at 100% and stays at 0 when either value is zero or negative.
	 */
	public void setMediaTime(double mediaTime)
	{
		if ( mediaTimeLabel != null && mediaTime < 3661.0)
		{
			this.mediaTime = mediaTime;
			mediaTimeLabel.setText( getMediaTimeString(mediaTime) );
		}

		if ( positionSlider != null && !draggingSlider)
		{
			double percentComplete = 0;
			if ( mediaDuration <= 0 || this.mediaTime <= 0)
				percentComplete = 0;
			else
				percentComplete = (this.mediaTime/mediaDuration)*100.0;

			if (percentComplete > 100.0)
				percentComplete = 100.0;

			positionSlider.setLocation(getPositionSliderDrawingValue(percentComplete),0);
		}

		repaint();
	}

	/**
	 * @param level A float 0.0 =< level <= 1.0, or -1 to disable
	 */
	public void setVolumeLevel(float level)
	{
		// A level from 0 to 1 enables the volume buttons and picks an icon: 0 is mute, up to .33
		// one bar, up to .66 two, above that three. For example, 0.5 shows two bars. Exactly -1
		// shows mute and disables the buttons; any other value changes nothing.
		if ( level >= 0 && level <= 1 )
		{
			if ( remoteMode == AUDIO_VIEWER_MODE )
			{
				// turn on the buttons
				avVolumeIncButton.setEnabled(true);
				avVolumeDecButton.setEnabled(true);

			}
			else if ( remoteMode == VIDEO_VIEWER_MODE )
			{
				// turn on the buttons
				vvVolumeIncButton.setEnabled(true);
				vvVolumeDecButton.setEnabled(true);
			}

			ImageIcon icon = null;
			if ( level <= 0.00f )
			{
				icon = volumeLevel0;

			}
			else if ( level > 0.00f && level <= .33f )
			{
				icon = volumeLevel1;
			}
			else if ( level > .33f && level <= .66f )
			{
				icon = volumeLevel2;
			}
			else if ( level > .66f && level <= 1.00f )
			{
				icon = volumeLevel3;
			}

			if ( volumeIndicator != null )
				volumeIndicator.setIcon(icon);
		}
		else if ( level == -1 )
		{
			// disable
			volumeIndicator.setIcon(volumeLevel0);

			if ( remoteMode == AUDIO_VIEWER_MODE )
			{
				// turn off the buttons
				avVolumeIncButton.setEnabled(false);
				avVolumeDecButton.setEnabled(false);
			}
			else if ( remoteMode == VIDEO_VIEWER_MODE )
			{
				// turn off the buttons
				vvVolumeIncButton.setEnabled(false);
				vvVolumeDecButton.setEnabled(false);
			}
		}
	}

	/**
	 * sets the time to 0:00
	 */
	public void resetPositionIndicators()
	{
		// Duration is cleared first, so setMediaTime sees a zero denominator and parks the slider
		// at the start.
		setMediaDuration(0);
		  setMediaTime(0);
	}

	public static String getMediaTimeString(double unformattedTime)
	{
		// Both parts are truncated and zero-padded to two digits, and anything at or below zero
		// prints as "00". For example, 125.7 gives 2 minutes and 5 seconds, "02:05"; 6000 gives
		// "100:00".
		int minutes = (int)(unformattedTime / 60);
		int seconds = (int)(unformattedTime % 60);

		String minuteString = "";
		String secondsString = "";

		if ( minutes <= 0 )
		{
			minuteString = "00";
		}
		else if ( minutes < 10)
		{
			minuteString = "0"+minutes;
		}
		else
		{
			minuteString = ""+minutes;
		}

		if ( seconds <= 0 )
		{
			secondsString = "00";
		}
		else if ( seconds < 10)
		{
			secondsString = "0"+seconds;
		}
		else
		{
			secondsString = ""+seconds;
		}

		return minuteString+":"+secondsString;
	}

	public int getProgressBarDrawingValue(int rawDrawingValue)
	{
		// Converts a 0..100 percentage to pixels on the 74-pixel bar, truncating: 50 gives 37 and
		// 100 gives 74.
		return (int)(((double)rawDrawingValue/100.0)*PROGRESS_BAR_MAX_WIDTH);
	}

	public int getPositionSliderDrawingValue(double rawDrawingValue)
	{
		// Same scaling as the progress bar, but it takes a fractional percentage; 25.0 gives 18.
		return (int)((rawDrawingValue/100.0)*PROGRESS_BAR_MAX_WIDTH);
	}

	public void setDraggingSlider(boolean state)
	{
	}

	/**
	 * Loads the three icons from resource paths. The button shows only its image: no border, fill
	 * or focus ring. The disabled state reuses the passive image, and the button is sized to that
	 * image because doLayout sets positions only.
	 */
	protected JButton createButton(String actionCommand, String toolTipText, String passiveIconSource, String rolloverIconSource, String selectedIconSource, ActionListener listener)
	{
		ImageIcon passive = CoreUtilities.getIcon(passiveIconSource);
		JButton button = new JButton(passive);

		button.setOpaque(false);
		button.setBorderPainted(false);
		button.setToolTipText(toolTipText);
		button.setMargin(new Insets(0,0,0,0));
		button.setFocusPainted(false);

		button.setContentAreaFilled(false);

		button.setPressedIcon( CoreUtilities.getIcon(selectedIconSource) );
		button.setRolloverIcon( CoreUtilities.getIcon(rolloverIconSource) );
		button.setDisabledIcon( passive );

		button.setActionCommand(actionCommand);
		button.addActionListener(listener);

		button.setSize(passive.getIconWidth(), passive.getIconHeight());
		return button;
	}

	/**
	 * Same as the path-based overload but takes icons already loaded, so shared volume icons are
	 * not loaded again for each button.
	 */
	protected JButton createButton(String actionCommand, String toolTipText, ImageIcon passive, ImageIcon rollover, ImageIcon selected, ActionListener listener)
	{
		JButton button = new JButton(passive);

		button.setOpaque(false);
		button.setBorderPainted(false);
		button.setToolTipText(toolTipText);
		button.setMargin(new Insets(0,0,0,0));
		button.setFocusPainted(false);

		button.setContentAreaFilled(false);

		button.setPressedIcon( selected );
		button.setRolloverIcon( rollover );
		button.setDisabledIcon( passive );

		button.setActionCommand(actionCommand);
		button.addActionListener(listener);

		button.setSize(passive.getIconWidth(), passive.getIconHeight());
		return button;
	}
}
