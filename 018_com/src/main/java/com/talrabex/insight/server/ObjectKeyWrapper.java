/*
 * Holds the identifiers of one object and its image, with its media type and multiview and
 * multipage flags, and answers the collection-level identifiers by delegating to a wrapped
 * CollectionKey. Equality is decided by ObjectKeyComparer against any ObjectKey, while the hash
 * depends on the object ID alone.
 */
package com.talrabex.insight.server;

public class ObjectKeyWrapper implements ObjectKey {
    protected long objectID;
    protected long imageID;
    protected int mediaType;
    protected boolean isMultiview;
    protected boolean isMultipage;
    protected CollectionKey key;

    /**
     * Defaults the media type to 1 and otherwise matches the full constructor.
     */
    public ObjectKeyWrapper(long _objectID, long _imageID, boolean _isMultiview, boolean _isMultipage, CollectionKey key) {
        this(_objectID, _imageID, 1, _isMultiview, _isMultipage, key);
    }

    public ObjectKeyWrapper(long _objectID, long _imageID, int _mediaType, boolean _isMultiview, boolean _isMultipage,
                            CollectionKey key) {
        objectID = _objectID;
        imageID = _imageID;
        mediaType = _mediaType;
        isMultiview = _isMultiview;
        isMultipage = _isMultipage;
        this.key = key;
    }

    public boolean equals(Object obj) {
        if (obj instanceof ObjectKey) {
            return ObjectKeyComparer.keysAgree(this, (ObjectKey)obj);
        }
        return super.equals(obj);
    }

    public int hashCode() {
        // Folds the 64-bit object ID into an int by XORing its high and low halves; for example,
        // ID 0x100000002 gives 1 ^ 2 = 3.
        return (int) (objectID ^ (objectID >>> 32));
    }

    public long getObjectID() {
        return objectID;
    }

    public long getImageID() {
        return imageID;
    }

    public int getMediaType() {
        return mediaType;
    }

    public boolean isMultiview() {
        return isMultiview;
    }

    public boolean isMultipage() {
        return isMultipage;
    }

    public String getInstitutionID() {
        return key.getInstitutionID();
    }

    public String getCollectionID() {
        return key.getCollectionID();
    }

    public String getVCID() {
        return key.getVCID();
    }

    public String toKeyString() {
        return CollectionKeyWrapper.toKeyString(this);
    }
}
