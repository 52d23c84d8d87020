/*
 * Provides shared helpers for book lookups: logging with a fixed prefix, recognizing archive URLs
 * by their host prefix, and building a text URL for a book identifier. constructBookTextURL sends
 * archive identifiers to ArchiveBookManager and all others to getLunaBookDetails.
 * getLunaBookDetails requests the identifier URL and reads back one serialized Map through a
 * stream that resolves only a fixed list of classes. Any failure during the fetch is logged, and
 * the result is null instead of an exception.
 */
package com.talrabex.insight.server.util;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.security.Context;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class BookManager
{
	/**
	 * These are the only class names the details stream will resolve; any other class makes
	 * resolveClass throw InvalidClassException. Number is listed because deserializing an Integer
	 * also resolves its superclass descriptor.
	 */
	private static final List BOOK_DETAIL_CLASSES = Arrays.asList(new String[] {
		"java.util.HashMap",
		"java.util.ArrayList",
		"java.lang.String",
		"java.lang.Number",
		"java.lang.Integer"
	});
	
	private static ObjectInputStream openBookDetailsStream(InputStream in) throws IOException
	{
		return new ObjectInputStream(in) {
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
			{
				if (!BOOK_DETAIL_CLASSES.contains(desc.getName()))
					throw new InvalidClassException(desc.getName(), "Unexpected class in book details");
				return super.resolveClass(desc);
			}
		};
	}
	
	public static void debugOut(String msg)
	{
        debugOut(msg, null, 2);
    }

	public static void debugOut(String msg, Context cxt)
    {
        debugOut(msg, cxt, 2);
    }

	/**
	 * The message is prefixed with the class name, plus the client IP when a context is given. The
	 * two shorter overloads pass level 2.
	 */
	public static void debugOut(String msg, Context cxt, int debugLevel)
    {
        if (cxt == null)
            Debug.debugOut("BookManager: "+msg, debugLevel);
        else
            Debug.debugOut("BookManager("+cxt.getClientIP()+"): "+msg, debugLevel);
    }
	
	public static boolean isArchiveMedia(String url)
	{
		if (url != null)
		{
			// archive URLs are recognized by their hostname.
			return ((url.toLowerCase().startsWith("http://www.archive.org")) ||
					(url.toLowerCase().startsWith("https://www.archive.org")) ||
					(url.toLowerCase().startsWith("http://archive.org")) ||
					(url.toLowerCase().startsWith("https://archive.org")));
		}
		
		return false;
	}
	
	
	public static String constructBookTextURL(String identifier)
	{
		String txtPageUrl = null;
		
		if (isArchiveMedia(identifier)) 
		{
			txtPageUrl = ArchiveBookManager.constructBookTextURL(identifier);
			
			if (txtPageUrl == null) 
				txtPageUrl = ArchiveBookManager.constructBookPdfURL(identifier);			
		}
		else
		{
			Map bookDetails = getLunaBookDetails(identifier);
			
			if (bookDetails != null && bookDetails.containsKey("files"))
			{
				List bookFiles = (List)bookDetails.get("files");
				if (bookFiles != null)
				{
					txtPageUrl = identifier + "&bookFile="+(String)bookFiles.get(0);
				}
			}
		}
		
		return txtPageUrl;
	}
	
	public static Map getLunaBookDetails(String url)
	{
		Map bookDetails = null;
		ObjectInputStream inputFromServlet = null;
		InputStream in = null;

		try
		{
         	URL urlObj = new URL(url);
            URLConnection archiveConn = urlObj.openConnection();
            // The output stream is opened and then closed with nothing written; for an HTTP URL
            // this sends a POST with an empty body before the response is read.
            archiveConn.setDoOutput(true);
            archiveConn.setDoInput(true);
            archiveConn.setUseCaches (false);
            archiveConn.setRequestProperty("Content-Language","en-US");
			DataOutputStream outToServlet = new DataOutputStream(archiveConn.getOutputStream());
			outToServlet.flush();
			outToServlet.close();
			
			// Get input from the servlet
			in = archiveConn.getInputStream(); 
			inputFromServlet = openBookDetailsStream(in);
			
			bookDetails = (Map)inputFromServlet.readObject();

			in.close();
		}
		catch (Exception e)
		{
			debugOut("getLunaBookDetails - "+url +" - "+e);
		}
		finally
		{
			// These closes run in finally, so the streams are released even when the read fails,
			// and any errors from closing are ignored.
			if (inputFromServlet != null)
			{
				try {
					inputFromServlet.close();
				} catch (IOException e) {
				}
			}
			
			if (in != null)
			{
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}

		return bookDetails;
	}
	
	
}
