package com.talrabex.insight.server.support.jpeg2000;

import com.talrabex.insight.core.jpeg2000.IJPEG2KDecodeParam;
import com.talrabex.insight.core.jpeg2000.IJPEG2KImageDecoder;
import com.talrabex.insight.core.jpeg2000.JPEG2KCodec;
import com.talrabex.insight.core.jpeg2000.JPEG2KException;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Title: JPEG2000 Imaging</p>
 * <p>Description: This program is a proof of concept.
 *  It reads a region of a jpeg2000 image and writes it out as a jpeg.
 * </p>
 *
 */

public class JPEG2KExtractServlet extends HttpServlet
{
    /**
     * Static and reassigned on every request, so doPost holds the class lock while it uses the
     * writer; before the first request it is null and debugOut prints to standard out.
     */
    public static PrintWriter pw = null;
    /**
     * Stays empty unless the sourceDir init parameter is set, in which case inputs resolve
     * relative to "/".
     */
    public String jp2kfilesource = "";
    /**
     * Stays empty unless outDir is set; doPost passes it straight to new File and to the encoder
     * as the output path.
     */
    public String fout = "";


    /**
     * Print a message to the page writer, or to standard out if there is none
     * @param msg
     */
    public static void debugOut(String msg)
    {
        if (pw == null)
            System.out.println(msg);
        else
            pw.println(msg+"<BR>");
    }

    /**
     * @param request the servlet request
     * @param response the servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    public void doGet(HttpServletRequest request,HttpServletResponse response)
    	throws ServletException, IOException
    {
        doPost(request,response);
    }

    /**
     * Report an error
     * @param ioe the error to report
     */
    public void error(Throwable ioe)
    {
        // Assumes doPost has already set pw; called before any request, this throws a
        // NullPointerException.
        pw.println("<FONT COLOR=RED><pre>");
        StringWriter trace = new StringWriter();
        ioe.printStackTrace(new PrintWriter(trace));
        // Stack trace text can carry request-supplied file names, so it is escaped before going
        // into the HTML page.
        pw.print(escapeHtml(trace.toString()));
        pw.println("</pre></FONT><BR>");

    }

    /**
     * Report an error
     * @param e the error to report
     */
    public void error(String e)
    {
        // The message is written without escaping, so callers must pass text that is already
        // HTML-safe.
        pw.println("<FONT COLOR=RED>"+e+"</FONT><BR>");
    }

    /**
     * Escapes the HTML special characters of a string for output in the page.
     * @param s the text to escape
     * @return the escaped text
     */
    private static String escapeHtml(String s)
    {
        if (s == null)
            return null;
        // The ampersand must be replaced first, otherwise the entities produced by the later
        // replacements would be escaped a second time.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Determines whether a file lies within a base directory.
     * @param base the base directory
     * @param f the file to check
     * @return true if the file is inside the base directory
     * @throws IOException if a canonical path cannot be determined
     */
    private static boolean isWithinDirectory(File base, File f) throws IOException
    {
        String basePath = base.getCanonicalPath();
        // The trailing separator stops a sibling such as "/data2" from matching the base "/data"
        // by prefix alone.
        if (!basePath.endsWith(File.separator))
            basePath += File.separator;
        // Canonical paths resolve ".." and symbolic links, so "a/../../etc" is judged by where it
        // really points.
        return f.getCanonicalPath().startsWith(basePath);
    }


    /**
     * Initialize the servlet
     * @param config the servlet configuration
     * @throws ServletException if a servlet-specific error occurs
     */
    public void init(ServletConfig config) throws ServletException
    {
        // A value must be longer than one character after trimming, so a lone "/" or "." is
        // ignored and the default is kept.
        if ( config.getInitParameter("sourceDir") != null &&
                config.getInitParameter("sourceDir").trim().length() > 1)
            jp2kfilesource = config.getInitParameter("sourceDir");

        if ( config.getInitParameter("outDir") != null
                && config.getInitParameter("outDir").trim().length() > 1 )
            fout = config.getInitParameter("outDir") + "/test.jpg";
    }



    /**
     * Dump some debugging information.
     * @param p
     */
    public static void debugOut(IJPEG2KDecodeParam p)
    {
        // The parameter is ignored; only two separator lines are printed.
        debugOut("----------------------------------------");
        debugOut("----------------------------------------");
    }

    /**
     * Extract an image from a JP2k image file
     * @throws java.io.IOException
     * @throws com.talrabex.insight.core.jpeg2000.JPEG2KException
     */

    public static void extractImage(String input, String output,
            IJPEG2KDecodeParam p) throws java.io.IOException,
        JPEG2KException
    {
        long t0 = System.currentTimeMillis();

        // Opened only to fail early when the input is missing; the decoder reads from the path
        // itself, and this stream is never closed if decoding throws.
        FileInputStream fis = new FileInputStream(input);
        IJPEG2KImageDecoder id = JPEG2KCodec.createJPEG2KDecoder(input, p);

        BufferedImage bi = id.decodeAsBufferedImage();
        long t1 = System.currentTimeMillis();

        // A null image from the decoder skips the encode step, leaving no output file.
        if (bi != null)
        {

            t0 = System.currentTimeMillis();
            FileOutputStream fos = null;
            BufferedOutputStream fout = null;
            fos = new FileOutputStream(output);

            fout = new BufferedOutputStream(fos);

            // Quality is fixed at 15, so the clamp to 0..100 never changes it.
            int quality = 15;
            if (quality < 0)
                quality = 0;
            else if (quality > 100)
                quality = 100;

            // The value is inverted, so 15 becomes 1.0 - 0.15 = 0.85 as the encoder's quality.
            float fquality = 1.0f - ((float)quality/100.0f);

            JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(fout);
            JPEGEncodeParam jp = encoder.getDefaultJPEGEncodeParam(bi);
            jp.setQuality(fquality, true);
            encoder.encode(bi,jp);

            bi.flush();
            bi = null;

            fout.close();
            t1 = System.currentTimeMillis();
        }

        fis.close();
    }


    /*****************************
     * Parses a string as an int
     * @param s
     * @param defaultVal
     * @return the parsed value, or defaultVal if it cannot be parsed
     */
    public static int parseInt(String s, int defaultVal)
    {
        int i = defaultVal;
        try {
            i = Integer.parseInt(s);
        }
        catch (Exception e) { }
        return i;
    }

    /**
     * Process the HTTP Post request
     * @param request the servlet request
     * @param response the servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    public void doPost(HttpServletRequest request,HttpServletResponse response)
    	throws ServletException, IOException
    {
        synchronized (JPEG2KExtractServlet.class) {
            response.setContentType("text/html; charset=UTF-8");
            pw = response.getWriter();

            pw.println("<HTML><HEAD></HEAD><BODY bgcolor=\"WHITE\">");
            pw.println("java.library.path: " + System.getProperty("java.library.path"));

            pw.println("<hr>");

            // delete the temp file
            File f = new File(fout);
            // Deleting first means a failed extraction leaves no stale image from an earlier
            // request behind the img tag.
            f.delete();

            try {

                JPEG2KCodec.configure();

                String imgSrc = "sample.jp2";
                // A src of one character or less is treated as absent and falls back to
                // sample.jp2.
                if (request.getParameter("src") != null &&
                    request.getParameter("src").length() > 1 )
                {
                    imgSrc = request.getParameter("src");
                }
                String input = jp2kfilesource + "/" + imgSrc;
                // Rejects src values such as "../x" that resolve outside the source directory,
                // before any file is opened.
                if (!isWithinDirectory(new File(jp2kfilesource + "/"), new File(input)))
                    throw new IOException("Image source is outside the source directory: " + imgSrc);
                String output = fout;

                // Non-numeric or missing values fall back to the defaults instead of failing the
                // request.
                int levelReductionFactor = parseInt(request.getParameter("lrf"), 0);

                int y = parseInt(request.getParameter("y"), 0);
                int x = parseInt(request.getParameter("x"), 0);
                int h = parseInt(request.getParameter("h"), 100);
                int w = parseInt(request.getParameter("w"), 100);

                // Builds the region string in the order y, x, height, width; with the defaults it
                // reads "{0,0},{100,100}".
                String extractionRegion = "{" + y + "," + x + "},{" + h + "," + w + "}";


                debugOut("input: " + escapeHtml(input) + "  output=" + escapeHtml(output));

                IJPEG2KDecodeParam p = JPEG2KCodec.getDefaultJPEG2KDecodeParam();


                p.setLevelReductionFactor(levelReductionFactor);
                p.setRegion(extractionRegion);

                JPEG2KExtractServlet.extractImage(input, output, p);


            } catch (Throwable e) {
                e.printStackTrace();
                error(e);
            }


        // output the jpeg image
        pw.println("<h4>TEST IMAGE</h4>");
        // Assumes outDir is served under the context path as /temp; the img tag is emitted even
        // when extraction failed.
        pw.println("<img src=\"" + request.getContextPath() + "/temp/test.jpg\">");
        pw.println("</BODY></HTML>");
        }

    }
}
