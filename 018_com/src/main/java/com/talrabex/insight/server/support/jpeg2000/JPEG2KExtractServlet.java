/*
 * Decodes a region of a JPEG 2000 file from a configured source directory, re-encodes it as a JPEG
 * at a fixed output path and answers with an HTML page. doGet hands off to doPost, which, under a
 * class lock, points the shared static writer pw at the response, deletes the previous output and
 * reads src, lrf, x, y, w and h. It then checks that the source path stays inside the source
 * directory and calls extractImage. debugOut and error write into the page through pw, and any
 * throwable is shown there as a stack trace.
 */
package com.talrabex.insight.server.support.jpeg2000;

import com.talrabex.insight.core.jpeg2000.IJPEG2KDecodeParam;
import com.talrabex.insight.core.jpeg2000.IJPEG2KImageDecoder;
import com.talrabex.insight.core.jpeg2000.JPEG2KCodec;
import com.talrabex.insight.core.jpeg2000.JPEG2KException;
import com.talrabex.insight.core.util.CoreUtilities;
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

public class JPEG2KExtractServlet extends HttpServlet {
	/**
	 * Null until the first request, so debugOut goes to standard output before then; after that it
	 * holds the writer of the latest response.
	 */
	public static PrintWriter pw = null;

	public String jp2kfilesource = "";
	public String fout = "";

	public static void debugOut(String s) {
		if (pw==null) {
			System.out.println(s);
		} else {
			pw.println(s+"<BR>");
		}
	}

    public void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException
{
	doPost(request, response);
}
    public void error(Throwable th) {
		pw.println("<FONT COLOR=RED><pre>");
		StringWriter sw = new StringWriter();
		th.printStackTrace(new PrintWriter(sw));
		pw.print(CoreUtilities.attValueEncode(sw.toString()));
		pw.println("</pre></FONT><BR>");
	}
    public void error(String message) {
		pw.println("<FONT COLOR=RED>"+message+"</FONT><BR>");

	}

    public void init(ServletConfig config)
	throws ServletException
{
		// A value is kept only if its trimmed length is above one, so a blank or one-character
		// setting leaves the empty default.
		if (config.getInitParameter("sourceDir")!=null &&
					(config.getInitParameter("sourceDir")).trim().length()>1) {
				jp2kfilesource=config.getInitParameter("sourceDir");
		}
		if (config.getInitParameter("outDir")!=null &&
					(config.getInitParameter("outDir")).trim().length()>1) {
				// Every request writes to this single file name, so each run replaces the last
				// image.
				fout=config.getInitParameter("outDir")+"/test.jpg";
		}
   }


	/**
	 * Prints only two separator lines and does not read the parameter.
	 */
	public static void debugOut(IJPEG2KDecodeParam p) {
			debugOut( "----------------------------------------" );
			debugOut( "----------------------------------------" );
	}
    public static void extractImage(String fin,String fout,IJPEG2KDecodeParam params) throws IOException, JPEG2KException{
        long txStart = System.currentTimeMillis();
		FileInputStream fis = new FileInputStream(fin);
		IJPEG2KImageDecoder imdec = JPEG2KCodec.createJPEG2KDecoder(fin, params);
		BufferedImage b = imdec.decodeAsBufferedImage();
		long txEnd = System.currentTimeMillis();
		txStart= System.currentTimeMillis();
		if (b!=null) {
			FileOutputStream fos=null;
			BufferedOutputStream bos=null;
			fos = new FileOutputStream(fout);
			bos = new BufferedOutputStream(fos);
			// A compression of 15 gives a quality of 1.0 - 15/100 = 0.85; the clamp keeps the
			// level between 0 and 100.
			int compressionLevel = 15;
			if (compressionLevel < 0)
				compressionLevel = 0;
			else if (compressionLevel > 100)
				compressionLevel = 100;

			float qualityLevel = 1.0f - compressionLevel / 100.0f;

			// Encode image data as a JPEG byte stream for display
			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder (bos);
			JPEGEncodeParam encodeParam = encoder.getDefaultJPEGEncodeParam(b);
			// The true flag tells the encoder to rebuild its quantization tables for this quality.
			encodeParam.setQuality (qualityLevel, true);
			// Encode the image data to the stream
			encoder.encode(b, encodeParam);

			b.flush();
			b=null;
			bos.close();
			txEnd = System.currentTimeMillis();
		}

		fis.close();
	}
	private static boolean isInsideDirectory(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		// The trailing separator stops a sibling such as /data/src2 from passing as inside
		// /data/src.
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		// Canonical paths resolve any ".." segments in src before the prefix test.
		return file.getCanonicalPath().startsWith(basePath);
	}

	public static int parseInt(String s, int defaultValue) {
		int val = defaultValue;
		try {
			// A null or non-numeric value throws here and leaves the default.
			val = Integer.parseInt(s);
		} catch (Exception e) {
		}
		return val;
	}



    public void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException
{
	// pw is static, so the class lock keeps one request's output out of another's page.
	synchronized (JPEG2KExtractServlet.class) {
	response.setContentType("text/html; charset=UTF-8");
	pw = response.getWriter();
	pw.println("<HTML><HEAD></HEAD><BODY bgcolor=\"WHITE\">");
	pw.println("java.library.path: " + System.getProperty("java.library.path"));
	pw.println("<hr>");

	File f = new File(fout);
	// Removes the last output first, so a failed decode shows no stale image.
	f.delete();
		   try {

			JPEG2KCodec.configure();

		   String sr="sample.jp2";
		   // A src of one character or less is ignored and sample.jp2 is used.
		   if (request.getParameter("src")!=null
						&& request.getParameter("src").length()>1) {
				sr=request.getParameter("src");
		   }
			String input = jp2kfilesource+"/"+sr;
			if (!isInsideDirectory(new File(jp2kfilesource+"/"), new File(input))) {
				throw new IOException("Source file is outside the source directory");
			}
			String output = fout;
			int levelReductionFactor = 0;

			levelReductionFactor = parseInt(request.getParameter("lrf"),0);


			int y = 0;
			y = parseInt(request.getParameter("y"),0);

			int x = 0;
			x = parseInt(request.getParameter("x"),0);

			int h = 100;
			h = parseInt(request.getParameter("h"),100);

			int w = 100;
			w = parseInt(request.getParameter("w"),100);

			// With default values the region reads {0,0},{100,100}: top-left y and x, then height
			// and width.
			String extractionRegion = "{"+y+","+x+"},{"+h+","+w+"}";
			debugOut("input: "+CoreUtilities.attValueEncode(input)+"  output="+output);

			IJPEG2KDecodeParam params = JPEG2KCodec.getDefaultJPEG2KDecodeParam();

			params.setLevelReductionFactor(levelReductionFactor);
			params.setRegion(extractionRegion);

			extractImage(input,output,params);

		} catch (Throwable e) {
			e.printStackTrace();
			// The stack trace is HTML-encoded before it is put into the page.
			error(e);
		}


		pw.println("<h4>TEST IMAGE</h4>");
		pw.println("<img src=\""+request.getContextPath()+"/temp/test.jpg\">");
		pw.println("</BODY></HTML>");
	}

}

}
