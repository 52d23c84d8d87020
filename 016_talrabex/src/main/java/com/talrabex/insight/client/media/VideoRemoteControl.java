/*
 * Builds the video form of the audio remote control: it loads video-specific colour, grip and
 * background icons, creates the video buttons, time labels and position bar, and lays them into
 * the content pane and the minimized panel. createComponents stores the icons in inherited fields,
 * then calls createButtons, then rebuilds both containers with the new components in a fixed child
 * order. createButtons casts the inherited mv field to VideoViewer and passes that viewer to the
 * transport and volume buttons and to the position-bar listener, while the minimize and restore
 * buttons get the remote itself. Button texts come either from resource bundle keys or from fixed
 * English strings, chosen by InsightConstants.USE_RESOURCE_BUNDLE.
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
 *	The remote control for the video viewer
 *
 */
public class VideoRemoteControl extends AudioRemoteControl {

   /**
    * Assigned to the inherited remoteColor field in createComponents; shared by every instance
    * because it is static.
    */
   public static final java.awt.Color VIDEO_REMOTE_COLOR = new java.awt.Color(204, 204, 254);

   /**
    * Loaded once when the class initializes; the grip, background and minimized background icons
    * are then shared by every instance.
    */
   public static final ImageIcon VIDEO_REMOTE_GRIP_ICON =
         CoreUtilities.getIcon("images/video-viewer-remote-grip.gif");

   public static final ImageIcon VIDEO_REMOTE_BG_ICON =
           CoreUtilities.getIcon("images/video-viewer-remote-background.gif");

   public static final ImageIcon VIDEO_REMOTE_BG_MIN_ICON =
           CoreUtilities.getIcon("images/video-viewer-remote-background-min.gif");

   /**
    * createButtons casts the inherited mv field to VideoViewer, so that field must hold a
    * VideoViewer by the time the components are built.
    */
   public VideoRemoteControl(JDesktopPane parentPane, StatusBar status, VideoViewer vv) {
      super(parentPane, status, vv);
   }

   protected void createComponents() {

      COMPONENT_CODE = "VideoRemoteControl";
      debugOut("in createComponents()");
        
      // These fields must be set before createButtons and before the background label below is
      // created, because that label reads bgIcon; reordering would build the remote with whatever
      // icons the fields held before.
      remoteColor = VIDEO_REMOTE_COLOR;
      remoteGripIcon = VIDEO_REMOTE_GRIP_ICON;
      bgIcon         = VIDEO_REMOTE_BG_ICON;
      minBgIcon      = VIDEO_REMOTE_BG_MIN_ICON;

      // The grip keeps the remote's current width but a fixed height of 18 pixels.
      controlGrip.setIcon(remoteGripIcon);
      controlGrip.setSize(getWidth(), 18);

      // Every component added below is created here, so this call must come before the add calls.
      createButtons();
      remoteBackground = new JLabel(bgIcon);

      // Clearing first makes the index comments below true: grip at 0 through background at 13.
      // Swing paints lower indexes on top, so the background added last stays behind every button
      // and label.
      getContentPane().removeAll();

      getContentPane().add(controlGrip);        //  index: 0
      getContentPane().add(firstFrameButton);   //  index: 1
      getContentPane().add(playButton);         //  index: 2
      getContentPane().add(stopButton);         //  index: 3
      getContentPane().add(forwardButton);      //  index: 4
      getContentPane().add(finalFrameButton);   //  index: 5
      getContentPane().add(minRemoteButton);    //  index: 6
      getContentPane().add(volumeIncButton);    //  index: 7
      getContentPane().add(volumeDecButton);    //  index: 8
      getContentPane().add(volumeIndicator);    //  index: 9
      getContentPane().add(mediaTimeLabel);     //  index: 10
      getContentPane().add(mediaDurationLabel); //  index: 11

      // The slider label lives inside positionSlider, and positionSlider goes in at index 0 of
      // barHolder so it is drawn above the progress bar added just before it.
      positionSlider.add(remoteSlider);

      barHolder.add(progressBar);
      barHolder.add(positionSlider, 0);
        
      getContentPane().add(barHolder);          //  index: 12
      getContentPane().add(remoteBackground);   //  index: 13

      // The minimized panel is rebuilt the same way: it is sized to the minimized background icon,
      // and the background is added last so it sits behind both buttons.
      minimizedRemote.removeAll();
      JLabel minRemoteBg = new JLabel(minBgIcon);
      minimizedRemote.setSize(minBgIcon.getIconWidth(), minBgIcon.getIconHeight());
      minimizedRemote.add(pauseButtonMin);            // index: 0
      minimizedRemote.add(minUpRemoteButton);         // index: 1
      minimizedRemote.add(minRemoteBg);               // index: 2

      // Fixed pixel offsets on the top edge: restore button at x 24, pause button at x 45, with
      // the background covering the panel from (0, 0).
      minUpRemoteButton.setLocation(24, 0);
      pauseButtonMin.setLocation(45, 0);
      minRemoteBg.setBounds(0, 0,
                            minBgIcon.getIconWidth(),
                            minBgIcon.getIconHeight());

      doLayout();

   }

   protected void createButtons() {

      // Throws ClassCastException if mv is not a VideoViewer; every viewer-bound button and the
      // position listener below use this cast reference.
      VideoViewer vv = (VideoViewer) mv;

      // Both time labels start as "00:00" in a fixed 50 by 15 pixel box using the shared remote
      // font and colour.
      mediaTimeLabel = new JLabel("00:00");
      mediaTimeLabel.setFont(REMOTE_FONT);
      mediaTimeLabel.setSize(50, 15);
      mediaTimeLabel.setForeground(POSITION_LABEL_TEXT_COLOR);

      mediaDurationLabel = new JLabel("00:00");
      mediaDurationLabel.setFont(REMOTE_FONT);
      mediaDurationLabel.setSize(50, 15);
      mediaDurationLabel.setForeground(POSITION_LABEL_TEXT_COLOR);

      // A null layout means children keep the sizes and positions set on them; the holder is 84 by
      // 9 pixels and transparent so the remote background shows through.
      barHolder = new JPanel(null);
      barHolder.setSize(84, 9);
      barHolder.setOpaque(false);

      // Sized to remoteSliderIcon, so that inherited icon must be loaded before this runs.
      remoteSlider = new JLabel(remoteSliderIcon);
      remoteSlider.setOpaque(false);
      remoteSlider.setSize(remoteSliderIcon.getIconWidth(),
                           remoteSliderIcon.getIconHeight());

      // Opaque grey bar with no size set here; it is added to barHolder in createComponents.
      progressBar = new JPanel();
      progressBar.setOpaque(true);
      progressBar.setBackground(new java.awt.Color(148, 149, 151));

      // Null layout and the same size as the slider label, so the panel frames exactly the slider
      // image.
      positionSlider = new JPanel(null);
      positionSlider.setOpaque(false);
      positionSlider.setSize(remoteSlider.getWidth(),
                             remoteSlider.getHeight());

      // One listener object is registered for both clicks and drags on barHolder, so presses and
      // motion over the whole bar reach the same listener, which is given the viewer, the slider
      // panel and this remote.
      PositionSliderListener psl = new PositionSliderListener(vv, positionSlider, this);
      barHolder.addMouseMotionListener(psl);
      barHolder.addMouseListener(psl);

      // Both branches create the same buttons with the same action names and images; only the text
      // differs, resource bundle keys here and literal English strings below. Calls with two text
      // arguments use a different createButton overload than calls with one.
      if (InsightConstants.USE_RESOURCE_BUNDLE) {

         firstFrameButton =
            createButton("video-viewer-remote-firstframe",
                         new ResourceBundleString[]{ new KeyString("T_GO_TO_BEGINNING") },
                         "images/passive-video-remote-firstframe.gif",
                         "images/rollover-video-remote-firstframe.gif",
                         "images/selected-video-remote-firstframe.gif", vv);

         playButton =
            createButton("video-viewer-remote-play",
                         new ResourceBundleString[]{ new KeyString("T_PLAY_VIDEO") },
                         new ResourceBundleString[]{ new KeyString("T_PLAY") },
                         "images/passive-video-remote-play.gif",
                         "images/rollover-video-remote-play.gif",
                         "images/selected-video-remote-play.gif", vv);

         stopButton =
            createButton("video-viewer-remote-stop",
                         new ResourceBundleString[]{new KeyString("T_STOP_VIDEO")},
                         new ResourceBundleString[]{new KeyString("T_STOP")},
                         "images/passive-video-remote-stop.gif",
                         "images/rollover-video-remote-stop.gif",
                         "images/selected-video-remote-stop.gif", vv);

         forwardButton =
            createButton("video-viewer-remote-forward",
                         new ResourceBundleString[]{ new KeyString("T_ADVANCE_FRAME") },
                         "images/passive-video-remote-frameforward.gif",
                         "images/rollover-video-remote-frameforward.gif",
                         "images/selected-video-remote-frameforward.gif", vv);

         finalFrameButton =
            createButton("video-viewer-remote-finalframe",
                         new ResourceBundleString[]{ new KeyString("T_GO_TO_END") },
                         "images/passive-video-remote-lastframe.gif",
                         "images/rollover-video-remote-lastframe.gif",
                         "images/selected-video-remote-lastframe.gif", vv);

         // The minimized pause button uses the small play images, not pause images.
         pauseButtonMin =
            createButton("video-viewer-remote-pause",
                         new ResourceBundleString[]{new KeyString("T_PAUSE_VIDEO")},
                         new ResourceBundleString[]{new KeyString("T_PAUSE")},
                         "images/passive-video-remote-play-min.gif",
                         "images/rollover-video-remote-play-min.gif",
                         "images/selected-video-remote-play-min.gif", vv);

         // This button and minUpRemoteButton share the action name
         // "minimize-maximize-remote-control" and pass this remote instead of the viewer as the
         // last argument.
         minRemoteButton =
            createButton("minimize-maximize-remote-control",
                         new ResourceBundleString[]{ new KeyString("T_MINIMIZE_VIDEO") },
                         new ResourceBundleString[]{ new KeyString("T_MINIMIZE_REMOTE") },
                         "images/passive-video-remote-minimize.gif",
                         "images/rollover-video-remote-minimize.gif",
                         "images/selected-video-remote-minimize.gif", this);

         // Uses the shared video icons from InsightConstants, reusing the rollover icon for the
         // selected state.
         minUpRemoteButton =
            createButton("minimize-maximize-remote-control",
                         new ResourceBundleString[]{ new KeyString("T_RESTORE_VIDEO_REMOTE") },
                         new ResourceBundleString[]{ new KeyString("T_RESTORE_REMOTE") },
                         InsightConstants.PASSIVE_VIDEO_ICON,
                         InsightConstants.ROLLOVER_VIDEO_ICON,
                         InsightConstants.ROLLOVER_VIDEO_ICON, this);

         // The volume buttons take their images from inherited icon fields rather than from paths.
         volumeIncButton =
            createButton("video-viewer-remote-volume-inc",
                         new ResourceBundleString[]{ new KeyString("T_INCREASE_VOLUME") },
                         volumeIncPassive, volumeIncRollover, volumeIncSelected, vv);
         volumeDecButton =
            createButton("video-viewer-remote-volume-dec",
                         new ResourceBundleString[]{ new KeyString("T_DECREASE_VOLUME") },
                         volumeDecPassive, volumeDecRollover, volumeDecSelected, vv);

      }
      else {

         // Same buttons as the branch above, with the texts given as fixed English strings.
         firstFrameButton =
            createButton("video-viewer-remote-firstframe",
                         "Go to beginning",
                         "images/passive-video-remote-firstframe.gif",
                         "images/rollover-video-remote-firstframe.gif",
                         "images/selected-video-remote-firstframe.gif", vv);

         playButton =
            createButton("video-viewer-remote-play",
                         "Play video",
                         "Play",
                         "images/passive-video-remote-play.gif",
                         "images/rollover-video-remote-play.gif",
                         "images/selected-video-remote-play.gif", vv);

         stopButton =
            createButton("video-viewer-remote-stop",
                         "Stop video",
                         "Stop",
                         "images/passive-video-remote-stop.gif",
                         "images/rollover-video-remote-stop.gif",
                         "images/selected-video-remote-stop.gif", vv);

         forwardButton =
            createButton("video-viewer-remote-forward",
                         "Advance frame",
                         "images/passive-video-remote-frameforward.gif",
                         "images/rollover-video-remote-frameforward.gif",
                         "images/selected-video-remote-frameforward.gif", vv);

         finalFrameButton =
            createButton("video-viewer-remote-finalframe",
                         "Go to end",
                         "images/passive-video-remote-lastframe.gif",
                         "images/rollover-video-remote-lastframe.gif",
                         "images/selected-video-remote-lastframe.gif", vv);

         pauseButtonMin =
            createButton("video-viewer-remote-pause",
                         "Pause/unpause video",
                         "Pause/unpause",
                         "images/passive-video-remote-play-min.gif",
                         "images/rollover-video-remote-play-min.gif",
                         "images/selected-video-remote-play-min.gif", vv);

         minRemoteButton =
            createButton("minimize-maximize-remote-control",
                         "Minimize video remote",
                         "Minimize remote",
                         "images/passive-video-remote-minimize.gif",
                         "images/rollover-video-remote-minimize.gif",
                         "images/selected-video-remote-minimize.gif", this);

         minUpRemoteButton =
            createButton("minimize-maximize-remote-control",
                         "Restore video remote",
                         "Restore remote",
                         InsightConstants.PASSIVE_VIDEO_ICON,
                         InsightConstants.ROLLOVER_VIDEO_ICON,
                         InsightConstants.ROLLOVER_VIDEO_ICON, this);

         volumeIncButton =
            createButton("video-viewer-remote-volume-inc",
                         "Increase volume",
                         volumeIncPassive, volumeIncRollover, volumeIncSelected, vv);
         volumeDecButton =
            createButton("video-viewer-remote-volume-dec",
                         "Decrease volume",
                         volumeDecPassive, volumeDecRollover, volumeDecSelected, vv);
      }

      // The volume indicator starts out showing volumeLevel2 and is sized to that icon.
      volumeIndicator = new JLabel(volumeLevel2);
      volumeIndicator.setSize(volumeLevel2.getIconWidth(),
                              volumeLevel2.getIconHeight());
   }
}
