package com.talrabex.insight.client.media;

import com.talrabex.insight.client.Thumbnail;
import com.talrabex.insight.client.mediaworkspace.ControlPanel;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspace;
import com.talrabex.insight.client.mediaworkspace.ZoomLensContainer;
import com.talrabex.insight.client.mpd.ZoomLens;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLayeredPane;

/**
 * <code>ImageMagnifiableViewer</code>'s do everything
 * <code>AbstractImageMagnifiableViewer</code> do with the addition of the
 * magnfying glass (<code>ZoomLens</code>) tool.
 */
public class ImageMagnifiableViewer extends AbstractImageMagnifiableViewer
    implements ZoomLensContainer
{

	/**
	 * Starts null and is filled in by createZoomLens from the lens's own bounds after centering.
	 * Until the lens exists, getZoomLensBounds returns null.
	 */
	private static final long serialVersionUID = -7668114770320524858L;
	protected Rectangle zoomLensBounds = null;
    /**
     * Created lazily by performZoomLens on the first call. Until then it stays null, and
     * createZoomLens is the only place that assigns it.
     */
    protected ZoomLens zoomLens = null;
    /**
     * Only toggleZoomLensActive changes this flag, and it does not show or hide the lens by
     * itself. The change takes effect at the next performZoomLens call.
     */
    protected boolean zoomLensActive = false;
    /**
     * Set from the control panel in every constructor, after super returns. Anything the
     * superclass constructor calls that reaches this field will still see null.
     */
    protected MediaWorkspace mediaWorkspace = null;

//==============================================================================

    /**
     * Constructs a new <code>ImageMagnifiableViewer</code> that will
     * display the passed in <code>Thumbnail</code> at its original
     * <code>List</code> position which is the first item's position,
     * since no <code>List</code> position is provided.
     *
     * @param thumb the <code>Thumbnail</code> to magnify.
     * @param mediaList a <code>List</code> whose contents may be displayed
     * with this <code>ImageMagnifiableViewer</code>.
     * @param image the actual image we'll be displaying.
     * @param orgImageSize the <code>Dimension</code> reflecting the
     * actual size of the image we'll be displaying, typically before
     * this class may have resized it.
     * @param theControlPanel a reference to the <code>ControlPanel</code>
     * that owns this <code>ImageMagnifiableViewer</code>.
     */
    public ImageMagnifiableViewer(Thumbnail thumb, List mediaList, ImageIcon image,
                            Dimension orgImageSize, ControlPanel theControlPanel,
                            Container desktop)
    {
        // Super must run first, so the mediaWorkspace assignment below happens only after the
        // whole superclass setup.
        super(thumb, mediaList, image, orgImageSize, theControlPanel, desktop);

        // keep a reference around for future reference
        mediaWorkspace = theControlPanel.getMediaWorkspace();
    }

//==============================================================================

    /**
     * Constructs a new <code>ImageMagnifiableViewer</code> that will
     * display the passed in <code>Thumbnail</code> at the passed in
     * <code>List</code> position.
     *
     * @param thumb the <code>Thumbnail</code> to magnify.
     * @param mediaList a <code>List</code> whose contents may be displayed
     * with this <code>ImageMagnifiableViewer</code>.
     * @param mediaListPos the array position within the passed in
     * <code>List</code> for the passed in <code>Thumbnail</code>.
     * @param image the actual image we'll be displaying.
     * @param orgImageSize the <code>Dimension</code> reflecting the
     * actual size of the image we'll be displaying, typically before
     * this class may have resized it.
     * @param theControlPanel a reference to the <code>ControlPanel</code>
     * that owns this <code>ImageMagnifiableViewer</code>.
     */
    public ImageMagnifiableViewer(Thumbnail thumb, List mediaList, int mediaListPos,
                            ImageIcon image, Dimension orgImageSize,
                            ControlPanel theControlPanel, Container desktop)
    {
        // Same ordering as the other constructors: the workspace is only taken from
        // theControlPanel after the superclass is built. A null theControlPanel fails on the line
        // below.
        super(thumb, mediaList, mediaListPos, image, orgImageSize, theControlPanel, desktop);

        // keep a reference around for future reference
        mediaWorkspace = theControlPanel.getMediaWorkspace();
    }

//==============================================================================

    /**
     * Constructs a new <code>ImageMagnifiableViewer</code> that will
     * display the passed in <code>Thumbnail</code> at the passed in
     * <code>List</code> position.
     *
     * @param thumb the <code>Thumbnail</code> to magnify.
     * @param mediaList a <code>List</code> whose contents may be displayed
     * with this <code>ImageMagnifiableViewer</code>.
     * @param mediaListPos the array position within the passed in
     * <code>List</code> for the passed in <code>Thumbnail</code>.
     * @param image the actual image we'll be displaying.
     * @param orgImageSize the <code>Dimension</code> reflecting the
     * actual size of the image we'll be displaying, typically before
     * this class may have resized it.
     * @param theControlPanel a reference to the <code>ControlPanel</code>
     * that owns this <code>ImageMagnifiableViewer</code>.
     * @param resizer the class that knows how to resize images.
     */
    public ImageMagnifiableViewer(Thumbnail thumb, List mediaList, int mediaListPos,
                            ImageIcon image, Dimension orgImageSize,
                            ControlPanel theControlPanel, Container desktop,
                            ImageRescaler resizer)
    {
        // The resizer is only passed through to the superclass. This class keeps no reference to
        // it.
        super(thumb, mediaList, mediaListPos, image, orgImageSize, theControlPanel, desktop, resizer);

        // keep a reference around for future reference
        mediaWorkspace = theControlPanel.getMediaWorkspace();
    }

// ==============================================================================

    /**
     * Creates the <code>ZoomLens</code> for the <code>ImageViewer</code>.
     */
    protected void createZoomLens()
    {
        // The lens is placed on the workspace desktop, not on this viewer. It outlives any layout
        // of the viewer and is positioned in desktop coordinates.
        zoomLens = new ZoomLens(
            mediaWorkspace.getDesktop(), // JDesktop
            this,                        // ImageViewer
            mediaWorkspace.getStatusBar(),
            this);                       // ZoomLensContainer
        zoomLens.toFront();
        
        // The lens is hidden before it is added to the desktop, so it never flashes on screen
        // before performZoomLens decides whether to restore it.
        zoomLens.makeInvisible();
        // The layer is one below PALETTE_LAYER, so palette windows stay above the lens while
        // ordinary frames on lower layers stay beneath it.
        mediaWorkspace.getDesktop().add(zoomLens, new Integer(
			JLayeredPane.PALETTE_LAYER.intValue() - 1)); // Layer just below the palette layer.
        // Centering has to happen before the bounds are recorded, so the stored bounds match the
        // centered position.
        zoomLens.centerOnImage();
        setZoomLensBounds(zoomLens.getBounds());
    }
   
//==============================================================================

    /**
     * Per the <code>ActionListener</code> interface.
     * @param event the <code>ActionEvent</code>.
     */
    public void actionPerformed(ActionEvent event)
    {
        // Ignore all <code>ActionEvent</code>'s.
    }

//==============================================================================

    /**
     * Turns on/off the <code>ZoomLens</code> to the opposite
     * state it is currently in.
     */
    public void toggleZoomLensActive()
    {
        // Only flips the stored state. The lens keeps its current visibility until performZoomLens
        // applies it.
        zoomLensActive = !zoomLensActive; // Flip zoomLensActive.
    }

//==============================================================================

    /**
     * Performs zoom lens.
     */
    public void performZoomLens()
    {
        // Lazy creation means the desktop and status bar are only looked up once the lens is first
        // needed.
        if(zoomLens == null)
        {
            createZoomLens(); // Create zoom lens when first showing.
        }

        // Turn zoom lens back on if is were previously on.
        if(zoomLensActive)
        {
            // Restore runs on every call while active, so calling this again with no state change
            // simply re-shows the lens.
            zoomLens.restore();
        }

        // Otherwise just make invisible.
        else
        {
            // Hiding keeps the lens object, so its position survives the next restore.
            zoomLens.makeInvisible();
        }
    }

//==============================================================================

    /**
     * Gets the <code>MediaWorkspace</code> in which this
     * <code>ImageMagnifiableViewer</code> resides.
     *
     * @return the <code>MediaWorkspace</code> in which this
     * <code>ImageMagnifiableViewer</code> resides.
     */
    public MediaWorkspace getMediaWorkspace()
    {
        return mediaWorkspace;
    }

//==============================================================================

    /**
     * Gets the current bounds for this
     * <code>ImageViewer</code>'s <code>ZoomLens</code>.
     *
     * @return the current bounds for this
     * <code>ImageViewer</code>'s <code>ZoomLens</code>.
     */
    public Rectangle getZoomLensBounds()
    {
        return zoomLensBounds;
    }

//==============================================================================

    /**
     * Sets the current bounds for this
     * <code>ImageViewer</code>'s <code>ZoomLens</code>.
     *
     * @param zoomLensBounds the <code>Rectangle</code> for the
     * new bounds.
    */
    public void setZoomLensBounds(Rectangle zoomLensBounds)
    {
        // The reference is stored, not copied, so later changes to the Rectangle by the caller
        // show through here.
        this.zoomLensBounds = zoomLensBounds;
    }
}
