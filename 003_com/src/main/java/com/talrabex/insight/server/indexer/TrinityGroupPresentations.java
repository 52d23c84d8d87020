/*
 * Gathers, for one GroupInformation, image series objects and integer series IDs in two separate
 * lists kept in insertion order; nothing pairs an ID with a series except the order callers add
 * them in.
 */
package com.talrabex.insight.server.indexer;

import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.presentation.ImageSeries;

import java.util.Vector;

class TrinityGroupPresentations
{
    protected GroupInformation gi;
    protected Vector imageSeriesIDs = new Vector();
    protected Vector imageSerieses = new Vector();

    public TrinityGroupPresentations(GroupInformation gi)
    {
        this.gi = gi;
    }

    public GroupInformation getGroupInfo()
    {
        return (gi);
    }

    public void addImageSeries(ImageSeries series)
    {
        imageSerieses.addElement(series);
    }

    /**
     * Returns the internal Vector itself, so changes a caller makes show up here.
     */
    public Vector getImageSerieses()
    {
        return (imageSerieses);
    }

    public void addImageSeriesID(int id)
    {
        imageSeriesIDs.addElement(new Integer(id));
    }

    public Vector getImageSeriesIDs()
    {
        return (imageSeriesIDs);
    }
}
