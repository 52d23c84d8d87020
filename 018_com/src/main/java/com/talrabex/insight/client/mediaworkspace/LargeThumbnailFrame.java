/*
 * Hosts a ControlPanelThumbnail showing the current viewer's large thumbnail in a small palette
 * window that appears only when that viewer qualifies. Visibility is tracked in sizedToInvisible
 * rather than by hiding the component: a "hidden" frame stays shown but is sized 0x0. Minimizing
 * also shrinks the frame to 0x0 and places minimizedWindow, which holds a label and the restore
 * button, into the status bar. Both buttons send MINIMIZE_COMMAND, so actionPerformed toggles
 * between the two modes. The thumbnail subclass calls checkVisibility after each viewer or
 * resolution change, which routes through the two-argument setVisible.
 */
package com.talrabex.insight.client.mediaworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.client.media.MediaViewer;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

/**
 * A palette window showing the large thumbnail of the current media viewer.
 * It can be minimized into the status bar.
 */
public class LargeThumbnailFrame
    extends MediaWorkspacePaletteWindow
    implements MouseMotionListener, MouseListener, ActionListener
{
    //~ Static fields/initializers ---------------------------------------------

    public static final String MINIMIZE_COMMAND = "thumbnail-window-control-minimize";

    /**
     * Adds 3 pixels in the control background colour on the left and right. It is used on both
     * minimizedLabel and restoreButton to pad them apart inside the minimized panel.
     */
    public static final Border BUTTON_BORDER =
        new MatteBorder(0, 3, 0, 3, CollectionConfiguration.CONTROL_BACKGROUND);

    /**
     * Logs at Debug.MEDIUM, with each message prefixed by "LargeThumbnailFrame: ".
     */
    public static void debugOut(String s) {
        debugOut(s, Debug.MEDIUM);
    }

    public static void debugOut(String s, int level) {
        Debug.debugOut(new StringBuffer().append("LargeThumbnailFrame: ").append(s).toString(), level);
    }

    //~ Instance fields --------------------------------------------------------

    /**
     * This will serve as the container whenever the thumbnail window is minimized
     */
    protected JPanel minimizedWindow;

    /**
     * Displayed when the window becomes minimized
     */
    protected JLabel minimizedLabel = new JLabel();

    /**
     * The minimize button sits on the title grip and the restore button lives in the status-bar
     * panel. Both send MINIMIZE_COMMAND to this frame.
     */
    protected JButton minimizeButton;
    protected JButton restoreButton;

    /**
     * The thumbnail view
     */
    public ControlPanelThumbnail thumbnail;

    /**
     * A reference to an available status bar that we can use
     */
    protected StatusBar statusBar;

    /**
     * sizedToInvisible is true while the frame is logically hidden at 0x0. isMinimized is true
     * while the frame is represented in the status bar.
     */
    protected boolean sizedToInvisible = false;
    protected boolean isMinimized = false;
    protected MediaWorkspace mediaWorkspace;

    //~ Constructors -----------------------------------------------------------

    /**
     * Creates a new LargeThumbnailFrame object.
     */
    public LargeThumbnailFrame(MediaWorkspace mediaWorkspace) {
        // The desktop is passed to the superclass; the constructor later reads parentPane to
        // position the frame.
        super(mediaWorkspace.getDesktop());
        this.mediaWorkspace = mediaWorkspace;
        statusBar = this.mediaWorkspace.getStatusBar();

        // Takes its icon from the UIManager key and has no rollover or pressed icon.
        minimizeButton =
            SimpleComponent.createImageButton(
                UIManager.getIcon("InsightInternalWindow.minimizeIcon"), (ImageIcon)null, (ImageIcon)null, MINIMIZE_COMMAND, null, this);

        // Sharing the minimize command is intended; actionPerformed decides the direction from
        // isMinimized.
        restoreButton =
            SimpleComponent.createImageButton(
                InsightInternalWindow.PASSIVE_RESTORE_ICON,
                InsightInternalWindow.ROLLOVER_RESTORE_ICON,
                (ImageIcon)null,
                MINIMIZE_COMMAND,
                null,
                this);

        //#T_RESTORE_THE_THUMBNAIL_WINDOW#

        CaptionListener clThumbnailFrame;

        // Each caption text is either a resource-bundle key or a fixed English string, chosen by
        // USE_RESOURCE_BUNDLE.
        if (InsightConstants.USE_RESOURCE_BUNDLE) {
            clThumbnailFrame =
                new CaptionListener(statusBar, new ResourceBundleString[] { new KeyString("T_RESTORE_THE_THUMBNAIL_WINDOW")});
        }
        else {
            clThumbnailFrame = new CaptionListener(statusBar, "Restore the thumbnail window");
        }

        // The same variable is reassigned for each button, so every button keeps its own listener
        // instance.
        restoreButton.addMouseListener(clThumbnailFrame);

        //#T_MINIMIZE_THE_THUMBNAIL_WINDOW#

        if (InsightConstants.USE_RESOURCE_BUNDLE) {
            clThumbnailFrame =
                new CaptionListener(statusBar, new ResourceBundleString[] { new KeyString("T_MINIMIZE_THE_THUMBNAIL_WINDOW")});
        }
        else {
            clThumbnailFrame = new CaptionListener(statusBar, "Minimize the thumbnail window");
        }

        minimizeButton.addMouseListener(clThumbnailFrame);

        // A left-aligned FlowLayout with zero gaps puts the label and the restore button side by
        // side, padded only by BUTTON_BORDER.
        minimizedWindow = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        minimizedWindow.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
        minimizedWindow.setOpaque(true);

        // Replaces the JLabel created by the field initializer.
        if (InsightConstants.USE_RESOURCE_BUNDLE) {
            //#T_THUMBNAIL#
            minimizedLabel = new LocaleAwareJLabel(new ResourceBundleString[] { new KeyString("T_THUMBNAIL")
                });
        }
        else {
            minimizedLabel = new JLabel("Thumbnail");
        }

        minimizedLabel.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
        minimizedLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
        minimizedLabel.setBorder(BUTTON_BORDER);
        restoreButton.setBorder(BUTTON_BORDER);

        // The thumbnail is SIZES[1].width wide and shows the viewer's large thumbnail instead of
        // the default one.
        thumbnail =
            new ControlPanelThumbnail(statusBar, InsightConstants.SIZES[1].width)
                {
                    //set the retriever
                    public ImageIcon retrieveThumbnail(MediaViewer viewer) {
                        return viewer.getLargeThumbnail();
                    }

                    // Each viewer or resolution change re-runs checkVisibility with viewerClosing
                    // set to false.
                    public void setMediaView(MediaViewer viewer) {
                        super.setMediaView(viewer);
                        LargeThumbnailFrame.this.checkVisibility(viewer, false);
                    }

                    public void resolutionChanged(MediaViewer viewer) {
                        super.resolutionChanged(viewer);
                        LargeThumbnailFrame.this.checkVisibility(viewer, false);
                    }

                    public void imageViewerClosing(MediaViewer viewer) {
                        super.mediaViewerClosing(viewer);
                        // Passing true makes willDisplay false, so the frame is sized away when
                        // its viewer closes.
                        LargeThumbnailFrame.this.checkVisibility(viewer, true);
                    }
                };

        Container contentPane = getContentPane();

        // Inserting at index 0 puts the minimize button first in the content pane's z-order.
        contentPane.add(minimizeButton, 0);

        // controlGrip comes from the superclass; it gets the window title and a caption listener
        // for moving the window.
        if (InsightConstants.USE_RESOURCE_BUNDLE) {
            //#T_MOVE_THE_THUMBNAIL_WINDOW#
            clThumbnailFrame =
                new CaptionListener(statusBar, new ResourceBundleString[] { new KeyString("T_MOVE_THE_THUMBNAIL_WINDOW")});
            ((LocaleAwareJLabel)controlGrip).setText(new ResourceBundleString[] { new KeyString("T_THUMBNAIL")});
        }
        else {
            clThumbnailFrame = new CaptionListener(statusBar, "Move the thumbnail window");
            controlGrip.setText("Thumbnail");
        }

        controlGrip.setForeground(CollectionConfiguration.TEXT_COLOR);
        controlGrip.addMouseListener(clThumbnailFrame);

        contentPane.add(thumbnail);

        // This goes through the one-argument override with isMinimized still false. The frame is
        // sized to SIZES[1] plus 10 by 30 and laid out, so the getWidth() and getHeight() calls
        // below see the real size.
        setVisible(true);

        int locY;

        // The frame sits 10 pixels above the control panel's top edge. For example, a panel at
        // y=600 and a frame 130 high give locY=460. Without a control panel, it sits 320 pixels
        // above the bottom of the parent pane.
        if (mediaWorkspace.getControlPanel() != null) {
            locY = mediaWorkspace.getControlPanel().getY() - getHeight() - 10;
        }
        else {
            locY = parentPane.getHeight() - getHeight() - 320;
        }

        // Clamping keeps the frame from starting above the desktop's top edge.
        if (locY < 0) {
            locY = 0;
        }

        // Right edge, above the control panel
        setLocation(parentPane.getWidth() - getWidth() - 30, locY);
    }

    //~ Methods ----------------------------------------------------------------

    // Moves the window into the status bar as a small panel
    public void minimize() {
        // Clears rollover on both buttons so that neither shows its rollover icon when it appears
        // in its new place.
        unrolloverButtons();
        // The panel is rebuilt on every call and given its preferred width at a fixed height of
        // 18.
        minimizedWindow.removeAll();
        minimizedWindow.add(minimizedLabel);
        minimizedWindow.add(restoreButton);
        minimizedWindow.setSize(minimizedWindow.getPreferredSize().width, 18);

        // Shrinks the frame and adds the panel to the status bar before laying the panel out in
        // its new parent.
        setVisible(true, true);
        minimizedWindow.doLayout();
    }

    public void restore() {
        // Because isMinimized was true, this removes the status-bar panel and restores the frame's
        // full size.
        setVisible(true, false);
    }

    protected void unrolloverButtons() {
        minimizeButton.getModel().setRollover(false);
        restoreButton.getModel().setRollover(false);
    }

    public void checkVisibility(MediaViewer viewer, boolean viewerClosing) {
        boolean isTooLarge;
        boolean willDisplay;

        // Shown only when the viewer is not closing, its resolution reaches the threshold and a
        // large thumbnail exists.
        isTooLarge =
            viewer.getResolution() >= CollectionConfiguration.LARGE_THUMBNAIL_THRESHOLD;

        // For example, a resolution equal to LARGE_THUMBNAIL_THRESHOLD with a non-null large
        // thumbnail shows the frame. The same viewer while closing, or with no thumbnail, hides
        // it.
        willDisplay = (!viewerClosing && isTooLarge && (viewer.getLargeThumbnail() != null));

        // Set Visibility handles sizing.  If it's not visible, it is sized at 0,0.
        setVisible(willDisplay);

        // Raising happens only when the frame is shown, so a hidden 0x0 frame is never brought to
        // the front.
        if (willDisplay) {
            toFront();
        }
    }

    /**
     * Keeps the current mode, so while minimized this shows or hides the status-bar panel rather
     * than the frame.
     */
    public void setVisible(boolean visApp) {
        setVisible(visApp, isMinimized);
    }

    /**
     * visApp records logical visibility and isMinimize chooses between the frame and the
     * status-bar panel. Sizing to 0x0 stands in for hiding.
     */
    public void setVisible(boolean visApp, boolean isMinimize) {
        boolean currentlyVisible = !sizedToInvisible;
        boolean wasMinimized = isMinimized;

        // Save the mode that we are setting
        // for later use in isVisible.
        sizedToInvisible = !visApp;
        isMinimized = isMinimize;

        if (!isMinimized) {
            // Leaving minimized mode takes the panel back out of the status bar.
            if (wasMinimized) {
                //removed the minimized portion.
                statusBar.removeControlPanel(minimizedWindow);
            }

            if (visApp) {
                setSize(
                    InsightConstants.SIZES[1].width + 10,
                    InsightConstants.SIZES[1].height + 30);
                doLayout();
            }
            else {
                setSize(0, 0);
            }
        }
        // minimized
        else {
            // Only the transition into minimized shrinks the frame; repeated minimized calls leave
            // its size alone.
            if (!wasMinimized) {
                // It was just minimized, now just size to nil.
                setSize(0, 0);
            }

            if (visApp) {
                statusBar.addControlPanel(minimizedWindow);
            }
            else {
                statusBar.removeControlPanel(minimizedWindow);
            }
        }
    }

    public boolean isVisible() {
        // A frame sized away reports false. A minimized but logically visible frame still reports
        // true, even though it is 0x0.
        return (super.isVisible() && !sizedToInvisible);
    }

    /**
     * Returns the status bar used by this window
     */
    public StatusBar getStatusBar() {
        return statusBar;
    }

    public ControlPanelThumbnail getThumbnail() {
        return thumbnail;
    }

    /**
     * Creates a borderless image button with the given icons and action command.
     */
    protected JButton createImageButton(ImageIcon passiveImage, ImageIcon rolloverImage, ImageIcon disabledIcon, String command,
        ActionListener listener) {
        JButton cmResult = new JButton(passiveImage);
        cmResult.setRolloverIcon(rolloverImage);
        cmResult.setPressedIcon(disabledIcon);
        cmResult.setFocusPainted(false);
        cmResult.setContentAreaFilled(false);
        cmResult.setActionCommand(command);
        cmResult.addActionListener(listener);
        // The frame also receives this button's mouse events.
        cmResult.addMouseListener(this);
        cmResult.setMargin(new Insets(0, 0, 0, 0));
        cmResult.setBorderPainted(false);
        cmResult.setContentAreaFilled(false);
        cmResult.setBorder(null);

        return cmResult;
    }

    public void doLayout() {
        super.doLayout();

        // The grip is a strip 18 pixels high across the full frame width.
        controlGrip.setBounds(0, 0, getWidth(), 18);

        // Right-aligns the button inside the grip's right inset and centres it vertically. For
        // example, a grip 200 wide with a right inset of 2 and a 14x12 button gives x=184, y=3.
        minimizeButton.setLocation(
            controlGrip.getWidth() - controlGrip.getInsets().right - minimizeButton.getWidth(),
            (controlGrip.getHeight() - minimizeButton.getHeight()) / 2);

        // Starts 2 pixels below the grip. Its height of SIZES[1].height+10 ends at
        // SIZES[1].height+30, matching the frame height set in setVisible.
        thumbnail.setBounds(0, 20, InsightConstants.SIZES[1].width + 10, InsightConstants.SIZES[1].height + 10);
    }

    public void actionPerformed(ActionEvent ae) {
        // The comparison ignores case, and both buttons send this command, so each press flips the
        // frame between minimized and restored.
        if (ae.getActionCommand().equalsIgnoreCase(MINIMIZE_COMMAND)) {
            if (isMinimized) {
                restore();
            }
            else {
                minimize();
            }
        }
    }
}
