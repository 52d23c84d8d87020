/*
 * Builds the video variant of the audio remote control by filling the inherited fields with video
 * colours, icons and buttons, then placing them in the frame and in its minimized panel.
 * createComponents sets the look, calls createButtons to construct every control, and then
 * rebuilds the content pane and the minimized panel from those fields. createButtons must run
 * before any of the add calls, because those calls read the fields it assigns. Button actions go
 * to the video viewer, except the minimize and restore buttons, which target the remote itself.
 */
package com.talrabex.insight.client.media;

import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.mediaworkspace.StatusBar;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
	Video Remote Control is a small frame used with the video viewer.
	It provides buttons to control the video such as play, stop, first and last frame, volume, etc.
 */
public class VideoRemoteControl extends AudioRemoteControl
{
	/**
	 * Loaded once when the class loads and shared by every video remote; createComponents copies
	 * these into the inherited per-instance fields.
	 */
	public static final Color VIDEO_REMOTE_COLOR = new Color(204, 204, 254);
	public static final ImageIcon VIDEO_REMOTE_GRIP_ICON = CoreUtilities.getIcon("images/video-viewer-remote-grip.gif");
	public static final ImageIcon VIDEO_REMOTE_BG_ICON = CoreUtilities.getIcon("images/video-viewer-remote-background.gif");
	public static final ImageIcon VIDEO_REMOTE_BG_MIN_ICON = CoreUtilities.getIcon("images/video-viewer-remote-background-min.gif");

	/**
	 * Create a new Video Remote Control
	 */
	public VideoRemoteControl(JDesktopPane pDeskPane, StatusBar stBar, VideoViewer v)
	{
		super(pDeskPane, stBar, v);
	}

	/**
		Initialize the components to their default images and initial settings
	  */
	protected void createComponents()
	{
		COMPONENT_CODE = "VideoRemoteControl";
		debugOut("in createComponents()");
		remoteColor = VIDEO_REMOTE_COLOR;
		remoteGripIcon = VIDEO_REMOTE_GRIP_ICON;
		bgIcon = VIDEO_REMOTE_BG_ICON;
		minBgIcon = VIDEO_REMOTE_BG_MIN_ICON;
		controlGrip.setIcon(remoteGripIcon);
		// The grip spans the frame's current width at a fixed height of 18 pixels.
		controlGrip.setSize(getWidth(), 18);
		
		createButtons();
				
		remoteBackground = new JLabel(bgIcon);
		
		// add componenets to this object's content pane
		getContentPane().removeAll();
		
		// The content pane was emptied just above, so calling this method again does not add each
		// control twice.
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
		
		// The slider icon sits inside positionSlider, which goes into barHolder at index 0, so in
		// Swing z-order it paints over the grey progress bar added before it.
		positionSlider.add(remoteSlider);
		barHolder.add(progressBar);
		barHolder.add(positionSlider, 0);
		
		getContentPane().add(barHolder);
		
		// The background is added last so it is lowest in Swing z-order and paints behind every
		// control added before it.
		getContentPane().add(remoteBackground);
		
		// add componenets to minimized remote panel
		minimizedRemote.removeAll();
		// The minimized panel is cleared and then sized to its background image, which fills the
		// panel at (0,0).
		JLabel minBg = new JLabel(minBgIcon);
		minimizedRemote.setSize(minBgIcon.getIconWidth(), minBgIcon.getIconHeight());
		minimizedRemote.add(pauseButtonMin);
		minimizedRemote.add(minUpRemoteButton);
		minimizedRemote.add(minBg);
		
		// Both minimized buttons sit on the top edge, at x = 24 for restore and x = 45 for pause,
		// over the background label that was added after them.
		minUpRemoteButton.setLocation (24, 0);
		pauseButtonMin.setLocation (45, 0);
				
		minBg.setBounds(0,0,minBgIcon.getIconWidth(), minBgIcon.getIconHeight());
		
		doLayout();
	}

	/**
		Creates the buttons for the maximized video remote control.  Accounts for resource bundles.
	  */
	protected void createButtons()
	{
		// Narrows the inherited viewer reference so the buttons and the slider listener get the
		// video viewer as their action target.
		VideoViewer mv = (VideoViewer)this.mv;
		
		// labels to show time position, total time
		mediaTimeLabel = new JLabel("00:00");
		mediaTimeLabel.setFont(REMOTE_FONT);
		mediaTimeLabel.setSize(50, 15);
		mediaTimeLabel.setForeground(POSITION_LABEL_TEXT_COLOR);
		
		mediaDurationLabel = new JLabel("00:00");
		mediaDurationLabel.setFont(REMOTE_FONT);
		mediaDurationLabel.setSize(50, 15);
		mediaDurationLabel.setForeground(POSITION_LABEL_TEXT_COLOR);
		
		// position slider
		barHolder = new JPanel(null);
		barHolder.setSize(84, 9);
		barHolder.setOpaque(false);
		
		remoteSlider = new JLabel(remoteSliderIcon);
		remoteSlider.setOpaque(false);
		remoteSlider.setSize(remoteSliderIcon.getIconWidth(), remoteSliderIcon.getIconHeight());
		
		progressBar = new JPanel();
		progressBar.setOpaque(true);
		progressBar.setBackground(new Color(148, 149, 151));
		
		// positionSlider is exactly the size of the slider icon, so moving this panel moves the
		// visible thumb.
		positionSlider = new JPanel(null);
		positionSlider.setOpaque(false);
		positionSlider.setSize(remoteSlider.getWidth(), remoteSlider.getHeight());
		
		// The listener is attached to barHolder rather than the thumb, so a press or drag anywhere
		// on the 84-pixel bar reaches it; it is given the video viewer, the thumb panel and this
		// remote.
		PositionSliderListener listener = new PositionSliderListener(mv, positionSlider, this);
		barHolder.addMouseMotionListener(listener);
		barHolder.addMouseListener(listener);
		
		// Both branches build the same ten buttons with the same action names and icons; the first
		// looks its text up through KeyString resource keys, the second uses fixed English
		// strings, so a new button must be added to both.
		if(InsightConstants.USE_RESOURCE_BUNDLE){
			firstFrameButton = createButton("video-viewer-remote-firstframe",
			  new ResourceBundleString[]{new KeyString("T_GO_TO_BEGINNING")}, 
			  "images/passive-video-remote-firstframe.gif", 				
			  "images/rollover-video-remote-firstframe.gif", 
			  "images/selected-video-remote-firstframe.gif", mv);
			
			// Play, stop, pause, minimize and restore take two text arguments, while the other
			// buttons take one.
			playButton = createButton("video-viewer-remote-play",
			  new ResourceBundleString[]{new KeyString("T_PLAY_VIDEO")}, 
												 new ResourceBundleString[]{new KeyString("T_PLAY")},
			  "images/passive-video-remote-play.gif", 								 
			  "images/rollover-video-remote-play.gif", 
			  "images/selected-video-remote-play.gif", mv);
			
			stopButton = createButton("video-viewer-remote-stop",
			  new ResourceBundleString[]{new KeyString("T_STOP_VIDEO")}, 
			  new ResourceBundleString[]{new KeyString("T_STOP")}, 
			  "images/passive-video-remote-stop.gif", 
			  "images/rollover-video-remote-stop.gif", 
			  "images/selected-video-remote-stop.gif", mv);
			  
			forwardButton = createButton("video-viewer-remote-forward",
			  new ResourceBundleString[]{new KeyString("T_ADVANCE_FRAME")}, 
			  "images/passive-video-remote-frameforward.gif", 
			  "images/rollover-video-remote-frameforward.gif", 
			  "images/selected-video-remote-frameforward.gif", mv);
			  
			finalFrameButton = createButton("video-viewer-remote-finalframe",
			  new ResourceBundleString[]{new KeyString("T_GO_TO_END")}, 
			  "images/passive-video-remote-lastframe.gif", 
			  "images/rollover-video-remote-lastframe.gif", 
			  "images/selected-video-remote-lastframe.gif", mv);
			
			pauseButtonMin = createButton("video-viewer-remote-pause",
			  new ResourceBundleString[]{new KeyString("T_PAUSE_VIDEO")}, 
												 new ResourceBundleString[]{new KeyString("T_PAUSE")}, 
			  "images/passive-video-remote-play-min.gif", 						 
			  "images/rollover-video-remote-play-min.gif", 
			  "images/selected-video-remote-play-min.gif", mv);
			  
			// Minimize and restore share one action name and both target this remote rather than
			// the viewer, so the remote itself handles switching between the full and minimized
			// forms.
			minRemoteButton = createButton("minimize-maximize-remote-control",
			  new ResourceBundleString[]{new KeyString("T_MINIMIZE_VIDEO")}, 
												 new ResourceBundleString[]{new KeyString("T_MINIMIZE_REMOTE")}, 
			  "images/passive-video-remote-minimize.gif",    
			  "images/rollover-video-remote-minimize.gif", 
			  "images/selected-video-remote-minimize.gif", this);
			  
			// Restore uses shared InsightConstants icons, and its rollover icon also serves as the
			// selected icon.
			minUpRemoteButton = createButton("minimize-maximize-remote-control",
			  new ResourceBundleString[]{new KeyString("T_RESTORE_VIDEO_REMOTE")}, 
												 new ResourceBundleString[]{new KeyString("T_RESTORE_REMOTE")}, 
			  InsightConstants.PASSIVE_VIDEO_ICON, 
			  InsightConstants.ROLLOVER_VIDEO_ICON, 
			  InsightConstants.ROLLOVER_VIDEO_ICON, this);
			  
			// The volume buttons take their icons from inherited fields instead of image paths.
			volumeIncButton = createButton("video-viewer-remote-volume-inc",
			  new ResourceBundleString[]{new KeyString("T_INCREASE_VOLUME")},
			  volumeIncPassive, volumeIncRollover, volumeIncSelected, mv);

			volumeDecButton = createButton("video-viewer-remote-volume-dec",
			  new ResourceBundleString[]{new KeyString("T_DECREASE_VOLUME")},
			  volumeDecPassive, volumeDecRollover, volumeDecSelected, mv);
		} 
		else {
			firstFrameButton = createButton("video-viewer-remote-firstframe", "Go to beginning", 
			  "images/passive-video-remote-firstframe.gif", 				
			  "images/rollover-video-remote-firstframe.gif", 
			  "images/selected-video-remote-firstframe.gif", mv);
			
			playButton = createButton("video-viewer-remote-play", "Play video", "Play", "images/passive-video-remote-play.gif", 								 
			  "images/rollover-video-remote-play.gif", 
			  "images/selected-video-remote-play.gif", mv);
			
			stopButton = createButton("video-viewer-remote-stop", "Stop video", "Stop",
			  "images/passive-video-remote-stop.gif", 
			  "images/rollover-video-remote-stop.gif", 
			  "images/selected-video-remote-stop.gif", mv);
			  
			forwardButton = createButton("video-viewer-remote-forward", "Advance frame",
			  "images/passive-video-remote-frameforward.gif", 
			  "images/rollover-video-remote-frameforward.gif", 
			  "images/selected-video-remote-frameforward.gif", mv);
			  
			finalFrameButton = createButton("video-viewer-remote-finalframe","Go to end",
			  "images/passive-video-remote-lastframe.gif", 
			  "images/rollover-video-remote-lastframe.gif", 
			  "images/selected-video-remote-lastframe.gif", mv);
			
			pauseButtonMin = createButton("video-viewer-remote-pause", "Pause/unpause video", "Pause/unpause", "images/passive-video-remote-play-min.gif", 						 
			  "images/rollover-video-remote-play-min.gif", 
			  "images/selected-video-remote-play-min.gif", mv);
			  
			minRemoteButton = createButton("minimize-maximize-remote-control", "Minimize video remote", 
			  "Minimize remote", "images/passive-video-remote-minimize.gif",    
			  "images/rollover-video-remote-minimize.gif", 
			  "images/selected-video-remote-minimize.gif", this);
			  
			minUpRemoteButton = createButton("minimize-maximize-remote-control", "Restore video remote",
			  "Restore remote", InsightConstants.PASSIVE_VIDEO_ICON, 
			  InsightConstants.ROLLOVER_VIDEO_ICON, 
			  InsightConstants.ROLLOVER_VIDEO_ICON, this);
			  
			volumeIncButton = createButton("video-viewer-remote-volume-inc", "Increase volume",
			  volumeIncPassive, volumeIncRollover, volumeIncSelected, mv);

			volumeDecButton = createButton("video-viewer-remote-volume-dec", "Decrease volume",
			  volumeDecPassive, volumeDecRollover, volumeDecSelected, mv);
		}

		// The volume indicator starts on the volumeLevel2 image and is sized to it.
		volumeIndicator = new JLabel(volumeLevel2);
		volumeIndicator.setSize(volumeLevel2.getIconWidth(),volumeLevel2.getIconHeight());
	}
}
