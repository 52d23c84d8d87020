package com.talrabex.insight.client.presentation;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.DeadMouseAdapter;
import com.talrabex.insight.client.DeadMouseMotionAdapter;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.LocaleAwareJButton;
import com.talrabex.insight.client.LocaleAwareJComboBox;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.client.RolloverButton;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.client.mediaworkspace.CaptionListener;
import com.talrabex.insight.client.mediaworkspace.InsightInternalWindow;
import com.talrabex.insight.client.mediaworkspace.LargeThumbnailFrame;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspacePaletteWindow;
import com.talrabex.insight.client.mediaworkspace.StatusBar;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.ValueString;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.RepaintManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

/**
 * PresentationWindow is the media workspace palette window that shows and edits the
 * thumbnails of a Presentation.
 */
public class PresentationWindow extends MediaWorkspacePaletteWindow implements ActionListener, ItemListener
{
    //////// CONSTANTS ////////////////////////////////////////////////////////
    /** The icon displayed for the passive state minimize button. */
    public static final ImageIcon PASSIVE_MINIMIZE_ICON = CoreUtilities.getIcon("images/passive-presentation-minimize.gif");

    /** The icon displayed for the rollover state minimize button. */
    public static final ImageIcon ROLLOVER_MINIMIZE_ICON = CoreUtilities.getIcon("images/rollover-presentation-minimize.gif");

    /** The icon displayed for the passive state resize control. */
    public static final ImageIcon PASSIVE_SIZE_CONTROL = CoreUtilities.getIcon("images/passive-window-size-control.gif");

    /** The icon displayed for the rollover state resize control. */
    public static final ImageIcon ROLLOVER_SIZE_CONTROL = CoreUtilities.getIcon("images/rollover-window-size-control.gif");

    /** The command to be invoked when clicking the Save button (yet not closing the Presentation). */
    public static final String SAVE_COMMAND = "save";

    /** The command to be invoked when clicking the Close button. */
    public static final String CLOSE_COMMAND = "close";

    /** The command to be invoked when clicking the Save button and closing the Presentation. */
    public static final String SAVE_AND_CLOSE_COMMAND = "save-and-close";

    /** The data command. */
    public static final String DATA_COMMAND = "data";

    /** The border displayed around the PresentationViewer. */
    public static final Border VIEWER_BORDER = new MatteBorder(5, 5, 5, 5, CollectionConfiguration.CONTROL_BACKGROUND);

    /** The spacing between the buttons or JComboBox within the bottom panel of the PresentationWindow. */
    public static final int SPACING = 2;

    /** The starting width of new PresentationWindow. */
    public static final int PRESENTATION_WINDOW_WIDTH = 274;

    /** The chrome height, in pixels, of the viewer-excluded portion of the PresentationWindow. */
    public static final int PRESENTATION_WINDOW_CHROME = VIEWER_BORDER.getBorderInsets(null).top + VIEWER_BORDER.getBorderInsets(null).bottom + 4;

    /** The pixel height of a default thumbnail image. */
    public static final int PRESENTATION_WINDOW_IMAGE = 115;

    /** The height of the upper portion the the InsightInternalWindow that displays the presentation name and group. */
    public static final int PRESENTATION_GRIP_HEIGHT_DEFAULT = 33;

    /** The minimum width of the PresentationWindow, in pixels. */
    public static final int MINIMUM_WIDTH = 148;

    /** The minimum height of the PresentationWindow, in pixels. */
    public static final int MINIMUM_HEIGHT = 208;

    /** The command for minimizing the PresentationWindow. */
    public static final String MINIMIZE_COMMAND = "presentation-window-control-minimize";

    /** The text used to denote hiding hyperlink icons. */
    public static final String LINK_MODE_HIDE_COMMAND = "Hide link icons.";
    /** The text used to denote hiding hyperlink icons. */
    public static final ResourceBundleString[] LINK_MODE_HIDE = new ResourceBundleString[]{new KeyString("T_HIDE_LINK_ICONS")};

    /** The text used to denote showing hyperlink icons. */
    public static final String LINK_MODE_SHOW_COMMAND = "Show link icons.";
    /** The text used to denote showing hyperlink icons. */
    public static final ResourceBundleString[] LINK_MODE_SHOW = new ResourceBundleString[]{new KeyString("T_SHOW_LINK_ICONS")};

    /** The text used to denote showing hyperlink icons and opening annotations upon thumbnail load. */
    public static final String LINK_MODE_OPEN_COMMAND = "Open annotations & show link icons.";
    /** The text used to denote showing hyperlink icons and opening annotations upon thumbnail load. */
    public static final ResourceBundleString[] LINK_MODE_OPEN = new ResourceBundleString[]{new KeyString("T_OPEN_ANNOTATIONS")};

    //////// IVARS ////////////////////////////////////////////////////////////
    /** Anchor back into the InsightInternalWindow's parent Presentation. */
    protected Presentation presentation;

    /** The scrollable list of PresentationThumbnails representing the MultiGroup. */
    protected PresentationViewer viewer;

    /** The status bar that shows captions and holds the minimized window. */
    protected StatusBar statusBar;

    /** The button that copies the selected thumbnails to the clipboard. */
    protected JButton copyButton;

    /** The button that cuts the selected thumbnails and places them into the clipboard. */
    protected JButton cutButton;

    /** The button that restores the MultiGroup associated with the selected thumbnails.
      * The restored MultiGroup will not have any hyperlinks to the original MultiGroup.
      */
    protected JButton restoreButton;

    /** The button that links the the selected thumbnails into one Selection. */
    protected JButton linkButton;

    /** The button that unlinks the selected thumbnails out of a Selection. */
    protected JButton unlinkButton;

    /** The button that closes this PresentationWindow. */
    protected JButton closeButton;

    /** The button that prompts the user to save and then close the Presentation. */
    protected JButton saveAndCloseButton;

    /** The button that allows editing of metadata associated with selected thumbnails. */
    protected JButton dataButton;

    /** The button that starts save (without closing) for the Presentation. */
    protected JButton saveButton;

    /** The JComboBox to show/hide hyperlink icons for the presentation */
    protected JComboBox linkModeBox;

    /** True indicates the JComboBox is being initialized, therefore ignore event handling. */
    protected boolean initializingLinkModeBox = false;

    /** The button that minimizes this PresentationWindow. */
    protected JButton minimizeButton;

    /** The button that makes this PresentationWindow the size it was before it was sized to invisible. */
    protected JButton maximizeButton;

    /** The swing label that looks like and denotes a resize control. */
    protected JLabel sizeControl;

    /** The panel that holds the bottom row of buttons and the size control. */
    protected JPanel bottomPanel;

    /** The dimensions of the PresentationWindow before it was sized to invisible. */
    protected Dimension normalWindowSize;

    /** Flag indicating that this PresentationWindow has been sized to 0,0. */
    protected boolean sizedToInvisible = false;

    /** Flag that is true when this window is minimized */
    protected boolean isMinimized = false;

    /** Height of this window in pixels. */
    protected int windowHeight;

    /* Flag to indicate whether the unlink button should be enabled. */
    protected boolean unlinkButtonVisible = false;

    /* Flag to indicate whether the restore button should be enabled. */
    protected boolean restoreButtonVisible = true;

    /** The panel that will be displayed to the user when the window is minimized */
    protected JPanel minimizedWindow;

    /** The JLabel that displays presentation name in its icontized state */
    protected JLabel minimizedLabel = new JLabel();

    /** The new grip for this component */
    protected JPanel newGrip;

    /** A JLabel that denotes this is a presentation window. */
    protected JLabel presLabel;

    /** A JLabel that displays the group name associated with the presentation. */
    protected JLabel groupLabel;

    /** The fill-in panel that occupies the upper-right corner of the caption. */
    protected JPanel topRightCornerCap;

    /** The layer on top of the PresentationViewer that holds the save window and the sizeControl. */
    protected JPanel topLayer = null;

    /** The PresentationSaveWindow shown over the viewer when saving. */
    protected PresentationSaveWindow saveWindow = null;

    /** Flag denoting if the SaveWindow is currently shown. */
    protected boolean saveWindowShown = false;

    /** The x position of mouse press when sizing. */
    protected int startX;

    /** The y position of mouse press when sizing. */
    protected int startY;

    /** Flag indicating the resizing state. */
    protected boolean resizing = false;

    /** The maximum width, among the bottom panel buttons, to configure two rows of buttons. */
    protected int maxPrefButtonWidth = 0;

    /** The miminum width for the bottom panel buttons in a single row.
      * (calculated after components are layed out).
      */
    protected int minSingleButtonRowWidth;

    /** The height of the buttons in pixels. */
    protected int menuHeight = 18;

    protected int presentationGripHeight = PRESENTATION_GRIP_HEIGHT_DEFAULT;

    //////// CONSTRUCTORS /////////////////////////////////////////////////////
    public PresentationWindow(JDesktopPane parentPane, Presentation presentation, StatusBar status)
    {
        super(parentPane);

        this.presentation = presentation;
        viewer = presentation.getViewer();
        statusBar = status;

        final Container pane = getContentPane();
        // The default grip is replaced by newGrip, which carries the presentation and group
        // labels.
        pane.remove(controlGrip);

        // Configure the grip contents
        presentationGripHeight = PRESENTATION_GRIP_HEIGHT_DEFAULT;

        updateLocaleDependentValues();

        newGrip = new JPanel(new BorderLayout(0, 0));
        newGrip.addMouseListener(this);
        newGrip.addMouseMotionListener(this);
        newGrip.setOpaque(true);
        newGrip.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
        newGrip.setBorder(GRIP_BORDER);
        newGrip.setFont(CollectionConfiguration.BUTTON_FONT);
        newGrip.setForeground(CollectionConfiguration.RULE_COLOR);
        pane.add(newGrip);
          // Set the status bar for the main grip.
          CaptionListener cl;
          if (InsightConstants.USE_RESOURCE_BUNDLE)
          {
              cl = new CaptionListener(statusBar, new ResourceBundleString[]{new KeyString("T_MOVE_PRES_WINDOW")});
          }
          else
          {
              cl = new CaptionListener(statusBar, "Move the presentation editor window");
          }
        newGrip.addMouseListener(cl);

        Insets insets = newGrip.getInsets();

        // Configure the presentation name label
        if (InsightConstants.USE_RESOURCE_BUNDLE)
        {
            presLabel = new LocaleAwareJLabel(new ResourceBundleString[]{new KeyString("T_PRESENTATION_COLON"), new ValueString("  " + presentation.getSeriesName())}, SwingConstants.LEFT);
            ((LocaleAwareJLabel)presLabel).setFont("D_BUTTON_FONT");
        }
        else
        {
            presLabel = new JLabel("Presentation: " + presentation.getSeriesName());
            presLabel.setFont(CollectionConfiguration.BUTTON_FONT);
        }

        presLabel.setForeground(CollectionConfiguration.RULE_COLOR);
        presLabel.setSize(presLabel.getPreferredSize());
        presLabel.setLocation(insets.left, insets.top);

        // Configure the group name label
        if (InsightConstants.USE_RESOURCE_BUNDLE)
        {
            groupLabel = new LocaleAwareJLabel(new ResourceBundleString[]{new KeyString("T_GROUP_COLON"), new ValueString("  " + presentation.getMultiGroupInfo().groupName)}, SwingConstants.LEFT);
            ((LocaleAwareJLabel)groupLabel).setFont("D_BUTTON_FONT");
        }
        else
        {
            groupLabel = new JLabel("Group: " + presentation.getMultiGroupInfo().groupName);
            groupLabel.setFont(CollectionConfiguration.BUTTON_FONT);
        }

        groupLabel.setForeground(CollectionConfiguration.RULE_COLOR);
        groupLabel.setSize(groupLabel.getPreferredSize());
        groupLabel.setLocation(insets.left , (presLabel.getY() + presLabel.getHeight()));

        newGrip.add(presLabel, BorderLayout.NORTH);
        newGrip.add(groupLabel, BorderLayout.SOUTH);

        // Configure the viewer border
        viewer.setBorder(VIEWER_BORDER);
        viewer.addMouseListener(this);
        pane.add(viewer);

        // Configure the bottom panel button contents
        if (InsightConstants.USE_RESOURCE_BUNDLE)
        {
            copyButton = createButton(new ResourceBundleString[]{new KeyString("T_COPY")}, "presentation-window-copy", !presentation.isReadOnly());
            cutButton = createButton(new ResourceBundleString[]{new KeyString("T_CUT")}, "presentation-window-cut", !presentation.isReadOnly());
            restoreButton = createButton(new ResourceBundleString[]{new KeyString("T_RESTORE")}, "presentation-window-restore", !presentation.isReadOnly());
            linkButton = createButton(new ResourceBundleString[]{new KeyString("T_LINK")}, "presentation-window-link", !presentation.isReadOnly());
            unlinkButton = createButton(new ResourceBundleString[]{new KeyString("T_UNLINK")}, "presentation-window-unlink", !presentation.isReadOnly());
            saveAndCloseButton = createButton(new ResourceBundleString[]{new KeyString("T_SAVE_AND_CLOSE")}, PresentationWindow.SAVE_AND_CLOSE_COMMAND, !presentation.isReadOnly(), this);
            saveButton = createButton(new ResourceBundleString[]{new KeyString("T_SAVE_LC")}, PresentationWindow.SAVE_COMMAND, !presentation.isReadOnly(), this);
            dataButton = createButton(new ResourceBundleString[]{new KeyString("T_DATA")}, "presentation-window-data", true);

                        // Set the fonts for the buttons to dynamically reflect a possible resource-specified font size
            ((LocaleAwareJButton)copyButton).setFont("D_BUTTON_FONT");
            ((LocaleAwareJButton)cutButton).setFont("D_BUTTON_FONT");
            ((LocaleAwareJButton)restoreButton).setFont("D_BUTTON_FONT");
            ((LocaleAwareJButton)linkButton).setFont("D_BUTTON_FONT");
            ((LocaleAwareJButton)unlinkButton).setFont("D_BUTTON_FONT");
            ((LocaleAwareJButton)saveAndCloseButton).setFont("D_BUTTON_FONT");
            ((LocaleAwareJButton)saveButton).setFont("D_BUTTON_FONT");
            ((LocaleAwareJButton)dataButton).setFont("D_BUTTON_FONT");
        }
        else
        {
            copyButton = createButton("copy", "presentation-window-copy", !presentation.isReadOnly());
            cutButton = createButton("cut", "presentation-window-cut", !presentation.isReadOnly());
            restoreButton = createButton("restore", "presentation-window-restore", !presentation.isReadOnly());
            linkButton = createButton("link", "presentation-window-link", !presentation.isReadOnly());
            unlinkButton = createButton("unlink", "presentation-window-unlink", !presentation.isReadOnly());
            saveAndCloseButton = createButton("save & close", PresentationWindow.SAVE_AND_CLOSE_COMMAND, !presentation.isReadOnly(), this);
            saveButton = createButton("save", PresentationWindow.SAVE_COMMAND, !presentation.isReadOnly(), this);
            dataButton = createButton("data", "presentation-window-data", true);
        }

        // Configure the link visibility mode JComboBox
        Vector linkModes = new Vector();
        linkModes.addElement(LINK_MODE_HIDE);
        linkModes.addElement(LINK_MODE_SHOW);
        linkModes.addElement(LINK_MODE_OPEN);
        linkModeBox = new LocaleAwareJComboBox(linkModes);
        ((LocaleAwareJComboBox)linkModeBox).setFont("D_BUTTON_FONT");
        linkModeBox.addItemListener(this);
        linkModeBox.setEnabled(true);

        copyButton.setEnabled(!presentation.isReadOnly());
        cutButton.setEnabled(!presentation.isReadOnly());
        restoreButton.setEnabled(!presentation.isReadOnly());
        linkButton.setEnabled(!presentation.isReadOnly());
        unlinkButton.setEnabled(!presentation.isReadOnly());
        saveAndCloseButton.setEnabled(!presentation.isReadOnly());
        saveButton.setEnabled(!presentation.isReadOnly());

        dataButton.setEnabled(true);

        // Calculate the maximum width among the bottom panel buttons
        if (copyButton.getPreferredSize().width > maxPrefButtonWidth)
        {
            maxPrefButtonWidth = copyButton.getPreferredSize().width;
        }

        if (cutButton.getPreferredSize().width > maxPrefButtonWidth)
        {
            maxPrefButtonWidth = cutButton.getPreferredSize().width;
        }

        if (restoreButton.getPreferredSize().width > maxPrefButtonWidth)
        {
            maxPrefButtonWidth = restoreButton.getPreferredSize().width;
        }

        if (linkButton.getPreferredSize().width > maxPrefButtonWidth)
        {
            maxPrefButtonWidth = linkButton.getPreferredSize().width;
        }

        if (unlinkButton.getPreferredSize().width > maxPrefButtonWidth)
        {
            maxPrefButtonWidth = unlinkButton.getPreferredSize().width;
        }

        if (saveAndCloseButton.getPreferredSize().width > maxPrefButtonWidth)
        {
            maxPrefButtonWidth = saveAndCloseButton.getPreferredSize().width;
        }

        if (saveButton.getPreferredSize().width > maxPrefButtonWidth)
        {
            maxPrefButtonWidth = saveButton.getPreferredSize().width;
        }

        if (dataButton.getPreferredSize().width > maxPrefButtonWidth)
        {
            maxPrefButtonWidth = dataButton.getPreferredSize().width;
        }


        // Configure miminze button & side cap for the upper right hand corner
        topRightCornerCap = new JPanel(null);
        topRightCornerCap.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
        topRightCornerCap.setOpaque(true);

        minimizeButton = SimpleComponent.createImageButton(UIManager.getIcon("InsightInternalWindow.minimizeIcon"), null, null, PresentationWindow.MINIMIZE_COMMAND, null, this);
        minimizeButton.setOpaque(true);
        minimizeButton.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
        minimizeButton.setVerticalAlignment(SwingConstants.CENTER);
        minimizeButton.setHorizontalAlignment(SwingConstants.CENTER);

        // Configure the maximize button for the upper-right corner
        maximizeButton = SimpleComponent.createImageButton(InsightInternalWindow.PASSIVE_RESTORE_ICON, InsightInternalWindow.ROLLOVER_RESTORE_ICON, null, PresentationWindow.MINIMIZE_COMMAND, null, this);

        // Configure the close button for the upper-right corner
        closeButton = SimpleComponent.createImageButton(UIManager.getIcon("InsightInternalWindow.closeIcon"), null, null, PresentationWindow.CLOSE_COMMAND, null, this);
        closeButton.setRolloverEnabled(true);
        closeButton.setOpaque(true);
        closeButton.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
          // Set the status bar for the Close Window button
          if (InsightConstants.USE_RESOURCE_BUNDLE)
          {
          cl = new CaptionListener(statusBar, new ResourceBundleString[]{new KeyString("T_CLOSE_AND_SAVE_PRES")});
          }
          else
          {
              cl = new CaptionListener(statusBar, "Close the editor window and save the presentation");
          }
        closeButton.addMouseListener(cl);

        if (InsightConstants.USE_RESOURCE_BUNDLE)
        {
            ((LocaleAwareJButton)minimizeButton).setToolTipText(new ResourceBundleString[]{new KeyString("T_MINIMIZE_PRES_WINDOW")});
            ((LocaleAwareJButton)maximizeButton).setToolTipText(new ResourceBundleString[]{new KeyString("T_RESTORE_PRES_WINDOW")});
            ((LocaleAwareJButton)closeButton).setToolTipText(new ResourceBundleString[]{new KeyString("T_SAVE_AND_CLOSE_PRES")});
        }
        else
        {
            minimizeButton.setToolTipText("Minimize presentation thumbnail window");
            maximizeButton.setToolTipText("Restore presentation thumbnail window");
            closeButton.setToolTipText("Save and close presentation");
        }

        pane.add(topRightCornerCap);
        // Index 0 puts the button in front of the grip and cap panels it overlaps.
        pane.add(closeButton, 0); // Ensures the close button is on top
        pane.add(minimizeButton, 0); // Ensures the minimize button is on top

        // Configure the size control label
        sizeControl = new JLabel(PASSIVE_SIZE_CONTROL);
        sizeControl.setSize(sizeControl.getPreferredSize().width, menuHeight);
        sizeControl.setOpaque(true);
        sizeControl.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
        sizeControl.setVerticalAlignment(SwingConstants.BOTTOM);
        sizeControl.setHorizontalAlignment(SwingConstants.CENTER);
        sizeControl.addMouseListener(this);
        sizeControl.addMouseMotionListener(this);
          // Set the status bar for the Size Window control
          if (InsightConstants.USE_RESOURCE_BUNDLE)
          {
          cl = new CaptionListener(statusBar, new ResourceBundleString[]{new KeyString("T_RESIZE_PRES_WINDOW")});
          }
          else
          {
              cl = new CaptionListener(statusBar, "Resize the presentation window.");
          }
        sizeControl.addMouseListener(cl);

        // Calculate the minimum width, to mode from two rows to one row of bottom panel buttons
        // This may still be not right, due to internationalization
        minSingleButtonRowWidth = (maxPrefButtonWidth * 7) + sizeControl.getWidth() + 16;

        // Add the contents to the bottom panel
        bottomPanel = new JPanel(null);
        bottomPanel.setOpaque(false);

        if (presentation.isReadOnly())
        {
            bottomPanel.setSize(PresentationWindow.PRESENTATION_WINDOW_WIDTH, menuHeight);
            bottomPanel.add(sizeControl);
            bottomPanel.add(linkModeBox);
        }
        else
        {
            bottomPanel.add(copyButton);
            bottomPanel.add(cutButton);
            bottomPanel.add(restoreButton);
            bottomPanel.add(unlinkButton);
            bottomPanel.add(linkButton);
            bottomPanel.add(dataButton);
            bottomPanel.add(saveButton);
            bottomPanel.add(saveAndCloseButton);
            bottomPanel.add(sizeControl);
            bottomPanel.add(linkModeBox);
        }

        // layoutBottomPanel reads getBounds(), so the width must be set first. The height is left
        // at 0 until the final height is known, which depends on the bottom panel's height.
        setSize(PresentationWindow.PRESENTATION_WINDOW_WIDTH, 0); // Get the size configurations corrects, before doLayout()
        layoutBottomPanel();
        pane.add(bottomPanel);

        // Window for minimized states
        minimizedWindow = new JPanel( new FlowLayout(FlowLayout.LEFT, 0, 0));
        minimizedWindow.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
        minimizedWindow.setOpaque(true);

        if (InsightConstants.USE_RESOURCE_BUNDLE)
        {
            minimizedLabel = new LocaleAwareJLabel(new ResourceBundleString[]{new KeyString("T_PRESENTATION")});
                        ((LocaleAwareJLabel)minimizedLabel).setFont("D_TITLE_FONT");
        }
        else
        {
            minimizedLabel = new JLabel("Presentation");
        }

        minimizedLabel.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
        minimizedLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
        minimizedLabel.setBorder(LargeThumbnailFrame.BUTTON_BORDER);
        
        // Get the new presentation window to fit within the work area

        // Rescaling largest size based upon desktop height
        int desktopHeight = presentation.getMediaWorkspace().getDesktop().getHeight() - 25; //size of palette order panel
        int imagesTall = 10;

        // Starts from ten thumbnail rows and removes rows until the window fits the desktop. With
        // a chrome of 14, a grip of 33, a bottom panel of 58 and an 800-pixel desktop, six rows
        // fit: 105 + 690 = 795. The loop always ends because each pass lowers the height by 115.
        // On a very small desktop imagesTall can drop to zero or below.
        windowHeight = PRESENTATION_WINDOW_CHROME +
                       presentationGripHeight +
                       bottomPanel.getHeight() +
                       PRESENTATION_WINDOW_IMAGE * imagesTall;
            while (windowHeight > desktopHeight)
                {
                    imagesTall--;
                    windowHeight = PRESENTATION_WINDOW_CHROME +
                               presentationGripHeight +
                               bottomPanel.getHeight() +
                               PRESENTATION_WINDOW_IMAGE * imagesTall;
                }
                setSize(PresentationWindow.PRESENTATION_WINDOW_WIDTH, this.windowHeight);

        // Display the new presentation window
        super.setVisible(true);

        int presentationsInWorkspace = presentation.getMediaWorkspace()
        		.getOpenPresentations().size();

        // Display the window with a cascading effect
        setLocation((presentationsInWorkspace*25) % 100,
                parentPane.getHeight() - getHeight() - 10 - (presentationsInWorkspace*25) % 100);

        // Passing false defers layout, since the window has just been laid out for display.
        enableUnlinkButton((presentation.getViewer().getSelection() != null) && (presentation.getViewer().getSelection().getLinkCount() > 0), false);
    }

    /**
     * Reads the menu height from the resource bundle and enlarges the grip height to match.
     * May be called whenever the locale-dependent values may have changed.
     */
    protected void updateLocaleDependentValues()
    {
        if (InsightConstants.USE_RESOURCE_BUNDLE)
        {
            menuHeight = InsightResourceBundleManager.getInstance().getInsightResourceBundle().getHeightValue("D_MENU_HEIGHT");

            if (18 < menuHeight)
            {
                // Each pixel of menu height above 18 adds two pixels to the grip, one for each of
                // its two label lines. For example, a menuHeight of 22 gives 33 + 8 = 41. Values
                // of 18 or less leave the grip height as it was.
                presentationGripHeight = PRESENTATION_GRIP_HEIGHT_DEFAULT + 2 * (menuHeight - 18);
            }
        }
    }

    //////  OVERRIDDEN public METHODS //////////////////////////////////////////

    /**
     * Set this PresentationWindow's size and location.
     */
    public void setBounds(int x, int y, int width, int height)
    {
        // snap the width to whole thumbnail columns
        int thisWidth = width;
        // A zero width is passed through unchanged so that setVisible(false) can shrink the window
        // to 0,0 without being snapped up to MINIMUM_WIDTH.
        if (width > 0)
        {
            // One column is a thumbnail of the viewer's current size plus 2 pixels plus the
            // horizontal group spacing, so the snap changes whenever the thumbnail size changes.
            int snapIncrement = InsightConstants.SIZES[viewer.getThumbnailSize()].width + 2 + CollectionConfiguration.GROUP_SPACING_H;
            int offset = 35;
            // Trims the width down to whole thumbnail columns past a fixed 35-pixel margin. For
            // example, with a snapIncrement of 100 and a requested width of 274, (274 - 35) % 100
            // = 39, so thisWidth becomes 235. For widths below 35 the Java remainder is negative
            // and the width grows instead, but the MINIMUM_WIDTH clamp below still applies.
            thisWidth -= (thisWidth - offset) % snapIncrement;

            if (thisWidth < MINIMUM_WIDTH)
            {
                thisWidth = MINIMUM_WIDTH;
            }
        }

        super.setBounds(x, y, thisWidth, height);

        // Layout is forced here only during a size-control drag. Other callers of setBounds lay
        // out through their own paths, such as setVisible or restore.
        if (resizing)
        {
            doLayout();
        }
    }

    /**
     * Layout the components over the body of the window.
     */
    public void doLayout()
    {
        // Locale values are reread on every layout, so font and menu-height changes from the
        // resource bundle take effect without rebuilding the window.
        updateLocaleDependentValues();

        // The grip first spans the full width so the close button can be placed at its right edge.
        // The grip is then narrowed to end at the minimize button, which leaves the corner to
        // topRightCornerCap.
        newGrip.setBounds(0, 0, getWidth(), newGrip.getPreferredSize().height);

        // Configure the close button
        closeButton.setLocation(newGrip.getWidth() - newGrip.getInsets().right - closeButton.getWidth(), newGrip.getInsets().top);

        // Configure the minimize button
        minimizeButton.setLocation(closeButton.getX()-minimizeButton.getWidth()-2, closeButton.getY());

        // Configure the newGrip
        newGrip.setBounds(0, 0, minimizeButton.getX(), newGrip.getPreferredSize().height);

        // Configure the side cap for the single-line minimize button
        topRightCornerCap.setBounds(newGrip.getX(), newGrip.getY(), getWidth(), newGrip.getHeight());

        // Configure the bottom panel
        layoutBottomPanel();

        // Configure the viewer
        int viewerHeight = getHeight() - newGrip.getHeight() - 4 - bottomPanel.getHeight();
        int viewerWidth = getWidth();

        viewer.setBounds(0, newGrip.getHeight() + 2, viewerWidth, viewerHeight);

        // Configure the size control
        if (saveWindowShown)
        {
            if (topLayer != null)
            {
                // Configure the top save layer
                topLayer.setLocation(0, newGrip.getHeight() + 2);
                topLayer.setSize(getWidth(), getHeight() - topLayer.getY());

                if (saveWindow != null)
                {
                    // Configure the save window
                    saveWindow.setLocation(0,0);
                    saveWindow.setSize(viewer.getSize());
                    saveWindow.doLayout();
                }

                sizeControl.setLocation(topLayer.getWidth() - sizeControl.getWidth(), topLayer.getHeight() - sizeControl.getHeight());
            }
        }
        else
        {
            viewer.doLayout();
            viewer.invalidate();
            viewer.validate();
            viewer.repaint();
        }

        bottomPanel.setLocation(0, viewer.getY() + viewer.getHeight() + 2);
    }

    //////// public METHODS //////////////////////////////////////////
    /**
     * Configure the contents of the bottom button panel, based on the window width.
     */
    protected void layoutBottomPanel()
    {
        Rectangle bounds = getBounds();

        // A read-only presentation shows only the combo box and the size control, in one row of
        // menuHeight.
        if (presentation.isReadOnly())
        {
            // Configure the bottom panel
            bottomPanel.setSize(bounds.width, menuHeight);

            // Configure the JComboBox
            linkModeBox.setSize(bottomPanel.getWidth() - sizeControl.getWidth() - SPACING, bottomPanel.getHeight());
            linkModeBox.setLocation(0, 0);
            linkModeBox.doLayout();

            // Configure the size control
            sizeControl.setSize(sizeControl.getPreferredSize().width, menuHeight);
            sizeControl.setLocation(linkModeBox.getX() + linkModeBox.getWidth() + SPACING, 0);
        }
        else
        {
            // Enabled states are applied here from the flags, so every layout pass re-asserts
            // them. Changing the flags alone has no effect until the next layout.
            unlinkButton.setEnabled(unlinkButtonVisible);
            restoreButton.setEnabled(restoreButtonVisible);

            int xPos = 0;
            int yPos = 0;

            int bottomPanelHeight;

            // At or above the threshold, all eight buttons, the combo box and the size control
            // share one row. Below it, three rows are used.
            if (minSingleButtonRowWidth <= bounds.width)
            {
                // All buttons goes top row
                int buttonSpace = bounds.width - 16 - sizeControl.getWidth();
                // The button space is divided into ninths, so the eight buttons take eight ninths
                // and the combo box gets whatever is left. For example, a width of 400 with a
                // 12-pixel size control gives (400 - 16 - 12) / 9 = 41 per button.
                int buttonWidth = buttonSpace / 9;
                int buttonHeight = menuHeight;

                xPos = 0;
                yPos = 0;

                // Copy button
                copyButton.setBounds(xPos, yPos, buttonWidth, buttonHeight);
                xPos += buttonWidth + SPACING;

                // Cut button
                cutButton.setBounds(xPos, yPos, buttonWidth, buttonHeight);
                xPos += buttonWidth + SPACING;

                // Restore button
                restoreButton.setBounds(xPos, yPos, buttonWidth, buttonHeight);
                xPos += buttonWidth + SPACING;

                // Unlink button
                unlinkButton.setBounds(xPos, yPos, buttonWidth, buttonHeight);
                xPos += buttonWidth + SPACING;

                // Link button
                linkButton.setBounds(xPos, yPos, buttonWidth, buttonHeight);
                xPos += buttonWidth + SPACING;

                // Data button
                dataButton.setBounds(xPos, yPos, buttonWidth, buttonHeight);
                xPos += buttonWidth + SPACING;

                // Save button
                saveButton.setBounds(xPos, yPos, buttonWidth, buttonHeight);
                xPos += buttonWidth + SPACING;

                // Save & Close button
                saveAndCloseButton.setBounds(xPos, yPos, buttonWidth, buttonHeight);
                xPos += buttonWidth + SPACING;

                // JComboBox, fills in extra width
                linkModeBox.setBounds(xPos, yPos, bounds.width - xPos - sizeControl.getWidth() - SPACING, buttonHeight);
                xPos += linkModeBox.getWidth() + SPACING;

                // Set the size control
                sizeControl.setLocation(xPos, yPos);

                // Configure the bottom panel
                bottomPanelHeight = buttonHeight;
            }
            else
            {
                // Top button row
                int buttonSpace = bounds.width - 8;
                // Top row: five equal fifths, with the last (Link) button stretched to the right
                // edge to absorb rounding and spacing.
                int buttonWidth = buttonSpace / 5;
                int buttonHeight = menuHeight;

                xPos = 0;
                yPos = 0;

                // Copy button
                copyButton.setBounds(xPos, yPos, buttonWidth, buttonHeight);
                xPos += buttonWidth + SPACING;

                // Cut button
                cutButton.setBounds(xPos, yPos, buttonWidth, buttonHeight);
                xPos += buttonWidth + SPACING;

                // Restore button
                restoreButton.setBounds(xPos, yPos, buttonWidth, buttonHeight);
                xPos += buttonWidth + SPACING;

                // Unlink button
                unlinkButton.setBounds(xPos, yPos, buttonWidth, buttonHeight);
                xPos += buttonWidth + SPACING;

                // Link button
                linkButton.setBounds(xPos, yPos, bounds.width - xPos, buttonHeight);

                // Middle button row
                buttonSpace = bounds.width - 4;
                // Middle row: thirds, with Save & Close stretched to the right edge.
                buttonWidth = buttonSpace / 3;
                xPos = 0;
                yPos = buttonHeight + SPACING;

                // Data button
                dataButton.setBounds(xPos, yPos, buttonWidth, buttonHeight);
                xPos += buttonWidth + SPACING;

                // Save button
                saveButton.setBounds(xPos, yPos, buttonWidth, buttonHeight);
                xPos += buttonWidth + SPACING;

                // Save & Close button
                saveAndCloseButton.setBounds(xPos, yPos, bounds.width - xPos, buttonHeight);

                // Bottom buttom row
                buttonSpace = bounds.width - sizeControl.getWidth() - 4;
                buttonWidth = buttonSpace;
                xPos = 0;
                // The third row starts two button heights plus two spacings down, so the panel
                // height is 3 * menuHeight + 4 in the two-row layout. That is 58 with the default
                // 18.
                yPos = (buttonHeight + SPACING) * 2;

                // JComboBox, fills in extra width
                linkModeBox.setBounds(xPos, yPos, bounds.width - xPos - sizeControl.getWidth() - SPACING, buttonHeight);
                xPos += linkModeBox.getWidth() + SPACING;

                // Size control, rightmost
                sizeControl.setLocation(xPos, yPos);

                // Configure the bottom panel
                bottomPanelHeight = yPos + buttonHeight;
            }

            bottomPanel.setSize(bounds.width, bottomPanelHeight);
            linkModeBox.doLayout();
        }
   }

    /**
     * Updates the title of this PresentationWindow to show changes (asterisk).
     * A presentation is either unchanged or unsaved.
     */
    public void updateTitle()
    {
        if (presentation.hasChanged())
        {
            if (InsightConstants.USE_RESOURCE_BUNDLE)
            {
                ((LocaleAwareJLabel)presLabel).setText(new ResourceBundleString[]{new KeyString("T_PRESENTATION_COLON"), new ValueString("  " + presentation.getSeriesName() + " *")});
            }
            else
            {
                presLabel.setText("Presentation: " + presentation.getSeriesName() + " *");
            }
        }
        else
        {
            if (InsightConstants.USE_RESOURCE_BUNDLE)
            {
                ((LocaleAwareJLabel)presLabel).setText(new ResourceBundleString[]{new KeyString("T_PRESENTATION_COLON"), new ValueString("  " + presentation.getSeriesName())});
            }
            else
            {
                presLabel.setText("Presentation: " + presentation.getSeriesName());
            }
        }

        presLabel.setSize(presLabel.getPreferredSize().width, presLabel.getHeight());
        presLabel.repaint();
    }

    /**
     * Flashes the title of this PresentationWindow to draw the user's attention to it.
     */
    public void flashTitle()
    {
        // The dirty regions are painted synchronously because this thread sleeps between colour
        // changes and cannot let normal repainting run in between.
        final RepaintManager repaintManager = RepaintManager.currentManager(newGrip);

        // Two highlight-and-restore cycles of 100 milliseconds each, so about 400 milliseconds in
        // all on the calling thread.
        for (int i = 0; i < 2; i++)
        {
            newGrip.setBackground(CollectionConfiguration.HIGHLIGHT_COLOR);
            newGrip.repaint();

            repaintManager.paintDirtyRegions();

            try { Thread.sleep(100); } catch (InterruptedException e) { }

            newGrip.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
            newGrip.repaint();

            repaintManager.paintDirtyRegions();

            try { Thread.sleep(100); } catch (InterruptedException e) { }
        }

        // Restores the label colours for the current active state after the flash.
        setActive(presentation.isActive());
    }

    /**
     * Displays the Save Presentation window.
     */
    public void showSaveWindow(boolean show)
    {
        showSaveWindow(show, false);
    }

    /**
     * Displays the Save Presentation window.
     */
    public void showSaveWindow(boolean show, boolean closeAfterSave)
    {
        // The flag is set before the layers change because doLayout reads it to decide where the
        // size control goes.
        this.saveWindowShown = show;

        if (show)
        {
            // Add the save layer in front of the viewer
            if (topLayer == null)
            {
                // The dead mouse adapters make topLayer swallow clicks and drags, so the viewer
                // beneath cannot be used while saving.
                topLayer = new JPanel(null);
                topLayer.addMouseListener(new DeadMouseAdapter());
                topLayer.addMouseMotionListener(new DeadMouseMotionAdapter());
            }
            else
            {
                // The layer is removed and re-added so it always ends up at index 0.
                getContentPane().remove(topLayer);
            }

            topLayer.removeAll();
            topLayer.setOpaque(false);
            topLayer.setSize(getWidth(), getHeight() - newGrip.getHeight() - 2);
            topLayer.setLocation(0, newGrip.getHeight() + 2);
            // Index 0 is the topmost component, so the layer paints over the viewer and receives
            // mouse events first.
            getContentPane().add(topLayer, 0); // Must be first

            // Add the save window
            if (saveWindow == null)
            {
                saveWindow = new PresentationSaveWindow(presentation);
            }

            saveWindow.setCloseAfterSave(closeAfterSave);
            saveWindow.dispatchMouseExitEvents();
            saveWindow.setLocation(0, 0);
            saveWindow.setSize(viewer.getSize());
            saveWindow.doLayout();

            topLayer.add(saveWindow);

            // Move sizeControl to the save layer
            sizeControl.setLocation(topLayer.getWidth() - sizeControl.getWidth(),
                                    topLayer.getHeight() - sizeControl.getHeight());

            // A Swing component has only one parent, so adding sizeControl here takes it out of
            // the bottom panel. It is added back when the save window is hidden.
            topLayer.add(sizeControl);

            topLayer.repaint();
            Repainter.repaintImmediately();

            // Set default entry focus on the save fields
            saveWindow.focusEntryField();
        }
        else
        {
            // Remove the top layer
            if (topLayer != null)
            {
                topLayer.removeAll();
                getContentPane().remove(topLayer);
           }

            // Moved sizeControl back to the UI bottom bar
            layoutBottomPanel();
            // layoutBottomPanel runs first so the size control gets its bottom-panel position
            // before it is reparented.
            bottomPanel.add(sizeControl);

            getContentPane().repaint();
            Repainter.repaintImmediately();
        }
    }

    /**
     * Enables or disables the Unlink button and calls doLayout()
     */
    public void enableUnlinkButton(boolean unlinkButtonEnabled)
    {
        enableUnlinkButton(unlinkButtonEnabled, true);
    }

    /**
     * Enabled or disables the Unlink button
     */
    public void enableUnlinkButton(boolean unlinkButtonEnabled, boolean layoutImmediately)
    {
        unlinkButtonVisible = unlinkButtonEnabled;

        if (layoutImmediately)
        {
            doLayout();
        }
    }

    /**
     * Calls doLayout(); the Restore button's enabled state is left unchanged.
     */
    public void enableRestoreButton(boolean restoreButtonEnabled)
    {
        enableRestoreButton(restoreButtonEnabled, true);
    }

    /**
     * Lays out the window if requested; the Restore button's enabled state is left unchanged.
     */
    public void enableRestoreButton(boolean restoreButtonEnabled, boolean layoutImmediately)
    {
        if (layoutImmediately)
        {
            doLayout();
        }
    }

    /**
     * Sets the active state of this PresentationWindow.
     */
    public void setActive(boolean active)
    {
        if (active)
        {
            presLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
            groupLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
            toFront();

            // Setting the selection from code fires itemStateChanged. The flag makes that handler
            // ignore the event, so activating a window does not write the mode back into the
            // presentation.
            initializingLinkModeBox = true;
            linkModeBox.setSelectedItem(getLinkVisibilityCommandString(presentation.getLinkVisibilityMode()));
            initializingLinkModeBox = false;
        }
        else
        {
            presLabel.setForeground(CollectionConfiguration.RULE_COLOR);
            groupLabel.setForeground(CollectionConfiguration.RULE_COLOR);
        }

        newGrip.repaint();
    }

    /**
     * Minimize this PresentationWindow.
     */
    public void minimize()
    {
        if(!isMinimized)
        {
            setVisible(false);              // hide the InsightInternalWindow
            // Without this, a rollover state set while the mouse was over a control stays painted
            // after the window shrinks away.
            unrolloverButtons();            // menu button roll-overs can get stuck

            // Add the iconized presentation window to the status bar
            minimizedWindow.removeAll();
            minimizedWindow.add(minimizedLabel);
            minimizedWindow.add(maximizeButton);
            // The minimized panel is fixed at 18 pixels tall and does not follow menuHeight.
            minimizedWindow.setSize(minimizedWindow.getPreferredSize().width, 18);

            statusBar.addControlPanel(minimizedWindow);

            // The flag guards against adding the panel to the status bar twice.
            isMinimized = true;
            minimizedWindow.doLayout();
        }
    }

    /**
     * Restore this PresentationWindow.
     */
    public void restore()
    {
        if(isMinimized)
        {
            statusBar.removeControlPanel(minimizedWindow);

            setVisible(true);
            doLayout();
            isMinimized = false;
        }
    }

    /**
     * Set the states of the visible iconized buttons to not roll over.
     */
    protected void unrolloverButtons()
    {
        minimizeButton.getModel().setRollover(false);
        maximizeButton.getModel().setRollover(false);
        // A synthetic exit event lets mouseExited switch the size control back to its passive
        // icon.
        sizeControl.dispatchEvent(new MouseEvent(sizeControl, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
    }

    /**
     * Show/hide this PresentationWindow by sizing it to its normal size or to nothing.
     */
    public void setVisible(boolean visible)
    {
        // Acts only on a real state change. sizedToInvisible equal to visible means the window is
        // currently in the opposite state from the one requested. Repeated calls with the same
        // value do nothing, so normalWindowSize is not overwritten with 0,0.
        if(sizedToInvisible == visible)
        {
            sizedToInvisible = !visible;

            if(visible)
            {
                // normalWindowSize is only set by a previous hide. Showing must therefore follow a
                // hide, or setSize receives a null Dimension.
                setSize(normalWindowSize);
                doLayout();
            }
            else
            {
                // Remember the current size, then shrink to nothing
                normalWindowSize = getSize();
                setSize(0, 0);
            }
        }
    }

    /**
     * Returns whether this PresnetationWindow is visible to the user.
     */
    public boolean isVisible()
    {
        // The window counts as visible only if Swing shows it and it has not been sized to nothing
        // by setVisible(false).
        return super.isVisible() && !sizedToInvisible;
    }

    /**
     * Tries to close this PresentationWindow.
     */
    public void closeWindow()
    {
        // The minimized panel must leave the status bar, or it would outlive the closed window.
        if (isMinimized)
        {
            statusBar.removeControlPanel(minimizedWindow);
        }

        viewer.removeAllThumbnails();

        try
        {
            super.setClosed(true);
        }
        catch (Exception exc)
        {
            // A vetoed or failed close is only logged, and the window stays open with its
            // thumbnails already removed.
            debugOut("Exception while closing window: " + exc);
        }
    }

    //////// protected METHODS /////////////////////////////////////////
    /**
     * Returns the JButton with the passed activeCommand.
     */
    protected JButton createButton(String text, String activeCommand)
    {
        return createButton(text, activeCommand, true);
    }

    /**
     * Returns the JButton with the passed activeCommand.
     */
    protected JButton createButton(String text, String activeCommand, boolean enabled)
    {
        return createButton(text, activeCommand, enabled, presentation);
    }

    /**
     * Returns the JButton with the passed activeCommand.
     */
    protected JButton createButton(String text, String activeCommand, boolean enabled, ActionListener al)
    {
        // Text buttons created through the shorter overloads report to the presentation, not to
        // this window. Only Save and Save & Close pass this.
        JButton aButton = new RolloverButton(new ValueString(text),
                                             CollectionConfiguration.RULE_COLOR,
                                             CollectionConfiguration.CONTROL_BACKGROUND,
                                             CollectionConfiguration.CONTROL_BACKGROUND,
                                             CollectionConfiguration.CONTROL_BACKGROUND,
                                             CollectionConfiguration.TEXT_COLOR,
                                             CollectionConfiguration.CONTROL_BACKGROUND,
											 CollectionConfiguration.CONTROL_BACKGROUND,
											 CollectionConfiguration.CONTROL_BACKGROUND,
                                             CollectionConfiguration.WINDOW_BACKGROUND,
                                             CollectionConfiguration.HIGHLIGHT_COLOR,
                                             CollectionConfiguration.HIGHLIGHT_COLOR,
                                             CollectionConfiguration.HIGHLIGHT_COLOR);

        aButton.putClientProperty("Button.disabledText", CollectionConfiguration.RULE_COLOR);
        aButton.setActionCommand(activeCommand);
        aButton.addActionListener(al);
        aButton.setFocusPainted(false);

        return aButton;
    }

    /**
     * Returns the JButton with the passed activeCommand.
     */
    protected JButton createButton(ResourceBundleString[] text, String activeCommand)
    {
        return createButton(text, activeCommand, true);
    }

    /**
     * Returns the JButton with the passed activeCommand.
     */
    protected JButton createButton(ResourceBundleString[] text, String activeCommand, boolean enabled)
    {
        return createButton(text, activeCommand, enabled, presentation);
    }

    /**
     * Returns the JButton with the passed activeCommand.
     */
    protected JButton createButton(ResourceBundleString[] text, String activeCommand, boolean enabled, ActionListener al)
    {
        JButton aButton = new RolloverButton(text,
                                             CollectionConfiguration.RULE_COLOR,
                                             CollectionConfiguration.CONTROL_BACKGROUND,
                                             CollectionConfiguration.CONTROL_BACKGROUND,
                                             CollectionConfiguration.CONTROL_BACKGROUND,
                                             CollectionConfiguration.TEXT_COLOR,
                                             CollectionConfiguration.CONTROL_BACKGROUND,
											 CollectionConfiguration.CONTROL_BACKGROUND,
											 CollectionConfiguration.CONTROL_BACKGROUND,
                                             CollectionConfiguration.WINDOW_BACKGROUND,
                                             CollectionConfiguration.HIGHLIGHT_COLOR,
                                             CollectionConfiguration.HIGHLIGHT_COLOR,
                                             CollectionConfiguration.HIGHLIGHT_COLOR);

        aButton.putClientProperty("Button.disabledText", CollectionConfiguration.RULE_COLOR);
        // Only the resource-bundle variant sets zero margins, so its buttons can be narrower than
        // those made from plain strings.
        aButton.setMargin(new Insets(0, 0, 0, 0));
        aButton.setActionCommand(activeCommand);
        aButton.addActionListener(al);
        aButton.setFocusPainted(false);

        return aButton;
    }

    /**
     * Returns the JButton with the passed activeCommand and images.
     */
    protected JButton createImageButton(ImageIcon passive, ImageIcon rollover, ImageIcon pressed, String activeCommand)
    {
      return createImageButton(passive, rollover, pressed, activeCommand, presentation);
    }

    /**
     * Returns the JButton with the passed activeCommand and images.
     */
    protected JButton createImageButton(ImageIcon passive, ImageIcon rollover, ImageIcon pressed, String activeCommand, ActionListener al)
    {
      final JButton aButton = new LocaleAwareJButton(passive);
      aButton.setRolloverIcon(rollover);
      aButton.setPressedIcon(pressed);
      aButton.setFocusPainted(false);
      aButton.setActionCommand(activeCommand);
      aButton.addActionListener(al);
      aButton.setMargin(new Insets(0, 0, 0, 0));
      aButton.setBorderPainted(false);
      aButton.setContentAreaFilled(false);
      aButton.setBorder(null);
      // The button is sized to the passive icon, so passive must not be null.
      aButton.setSize(passive.getIconWidth(), passive.getIconHeight());
      return aButton;
    }

    ////// MouseListener METHODS ///////////////////////////////////////
    public void mousePressed(MouseEvent evt)
    {
        toFront();

        if(evt.getSource() == newGrip)
        {
            Point p =
              SwingUtilities.convertPoint((Component)evt.getSource(), evt.getX(), evt.getY(), null);

            // eventX and eventY are relative to the grip. parentX and parentY are in screen
            // coordinates, because convertPoint is given a null destination. mouseDragged uses
            // both.
            eventX = evt.getX();    // event's offset on the grip
            eventY = evt.getY();
            parentX = p.x;          // event's offset on the parent pane
            parentY = p.y;
            startingBounds = getBounds();
        }
        else if (evt.getSource() == sizeControl)
        {
            // Offsets are taken within the size control. The control moves with the window's
            // corner, so each drag event measures only the change since the last one.
            startX = evt.getX();    // event's offset within the sizeControl
            startY = evt.getY();
            startingBounds = getBounds();
            resizing = true;
        }

        // Any press on the window activates its presentation, including presses on the viewer.
        presentation.getMediaWorkspace().activatePresentation(presentation);
    }

    public void mouseReleased(MouseEvent evt)
    {
        if (evt.getSource() == sizeControl)
        {
            resizing = false;
        }
    }

    public void mouseClicked(MouseEvent evt) { }

    public void mouseEntered(MouseEvent evt)
    {
        if (evt.getSource() == sizeControl)
        {
            sizeControl.setIcon(ROLLOVER_SIZE_CONTROL);
        }
    }

    public void mouseExited(MouseEvent evt)
    {
        if (evt.getSource() == sizeControl)
        {
            sizeControl.setIcon(PASSIVE_SIZE_CONTROL);
        }
    }

    ////// MouseMotionListener METHODS /////////////////////////////////
    /**
     * Invoked when the mouse has been moved on the presentation window.
     */
    public void mouseMoved(MouseEvent e) { }

    /**
     * Invoked when the presentation window is moving or resizing.
     */
    public void mouseDragged(MouseEvent e)
    {
        if(e.getSource() == newGrip)
        {
            Point p = SwingUtilities.convertPoint((Component)e.getSource(), e.getX(), e.getY(), null);
            Insets insets = getInsets();
            Dimension parentSize = getParent().getSize();
            int pWidth = parentSize.width;
            int pHeight = parentSize.height;

            // Grab the new position.
            int newX = startingBounds.x - (parentX - p.x);  // (oldX - parentOffsetX) + dragX
            int newY = startingBounds.y - (parentY - p.y);  // (oldY - parentOffsetY) + dragY

            // Keep the grabbed point from passing the left edge.
            if ((newX + insets.left) <= -eventX)
            {
                newX = -eventX - insets.left;
            }

            // Keep the grabbed point from passing the top edge.
            if ((newY + insets.top) <= -eventY)
            {
                newY = -eventY - insets.top;
            }

            // Keep the grabbed point from passing the right edge.
            if ((newX + eventX + insets.right) > pWidth)
            {
                newX = pWidth - eventX - insets.right;
            }

            // Keep the grabbed point from passing the bottom edge.
            if ((newY + eventY + insets.bottom) > pHeight)
            {
                newY = pHeight - eventY - insets.bottom;
            }

            // Ensure that the window is not moved off the entire desktop
            if((newY + newGrip.getHeight()) > parentPane.getHeight())
            {
                newY = parentPane.getHeight() - newGrip.getHeight();
            }

            if((newX + newGrip.getWidth()) > parentPane.getWidth())
            {
                newX = parentPane.getWidth() - newGrip.getWidth();
            }

            if((newY) < 0)
            {
                newY = 0;
            }

            if((newX) < 0)
            {
                newX = 0;
            }

            // Drag the frame to its new location
            getDesktopPane().getDesktopManager().dragFrame(this, newX, newY);
        }
        else if (e.getSource() == sizeControl)
        {
            int newWidth = startingBounds.width + (e.getX() - startX);
            int newHeight = startingBounds.height + (e.getY() - startY);

            if (newWidth < PresentationWindow.MINIMUM_WIDTH)
            {
                newWidth = PresentationWindow.MINIMUM_WIDTH;
            }

            if (newHeight < PresentationWindow.MINIMUM_HEIGHT)
            {
                newHeight = PresentationWindow.MINIMUM_HEIGHT;
            }

            // Ensure that the window is not resized off the bottom or right edges of the desktop
            if ((startingBounds.x + newWidth) > (parentPane.getWidth()))
            {
                newWidth = parentPane.getWidth() - startingBounds.x;
            }

            if ((startingBounds.y + newHeight) > (parentPane.getHeight()))
            {
                newHeight = parentPane.getHeight() - startingBounds.y;
            }

            // The desktop manager is called only when the size actually changes.
            if ((newWidth != startingBounds.width) || (newHeight != startingBounds.height))
            {
                getDesktopPane().getDesktopManager().resizeFrame(this, startingBounds.x, startingBounds.y, newWidth, newHeight);
            }

            // The bounds are re-read after each step, so the next delta builds on the window's
            // actual size after snapping and clamping.
            startingBounds = getBounds();
        }
    }

    ////// ActionListener implementation /////////////////////////////////////////
    public void actionPerformed(ActionEvent e)
    {
        final String command = e.getActionCommand();

        debugOut("Received command: " + command);

        if (command.equalsIgnoreCase(PresentationWindow.MINIMIZE_COMMAND))
        {
            // MINIMIZE_COMMAND is shared by the minimize button and the maximize button in the
            // status bar. sizedToInvisible decides which way to toggle.
            if (sizedToInvisible)
            {
                restore();              //button was pressed again to restore the window
            }
            else
            {
                minimize();             //minimize the window
            }
        }
        else if (command.equalsIgnoreCase(PresentationWindow.SAVE_COMMAND))
        {
            showSaveWindow(true, false);
        }
        else  if (command.equalsIgnoreCase(PresentationWindow.CLOSE_COMMAND))
        {
            // Read-only or unchanged presentations close at once. Otherwise the title flashes and
            // the save window opens, set to close after saving.
            if (presentation.isReadOnly() || !presentation.hasChanged())
            {
                presentation.closePresentation();
            }
            else
            {
                flashTitle();
                showSaveWindow(true, true);
            }
        }
        else if (command.equalsIgnoreCase(PresentationWindow.SAVE_AND_CLOSE_COMMAND))
        {
            showSaveWindow(true, true);
        }
    }

    public String getLinkVisibilityCommandString(int mode)
    {
        // Maps the presentation's link visibility mode to the command text. This is the reverse of
        // the mapping in itemStateChanged.
        if (mode == 1)
        {
            return LINK_MODE_HIDE_COMMAND;
        }
        else if (mode == 2)
        {
            return LINK_MODE_SHOW_COMMAND;
        }
        else if (mode == 3)
        {
            return LINK_MODE_OPEN_COMMAND;
        }

        // Unknown modes fall back to hiding link icons rather than returning null.
        return LINK_MODE_HIDE_COMMAND;
    }

    public void itemStateChanged(ItemEvent e)
    {
        try
        {
            // Only SELECTED events from the link-mode box count. The DESELECTED event for the
            // previous item and programmatic selections made during initialization are ignored.
            if (   e.getStateChange() == ItemEvent.SELECTED
                && e.getItemSelectable() == linkModeBox
                && !initializingLinkModeBox)
            {
                String selectedItem = (String)linkModeBox.getSelectedItem();

                debugOut("Item state changed: " + linkModeBox.getSelectedItem());

                if (selectedItem.equals(LINK_MODE_HIDE_COMMAND))
                {
                    // These mode numbers must match getLinkVisibilityCommandString: 1 hides, 2
                    // shows, 3 opens annotations and shows link icons.
                    presentation.setLinkVisibilityMode(1);
                }
                else if (selectedItem.equals(LINK_MODE_SHOW_COMMAND))
                {
                    presentation.setLinkVisibilityMode(2);
                }
                else if (selectedItem.equals(LINK_MODE_OPEN_COMMAND))
                {
                    presentation.setLinkVisibilityMode(3);
                }
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in itemStateChanged(): " + exc);
        }
    }

    /**
     * Pass the debug message along to the Debug object.
     */
    public static void debugOut(String msg)
    { debugOut(msg, 2); }

    /**
     * Pass the debug message along to the Debug object.
     */
    public static void debugOut(String msg, int debugLevel)
    { Debug.debugOut("PresWindow: " + msg, debugLevel); }
}
