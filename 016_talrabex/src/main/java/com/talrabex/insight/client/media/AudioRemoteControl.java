package com.talrabex.insight.client.media;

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
import javax.swing.JPanel;

/**
 * Remote control window for an audio viewer. It holds transport buttons, volume buttons with a
 * four-step indicator, mm:ss time labels, and a bar that shows load progress with a draggable
 * position thumb over it.
 */
public class AudioRemoteControl extends AbstractRemoteControl implements SliderControl
{	
	// A ref to the audio viewer
	protected MediaViewer mv = null;
	
	// This viewer's custom color as well as custom grip and background icons.
	public final static Color AUDIO_REMOTE_COLOR = new Color(233, 149, 149);
	public final static ImageIcon AUDIO_REMOTE_GRIP_ICON = CoreUtilities.getIcon("images/audio-viewer-remote-grip.gif");
	public final static ImageIcon AUDIO_REMOTE_BG_ICON = CoreUtilities.getIcon("images/audio-viewer-remote-background.gif");
	public final static ImageIcon AUDIO_REMOTE_BG_MIN_ICON = CoreUtilities.getIcon("images/audio-viewer-remote-background-min.gif");
	
	protected int positionLabelX = 0;
	protected int positionLabelY = 51;
	protected int defaultLabelWidth = 50;
	/**
	 * Starts at the default width. doLayout reads it to centre the position label.
	 */
	protected int currentPositionLabelWidth = defaultLabelWidth;
	
	public final static int POSITION_SLIDER_OFFSET = 5;
	public final static int BAR_HOLDER_WIDTH = 84;
	
	// Indicator images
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
	
	// Buttons
	protected JButton volumeIncButton = null;
	protected JButton volumeDecButton = null;
	protected JLabel volumeIndicator = null;
	protected JButton firstFrameButton = null;
	protected JButton stopButton = null;
	protected JButton playButton = null;
	protected JButton forwardButton = null;
	protected JButton finalFrameButton = null;
	protected JButton pauseButtonMin = null;
	// sliders and bars
	protected JPanel barHolder = null;
	protected JPanel progressBar = null;
	protected JPanel positionSlider = null;
	
	protected ImageIcon remoteSliderIcon = CoreUtilities.getIcon("images/video-viewer-remote-slider.gif");
	protected JLabel remoteSlider = null;
	protected int sliderPosition = 0;
	public boolean draggingSlider = false;
	/**
	 * Taken from the thumb icon when the object is built. setMediaLoadProgress uses the height to
	 * place the progress bar vertically.
	 */
	protected int positionSliderWidth = remoteSliderIcon.getIconWidth();
	protected int positionSliderHeight = remoteSliderIcon.getIconHeight();
	protected PositionSliderListener positionSliderListener = null;
	
	//Labels and Status items.
	protected JLabel mediaDurationLabel = null;
	protected JLabel mediaTimeLabel = null;
	
	/**
	 * Stays 0 until a duration under an hour is set, which keeps the slider at the start.
	 */
	protected double mediaDuration = 0; // in seconds
	protected double mediaTime = 0; // in seconds

//=============================================================================
/**
 * Constructor for audio remote control window
 *
 *@param parentPane - the JDesktopPane that this audio remote window will exist within.
 *@param status - the status panel that this window should display status updates on
 *@param mv - the audio viewer that this audio remote will control
 */
	public AudioRemoteControl(JDesktopPane parentPane, StatusBar status, MediaViewer mv)
	{
		super(parentPane, status);
		
		this.mv = mv;
		
		// Runs only after mv is assigned, because createButtons casts mv and wires every button to
		// it.
		createComponents();
	}

//=============================================================================
/**
 * Key handlers; the audio remote control does not respond to them.
 */
	public void upArrowPressed() { }

	public void downArrowPressed() { }

	public void leftArrowPressed() { }

	public void rightArrowPressed() { }

	public void homeButtonPressed() { }

	public void endButtonPressed() { }

	public void pageUpButtonPressed() { }

	public void pageDownButtonPressed() { }

	public void bKeyPressed() { }

	public void f5KeyPressed() { }

//=============================================================================
/**
 * Sets the bounds of the components in the audio remote window
 */
	public void doLayout()
	{
		// Each transport button occupies its width plus 8 px of gap. The fifth button starts 4
		// such steps from buttonStartX.
		int buttonWidthAndPadding = buttonWidth + 8;
		
		firstFrameButton.setLocation(buttonStartX, buttonStartY + remoteTop);
		playButton.setLocation(buttonStartX + 1*buttonWidthAndPadding, buttonStartY + remoteTop);
		stopButton.setLocation(buttonStartX + 2*buttonWidthAndPadding, buttonStartY + remoteTop);
		forwardButton.setLocation(buttonStartX + 3*buttonWidthAndPadding, buttonStartY + remoteTop);
		finalFrameButton.setLocation(buttonStartX + 4*buttonWidthAndPadding, buttonStartY + remoteTop);
		// The volume controls share x positions with the transport row. Decrease sits above play,
		// the indicator above stop, and increase above forward, 5 px below the top of the remote.
		volumeIncButton.setLocation(forwardButton.getX(), remoteTop+5);
		volumeDecButton.setLocation(playButton.getX(), remoteTop+5);
		volumeIndicator.setLocation(stopButton.getX(), remoteTop+5);
		
		mediaTimeLabel.setLocation(18, 65);
		mediaDurationLabel.setLocation(91, 65);
		// Centres a label of the current width within 135 px. With the default width of 50, this
		// gives (135 - 50) / 2 = 42.
		positionLabelX = (135 - currentPositionLabelWidth) / 2;
		barHolder.setLocation(26, 78);
		minRemoteButton.setLocation(62, 72+remoteTop);
		
		// The background is sized to its icon, so replacing the image resizes the remote's
		// backdrop.
		remoteBackground.setBounds(0, remoteTop, bgIcon.getIconWidth(), bgIcon.getIconHeight());
	}

//=============================================================================
/**
 * Instantiates the components in the audio remote window and adds them to the
 * contentPane.
 */
	protected void createComponents()
	{
		// Set before the first debugOut so this class's debug messages carry its own code.
		COMPONENT_CODE = "AudioRemoteControl";
		debugOut("in createComponents()");

		// color and icons which will define look
		remoteColor = AUDIO_REMOTE_COLOR;
		remoteGripIcon = AUDIO_REMOTE_GRIP_ICON;
		bgIcon = AUDIO_REMOTE_BG_ICON;
		minBgIcon = AUDIO_REMOTE_BG_MIN_ICON;
		
		controlGrip.setIcon(remoteGripIcon);
		// Takes the window width at creation time. A later resize does not widen the grip.
		controlGrip.setSize(getWidth(),18);

		createButtons();
		
		remoteBackground = new JLabel(bgIcon);

		//remove all components
		getContentPane().removeAll();
		// Add components
		getContentPane().add(controlGrip);
		getContentPane().add(firstFrameButton);
		getContentPane().add(playButton);
		getContentPane().add(stopButton);
		getContentPane().add(forwardButton);
		getContentPane().add(finalFrameButton);
		getContentPane().add(minRemoteButton);
		getContentPane().add(volumeIncButton);
		getContentPane().add(volumeDecButton);
		getContentPane().add(volumeIndicator);
		getContentPane().add(mediaTimeLabel);
		getContentPane().add(mediaDurationLabel);

		// The slider label lives inside positionSlider, so moving that panel moves the thumb. The
		// panel is sized to the icon in createButtons.
		positionSlider.add(remoteSlider);
		barHolder.add(progressBar);
		barHolder.add(positionSlider,0);// index 0 so the slider is drawn above the progress bar
		getContentPane().add(barHolder);

		// Added last so it sits at the bottom of the Swing z-order and every control is painted
		// over it.
		getContentPane().add(remoteBackground);
		
		
		//remove all components
		minimizedRemote.removeAll();
		// Add components
		JLabel minRemoteBg = new JLabel(minBgIcon);
		
		minimizedRemote.setSize(minBgIcon.getIconWidth(), minBgIcon.getIconHeight());
		// The minimized remote is emptied and rebuilt here, so calling createComponents again does
		// not duplicate its children.
		minimizedRemote.add(pauseButtonMin);
		minimizedRemote.add(minUpRemoteButton);
		// Added last for the same reason as the full-size background, so it is painted beneath the
		// two buttons.
		minimizedRemote.add(minRemoteBg);
		
		minUpRemoteButton.setLocation(24,0);
		pauseButtonMin.setLocation(45,0);
		minRemoteBg.setBounds(0, 0, minBgIcon.getIconWidth(), minBgIcon.getIconHeight());

		//set everything into place
		doLayout();
	}

///Prepare/Create Components
///-------------------------------------------------------------
//=============================================================================
/**
 * Instantiates the buttons found in the audio remote control and sets the listeners.
 * <p/>
 * Also sets the sizes of the buttons.
 */
	protected void createButtons()
	{
		debugOut("in createButtons()");

		// The viewer passed to the constructor must be an AudioViewer, or this cast throws
		// ClassCastException. All the playback and volume buttons, and the slider listener, send
		// their actions to it.
		AudioViewer av = (AudioViewer)mv;
		
		// The time labels
		mediaTimeLabel = new JLabel("00:00");
		mediaTimeLabel.setFont(REMOTE_FONT);
		mediaTimeLabel.setSize(50, 15);
		mediaTimeLabel.setForeground(POSITION_LABEL_TEXT_COLOR);
		
		mediaDurationLabel = new JLabel("00:00");
		mediaDurationLabel.setFont(REMOTE_FONT);
		mediaDurationLabel.setSize(50, 15);
		mediaDurationLabel.setForeground(POSITION_LABEL_TEXT_COLOR);
		
		barHolder = new JPanel( null );
		barHolder.setSize( BAR_HOLDER_WIDTH, 9 );
		barHolder.setOpaque( false );
		
		remoteSlider = new JLabel(remoteSliderIcon);
		remoteSlider.setOpaque(false);
		remoteSlider.setSize(remoteSliderIcon.getIconWidth(), remoteSliderIcon.getIconHeight());
		progressBar = new JPanel();
		progressBar.setOpaque(true);
		progressBar.setBackground(new Color(148, 149, 151));
		
		positionSlider = new JPanel( null );
		positionSlider.setOpaque(false);
		// Matches the thumb icon exactly, so its x location is the thumb's left edge.
		positionSlider.setSize(remoteSlider.getWidth(), remoteSlider.getHeight());

		// Listening on the whole holder, not the thumb, lets a click or drag anywhere along the
		// bar reach the listener.
		PositionSliderListener psl = new PositionSliderListener(av, positionSlider, this);
		barHolder.addMouseMotionListener(psl);
		barHolder.addMouseListener(psl);

		// Both branches build the same controls with the same icons and targets. The only
		// difference is whether tooltip and label text come from resource bundle keys or from
		// fixed English strings.
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			firstFrameButton = createButton("audio-viewer-remote-firstframe", new ResourceBundleString[] { new KeyString("T_GO_TO_BEGINNING") }, "images/passive-audio-remote-firstframe.gif", "images/rollover-audio-remote-firstframe.gif", "images/selected-audio-remote-firstframe.gif", av);
			playButton = createButton("audio-viewer-remote-play", new ResourceBundleString[] { new KeyString("T_PLAY_AUDIO") }, new ResourceBundleString[] { new KeyString("T_PLAY") }, "images/passive-audio-remote-play.gif", "images/rollover-audio-remote-play.gif", "images/selected-audio-remote-play.gif", av);
			stopButton = createButton("audio-viewer-remote-stop", new ResourceBundleString[] { new KeyString("T_STOP_AUDIO") }, new ResourceBundleString[] { new KeyString("T_STOP") }, "images/passive-audio-remote-stop.gif", "images/rollover-audio-remote-stop.gif", "images/selected-audio-remote-stop.gif", av);
			forwardButton = createButton("audio-viewer-remote-forward", new ResourceBundleString[] { new KeyString("T_ADVANCE_AUDIO") }, "images/passive-audio-remote-frameforward.gif", "images/rollover-audio-remote-frameforward.gif", "images/selected-audio-remote-frameforward.gif", av);		
			finalFrameButton = createButton("audio-viewer-remote-finalframe", new ResourceBundleString[] { new KeyString("T_GO_TO_END") }, "images/passive-audio-remote-lastframe.gif", "images/rollover-audio-remote-lastframe.gif", "images/selected-audio-remote-lastframe.gif", av);
			pauseButtonMin  = createButton("audio-viewer-remote-pause", new ResourceBundleString[] { new KeyString("T_PAUSE_AUDIO") }, new ResourceBundleString[] { new KeyString("T_PAUSE") }, "images/passive-audio-remote-play-min.gif", "images/rollover-audio-remote-play-min.gif", "images/selected-audio-remote-play-min.gif", av);
			minRemoteButton = createButton("minimize-maximize-remote-control", new ResourceBundleString[] { new KeyString("T_MINIMIZE_AUDIO") }, new ResourceBundleString[] { new KeyString("T_MINIMIZE_REMOTE") }, "images/passive-audio-remote-minimize.gif", "images/rollover-audio-remote-minimize.gif", "images/selected-audio-remote-minimize.gif", this);
			minUpRemoteButton = createButton("minimize-maximize-remote-control", new ResourceBundleString[] { new KeyString("T_RESTORE_AUDIO_REMOTE") }, new ResourceBundleString[] { new KeyString("T_RESTORE_REMOTE") }, InsightConstants.PASSIVE_AUDIO_ICON, InsightConstants.ROLLOVER_AUDIO_ICON, InsightConstants.ROLLOVER_AUDIO_ICON, this);

			volumeIncButton = createButton("audio-viewer-remote-volume-inc", new ResourceBundleString[] { new KeyString("T_INCREASE_VOLUME") }, volumeIncPassive, volumeIncRollover, volumeIncSelected, av);
			volumeDecButton = createButton("audio-viewer-remote-volume-dec", new ResourceBundleString[] { new KeyString("T_DECREASE_VOLUME") }, volumeDecPassive, volumeDecRollover, volumeDecSelected, av);
			// The indicator starts at the middle icon until setVolumeLevel is first called.
			volumeIndicator = new JLabel(volumeLevel2);
			volumeIndicator.setSize(volumeLevel2.getIconWidth(), volumeLevel2.getIconHeight());
		}
		else
		{
			firstFrameButton = createButton("audio-viewer-remote-firstframe", "Go to beginning", "images/passive-audio-remote-firstframe.gif", "images/rollover-audio-remote-firstframe.gif", "images/selected-audio-remote-firstframe.gif", av);
			playButton = createButton("audio-viewer-remote-play", "Play audio", "Play", "images/passive-audio-remote-play.gif", "images/rollover-audio-remote-play.gif", "images/selected-audio-remote-play.gif", av);
			stopButton = createButton("audio-viewer-remote-stop", "Stop audio", "Stop", "images/passive-audio-remote-stop.gif", "images/rollover-audio-remote-stop.gif", "images/selected-audio-remote-stop.gif", av);
			forwardButton = createButton("audio-viewer-remote-forward", "Advance audio", "images/passive-audio-remote-frameforward.gif", "images/rollover-audio-remote-frameforward.gif", "images/selected-audio-remote-frameforward.gif", av);		
			finalFrameButton = createButton("audio-viewer-remote-finalframe", "Go to end", "images/passive-audio-remote-lastframe.gif", "images/rollover-audio-remote-lastframe.gif", "images/selected-audio-remote-lastframe.gif", av);
			pauseButtonMin  = createButton("audio-viewer-remote-pause", "Pause/unpause audio", "Pause/unpause", "images/passive-audio-remote-play-min.gif", "images/rollover-audio-remote-play-min.gif", "images/selected-audio-remote-play-min.gif", av);
			minRemoteButton = createButton("minimize-maximize-remote-control", "Minimize audio remote", "Minimize remote", "images/passive-audio-remote-minimize.gif", "images/rollover-audio-remote-minimize.gif", "images/selected-audio-remote-minimize.gif", this);
			minUpRemoteButton = createButton("minimize-maximize-remote-control", "Restore audio remote", "Restore remote", InsightConstants.PASSIVE_AUDIO_ICON, InsightConstants.ROLLOVER_AUDIO_ICON, InsightConstants.ROLLOVER_AUDIO_ICON, this);

			volumeIncButton = createButton("audio-viewer-remote-volume-inc", "Increase volume", volumeIncPassive, volumeIncRollover, volumeIncSelected, av);
			volumeDecButton = createButton("audio-viewer-remote-volume-dec", "Decrease volume", volumeDecPassive, volumeDecRollover, volumeDecSelected, av);
			volumeIndicator = new JLabel(volumeLevel2);
			volumeIndicator.setSize(volumeLevel2.getIconWidth(), volumeLevel2.getIconHeight());
		}
	}

//=============================================================================
/**
 * dispatches a MOUSE_EXITED event for each of the buttons in the audio control
 * to ensure (under all circumstances) the button returns to passive state.
 */
	protected void dispatchMouseExitEvents()
	{
		// Dispatch exit events
		firstFrameButton.dispatchEvent(new MouseEvent(firstFrameButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
		// Synthetic exits, timestamped now at point 0,0, force each button's rollover or selected
		// icon back to passive. The minimized remote's two buttons are included as well.
		stopButton.dispatchEvent(new MouseEvent(stopButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
		playButton.dispatchEvent(new MouseEvent(playButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
		forwardButton.dispatchEvent(new MouseEvent(forwardButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
		finalFrameButton.dispatchEvent(new MouseEvent(finalFrameButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
		minRemoteButton.dispatchEvent(new MouseEvent(minRemoteButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
		volumeIncButton.dispatchEvent(new MouseEvent(volumeIncButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
		volumeDecButton.dispatchEvent(new MouseEvent(volumeDecButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
		
		pauseButtonMin.dispatchEvent(new MouseEvent(pauseButtonMin, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
		minUpRemoteButton.dispatchEvent(new MouseEvent(minUpRemoteButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
	}

/// SliderControl implementations
///---------------------------------------------------

//=============================================================================
/**
 * Determines and returns the current width of the progress bar in pixels
 *
 * @return the width (in pixels) that the progress bar is currently drawn
 */	
	public int getProgressBarWidth()
	{
		// Returns 0 before createButtons has built the bar.
		int width = 0;
		if(progressBar != null)
		{
			width = progressBar.getWidth();
		}
		return width;
	}

//=============================================================================
/**
 * Sets a boolean indicating whether or not the user is dragging the slider.
 */
	public void setDraggingSlider(boolean dragging)
	{
		// Public so the slider listener can suspend time-driven slider moves while a drag is in
		// progress.
		draggingSlider = dragging;
	}

//=============================================================================
/**
 * Resizes the progress bar to reflect how much of the media has loaded.
 *
 * @param progress the load progress as a percentage (0-100).
 */
	public void setMediaLoadProgress(int progress)
	{
		if (progressBar != null)
		{
			// The bar starts 5 px into the holder, sits a third of the way down the slider icon's
			// height, and is 3 px tall. Only its width changes with progress.
			progressBar.setBounds(5, positionSliderHeight/3, getProgressBarDrawingValue(progress), 3);
		}
	}

//=============================================================================
/**
 * Sets the duration of the media in seconds and updates the duration label.
 * Durations of an hour or more are ignored.
 *
 * @param time a double representing how many seconds the duration of the media
 * for this viewer is.
 */
	public void setMediaDuration(double time)
	{
		// A duration of 3600 s or more is dropped, and the previous duration and label stay. This
		// keeps the label in mm:ss.
		if (mediaDurationLabel != null && time < 3600)
		{
			mediaDuration = time;
			mediaDurationLabel.setText(getMediaTimeString(time));
		}
	}

//=============================================================================
/** 
 * Sets the current time (in seconds) of the media file currently being viewed.
 * Changes both the position slider and the current time label.
 *
 * @param time a double representing how many seconds into this media the
 * current position is.
 */
	public void setMediaTime(double time)
	{
		// A time at or beyond the limit leaves mediaTime and the label unchanged. The slider below
		// is still repositioned from the last stored mediaTime.
		if (mediaTimeLabel != null && time < 3661)
		{
			mediaTime = time;
			mediaTimeLabel.setText(getMediaTimeString(time));
		}
		
		// While the user drags the slider, playback time updates leave it in place, so the two do
		// not fight over its position. The time label above still updates.
		if (positionSlider != null && !draggingSlider)
		{
			double timePercentage = 0;
			// Handles an unknown duration (0) and a zero or negative time by parking the slider at
			// the start, which also avoids dividing by zero.
			if(mediaDuration <= 0 || mediaTime <= 0)
			{
				timePercentage = 0;
			}
			else
			{
				// For example, 30 s into 120 s gives 25 percent, which
				// getPositionSliderDrawingValue maps to 18 px.
				timePercentage = (mediaTime / mediaDuration) * 100;
			}
			// A time past the stored duration pins the slider at the right end rather than running
			// off the bar.
			if(timePercentage > 100)
			{
				timePercentage = 100;
			}
			positionSlider.setLocation(getPositionSliderDrawingValue(timePercentage), 0);
		}
		repaint();
	}

//=============================================================================
/** 
 * Sets the volume indicator to the appropriate image based on the volumeLevel.
 *
 * @param volumeLevel - The new volume level
 */
	public void setVolumeLevel(float volumeLevel)
	{
		// a level of -1 shows the mute indicator and disables the volume buttons.
		if(volumeLevel >= 0 && volumeLevel <= 1)
		{
			// Re-enables the buttons that the -1 branch disables.
			volumeIncButton.setEnabled(true);
			volumeDecButton.setEnabled(true);
		
			ImageIcon indicatorLevel = null;
					
			// Exactly 0 shows the mute icon. After that come three bands: up to 0.33, up to 0.66
			// and up to 1. Any other value outside 0-1, apart from -1, changes nothing.
			if(volumeLevel <= 0)
			{
				indicatorLevel = volumeLevel0;
			}
			else if(volumeLevel > 0 && volumeLevel <= 0.33F)
			{
				indicatorLevel = volumeLevel1;
			}
			else if(volumeLevel > 0.33F && volumeLevel <= 0.66F)
			{
				indicatorLevel = volumeLevel2;
			}
			else if(volumeLevel > 0.66F && volumeLevel <= 1)
			{
				indicatorLevel = volumeLevel3;
			}
		
			if (volumeIndicator != null)
				volumeIndicator.setIcon(indicatorLevel);
		}
		else if(volumeLevel == -1)
		{
			// In this branch volumeIndicator is used without a null check, so it must already have
			// been created.
			volumeIndicator.setIcon(volumeLevel0);
			volumeIncButton.setEnabled(false);
			volumeDecButton.setEnabled(false);
		}		
		
	}

//=============================================================================
/** 
 * Returns a string representing the given time in the format mm:ss
 * @param seconds - the double representing the number of seconds.
 */	
	public static String getMediaTimeString(double seconds)
	{
		// For example, 125.7 s gives 2 minutes and 5 seconds, so "02:05". A negative input falls
		// into the <= 0 branches and gives "00:00". Minutes are not capped, so 100 minutes or more
		// print three digits.
		int minutes = (int)(seconds / 60.0d);
		int secondsRemaining = (int)(seconds % 60);
		
		String minutesString = "";
		String secondsString = "";
	
		//minutes string
		if(minutes <= 0)
		{
			minutesString = "00";
		}
		else if(minutes < 10)
		{
			minutesString = "0" + minutes;
		}
		else
		{
			minutesString = "" + minutes;
		}		
		
		//seconds string
		if(secondsRemaining <= 0)
		{
			secondsString = "00";
		}
		else if(secondsRemaining < 10)
		{
			secondsString = "0" + secondsRemaining;
		}
		else
		{
			secondsString = "" + secondsRemaining;
		}		
		
		return minutesString + ":" + secondsString;
	}

//=============================================================================
/**
 * Maps a percentage to a number of pixels across the bar holder
 *
 * @param - a percentage (0-100)
 * @return - the number of pixels across the bar holder to draw the progress bar against
 */
	public int getProgressBarDrawingValue(int percentage)
	{
		// Scales 0-100 onto a 74 px track, truncating. For example, 50 percent gives 37 px and 100
		// percent gives 74 px. Values outside 0-100 are not clamped here.
		return ((int) (((double)percentage/(double)100)*74));
	}

//=============================================================================
/**
 * Maps the value of a percentage to an actual number of pixels to draw
 */
	public int getPositionSliderDrawingValue(double percentage)
	{
		// Uses the same 74 px scale as the progress bar so the slider and the loaded region line
		// up. For example, 25.0 percent gives 18 px.
		return ((int) (((double)percentage/(double)100)*74));
	}
}
