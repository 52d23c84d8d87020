/*
 * Builds static OAI repository files in several steps. It logs in to a user server and collects
 * the collections a configured user may reach. For each requested collection it pulls the records
 * in pages of 2000, transforms each page with a stylesheet, and then merges the pages into one XML
 * file. main calls init, which loads the properties and fills the static collections and
 * requestTripletList, then calls processRequest followed by mergeDocuments for each triplet.
 * processRequest leaves fileNamePrefix and maxCount in static fields that mergeDocuments reads to
 * find the page files, so the two must run in that order for the same triplet.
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

import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * The main class for the StaticOAI Repository Generator.  This program will
 * provide a command line driven batch process that will generate static
 * OAI repositories.
 *
 */
public class RepositoryGenerator
{

		/** System property for locating the staticoai.conf file */
		public static final String SOAI_CONF_SYSTEM_PROP = "staticoai.conf";

		/** Default URL used locate the staticoai.conf file */
		public static final String DEFAULT_CONF_URL = "file:/staticoai.conf";

		/**
		 * Settings read from the properties in init; the empty-string checks there reject a
		 * missing user server address, username, password, server URL or admin email.
		 */
		private static String userServerAddress = null;
		private static String username = null;
		private static String password = null;
		private static String parserClassName = null;
		private static String responseSystemID = null;
		private static InsightUserClient userClient = null;
		/**
		 * TrinityCollectionInfo entries the configured user passed authentication for; filled by
		 * init and searched by processRequest for the one matching a triplet.
		 */
		private static List collections = new ArrayList();
		/**
		 * Number of pages for the current triplet, computed by processRequest and used by both its
		 * fetch loop and mergeDocuments.
		 */
		private static int maxCount = 0;
		/**
		 * Output file name stem, made of the collection, institution and VC IDs joined by dashes;
		 * for example "12-34-56" gives 12-34-56.xml and the page files 12-34-56N.xml.
		 */
		private static String fileNamePrefix = "";
		private static String serverURL = "";
		private static String adminEmail = "";
		private static String requestTriplet = "";
		/**
		 * Keys of the form collectionID::institutionID::VCID, either split from the RequestTriplet
		 * property or, when that is empty, built for every collection the user may access.
		 */
		private static List requestTripletList = new ArrayList();
		private static boolean generateForAllCollections = false;

		private int maxClientProxies = 0;

		private static String invalidXMLReplacement = null;
		private static String standardsCache = null;
		private static String wirelessCompatMode = null;

		private static boolean goodConfig = true;

		private List errorList = new ArrayList();

		/**
		 * Created by configure before the URL is resolved, so defaultConfigure can load into it
		 * after configure fails.
		 */
		protected static Properties props;

		public static void main(String args[])
		{
				// A false result means configuration failed or the user server could not be
				// reached, so nothing is generated.
				boolean ok = init();
				if (ok)
				{
						try
						{

								// The try sits outside the loop, so an exception escaping either
								// call stops all remaining triplets.
								Iterator iterator = requestTripletList.iterator();
								while(iterator.hasNext())
								{
										//-- check time spent in secs
										long tstart = System.currentTimeMillis();

										System.out.println("GENERATING STATIC OAI DOCUMENT\n");
										String collectionTriplet = (String)iterator.next();
										System.out.println("collectionTriplet = " + collectionTriplet);
										processRequest(collectionTriplet);
										// Integer division by 1000 gives whole seconds, so a run
										// under one second reports 0.
										long tend = (System.currentTimeMillis() - tstart)/1000;
										System.out.println("\n\t***time spent generating xml: "+tend+"\n\n");
										// Must follow processRequest for the same triplet, since
										// it uses the fileNamePrefix and maxCount that call just
										// set.
										mergeDocuments();
										System.out.println("\n\t***time spent generating xml: "+tend+"\n");
										tend = (System.currentTimeMillis() - tstart)/1000;
										System.out.println("\t***total time spent         : "+tend);
								}
						}
						catch(Exception e)
						{
								System.out.println(e);
						}
				}
		}

		protected static void configure() throws FileNotFoundException, IOException
		{
				props = new Properties();
				// With no staticoai.conf system property, getProperty yields null and the URL
				// constructor throws, which sends init to defaultConfigure.
				URL confur = new URL(System.getProperty(SOAI_CONF_SYSTEM_PROP));

				props.load(confur.openStream());
		}

		/**
		 * Loads conf/staticoai.conf, relative to the working directory, into the props created by
		 * configure; calling it before configure would find props null.
		 */
		protected static void defaultConfigure() throws FileNotFoundException, IOException
		{
				FileInputStream fis = new FileInputStream("conf/staticoai.conf");
				props.load(fis);
				fis.close();
		}
		
		/**
		 * Finds the collection whose key matches requestTriplet and counts its records. It then
		 * fetches them 2000 at a time, transforming each page with xsl/staticoai.xsl into
		 * prefix.xml, prefix2.xml and so on. Any exception is printed and swallowed here, so main
		 * still goes on to mergeDocuments.
		 */
		protected static void processRequest(String requestTriplet) throws IOException
		{
				int firstRecord = 1;
				int numberOfRecords = 2000;
				String collectionCreationDate = "";
				String searchStringDate = "";
				InsightRequestHandler processor = null;
				TrinityCollectionInfo trinityCollectionInfo = null;
				try
				{					
						processor = new InsightRequestHandler(collections, parserClassName, responseSystemID, username, userServerAddress);						

						Iterator iter = collections.iterator();
						while(iter.hasNext())
						{
								trinityCollectionInfo = (TrinityCollectionInfo)iter.next();

								StringBuffer tmp = new StringBuffer();
								tmp.append(trinityCollectionInfo.getCollectionID());
								tmp.append("::");
								tmp.append(trinityCollectionInfo.getInstitutionID());
								tmp.append("::");
								tmp.append(trinityCollectionInfo.getVCID());
								// The match ignores case, but the triplet is not trimmed, so a
								// space left after a comma in RequestTriplet keeps it from
								// matching.
								if (tmp.toString().equalsIgnoreCase(requestTriplet))
								{
										tmp = new StringBuffer();
										tmp.append(trinityCollectionInfo.getCollectionID());
										tmp.append("-");
										tmp.append(trinityCollectionInfo.getInstitutionID());
										tmp.append("-");
										tmp.append(trinityCollectionInfo.getVCID());
										fileNamePrefix = tmp.toString();
										collectionCreationDate = trinityCollectionInfo.getCreatedTimestamp();
										System.out.println("createdTimestamp = "+collectionCreationDate);
										InsightSmartClient currentInsightSmartClient =
												new InsightSmartClient(trinityCollectionInfo);
										int numberOfIterations = 0;
										// This client is only used for the count and is closed
										// right after; the page requests go through processor
										// instead.
										int totalRecords = processor.getRecordCount(requestTriplet,
																																trinityCollectionInfo,
																																currentInsightSmartClient);
										System.out.println("number of records = "+totalRecords);
										// close all connection, since only want to get the totalRecords per collection
										currentInsightSmartClient.closeConnections();
										// Rounds up: 4500 records give 4500/2000 = 2 with
										// remainder 500, so 3 iterations fetching from records 1,
										// 2001 and 4001.
										numberOfIterations = totalRecords / numberOfRecords;
										if ((totalRecords % numberOfRecords) != 0)
										{
												numberOfIterations++;
										}
										maxCount = numberOfIterations;
										System.out.println("number of iterations = "+numberOfIterations+"\n\n");
								}
						}

						String responseDate = CoreUtilities.formatDate(System.currentTimeMillis());
						// The else branch expects a timestamp starting with yyyyMMdd, so
						// "20040315..." becomes "2004-03-15". If no collection matched, the date
						// stays empty, substring throws, and the catch below ends the call before
						// any file is written.
						if (collectionCreationDate == null)
						{
								collectionCreationDate = responseDate;
						}
						else
						{
								// format collectionCreationDate
								StringBuffer sb = new StringBuffer();
								sb.append(collectionCreationDate.substring(0,4)).append("-").
										append(collectionCreationDate.substring(4,6)).append("-").
										append(collectionCreationDate.substring(6,8));
								collectionCreationDate = sb.toString();
								sb = null;
						}
						// perform the initial XSL transformation
						// the same file is parsed to perform multiple transformations
						// on each insightresponse.xml that will be retrieved
						TransformerFactory tFactory = TransformerFactory.newInstance();
						Transformer transformer = null;
						Templates cachedXSLT = null;
						File xslFile = new File("xsl/staticoai.xsl");
						FileReader frInitial = new FileReader(xslFile);
						BufferedReader brInitial = new BufferedReader(frInitial);
						String line = "";
						// replacing the placeholders in the stylesheet
						StringBuffer xslBuff = new StringBuffer();
						// Ensures a slash between ServerURL and the file name, so the base URL is
						// ServerURL, one slash, the prefix and ".xml".
						if(!serverURL.endsWith("/"))
						{
								serverURL= new StringBuffer().append(serverURL).append("/").toString();
						}
						String baseURL=new StringBuffer().append(serverURL).append(fileNamePrefix).append(".xml").toString();
						// Placeholders are substituted as text in the stylesheet source before it
						// is compiled. replaceAll treats its first argument as a regex and its
						// second as a replacement pattern, so a "$" or backslash in AdminEmail or
						// ServerURL is interpreted rather than copied.
						while ((line = brInitial.readLine()) != null)
						{
								line = line.replaceAll("COLLECTION_CREATION_DATE", collectionCreationDate);
								line = line.replaceAll("CURRENT_DATE", responseDate);
								line = line.replaceAll("BASEURL", baseURL);
								line = line.replaceAll("ADMINEMAIL", adminEmail);
								xslBuff.append(line + "\n");
						}

						Source xslSource =
								new StreamSource(
										new ByteArrayInputStream(xslBuff.toString().getBytes()));
						// The stylesheet is compiled once per triplet and a single Transformer is
						// reused for every page, since the substituted values do not change
						// between pages.
						cachedXSLT = tFactory.newTemplates(xslSource);
						transformer = cachedXSLT.newTransformer();

						//--- retrieve the data via multiple request to the server and perform the transformation
						for(int i=1; i<=maxCount; i++)
						{
								// create insightrequest.xml
								String insightRequest = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
										" <!DOCTYPE insightRequest " +
										"SYSTEM \"http://dtd.example/support/dtd/insightXMLGateway/v4.1/insightrequest.dtd\">" +
										" <insightRequest><searchRequest includeFullDataRecord=\"true\" " +
										"includeThumbnailUrl=\"false\" includeGroupWorkspaceLaunchURL=\"false\" " +
										"includeImageWorkspaceLaunchURL=\"true\" includeThumbnailLabels=\"false\" " +
										"firstRecordIndex=\""+firstRecord+"\" mappingName=\"DublinCore\" " +
										"mappingType=\"standard\" recordCount=\""+numberOfRecords+"\">"+
										" <searchCollection cid=\"" + requestTriplet + "\" />" +
										"<returnResultIn mappingName=\"DublinCore\" mappingType=\"standard\" />" +
										"</searchRequest></insightRequest>";

								// firstRecord is advanced before the request is sent, but the
								// request string already holds the old value, so page i asks for
								// records starting at 1 + (i-1)*2000.
								System.out.println("requesting "+numberOfRecords+" records starting at record "+firstRecord);
								//--- ready for next loop if any
								firstRecord += numberOfRecords;

								// process the request
								//--- check time spent in secs
								long tstart = System.currentTimeMillis(), tend;

								String resultAsXml = processor.processRequest(insightRequest);
								// Both variables now hold the elapsed whole seconds; tstart is not
								// read afterwards.
								tend = tstart = (System.currentTimeMillis() - tstart)/1000;
								System.out.println("time spent to get xml response: "+tend);

								// the response is passed to the transformer as UTF-8 bytes

								Source xmlSource =
										new StreamSource(
												new ByteArrayInputStream(resultAsXml.getBytes("UTF-8")));

								// set the result stream
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								StreamResult aosResult= new StreamResult(baos);

								// transform the stream
								transformer.transform(xmlSource, aosResult);
								System.out.println("complete transformation");

								File outFile = null;
								String outFileName = "";
								// Page 1 becomes prefix.xml, the file mergeDocuments merges into;
								// later pages get their index appended, as in 12-34-562.xml.
								// Existing files with these names are overwritten.
								if (i == 1)
								{
										outFileName = new StringBuffer().append(fileNamePrefix).append(".xml").toString();
								}
								else
								{
										outFileName = new StringBuffer().append(fileNamePrefix).append(i).append(".xml").toString();
								}

								outFile = new File(outFileName);
								FileOutputStream fos = new FileOutputStream(outFile);
								baos.writeTo(fos);
								baos.close();
								fos.close();
						}
				}
				catch(Exception e)
				{
						System.out.println("Exception in processRequest: "+e);
						e.printStackTrace();
				}
				// just to be safe
				processor = null;
		}

		/**
		 * Folds each page file prefix{i}.xml, for i from 2 to maxCount, into prefix.xml using
		 * xsl/merge.xsl with FILENAME set to that page, then deletes the page. With maxCount of 0
		 * or 1 the loop does not run and prefix.xml is left as written. Exceptions are printed and
		 * swallowed.
		 */
		protected static void mergeDocuments() throws IOException
		{
				TransformerFactory tFactory = TransformerFactory.newInstance();;
				Transformer transformer = null;
				Templates cachedXSLT = null;
				// just to be safe
				Runtime.getRuntime().gc();
				try
				{
						// The stylesheet is re-read and recompiled on each pass because the
						// substituted FILENAME differs per page.
						for(int i=2; i<=maxCount; i++)
						{
								//--- now read file 2 and perform other steps
								File xslFile = new File("xsl/merge.xsl");
								FileReader frToMerge = new FileReader(xslFile);
								BufferedReader brMerge = new BufferedReader(frToMerge);
								String line = "";
								// replacing the filename for merging
								StringBuffer xslBufffMerge = new StringBuffer();
								String mergeFileName = new StringBuffer().append(fileNamePrefix).append(i).append(".xml").toString();
								while ((line = brMerge.readLine()) != null)
								{
										line = line.replaceAll("FILENAME", mergeFileName);
										// Lines are joined without newlines, unlike in
										// processRequest, so the stylesheet text must not depend
										// on line breaks between lines.
										xslBufffMerge.append(line);
								}
								Source xslSourceMerge =	new StreamSource(
										new ByteArrayInputStream(xslBufffMerge.toString().getBytes()));
								cachedXSLT = tFactory.newTemplates(xslSourceMerge);

								transformer = cachedXSLT.newTransformer();

								// set the result stream
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								StreamResult baosResult= new StreamResult(baos);

								// set the source
								String inFileName = new StringBuffer().append(fileNamePrefix).append(".xml").toString();
								System.out.println("merge document "+mergeFileName+" with "+inFileName);
								// Read by path, so prefix.xml is found relative to the working
								// directory where processRequest wrote it; the stylesheet itself
								// is expected to pull in the FILENAME page.
								Source xmlSourceMerge = new StreamSource(inFileName);
								// transform the stream
								transformer.transform(xmlSourceMerge, baosResult);
								System.out.println("transformation complete");

								// The result is held fully in memory before prefix.xml is opened
								// for writing; opening the output first would truncate the file
								// still being read as input.
								File outFile = new File(inFileName);
								FileOutputStream fos = new FileOutputStream(outFile);
								
								baos.writeTo(fos);
								fos.close();
								baos.close();
								File delFile = new File(mergeFileName);
								// The page file is deleted only after the merged prefix.xml is
								// written; the boolean result of delete is ignored.
								delFile.delete();
						}
				}
				catch(Exception e)
				{
						System.out.println("Exception in processRequest: "+e);
						e.printStackTrace();
				}
				// just to be safe
				transformer = null;
				cachedXSLT = null;
		}

		/**
		 * Loads configuration, validates the required settings, splits RequestTriplet, connects to
		 * the user server and fills collections with those the user can access. Returns true
		 * whenever the user server connection was good, even if the collection lookup failed or
		 * found nothing.
		 */
		private static boolean init()
		{
				try
				{
						configure();
				}
				catch(Exception e)
				{
						System.out.println(e);
						try
						{
								System.out.println("\nstaticoai.conf not found.\nAttempt to find staticoai.conf in conf directory.");
								defaultConfigure();
						}
						catch(Exception e1)
						{
								System.out.println(e1);
								return(false);
						}
				}

				try
				{
						//Read in all of the configuration settings
						userServerAddress = props.getProperty("InsightUserAddress", "");
						username = props.getProperty("DefaultInsightUsername", "");
						password = props.getProperty("DefaultInsightPassword", "");
						serverURL = props.getProperty("ServerURL", "");
						adminEmail = props.getProperty("AdminEmail", "");
						requestTriplet = props.getProperty("RequestTriplet", "");

						parserClassName = props.getProperty("ParserClassName", "org.apache.xerces.parsers.SAXParser");
						responseSystemID = props.getProperty("ResponseSystemID", "http://dtd.example/support/dtd/insightXMLGateway/v5.5/insightresponse.dtd");
						invalidXMLReplacement = "";
						standardsCache = "";
						wirelessCompatMode = "";
						
						
						boolean gotError = false;

						// All five checks run before returning, so every missing setting is
						// reported in one run.
						if (userServerAddress.length() == 0)
						{
								System.out.println("InsightUserAddress not defined");
								gotError = true;
						}
						if (username.length() == 0)
						{
								System.out.println("DefaultInsightUsername not defined");
								gotError = true;
						}
						if (password.length() == 0)
						{
								System.out.println("DefaultInsightPassword not defined");
								gotError = true;
						}
						if (serverURL.length() == 0)
						{
								System.out.println("ServerURL not defined");
								gotError = true;
						}
						if (adminEmail.length() == 0)
						{
								System.out.println("AdminEmail not defined");
								gotError = true;
						}
						if (gotError) return(false);
												
						//if requestTriplet is not provided, then generate for all collections given the same login name and password
						int pointer = 0, index = 0;
						// Splits on commas, so "1::2::3,4::5::6" yields "1::2::3" and "4::5::6";
						// the piece after the final comma is added after the loop.
						if (requestTriplet.length() > 0)
						{
								while (requestTriplet.indexOf(",",pointer) > 0)
								{
										index = requestTriplet.indexOf(",",pointer);
										requestTripletList.add(requestTriplet.substring(pointer,index));
										pointer = index + 1;
								}
								requestTripletList.add(requestTriplet.substring(pointer));
								generateForAllCollections = false;
						}
						else
						{
								// The list is filled later from the accessible collections, once
								// init knows them.
								generateForAllCollections = true;
						}
				}
				catch(Exception e)
				{
						System.out.println(e);
						return(false);
				}

				
				// get collection names

				userClient = new InsightUserClient(userServerAddress);

				// Without a good connection no security settings or collections can be fetched, so
				// generation stops.
				if (!userClient.isConnectionGood())
				{
						System.out.println("Can not connect to Insight User Manager");
						return(false);
				}
				else
				{
						// call only after userClient is created
						final InsightSecuritySettings is = userClient.getInsightSecuritySettings();

						//call UserManager.configure to setup the security functionalities
						InsightUserManager.configure(userServerAddress, is);
						// configure must run first so getInstance returns a manager set up with
						// this server's security settings.
						InsightUserManager um = InsightUserManager.getInstance();
						InsightSmartClient insightSmartClient = null;
						DefaultCallbackHandler ch = null;
						try
						{
								ch = new DefaultCallbackHandler(username, password);
								// The wrapper makes this list read-only; accessible collections
								// are copied into collectionKeys instead.
								List l = Collections.unmodifiableList(um.getCollections(ch));
								InsightUser iu = InsightUserManager.getInstance().getInsightUser(ch);
								// for personal collections, we must go into each collection
								// and collect the personal collections of the user

								Vector collectionKeys = new Vector();
								StringBuffer collectionNamesBuffer = new StringBuffer();

								// determine whether it is a non-personal collection
								TrinityCollectionInfo trinityCollectionInfo = null;
								Iterator liCollections = l.iterator();
								while(liCollections.hasNext())
								{
										// Non-personal means a shared collection served through
										// the user server; these are taken directly, while
										// personal-collection servers are queried per user below.
										trinityCollectionInfo = (TrinityCollectionInfo)liCollections.next();
										// now determine if this collection is available via UserServer
										boolean nonPersonal =
												(!trinityCollectionInfo.isPersonalCollection() &&
												trinityCollectionInfo.isUserServerCollectionType() &&
												!trinityCollectionInfo.isUserServerPersonalCollectionServerType());

										if (nonPersonal)
										{
												collectionKeys.add(trinityCollectionInfo);
										}
										else if (iu != null) // check for personal collections if possible
										{
												// Runs only when the user could be resolved. The
												// smart client is closed whether or not its
												// connections were good, and a null or empty list
												// adds nothing.
												if (trinityCollectionInfo.isUserServerPersonalCollectionServerType()) {

														//this is a personal collection server, find the personal collections
														//of this user on it.

														List userList = null;
														insightSmartClient = new InsightSmartClient(trinityCollectionInfo);
														if (insightSmartClient.areConnectionsGood())
														{
																userList = insightSmartClient.getPersonalCollections(iu);
														}
														insightSmartClient.closeConnections();

														if (userList != null && userList.size() > 0)
														{
																int s = (userList == null ? 0 : userList.size());

																//found it, add the list of personal collections
																for(int j = 0; userList != null && j < s; j++)
																{
																		//add the list of personal collections
																		collectionKeys.add((TrinityCollectionInfo)userList.get(j));
																}
														}
												}
										}
								}

								// determine if there are any collection available
								if (collectionKeys.size() == 0)
								{								
										goodConfig = false;
										System.out.println("No collections are available");
								}
								else
								{
										// keep the collections the configured user has access to
										for (int i = 0; i < collectionKeys.size(); i++)
										{
												// One smart client per candidate, closed in the
												// finally below even when info loading or
												// authentication throws.
												insightSmartClient = new InsightSmartClient((TrinityCollectionInfo) collectionKeys.get(i));

												if (insightSmartClient.areConnectionsGood())
												{
														try
														{
																// ensure that configuration information is available
																TrinityCollectionInfo tci = ((TrinityCollectionInfo) collectionKeys.get(i));
																// Incomplete info is filled in order: the common
																// standard first, then configuration info built with
																// it, then description data for the resulting info.
																if (!tci.isInfoComplete())
																{
																		// it must come in order
																		String commonStandard = insightSmartClient.getCommonStandard();
																		tci = insightSmartClient.getConfigurationInfo(tci, commonStandard);
																		// to obtain valid configurationInfo
																		tci.defineDescriptionData(insightSmartClient.getDescriptionData(tci));		
																}
																// Only collections where the configured username
																// authenticates are kept, so processRequest can find
																// only these.
																if (insightSmartClient.authenticateStudioUser(username))
																{
																		collections.add(tci);		
																		if (generateForAllCollections)
																		{
																				// Builds the same collectionID::institutionID::VCID
																				// key that processRequest compares against.
																				requestTripletList.add(
																						new StringBuffer().
																						append(tci.getCollectionID()).append("::").
																						append(tci.getInstitutionID()).append("::").append(tci.getVCID()).toString());
																		}
																		System.out.println("Access to collection "+tci.getCollectionName()+" "+tci.getCollectionID()+"::"+tci.getInstitutionID()+"::"+tci.getVCID());
																}
														}
														finally
														{
																insightSmartClient.closeConnections();
														}
												}
										}
								}
						}
						catch(Exception e)
						{
								goodConfig = false;
								System.out.println(e);
						}
						// Reached after the collection lookup whether or not it threw, since its
						// exceptions are caught just above.
						userClient.closeConnection();
				}
				return(true);
		}
}
