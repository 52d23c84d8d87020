/*
 * Holds the layout settings of one page in an mpd document: its thumbnail, resolution, scale size,
 * page bounds and page index. Plain setters and getters store and return each value as given,
 * without checks.
 */
package com.talrabex.insight.client.mpd;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * Contains information of how a page in an mpd document will get laid out.
 */
public class MpdPageLayout
{
	protected MpdThumbnail thumbnail;

	/**
	 * Starts at zero, so getResolution returns zero until setResolution is called.
	 */
	protected int resolution = 0;
	protected Dimension scaleSize;

	protected Rectangle pageBounds;

	/**
	 * Defaults to zero, and setPageIndex makes no range check against any page count.
	 */
	protected int pageIndex;


	public void setMpdThumbnail(MpdThumbnail thumb)
	{
		thumbnail = thumb;
	}

	public void setResolution(int res)
	{
		resolution = res;
	}

	public void setScaleSize(Dimension size)
	{
		scaleSize = size;
	}

	public void setPageBounds(Rectangle bounds)
	{
		pageBounds = bounds;
	}

	public void setPageIndex(int index)
	{
		pageIndex = index;
	}

	public MpdThumbnail getMpdThumbnail()
	{
		return thumbnail;
	}

	public int getResolution()
	{
		return resolution;
	}

	public Dimension getScaleSize()
	{
		return scaleSize;
	}

	public Rectangle getPageBounds()
	{
		return pageBounds;
	}

	public int getPageIndex()
	{
		return pageIndex;
	}
}
