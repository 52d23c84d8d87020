/*
 * Resolves a book URL to the URL of its text and logs through Debug with an optional client IP.
 * URLs on the archive.org hosts go to ArchiveBookManager, which is asked for a text URL and then
 * for a PDF URL. Any other URL is fetched with getLunaBookDetails, which reads one serialized Map
 * from the server. Its first "files" entry is appended as a bookFile parameter. A filtering
 * ObjectInputStream admits only classes named in java.lang, java.util or java.math, plus primitive
 * arrays.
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
import java.util.List;
import java.util.Map;

public class BookManager {

    public static void debugOut(String s) {
        debugOut(s, null, 2);
    }

    public static void debugOut(String s, Context ctx) {
        debugOut(s, ctx, 2);
    }

    /**
     * When ctx is given, its client IP is put in the log prefix, so lines from different clients
     * can be told apart.
     */
    public static void debugOut(String s, Context ctx, int level) {
        if (ctx == null) {
            Debug.debugOut("BookManager: " + s, level);
        } else {
            Debug.debugOut("BookManager(" + ctx.getClientIP() + "): " + s, level);
        }
    }

    /**
     * The prefix check is case-insensitive.
     */
    public static boolean isArchiveMedia(String mediaUrl) {
        if (mediaUrl != null) {
            return (mediaUrl.toLowerCase().startsWith("http://www.archive.org") 
                    || mediaUrl.toLowerCase().startsWith("https://www.archive.org") 
                    || mediaUrl.toLowerCase().startsWith("http://archive.org")
                    || mediaUrl.toLowerCase().startsWith("https://archive.org")); 
        }
        return false;
    }

    public static String constructBookTextURL(String bookUrl) {

        String bookTextUrl = null;

        if (isArchiveMedia(bookUrl)) {
            // We let ArchiveBookManager handle any supported Archive books and if one cannot be found we look up a corresponding pdf
            bookTextUrl = ArchiveBookManager.constructBookTextURL(bookUrl);
            if (bookTextUrl == null) {
                bookTextUrl = ArchiveBookManager.constructBookPdfURL(bookUrl);
            }
        } else {
            // The Map from the server must hold a "files" List whose first element is a String;
            // the result stays null when the map or key is missing.
            Map bookDetails = getLunaBookDetails(bookUrl);
            if (bookDetails != null && bookDetails.containsKey("files")) {
                List files = (List) bookDetails.get("files");
                if (files != null) {
                    bookTextUrl = bookUrl + "&bookFile=" + (String) files.get(0);
                }
            }
        }
        return bookTextUrl;
    }
    
    public static Map getLunaBookDetails(String bookUrl) {
        
        Map bookDetails = null;
        ObjectInputStream outputFromServlet = null;
        InputStream is = null;

        try {
            URL destUrl = new URL(bookUrl);
            URLConnection theUrlConnection = destUrl.openConnection();


            theUrlConnection.setDoOutput(true);
            theUrlConnection.setDoInput(true);
            theUrlConnection.setUseCaches(false);
            theUrlConnection.setRequestProperty("Content-Language", "en-US");

            // Opening the output stream with doOutput set makes an HTTP request a POST; flushing
            // and closing it without writing sends an empty body before the response is read.
            DataOutputStream wr = new DataOutputStream (theUrlConnection.getOutputStream());
            wr.flush();
            wr.close();

            is = theUrlConnection.getInputStream();
            outputFromServlet = new ObjectInputStream(is) {
                // Every class descriptor in the stream is checked by name before it is loaded, so
                // a disallowed type stops the read with InvalidClassException.
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!isPermittedBookDetailsClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "unexpected class in book details");
                    }
                    return super.resolveClass(desc);
                }

                // Dynamic proxy classes are refused outright, whatever interfaces they name.
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                    throw new InvalidClassException("proxy", "unexpected class in book details");
                }
            };
            bookDetails = (Map) outputFromServlet.readObject();
            is.close();

        } catch (Exception exc) {
            // Any failure, including a rejected class, is only logged, and the method returns
            // null.
            debugOut("getLunaBookDetails - " + bookUrl + " - " + exc);
        }
        finally {
            if (outputFromServlet != null) {
                try { outputFromServlet.close(); } catch (IOException e) {}
            }
            if (is != null) {
                try { is.close(); } catch (IOException e) {}
            }
        }
        return bookDetails;
    }

    /**
     * Example: "[Ljava.util.Date;" drops its brackets and the L…; wrapper, giving package
     * java.util and true. "[I" is a one-letter primitive array and passes. A nested package such
     * as java.util.concurrent does not match, and a name with no dot is refused.
     */
    private static boolean isPermittedBookDetailsClass(String name) {
        String n = name;
        boolean array = n.startsWith("[");
        while (n.startsWith("[")) {
            n = n.substring(1);
        }
        if (array) {
            if (n.length() == 1) return true;
            if (n.startsWith("L") && n.endsWith(";")) n = n.substring(1, n.length() - 1);
        }
        int dot = n.lastIndexOf('.');
        if (dot < 0) return false;
        String pkg = n.substring(0, dot);
        return pkg.equals("java.lang") || pkg.equals("java.util") || pkg.equals("java.math");
    }
}
