/*
 * Describes one output specification: resolution size, media type, format, URL, SPS number and
 * collection id. It also builds a text key from these in the order
 * spsNum-format-mediaType-resolutionSize. getSpsKey and constructSpsKey join the parts in the same
 * order, so a key built from loose values matches the key of an instance; for example, 1, "jpeg",
 * 2 and 1024 give "1-jpeg-2-1024".
 */
package com.selmevia.inscribe.domain;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement( name = "sps" )
public class Sps implements Serializable
{
    /**
     * With a fixed serialVersionUID, serialized instances stay readable as long as the fields
     * remain compatible.
     */
    private static final long serialVersionUID = 5366903816438804798L;

    private int resolutionSize;
    private int mediaType;
    private String format;
    private String url;
    private int spsNum;
    private LunaCollectionId lunaCollectionId;

    /**
     * The no-arg constructor does not use this default and leaves spsNum at 0.
     */
    public final static int defaultSpsNum = 1;

    /**
     * No-arg constructor used for XML binding.
     */
    public Sps()
    {
    }

    public void setResolutionSize(int resolutionSize)
    {
        this.resolutionSize = resolutionSize;
    }

    public void setMediaType(int mediaType)
    {
        this.mediaType = mediaType;
    }

    public void setFormat(String format)
    {
        this.format = format;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    /**
     * Creates an Sps with the given resolution size, media type, format, url and SPS number.
     */
    public Sps(int resSize, int mediaType, String format, String url, int spsNum)
    {
        this.resolutionSize = resSize;
        this.mediaType = mediaType;
        this.format = format;
        this.url = url;
        this.spsNum = spsNum;
    }

    public int getMediaType()
    {
        return mediaType;
    }

    public int getResolutionSize()
    {
        return resolutionSize;
    }

    public String getFormat()
    {
        return format;
    }

    public String getUrl()
    {
        return url;
    }

    public String getSpsKey()
    {
        // A null format shows up as "null" in the key, for example "1-null-2-1024".
        return getSpsNum() + "-" + getFormat() + "-" + getMediaType() + "-" + getResolutionSize();
    }

    public static String constructSpsKey(int spsNum, String format, int mediaType, int resSize)
    {
        return spsNum + "-" + format + "-" + mediaType + "-" + resSize;
    }

    public int getSpsNum()
    {
        return spsNum;
    }

    public void setSpsNum(int spsNum)
    {
        this.spsNum = spsNum;
    }

    public LunaCollectionId getLunaCollectionId()
    {
        return lunaCollectionId;
    }

    public void setLunaCollectionId(LunaCollectionId lunaCollectionId)
    {
        this.lunaCollectionId = lunaCollectionId;
    }
}
