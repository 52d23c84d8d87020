package com.talrabex.insight.collectionmanager.util;

import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.LunaClientBase;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.las.security.LASLogin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * LASClientCommunication handles the building of the http request message to send to the LAS,
 * including appending the name value pairs the message consists of. It also sends the message
 * (POST protocol) and processes the return from the LAS.
 *
 */
public class LASClientCommunication {

	protected String lasUrlString = null;

	protected URLConnection connection = null;

	/**
	 * Create an instance of this object.
	 */
	public LASClientCommunication() {}

	/**
	 * Create an instance of this object using the <code>lasURLString</code> to create the
	 * URLConnection object.
	 *
	 * @param lasURLString Url string for communicating with the LAS
	 */
	public LASClientCommunication(String lasURLString) {
		this.lasUrlString = lasURLString;
	}

	/**
	 * Creates a URLConnection object from the <code>lasURLString</code>. The GET/POST
	 * protocol is determined by the <code>method</code> parameter.
	 *
	 * @param method determines whether the URLConnection will use GET or POST protocol.
	 */
	protected void init(String method) throws Exception {
		if (lasUrlString != null) {
			// Any other scheme leaves connection null or pointing at the previous connection, so
			// sendRequest or send then fails with a null pointer or reuses the old link.
			if ( (lasUrlString.startsWith("https:")) || (lasUrlString.startsWith("http:"))) {
				// The cast below assumes the connection is HTTP, which the scheme check above
				// ensures.
				connection = (new URL(lasUrlString)).openConnection();
				if ("GET".equals(method)) {
					((HttpURLConnection)connection).setRequestMethod("GET");
				} else {
					((HttpURLConnection)connection).setRequestMethod("POST");
				}
				connection.setDoInput(true);
				// Output is enabled even for GET requests.
				connection.setDoOutput(true);
				connection.setUseCaches(false);
			} else {
				debugOut("init(): Error: lasUrlString: " + lasUrlString);
			}
		} else {
			debugOut("init(): Error: lasUrlString is null.");
		}
	}
	
	public void setLasUrlString(String lasUrl){
	    lasUrlString = lasUrl;
	}

	protected String appendNameValue(boolean firstString, String name, String value) {
		// The first pair gets no leading '&'; every later pair gets one.
		String str = (firstString) ? "" : "&";
		try {
			str += URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
		} catch (Exception ex) {}

		return str;
	}

  /**
   *
   * @param loginInfo https object that has the user login information of user name, password,
   * and required fields of institution ID, collection ID, VC ID, user server address
   * @return String of the required message to send to the LAS
   */
	protected String createLoginMessage(LASLogin loginInfo) {
		StringBuffer str = new StringBuffer();
		String tempStr = null;
		long tempLong = 0;

	//User name
		tempStr = loginInfo.getUserName();
		if (tempStr != null) {
			// The first field actually appended starts the string without '&', whichever fields
			// were null before it.
			str.append(appendNameValue( (str.length() == 0), "userName", tempStr));
		}
	//Password
		tempStr = loginInfo.getPassword();
		if (tempStr != null) {
			str.append(appendNameValue( (str.length() == 0), "password", tempStr));
		}
	//Institution ID
		tempStr = loginInfo.getInstitutionId();
		if (tempStr != null) {
			str.append(appendNameValue( (str.length() == 0), "institutionId", tempStr));
		}
	//Collection ID
		tempLong = loginInfo.getCollectionId();
		// IDs below 1 count as unset and are left out of the message.
		if (tempLong >= 1) {
			str.append(appendNameValue( (str.length() == 0), "collectionId",
										Long.toString(tempLong)));
		}
	//VC ID
		tempStr = loginInfo.getVcId();
		if (tempStr != null) {
			str.append(appendNameValue( (str.length() == 0), "vcId", tempStr));
		}
	//User Server Address
		tempStr = loginInfo.getUserServerAddress();
		if (tempStr != null) {
			str.append(appendNameValue( (str.length() == 0), "userServerAddress", tempStr));
		}

		return str.toString();
	}

	/**
	 * Takeds the <code>loginInfo</code> object, creates the login message, then calls sendRequest(
	 * String );
	 *
	 * @param loginInfo
	 * @return String the reply from the LAS
	 * @throws Exception
	 * @see sendRequest( String )
	 */
	public String sendRequest(LASLogin loginInfo) throws Exception {
		return sendRequest(createLoginMessage(loginInfo));
	}

	/**
	 * Creates a URLConnection using POST protocol and sends the <code>request</code>, then reads
	 * the LAS' reply and returns it. The first line of the reply is skipped.
	 *
	 * @param request String to send to LAS
	 * @return LAS' reply
	 * @throws Exception
	 */
	public String sendRequest(String request) throws Exception {
		StringBuffer retString = null;
		init("POST");
		// Header name is sent as given and does not replace the standard Content-Length header.
		connection.setRequestProperty("CONTENT_LENGTH", "" + ( (request == null) ? 0 : request.length()));
		OutputStream outStream = null;
		OutputStreamWriter outStreamW = null;
		InputStream inStream = null;
		InputStreamReader inStreamR = null;
		BufferedReader buffReader = null;
		try {
	//Create request
			outStream = connection.getOutputStream();
			outStreamW = new OutputStreamWriter(outStream);
			// A null request throws here; the header above allows for null but the writer does
			// not.
			outStreamW.write(request);
			outStreamW.flush();
	//Read replay
			inStream = connection.getInputStream();
			inStreamR = new InputStreamReader(inStream);
			buffReader = new BufferedReader(inStreamR);
			String line = null;
			while ( (line = buffReader.readLine()) != null) {
				// The first line of the reply is discarded; a one-line reply gives an empty string
				// and no reply gives null.
				if (retString == null) {
					retString = new StringBuffer();
					continue;
				}
				// Lines are joined with no separator between them.
				retString.append(line);
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			// Cleanup gracefully
			try {
				if(outStreamW != null) outStreamW.close();
				if(outStream != null) outStream.close();
				if(buffReader != null) buffReader.close();
				if(inStreamR != null) inStreamR.close();
				if(inStream != null) inStream.close();
			} catch (IOException ioe) {
			}
		}
		return (retString == null) ? null : retString.toString();
	}

	/**
	 * Sends a GET request to the LAS and returns its reply. The first line of the reply
	 * is skipped.
	 *
	 * @return String from the LAS
	 * @throws Exception
	 */
	public String send() throws Exception {
		StringBuffer retString = null;
		init("GET");
		InputStream inStream = null;
		InputStreamReader inStreamR = null;
		BufferedReader buffReader = null;
		try {
			inStream = connection.getInputStream();
			inStreamR = new InputStreamReader(inStream);
			buffReader = new BufferedReader(inStreamR);
			String line = null;
			while ( (line = buffReader.readLine()) != null) {
				if (retString == null) {
					retString = new StringBuffer();
					continue;
				}
				retString.append(line);
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			try {
				if(buffReader != null) buffReader.close();
				if(inStreamR != null) inStreamR.close();
				if(inStream != null) inStream.close();
			} catch(IOException ioe) {}
		}
		return (retString == null) ? null : retString.toString();
	}

	/**
	 * Given a lsuUrl and TCI, connect to the LAS and get a session ID returned.
	 * 
	 * @param lasUrl a String specifiing the URL used to communitcate with the LAS
	 * @param tci 
	 * 
	 * @return session id returned from the LAS.
	 */
	public static String getSessionIdFromLAS(String lasUrl, TrinityCollectionInfo tci){
		String returnString = null;
		
		String userName = LunaClientBase.INSIGHT_USER.getLoginName();
		String password = LunaClientBase.INSIGHT_USER.getPassword();
		debugOut("User name = " + userName);
		debugOut("Institution ID = " + tci.getInstitutionID());
		debugOut("Collection ID = " + tci.getCollectionID());
		debugOut("VC ID = " + tci.getVCID());
		debugOut("User Server Address = " + InsightConstants.main.getUserServerAddress());
		LASLogin loginInfo = new LASLogin();
		loginInfo.setUserName(userName);
		loginInfo.setPassword(password);
		loginInfo.setInstitutionId(tci.getInstitutionID());
		// Throws NumberFormatException outside the try if the collection ID is not numeric.
		loginInfo.setCollectionId(Long.parseLong(tci.getCollectionID()));
		loginInfo.setVcId(tci.getVCID());
		loginInfo.setUserServerAddress(InsightConstants.main.getUserServerAddress());
		
		LASClientCommunication lasCom = new LASClientCommunication(lasUrl);
		try {
			returnString = lasCom.sendRequest(loginInfo);
		} catch(Exception e) {
			// Any failure gives a null session ID.
			e.printStackTrace();
		}
		return returnString;
	}

	public static void debugOut(String str) {
		debugOut(str, Debug.MEDIUM);
	}

	public static void debugOut(String str, int level) {
		Debug.debugOut("EditorView: " + str, level);
	}
}
