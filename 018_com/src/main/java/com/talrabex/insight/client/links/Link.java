package com.talrabex.insight.client.links;

import com.talrabex.insight.client.media.ImageViewer;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspace;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.links.LinkData;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The <code>Link</code> class is a subclass of <code>JPanel</code> and is the super class of all
 * visual link elements.  The base <code>Link</code> class manages the link button to click on.
 */
public abstract class Link extends JPanel implements ActionListener {

    /**
     * Regions of links are scaled to a "virtual" size of 10,000 units in each dimension,
     * independent of the actual client image size.
     */
    public static final int VIRTUAL_MAXIMUM = 10000;

    /** A constant reference to a generic NO_LINK link type. */
    public static final int NO_LINK = 0;

    /** A constant reference to an annotation link type. */
    public static final int ANNOTATION_LINK = 1;

    /** A constant reference to an image link type. */
    public static final int IMAGE_LINK = 2;

    /** A constant reference to a web link type. */
    public static final int WEB_LINK = 3;

    /** The image icon used by the link when it is not being rolled over. */
    public static final ImageIcon PASSIVE_ANNOTATION_LINK_ICON =
            CoreUtilities.getIcon("images/passive-link-icon-annotation.gif");

    /** The image icon used by the link when it is being rolled over. */
    public static final ImageIcon ROLLOVER_ANNOTATION_LINK_ICON =
            CoreUtilities.getIcon("images/rollover-link-icon-annotation.gif");

    /** The image icon used by the link when it is pressed. */
    public static final ImageIcon SELECTED_ANNOTATION_LINK_ICON =
            CoreUtilities.getIcon("images/selected-link-icon-annotation.gif");

    /** The image icon used by the link when it is not being rolled over. */
    public static final ImageIcon PASSIVE_IMAGE_LINK_ICON =
            CoreUtilities.getIcon("images/passive-link-icon-image.gif");

    /** The image icon used by the link when it is being rolled over. */
    public static final ImageIcon ROLLOVER_IMAGE_LINK_ICON =
            CoreUtilities.getIcon("images/rollover-link-icon-image.gif");

    /** The image icon used by the link when it is pressed. */
    public static final ImageIcon SELECTED_IMAGE_LINK_ICON =
            CoreUtilities.getIcon("images/selected-link-icon-image.gif");

    /** The image icon used by an image-audio link when it is not being rolled over. */
    public static final ImageIcon PASSIVE_IMAGE_LINK_AUDIO_ICON =
            CoreUtilities.getIcon("images/passive-link-audio-icon-image.gif");

    /** The image icon used by an image-audio link when it is being rolled over. */
    public static final ImageIcon ROLLOVER_IMAGE_LINK_AUDIO_ICON =
            CoreUtilities.getIcon("images/rollover-link-audio-icon-image.gif");

    /** The image icon used by an image-audio link when it is pressed. */
    public static final ImageIcon SELECTED_IMAGE_LINK_AUDIO_ICON =
            CoreUtilities.getIcon("images/selected-link-audio-icon-image.gif");

    /** The image icon used by an image-video link when it is not being rolled over. */
    public static final ImageIcon PASSIVE_IMAGE_LINK_VIDEO_ICON =
            CoreUtilities.getIcon("images/passive-link-video-icon-image.gif");

    /** The image icon used by an image-video link when it is being rolled over. */
    public static final ImageIcon ROLLOVER_IMAGE_LINK_VIDEO_ICON =
            CoreUtilities.getIcon("images/rollover-link-video-icon-image.gif");

    /** The image icon used by an image-video link when it is pressed. */
    public static final ImageIcon SELECTED_IMAGE_LINK_VIDEO_ICON =
            CoreUtilities.getIcon("images/selected-link-video-icon-image.gif");

    /** The image icon used by an image-qtvr link when it is not being rolled over. */
    public static final ImageIcon PASSIVE_IMAGE_LINK_QTVR_ICON =
            CoreUtilities.getIcon("images/passive-link-qtvr-icon-image.gif");

    /** The image icon used by an image-qtvr link when it is being rolled over. */
    public static final ImageIcon ROLLOVER_IMAGE_LINK_QTVR_ICON =
            CoreUtilities.getIcon("images/rollover-link-qtvr-icon-image.gif");

    /** The image icon used by an image-qtvr link when it is pressed. */
    public static final ImageIcon SELECTED_IMAGE_LINK_QTVR_ICON =
            CoreUtilities.getIcon("images/selected-link-qtvr-icon-image.gif");

    /** The image icon used by the link when it is not being rolled over. */
    public static final ImageIcon PASSIVE_WEB_LINK_ICON =
            CoreUtilities.getIcon("images/passive-link-icon-web.gif");

    /** The image icon used by the link when it is being rolled over. */
    public static final ImageIcon ROLLOVER_WEB_LINK_ICON =
            CoreUtilities.getIcon("images/rollover-link-icon-web.gif");

    /** The image icon used by the link when it is pressed. */
    public static final ImageIcon SELECTED_WEB_LINK_ICON =
            CoreUtilities.getIcon("images/selected-link-icon-web.gif");

    /** The button that launches the link. */
    protected JButton linkButton;

    /** Reference to the parent media workspace, used to convert the link location to
     *  desktop coordinates.
     */
    protected MediaWorkspace mediaWorkspace;

    /** References the parent image viewer, whose visible area bounds the link. */
    protected ImageViewer imageViewer;

    /** The <code>LinkEditorWindow</code> instance that invoked an election to choose the source
     *  content for a link.
     */
    protected LinkEditorWindow editWindow = null;

    /** If set to true, the link is in a mode that picks the source content for a link.  If false,
     *  then this link may be activated or deactivated, etc. */
    protected boolean isLinkElection = false;

    /** The type of this link, one of the link type constants of this class. */
    protected int linkType;

    /** If true, the link is in "edit mode"; otherwise it is in "view mode". */
    protected boolean editMode = false;

    /** This value indicates if the link content is currently active on the media workspace (true)
     *  or not (false).
     */
    protected boolean linkActivated = false;

    /**
     * Constructs the <code>Link</code> with the specified link type.
     *
     * @param linkType       the type of the link
     * @param imageViewer    the source media displayed for the link and its linked regions
     * @param mediaWorkspace the workspace containing the linked media clients and other drawing
     *                       elements.
     * @param editMode       flag set to true if the container is in edit mode, otherwise set to
     *                       false
     */
    public Link(int linkType, ImageViewer imageViewer, MediaWorkspace mediaWorkspace,
        boolean editMode) {
        // A null layout means child components such as the link button keep whatever bounds they
        // are given; nothing repositions them.
        super(null);  //absolute layout

        this.linkType = linkType;
        this.mediaWorkspace = mediaWorkspace;
        this.imageViewer = imageViewer;
        this.editMode = editMode;
    }

    /**
     * Releases whatever the link holds, for cleanup.
     */
    public abstract void flush();

    /**
     * Retrieves the <code>LinkData</code> instance associated with the <code>Link</code>.
     *
     * @return the data for the link
     */
    public abstract LinkData getLinkData();

    /**
     * Saves any settings that may be associated with the <code>Link</code>.
     */
    public abstract void saveSettings();

    /**
     * Allows the restoration of link data to the last previous state before the changes
     */
    public abstract void rollback();

    /**
     * Causes the link content to be activated.
     */
    public abstract void activate();

    /**
     * Causes the link content to be deactivated.
     */
    public abstract void deactivate();

    /**
     * Invoked when the link is being moved.
     */
    public abstract void linkMoving();

    /**
     * Invoked when the bounds of the given image viewer have been adjusted.
     */
    public abstract void imageViewerBoundsAdjusted(ImageViewer imageViewer);

    /**
     * Updates this <code>Link</code>'s color in its data and refreshes the display.
     *
     * @param newColor Color of the region(s)
     */
    public void changeColor(Color newColor) {
        // The data's color is set before updateColor() runs, because updateColor() reads the color
        // back from the link data.
        getLinkData().setColor(newColor);
        updateColor();
    }

    /**
     * Applies the link data's color as this link's background.  This method does not change
     * the data's color; see changeColor().
     */
    public void updateColor() { setBackground(getLinkData().getColor()); }

    /**
     * Updates the link edit mode.
     *
     * @param mode true to put the link in edit mode, otherwise false
     */
    public void setEditMode(boolean mode) { editMode = mode; }

    /**
     * Gets the link type associated with the link.
     *
     * @return The link type represented by a constant int found in this class.
     */
    public int getLinkType() { return linkType; }

    /**
     * Positions the link centered on its region, translated to the client image dimensions
     * passed as a parameter, and kept within those dimensions.
     *
     * @param sizeDimension New size of the client dimensions of the target image for the link
     */
    public void setLocation(Dimension sizeDimension) {
        // The stored region is in virtual units, so it is scaled to this image size first. For
        // example, a region x of 5000 on an 800 pixel wide image becomes 400.
        Rectangle rect = translateToActual(getLinkData().getRegion(), sizeDimension.width,
            sizeDimension.height);

        // The link is centered on the region's top-left corner, not on the region's center. A 20
        // pixel wide link at rect.x 400 gets newX 390.
        int newX = rect.x - (getWidth() / 2);
        int newY = rect.y - (getHeight() / 2);

        // The right and bottom edges are clamped before the left and top. If the link is larger
        // than the image, the zero clamps run last and pin it to the top-left.
        if (newX + getWidth() > sizeDimension.width) { newX = sizeDimension.width - getWidth(); }

        if (newY + getHeight() > sizeDimension.height) { newY = sizeDimension.height - getHeight(); }

        if (newX < 0) { newX = 0; }

        if (newY < 0) { newY = 0; }

        setLocation(newX, newY);
    }

    /**
     * Scales a value from the actual image size to the Link.VIRTUAL_MAXIMUM scale.
     *
     * @param val                 a value in actual client image coordinates.
     * @param horizontalImageSize the client size of the image dimension the value belongs to.
     * @return the value in the virtual scale.
     */
    public static int translateToVirtual(int val, int horizontalImageSize) {
        // The float cast forces a fractional result, which Math.round then rounds. For example,
        // 400 on an 800 pixel image gives 5000. An image size of zero makes the float division
        // infinite or NaN, so Math.round returns Integer.MAX_VALUE or 0 rather than throwing.
        return Math.round(val * (float) Link.VIRTUAL_MAXIMUM / horizontalImageSize);
    }

    /**
     * Scales a value from the Link.VIRTUAL_MAXIMUM scale to the actual image size.
     *
     * @param val                 a value represented in the virtual scale.
     * @param horizontalImageSize the client size of the image dimension the value belongs to.
     * @return the value in actual client image coordinates.
     */
    public static int translateToActual(int val, int horizontalImageSize) {
        // The value is cast to float before multiplying, so a large value times the image size
        // cannot overflow int. For example, 5000 on an 800 pixel image gives 400.
        return Math.round((float) val * horizontalImageSize / (float) Link.VIRTUAL_MAXIMUM);
    }

    /**
     * Scales all coordinates of a rectangle from the actual image size to the virtual scale.
     * See translateToVirtual(int val, int horizontalImageSize).
     *
     * @param sizeDimension rectangle in actual client image coordinates
     * @param horizontalImageSize client size of the horizontal dimension for the link
     * @param verticalImageSize client size of the vertical dimension for the link
     * @return Virtual representation of the rectangle
     */
    public static Rectangle translateToVirtual(Rectangle sizeDimension, int horizontalImageSize,
        int verticalImageSize) {
        // x and width scale by the horizontal size, and y and height by the vertical size. Each
        // field is rounded on its own, so a rectangle converted to virtual and back can differ by
        // a pixel.
        return new Rectangle(
            translateToVirtual(sizeDimension.x, horizontalImageSize),
            translateToVirtual(sizeDimension.y, verticalImageSize),
            translateToVirtual(sizeDimension.width, horizontalImageSize),
            translateToVirtual(sizeDimension.height, verticalImageSize));
    }

    /**
     * Scales all coordinates of a rectangle from the virtual scale to the actual image size.
     * See translateToActual(int val, int horizontalImageSize).
     *
     * @param sizeDimension rectangle in virtual coordinates
     * @param horizontalImageSize client size of the horizontal dimension for the link
     * @param verticalImageSize client size of the vertical dimension for the link
     * @return Actual representation of the rectangle
     */
    public static Rectangle translateToActual(Rectangle sizeDimension, int horizontalImageSize,
        int verticalImageSize) {
        // x and width use the horizontal size, and y and height use the vertical size. Each field
        // is rounded independently.
        return new Rectangle(
            translateToActual(sizeDimension.x, horizontalImageSize),
            translateToActual(sizeDimension.y, verticalImageSize),
            translateToActual(sizeDimension.width, horizontalImageSize),
            translateToActual(sizeDimension.height, verticalImageSize));
    }

    /**
     * Flags the <code>Link</code> that an editor waits for it to be selected.  When the link
     * button is then pressed, the editor is notified instead of the link being activated.
     *
     * @param editWin editor for managing election requests
     */
    public void waitForElection(LinkEditorWindow editWin) {
        // Both fields are set together, because actionPerformed reports the election only when the
        // flag is set and the window is non-null.
        isLinkElection = true;
        editWindow = editWin;
    }

    /** Disconnects the property that this link is waiting for the selection of its source */
    public void endElection() {
        // Clearing both fields makes the next button press toggle activation again.
        isLinkElection = false;
        editWindow = null;
    }

    /**
     * Implementation of ActionListener interface
     *
     * @param ae The event generated on the component for which any action was taken
     */
    public void actionPerformed(ActionEvent ae) {
        // Only presses of the link button are handled. Other action sources reaching this listener
        // are ignored.
        if (ae.getSource() == linkButton) {
            // A pending election takes precedence. The editor is told which link was chosen, and
            // the link's activation is left unchanged.
            if (isLinkElection && (editWindow != null)) {
                editWindow.editLinkSelected(this);
            }
            else {
                // This class never writes linkActivated. The toggle works only if activate() and
                // deactivate() keep that field current.
                if (linkActivated) {
                    deactivate();
                }
                else { activate(); }
            }
        }
    }

    /**
     * Returns a boolean representing if the link is current being viewed/activated on the
     * media workspace
     *
     * @return true, if the link is being displayed, else false.
     */
    public boolean isActivated() { return linkActivated; }

    /**
     * Determines if the bounds of this link have entered outside of the field of view of the
     * parent imageviewer.
     *
     * @return true, if the link bounds aren't completely inside the visible
     * 'viewable' portion of the imageviewer, else false.
     */
    protected boolean isOutOfView() {
        // The visible area excludes a 3 pixel margin on each side of the image viewer
        Point thisScreenPoint =
            SwingUtilities.convertPoint(getParent(), getLocation(), mediaWorkspace.getDesktop());
        // The visible rectangle is the viewer's bounds shrunk by 3 pixels on every side. A viewer
        // at 10,10 sized 200x100 gives 13,13,194,94.
        Rectangle visibleRect =
            new Rectangle(imageViewer.getX() + 3, imageViewer.getY() + 3, imageViewer.getWidth() - 6,
                imageViewer.getHeight() - 6);

        // Only the top-left and bottom-right corners are tested. The -1 is needed because
        // Rectangle.contains excludes the far edge, so a link ending exactly on the edge still
        // counts as inside.
        return (!visibleRect.contains(thisScreenPoint) ||
        !visibleRect.contains(thisScreenPoint.x + getWidth() - 1, thisScreenPoint.y + getHeight() - 1));
    }

    /**
     * Creates a borderless, transparent icon button that notifies this link when pressed.
     *
     * @param passiveIcon    the image icon used by the link when it is not being rolled over
     * @param rolloverIcon   the image icon used by the link when it is being rolled over.
     * @param activatedIcon  the image icon used by the link when it is pressed.
     * @return the button, sized to the passive icon
     */
    protected JButton createImageButton(ImageIcon passiveIcon, ImageIcon rolloverIcon, ImageIcon activatedIcon) {
        JButton button = new JButton(passiveIcon);
        // The disabled icon is the passive icon, so a disabled link button looks the same as an
        // idle one instead of being greyed out.
        button.setDisabledIcon(passiveIcon);
        button.setRolloverIcon(rolloverIcon);
        button.setPressedIcon(activatedIcon);

        button.setFocusPainted(false);
        // This link is the listener, so button presses reach actionPerformed, which checks the
        // source against linkButton.
        button.addActionListener(this);

        // Removing the margin, border and content fill leaves only the icon painted. The button's
        // bounds then match the icon exactly.
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setBorder(null);
        // The size comes from the passive icon. The rollover and pressed icons are assumed to fit
        // within the same bounds.
        button.setSize(passiveIcon.getIconWidth(), passiveIcon.getIconHeight());
        button.setPreferredSize(getSize());

        button.setOpaque(false);

        return button;
    }

    /**
     * Retrieves a string representation of a link type
     *
     * @param linkType one of NO_LINK, ANNOTATION_LINK, IMAGE_LINK or WEB_LINK.
     * @return a textual representation of the link type name
     */
    public static String getLinkTypeString(int linkType) {
        // NO_LINK and any unrecognised value fall through to "Unknown".
        if (linkType == Link.ANNOTATION_LINK) { return "Annotation"; }
        else if (linkType == Link.IMAGE_LINK) { return "Media"; }
        else if (linkType == Link.WEB_LINK) { return "Web"; }

        return "Unknown";
    }

    /**
     * Retrieves a localized string representation of a link type
     *
     * @param linkType one of NO_LINK, ANNOTATION_LINK, IMAGE_LINK or WEB_LINK.
     * @return a textual representation of the link type name
     */
    public static ResourceBundleString[] getLinkTypeResourceBundleString(int linkType) {
        // A new one-element array is returned on each call, so callers may keep or change it.
        // Unrecognised types, including NO_LINK, map to the T_UNKNOWN key.
        if (linkType == Link.ANNOTATION_LINK) {
            return new ResourceBundleString[] { new KeyString("T_ANNOTATION") };
        }
        else if (linkType == Link.IMAGE_LINK) { return new ResourceBundleString[] { new KeyString("T_MEDIA_UC") }; }
        else if (linkType == Link.WEB_LINK) { return new ResourceBundleString[] { new KeyString("T_WEB") }; }

        return new ResourceBundleString[] { new KeyString("T_UNKNOWN") };
    }

} //end class Link
