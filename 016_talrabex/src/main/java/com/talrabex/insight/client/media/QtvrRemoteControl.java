/*
 * Builds the QTVR version of the audio remote: it swaps in its own colour, grip and background
 * images, creates zoom, hot-spot, volume and minimize buttons, and places every part at fixed
 * pixel positions. The constructor hands the viewer to the superclass and then calls
 * createComponents. createComponents calls createButtons before it adds anything, because that
 * call creates the buttons and the bar panels it adds, and it calls doLayout last. The zoom,
 * hot-spot and volume buttons are given the viewer, while the minimize and restore buttons are
 * given this remote.
 */
package com.talrabex.insight.client.media;

import com.talrabex.insight.client.InsightConstants;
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
 * QtvrRemoteControl manages and creates the QTVR remote control.
 */
public class QtvrRemoteControl
    extends AudioRemoteControl
{

	/** Constants */
    public static final Color QTVR_REMOTE_COLOR          = new Color(150, 234, 151);

    /**
     * These icons are loaded once, when the class loads, and every instance shares them.
     */
    public static final ImageIcon QTVR_REMOTE_GRIP_ICON  =
        CoreUtilities.getIcon("images/qtvr-viewer-remote-grip.gif");
    public static final ImageIcon QTVR_REMOTE_BG_ICON    =
        CoreUtilities.getIcon("images/qtvr-viewer-remote-background.gif");
    /**
     * The minimized panel is sized to this image's width and height.
     */
    public static final ImageIcon QTVR_REMOTE_BG_MIN_ICON=
        CoreUtilities.getIcon("images/qtvr-viewer-remote-background-min.gif");
    
    public static final boolean ENABLE_BACK_BUTTON       = false;
    /**
     * This flag only controls whether dispatchMouseExitEvents reaches the hot-spot button; the
     * button is created and added either way.
     */
    public static final boolean ENABLE_HOT_SPOTS_BUTTON  = true;

    protected JButton backButton         = null;
    /**
     * These buttons stay null until createButtons assigns them, so doLayout and
     * dispatchMouseExitEvents must not run before it.
     */
    protected JButton showHotSpotsButton = null;
    protected JButton zoomOutButton      = null;
    protected JButton zoomInButton       = null;

    /** Constructor. */
    public QtvrRemoteControl(JDesktopPane parentPane, StatusBar status, QtvrViewer qtvr)
    {
       super(parentPane, status, qtvr);

       // This call needs the superclass state, such as controlGrip and minimizedRemote, so it can
       // only come after super.
       createComponents();
    }

    /** Creates each button for the QTVR remote and lays it out. */
    public void createComponents()
    {
      COMPONENT_CODE = "QtvrRemoteControl";

      debugOut("in createComponents() " + hashCode(), 3);
	
      // These assignments replace the inherited appearance fields, so the grip and background
      // built below use the QTVR images.
      remoteColor     = QTVR_REMOTE_COLOR;
      remoteGripIcon  = QTVR_REMOTE_GRIP_ICON;
      bgIcon          = QTVR_REMOTE_BG_ICON;
      minBgIcon       = QTVR_REMOTE_BG_MIN_ICON;
	
      controlGrip.setIcon(remoteGripIcon);
      // The grip spans the remote's full width and is 18 px tall.
      controlGrip.setSize(getWidth(), 18);
	
      // This call must come before the adds below, since it creates barHolder, progressBar and
      // every button they use.
      createButtons();

      remoteBackground = new JLabel(bgIcon);

      // clears the content pane
      getContentPane().removeAll();

      // The content pane was just emptied, so the components added from here on are the only ones
      // on it.
      getContentPane().add(controlGrip);

      getContentPane().add(showHotSpotsButton);
      getContentPane().add(zoomOutButton);
      getContentPane().add(zoomInButton);
      getContentPane().add(minRemoteButton);
      getContentPane().add(volumeIncButton);
      getContentPane().add(volumeDecButton);
      getContentPane().add(volumeIndicator);

      // The bar goes inside the 84x9 holder, and the holder is what gets positioned on the remote.
      barHolder.add(progressBar);
      getContentPane().add(barHolder);
      // The background is added last, giving it the highest index. Swing paints that index first,
      // so the background sits beneath the buttons and the bar.
      getContentPane().add(remoteBackground);

      // adds the minimized remote
      minimizedRemote.removeAll();
      JLabel minRemoteBG = new JLabel(minBgIcon);
      // The minimized panel takes exactly the size of its background image.
      minimizedRemote.setSize(minBgIcon.getIconWidth(), minBgIcon.getIconHeight());
      minimizedRemote.add(minUpRemoteButton); 
      // Adding the background after the restore button keeps it behind that button.
      minimizedRemote.add(minRemoteBG);  
      minUpRemoteButton.setLocation(24, 0); 
      minRemoteBG.setBounds(0, 0, minBgIcon.getIconWidth(), minBgIcon.getIconHeight()); 

      // Only positions are set here; doLayout works out the coordinates.
      doLayout();
    }

    /** Lays out the buttons, volume indicator, progress bar and background of the remote. */
    public void doLayout()
    {
       // Button slots sit one button width plus an 8 px gap apart. For example, with buttonWidth
       // 20 and buttonStartX 10 the step is 28, so zoom in lands at x 38, zoom out at 76 (slot 2
       // plus an extra 10) and hot spots at 122 (slot 4).
       int buttonWidthAndPadding = buttonWidth + 8;

       zoomInButton.setLocation(buttonStartX + 1 * buttonWidthAndPadding, buttonStartY+remoteTop);
       zoomOutButton.setLocation(buttonStartX + 2 * buttonWidthAndPadding + 10, buttonStartY+remoteTop);
       showHotSpotsButton.setLocation(buttonStartX + 4 * buttonWidthAndPadding, buttonStartY+remoteTop);

       // The volume row sits 5 px below remoteTop. It uses slots 1 to 3: decrease at slot 1, the
       // indicator in the middle at slot 2, and increase at slot 3.
       volumeDecButton.setLocation(buttonStartX + 1 * buttonWidthAndPadding, remoteTop + 5);
       volumeIncButton.setLocation(buttonStartX + 3 * buttonWidthAndPadding, remoteTop + 5);
       volumeIndicator.setLocation(buttonStartX + 2 * buttonWidthAndPadding, remoteTop + 5);

       // This centres a label of currentPositionLabelWidth inside 135 px. A label 55 px wide, for
       // example, gives (135-55)/2 = 40.
       positionLabelX = (135 - currentPositionLabelWidth) / 2;
       // Unlike the buttons, the bar holder's position is fixed and is not shifted by remoteTop.
       barHolder.setLocation(26,78);

       minRemoteButton.setLocation(62, 72+remoteTop); 
       // The background starts at remoteTop and takes the size of its image.
       remoteBackground.setBounds(0, remoteTop, bgIcon.getIconWidth(), bgIcon.getIconHeight());
   }

 /**
  * If enabled set the hot spot button otherwise disable.
  *
  * @param  enableShowHotSpots   true - enable the button, false - disable it
  */
  public void setShotHotSpotsEnabled(boolean enableShowHotSpots)
  {
     // The null check lets this method run before createButtons without failing.
     if(showHotSpotsButton != null) {
        showHotSpotsButton.setEnabled(enableShowHotSpots);
     }
  }

  /**
   * Creates the buttons of the QTVR remote.
   */
   protected void createButtons() {
      debugOut("in createButtons()", 3);

      // The cast throws a ClassCastException if the inherited viewer field is not a QtvrViewer.
      QtvrViewer qtvr = (QtvrViewer)mv;

      // The holder has no layout manager, so its child is not sized or placed by a layout.
      barHolder = new JPanel(null);
      barHolder.setSize(84,9);
      barHolder.setOpaque(false);
      progressBar = new JPanel();
      progressBar.setOpaque(true);
      progressBar.setBackground(new Color(148, 149, 151));
	
      // Both branches build the same buttons with the same action names and images. The first
      // branch takes its text from resource-bundle keys, and the second uses fixed English
      // strings.
      if(InsightConstants.USE_RESOURCE_BUNDLE)
      {
         showHotSpotsButton = createButton ("qtvr-viewer-remote-show-hot-spots", 
               new ResourceBundleString[]{new KeyString("T_SHOW_HOT_SPOTS")},
               "images/passive-qtvr-remote-show-hot-spots.gif",
               "images/rollover-qtvr-remote-show-hot-spots.gif",
               "images/selected-qtvr-remote-show-hot-spots.gif",
                qtvr);
         
         zoomOutButton      =  createButton("qtvr-viewer-remote-zoom-out",
                new ResourceBundleString[]{new KeyString("T_ZOOM_OUT")}, 
                "images/passive-reduce.gif", "images/rollover-reduce.gif",
                "images/selected-reduce.gif", qtvr);
         
         zoomInButton       = createButton( "qtvr-viewer-remote-zoom-in",
                 new ResourceBundleString[]{new KeyString("T_ZOOM_IN")}, 
                 "images/passive-enlarge.gif", "images/rollover-enlarge.gif",
                 "images/selected-enlarge.gif",
             qtvr);
         
         // The minimize and restore buttons share one action name, and both are given this remote
         // rather than the viewer.
         minRemoteButton = createButton("minimize-maximize-remote-control",
                 new ResourceBundleString[]{new KeyString("T_MINIMIZE_QTVR_REMOTE")},
                 new ResourceBundleString[]{new KeyString("T_MINIMIZE_REMOTE")},
                 "images/passive-mvi-remote-minimize.gif", 
                 "images/rollover-mvi-remote-minimize.gif",
                 "images/selected-mvi-remote-minimize.gif",
                 this);
         // The restore button uses the rollover icon for both its rollover and selected states.
         minUpRemoteButton = createButton("minimize-maximize-remote-control",
                 new ResourceBundleString[]{new KeyString("T_RESTORE_QTVR_REMOTE")},
                 new ResourceBundleString[]{new KeyString("T_RESTORE_REMOTE")},
                 InsightConstants.PASSIVE_QTVR_ICON, 
                 InsightConstants.ROLLOVER_QTVR_ICON,
                 InsightConstants.ROLLOVER_QTVR_ICON,
                 this);
         volumeIncButton = createButton("qtvr-viewer-remote-volume-inc",
                 new ResourceBundleString[]{new KeyString("T_INCREASE_VOLUME")},
                 volumeIncPassive, 
                 volumeIncRollover,
                 volumeIncSelected,
                 qtvr);
         volumeDecButton = createButton("qtvr-viewer-remote-volume-dec",
                 new ResourceBundleString[]{new KeyString("T_DECREASE_VOLUME")},
                 volumeDecPassive, 
                 volumeDecRollover,
                 volumeDecSelected,
                 qtvr);
         // The volume indicator starts with the volumeLevel2 image. It is sized to that image,
         // because doLayout only sets its location.
         volumeIndicator      = new JLabel(volumeLevel2);
         volumeIndicator.setSize(volumeLevel2.getIconWidth(), volumeLevel2.getIconHeight()); 
      } 
      else {
         showHotSpotsButton = createButton ("qtvr-viewer-remote-show-hot-spots", "Show Hot Spots",
               "images/passive-qtvr-remote-show-hot-spots.gif",
               "images/rollover-qtvr-remote-show-hot-spots.gif",
               "images/selected-qtvr-remote-show-hot-spots.gif",
                qtvr);
         
         zoomOutButton      =  createButton("qtvr-viewer-remote-zoom-out", 
                "Zoom out", "images/passive-reduce.gif", "images/rollover-reduce.gif",
                "images/selected-reduce.gif", qtvr);
         
         zoomInButton       = createButton( "qtvr-viewer-remote-zoom-in", 
                 "Zoom in", "images/passive-enlarge.gif", "images/rollover-enlarge.gif",
                 "images/selected-enlarge.gif", qtvr);
         
         minRemoteButton = createButton("minimize-maximize-remote-control", 
                 "Minimize multi-view image remote", "Minimize remote", 
                 "images/passive-mvi-remote-minimize.gif", 
                 "images/rollover-mvi-remote-minimize.gif",
                 "images/selected-mvi-remote-minimize.gif", this);
         minUpRemoteButton = createButton("minimize-maximize-remote-control", 
                 "Restore multi-view image remote", "Restore remote", 
                 InsightConstants.PASSIVE_QTVR_ICON, 
                 InsightConstants.ROLLOVER_QTVR_ICON,
                 InsightConstants.ROLLOVER_QTVR_ICON, this);
         volumeIncButton = createButton("qtvr-viewer-remote-volume-inc", 
                 "Increase volume", volumeIncPassive, volumeIncRollover,
                 volumeIncSelected, qtvr);
         volumeDecButton = createButton("qtvr-viewer-remote-volume-dec", 
                 "Decrease volume", volumeDecPassive, volumeDecRollover,
                 volumeDecSelected, qtvr);
         volumeIndicator      = new JLabel(volumeLevel2);
         volumeIndicator.setSize(volumeLevel2.getIconWidth(), volumeLevel2.getIconHeight()); 
      }
   } 

/**
 * mouse exit handling
 */
   protected void dispatchMouseExitEvents()
   {
         // Each button gets a synthetic MOUSE_EXITED event with zero coordinates and no modifiers,
         // which clears any rollover highlight left on it. The hot-spot button gets one only when
         // ENABLE_HOT_SPOTS_BUTTON is true.
         if(ENABLE_HOT_SPOTS_BUTTON)
             showHotSpotsButton.dispatchEvent(new MouseEvent(showHotSpotsButton, MouseEvent.MOUSE_EXITED,
                     System.currentTimeMillis(), 0, 0, 0, 0, false));

         zoomOutButton.dispatchEvent(new MouseEvent(zoomOutButton, MouseEvent.MOUSE_EXITED,
                     System.currentTimeMillis(), 0, 0, 0, 0, false));

         zoomInButton.dispatchEvent(new MouseEvent(zoomInButton, MouseEvent.MOUSE_EXITED,
                    System.currentTimeMillis(), 0, 0, 0, 0, false));
         minRemoteButton.dispatchEvent(new MouseEvent(minRemoteButton, MouseEvent.MOUSE_EXITED,
                     System.currentTimeMillis(), 0, 0, 0, 0, false));

         volumeIncButton.dispatchEvent(new MouseEvent(volumeIncButton, MouseEvent.MOUSE_EXITED,
                     System.currentTimeMillis(), 0, 0, 0, 0, false));
         volumeDecButton.dispatchEvent(new MouseEvent(volumeDecButton, MouseEvent.MOUSE_EXITED,
                     System.currentTimeMillis(), 0, 0, 0, 0, false));
         minUpRemoteButton.dispatchEvent(new MouseEvent(minUpRemoteButton, MouseEvent.MOUSE_EXITED,
                     System.currentTimeMillis(), 0, 0, 0, 0, false));
   }
  
}
