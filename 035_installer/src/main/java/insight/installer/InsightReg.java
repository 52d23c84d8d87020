/*
 * Registers or deregisters an installation by sending an HTTP GET to a registration script and
 * reading its text reply. install takes the base URL and product name from installer variables and
 * appends the machine's IP address, host name and product name as query parameters. It stores a
 * reply line as REG_USERID, then logs the request. uninstall sends the same kind of request to a
 * fixed URL with the name UNINSTALL and only prints the reply. URL and network errors are printed
 * and never stop the installer.
 */
package insight.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public class InsightReg extends CustomCodeAction {

	public static boolean qtFileMissing = false;

	public void install(InstallerProxy ip) throws InstallException {
	    
	    // If this variable is null, the concatenation below yields a string starting with "null",
	    // which the URL constructor rejects with a MalformedURLException that is caught and
	    // printed.
	    String postURL 	= (String)ip.getVariable("postURL");
	    System.out.println( "postURL --->  " + postURL ); 
	    String product_register_name = (String)ip.getVariable("PRODUCT_NAME");
	    System.out.println( "product_register_name --->  " + product_register_name ); 
	    
	    String lip = "", lhost = "";
	    // get local machine dns / ip
		
	    try {
	    	  // If the local host cannot be resolved, both values stay empty and the request is
	    	  // still sent with blank local_ip and local_dns.
	    	  try {
		    lip =  InetAddress.getLocalHost().getHostAddress();
		    lhost =  InetAddress.getLocalHost().getHostName();
		  } catch(UnknownHostException uhe) {
		    // leave ip / dns empty
		  }

	    	postURL = postURL + "?local_ip=" + lip +
	    			    "&local_dns=" + lhost + "&registration=" + product_register_name; 
	    	// substitute %20 for spaces
	    	int idx = 0;
	    	// Each pass replaces the first space at or after idx, and the next search starts at
	    	// the inserted '%', so "My App" becomes "My%20App". Only spaces are encoded.
	    	while( postURL.indexOf( " ", idx ) != -1 ) {
	    		idx = postURL.indexOf( " ", idx );
	    		postURL = postURL.substring( 0, idx ) + "%20" + postURL.substring( idx + 1, postURL.length() );
	    	}
	    	System.out.println( postURL );
	    	URL url = new URL( postURL ); 
			BufferedReader bin = new BufferedReader(
															   new InputStreamReader( 
													   		url.openStream()));
			// read the registration result 
			String s;
			while ((s = bin.readLine()) != null) {
				System.out.println( "returning -->" +s + " " + s.length() );
				// Empty and one-character lines are skipped; every longer line overwrites
				// REG_USERID, so the last such line wins.
				if ( s.length() > 1 ) {
					System.out.println( "set REG_USERID -->" + s );
					ip.setVariable( "REG_USERID", s  ); // save registration id
				}
			}
	    } catch (MalformedURLException e) {
		     System.out.println(e);
		} catch (IOException ex) {
		     System.out.println(ex);
		}
		// log the registration request
	    java.io.DataOutput myDataOutput = ip.getLogOutput();          
	    // Runs even when the request failed, and records the URL as it stood after encoding; write
	    // errors are ignored.
	    try {
		myDataOutput.
		    writeUTF(postURL +
			     "===" + 
			     product_register_name);
	    } catch(java.io.IOException ioe) {}
		
	}

	public void uninstall(UninstallerProxy up) throws InstallException {
	  up.getLogInput();
	  String temp = "";
			
	      // Unlike install, the target here is fixed rather than read from an installer variable.
	      String postURL 	= "http://www.registration.example/cgi-bin/iRegister.pl";
	      String product_register_name = "UNINSTALL";
	      System.out.println( "product_register_name --->  " + product_register_name );
	      System.out.println( "postURL --->  " + postURL );
	    
	      java.lang.String lip = "";
	      java.lang.String lhost = "";
	      // get local machine dns / ip
		
	      try {
	    	try {
		      lip =  InetAddress.getLocalHost().getHostAddress();
		      lhost =  InetAddress.getLocalHost().getHostName();
		    } catch(UnknownHostException uhe) {
		      // leave ip / dns empty
		    }

	    	postURL = postURL + "?local_ip=" + lip +
	    			    "&local_dns=" + lhost + "&registration=" + product_register_name; 
	    	// substitute %20 for spaces
	    	int idx = 0;
	    	while( postURL.indexOf( " ", idx ) != -1 ) {
	    		idx = postURL.indexOf( " ", idx );
	    		postURL = postURL.substring( 0, idx ) + "%20" + postURL.substring( idx + 1, postURL.length() );
	    	}
	    	System.out.println( postURL );
	    	URL url = new URL( postURL ); 
			BufferedReader bin = new BufferedReader(
															   new InputStreamReader( 
													   		url.openStream()));
			// read the server response
			String s;
			// The reply is only echoed; nothing is stored during uninstall.
			while ((s = bin.readLine()) != null) {
				System.out.println( "returning -->" +s + " " + s.length() );
			}
	    } catch (MalformedURLException e) {
		     System.out.println(e);
		} catch (IOException ex) {
		     System.out.println(ex);
		}
	}

	public String getInstallStatusMessage() {
		return "My Action";
	}

	public String getUninstallStatusMessage() {
		return "My Action";
	}
}
