/*
 * Carries a link whose target is another image, recording the target's object, image, institution,
 * collection and VC ids, its media and image type, its resolution, and the window geometry and
 * maximized or minimized state it was shown with. The two plain constructors pass the collection
 * key, the source object and image ids and an optional region to LinkData, and leave every target
 * field at its default, so callers fill those fields through the setters afterwards. The copy
 * constructor rebuilds the LinkData part and copies each target field. readObject upgrades streams
 * that stored the linked object id only as an int.
 */
package com.talrabex.insight.server.links;

import com.talrabex.insight.server.CollectionKey;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Vector;

public class ImageLinkData
    extends LinkData
{
    /**
     * Streams written with this value keep deserializing into this class; changing it makes them
     * fail with InvalidClassException.
     */
    static final long serialVersionUID = 1737214330060581779L;

    public long linkedImageID = 0;
    public long linkedObjectIDLong = 0;
    public String linkedImageInstitutionID = "0";
    public String linkedImageCollectionID = "0";
    public String linkedImageVCID = "NA";
    /**
     * The setter stores this same Vector instance and the getter returns it, so a change a caller
     * makes through either reference shows up in the link.
     */
    public Vector linkedImgInformation = new Vector();
    public int linkedMediaType = 1;
    public int resolution = 0;
    public int imageType = 0;
    /**
     * The three geometry fields stay null until their setters run, so getWindowRectangle,
     * getTotalImageSize and getViewportPosition may return null.
     */
    public Rectangle windowRectangle = null;
    public Dimension totalImageSize = null;
    public Point viewportPosition = null;
    public boolean imageMaximized = false;
    public boolean imageMinimized = false;
    // old int form of the linked object id, kept for deserialization
    private int linkedObjectID = 0;

    public ImageLinkData(CollectionKey key, long objectIDLong, long imageID ) {
        super( key, objectIDLong, imageID );
    }

    public ImageLinkData(CollectionKey key, long objectIDLong, long imageID, Rectangle region ) {
        super( key, objectIDLong, imageID, region );
    }

    public ImageLinkData( ImageLinkData link)
    {
        // Only the authorship info is passed through a new LinkAuthorshipInfo. The Vector,
        // Rectangle, Dimension and Point below are assigned by reference, so the copy and the
        // source share those objects.
        super( link, link.getObjectID(), link.getImageID(), link.getRegion(), link.getColor(),
            link.getSaveLocation(), link.getGroupName(), link.getGroupCodeKey(), new LinkAuthorshipInfo(link.getAuthorshipInfo()));

        this.linkedObjectIDLong = link.linkedObjectIDLong;
        this.linkedImageID = link.linkedImageID;
        this.linkedImageInstitutionID = link.linkedImageInstitutionID;
        this.linkedImageCollectionID = link.linkedImageCollectionID;
        this.linkedImageVCID = link.linkedImageVCID;
        this.linkedMediaType = link.linkedMediaType;
        this.linkedImgInformation = link.linkedImgInformation;
        this.resolution = link.resolution;
        this.imageType = link.imageType;
        this.windowRectangle = link.windowRectangle;
        this.totalImageSize = link.totalImageSize;
        this.viewportPosition = link.viewportPosition;
        this.imageMaximized = link.imageMaximized;
        this.imageMinimized = link.imageMinimized;
    }

    public void setLinkedObjectID(long linkedObjectIDLong) {
        this.linkedObjectIDLong = linkedObjectIDLong;
    }

    public void setLinkedImageID( long imageID ) {
        linkedImageID = imageID;
    }

    public void setLinkedImageInstitutionID( String instID ) {
        linkedImageInstitutionID = instID;
    }

    public void setLinkedImageCollectionID( String colID ) {
        linkedImageCollectionID = colID;
    }

    public void setLinkedImageVCID( String vcID ) {
        linkedImageVCID = vcID;
    }

    public void setLinkedMediaType( int type ){
        linkedMediaType = type;
    }

    public void setInformation( Vector information ) {
        linkedImgInformation = information;
    }

    public void setResolution( int rez )
    {
    	resolution = rez;
    }

    public void setImageType( int type ){
        imageType = type;
    }

    public void setWindowRectangle( Rectangle rect ) {
        windowRectangle = rect;
    }

    public void setTotalImageSize( Dimension size ) {
        totalImageSize = size;
    }

    public void setViewportPosition( Point pos ) {
        viewportPosition = pos;
    }

    public void setImageMaximized( boolean max ) {
        imageMaximized = max;
    }

    public void setImageMinimized( boolean min ) {
        imageMinimized = min;
    }

    /**
     * Returns the long field, which readObject has already filled from the old int field when the
     * stream needed it.
     */
    public long getLinkedObjectID() {
        return linkedObjectIDLong;
    }

    public long getLinkedImageID() {
        return linkedImageID;
    }

    public String getLinkedImageInstitutionID() {
        return linkedImageInstitutionID;
    }

    public String getLinkedImageCollectionID() {
        return linkedImageCollectionID;
    }

    public String getLinkedImageVCID() {
        return linkedImageVCID;
    }

    public int getLinkedMediaType() {
        return linkedMediaType;
    }

    public Vector getInformation() {
        return linkedImgInformation;
    }

    public int getResolution()
    {
    	return resolution;
    }

    public int getImageType() {
        return imageType;
    }

    public Rectangle getWindowRectangle() {
        return windowRectangle;
    }

    public Dimension getTotalImageSize() {
        return totalImageSize;
    }

    public Point getViewportPosition() {
        return viewportPosition;
    }

    public boolean isMaximized() {
        return imageMaximized;
    }

    public boolean isMinimized() {
        return imageMinimized;
    }

    /**
     * NOTE: do not call this directly!  It is automatically called
     * during the deserialization process.
     */
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        // Fills every serialized field from the stream. A field absent from an older stream, such
        // as linkedObjectIDLong, is left at 0 rather than at its initializer.
        in.defaultReadObject();

        // Zero means the long id was not stored, so the int id is widened into it. A stream with
        // linkedObjectID 42 and no long field gives getLinkedObjectID() == 42, while a stream
        // where both ids are 0 stays at 0.
        if (linkedObjectIDLong == 0)
        {
            linkedObjectIDLong = linkedObjectID;
        }
    }
}
