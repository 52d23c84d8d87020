package com.talrabex.insight.server.collectionmanagement;

import java.util.Hashtable;

public class BaseTheme extends Hashtable implements Theme
{
    static final long serialVersionUID = 6695375493600517122L;

    /**
     * Every theme property key shares this prefix, so they sit together in the inherited
     * Hashtable.
     */
    protected static final String PREFIX = "theme."; // theme property prefix
    protected static final String THEME_NAME = PREFIX + "name";
    protected static final String THEME_DESC = PREFIX + "desc";
    protected static final String THEME_EDITABLE = PREFIX + "editable";
    protected static final String THEME_BK_IMAGE = PREFIX + "bkimage";

    /**
     *  Constructor.
     *
     *  @param  editable    See setEditable.
     *  @param  name        See setName.
     *  @param  description See setDescription.
     */

    public BaseTheme(boolean editable, String name, String description)
    {
        // Name is set first; a null or blank name leaves the name key unset, so getName returns
        // null.
        setName(name);
        setDescription(description);
        setEditable(editable);
    }

    public void setName(String name)
    {
        // Unlike the description and image setters, a null or blank name is ignored and any
        // earlier name is kept.
        if ((name != null) && !name.trim().equals(""))
        {
            put(THEME_NAME, name);
        }
    }

    public String getName()
    {
        return (String)get(THEME_NAME);
    }

    public void setEditable(boolean editable)
    {
        put(THEME_EDITABLE, editable ? Boolean.TRUE : Boolean.FALSE);
    }

    public boolean isEditable()
    {
        // The constructor always stores this key, so the unboxing here only meets null if the
        // entry is removed through the Hashtable methods.
        return (Boolean)get(THEME_EDITABLE);
    }

    /**
     * Sets the description for this Theme. If the passed in description is null or empty, this Theme's description will be removed.
     *
     * @param   description The new description.
     */

    public void setDescription(String description)
    {
        if ((description != null) && !description.trim().equals(""))
        {
            put(THEME_DESC, description);
        }
        else
        {
            // Hashtable rejects null values, so an empty description is stored as a missing key
            // instead.
            remove(THEME_DESC);
        }
    }

    public String getDescription()
    {
        return (String)get(THEME_DESC);
    }

    /**
     * Sets the file name for the background image for this Theme.If the passedin background image file name is null or empty, this Theme's background image file name will be removed.
     *
     * @param   backgroundImage The new value for the background image file name.
     */

    public void setBackgroundImage(String backgroundImage)
    {
        if ((backgroundImage != null) && !backgroundImage.trim().equals(""))
        {
            put(THEME_BK_IMAGE, backgroundImage);
        }
        else
        {
            remove(THEME_BK_IMAGE);
        }
    }

    /**
     * Returns the background image file name for this Theme.
     *
     * @return  background image file name, or null if removed.
     */

    public String getBackgroundImage()
    {
        return (String)get(THEME_BK_IMAGE);
    }

}
