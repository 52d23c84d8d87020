/*
 * Builds static OAI repository XML files for Insight collections by querying each collection in
 * pages and transforming the responses with XSL stylesheets. main first calls init, which loads
 * the properties, checks the required keys, splits the configured triplet list and logs in as the
 * default user to fill the shared collections list. Then, for each triplet, processRequest pages
 * through the records 2000 at a time and writes one transformed file per page. mergeDocuments then
 * folds pages 2 to n into the first file and deletes them. fileNamePrefix and maxCount are static
 * fields written by processRequest and read by mergeDocuments, so the two must run in that order
 * for each triplet.
 */
package com.talrabex.insight.client.staticoai;

import com.talrabex.insight.client.security.DefaultCallbackHandler;
import com.talrabex.insight.client.security.InsightUserManager;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUser;
import com.talrabex.insight.server.InsightUserClient;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.security.InsightSecuritySettings;
import com.talrabex.insight.server.xml.InsightRequestHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class RepositoryGenerator
  {
    /***************************************************************************
     *
     * Name of the system property holding the configuration file URL.
     */

    public static final String SOAI_CONF_SYSTEM_PROP = "staticoai.conf";

    /***************************************************************************
     *
     * Constant for default configuration file.
     */

    public static final String DEFAULT_CONF_URL = "file:/staticoai.conf";

    private static String userServerAddress = null;
    private static String username = null;
    private static String password = null;
    private static String parserClassName = null;
    private static String responseSystemID = null;
    private static String requestSystemID = null;

    private static InsightUserClient userClient = null;                       /* user client           */

    /**
     * Filled by init with every collection the default user was authenticated for; processRequest
     * searches it by triplet and hands it to the request handler.
     */
    private static List collections = new ArrayList (); 
    /**
     * Page count for the triplet being processed; processRequest sets it and mergeDocuments loops
     * up to it.
     */
    private static int maxCount = 0;
    /**
     * Base name of the output files for the current triplet, in the form
     * collection-institution-vc; it is set only when a collection matches the triplet.
     */
    private static String fileNamePrefix = "";
    private static String serverURL = "";
    private static String adminEmail = "";
    private static String requestTriplet = "";
    /**
     * Triplets to generate, either split from RequestTriplet or, when that key is empty, added by
     * init for each accessible collection.
     */
    private static List requestTripletList = new ArrayList();
    private static boolean generateForAllCollections = false;

    private int maxClientProxies = 0;                                         /* maximum number of smart clients allowed */

				        		                       //the stuff that will replace the invalid XML strings
    private static String invalidXMLReplacement = null;
    private static String standardsCache = null;		                    //name of the mapping cache directory	
    private static String wirelessCompatMode = null;			//whether compatibility mode is off

    private static boolean goodConfig = true;
    
    private List errorList = new ArrayList();                                 /* list of errors in the configuration file  */

    protected static Properties props; // the configuration file
     
    
    /**
   	 *    Main method to generate OAI static repository
   	 */
       
    public static void main(String[] args)
      {
    	  
    	// When init returns false nothing is generated; it returns true even when the login phase
    	// failed, so the loop may then run over an empty or partial list.
    	if (init()) {
    		
    	  try	{
    	  			
    	  			Iterator il = requestTripletList.iterator();
    	     	  while (il.hasNext())    		
    	   		 {
    	  	    	long startTime = System.currentTimeMillis();
    	    		System.out.println("GENERATING STATIC OAI DOCUMENT\n");
    	    		  
    	 		    String collectionTriplet = (String)il.next();
    	    		System.out.println("collectionTriplet = " + collectionTriplet);
    	    		processRequest(collectionTriplet);
    	    		
	    		    long endTime1 = System.currentTimeMillis();
	    		    // Integer division truncates to whole seconds, so a run of 1.9 s prints 1.
	    		    long timePass1 = (endTime1 - startTime)/1000;
	    		  	System.out.println("\n\t***time spent generating xml: " + timePass1  + "\n\n");
	    		  	// Must follow processRequest for the same triplet, because it reads the
	    		  	// fileNamePrefix and maxCount that call left behind.
	    		  	mergeDocuments();
	    	  
	    		  	System.out.println("\n\t***time spent generating xml: " + timePass1 + "\n");
	    		  	endTime1 = System.currentTimeMillis();
	    		  	timePass1 = (endTime1 - startTime)/1000;
	    		  	System.out.println("\t***total time spent         : " + timePass1 ); 
    	   		 }
    	   	}catch(Exception exc)
    	   	{System.out.println(exc);}
    		
    	}
     
   }
			
	/**
	 * Fetches the configuration information from the URL given by the
	 * "staticoai.conf" system property.
	 * 
	 */
		
		protected static void configure() throws FileNotFoundException, IOException
        {
            // props is created before the URL is opened, so it already exists when init falls back
            // to defaultConfigure after this method throws.
            props = new Properties();
      		// If the staticoai.conf system property is unset, building the URL throws, and init
      		// catches that and tries conf/staticoai.conf instead.
      		props.load((new URL(System.getProperty(SOAI_CONF_SYSTEM_PROP))).openStream());
  		}


        /**
                 * Fetches the configuration information from the configuration file named "conf/staticoai.conf"
                 * instead.
                 */
      
        protected static void defaultConfigure() throws FileNotFoundException, IOException
        {
        	
        	FileInputStream fis = new FileInputStream("conf/staticoai.conf");
        	// props must already be non-null; in init it was created by configure before configure
        	// failed.
        	props.load(fis);
        	fis.close();

           
        }
      
      
       
	/**
	 * Fetches every record of one collection triplet in pages and writes each transformed page to
	 * its own file. The page count is derived from the record count, and the stylesheet is
	 * prepared once with the collection dates, base URL and admin email filled in.
	 */
	protected static void processRequest(String triplet)                            
      throws IOException{
    	  
    	InsightRequestHandler handler = null; 
   	
      try
        {
        	int firstRecordIndex = 1;
        	// Page size; it fixes both the recordCount sent in each query and the page arithmetic
        	// below.
        	int recordCount = 2000;
        	String createdTimestamp = "";
        	String currentTimestamp = "";
        	
    		handler = new InsightRequestHandler(collections, parserClassName, responseSystemID,
    		                                    username, userServerAddress);
    		Iterator cl = collections.iterator();
    		while (cl.hasNext()) {
    			TrinityCollectionInfo tci = (TrinityCollectionInfo)cl.next();
    			String tciTriplet = tci.getCollectionID() + "::" + tci.getInstitutionID() +  "::" + tci.getVCID();
    			// The match ignores case; only a matching collection sets the prefix, created
    			// timestamp and maxCount used below.
    			if (tciTriplet.equalsIgnoreCase(triplet)){
    				fileNamePrefix = tci.getCollectionID() +"-" +tci.getInstitutionID() +"-"+tci.getVCID();
    				createdTimestamp = tci.getCreatedTimestamp();
    				System.out.println("createdTimestamp = " + createdTimestamp);
    				InsightSmartClient isc = new InsightSmartClient(tci);

    				int maxRecordCount = handler.getRecordCount(triplet,tci, isc);
    				System.out.println("number of records = " + maxRecordCount);
    				isc.closeConnections();
    				// Rounds the page count up: 4500 records give 4500/2000 = 2 with remainder
    				// 500, so 3 pages; 4000 give exactly 2; 0 records give 0 pages and no files.
    				maxCount = maxRecordCount/recordCount;
    				if (maxRecordCount%recordCount != 0)
    					maxCount = maxCount + 1;
    				System.out.println("number of iterations = " + maxCount + "\n\n");
    			}
    		}
    		currentTimestamp = CoreUtilities.formatDate(System.currentTimeMillis());
     		// A collection without a created timestamp reports the current date as its creation
     		// date.
     		if (createdTimestamp == null)
    			createdTimestamp = currentTimestamp;
    		else
    			createdTimestamp = createdTimestamp.substring(0, 10); // the date of the timestamp "yyyy-MM-dd HH:mm:ss"

    		TransformerFactory factory = TransformerFactory.newInstance();
    		//add all parameters to the staticoai.xsl before transformation
    		File staticoaiXSL = new File("xsl/staticoai.xsl");
    		FileReader in = new FileReader(staticoaiXSL);
    		BufferedReader input = new BufferedReader(in);
    		StringBuffer contents = new StringBuffer();     
			String line;
			// Appending the slash makes the joined base URL contain exactly one separator before
			// the file name; the change is kept in the static field for later triplets.
			if (!serverURL.endsWith("/"))
				serverURL = serverURL +"/";
			String baseURL = serverURL +fileNamePrefix + ".xml";
			while((line = input.readLine()) != null)
			{				
				// replaceAll treats its arguments as regular expressions, so a dollar sign or
				// backslash in a substituted value would be read as a group reference or escape.
				line = line.replaceAll("COLLECTION_CREATION_DATE", createdTimestamp);
				line = line.replaceAll("CURRENT_DATE", currentTimestamp);
				line = line.replaceAll("BASEURL", baseURL);
				line = line.replaceAll("ADMINEMAIL",adminEmail);
				contents.append(line + "\n");
			}
    		// The stylesheet is compiled once and its transformer reused for every page of this
    		// triplet.
    		Templates templates1 = factory.newTemplates( 
    		new StreamSource( new ByteArrayInputStream( contents.toString().getBytes() ) ));
    		Transformer transformer1 = templates1.newTransformer();
    		
    		for (int ix =1 ; ix <=maxCount ; ix++) {
    			String result = "";
    			// Each page is a DublinCore search request on the single triplet, asking for
    			// recordCount records starting at firstRecordIndex.
    			String query = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?> <!DOCTYPE insightRequest SYSTEM " +
				"\"" + requestSystemID + "\"> <insightRequest>"
				+ "<searchRequest includeFullDataRecord=\"true\" includeThumbnailUrl=\"false\" " +
				"includeGroupWorkspaceLaunchURL=\"false\" includeImageWorkspaceLaunchURL=\"true\" " +
				"includeThumbnailLabels=\"false\" firstRecordIndex=\""+ firstRecordIndex +
				"\" mappingName=\"DublinCore\" "+"mappingType=\"standard\" recordCount=\"" + 
				recordCount + "\"> <searchCollection cid=\""+triplet +"\" />" + 
				"<returnResultIn mappingName=\"DublinCore\" "+"mappingType=\"standard\" /></searchRequest></insightRequest>";
				System.out.println("requesting " + recordCount + 
    					" records starting at record " + firstRecordIndex);
    			
    			// The index advances before the request is sent, so the pages start at records 1,
    			// 2001, 4001 and so on.
    			firstRecordIndex = firstRecordIndex + recordCount;
    			long startTime = System.currentTimeMillis();
    			result = handler.processRequest(query);
    			long endTime = System.currentTimeMillis();
    			long timePass = (endTime - startTime)/1000;
    			System.out.println("time spent to get xml response: " + timePass);

    		byte[] responseBytes = result.getBytes("UTF-8");
    		ByteArrayOutputStream trans1OutStream = new ByteArrayOutputStream();
    		// The whole response is held in memory and transformed into a buffer before any file
    		// is opened.
    		transformer1.transform(new StreamSource( new ByteArrayInputStream( responseBytes) ), new StreamResult( trans1OutStream ));
    		System.out.println("complete transformation");
    		String fileName = "";
    		// Page 1 becomes prefix.xml and page n becomes prefix plus n plus .xml; mergeDocuments
    		// relies on exactly these names.
    		if (ix ==1)
    			 fileName = fileNamePrefix + ".xml";
    			
    		else
    			fileName = fileNamePrefix + ix + ".xml";
    		File outputFile = new File(fileName);
    		FileOutputStream out = new FileOutputStream(outputFile);
    		trans1OutStream.writeTo(out);
    		trans1OutStream.close();
    		out.close();
    	}
    }catch (Exception exc)
    {System.out.println("Exception in processRequest: " + exc);
    exc.printStackTrace();}
    
    handler = null;
  }
    
    /**
     * Folds pages 2 to maxCount into the first page's file, one page per pass, and deletes each
     * page file after its merge. With maxCount of 0 or 1 the loop does not run.
     */
    protected static void mergeDocuments() throws IOException {
    	
        TransformerFactory factory = TransformerFactory.newInstance();
        Runtime r = Runtime.getRuntime();
    	r.gc();
    	try{
    		for (int iy =2; iy<= maxCount; iy++) {
   			
    			// merge.xsl is re-read and recompiled on every pass, because FILENAME is replaced
    			// with a different page file each time.
    			File mergeXSL = new File("xsl/merge.xsl");
    			FileReader in = new FileReader(mergeXSL);
    			BufferedReader input = new BufferedReader(in);
    			StringBuffer contents = new StringBuffer();     
    			String line;
    			String xmlfilename = fileNamePrefix + iy + ".xml";
    			while((line = input.readLine()) != null)
    			{				
    				line = line.replaceAll("FILENAME", xmlfilename);
    				// Lines are joined without newline characters, unlike the staticoai.xsl read
    				// in processRequest.
    				contents.append(line);
    			} 
    			Templates templates2 = factory.newTemplates( 
    				    new StreamSource( new ByteArrayInputStream(contents.toString().getBytes()) ));
    			Transformer transformer2 = templates2.newTransformer();
    			ByteArrayOutputStream trans2OutStream = new ByteArrayOutputStream();
    			
    			String outputFileName = fileNamePrefix + ".xml";
    			System.out.println("merge document " + xmlfilename + " with " +outputFileName);
    			// The merged result is fully buffered here before prefix.xml is reopened for
    			// writing, because opening the output stream first would truncate the file still
    			// being read.
    			transformer2.transform(new StreamSource(outputFileName), new StreamResult( trans2OutStream ));
    			System.out.println("transformation complete");
    			
    			File outputFile = new File(outputFileName);
    			FileOutputStream fo = new FileOutputStream(outputFile);
    			trans2OutStream.writeTo(fo);
    			fo.close();
    			trans2OutStream.close();
    			File tempFile  = new File(xmlfilename);
    			// Deletion happens only after the merged output has been written, so an exception
    			// earlier in the pass leaves that page file on disk.
    			tempFile.delete();
    		}    			
    	}catch (Exception exc)
    	{System.out.println("Exception in processRequest: " + exc);
    	exc.printStackTrace();}
    	
    	
    }
	  
	

    /**
     *    Configure and initialize the repository client.  This includes connection
     *    to the staticoai.conf and retrieving the collection lists
     *    @return - true if the configuration is successfully read
     */
	 
    private  static boolean init()
      {
        // The system-property URL is tried first; only if it fails is conf/staticoai.conf read,
        // and a failure there makes init return false.
        try{
        	configure();
        }catch (Exception e){
        	System.out.println(e);
        	try{
        		System.out.println("\nstaticoai.conf not found.\nAttempt to find staticoai.conf in conf directory.");
        		defaultConfigure();
        	}catch (Exception e2) {
        		System.out.println(e2);
        		return false;
        	}
        }
        
		try   {
      
        	            userServerAddress = props.getProperty("InsightUserAddress", "");
                        username = props.getProperty("DefaultInsightUsername", "");
                        password = props.getProperty("DefaultInsightPassword", "");
                        serverURL = props.getProperty("ServerURL", "");
                        adminEmail = props.getProperty("AdminEmail","");
                        requestTriplet = props.getProperty("RequestTriplet", "");
                        parserClassName = props.getProperty("ParserClassName", "org.apache.xerces.parsers.SAXParser");
                        responseSystemID = props.getProperty("ResponseSystemID", "http://www.vendor.example/support/dtd/insightXMLGateway/v5.5/insightresponse.dtd");
                        requestSystemID = props.getProperty("RequestSystemID", "http://www.vendor.example/support/dtd/insightXMLGateway/v4.1/insightrequest.dtd");
                        
                        invalidXMLReplacement = "";
                        
                         
                         standardsCache = "";
                         wirelessCompatMode = "";
              
                        //some variables are required
                        boolean badConfig = false;
                        // Each required key is checked before returning, so every missing one is
                        // reported in a single run.
                        if (userServerAddress.length() == 0)
                        {
                            System.out.println("InsightUserAddress not defined");
                            badConfig = true;
                        }

                        if (username.length() == 0)
                        {
                            System.out.println("DefaultInsightUsername not defined");
                            badConfig = true;
                        }

                        if (password.length() == 0)
                        {
                            System.out.println("DefaultInsightPassword not defined");
                            badConfig = true;
                        }
                        
                        if (serverURL.length() == 0)
                        {
                            System.out.println("ServerURL not defined");
                            badConfig = true;
                        }
                        
                        if (adminEmail.length() == 0)
                        {
                            System.out.println("AdminEmail not defined");
                            badConfig = true;
                        }
                        if (badConfig)
                            return false;
                        
                        // Splits the comma list: for "a,b,c" the comma at 1 adds "a" and sets
                        // beginIndex to 2, the comma at 3 adds "b" and sets beginIndex to 4, then
                        // indexOf returns -1 and the tail "c" is added after the loop.
                        int beginIndex = 0;
                        int endIndex = 0;
                        if (requestTriplet.length() > 0) {
                        	while(requestTriplet.indexOf(",", beginIndex) > 0) {
                        		 endIndex = requestTriplet.indexOf(",", beginIndex);
                        		requestTripletList.add(requestTriplet.substring(beginIndex, endIndex));
                        		beginIndex = endIndex + 1;
                        	}
                        	requestTripletList.add(requestTriplet.substring(beginIndex));
                        	generateForAllCollections = false;
                        }
                        
                        else {
                        	// With no triplets configured, the list is filled later, one triplet
                        	// per authenticated collection.
                        	generateForAllCollections = true;
                        }
                }
              
  
        catch (Exception e)   {
            System.out.println(e);
            return (false);
        }
        
        // The user client must connect before the security settings can be fetched; without a
        // connection init stops and returns false.
        userClient = new InsightUserClient(userServerAddress);

        if (!userClient.isConnectionGood()) {
            System.out.println("Can not connect to Insight User Manager");
        	return false;
        }
        
        	//get the security settings from the user manager
            InsightSecuritySettings securityProps = userClient.getInsightSecuritySettings();
    		// The user manager is configured with these settings before getInstance is used for
    		// the login below.
    		InsightUserManager.configure(userServerAddress, securityProps);
    		InsightUserManager loginManager = InsightUserManager.getInstance();
    		InsightUser ius = null;
    		InsightSmartClient isc = null;
    		
        	try {
    		DefaultCallbackHandler handler = new DefaultCallbackHandler(username, password);
    		List tCollections = loginManager.getCollections(handler);
    		tCollections = Collections.unmodifiableList(tCollections);

   		    ius = InsightUserManager.getInstance().getInsightUser(handler);    	    
   		
    		Vector collectionList= new Vector();
    		Iterator cl = null;
    		StringBuffer msgs = new StringBuffer();
    		cl = tCollections.iterator();

    		while (cl.hasNext()) {
    			TrinityCollectionInfo tci = (TrinityCollectionInfo)cl.next();

    			// Collections in this branch are not added as they stand; only a
    			// personal-collection-server collection is expanded into the user's own
    			// collections, and the other cases here are left out.
    			if (tci.isPersonalCollection() || !tci.isUserServerCollectionType() || tci.isUserServerPersonalCollectionServerType()) {

    				if (ius != null) {
    					List personalCollections = null;
    					if (tci.isUserServerPersonalCollectionServerType()) {

    						// Each smart client is closed right after the personal collections are
    						// read, whether or not its connections were good.
    						isc = new InsightSmartClient(tci);
    						if (isc.areConnectionsGood()) {
    							personalCollections = isc.getPersonalCollections(ius);
    						}
    						isc.closeConnections();

    						if (personalCollections != null && personalCollections.size() > 0) {
    							for (int i = 0; personalCollections != null && i < personalCollections.size(); i++) {
    								TrinityCollectionInfo pcTci = (TrinityCollectionInfo) personalCollections.get(i);
    								collectionList.add(pcTci);
    							}
    						}
    					}
    				}
    			}

    			else {
    				collectionList.add(tci);
    			}
    		}
			// An empty list only clears goodConfig; init still returns true and main then finds no
			// matching collection for any triplet.
			if (collectionList.size() == 0)  {  //No collections available
				goodConfig = false;				
				System.out.println("No collections are available");
			}

			else  {  //Collections available
				// This next checks the most costly operations:  connecting to the 
				// Insight servers and getting the information necessary to display them
				int ix = 0;

				for (ix = 0; ix < collectionList.size(); ix++) {
					isc = new InsightSmartClient((TrinityCollectionInfo)collectionList.get(ix));

					if (isc.areConnectionsGood()) {
						try{
							TrinityCollectionInfo tci = (TrinityCollectionInfo)collectionList.get(ix);

							// Incomplete collection info is filled from the server with its common
							// standard and description data before the collection is stored.
							if (!tci.isInfoComplete()) {
								String commonStandard = isc.getCommonStandard();
								tci = isc.getConfigurationInfo(tci, commonStandard);
								tci.defineDescriptionData(isc.getDescriptionData(tci));                            
							}
							// Only collections the default user authenticates for are kept, and
							// only these add a triplet when generating for all collections.
							if (isc.authenticateStudioUser(username)) {
								collections.add(tci);
								// when no triplets were configured, add every accessible collection's triplet
								if (generateForAllCollections)
									requestTripletList.add(tci.getCollectionID() +"::"+tci.getInstitutionID() +"::"+tci.getVCID());
								System.out.println("Access to collection " + tci.getCollectionName() +" " + tci.getCollectionID() +"::"+tci.getInstitutionID() +"::"+tci.getVCID());
							}
						}
						finally {
							// The finally block closes the connection for each collection, even
							// when fetching the info or authenticating throws.
							isc.closeConnections();
						}
					}
				}
				
			}
      } 
      catch (Exception e)  {
          // Any failure during login or the collection checks is only printed; init still closes
          // the user client and returns true.
          goodConfig = false;
          System.out.println(e);
    }
    
    		userClient.closeConnection();
    		return true;
 
  }
    
}
