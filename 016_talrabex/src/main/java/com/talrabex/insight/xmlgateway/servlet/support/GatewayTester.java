/*
 * Servlet that posts an XML request to a configured gateway URL over HTTP and shows the reply as
 * HTML, either run through an XSLT stylesheet or as escaped markup. init reads init parameters
 * into static fields, which every request and instance then shares. doPost optionally reloads the
 * request and stylesheet from files, posts the request and reads the reply, then renders it.
 * debugOut reports progress to the console, and during doPost also into the response. It reaches
 * the response through a per-thread writer that doPost sets before any output and removes at the
 * end.
 */
package com.talrabex.insight.xmlgateway.servlet.support;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class GatewayTester extends HttpServlet 
{
    /**
     * Default request built in init; doPost overwrites it with the xmlFile contents whenever that
     * parameter was set.
     */
    public static String xml = null;
    public static String xsl = null;
    public static String xmlfile = null;
    public static String xslfile = null;
    public static String XMLFILE ="xmlFile";
    public static String XSLFILE = "xslFile";
    public static String GWURL = "gatewayURL";
    public static String DBLEVEL = "debugLevel"; 
    public static String DOXSL = "performXSL";
    public static String url = null;
    public static PrintWriter pw = null;
    /**
     * Holds the writer of the response being built on this thread, so debugOut can reach it
     * without a parameter; it is empty outside doPost.
     */
    private static final ThreadLocal<PrintWriter> requestWriter = new ThreadLocal<PrintWriter>();
    /**
     * 1 renders the reply through the stylesheet; 0 shows it as escaped text.
     */
    public static int PERFORMXSL = 1;

	public static int INFO = 0;
	public static int NORMAL = 1;
	public static int ERROR = 2;
	/**
	 * A message prints when its level is at most this value, and ERROR always prints; e.g. with 0,
	 * INFO and ERROR print but NORMAL does not.
	 */
	public static int debug_level = 1;
	
    String gw,ipaddr;
    int port;
    Socket socket;
	


/** -----------------------------------------------------
 * Prints useful information for debugging.  Prints to System.out
 * and also to response output when helpful.
 * @param msg - text to print describing the problem
 */
public void debugOut(String msg) {
	debugOut(msg,NORMAL);
}
/** -----------------------------------------------------
 * Prints useful information for debugging.  Prints to System.err
 * and also to response output when helpful.
 * @param ex - the exception that needs to be reported
 */
public void debugOut(Exception ex) {
	// Reports both the exception's toString and its message, each at ERROR, so both always reach
	// System.err.
	debugOut(ex.toString(),ERROR);
	debugOut(ex.getMessage(),ERROR);
}

/** -----------------------------------------------------
 * A customized print that can be controlled by the debugLevel init parameter
 * @param msg
 * @param level
 * <p>
 *  0==INFO <br>
 *  1==NORMAL <br>
 *  2==ERROR <br>
 * </p>
 */
public void debugOut(String msg,int level) {
	// During init, or on any thread without a writer, this is null and output goes only to the
	// console.
	PrintWriter pw = requestWriter.get();
	if(debug_level>=level || level == ERROR) {
		if (level == ERROR) {
		    System.err.println(msg);
		    if (pw != null) pw.write("<font color=red><pre>" + msg + "</pre></font>");
		} else {
		    System.out.println(msg);
		    if (pw != null) pw.write("<pre>" + msg + "</pre>");
		}
	}	
}


    public void init(ServletConfig cfg) throws ServletException {
       this.xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
		"<!DOCTYPE insightRequest SYSTEM \"http://www.vendor.example/support/dtd/"+
		"insightXMLGateway/v4.1/insightrequest.dtd\"><insightRequest><collectionRequest>"+
		"<listCollections/></collectionRequest></insightRequest>";
       this.xsl = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
		"<xsl:stylesheet version=\"1.0\"    xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"    "+
		"xmlns:fo=\"http://www.w3.org/1999/XSL/Format\"><xsl:output "+
		"method=\"html\" indent=\"yes\"/><xsl:template match=\"/\"><table "+
		"border=\"1\" cellpadding=\"5\"><tr><td><xsl:text>response status:"+
		"</xsl:text><xsl:value-of select=\"insightResponse/status\"/>"+
		"<xsl:text> </xsl:text><xsl:value-of select=\"insightResponse/status/@code\""+
		"/><br/><xsl:text>request status:</xsl:text><xsl:value-of select="+
		"\"insightResponse/collectionResponse/status\"/><xsl:text> </xsl:text>"+
		"<xsl:value-of select=\"insightResponse/collectionResponse/status/@code\""+
		"/><br/><xsl:apply-templates select=\"insightResponse/collectionResponse/collectionInformation\"/>"+
		"</td></tr></table></xsl:template><xsl:template match=\"collectionInformation\">"+
		"<xsl:value-of select=\"collectionName\"/><xsl:text> - status: </xsl:text>"+
		"<xsl:value-of select=\"status\"/><xsl:value-of select=\"status/@code\"/><br/>"+
		"</xsl:template></xsl:stylesheet>";
		// A value must be longer than one character after trimming to count, so a single-character
		// path is ignored.
		if(cfg.getInitParameter(this.XMLFILE)!=null && cfg.getInitParameter(this.XMLFILE).trim().length()>1) {
			xmlfile = cfg.getInitParameter(this.XMLFILE);
		}
		try{
			if(cfg.getInitParameter(this.DBLEVEL)!=null && cfg.getInitParameter(this.DBLEVEL).trim().length()!=0) {			
				// A non-numeric value throws, leaving debug_level unchanged; the error is reported
				// and init goes on.
				debug_level= (Integer.parseInt(cfg.getInitParameter(this.DBLEVEL)));
		}}catch(Exception e){System.err.println(e);debugOut(e);}
		if(cfg.getInitParameter(this.XSLFILE)!=null && cfg.getInitParameter(this.XSLFILE).trim().length()>1) {
			xslfile = cfg.getInitParameter(this.XSLFILE);
		}
		if(cfg.getInitParameter(this.GWURL)!=null && cfg.getInitParameter(this.GWURL).trim().length()>1) {
			url = cfg.getInitParameter(this.GWURL);		
			debugOut("XML Gateway URL: "+url,INFO);
		}
		try{
			if(cfg.getInitParameter(this.DOXSL)!=null && cfg.getInitParameter(this.DOXSL).trim().length()!=0) {			
				// Only the value 0 changes the setting; any other number leaves PERFORMXSL at its
				// current value.
				if(Integer.parseInt(cfg.getInitParameter(this.DOXSL)) == 0){
					PERFORMXSL = 0;
					debugOut("Perform XSL set to: "+PERFORMXSL,INFO);
			}}
		}catch(Exception e){System.err.println(e);debugOut(e);}
	    
    }



    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException,IOException {
        doPost(req, res);
    }


	/**
	 * Joins all lines with their line breaks dropped, e.g. "a\nb" becomes "ab". On a read error it
	 * returns what was read so far, and the caller owns closing the reader.
	 */
	public StringBuffer readString(Reader fr ) {
		StringBuffer sb = new StringBuffer();

		try{
			BufferedReader br = new BufferedReader(fr);
			String tline  = "";
			while ((tline = br.readLine()) != null) {
			    sb.append(tline);
			}//while
		}catch(IOException e){System.err.println(e);debugOut(e);}

		return sb;


	}

	
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException,IOException {

        res.setContentType("text/html; charset=UTF-8");
		// pw is held per thread, so debugOut writes into the response of the request being handled.
		PrintWriter pw = res.getWriter();
		requestWriter.set(pw);

		StringBuffer buf = null;

		// The file is re-read on every request; if reading fails, xml keeps whatever request it
		// held before.
		if(xmlfile!=null) {
			try{
				FileReader fr = new FileReader(xmlfile);
				try {
					xml = (readString(fr)).toString();
				} finally {
					fr.close();
				}
			}catch(IOException e){System.err.println(e);debugOut(e);}
		}
		
        debugOut("Connecting to gateway...",INFO);
        try {
            
            // A null or malformed url throws MalformedURLException here, so buf stays null and the
            // page gets only the debug output.
            URL u = new URL(url);
            HttpURLConnection xmlGateway = (HttpURLConnection)u.openConnection();
            xmlGateway.setDoOutput(true);
            xmlGateway.setDoInput(true);
            xmlGateway.setRequestMethod("POST");
            OutputStream os=xmlGateway.getOutputStream();
            OutputStreamWriter out = new OutputStreamWriter(os);
            debugOut("sending xml...",INFO);
            out.write(xml);                          
		    out.flush();
            // Closing the writer completes the request body, which has to be sent before the
            // response can be read.
            out.close();

            debugOut("waiting for response...",INFO);          
            xmlGateway.getInputStream();

       	    // buf is created only once the connection has produced an input stream, so a failed
       	    // connection leaves it null and skips both rendering branches.
       	    buf = new StringBuffer();  
    	    BufferedReader bf = new BufferedReader(
				   new InputStreamReader(xmlGateway.getInputStream()));
            String line;
    	    while ( (line=bf.readLine()) != null)  buf.append(line);
          

        }catch(MalformedURLException ex){ 
			System.out.println("url:"+url);
			debugOut(ex);
			
        }catch(Exception e){System.err.println(e);debugOut(e);}

		// The check ignores case, so a body containing e.g. "HTTP Status 500" is written verbatim
		// first and is then still rendered below.
		if(buf!=null && buf.toString().toLowerCase().indexOf("http status")!=-1) {
			pw.write(buf.toString());
		}
        StringWriter sw = new StringWriter();
        BufferedWriter bw = new BufferedWriter(sw);

        if(buf!=null && PERFORMXSL==1){
	
            // When xslFile is set, the stylesheet is re-read each request into the shared xsl
            // field; on failure the previous stylesheet is used.
            if(xslfile!=null){
				try{
					xsl = (readString(new FileReader(xslfile))).toString();
            	}catch(IOException e){System.err.println(e);debugOut(e);}
            }
            debugOut("reading xslt...",INFO);  
            try {
                // The factory is the JAXP default found at runtime; its class name is logged at
                // INFO.
                TransformerFactory tFactory = TransformerFactory.newInstance();
				debugOut("Transformer Factory is a :"+tFactory.getClass().getName(),INFO);
	   
                Transformer transformer = tFactory.newTransformer
                        (new StreamSource(new StringReader(xsl)));
				debugOut("Transformer is a :"+transformer.getClass().getName(),INFO);

    	        debugOut("beginging xslt transform...",INFO);  
            	// The transform output goes through bw into sw, and sw is written to the response
            	// at the end.
            	transformer.transform(new StreamSource(new StringReader
                       	(buf.toString())),new StreamResult(bw));
                debugOut("completed xslt...",INFO);
				debugOut("status code 0 == available",INFO);
       
        	}catch (javax.xml.transform.TransformerConfigurationException e) {
            	System.out.println(e); 
				debugOut(e);
				
        	}catch (javax.xml.transform.TransformerException e) {
            	System.out.println(e);
				debugOut(e);
							 
        	}
        } else if(buf!=null) {
            // When PERFORMXSL is 0, the raw reply is shown as text instead.
            String xd = buf.toString();
            // escape the markup so the raw response shows as text
            xd = java.util.regex.Pattern.compile("<").matcher(xd).replaceAll("&lt;");
            // Each '>' also gets a line break so the escaped markup wraps, e.g. "<a><b/>" becomes
            // "&lt;a&gt;\r\n&lt;b/&gt;\r\n".
            xd = java.util.regex.Pattern.compile(">").matcher(xd).replaceAll("&gt;\r\n");
            sw.write(xd);
        }

        // Transformed or escaped output always follows any debug lines already written during the
        // request.
        pw.write(sw.toString());
        // Clearing the thread-local stops a pooled thread from writing debug output into a
        // finished response.
        requestWriter.remove();

    } 
  

     private void reportProblem(HttpServletResponse res, String msg)
            throws IOException {
		// Sends status 404 with msg wrapped in an H2 heading as the error message.
		res.sendError(404,  "<H2>" + msg + "</H2>"); 
	
    }


}
