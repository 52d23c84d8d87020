/*
 * Turns an image path of the form /identifier/region/size/rotation/quality.format into a request
 * for the internal /srvr media handler and forwards it within the same servlet. doGet takes the
 * path info apart from the right, reading quality and format first, then rotation, size and
 * region, and what is left is the identifier. A region of "full" forwards at once to a Size4 JPEG.
 * Any other region forwards with x, y, width, height, result size and rotation as query
 * parameters. An exception that escapes the parsing ends in a 400 response unless the response is
 * already committed.
 */
package com.talrabex.insight.server.security;

import com.talrabex.insight.server.Debug;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MediaIIIFServlet extends HttpServlet
{
	public static void debugOut(String s)
	{	// debugOut
		debugOut(s, null, 2);
	}	// debugOut

	public static void debugOut(String s, Context ctx)
	{	// debugOut
		debugOut(s, ctx, 2);
	}	// debugOut

	/**
	 * Messages without a context get a long prefix; with one, a short prefix carries the client
	 * IP.
	 */
	public static void debugOut(String s, Context ctx, int level)
	{	// debugOut
		if (ctx == null)
		{
			Debug.debugOut("MediaSecurityHandler: " + s, level);
		}
		else
		{
			Debug.debugOut("MSecHndlr(" + ctx.getClientIP() + "): " + s, level);
		}
	}	// debugOut

	public void doGet(HttpServletRequest request, HttpServletResponse response)
	{
		// With path info /A~B~C~D~E/0,0,100,200/50,60/90/default.jpg the steps below give quality
		// default, format jpg, rotation 90, size 50,60, region 0,0,100,200 and a remaining url of
		// /A~B~C~D~E; a null path info throws here and ends in a 400.
		String url = request.getPathInfo();

		debugOut("**********url = " + url);
		try
		{
			int lastIndexOfSlash = url.lastIndexOf("/");
			String quality = url.substring(lastIndexOfSlash + 1, url.indexOf(".", lastIndexOfSlash));
			debugOut("quality = " + quality);

			String format = url.substring(url.indexOf(".", lastIndexOfSlash) + 1);
			debugOut("format = " + format);

			url = url.substring(0, lastIndexOfSlash);
			lastIndexOfSlash = url.lastIndexOf("/");

			String rotationStr = url.substring(lastIndexOfSlash + 1);
			debugOut("rotation = " + rotationStr);
			int rotation = 0;
			// The segment is never null here, so a rotation that is not a number makes parseInt
			// throw and the request ends with a 400.
			if (rotationStr != null)
				rotation = Integer.parseInt(rotationStr);

			url = url.substring(0, lastIndexOfSlash);
			debugOut("url  = " + url);

			lastIndexOfSlash = url.lastIndexOf("/");
			String resultSize = url.substring(lastIndexOfSlash + 1);
			debugOut("size = " + resultSize);

			url = url.substring(0, lastIndexOfSlash);
			lastIndexOfSlash = url.lastIndexOf("/");
			String region = url.substring(lastIndexOfSlash + 1);
			debugOut("region = " + region);

			url = url.substring(0, lastIndexOfSlash);
			lastIndexOfSlash = url.lastIndexOf("/");

			debugOut("url = " + url);

			StringBuilder identifier = new StringBuilder();

			// the identifier keeps its first three parts, the '~' separators after them become '/'
			lastIndexOfSlash = url.indexOf("~");
			lastIndexOfSlash = url.indexOf("~", lastIndexOfSlash + 1);
			lastIndexOfSlash = url.indexOf("~", lastIndexOfSlash + 1);
			// For /A~B~C~D~E the third '~' is at index 6, giving /A~B~C plus /D/E, so the
			// identifier is /A~B~C/D/E; a url with no '~' makes substring(0, -1) throw and the
			// request fails with 400.
			identifier.append(url.substring(0, lastIndexOfSlash));
			identifier.append(url.substring(lastIndexOfSlash).replaceAll("~", "/"));
			debugOut("identifier = " + identifier);

			int width = 0;
			int height = 0;
			int x = 0;
			int y = 0;
			StringBuilder mediaUrl = new StringBuilder("/srvr?mediaFile=");
			String imageSize = "Size0";

			//TODO set image size accordingly
			if (format.equalsIgnoreCase("jp2"))
			{
				imageSize = "JP2K";
			}
			else
			{
				imageSize = "Size4";
			}

			imageSize = "JP2K";
			format = "jp2";

			// Only a comma form with exactly four values sets x, y, width and height; each value
			// is parsed on its own, so one bad number leaves just that value at 0, and region
			// names other than full fall through with all four at 0.
			int indexOfComma = region.indexOf(",");
			if (indexOfComma > 0)
			{
				//region param
				String[] regionParams = region.split(",");
				if (regionParams != null && regionParams.length == 4)
				{
					try
					{
						x = Integer.parseInt(regionParams[0]);
					}
					catch (Exception e)
					{
						debugOut("******" + e.toString());
					}

					try
					{
						y = Integer.parseInt(regionParams[1]);
					}
					catch (Exception e)
					{
						debugOut("******" + e.toString());
					}

					try
					{
						width = Integer.parseInt(regionParams[2]);
					}
					catch (Exception e)
					{
						debugOut("******" + e.toString());
					}

					try
					{
						height = Integer.parseInt(regionParams[3]);
					}
					catch (Exception e)
					{
						debugOut("******" + e.toString());
					}
				}
			}
			else if ("full".equals(region))
			{
				imageSize = "Size4";
				mediaUrl.append(imageSize).append("/").append(identifier).append(".jpg");
				if (rotation > 0)
				{
					mediaUrl.append("&rotation=").append(rotation);
				}
				request.getRequestDispatcher(mediaUrl.toString()).forward(request, response);
				return;
			}

			// The size label goes in front of the identifier only when the region gave a width or
			// height.
			if (width > 0 || height > 0)
			{
				mediaUrl.append(imageSize);
			}

			// With the example region this builds
			// /srvr?mediaFile=JP2K/A~B~C/D/E.jp2&x=0&y=0&width=100&height=200, since the format
			// was set to jp2 above.
			mediaUrl.append(identifier).append(".").append(format);

			// x and y start at 0, so they are always sent unless a parsed value is negative.
			if (x >= 0)
			{
				mediaUrl.append("&x=").append(x);
			}

			if (y >= 0)
			{
				mediaUrl.append("&y=").append(y);
			}

			if (width > 0)
			{
				mediaUrl.append("&width=").append(width);
			}

			if (height > 0)
			{
				mediaUrl.append("&height=").append(height);
			}

			//always level 0
			mediaUrl.append("&level=").append(0);

			// A size of 50,60 adds resultWidth=50 and resultHeight=60; a leading comma (,60) or a
			// size with no comma adds neither, and 50, splits into one value, so reading the
			// second throws, is logged, and only resultWidth is sent.
			indexOfComma = resultSize.indexOf(",");
			if (indexOfComma > 0)
			{
				String[] resultSizeParams = resultSize.split(",");
				int resultWidth = 0;
				int resultHeight = 0;
				if (resultSizeParams != null && resultSizeParams.length > 0)
				{
					try
					{
						resultWidth = Integer.parseInt(resultSizeParams[0]);
					}
					catch (Exception e)
					{
						debugOut("******" + e.toString());
					}

					try
					{
						resultHeight = Integer.parseInt(resultSizeParams[1]);
					}
					catch (Exception e)
					{
						debugOut("******" + e.toString());
					}

					if (resultWidth > 0)
						mediaUrl.append("&resultWidth=").append(resultWidth);
					if (resultHeight > 0)
						mediaUrl.append("&resultHeight=").append(resultHeight);
				}
			}

			if (rotation > 0)
			{
				mediaUrl.append("&rotation=").append(rotation);
			}

			debugOut("mediaUrl = " + mediaUrl.toString());
			// The forward hands the same request and response to the internal path, so the reply
			// comes from the handler at that path.
			request.getRequestDispatcher(mediaUrl.toString()).forward(request, response);
		}
		catch (Exception e)
		{
			// Errors are logged and, while the response is still open, answered with a bad request status.
			e.printStackTrace();
			Debug.debugOutAlways("IIIF Request error******" + e.toString());
			if (!response.isCommitted())
			{
				try
				{
					response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				}
				catch (Exception ex)
				{
					Debug.debugOutAlways("IIIF Request error******" + ex.toString());
				}
			}
		}
	}
}
