package com.talrabex.insight.client.pcm;

import com.talrabex.insight.server.mediacreation.IMediaBatchElement;

/**
 * The <code>MediaImportInterface</code> describes a single file being imported for media processing.
 */
public interface MediaImportInterface
{
    /**
     * Returns if the element should process or publish.
     *
     * @return true if the element is selected for processing/publishing.
     */
    public boolean isSelected();

    /**
     * Sets selection bit for the element.
     *
     * @param selected the selection bit.
     */
    public void setSelected(boolean selected);

    /**
     * Gets the status of the element
     *
     * @return the status code of the element.
     */
    public int getStatus();

    /**
     * Sets the status for the element.
     *
     * @param status the status code for the element.
     */
    public void setStatus(int status);

    /**
     * Gets the display items for the element.
     *
     * @return the display Items for the element.
     */
    public Object[] getDisplayItems();

    /**
     * Gets the complete path to the import file
     */
     public String getFullPath();

     /**
      * List object accessors used to display the element in a list.
      */
     public Object getListObject();
     public void setListObject(Object obj);

     /**
      * The underlying batch element that carries the persisted status.
      */
     public IMediaBatchElement getMediaBatchElement();

     /**
      * Whether the element was imported from the web rather than from a local file.
      */
     public boolean isWebElement();
}
