/*
 * Builds a Swing remote control for audio playback on top of AbstractRemoteControl: transport and
 * volume buttons, elapsed-time and duration labels, and a bar holder that stacks a load progress
 * bar under a draggable position slider. The constructor stores the viewer, then createComponents
 * calls createButtons, fills the full and minimized remotes, and calls doLayout to place
 * everything at fixed pixel coordinates. The media side then pushes state in through
 * setMediaDuration, setMediaTime, setMediaLoadProgress and setVolumeLevel. setMediaTime works out
 * the slider position from the stored mediaDuration, so the duration must be set first or the
 * slider stays at zero. The draggingSlider flag stops setMediaTime from moving the slider while it
 * is set.
 */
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
 * <code> AudioRemoteControl </code> extends <code> AbstractRemoteControl
 * </code>
 */

public class AudioRemoteControl
    extends AbstractRemoteControl
    implements SliderControl
{
    /**
     * Assigned to the inherited remoteColor in createComponents, together with the three icons
     * below.
     */
    public static final Color AUDIO_REMOTE_COLOR =
        new Color(233, 149, 149);
    public static final ImageIcon AUDIO_REMOTE_GRIP_ICON =
        CoreUtilities.getIcon("images/audio-viewer-remote-grip.gif");
    public static final ImageIcon AUDIO_REMOTE_BG_ICON =
        CoreUtilities.getIcon("images/audio-viewer-remote-background.gif");
    public static final ImageIcon AUDIO_REMOTE_BG_MIN_ICON =
        CoreUtilities.getIcon("images/audio-viewer-remote-background-min.gif");

    // The offset between the beginning of a progress bar's width and the first
    // pixel to check mouse positions on/near/over.
    public static final int POSITION_SLIDER_OFFSET = 5;
    /**
     * Pixel width of the bar holder. Both drawing-value methods use BAR_HOLDER_WIDTH - 10, which
     * is 74 px, as the full travel for 100 percent.
     */
    public static final int BAR_HOLDER_WIDTH = 84;

    /**
     * doLayout recomputes positionLabelX as (135 - currentPositionLabelWidth) / 2, which is 42
     * with the default width of 50.
     */
    protected int positionLabelX = 0;
    protected int positionLabelY = 51;
    protected int defaultLabelWidth = 50;
    protected int currentPositionLabelWidth = defaultLabelWidth;

    protected ImageIcon volumeIncPassive =
        CoreUtilities.getIcon("images/passive-volume-remote-plus.gif");
    protected ImageIcon volumeIncRollover =
        CoreUtilities.getIcon("images/rollover-volume-remote-plus.gif");
    protected ImageIcon volumeIncSelected =
        CoreUtilities.getIcon("images/selected-volume-remote-plus.gif");

    protected ImageIcon volumeDecPassive =
        CoreUtilities.getIcon("images/passive-volume-remote-minus.gif");
    protected ImageIcon volumeDecRollover =
        CoreUtilities.getIcon("images/rollover-volume-remote-minus.gif");
    protected ImageIcon volumeDecSelected =
        CoreUtilities.getIcon("images/selected-volume-remote-minus.gif");

    /**
     * setVolumeLevel picks one of these four icons by comparing the volume against the 0.33 and
     * 0.66 thresholds.
     */
    protected ImageIcon volumeLevel0 =
         CoreUtilities.getIcon("images/selected-volume-remote-mute.gif");
    protected ImageIcon volumeLevel1 =
         CoreUtilities.getIcon("images/selected-volume-remote-one.gif");
    protected ImageIcon volumeLevel2 =
         CoreUtilities.getIcon("images/selected-volume-remote-two.gif");
    protected ImageIcon volumeLevel3 =
         CoreUtilities.getIcon("images/selected-volume-remote-three.gif");

    /**
     * These components stay null until createButtons runs. doLayout, createComponents and
     * dispatchMouseExitEvents dereference them without checks, so createButtons must run first.
     */
    protected JButton volumeIncButton = null;
    protected JButton volumeDecButton = null;
    protected JLabel volumeIndicator = null;

    protected JButton firstFrameButton = null;
    protected JButton stopButton = null;
    protected JButton playButton = null;
    protected JButton forwardButton = null;
    protected JButton finalFrameButton = null;
    protected JButton pauseButtonMin = null;

    protected JPanel barHolder = null;
    protected JPanel progressBar = null;
    protected JPanel positionSlider = null;

    protected ImageIcon remoteSliderIcon =
        CoreUtilities.getIcon("images/video-viewer-remote-slider.gif");
    /**
     * The slider label is placed inside positionSlider, and that panel is what actually moves
     * along the bar.
     */
    protected JLabel remoteSlider = null;
    protected int sliderPosition = 0;
    /**
     * While true, setMediaTime still updates the time label but leaves the slider where it is.
     */
    public boolean draggingSlider = false;
    /**
     * Taken from the slider icon's size when the object is built. setMediaLoadProgress uses a
     * third of this height as the progress bar's y offset.
     */
    protected int positionSliderWidth = remoteSliderIcon.getIconWidth();
    protected int positionSliderHeight = remoteSliderIcon.getIconHeight();

    protected PositionSliderListener positionSliderListener = null;

    protected JLabel mediaDurationLabel = null;
    protected JLabel mediaTimeLabel = null;

    /**
     * getMediaTimeString divides these values by 60 to get minutes, so they are treated as
     * seconds.
     */
    protected double mediaDuration = 0;
    protected double mediaTime = 0;

    /**
     * createButtons casts this to AudioViewer, so any other MediaViewer type causes a
     * ClassCastException during construction.
     */
    protected MediaViewer mv = null;

    /*-------------------------------------------------------------------------
    Constructor
    -------------------------------------------------------------------------*/
    /**
     * Creates an <code> AudioRemoteControl </code>
     */
    public AudioRemoteControl(JDesktopPane desktop, StatusBar status, MediaViewer mv)
    {
        super(desktop, status);
        // Must be assigned before createComponents, because createButtons hands the viewer to the
        // slider listener and to most of the buttons.
        this.mv = mv;

        createComponents();
    }

    /*-------------------------------------------------------------------------
    Layout
    -------------------------------------------------------------------------*/
    /**
     * Positions the remote's components
     */
    public void doLayout()
    {
        // The column pitch is a button width plus an 8 px gap. With a buttonWidth of 20, for
        // example, the pitch is 28 and the fifth button lands at buttonStartX + 112.
        int i = buttonWidth + 8;
        firstFrameButton.setLocation(buttonStartX + (0 * i), buttonStartY + remoteTop);
        playButton.setLocation(buttonStartX + (1 * i), buttonStartY + remoteTop);
        stopButton.setLocation(buttonStartX + (2 * i), buttonStartY + remoteTop);
        forwardButton.setLocation(buttonStartX + (3 * i), buttonStartY + remoteTop);
        finalFrameButton.setLocation(buttonStartX + (4 * i), buttonStartY + remoteTop);
        // The volume row sits at remoteTop + 5, above the transport row. It reuses button columns:
        // decrease over play, indicator over stop, increase over forward.
        volumeIncButton.setLocation(forwardButton.getX(), remoteTop + 5);
        volumeDecButton.setLocation(playButton.getX(), remoteTop + 5);
        volumeIndicator.setLocation(stopButton.getX(), remoteTop + 5);

        // Unlike the buttons above, the labels and bar holder use fixed y values that do not add
        // remoteTop.
        mediaTimeLabel.setLocation(18, 65);
        mediaDurationLabel.setLocation(91, 65);
        positionLabelX = (135-currentPositionLabelWidth) / 2;

        barHolder.setLocation(26, 78);
        minRemoteButton.setLocation(62, 72+remoteTop);

        // The background spans the full icon size from remoteTop, behind every other component
        // because it was added last.
        remoteBackground.setBounds(0, remoteTop, bgIcon.getIconWidth(), bgIcon.getIconHeight());
    }

    /*-------------------------------------------------------------------------
    Public Methods
    -------------------------------------------------------------------------*/
    // These key events are ignored by the audio remote.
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

    /*-------------------------------------------------------------------------
    Protected methods
    -------------------------------------------------------------------------*/
    /**
     * Creates the components contained by the remote control
     */
    protected void createComponents()
    {
        COMPONENT_CODE = "AudioRemoteControl";

        debugOut("in createComponents()");

        // Set color and icons
        remoteColor = AUDIO_REMOTE_COLOR;
        remoteGripIcon = AUDIO_REMOTE_GRIP_ICON;
        bgIcon = AUDIO_REMOTE_BG_ICON;
        minBgIcon = AUDIO_REMOTE_BG_MIN_ICON;
        controlGrip.setIcon(remoteGripIcon);
        controlGrip.setSize(getWidth(), 18);

        // Must come before the content pane is filled, since every component added below is
        // created in createButtons.
        createButtons();

        // Background
        remoteBackground = new JLabel(bgIcon);

        // Clears whatever the superclass placed in the content pane, so only the components listed
        // here remain.
        getContentPane().removeAll();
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
        // The slider label sits inside the positionSlider panel. The progress bar is added first
        // and the slider is then inserted at index 0, so Swing paints the slider on top of the
        // progress bar.
        positionSlider.add(remoteSlider);
        barHolder.add(progressBar);
        barHolder.add(positionSlider, 0);
        getContentPane().add(barHolder);

        // Added last so it has the lowest z-order and paints beneath every button and label.
        getContentPane().add(remoteBackground);

        // The minimized remote is rebuilt the same way: its two buttons first, then its background
        // label, so the background paints underneath them.
        minimizedRemote.removeAll();
        JLabel minBackgroundLabel = new JLabel(minBgIcon);
        minimizedRemote.setSize(minBgIcon.getIconWidth(), minBgIcon.getIconHeight());
        minimizedRemote.add(pauseButtonMin);
        minimizedRemote.add(minUpRemoteButton);
        minimizedRemote.add(minBackgroundLabel);

        minUpRemoteButton.setLocation(24,0);
        pauseButtonMin.setLocation(45, 0);

        minBackgroundLabel.setBounds(0,0,minBgIcon.getIconWidth(), minBgIcon.getIconHeight());

        // Runs last, because it positions components that only exist once everything above has
        // been created.
        doLayout();
    }

    /**
     * Creates the remote's buttons, time labels, position bar and volume
     * indicator.
     */
    protected void createButtons()
    {
        debugOut("in createButtons()");

        // This local cast shadows the field, so the listener and buttons below receive the
        // AudioViewer type.
        AudioViewer mv = (AudioViewer)this.mv;

        // The position label
        mediaTimeLabel = new JLabel("00:00");
        mediaTimeLabel.setFont(REMOTE_FONT);
        mediaTimeLabel.setSize(50, 15);
        mediaTimeLabel.setForeground(POSITION_LABEL_TEXT_COLOR);

        // The duration label
        mediaDurationLabel = new JLabel("00:00");
        mediaDurationLabel.setFont(REMOTE_FONT);
        mediaDurationLabel.setSize(50, 15);
        mediaDurationLabel.setForeground(POSITION_LABEL_TEXT_COLOR);

        // The position bar holder
        barHolder = new JPanel(null);
        barHolder.setSize(BAR_HOLDER_WIDTH, 9);
        barHolder.setOpaque(false);

        remoteSlider = new JLabel(remoteSliderIcon);
        remoteSlider.setOpaque(false);
        remoteSlider.setSize(
            remoteSliderIcon.getIconWidth(),
            remoteSliderIcon.getIconHeight());

        // The load progress bar
        progressBar = new JPanel();
        progressBar.setOpaque(true);
        progressBar.setBackground(new Color(148,149,151));

        // The play position slider
        positionSlider = new JPanel(null);
        positionSlider.setOpaque(false);
        positionSlider.setSize(
            remoteSlider.getWidth(),
            remoteSlider.getHeight());

        // Add the slider listener to the bar holder
        PositionSliderListener pl = new PositionSliderListener(mv, positionSlider, this);
        barHolder.addMouseMotionListener(pl);
        barHolder.addMouseListener(pl);

        // Use resource bundle strings for the button texts when enabled.
        if (InsightConstants.USE_RESOURCE_BUNDLE)
        {
            // Go back to beginning
            firstFrameButton =
                createButton(
                    "audio-viewer-remote-firstframe",
                    new ResourceBundleString[] { new KeyString("T_GO_TO_BEGINNING") },
                    "images/passive-audio-remote-firstframe.gif",
                    "images/rollover-audio-remote-firstframe.gif",
                    "images/selected-audio-remote-firstframe.gif",
                    mv);

            // Play
            playButton =
                createButton(
                    "audio-viewer-remote-play",
                    new ResourceBundleString[] { new KeyString("T_PLAY_AUDIO") },
                    new ResourceBundleString[] { new KeyString("T_PLAY") },
                    "images/passive-audio-remote-play.gif",
                    "images/rollover-audio-remote-play.gif",
                    "images/selected-audio-remote-play.gif",
                    mv);
            // Stop
            stopButton =
                createButton(
                    "audio-viewer-remote-stop",
                    new ResourceBundleString[] { new KeyString("T_STOP_AUDIO") },
                    new ResourceBundleString[] { new KeyString("T_STOP") },
                    "images/passive-audio-remote-stop.gif",
                    "images/rollover-audio-remote-stop.gif",
                    "images/selected-audio-remote-stop.gif",
                    mv);
            // Advance
            forwardButton =
                createButton(
                    "audio-viewer-remote-forward",
                    new ResourceBundleString[] { new KeyString("T_ADVANCE_AUDIO") },
                    "images/passive-audio-remote-frameforward.gif",
                    "images/rollover-audio-remote-frameforward.gif",
                    "images/selected-audio-remote-frameforward.gif",
                    mv);
            // Go to end
            finalFrameButton =
                createButton(
                    "audio-viewer-remote-finalframe",
                    new ResourceBundleString[] { new KeyString("T_GO_TO_END") },
                    "images/passive-audio-remote-lastframe.gif",
                    "images/rollover-audio-remote-lastframe.gif",
                    "images/selected-audio-remote-lastframe.gif",
                    mv);
            // Pause button on the minimized remote
            pauseButtonMin =
                createButton(
                    "audio-viewer-remote-pause",
                    new ResourceBundleString[] { new KeyString("T_PAUSE_AUDIO") },
                    new ResourceBundleString[] { new KeyString("T_PAUSE") },
                    "images/passive-audio-remote-play-min.gif",
                    "images/rollover-audio-remote-play-min.gif",
                    "images/selected-audio-remote-play-min.gif",
                    mv);
            // Minimize button
            minRemoteButton =
                createButton(
                    "minimize-maximize-remote-control",
                    new ResourceBundleString[] { new KeyString("T_MINIMIZE_AUDIO") },
                    new ResourceBundleString[] { new KeyString("T_MINIMIZE_REMOTE") },
                    "images/passive-audio-remote-minimize.gif",
                    "images/rollover-audio-remote-minimize.gif",
                    "images/selected-audio-remote-minimize.gif",
                    this);
            // Maximize button
            minUpRemoteButton =
                createButton(
                    "minimize-maximize-remote-control",
                    new ResourceBundleString[] { new KeyString("T_RESTORE_AUDIO_REMOTE") },
                    new ResourceBundleString[] { new KeyString("T_RESTORE_REMOTE") },
                    InsightConstants.PASSIVE_AUDIO_ICON,
                    InsightConstants.ROLLOVER_AUDIO_ICON,
                    InsightConstants.ROLLOVER_AUDIO_ICON,
                    this);
            // The volume buttons use the createButton overload that takes ImageIcon fields instead
            // of image paths.
            volumeIncButton =
                createButton(
                    "audio-viewer-remote-volume-inc",
                    new ResourceBundleString[] { new KeyString("T_INCREASE_VOLUME") },
                    volumeIncPassive,
                    volumeIncRollover,
                    volumeIncSelected,
                    mv);
            // Calls into the same viewer as the increase button, with the decrease set of icons.
            volumeDecButton =
                createButton(
                    "audio-viewer-remote-volume-dec",
                    new ResourceBundleString[] { new KeyString("T_DECREASE_VOLUME") },
                    volumeDecPassive,
                    volumeDecRollover,
                    volumeDecSelected,
                    mv);
            // The indicator shows the level-two icon until the first setVolumeLevel call, and its
            // size is fixed from that icon.
            volumeIndicator = new JLabel(volumeLevel2);
            volumeIndicator.setSize(
                volumeLevel2.getIconWidth(),
                volumeLevel2.getIconHeight());
        }
        // The hard-coded way
        else
        {
            // Go back to beginning
            firstFrameButton =
                createButton(
                    "audio-viewer-remote-firstframe",
                    "Go to beginning",
                    "images/passive-audio-remote-firstframe.gif",
                    "images/rollover-audio-remote-firstframe.gif",
                    "images/selected-audio-remote-firstframe.gif",
                    mv);
            // Play
            playButton =
                createButton(
                    "audio-viewer-remote-play",
                    "Play audio",
                    "Play",
                    "images/passive-audio-remote-play.gif",
                    "images/rollover-audio-remote-play.gif",
                    "images/selected-audio-remote-play.gif",
                    mv);
            // Stop
            stopButton =
                createButton(
                    "audio-viewer-remote-stop",
                    "Stop audio",
                    "Stop",
                    "images/passive-audio-remote-stop.gif",
                    "images/rollover-audio-remote-stop.gif",
                    "images/selected-audio-remote-stop.gif",
                    mv);
            // Advance
            forwardButton =
                createButton(
                    "audio-viewer-remote-forward",
                    "Advance audio",
                    "images/passive-audio-remote-frameforward.gif",
                    "images/rollover-audio-remote-frameforward.gif",
                    "images/selected-audio-remote-frameforward.gif",
                    mv);
            // Go to end
            finalFrameButton =
                createButton(
                    "audio-viewer-remote-finalframe",
                    "Go to end",
                    "images/passive-audio-remote-lastframe.gif",
                    "images/rollover-audio-remote-lastframe.gif",
                    "images/selected-audio-remote-lastframe.gif",
                    mv);
            // Pause button on the minimized remote
            pauseButtonMin =
                createButton(
                    "audio-viewer-remote-pause",
                    "Pause/unpause audio",
                    "Pause/unpause",
                    "images/passive-audio-remote-play-min.gif",
                    "images/rollover-audio-remote-play-min.gif",
                    "images/selected-audio-remote-play-min.gif",
                    mv);
            // Minimize button
            minRemoteButton =
                createButton(
                    "minimize-maximize-remote-control",
                    "Minimize audio remote",
                    "Minimize remote",
                    "images/passive-audio-remote-minimize.gif",
                    "images/rollover-audio-remote-minimize.gif",
                    "images/selected-audio-remote-minimize.gif",
                    this);
           // Maximize button
            minUpRemoteButton =
                createButton(
                    "minimize-maximize-remote-control",
                    "Restore audio remote",
                    "Restore remote",
                    InsightConstants.PASSIVE_AUDIO_ICON,
                    InsightConstants.ROLLOVER_AUDIO_ICON,
                    InsightConstants.ROLLOVER_AUDIO_ICON,
                    this);
            // Same as the bundle branch's volume button, but with a literal label.
            volumeIncButton =
                createButton(
                    "audio-viewer-remote-volume-inc",
                    "Increase volume",
                    volumeIncPassive,
                    volumeIncRollover,
                    volumeIncSelected,
                    mv);
            volumeDecButton =
                createButton(
                    "audio-viewer-remote-volume-dec",
                    "Decrease volume",
                    volumeDecPassive,
                    volumeDecRollover,
                    volumeDecSelected,
                    mv);
            // As in the bundle branch, the indicator is sized once from the level-two icon.
            volumeIndicator = new JLabel(volumeLevel2);
            volumeIndicator.setSize(
                volumeLevel2.getIconWidth(),
                volumeLevel2.getIconHeight());
        }
    }

    /**
     * Artificially dispatch a mouse exited event to all buttons
     */
    protected void dispatchMouseExitEvents()
    {
        // Each button gets a synthetic MOUSE_EXITED at (0, 0) with no modifiers, dispatched
        // straight to it. This clears any rollover look without a real pointer move. The volume
        // indicator is a label and is left out.
        firstFrameButton.dispatchEvent(
            new MouseEvent(
                firstFrameButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(),
                0, 0, 0, 0, false));
        stopButton.dispatchEvent(
            new MouseEvent(
                stopButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(),
                0, 0, 0, 0, false));
        playButton.dispatchEvent(
            new MouseEvent(
                playButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(),
                0, 0, 0, 0, false));
        forwardButton.dispatchEvent(
            new MouseEvent(
                forwardButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(),
                0, 0, 0, 0, false));
        finalFrameButton.dispatchEvent(
            new MouseEvent(
                finalFrameButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(),
                0, 0, 0, 0, false));
        minRemoteButton.dispatchEvent(
            new MouseEvent(
                minRemoteButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(),
                0, 0, 0, 0, false));
        volumeIncButton.dispatchEvent(
            new MouseEvent(
                volumeIncButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(),
                0, 0, 0, 0, false));
        volumeDecButton.dispatchEvent(
            new MouseEvent(
                volumeDecButton, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(),
                0, 0, 0, 0, false));

        // The two buttons of the minimized remote are reset too, so any button added to either
        // remote must also be listed here.
        pauseButtonMin.dispatchEvent(
            new MouseEvent(
                pauseButtonMin , MouseEvent.MOUSE_EXITED, System.currentTimeMillis(),
                0, 0, 0, 0, false));
        minUpRemoteButton.dispatchEvent(
            new MouseEvent(
                minUpRemoteButton , MouseEvent.MOUSE_EXITED, System.currentTimeMillis(),
                0, 0, 0, 0, false));
    }

    /*-------------------------------------------------------------------------
    Public Methods
    -------------------------------------------------------------------------*/
    /**
    * Gets the current width of the progress bar, or 0 if there is none
    */
    public int getProgressBarWidth()
    {
        // Although the variable is named percent, it holds the progress bar's width in pixels as
        // last set by setMediaLoadProgress.
        int percent = 0;

        // Before createButtons runs there is no progress bar, and 0 is returned.
        if (progressBar != null)
        {
            percent = progressBar.getWidth();
        }

        return percent;
    }

    /**
    * Sets whether or not the position slider is being dragged
    */
    public void setDraggingSlider(boolean dragging)
    {
        // Only this flag changes here; the slider's position is not touched.
        draggingSlider = dragging;
    }

    /**
     * Sets the media load progress on the load progress bar
     */
    public void setMediaLoadProgress(int percent)
    {

        // The bar starts 5 px into the holder, sits a third of the slider icon's height down, and
        // is 3 px tall. At 50 percent its width is 37 px. No clamping is done here, so a percent
        // of 120 gives 88 px.
        if (progressBar != null)
        {
            progressBar.setBounds(
                POSITION_SLIDER_OFFSET,
                (positionSliderHeight / 3),
                getProgressBarDrawingValue(percent),
                3);
        }
    }

    /**
     * Sets the duration of the media on the remote.  It is assumed that
     * the duration does not exceed an hour.
     */
    public void setMediaDuration(double duration)
    {
        // If the duration exceeds an hour, this method is not really set up
        // to handle that so just don't do it
        if ((mediaDurationLabel != null) && (duration < 3600))
        {
            // Stored so that setMediaTime can compute the slider's percentage.
            this.mediaDuration = duration;
            mediaDurationLabel.setText(getMediaTimeString(duration));
        }
    }

    /**
     * Sets the current time of the media playing.  It is assumed that
     * the duration does not exceed an hour.
     */
    public void setMediaTime(double time)
    {
        // If the duration exceeds an hour, this method is not really set up
        // to handle that so just don't do it
        if ((mediaTimeLabel != null) && (time < 3661))
        {
            this.mediaTime = time;
            mediaTimeLabel.setText(getMediaTimeString(time));
        }

        // This step runs even when the label update above was skipped.
        if (positionSlider != null && !draggingSlider)
        {
            double sliderPercent = 0;
            // Prevents a division by zero when no duration has been set, and keeps the slider at
            // the left for a zero time.
            if (mediaDuration <= 0 || mediaTime <= 0)
            {
                sliderPercent = 0;
            }
            else
            {
                // For example, 30 seconds of 120 gives 25 percent, which
                // getPositionSliderDrawingValue turns into x = 18.
                sliderPercent = (mediaTime / mediaDuration) * 100;
            }

            // Clamped because the time can pass the stored duration, and the slider must not run
            // past the end of the bar.
            if (sliderPercent > 100)
            {
                sliderPercent = 100;
            }

            positionSlider.setLocation(getPositionSliderDrawingValue(sliderPercent), 0);
        }

        // Repaints whether or not anything changed above.
        repaint();
    }

    /**
     * Sets the volume level on the remote and adjusts the volume inc/dec
     * buttons so a level out of the range or 0.0 - 1.0 disables them and
     * sets the volume indicator to a special image depending on the level.
     * NOTE: SPECIFY A VOLUMEINT OF -1 TO DISABLE THE BUTTONS!!
     */
    public void setVolumeLevel(float volumeInt)
    {
        // Only values from 0 to 1, or exactly -1, change anything. A value such as 1.5 or -0.5
        // leaves the buttons and indicator as they are.
        if (volumeInt >= 0 && volumeInt <= 1)
        {
            volumeIncButton.setEnabled(true);
            volumeDecButton.setEnabled(true);

            ImageIcon volImage = null;

            // Within this branch only exactly 0 reaches the mute icon. The next tests put 0.33
            // itself in level one, 0.5 in level two, and 0.7 in level three.
            if (volumeInt <= 0)
            {
                volImage = volumeLevel0;
            }
            else if (volumeInt > 0 && volumeInt <= .33f)
            {
                volImage = volumeLevel1;
            }
            else if (volumeInt > .33f && volumeInt <= .66f)
            {
                volImage = volumeLevel2;
            }
            else if (volumeInt > .66f && volumeInt <= 1)
            {
                volImage = volumeLevel3;
            }

            // The indicator is checked for null here, while the -1 branch below uses it directly.
            if (volumeIndicator != null)
            {
                volumeIndicator.setIcon(volImage);
            }
        }
        else if (volumeInt == -1)
        {
            // Shows the mute icon and disables both buttons; a later in-range call enables them
            // again.
            volumeIndicator.setIcon(volumeLevel0);
            volumeIncButton.setEnabled(false);
            volumeDecButton.setEnabled(false);
        }
    }

    /**
     * Gets a representation of the time as passed in, presumably in seconds,
     * as a minute string
     */
    public static String getMediaTimeString(double time)
    {
        // Result should be a string in format "mm:ss"
        int minutes = (int)(time / 60);
        // The remainder is taken on the double before truncating, so fractional seconds are
        // dropped, not rounded.
        int seconds = (int)(time % 60);

        String seconds2 = "";
        String minutes2 = "";

        // Zero and negative values both give "00", so any negative time formats as "00:00".
        if (minutes <= 0)
        {
            minutes2 = "00";
        }
        else if (minutes < 10)
        {
            minutes2 = "0" + minutes;
        }
        else
        {
            // From 10 minutes up the number is used as is; 100 minutes or more gives three digits.
            minutes2 = "" + minutes;
        }

        if (seconds <= 0)
        {
            seconds2 = "00";
        }
        else if (seconds < 10)
        {
            seconds2 = "0" + seconds;
        }
        else
        {
            seconds2 = "" + seconds;
        }

        // Joins minutes and seconds with a colon; 3599 seconds, for example, gives "59:59".
        minutes2 += ":" + seconds2;
        return minutes2;
    }

    /**
     * Gets the X location where the play slider should be drawn
     * based on the percent of the media complete.
     */
    public int getPositionSliderDrawingValue(double percent)
    {
        // Maps 0 to 100 percent onto 0 to 74 px. 50 gives 37, and fractional pixels are truncated.
        return (int)((percent / 100) * (BAR_HOLDER_WIDTH - 10));
    }

    /**
     * Gets the width the load progress bar should be drawn with
     * based on the percent loaded.
     */
    public int getProgressBarDrawingValue(int percent)
    {
        // Dividing the int percent by 100.0 keeps the fraction; integer division would give 0 for
        // every value below 100. For example, 25 gives 18 px.
        return (int)((percent / 100.0) * (BAR_HOLDER_WIDTH - 10));
    }
}
