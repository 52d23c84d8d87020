package com.talrabex.insight.client.media;

import com.talrabex.insight.client.Thumbnail;
import com.talrabex.insight.client.mediaworkspace.ControlPanel;
import com.talrabex.insight.server.Debug;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;

/**
 * An image viewer that can show a framed box marking the part of the image displayed in a zoom
 * lens. The box can be dragged to move what the lens shows.
 */
public abstract class AbstractImageMagnifiableViewer extends ImageViewer {

    public static final int WHITE_ZOOM_BORDER_WIDTH = 2;
    public static final int BLACK_ZOOM_BORDER_WIDTH = 1;

    protected JPanel borderHolder = new JPanel();
    protected JLabel whiteBorder = new JLabel();
    /**
     * The frame is 2 white pixels outside 1 black pixel, 3 pixels in all. That total is the
     * hard-coded offset of 3 used when sizing and reading the border.
     */
    protected Border handyBorder = new CompoundBorder(new MatteBorder(WHITE_ZOOM_BORDER_WIDTH,
        WHITE_ZOOM_BORDER_WIDTH, WHITE_ZOOM_BORDER_WIDTH,
        WHITE_ZOOM_BORDER_WIDTH, Color.white), new MatteBorder(BLACK_ZOOM_BORDER_WIDTH,
        BLACK_ZOOM_BORDER_WIDTH, BLACK_ZOOM_BORDER_WIDTH,
        BLACK_ZOOM_BORDER_WIDTH, Color.black));

    protected Point pointDraggedOnBorderHolder = null;

    /**
     * Constructs the viewer and sets up the zoom borders.
     */
    public AbstractImageMagnifiableViewer(Thumbnail thumb, List annotations,
        ImageIcon originalImage, Dimension clientSize, ControlPanel cp, Container windowParent) {
        //call the superclass
        super(thumb, annotations, originalImage, clientSize, cp, windowParent);

        setUpBorders();
    }

    /**
     * Constructs the viewer with the given magnification and sets up the zoom borders.
     */
    public AbstractImageMagnifiableViewer(Thumbnail thumb, List annotations, int magnification,
        ImageIcon originalImage, Dimension clientSize, ControlPanel cp, Container windowParent) {
        //call the superclass
        super(thumb, annotations, magnification, originalImage, clientSize, cp, windowParent);

        setUpBorders();
    }

    /**
     * Constructs the viewer with the given magnification and image rescaler and sets up the
     * zoom borders.
     */
    public AbstractImageMagnifiableViewer(Thumbnail thumb, List annotations, int magnification,
        ImageIcon originalImage, Dimension clientSize, ControlPanel cp, Container windowParent,
        ImageRescaler imageRescaler) {
        //call the superclass
        super(thumb, annotations, magnification, originalImage, clientSize, cp, windowParent,
            imageRescaler);

        setUpBorders();
    }

    /**
     * Sets up the display and mouse handlers of the zoom border, called from the constructors.
     */
    public void setUpBorders() {
        borderHolder.setLayout(null);
        borderHolder.setOpaque(false);
        whiteBorder.setOpaque(false);
        whiteBorder.setBorder(handyBorder);
        borderHolder.add(whiteBorder);
        // The holder starts with zero size, so isShowingBorder() reports false until a border is
        // added.
        borderHolder.setBounds(0, 0, 0, 0);
        whiteBorder.setSize(0, 0);
        getViewportLayer().add(borderHolder);

        // The viewer itself receives the holder's mouse events. Each handler tells them apart by
        // comparing the event source with borderHolder.
        borderHolder.addMouseListener(this);
        borderHolder.addMouseMotionListener(this);
    }

    /**
     * Closes the zoom lens, if any, then the viewer.
     */
    public void close() {
        if (zoomLens != null) {
            zoomLens.closeZoomLens();
        }

        super.close();
    }

    /**
     * Determines whether the zoom border is visible and has a non-empty size.
     */
    public boolean isShowingBorder() {
        // The border counts as visible if either the holder or the label is visible. Otherwise the
        // method returns false without checking sizes.
        boolean containerVisible = borderHolder.isVisible() || whiteBorder.isVisible();

        //if neither the border nor its container is visible, call it a day
        if (containerVisible == false) { return false; }

        // Both components must have positive size. removeZoomBorder() sets them to zero, which
        // makes this false even while they remain visible.
        return (borderHolder.getWidth() > 0 && borderHolder.getHeight() > 0) &&
            (whiteBorder.getWidth() > 0 && whiteBorder.getHeight() > 0);
    }

    /**
     * Puts a border around the image area shown in the zoom lens, kept within the viewport.
     */
    public void addZoomBorder() {
        if (zoomLens == null) { return; }

        Rectangle zoomRect = zoomLens.getImageBoundsMagnified();

        //white plus black border width
        int offset = 3;

        // The lens bounds are in image coordinates, so the view position is subtracted to reach
        // viewport coordinates. The rectangle is then grown by the frame width on every side. A
        // zoom rectangle of 100,50,40,30 with view position 20,10 gives 77,37,46,36.
        Rectangle borderRect =
            new Rectangle(zoomRect.x - offset - getVirtualViewport().getViewPosition().x,
                zoomRect.y - offset - getVirtualViewport().getViewPosition().y,
                zoomRect.width + (offset * 2), zoomRect.height + (offset * 2));

        borderHolder.setBounds(borderRect);
        whiteBorder.setSize(borderRect.getSize());

        int x = borderHolder.getX();
        int y = borderHolder.getY();

        // The left and top edges are clamped first, then the right and bottom. If the border is
        // larger than the viewport, the right or bottom clamp runs last and x or y can become
        // negative.
        if (x < 0) { x = 0; }

        if (y < 0) { y = 0; }

        if (x + borderHolder.getWidth() > getVirtualViewport().getWidth()) {
            x = getVirtualViewport().getWidth() - borderHolder.getWidth();
        }

        if (y + borderHolder.getHeight() > getVirtualViewport().getHeight()) {
            y = getVirtualViewport().getHeight() - borderHolder.getHeight();
        }

        borderHolder.setLocation(x, y);

        // When the lens is invisible, the border's visibility is left as it was. Callers then hide
        // it explicitly.
        if (zoomLens.isInvisible() == false) {
            borderHolder.setVisible(true);
            whiteBorder.setVisible(true);
        }
    }

    /**
     * Puts a border of the zoom lens area's size at a specified location, kept within the
     * view, and makes it visible.
     */
    public void addZoomBorder(Point topLeftFromCursor) {
        if (zoomLens == null) { return; }

        Rectangle zoomRect = zoomLens.getImageBoundsMagnified();

        //white plus black border width
        int offset = 3;

        // The given point is taken as the top-left of the image area. The frame is drawn 3 pixels
        // outside it.
        Rectangle borderRect =
            new Rectangle(topLeftFromCursor.x - offset, topLeftFromCursor.y - offset,
                zoomRect.width + (offset * 2), zoomRect.height + (offset * 2));

        borderHolder.setBounds(borderRect);
        whiteBorder.setSize(borderRect.getSize());

        int x = borderHolder.getX();
        int y = borderHolder.getY();

        if (x < 0) { x = 0; }

        if (y < 0) { y = 0; }

        // Unlike the no-argument overload, this one clamps against the view size, not the
        // viewport's width and height.
        if (x + borderHolder.getWidth() > getVirtualViewport().getViewSize().width) {
            x = getVirtualViewport().getViewSize().width - borderHolder.getWidth();
        }

        if (y + borderHolder.getHeight() > getVirtualViewport().getViewSize().height) {
            y = getVirtualViewport().getViewSize().height - borderHolder.getHeight();
        }

        borderHolder.setLocation(x, y);

        borderHolder.setVisible(true);
        whiteBorder.setVisible(true);
    }

    /** Sets the zoom border to occupy no physical space */
    public void removeZoomBorder() {
        borderHolder.setBounds(0, 0, 0, 0);
        whiteBorder.setSize(0, 0);
    }

    public void hideZoomBorder() {
        whiteBorder.setVisible(false);
        borderHolder.setVisible(false);
    }

    public void restoreZoomBorder() {
        borderHolder.setVisible(true);
        whiteBorder.setVisible(true);
    }

    /**
     * Resizes the zoom border to the zoom lens size divided by its magnification, kept within
     * the viewport.
     */
    public void adjustZoomBorderRatio() {
        if (zoomLens == null) { return; }

        Dimension zoomSize = zoomLens.getSize();
        // The border covers the image area the lens magnifies. A 200x150 lens at magnification 2
        // gives 100x75, and the cast truncates fractions.
        Dimension borderSizer = new Dimension((int) (zoomSize.width / zoomLens.getMagnification()),
            (int) (zoomSize.height / zoomLens.getMagnification()));

        // If the size is unchanged, the method returns without repositioning or repainting.
        if (borderSizer.equals(borderHolder.getSize())) { return; }

        borderHolder.setSize(borderSizer);
        whiteBorder.setSize(borderSizer);

        int x = borderHolder.getX();
        int y = borderHolder.getY();

        if (x < 0) { x = 0; }

        if (y < 0) { y = 0; }

        if (x + borderHolder.getWidth() > getVirtualViewport().getWidth()) {
            x = getVirtualViewport().getWidth() - borderHolder.getWidth();
        }

        if (y + borderHolder.getHeight() > getVirtualViewport().getHeight()) {
            y = getVirtualViewport().getHeight() - borderHolder.getHeight();
        }

        borderHolder.setLocation(x, y);
        borderHolder.repaint();
    }

    /**
     * Handles dragging of the viewer and of the zoom border, keeping the zoom lens contents
     * in step with the border.
     */
    public void mouseDragged(MouseEvent e) {
        if (e.getSource() != borderHolder) {
            super.mouseDragged(e);

            if (zoomLens != null) {
                if (zoomLens.isPositionedOffEdge()) {
                    Point convertedPoint =
                        new Point(zoomLens.getLocation().x - this.getLocation().x,
                            zoomLens.getLocation().y - this.getLocation().y);

                    // An already-showing border is not rebuilt, so its current position is kept
                    // during the drag.
                    if (isShowingBorder() == false) {
                        addZoomBorder();
                    }

                    // The lens is updated after the border is placed, because it reads its
                    // position from the border.
                    updateZoomLensContentsFromZoomBox();

                    if (zoomLens.isInvisible()) {
                        hideZoomBorder();
                    }
                }
                else if (isShowingBorder()) { removeZoomBorder(); }
            }
        }
        else {
            Point borderHoldPanePoint =
                SwingUtilities.convertPoint((Component) e.getSource(), e.getX(), e.getY(), getViewportLayer());

            // If the press did not record where the border was grabbed, the first drag point is
            // used as the grab point.
            if (pointDraggedOnBorderHolder == null) {
                pointDraggedOnBorderHolder =
                    SwingUtilities.convertPoint((Component) e.getSource(), e.getX(), e.getY(),
                        borderHolder);
            }

            // Subtracting the grab point keeps the same spot of the border under the cursor. The
            // move is then clamped to the image.
            int moveX = borderHoldPanePoint.x - pointDraggedOnBorderHolder.x;
            int moveY = borderHoldPanePoint.y - pointDraggedOnBorderHolder.y;
            Point adjustedMove = keepZoomBoxWithinImageBounds(new Point(moveX, moveY));
            getDesktopPane().getDesktopManager().dragFrame(borderHolder, adjustedMove.x,
                adjustedMove.y);
            updateZoomLensContentsFromZoomBox();
        }
    }

    /**
     * Finishes a drag or click: shows, hides or removes the zoom border as needed and reloads
     * the zoom lens view.
     */
    public void mouseReleased(MouseEvent e) {
        if (e.getSource() != borderHolder) {
            super.mouseReleased(e);

            if (zoomLens != null) {
                if (zoomLens.isPositionedOffEdge()) {
                    // Enlarge or reduce may have changed the magnification, so the border is
                    // rebuilt even when one is already showing.
                    if ((isShowingBorder() == false) || theControlPanel.controlEnlarge.isSelected() ||
                        theControlPanel.controlReduce.isSelected()) {
                        addZoomBorder();

                        if (zoomLens.isInvisible()) {
                            hideZoomBorder();
                        }
                    }

                    updateZoomLensContentsFromZoomBox();

                    zoomLens.reloadZoomView();
                }
                else if (isShowingBorder()) { removeZoomBorder(); }
            }
        }
        else {
            // Releasing a drag of the border reloads the lens at the position the drag left it.
            zoomLens.reloadZoomView();
        }
    }

    /**
     * Minimizes the image viewer unless zooming, overriding ImageViewer's minimize() to handle
     * zoom lens elements.
     */
    public void minimize() {
        // The viewer is not minimized while a zoom is in progress.
        if (isZooming() == true) {
            return;
        }

        super.minimize();

        // After minimizing, the border and lens contents are recomputed for the new viewer size.
        if ((zoomLens != null) && zoomLens.isPositionedOffEdge()) {
            addZoomBorder();

            if (zoomLens.isInvisible()) {
                hideZoomBorder();
            }

            updateZoomLensContentsFromZoomBox();
        }
        else if ((zoomLens != null) && (zoomLens.isPositionedOffEdge() == false) &&
            isShowingBorder()) { removeZoomBorder(); }
    }

    /**
     * Moves the zoom lens view to the image area under the zoom border.
     */
    public void updateZoomLensContentsFromZoomBox() {
        if (zoomLens == null) { return; }

        // The point 3,3 on the holder lies just inside the frame, which is the top-left of the
        // image area it marks.
        Point adjacentConvertedPoint =
            SwingUtilities.convertPoint(borderHolder, 3, 3, getViewportLayer());

        // The viewport point plus the view position gives the image position, which is then
        // multiplied by the magnification. Point 10,20 with view position 100,50 at magnification
        // 2 gives 220,140.
        Point equivPoint = new Point(
            (int) ((adjacentConvertedPoint.x * zoomLens.getMagnification()) +
            (this.getVirtualViewport().getViewPosition().x * zoomLens.getMagnification())),
            (int) ((adjacentConvertedPoint.y * zoomLens.getMagnification()) +
            (this.getVirtualViewport().getViewPosition().y * zoomLens.getMagnification())));

        zoomLens.setZoomViewPosition(equivPoint, false, false);
    }

    /**
     * The point is relative to the viewport. Adding pos converts it to view coordinates, so the
     * border is kept between 0 and the view size.
     */
    protected Point keepZoomBoxWithinImageBounds(Point convertedPoint) {
        //prepare
        int x = convertedPoint.x;
        int y = convertedPoint.y;
        Point pos = getVirtualViewport().getViewPosition();
        Dimension viewSize = getVirtualViewport().getViewSize();

        //determine that the coordinates are within the bounds, if not, move 'em in
        if (x < 0 - pos.x) { x = 0 - pos.x; }

        if (y < 0 - pos.y) { y = 0 - pos.y; }

        if (x + pos.x + borderHolder.getWidth() > viewSize.width) {
            x = viewSize.width - pos.x - borderHolder.getWidth();
        }

        if (y + pos.y + borderHolder.getHeight() > viewSize.height) {
            y = viewSize.height - pos.y - borderHolder.getHeight();
        }

        return new Point(x, y);
    }

    public JPanel getBorderHolder() { return borderHolder; }

    public JLabel getWhiteBorder() { return whiteBorder; }

    /**
     * Prepares the viewer to use the mouse as a method of controlling different aspects of the image.
     */
    public void mousePressed(MouseEvent e) {
        if (e.getSource() != borderHolder) {
            Component source = (Component) e.getSource();
            Point p = SwingUtilities.convertPoint(source, e.getX(), e.getY(), null);
            eventX = e.getX();
            eventY = e.getY();
            parentX = p.x;
            parentY = p.y;

            startingBounds = getBounds();
            setActive();

            removeMessage();

            // Panning and zoom box placement start only when no tool listeners are registered.
            if ((toolListeners.size() == 0) && theControlPanel.controlPan.isSelected()) {
                startPan(e);
            }
            else if ((toolListeners.size() == 0) && (isZooming() == false) &&
                theControlPanel.controlEnlarge.isSelected()) {
                // The zoom box is added only when the enlarge control is selected and no zoom is
                // in progress.
                viewportLayer.add(zoomBox);
            }
        }

        //remember where on the border holder the click happened
        if ((e.getSource() == borderHolder) && isShowingBorder()) {
            // The offset within the border is recorded so that later drags move the border
            // relative to the grab point.
            pointDraggedOnBorderHolder = SwingUtilities.convertPoint((Component) e.getSource(),
                    e.getX(), e.getY(), borderHolder);
        }
    }

    public abstract void toggleZoomLensActive();

    public abstract void performZoomLens();

    /**
     * Prints a debug message.
     *
     * @param msg   The message to print
     */
    public static void debugOut(String msg) { debugOut(msg, Debug.MEDIUM); }

    /**
     * Prints a debug message.
     *
     * @param msg   The message to print
     * @param level The debug level of the message
     */
    public static void debugOut(String msg, int level) {
        Debug.debugOut("AbstractImageMagnifiableViewer: " + msg, level);
    }

}
