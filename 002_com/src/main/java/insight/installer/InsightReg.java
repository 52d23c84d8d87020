/*
 * Installer action that reports a product registration to a web endpoint by building a GET query
 * from installer variables, local host details and system properties, then reading the reply.
 * install sends the user's details, stores a reply line in REG_USERID, and logs the final URL and
 * registration string. uninstall sends an UNINSTALL notice to a fixed address. URL and network
 * errors are printed and swallowed, so neither method stops the installer.
 */
package insight.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;

public class InsightReg extends CustomCodeAction {

	public static boolean qtFileMissing = false;

	public InsightReg() { }

	/**
	 * Percent-encodes the value as UTF-8 and turns the form-style '+' for a space into %20; if the
	 * charset is unavailable, the raw value is returned.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException uee) {
			return value;
		}
	}

	public void install(InstallerProxy ip) throws InstallException {

        String postURL = (String)ip.getVariable("postURL");
        String postURL_ADDITIONAL = (String)ip.getVariable("postURL_add");


		// A missing or blank postURL falls back to the default endpoint. A trailing '?' is ensured
		// so that the parameters below, each starting with '&', follow the query marker.
		if ((postURL == null) || (postURL.trim().length() < 1))
			postURL = "http://register.example/cgi-bin/iRegister.pl?";
		if (!postURL.endsWith("?"))
			postURL += "?";

       	String tmps = (String)ip.getVariable("F_USERNAME");
       	if ((tmps != null) && (tmps.length() > 0))
        	postURL += "&contact=" + encodeParam(tmps);

		tmps = (String)ip.getVariable("F_PHONE");
		if ((tmps != null) && (tmps.length() > 0))
			postURL += "&phone=" + encodeParam(tmps);

		tmps = (String)ip.getVariable("UPGRADE_CHECK");
		if ((tmps !=null) && (tmps.length() > 0) ) 
			postURL += "&upgrade=" + encodeParam(tmps);

		tmps = (String)ip.getVariable("F_ORGANIZATION");

		// The organization is sent under two parameter names.
		if ((tmps != null) && (tmps.length() > 0)) {
			postURL += "&organization=" + encodeParam(tmps);
			postURL += "&registration.organization=" + encodeParam(tmps);

		}

		tmps = (String)ip.getVariable("F_EMAIL");
		if ((tmps != null) && (tmps.length() > 0))
			postURL += "&email=" + encodeParam(tmps);

		// The trailing '&' separates the postURL_add text, which is appended as is, without
		// encoding.
		postURL += "&ReqType=" + "product registration&";

		postURL += postURL_ADDITIONAL;

		System.out.println("postURL --->  " + postURL);

		String register = (String)ip.getVariable("PRODUCT_NAME");
		System.out.println("product_register_name --->  " + register);

		// register holds the product name followed by its own '&' parameters, and it is sent
		// unencoded as the value of registration.registration.
		register += "&registration.type=" + (String)ip.getVariable("CHOSEN_INSTALL_BUNDLE_LIST");

		String lip = "";
        String lhost = "";

		register += "&sys=" + System.getProperty("os.name") + " " + System.getProperty("os.version") + " (" + System.getProperty("os.arch") + ") [ " + System.getProperty("user.language") + " " + System.getProperty("user.region") + "]";
		try {
			// If the local host cannot be resolved, lip and lhost stay empty and the request is
			// still sent.
			try {
				lip 	= InetAddress.getLocalHost().getHostAddress();
				lhost 	= InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException ue) { }

			postURL += "&local_ip=" + lip + "&local_dns=" + lhost + "&registration.registration=" + register;
			// encode spaces as %20
			for (int idx = 0; (idx = postURL.indexOf(" ", idx)) != -1; ) {
				postURL = postURL.substring(0, idx) + "%20" + postURL.substring(idx + 1, postURL.length());
			}

			System.out.println(postURL);
			URL url = new URL(postURL);
			BufferedReader bin = new BufferedReader(	new InputStreamReader(url.openStream()));
			String line;
			while ((line = bin.readLine()) != null) {
				System.out.println("returning -->" + line + " " + line.length());
                // Each reply line longer than one character overwrites REG_USERID, so the last
                // such line is kept.
                if (line.length() > 1) {
                    System.out.println("set REG_USERID -->" + line);
                    ip.setVariable("REG_USERID", line);
                }
			}
		} catch (MalformedURLException me) { System.out.println(me);
		} catch (IOException ioe) { System.out.println(ioe);
		}

        // The final URL and register are joined by === and written to the install log even when
        // the request failed.
        DataOutput myDataOutput = ip.getLogOutput();

        try {
            myDataOutput.writeUTF(postURL + "===" + register);
        } catch(IOException ioe) {
		}

	}


	public void uninstall(UninstallerProxy up) throws InstallException {

        up.getLogInput();
        String temp = "";

        // The uninstall request carries no user details: only the host address, the host name and
        // the fixed UNINSTALL value.
        String postURL = "http://register.example/cgi-bin/iRegister.pl";
		if (!postURL.endsWith("?"))
			postURL += "?";

        String register = "UNINSTALL";
        System.out.println("product_register_name --->  " + register);
        System.out.println("postURL --->  " + postURL);

		String lip = "";
        String lhost = "";
		try {
			try {
				lip 	= InetAddress.getLocalHost().getHostAddress();
				lhost 	= InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException ue) { }

			postURL += "&local_ip=" + lip + "&local_dns=" + lhost + "&registration=" + register;
			// encode spaces as %20
			for (int idx = 0; (idx = postURL.indexOf(" ", idx)) != -1; ) {
				postURL = postURL.substring(0, idx) + "%20" + postURL.substring(idx + 1, postURL.length());
			}

			System.out.println(postURL);
			URL url = new URL(postURL);
			BufferedReader bin = new BufferedReader(	new InputStreamReader(url.openStream()));
			String line;
			// The reply is only echoed; nothing from it is stored.
			while ((line = bin.readLine()) != null) {
				System.out.println("returning -->" + line + " " + line.length());
			}
		} catch (MalformedURLException me) { System.out.println(me);
		} catch (IOException ioe) { System.out.println(ioe);
		}
	}

    /**
     * Both phases report an empty status message.
     */
    public String getInstallStatusMessage() {
        return "";
    }

    public String getUninstallStatusMessage() {
        return "";
    }
}
