package com.talrabex.insight.client.presentation;

import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.groupworkspace.GroupThumbnail;
import com.talrabex.insight.client.groupworkspace.GroupViewer;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.presentation.ImageSeries;

import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.RepaintManager;
import javax.swing.border.Border;

/**
 * A class which wraps around ImageSeries, and represents a Presentation in the
 * Thumbnail Panel of the GroupViewer.  Mimics the GroupThumbnail class, while
 * leaving out the aspects which do not apply to Presentations.
 * The isPresentation field is set to true for instances of this class.
 */
public class PresentationGroupThumbnail extends GroupThumbnail
{
    //***********************/
    //****  Constants  ******/
    //***********************/

    /** The border, a one-pixel line in the presentation remote control's color. */
    public static final Border PRESENTATION_BORDER = BorderFactory.createLineBorder(PresentationRemoteControl.PRES_REMOTE_COLOR, 1);

    //***********************/
    //****  Variables  ******/
    //***********************/

    /** name of the ImageSeries this Thumbnail wraps */
    protected String seriesName;

    /** small icon - top right - indicating that this is a playable Presenation */
    protected JLabel presIconLabel = null;

    //***********************/
    //*****  Methods  *******/
    //***********************/

    /**
     * Sets up a PresentationGroupThumbnail which relies on having an ImageSeries object
     * passed up from the Group Viewer.  The ImageSeries must be instantiated; only its
     * series name is used by this class.
     *
     * @param series - ImageSeries object which we use to obtain the name of the group
     * @param parent - GroupViewer object, so that the thumbnail can communicate with the
     * viewer
     */
    public PresentationGroupThumbnail(ImageSeries series, GroupViewer parent)
    {
        // The series name is passed as the second caption line; image and ID values are
        // placeholders because a presentation has no single image.
        super(InsightConstants.PRESENTATION_THUMB_IMAGE,
              "",
              null,
              new String[] {"", series.getSeriesName(), "", ""},
              0,
              0,
              series,
              1,
              false,
              false,
              new Locale("en","US"),
              parent);
        // Kept so later lookups and equality use the name, not the ImageSeries object given here.
        seriesName = series.getSeriesName();
        isPresentation = true;

        //place the "presentation" icon over the top right corner of the thumbnail
        presIconLabel = new JLabel(Presentation.PASSIVE_PLAY_PRES_ICON);
        presIconLabel.setSize(presIconLabel.getPreferredSize());
        // The icon sits one pixel in from the top and right edges of padder; padder must already
        // be sized by the superclass for this to land in the corner.
        presIconLabel.setLocation(padder.getWidth() - presIconLabel.getWidth() - 1, 1);
        // Index 0 puts the icon on top of padder's other children so the thumbnail image does not
        // hide it.
        padder.add(presIconLabel, 0);

        // Swaps the superclass's starting border for the presentation one; no forced repaint is
        // needed before the thumbnail is shown.
        if (isVisible())
            drawSelected(selected, false);
    }

    public ImageSeries getImageSeries()
    {
        return getImageSeries(true);
    }

    /**
     * Returns the ImageSeries that this GroupThumbnail represents, from the
     * MultiGroupInfo lookup.
     * This method returns the looked-up instance itself if readOnly is true,
     * else it returns a copy of it.
     *
     * @param readOnly Boolean value describing whether you want the actual
     * ImageSeries (true) or a copy of it (false).
     */
    public ImageSeries getImageSeries(boolean readOnly)
    {
        // Looks the series up by name on every call instead of holding the constructor's object,
        // so the live copy in the group file is returned; null if no series has that name.
        ImageSeries series = getGroupWindow().getMultiGroupInfo().getImageGroupFile().getImageSeries(getSeriesName());
        if(!readOnly && series != null)
        {
            // A clone is returned for writers so edits do not reach the shared instance until
            // saved back.
            series = (ImageSeries)series.clone();
        }

        return series;
    }

    /**
     * Returns the name of the ImageSeries this Thumbnail represents.
     *
     * @return the name of the ImageSeries this Thumbnail represents
     */
    public String getSeriesName()
    {
        return seriesName;
    }

    public boolean isLoadStarted()
    {
        // Always reports true, so startLoading never enters its branch; a presentation thumbnail
        // has no image to load.
        startedLoading = true;
        return startedLoading;
    }

    public void startLoading()
    {
        if(!isLoadStarted())
        {
            startedLoading = true;
        }
    }

    public void stopLoading()
    {
        startedLoading = true;
    }

    public void mouseClicked(MouseEvent e) { }
    public void mouseEntered(MouseEvent e) { }
    public void mouseExited(MouseEvent e) { }
    public void mouseReleased(MouseEvent e) { }

    public void mousePressed(MouseEvent e)
    {
        // A double click, or shift-press on Macintosh, plays the presentation, and it is always
        // left selected rather than toggled.
        if (e.getClickCount() == 2 || (InsightConstants.EXECUTING_ON_MACINTOSH && e.isShiftDown()))
        {
            selected = true;
            drawSelected(true, true);
            parentViewer.thumbnailSelected(this);
            InsightConstants.main.getGroupWorkspace().playPresentation(this);
        }
        else
        {
            // A single press toggles selection, and the viewer is told of the new state so its
            // selection list stays in step.
            drawSelected(selected = !selected, true);
            if(selected)
            {
                parentViewer.thumbnailSelected(this);
            }
            else
            {
                parentViewer.thumbnailDeselected(this);
            }
        }
    }

    public void mouseMoved(MouseEvent e) { }
    public void mouseDragged(MouseEvent e)
    {
        // Dragging selects an unselected thumbnail but never deselects one.
        if (!selected)
        {
            selected = true;
            drawSelected(true, true);
        }
    }

    public String toString()
    {
        return "PresentationGroupThumbnail[InstitutionID = " + getInstitutionID() + ", CollectionID = " + getCollectionID() + ", ImageID = " + getImageID() + "]";
    }

    public boolean equals(Object obj)
    {
        if (obj instanceof PresentationGroupThumbnail)
        {
            PresentationGroupThumbnail pgt = (PresentationGroupThumbnail)obj;
            // Two presentation thumbnails are equal when their series names match, ignoring case,
            // whatever else differs.
            return this.getSeriesName().equalsIgnoreCase(pgt.getSeriesName());
        }
        else
        {
            // Other objects fall back to the GroupThumbnail comparison.
            return super.equals(obj);
        }
    }

    /**
     * Turn the visual selection on or off depending on state.
     *
     * @param state Boolean describing selected or not
     * @param repaintImmediately whether to repaint immediately or not
     */
    protected void drawSelected(boolean state, boolean repaintImmediately)
    {
        if (state)
        {
            //use the thumbnail selected border
            padder.setBorder(SELECTED_BORDER);
        }
        else
        {
            //use the presentation border
            padder.setBorder(PRESENTATION_BORDER);
        }
        if (repaintImmediately)
        {
            padder.repaint();
            // Painting dirty regions right away makes the border change show during the mouse
            // event instead of after it returns.
            RepaintManager repaintManager = RepaintManager.currentManager(padder);
            repaintManager.paintDirtyRegions();
        }
    }

    /**
     * This method directs log-messages for the PresentationGroupThumbnail class to Debug.debugOut(...) instead of System.out.
     *
     * @param s  The message string to be used in the log.
     **/
    public static void debugOut(String s)
    {
        debugOut(s, Debug.MEDIUM);
    }

    /**
     * This method directs log-messages for the PresentationGroupThumbnail class to Debug.debugOut(...) instead of System.out.
     *
     * @param s      The message string to be used in the log.
     * @param level  The debug level for the message string.
     **/
    public static void debugOut(String s, int level)
    {
        // The prefix marks messages from this class in the shared debug log.
        Debug.debugOut("PresGT: " + s, level);
    }
}
