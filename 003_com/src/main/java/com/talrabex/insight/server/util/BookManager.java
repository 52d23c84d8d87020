/*
 * Resolves a book URL to the URL of its text and logs through Debug. Archive URLs go to
 * ArchiveBookManager, which is asked for a text URL and then for a PDF URL. Any other URL is
 * contacted by getLunaBookDetails, which reads a serialized Map whose "files" list supplies the
 * file name appended as a bookFile parameter. Failures are logged rather than thrown, so callers
 * get null.
 */
package com.talrabex.insight.server.util;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.security.Context;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class BookManager
{
    public static void debugOut(String msg)
    {
        debugOut(msg, null, 2);
    }

    public static void debugOut(String msg, Context ctx)
    {
        debugOut(msg, ctx, 2);
    }

    /**
     * Tags the message with the client IP when a Context is given, otherwise with the class name
     * only; the two shorter overloads pass level 2.
     */
    public static void debugOut(String msg, Context ctx, int level)
    {
        if (ctx == null)
        {
            Debug.debugOut("BookManager: " + msg, level);
        }
        else
        {
            Debug.debugOut("BookManager(" + ctx.getClientIP() + "): " + msg, level);
        }
    }

    /**
     * Case-insensitive prefix match against three exact scheme and host forms; null yields false.
     */
    public static boolean isArchiveMedia(String mediaUrl)
    {
        if (mediaUrl != null)
        {
            return  (mediaUrl.toLowerCase().startsWith("http://www.archive.org"))
                    || (mediaUrl.toLowerCase().startsWith("https://www.archive.org"))
                    || (mediaUrl.toLowerCase().startsWith("http://archive.org"));
        }

        return false;
    }

    public static String constructBookTextURL(String bookUrl)
    {
        String bookTextUrl = null;

        if(isArchiveMedia(bookUrl))
        {
            bookTextUrl = ArchiveBookManager.constructBookTextURL(bookUrl);
            if(bookTextUrl == null)
            {
                bookTextUrl = ArchiveBookManager.constructBookPdfURL(bookUrl);
            }
        }
        else
        {
            Map bookDetails = getLunaBookDetails(bookUrl);

            if((bookDetails != null) && bookDetails.containsKey("files"))
            {
                List files = (List) bookDetails.get("files");

                if(files != null)
                {
                    bookTextUrl = bookUrl + "&bookFile=" + (String) files.get(0);
                }
            }
        }

        return bookTextUrl;

    }

    public static Map getLunaBookDetails(String bookUrl)
    {
        Map bookDetails = null;
        ObjectInputStream outputFromServlet = null;
        InputStream is = null;

        try
        {
            URL destUrl = new URL(bookUrl);
            URLConnection theUrlConnection = destUrl.openConnection();
            // Enabling output makes the connection send a request body; for HTTP this turns the
            // request into a POST, sent here with an empty body before the response is read.
            theUrlConnection.setDoOutput(true);
            theUrlConnection.setDoInput(true);
            theUrlConnection.setUseCaches(false);
            theUrlConnection.setRequestProperty("Content-Language","en-US");

            DataOutputStream wr = new DataOutputStream(theUrlConnection.getOutputStream());
            wr.flush();
            wr.close();

            is = theUrlConnection.getInputStream();
            outputFromServlet = new ObjectInputStream(is);
            // Must be set before readObject: only java.lang and java.util classes may be
            // deserialized, and any other class in the stream makes readObject throw.
            outputFromServlet.setObjectInputFilter(
                ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;!*"));

            bookDetails = (Map) outputFromServlet.readObject();

            is.close();

        }
        catch (Exception exc)
        {
            // Every exception, including a ClassCastException when the object is not a Map, is
            // logged with the URL and leaves bookDetails null.
            debugOut("getLunaBookDetails - " + bookUrl + " - " + exc);
        }
        finally
        {
            if (outputFromServlet != null)
            {
                try
                {
                    outputFromServlet.close();
                }
                catch (IOException exc) { }
            }

            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException exc) { }
            }
        }

        return bookDetails;
    }
}
