/*
 * Static helpers for the importer: they load a shared Properties object from a URL and hand it to
 * log4j, log exceptions with their stack frames, escape values as SQL text, map image names to
 * files under a configured directory, and fetch URLs over HTTP. configure fills the shared
 * Properties, which the image-path methods read, so it has to run first. generateImageFile and
 * getImageFile build the same path for the same site and name, but only the first creates
 * anything.
 */
package com.talrabex.insight.dataimport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.httpclient.CircularRedirectException;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

import java.util.Base64;

public class DataImportUtilities
{
	/**
	 * This logger name is not under the package name, so log4j settings for "com.talrabex.insight" do
	 * not reach it.
	 */
	static Logger log = Logger.getLogger("com.talrabex.dataimport.DataImportUtilities");

	/* paths */
	public static final String import_CONF_SYSTEM_PROP = "import.configuration";
	/**
	 * This is a URL string rather than a plain path, because configure opens it with new URL; it
	 * resolves against the working directory.
	 */
	public static final String DEFAULT_CONF_URL        = "file:./import.properties";

	public static final String TRANSFORM_1_PROP = "import.transform1";
	public static final String TRANSFORM_2_PROP = "import.transform2";
	public static final String LOGPREFIX        = "import.logdir";
	
	/*********** Property names imported from properties file ***********/
	//------authentication-----------------------------------
	public static final String USER_SERVER_PROP = "import.userManager";
	public static final String USERNAME_PROP    = "import.username";
	public static final String PASSWORD_PROP    = "import.password";

	//-----categories-----------------------------------------
	public static final String CID_PROP  = "import.cid";
	public static final String IID_PROP  = "import.iid";
	public static final String VCID_PROP = "import.vcid";

    public static final String LINK_FIELD_PROP = "import.linkField";
	public static final String BATCH_SIZE_PROP = "import.batchSize";
	public static final String IMAGE_DIR = "import.imagedir";

	public static final String PTH="/";

	public static final int MAX_FIELD_LENGTH=3000; 


	/* parse properties */
	private static Properties props = new Properties();

	/**
	 * A path with no scheme such as file: makes new URL throw MalformedURLException, which is an
	 * IOException. Logging settings are read from the same properties, so they live in the import
	 * file.
	 */
	public static Properties configure(String file) throws FileNotFoundException, IOException {
		DataImportUtilities.getProps().load(new URL(file).openStream());
		PropertyConfigurator.configure(props);
		setDefaults();
		return DataImportUtilities.getProps();
	}

    /**
     * Each swap moves pos past the inserted text, so that text is never scanned again. For
     * example, replacing "X" with "YY" in "aXbX" gives "aYYbX" with pos 3, then "aYYbYY" with pos
     * 6, and the loop ends. The early return stops an empty val, which indexOf finds at every
     * position, from looping forever.
     */
    public static void replace(StringBuffer content, String val, String newval) {
        int pos=0;
        if(val.equals("") || val.equals(newval)) return;
        while(content.indexOf(val,pos) >= pos) {
            pos=content.indexOf(val,pos);
            content.replace(pos,pos+val.length(),newval);
            pos+=newval.length();
        }
    }

	/**
	 * Headless mode lets AWT image code run without a display; a SecurityException from
	 * setProperty is only logged.
	 */
	static void setDefaults() {
        try  {
            System.setProperty("java.awt.headless", "true");
        } catch(Exception e) { DataImportUtilities.logException(log,e);}

	}

	static void setProps(Properties props) { DataImportUtilities.props=props; }
	public static Properties getProps() { return props;}

	public static void logException(Logger logger, Exception e) { logException(logger,e,""); }

    /**
     * Writes the exception and its cause, then the message at error level only if it is non-empty,
     * then the same again at info, then each stack frame as its own error line.
     */
    public static void logException(Logger logger, Exception e,String msg) {
        logger.error(e);
        if (e.getCause()!= null) log.debug(e.getCause().toString());

        if(msg != null && !msg.equals("")) logger.error(msg);
        logger.info(e);
        if (e.getCause()!= null) log.info(e.getCause().toString()); 
        logger.info(msg);
        StackTraceElement[] ste = e.getStackTrace();

        for(int i=0; i<ste.length; i++)
            logger.error(ste[i].toString());
    }


    /**
     * Returns a one-way digest, not reversible text: the MD5 of the UTF-8 bytes in standard
     * Base64, always 24 characters ending in "==".
     */
    public static synchronized String encrypt(String plaintext) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) { DataImportUtilities.logException(log,e);   }

        try {
            md.update(plaintext.getBytes("UTF-8")); // update the digest with a byte array
        } catch (UnsupportedEncodingException e) {  DataImportUtilities.logException(log,e); }
        byte[] raw = md.digest();
        return Base64.getEncoder().encodeToString(raw);
    }


    /**
     * Builds imagedir/siteid/D/name, where D is the digest of the whole fname and name is the text
     * after its last "/", or all of fname if it has none; site 7 and "a/b/pic.jpg" give
     * imagedir/7/D/pic.jpg. Base64 output can itself contain "/", which adds directory levels. A
     * failed file creation is logged and the File is still returned.
     */
    public static File generateImageFile(int siteid, String fname) {
        File f;
        String fileName = fname.substring(fname.lastIndexOf(PTH)+1);
        File fdir = new File(DataImportUtilities.getProps().get(DataImportUtilities.IMAGE_DIR) +PTH+ siteid + PTH + encrypt(fname)+PTH);

        f = new File(fdir.toString()+"/"+fileName);

        if(!fdir.exists())  fdir.mkdirs();
        if(! f.exists()) {
            log.debug("writing: " + f.toString());
            try        { f.createNewFile();         }
            catch (IOException e1) { DataImportUtilities.logException(log,e1);  }
        }
        return f;
    }

    public static File getImageFile(int siteid, String fname) {
        File f;
        String fileName = fname.substring(fname.lastIndexOf(PTH)+1);
        f = new File(DataImportUtilities.getProps().get(DataImportUtilities.IMAGE_DIR) +PTH+ siteid + PTH + encrypt(fname)+PTH);
        f = new File(f.toString()+"/"+fileName);
        return f;
    }

    public static String[] downloadFile(URL url, String action, boolean download) {
        return downloadFile(url, action, download, null, null);
    }

    /**
     * Sends a GET for the URL with up to three retries, none for requests already sent. Transport
     * errors are logged and processing continues. After a redirect, url takes the final URI. The
     * body is copied to w only when download is true and w is non-null, and the copy also closes
     * w, so callers must not reuse it. The connection is released before returning.
     */
    public static String[] downloadFile(URL url, String action, boolean download, OutputStream w,String contenttype_regex) {

        String[] data= new String[8];
        String length=null,type="";

        String urlString = url.toString();

        GetMethod method=null;
        Date modified = new Date(System.currentTimeMillis());

        try {
        	 method =new  GetMethod(url.toURI().toASCIIString());
        	 method.getParams().setParameter("http.method.retry-handler", new DefaultHttpMethodRetryHandler(3,false)); 
           } catch (URISyntaxException e1  ) { DataImportUtilities.logException(log,e1); return data; }
             catch(NullPointerException ne) {  DataImportUtilities.logException(log,ne); if(method!=null) method.releaseConnection(); return data;  }

        // Create an instance of HttpClient.
        HttpClient client = new HttpClient();
        try {
        	client.executeMethod(method);
        } catch(CircularRedirectException ce) { DataImportUtilities.logException(log, ce);}
          catch(HttpException e) { DataImportUtilities.logException(log,e);} 
          catch(IOException e)   { DataImportUtilities.logException(log,e);} 
          catch(NullPointerException ne) {  DataImportUtilities.logException(log,ne); if(method!=null) method.releaseConnection(); return data; }
       
        StringBuffer content = new StringBuffer();

        try {
            if(! urlString.equals(method.getURI().toString())) {
                log.debug("redirecting:"+urlString+" to: "+method.getURI());
                url = new URL(method.getURI().toString());
                if(url == null) { return data; }
            }
        } catch (URIException e1)         {       DataImportUtilities.logException(log,e1); }
        catch(MalformedURLException mfe) { DataImportUtilities.logException(log,mfe); }

        if(url== null) { method.releaseConnection(); return data;}

        try {
	        Header[] headers = method.getResponseHeaders();
	        for(int i=0;i<headers.length; i++) {
	         // Any header whose name contains "modified" is parsed as a date; an unparsable value
	         // leaves modified at the current time.
	         if(headers[i].getName().toLowerCase().indexOf("modified") != -1) {
	            try {
	                log.debug(headers[i].getValue());
	                SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy hh:mm:ss z");
	                modified = sdf.parse(headers[i].getValue());
	                log.debug(modified);
	            }
	            catch (ParseException e) {}
	         }
	         if(headers[i].getName().toLowerCase().indexOf("content-type") != -1) {
	        	 type =  headers[i].getValue();
	         }
	        }
        } catch(NullPointerException npe) {}
        try {
            // getResponseContentLength gives -1 when the response states no length, so length
            // becomes "-1", not null.
            length = Long.toString(method.getResponseContentLength());
        } catch (Exception e) {
            System.out.println(url.toString());
            DataImportUtilities.logException(log,e);
        }
        if(length == null && download) length = Integer.toString(content.length());

        try {
        	if(! (download && w ==null)) {
                   if(download && w!=null) {
                	   InputStream in = method.getResponseBodyAsStream();
                       byte[] buffer = new byte[8];
                       int numRead;
                       long numWritten = 0;
                       try {
                           while ((numRead = in.read(buffer)) != -1) {
                               w.write(buffer, 0, numRead);
                               numWritten += numRead;
                           }
                       } catch (Exception exception) { DataImportUtilities.logException(log,exception);
                       } finally {
                           try {
                               if(in!=null) { in.close();  }
                               if(w!=null) {  w.close();  }
                           } catch (IOException ioe) {  DataImportUtilities.logException(log,ioe); }
                   }
                }        
        	}
        } catch(Exception e) { DataImportUtilities.logException(log,e); }

        method.releaseConnection();
        return data;
    }

    /**
     * null gives NULL, and other non-String objects give their toString unquoted, such as 42.
     * Backslashes are doubled before quotes are escaped, so the backslash added for a quote is not
     * doubled; O'Brien becomes 'O\'Brien'. An empty string gives unquoted null. Only objects whose
     * class is exactly java.lang.String are quoted.
     */
    public static String SQLEscape(Object o){
        if(o == null ) return "NULL";
        if(o.getClass().toString().equals("class java.lang.String")) {
            StringBuffer tmp = new StringBuffer(o.toString()) ;
            replace(tmp,"\\","\\\\");
            replace(tmp,"'","\\'");
            if(tmp.toString().equals("")) return "null";
            return "'" + tmp.toString() + "'";
        } return o.toString(); }

}
