package com.talrabex.insight.browser.wrappers;

/**
 * Encapsulates one media object (a thumbnail of the group window, or a size of
 * an image loaded into the image workspace).  Basically a struct with methods
 * for access.
 */
public class BrowserInsightImageObjectWrapper
{
	/**
	 * Every field starts as 0 or null; a wrapper holds only what its setters were given, and
	 * nothing is checked.
	 */
	protected long objectID = 0L;
	protected String imageID = null;
	/**
	 * url is where the media is shown from; for media other than images, mediaTargetURL holds the
	 * media itself.
	 */
	protected String url = null;
	protected String type = null;
	protected String mediaType = null;
	protected String mediaTargetURL = null;
	/**
	 * Height and width stay 0 until set.
	 */
	protected int height = 0;
	protected int width = 0;

	/**
	 * Descriptive values are kept as given; date is a String and is never parsed.
	 */
	protected String title = null;
	protected String artist = null;
	protected String date = null;
	protected String category = null;

	/**
	 * Default constructor.
	 */
	public BrowserInsightImageObjectWrapper()
	{ }

	public long getObjectID()
	{
		return objectID;
	}

	public void setObjectID(long objectID)
	{
		this.objectID = objectID;
	}

	public String getImageID()
	{
		return imageID;
	}

	public void setImageID(String imageID)
	{
		this.imageID = imageID;
	}

	/**
	 * Returns the URL the media is shown from.
	 */
	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	/**
	 * Returns the MIME type of the media file.
	 */
	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	/**
	 * Returns "Image", "Audio", "Video", "QTVR" or "MISC".
	 */
	public String getMediaType()
	{
		return mediaType;
	}

	public void setMediaType(String mediaType)
	{
		this.mediaType = mediaType;
	}

	/**
	 * Returns the URL of the media itself, for media other than images.
	 */
	public String getMediaTargetURL()
	{
		return mediaTargetURL;
	}

	public void setMediaTargetURL(String mediaTargetURL)
	{
		this.mediaTargetURL = mediaTargetURL;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getArtist()
	{
		return artist;
	}

	public void setArtist(String artist)
	{
		this.artist = artist;
	}

	public String getDate()
	{
		return date;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	public String getCategory()
	{
		return category;
	}

	public void setCategory(String category)
	{
		this.category = category;
	}
}
