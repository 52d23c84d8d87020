package com.talrabex.insight.server.support.jpeg2000;

import com.talrabex.insight.core.jpeg2000.IJPEG2KDecodeParam;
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
 * This test servlet demonstrates how to decode a JPEG 2000 file from Java.
 *
 * To install:
 *    <servlet>
 *    <servlet-name>TestJpeg2KExtractServlet</servlet-name>
 *    <servlet-class>com.talrabex.insight.server.support.jpeg2000.JPEG2KExtractServlet</servlet-class>
 *    <init-param>
 *       <param-name>sourceDir</param-name>
 *       <param-value>/usr/local/insight/image.files/test</param-value>
 *    </init-param>
 *     <init-param>
 *       <param-name>outDir</param-name>
 *       <param-value>/usr/local/insight/base/webapps/serverA/temp</param-value>
 *    </init-param>
 *   </servlet>
 *
 *   <servlet-mapping>
 *       <servlet-name>TestJpeg2KExtractServlet</servlet-name>
 *       <url-pattern>/case/TestJpeg2KExtractServlet/*</url-pattern>
 *    </servlet-mapping>
 *
 * To run via http:
 *
 *    http://localhost/serverA/case/TestJpeg2KExtractServlet/test.jpg?src=sample.jp2&lrf=1&x=1&y=1&w=50&h=50
 *
 */
public class JPEG2KExtractServlet extends HttpServlet
{
    public static PrintWriter pw = null;
    public static void debugOut(String msg)
    {
        if (pw == null)
            System.out.println(msg);
        else
            pw.println(msg+"<BR>");
    }
    public void doGet(HttpServletRequest req, HttpServletResponse resp)
         throws ServletException, IOException
    {
        doPost(req, resp);
    }
    public void error(Throwable x)
    {
        pw.println("<FONT COLOR=RED><pre>");
        StringWriter sw = new StringWriter();
        x.printStackTrace(new PrintWriter(sw));
        pw.print(escapeHtml(sw.toString()));
        pw.println("</pre></FONT><BR>");
    }
    private static String escapeHtml(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
    public void error(String msg)
    {
        pw.println("<FONT COLOR=RED>"+msg+"</FONT><BR>");
    }

    public String jp2kfilesource = "";
    public String fout = "";

    /**
     * This handles initialization of the servlet.
     * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
     */
    public void init(ServletConfig config) throws ServletException
    {
        if (config.getInitParameter("sourceDir") != null && config.getInitParameter("sourceDir").trim().length() > 1)
            jp2kfilesource = config.getInitParameter("sourceDir");

        if (config.getInitParameter("outDir") != null && config.getInitParameter("outDir").trim().length() > 1)
            fout =  config.getInitParameter("outDir") + "/test.jpg";
    }

    /**
     * Print information about the settings in the decode param object
     * @param param IJPEG2KDecodeParam
     */
    public static void debugOut(IJPEG2KDecodeParam param)
    {
        debugOut("----------------------------------------");
        debugOut("----------------------------------------");
    }
    /**
     * Decode the JP2K file and save it to disk
     * @param src The source JP2K file
     * @param out The output image file
     * @param param The IJPEG2KDecodeParam object that controls the decoder
     * @throws IOException
     * @throws JPEG2KException
     */
    public static void extractImage(String src, String out, IJPEG2KDecodeParam param)
         throws IOException, JPEG2KException
    {
        long openStart = System.currentTimeMillis();
        FileInputStream fin = new FileInputStream(src);
        BufferedImage bimg = JPEG2KCodec.createJPEG2KDecoder(src, param).decodeAsBufferedImage();
        long decodeEnd = System.currentTimeMillis();
        long saveStart = System.currentTimeMillis();


        if (bimg != null)
        {
            BufferedOutputStream out2 = null;
            FileOutputStream fos = null;

            fos = new FileOutputStream(out);
            out2 = new BufferedOutputStream(fos);

            int quality = 15;
            if(quality < 0)
            {
                quality = 0;
            }
            else
            {
                if(quality > 100)
                {
                    quality = 100;
                }
            }
            float qualityFloat = 1.0f - ((float)quality / 100f);

            JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out2);
            JPEGEncodeParam jep = encoder.getDefaultJPEGEncodeParam(bimg);
            jep.setQuality(qualityFloat, true);
            encoder.encode(bimg, jep);

            bimg.flush();
            bimg = null; //Let gc know that we're done with this.

            out2.close();

            long saveEnd = System.currentTimeMillis();
        }
        fin.close();
    }

    /**
     * Parse an int from a string
     * @param s The string to parse
     * @param def The default if the string is invalid
     * @return The int value or the default if parsing fails.
     */
    public static int parseInt(String s, int def)
    {
        int ret = def;
        try
        {
            ret = Integer.parseInt(s);
        }
        catch (Exception x)
        {
        }
        return ret;
    }

    private static boolean isInsideDirectory(File base, File file) throws IOException
    {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (!basePath.endsWith(File.separator))
            basePath += File.separator;
        return filePath.startsWith(basePath);
    }

    public void doPost(HttpServletRequest req, HttpServletResponse resp)
         throws ServletException, IOException
    {
        // pw and the output file are shared, so the class lock keeps one request's output and
        // image out of another's.
        synchronized (JPEG2KExtractServlet.class)
        {
        resp.setContentType("text/html; charset=UTF-8");
        pw = resp.getWriter();
        pw.println("<HTML><HEAD></HEAD><BODY bgcolor=\"WHITE\">");
        pw.println("java.library.path: " + System.getProperty("java.library.path"));
        pw.println("<hr>");

        //delete old file
        File fileToDelete = new File(fout);
        fileToDelete.delete();

        try
        {
            JPEG2KCodec.configure();

            String fileName = "sample.jp2";
            if (req.getParameter("src") != null && req.getParameter("src").length() > 1)
               fileName = req.getParameter("src");

            String src =  jp2kfilesource + "/" + fileName;
            if (!isInsideDirectory(new File(jp2kfilesource + "/"), new File(src)))
                throw new IOException("Invalid source file.");

            String out = fout;

            //get params:
            // lrf= Level Reduction Factor.
            //    0 = full resolution,
            //    1 = 1/2 of full resolution
            //    2 = 1/4 of full resolution, etc.
            // x,y,w,h = width, height
            // x,y is the upper left coordinate of the region to extract

            int lrf = parseInt(req.getParameter("lrf"), 0);
            int h = parseInt(req.getParameter("y"), 0);
            int w = parseInt(req.getParameter("x"), 0);
            int y = parseInt(req.getParameter("h"), 100);
            int x = parseInt(req.getParameter("w"), 100);
            String region = "{"+h+","+w+"},{"+y+","+x+"}";

            debugOut("input: "+src +"  output=" + out);

            IJPEG2KDecodeParam param =  JPEG2KCodec.getDefaultJPEG2KDecodeParam();
            param.setLevelReductionFactor(lrf);
            param.setRegion(region);

            extractImage(src, out, param);

        }
        catch (Throwable x)
        {
            x.printStackTrace();
            error(x);
        }
        pw.println("<h4>TEST IMAGE</h4>");
        pw.println("<img src=\""+req.getContextPath()+"/temp/test.jpg"+"\">");

        pw.println("</BODY></HTML>");
        }
    }
}
