package com.talrabex.insight.server.mediacreation;

import java.io.Serializable;

/**
 * What a media import answers: the ID of the new media and a result code.
 */
public class ImportMediaResult implements Serializable
{
	static final long serialVersionUID = -2271874610457735508L;

	/** The media was imported. */
	public static final int RESULT_OK = 0;
	/** The import failed. */
	public static final int RESULT_FAILED = 1;
	/** The media was imported; the collection is near its media limit. */
	public static final int RESULT_WARN_MEDIA_COUNT = 2;
	/** Nothing was imported: the collection is at its media limit. */
	public static final int RESULT_MEDIA_LIMIT = 3;

	protected long mediaID = -1;
	protected int result = RESULT_OK;

	/**
	 * A result without media, e.g. a failure.
	 */
	public ImportMediaResult(int result)
	{
		// An int argument picks this constructor, so new ImportMediaResult(5) is result code 5,
		// not a media ID, and the media ID stays -1.
		this.result = result;
	}

	public ImportMediaResult(long mediaID)
	{
		this(mediaID, RESULT_OK);
	}

	/**
	 * A media ID of -1 means the import failed, whatever the code.
	 */
	public ImportMediaResult(long mediaID, int result)
	{
		this.mediaID = mediaID;
		// For example, (-1, RESULT_WARN_MEDIA_COUNT) gives RESULT_FAILED.
		this.result = (mediaID == -1) ? RESULT_FAILED : result;
	}

	public long getMediaID()
	{
		return mediaID;
	}

	public int getResult()
	{
		return result;
	}
}
