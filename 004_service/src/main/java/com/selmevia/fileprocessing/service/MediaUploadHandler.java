/*
 * Handles media uploads sent as multipart HTTP requests, PDF search-text generation, and
 * re-running search-text extraction for an existing book directory. Each upload handler saves the
 * request's files under the configured root, passes each file to a Processor obtained from a
 * ProcessingManager, gathers per-file detail maps and processed results in two parallel lists, and
 * deletes the saved upload. When the ticket has a client URL, the collected results are posted
 * there as one serialized JSON object and the returned ids are written back as a JSON array.
 * Otherwise the first result's resolutions and metadata are written as Java-serialized objects.
 * configure must run first, because every handler builds paths and URLs from the fields it sets.
 */
package com.selmevia.fileprocessing.service;

import com.talrabex.insight.client.personalcollections.mediacreation.ProcessedMediaResolutionResults;
import com.talrabex.insight.client.personalcollections.mediacreation.ProcessedMediaResults;
import com.talrabex.insight.server.EnhancedProperties;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.util.metadata.Tag;
import com.selmevia.fileprocessing.model.MediaUploadTicket;
import com.selmevia.fileprocessing.web.servlet.Context;
import com.selmevia.fileprocessing.web.servlet.MediaUploadConstants;
import com.selmevia.fileprocessing.web.servlet.RequestHandler;
import com.selmevia.util.lasdocbuilder.processors.BookProcessor;
import com.selmevia.util.lasdocbuilder.processors.ProcessingManager;
import com.selmevia.util.lasdocbuilder.processors.Processor;
import com.oreilly.servlet.MultipartRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * Request handler whose public methods each read one multipart or parameter-based request from the
 * Context and write their own response body.
 */
public class MediaUploadHandler extends RequestHandler implements MediaUploadConstants { 
	/**
	 * Passed to MultipartRequest as the maximum request size in bytes, so a larger upload makes
	 * its constructor throw before any file is processed.
	 */
	protected int maxUploadSize = 800000000;
	
	private static final Logger logger = Logger.getLogger(MediaUploadHandler.class);
	
	/**
	 * Reads the media root, base URL and text-stripper flag from properties. Any exception is
	 * swallowed, so fields that are not yet set keep their previous values.
	 */
	@Override
	public void configure(EnhancedProperties props) {
		try {
            fileRootDir =  props.getProperty("MediaFileRootDir", "");
            // Converts the root to the platform's separator: on Windows "media/files" becomes
            // "media\files", elsewhere "media\files" becomes "media/files".
            if(File.separatorChar =='\\')
	            fileRootDir = fileRootDir.replace('/', File.separatorChar);
            else
            	fileRootDir = fileRootDir.replace('\\', File.separatorChar);
            
            mediaManagerBaseUrl = props.getProperty("MediaManagerUrl", "");
            
            String useWordBased = props.getProperty("useWordBasedTextStripper", "0");
            
            // Accepts "1", "yes", "true" or "on" in any case. Any other value, including the
            // default "0", leaves the flag unchanged rather than setting it to false.
            if("1".equalsIgnoreCase(useWordBased) || "yes".equalsIgnoreCase(useWordBased)||
            		"true".equalsIgnoreCase(useWordBased)|| "on".equalsIgnoreCase(useWordBased))
            {
            	useWordBasedTextStripper = true;
            }
        } catch (Exception e) {
        }

	}
	
	/**
	 * Re-extracts search text for an existing book and replies with one Java-serialized JSON
	 * string whose statusCode is 1 on success and 0 otherwise.
	 */
	public void handleReplaceBookSearchText(Context context, MediaUploadTicket mediaUploadTicket) throws Exception
	{
		// The ObjectOutputStream constructor writes its stream header at once, so the response is
		// committed as serialized data before any check runs.
		ObjectOutputStream outputStream = new ObjectOutputStream(context.getResponse().getOutputStream());
		JSONObject resultJson = new JSONObject();
		resultJson.put("statusCode", 0);
		String bookDirectory = context.getParameter("bookDirectory");
		try
		{
			// Rejects directories that resolve outside the media root, such as "../x", before any
			// BookProcessor touches the file system.
			if(!isInsideFileRoot(bookDirectory))
			{
				resultJson.put("status", "Could not process " + bookDirectory);
				resultJson.put("statusCode", 0);
				outputStream.writeObject(resultJson.toString());
				return;
			}
			boolean isBuildBook = Boolean.parseBoolean(context.getParameter("isBuildBook", "false"));
			// The book path joins the root and the relative directory. The "?mediafile=" suffix
			// makes the base URL ready for a file reference to be appended.
			BookProcessor bp = new BookProcessor(fileRootDir + File.separator + bookDirectory, isBuildBook, mediaUploadTicket.getBatchId(),
					mediaManagerBaseUrl + "?" + "mediafile" + "=", fileRootDir, mediaUploadTicket.getCollectionDirectory());
			bp.setUseWordBasedTextStripper(useWordBasedTextStripper);
				
			if(bp.replaceExistingSearchText())
			{
				resultJson.put("status", "Successfully processed " + bookDirectory);
				resultJson.put("statusCode", 1);
			}
			else
			{
				resultJson.put("status", "Could not process " + bookDirectory);
				resultJson.put("statusCode", 0);
			}
			outputStream.writeObject(resultJson.toString());
		}
		catch(Exception e)
		{
			// On an exception only the log gets an entry; no status object is written, and the
			// caller sees just the stream header.
			logger.error("Error occurred when processing " + bookDirectory, e);
		}
		finally
		{
			// Closing also flushes the serialized object. Close failures are ignored, so they
			// never hide the result already written.
			if(outputStream != null)
			{
				try
				{
					outputStream.close();
				}
				catch(Exception ignore)
				{
					
				}
			}
		}
	
	}
	
	/**
	 * Handles uploading a file.
	 * 
	 * @param context
	 *            the request context.
	 * @param mediaUploadTicket
	 *            the upload ticket.
	 *            
	 * If the <tt>clientUrl</tt> is provided then a list of media ids will be returned back to the caller
	 *             
	 * @throws Exception 
	 */

		public boolean handleUploadMedia(Context context, MediaUploadTicket mediaUploadTicket)throws Exception
		{
			// Flow: save every uploaded file, process each supported one, then reply to the client
			// URL or with resolution data. Returns true only when a response body with results was
			// written.
			boolean isBookMedia = Boolean.parseBoolean(context.getParameter("isBookMedia", "false")); 									

			boolean isSupplementMedia = mediaUploadTicket.isSupplMedia();
			
			//this parameter specifies the main media name
			String srcMediaName = null;
			// For supplement media the format check below is skipped, and the processor is tied to
			// the named source media instead.
			if(isSupplementMedia)
			{
				//in this case, we fetch the source media name
				srcMediaName = context.getParameter("srcMediaName");
			}
			

	        // Uploads are saved directly in the ticket's collection directory; mkdirs has no
	        // effect if the directory already exists.
	        File uploadDir = new File(fileRootDir, mediaUploadTicket.getCollectionDirectory());

	        uploadDir.mkdirs();
	        
	         
	        List <String> supportedFormats = mediaUploadTicket.getSupportedUploadFormats();

	        List<ProcessedMediaResults> mediasResults = null;
	        
	        try
	        {
		                  
	            // Parsing the request writes every file part to disk before the loop starts,
	            // renaming it through UploadFileRenamingPolicy.
	            MultipartRequest multipartRequest = new MultipartRequest(
						context.getRequest(),
						uploadDir.getPath(),
						maxUploadSize, new UploadFileRenamingPolicy());

	           
	            // Only file parts are enumerated. Their names are the form field names, which
	            // getFile maps to the saved File, or to null for an empty part.
	            Enumeration fileNames = multipartRequest.getFileNames();
	            
	            // mediaDatas and mediasResults are always appended together, so index k in one
	            // matches index k in the other; getMediaListJson relies on that pairing.
	            Vector<Map<String, String>> mediaDatas = new Vector <Map<String, String>>();
	            

	            mediasResults = new ArrayList<ProcessedMediaResults>();
	            
	            while (fileNames.hasMoreElements()) {
	                
	                // A fresh ProcessingManager is built for each file, so no processor state
	                // carries over from one file to the next.
	                ProcessingManager processMgr = new ProcessingManager(mediaManagerBaseUrl + "?" + "mediafile" + "=", fileRootDir, mediaUploadTicket.getCollectionDirectory());
	            	File currentFile = multipartRequest.getFile((String) fileNames
							.nextElement());
		        	if (currentFile != null) {
	                	  		                  
		                try{
	                	  	Processor pp = null;
	                	  	if(isSupplementMedia)
	                	  	{
	                	  		pp = processMgr.getProcessor(currentFile, true, 
	                	  													mediaUploadTicket.getBatchId(), srcMediaName);
	                	  	}
	                	  	else
	                	  	{
	                	  		// The extension is the lowercased text after the last dot, e.g.
	                	  		// "Photo.Final.JPG" gives "jpg". A name with no dot is compared as
	                	  		// a whole, so it matches only if the whole name is in the
	                	  		// supported list.
	                	  		String ext = currentFile.getName().toLowerCase();
	                	  		if (ext.indexOf(".") != -1)
	                	  		{
	                	  			ext = ext.substring(ext.lastIndexOf(".") + 1); 
	                	  		}
	                	  		debugOut("file ext = " + ext);
	                	  		if (supportedFormats.contains(ext))
	                	  		{
	                	  			if(!isBookMedia)
	                	  			{
	                	  				pp = processMgr.getProcessor(currentFile, mediaUploadTicket.getBatchId());
	                	  			}
	                	  			else
	                	  			{
	                	  				//This is for book import
	                	  				String bookDirectory = context.getParameter("bookDirectory");
	                	  				boolean isBuildBook = Boolean.parseBoolean(context.getParameter("isBuildBook",	"false"));
	                	  				
	                	  				// For book imports, a book directory outside the root
	                	  				// leaves pp null, and the file is skipped silently.
	                	  				if (isInsideFileRoot(bookDirectory))
	                	  				{
	                	  					pp = processMgr.getProcessor(bookDirectory, isBuildBook, 
                                                                       mediaUploadTicket.getBatchId());
	                	  				}
	                	  				
	                	  			}
	                	  		}	
	                	  	}
	                	  	
	                	  	// A file counts only if a processor exists and processFile succeeds;
	                	  	// otherwise nothing is recorded for it.
	                	  	if (pp != null && pp.processFile(false)) 
	                	  	{
	                	  		Map<String, String> generatedFileLocations = pp.getMediaDetails();
	    	               	  		
	    	               	  	debugOut("generated file urls = " + 
	    	               	  			  						generatedFileLocations.values().toString());
	    	               	  		                  	  	
	    	                  	mediaDatas.add(generatedFileLocations);
                	  			mediasResults.add(pp.getGeneratedMediaResults());
	    	                }
		              
	                      
                	  } finally 
                	  {
                		  // The saved upload is deleted whether processing succeeded or threw, so
                		  // a processor must have copied or consumed it before returning.
                		  currentFile.delete();
                	  }
               }//if file != null

	           }

	           // If no file produced results, the method returns false without writing any body.
	           if (mediaDatas.size() > 0) {
		           	 //check to see if we are being called from Luna
		               if (mediaUploadTicket.getClientUrl() != null) {		                	
	                	    	
		                   // A null or empty id list returns false, even though the files were
		                   // processed and sent.
		                   List<String> externalMediaIds = sendMediaDataToLuna(mediaUploadTicket, 
		                		   											mediaDatas, mediasResults);
		                     //return matching media ids for the filepaths
		                      if (externalMediaIds != null &&
		                    	   			externalMediaIds.size() > 0) {
		                    	  // The ids are returned as a JSON array with a text/html content
		                    	  // type, in the order the client URL returned them.
		                    	  JSONArray returnObject = JSONArray.fromObject(externalMediaIds);

		                    	  PrintWriter out = context.getResponse().getWriter();
		                    	  context.getResponse().setContentType("text/html");
		                    	  
		                    	  out.println(returnObject.toString());
		                    	  
		                    	  return true;
		                      }
		                      else {
		                    	  return false;
		                      }
		                      
		                   }
		                   else {//send back generated resolution info.
		                	   // Without a client URL only the first processed file is reported
		                	   // back; results for any later files are dropped from the response.
		                	   if (mediasResults != null &&
		                	   		mediasResults.size() > 0)
		                	   {
		                		   JSONObject uploadResponseJson = new JSONObject();
		                          
		                		   List<ImageFile> imageFiles = new ArrayList<ImageFile>();
		                		   
		        	               //a example of how we can send back the info we got from importing the image
		        	               ProcessedMediaResolutionResults [] generatedResolutions = mediasResults.get(0).getGeneratedResolutions();
		        	               
		        	               // A null resolutions array skips the loop, so an empty list is
		        	               // sent. Null entries are skipped but still use up their index
		        	               // j.
		        	               for (int j = 0 ; generatedResolutions != null && j < generatedResolutions.length ; j++)
		        	               {
		        	            	   
		        	            	   ProcessedMediaResolutionResults resolution = generatedResolutions[j];
		        	            	   if (resolution != null)
		        	            	   {
		        	            		   int format = resolution.format;
		        	           
				        	               int mediaType = resolution.mediaType;
				        	               
				        	               ImageFile imageFile = new ImageFile(resolution.generatedDimensions, // Size
				        	                                   j, // Filesize  (set the index here so MM won't choose the source)
				        	                                   resolution.generatedFilepath, // generated file path
				        	                                   format, // Format
				        	                                   mediaType,  // Media Type -- such as: Image, PDF, Document, etc
				        	                                   resolution.filename); // source file name
		
				        	               imageFiles.add(imageFile);
		        	            	   }
		        	               }
		        	               
		        	               // The summary map is keyed by Tag.getKey. Iterating from the
		        	               // end means that when two tags share a key, element overwrites
		        	               // the later one with the earlier one: for tags [A=1, A=2] the
		        	               // result is A=1.
		        	               List metadataSummary = mediasResults.get(0).
		        	            		   							getSourceMediaItem().getMetaDataSummary();
                		   
		        	               if(metadataSummary != null && metadataSummary.size() > 0) {
		        	                   JSONObject metadataSummaryJson = new JSONObject();
		        	                                  
		        	               for(int i= metadataSummary.size(); i > 0 ; i--)
		        	               {
		        	                   Tag tag = (Tag) metadataSummary.get(i-1);  
		        	                   metadataSummaryJson.element(tag.getKey(), tag.getValue());            
		        	               }
		        	               if (!metadataSummaryJson.isEmpty()) {
		        	            	   uploadResponseJson.element("metadataSummary", metadataSummaryJson.toString());   
		        	                }
		        	               }
		        	               
		        	               // Full metadata is split into EXIF, IPTC and XMP objects keyed
		        	               // by tag name. Tags of any other information type are ignored.
		        	               List metadataFull= mediasResults.get(0).getSourceMediaItem().getMetaDataTagList();
		
		        	               if (metadataFull != null && metadataFull.size() > 0) {
		        	            	   JSONObject metadataJson = new JSONObject();
		        	            	   JSONObject metaExif = new JSONObject();
		        	            	   JSONObject metaIptc= new JSONObject();
		        	            	   JSONObject metaXmp= new JSONObject();
		        	            	   
		        	            	   for(int i= metadataFull.size(); i > 0 ; i--) {
		                  
		                  Tag tag = (Tag) metadataFull.get(i-1);
		                  if (tag.getInformationType().equals("EXIF")) {
		                	  metaExif.element(tag.getTagName(), tag.getValue());
		                  } else if (tag.getInformationType().equals("IPTC")) {
		                	  metaIptc.element(tag.getTagName(), tag.getValue());
		                  } else if (tag.getInformationType().equals("XMP")) {
		                	  metaXmp.element(tag.getTagName(), tag.getValue());
		                  }
		               }
		               
			        	               if (!metaExif.isEmpty()) {
				              			metadataJson.element("EXIF", metaExif);
				              		  }
				              		  if (!metaIptc.isEmpty()) {
				              			metadataJson.element("IPTC", metaIptc);
				              		  }
				              		  if (!metaXmp.isEmpty()) {
				              			metadataJson.element("XMP", metaXmp);
				              		  }
				              		  if (!metadataJson.isEmpty()) {
				              			  uploadResponseJson.element("metadata", metadataJson.toString());
				              		  }
			        	               }
		              		  
		              		  // The caller must read two objects in this order: the ImageFile
		              		  // list, then the JSONObject. The two metadata parts are stored
		              		  // inside it as JSON strings, not nested objects.
		              		  try {
		              			 
		              			   ObjectOutputStream outToCaller = 
		                          	       new ObjectOutputStream(context.getResponse().getOutputStream());
		              			  outToCaller.writeObject(imageFiles);
		              			  outToCaller.writeObject(uploadResponseJson);
		              			  outToCaller.flush();
		              			  outToCaller.close();
		              			  
		                               } catch (IOException e) {
		                               	e.printStackTrace();
		                               	log("Sending response to inscribe failed", e);
		                               	// The IOException is rethrown rather than caught below, so
		                               	// write failures reach the caller of this method.
		                               	throw e;
		                               } 
		              		  
		              		  return true;
		                	   }
		                	   else
		                	   {
		                		   return false;
		                	   }
		                   }//check if it is the web ui or from luna
		            	} else {
		            	       return false;
		                }
	        } catch (Exception exc) {
	            exc.printStackTrace();
	            System.err.println(exc);
	            debugOut(exc.toString());
	        }

	        // Reached after any exception in upload or processing; it is printed and the method
	        // reports false.
	        return false;
		 }  
		
		/**
		 * Handles generating pdf search text
		 * 
		 * @param context
		 *            the request context.
		 *            
		 * @return true if the search text was generated, false otherwise
		 *             
		 * @throws Exception 
		 */

			public boolean handleGeneratePdfSearchText(Context context)throws Exception
			{
		        // Uploads go to a temp subdirectory chosen by Random.nextInt(31), numbered 0 to
		        // 30, so concurrent requests may share one.
		        File tempDir = new File(fileRootDir + File.separatorChar + "temp", 
		        											String.valueOf((new Random()).nextInt(31)));
		        tempDir.mkdirs();
		        //generate and inserted search text
		        try {

		            MultipartRequest multipartRequest = new MultipartRequest(
		            														context.getRequest(),
		            														tempDir.getPath(),
		            														maxUploadSize, new UploadFileRenamingPolicy());
		           
		            Enumeration fileNames = multipartRequest.getFileNames();
		            
		            // The method returns after answering for the first file that produces output,
		            // so it writes at most one response.
		            while (fileNames.hasMoreElements()) {
	                
	                	File pdfFile = multipartRequest.getFile((String) fileNames
										.nextElement());
	                	if (pdfFile != null)
	                	{
	                		try
	                		{
	                			//generate search text
			    				File searchTextFile = new File(pdfFile.getParent(), 
															pdfFile.getName().substring(0, pdfFile.getName().lastIndexOf(".")) + "_text" +
															".xml");
	
	                			// run executes the generator on this thread, so the XML file is
	                			// complete before its length is read below.
	                			PdfSearchTextGenerator pdfTextGenerator = new PdfSearchTextGenerator(pdfFile, searchTextFile);					                							
			    				pdfTextGenerator.run();		                			
			    				debugOut("Creating input stream: " + searchTextFile.getName(), context);                     
			                    debugOut("Input stream created.", context);                    
			                    
			                    long fileSize = searchTextFile.length();                    
			                    
			                    // A content type set earlier by another step is kept; this one is
			                    // only a default.
			                    if (!context.isContentTypeSet())  
			                        context.setContentType("application/string;name=\""+searchTextFile.getName()+"\"");
			
			                    context.setResponseHeader("Content-disposition", "filename=\"" + searchTextFile.getName() + "\"");
			                    
			                    OutputStream outputStream = null;
			                    
			                    try {
			                    	
			                        outputStream = context.getOutputStream();                    
			                    	
		                            //stream the data to the client and exit;	
			                        JSONObject fileJson = new JSONObject();
			                        
			                        fileJson.accumulate("name", searchTextFile.getName());
			                        // The returned URL is built from the temp subdirectory's
			                        // number and the file name, so it points at where the XML was
			                        // written. The XML file itself is not deleted here.
			                        fileJson.accumulate("url", 
			                        		"/MediaManager/srvr?mediafile=temp/" +
			                        													searchTextFile.getParentFile().getName() +
			                        														"/" +  searchTextFile.getName());
			                        fileJson.accumulate("size", fileSize);
			                        
			                        JSONArray resultArray = new JSONArray();
			                        resultArray.add(fileJson);
			                        JSONObject resultJson = new JSONObject();
			                        resultJson.accumulate("files", resultArray);
			                        
			                        // The JSON bytes are written with the platform default
			                        // charset, and the length below is computed from the same
			                        // conversion.
			                        outputStream.write(resultJson.toString().getBytes());
		                            int bytesRead = resultJson.toString().getBytes().length;
		                            debugOut("Set content length: " + bytesRead, context);
		                            context.setContentLength(bytesRead);
		                            
		                            debugOut("Set status code: 200", context);
		                            context.setStatusCode(200);
			                        
			                	    
			                	    outputStream.flush();                    
		                            return true;
			                    }catch (IOException ioexc) {                
		                            debugOut("IOException while sending file: " + ioexc, context);
		                     } finally {
		                
		                            if (outputStream != null) {
		                                try {
		                                    outputStream.close();
		                                } catch (Exception skip) {
		                                }
		                            }
		                     }
	                
                     
	                	}finally
	                	{
	                		// Only the uploaded PDF is removed; the generated XML stays in the
	                		// temp directory for the returned URL.
	                		pdfFile.delete();
	                	}
	               }//if file != null

	           }

	       } catch (Exception exc) {
	            exc.printStackTrace();
	            System.err.println(exc);
	            debugOut(exc.toString());
	       }

	        return false;
		 }
		
	/**
	 * Same flow as the supplement branch of handleUploadMedia, but with the format check applied
	 * and srcMediaName read per file. The reply carries resolutions only, without metadata.
	 */
	public boolean handleUploadSupplementMedia(Context context, MediaUploadTicket mediaUploadTicket)throws Exception
	{
       
        File uploadDir = new File(fileRootDir, mediaUploadTicket.getCollectionDirectory());

        uploadDir.mkdirs();
        
         
        List <String> supportedFormats = mediaUploadTicket.getSupportedUploadFormats();

        List<ProcessedMediaResults> mediasResults = null;
        
        try
        {
	                  
            MultipartRequest multipartRequest = new MultipartRequest(
											context.getRequest(),
											uploadDir.getPath(),
											maxUploadSize, new UploadFileRenamingPolicy());

           
            Enumeration fileNames = multipartRequest.getFileNames();
            
            Vector<Map<String, String>> mediaDatas = new Vector <Map<String, String>>();

            mediasResults = new ArrayList<ProcessedMediaResults>();
            
            while (fileNames.hasMoreElements()) {
                
                ProcessingManager processMgr = new ProcessingManager(mediaManagerBaseUrl + "?" + "mediafile" + "=", fileRootDir, mediaUploadTicket.getCollectionDirectory());
            	File currentFile = multipartRequest.getFile((String) fileNames
						.nextElement());
	        	if (currentFile != null) {
                	  		                  
	                try{
                	  	
                	  	// Extension rule as in handleUploadMedia: "Scan.TIFF" yields "tiff", and a
                	  	// name without a dot is compared whole.
                	  	String ext = currentFile.getName().toLowerCase();
                	  		if (ext.indexOf(".") != -1)
                	  		{
                	  			ext = ext.substring(ext.lastIndexOf(".") + 1); 
                	  		}
                	  	debugOut("file ext = " + ext);
                	  		if (supportedFormats.contains(ext))
                	  		{
                	  			// The true argument requests a supplement processor bound to the
                	  			// source media named by the srcMediaName parameter.
                	  			Processor pp = processMgr.getProcessor(currentFile, true, mediaUploadTicket.getBatchId(), context.getParameter("srcMediaName"));
                	  			if (pp.processFile(true)) 
                	  			{
                	  				Map<String, String> generatedFileLocations = pp.getMediaDetails();
                	               	  		
                	               	  	debugOut("generated file urls = " + 
                	               	  			  						generatedFileLocations.values().toString());
                	               	  		                  	  	
                	                  	mediaDatas.add(generatedFileLocations);
            	  					mediasResults.add(pp.getGeneratedMediaResults());
                	                }
                	  			}	
                	  	
	              
                      
      	  			} finally 
      	  			{
      	  				// The saved upload is always removed after the processing attempt, as in
      	  				// handleUploadMedia.
      	  				currentFile.delete();
      	  			}
           		}//if file != null
	
       		}
            // Returns false when no file was processed, without writing a body.
            if (mediaDatas.size() > 0) {
	           	//check to see if we are being called from Luna
	       		if (mediaUploadTicket.getClientUrl() != null) {		                	
                	    	
	       			List<String> externalMediaIds = sendMediaDataToLuna(mediaUploadTicket, 
	    		   											mediaDatas, mediasResults);
	       			//return matching media ids for the filepaths
	                if (externalMediaIds != null && externalMediaIds.size() > 0) {
	                	JSONArray returnObject = JSONArray.fromObject(externalMediaIds);
	            		  	
	                	PrintWriter out = context.getResponse().getWriter();
	                	context.getResponse().setContentType("text/html");
                	  	
	                	out.println(returnObject.toString());
                	  	
	                	return true;
	                }
	                else {
	                	return false;
	                }
	                  
	       		}
	       		else {//send back generated resolution info.
	       			if (mediasResults != null && mediasResults.size() > 0)
	       			{
	       				// Stays empty in this method but is still written, so the response has the
	       				// same two-object layout as handleUploadMedia.
	       				JSONObject uploadResponseJson = new JSONObject();
                     
	       				List<ImageFile> imageFiles = new ArrayList<ImageFile>();
		   		   
	       				//a example of how we can send back the info we got from importing the image
	       				ProcessedMediaResolutionResults [] generatedResolutions = mediasResults.get(0).getGeneratedResolutions();
		           
	       				// Built the same way as in handleUploadMedia: entries come from the first
	       				// result only, and the index j is passed in the size slot.
	       				for (int j = 0 ; generatedResolutions != null && j < generatedResolutions.length ; j++)
	       				{
	       		            	   
	       					ProcessedMediaResolutionResults resolution = generatedResolutions[j];
	       					if (resolution != null)
	       					{
	       						int format = resolution.format;
			           
	       						int mediaType = resolution.mediaType;
		        	               
	       						ImageFile imageFile = new ImageFile(resolution.generatedDimensions, // Size
	       												   j, // Filesize  (set the index here so MM won't choose the source)
	       												   resolution.generatedFilepath, // generated file path
	       												   format, // Format
	       												   mediaType,  // Media Type -- such as: Image, PDF, Document, etc
	       												   resolution.filename); // source file name

	       						imageFiles.add(imageFile);
	       		            	   }
	       		               }
	       		  		  
	       		   		  try {
	       		  		 
	       		  			   ObjectOutputStream outToCaller = 
	       		                    	       new ObjectOutputStream(context.getResponse().getOutputStream());
	       		  			  // The caller reads the ImageFile list first, then the empty
	       		  			  // JSONObject.
	       		  			  outToCaller.writeObject(imageFiles);
	       		  			  outToCaller.writeObject(uploadResponseJson);
	       		  			  outToCaller.flush();
	       		  			  outToCaller.close();
	       		  			  
	       		       } catch (IOException e) {
	       		          	e.printStackTrace();
	       		          	log("Sending response to inscribe failed", e);
	       		          	// Write failures are rethrown past the generic catch below, so the
	       		          	// caller sees them.
	       		          	throw e;
	       		       } 
	       		  		  
	       		    	  return true;
	       		     }
	       		     else
	       		     {
	       		    	 return false;
	       		     }
	       		  }//check if it is the web ui or from luna
	        	} else {
	        	       
	                   return false;
	            }

        } catch (Exception exc) {
                exc.printStackTrace();
                System.err.println(exc);
                debugOut(exc.toString());
        }

        // Reached after any exception before or during processing, which is printed and reported
        // as false.
        return false;
   } 

	/**
	 * Tells whether root plus the given relative path resolves to the root or somewhere below it.
	 * A null argument is concatenated as the text "null" and is judged as that name.
	 */
	private boolean isInsideFileRoot(String bookDirectory) throws IOException
	{
		// Canonical paths resolve "." and ".." segments and symbolic links, so the comparison is
		// made on real locations.
		String base = new File(fileRootDir + File.separator).getCanonicalPath();
		String target = new File(fileRootDir + File.separator + bookDirectory).getCanonicalPath();
		// The trailing separator stops sibling names from matching: with root "/data/media",
		// "/data/media2" fails the prefix "/data/media/", while "/data/media/books/a" passes.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	/**
	 * Sends the details of all media saved during upload to the client url
	 * in a single request, and reads back the list of media ids.
	 * 
	 * @param ticket
	 * @param mediaData a list of key/value for media fields such as url1, url2, ie the media url, type etc  
	 * @param mediaResults the media details including all additional resolution info
	 * @return the media ids returned by the client, or null if the request failed
	 */

	private List<String> sendMediaDataToLuna(MediaUploadTicket ticket,
			Vector<Map<String, String>> mediaData, List<ProcessedMediaResults> mediaResults) {
	    // Stays null if anything below throws, which the upload handlers treat as a failed send.
	    List mediaIdsFromLuna = null;

	    try {
	    	String finalUrl = ticket.getClientUrl();
	    

	    	// The request body carries ticket identity, batch, collection directory, the raw
	    	// detail maps and the per-media resolution list.
	    	JSONObject jsonObject = new JSONObject();

	    	jsonObject.accumulate("ticketId", ticket.getTicketId());
	    	jsonObject.accumulate("userId", ticket.getUserId());
	    	//get batchid
	    	jsonObject.accumulate("batchId", ticket.getBatchId());
	    	jsonObject.accumulate("clientDir", ticket.getCollectionDirectory());

	    	jsonObject.accumulate("mediaDetails",  
	    							JSONArray.fromObject(mediaData));
	    	
	    	// Built from the same index-aligned pair of lists that the upload loop filled.
	    	jsonObject.accumulate("mediaResults",  
					getMediaListJson(mediaResults, mediaData));
	    
	    	// URLConnection for the client URL; setDoOutput makes the connection send the body
	    	// below, HTTP POST for an http URL.
	    	URL destUrl = new URL(finalUrl);
	    	URLConnection theUrlConnection = destUrl.openConnection();
	    	theUrlConnection.setDoOutput(true);
	    	theUrlConnection.setDoInput(true);
	    	theUrlConnection.setUseCaches(false);
	 
	    	theUrlConnection.setRequestProperty("Content-Type",
	    			"application/octet-stream");
	    	System.out.println("Sending data to Luna");
	    	// The JSON object is sent as a Java-serialized object, not as JSON text, despite the
	    	// octet-stream type.
	    	ObjectOutputStream requestOut = new ObjectOutputStream(
	    			theUrlConnection.getOutputStream());
	    	requestOut.writeObject(jsonObject);
	    	requestOut.flush();
	    	requestOut.close();
	    
			// Reading the input stream completes the exchange. The reply must be one
			// Java-serialized List of ids, and anything else throws into the catch.
			InputStream responseStream = theUrlConnection.getInputStream();
			ObjectInputStream outputFromServlet = new ObjectInputStream(responseStream);
			mediaIdsFromLuna = (List) outputFromServlet.readObject();
			System.out.println("**************************************************************************"
					+ "result: " + mediaIdsFromLuna);
			// Shut down everything.
			
			outputFromServlet.close();			
			responseStream.close();

	    } catch (Exception exc) {
	        exc.printStackTrace();
	        System.err.println(exc.toString());
	    }

	    // Holds the ids in the order the client URL returned them, or null on any failure.
	    return mediaIdsFromLuna;
	}

	/*
	 * Gets the resolution details for each media.
	 * There can be more than 1 resolution for a single media.
	 */
	
	private JSONArray getMediaListJson(List<ProcessedMediaResults> mediaResults, 
			Vector<Map<String, String>> mediasData)
	{
		// Builds one entry per processed result with its file name, source path, media type,
		// resolutions and optional metadata.
		JSONArray mediaList = new JSONArray();
		// The size of mediaResults drives the loop, and mediasData.get(k) supplies details for
		// null results, so both lists must be index-aligned.
		int n = mediaResults.size();
        
		for (int k = 0 ; k < n ; k++)
		{
			JSONObject mediaInfo = new JSONObject();
			
			ProcessedMediaResults eachMediaResult = mediaResults.get(k);
			
			// A null result means the file was stored without extracted details; its single entry
			// comes from the detail map instead.
			if(eachMediaResult == null)
			{
				//get imported media details. 
				//this happens when media was placed on the server without
				//extracting any information about it.
				Map <String, String> mediaDetails = mediasData.get(k);
				// The detail map's "url3" becomes the only resolution's file path, and "title"
				// becomes the file name.
				String url = mediaDetails.get("url3");
				String type = mediaDetails.get("type");
				String filename = mediaDetails.get("title");
				String filepath = "";
				// Source path stays an empty string unless the map has a "filePath" entry.
				if(mediaDetails.containsKey("filePath"))
				{
					//if the filepath is present then the media is stored outside of current root.
					//It is absolute path, not relative to MediaFileRootDir
					filepath = mediaDetails.get("filePath");
				}
				String format = mediaDetails.get("format");
				
				// A missing format falls back to "MISC" before conversion to the integer format
				// code.
				if(format == null)
				{
					format = "MISC";
				}
				
				int mediaType = ImageFile.getMediaTypeToInt(type);
				
				mediaInfo.accumulate("fileName", filename);
				mediaInfo.accumulate("srcFilepath", filepath);
				mediaInfo.accumulate("mediaType", mediaType);
				
				JSONArray resolutionList = new JSONArray();
				JSONObject resolutionInfo = new JSONObject();
				resolutionInfo.accumulate("filepath",url);
			
				resolutionInfo.accumulate("fileName", filename);
				resolutionInfo.accumulate("format", ImageFile.getFormatTypeToInt(format));
				// Width and height are -1 because no dimensions exist for this media; the size
				// value is a fixed 2.
				resolutionInfo.accumulate("width", -1);
				resolutionInfo.accumulate("height", -1);
				resolutionInfo.accumulate("size", 2);
				resolutionList.add(resolutionInfo);
			
				mediaInfo.accumulate("mediaResolutions", resolutionList);
				
			}
			else
			{
				// For processed results the name and directory come from the source item's batch
				// element.
				mediaInfo.accumulate("fileName", 
						eachMediaResult.getSourceMediaItem().getImportElement().getMediaBatchElement().getSourceFilename());
				mediaInfo.accumulate("srcFilepath", 
						eachMediaResult.getSourceMediaItem().getImportElement().getMediaBatchElement().getSourceDirectory());
				mediaInfo.accumulate("mediaType", eachMediaResult.getMediaType());
				
				JSONArray resolutionList = new JSONArray();
				       
				// One resolution entry per generated resolution; its "size" is the resolution's
				// index i, matching the index convention used for ImageFile.
				for (int i = 0 ; i < eachMediaResult.getGeneratedResolutions().length ; i++)
				{
					JSONObject resolutionInfo = new JSONObject();
					resolutionInfo.accumulate("filepath",eachMediaResult.getGeneratedResolution(i).generatedFilepath);
				
					resolutionInfo.accumulate("fileName", eachMediaResult.getGeneratedResolution(i).filename);
					resolutionInfo.accumulate("format", eachMediaResult.getGeneratedResolution(i).format);
					resolutionInfo.accumulate("width", eachMediaResult.getGeneratedResolution(i).generatedDimensions.width);
					resolutionInfo.accumulate("height", eachMediaResult.getGeneratedResolution(i).generatedDimensions.height);
					resolutionInfo.accumulate("size", i);
					resolutionList.add(resolutionInfo);
				}
			
				mediaInfo.accumulate("mediaResolutions", resolutionList);
				
				// Summary tags are read from the end, so for a duplicate key the first tag in the
				// list wins.
				List metadataSummary = eachMediaResult.getSourceMediaItem().getMetaDataSummary();
				 
				if(metadataSummary != null && metadataSummary.size() > 0) 
				{
					JSONObject metadataJson = new JSONObject();
					                  
					for(int i= metadataSummary.size(); i > 0 ; i--)
					{
						Tag tag = (Tag) metadataSummary.get(i-1);  
						metadataJson.element(tag.getKey(), tag.getValue());            
					}
					if (!metadataJson.isEmpty()) 
					{
						mediaInfo.accumulate("metadataSummary", metadataJson.toString());   
					}
				}
				 
				List metadataFull= eachMediaResult.getSourceMediaItem().getMetaDataTagList();
					
				if (metadataFull != null && metadataFull.size() > 0) 
				{
					JSONObject metadataJson = new JSONObject();
		        	JSONObject metaExif = new JSONObject();
		        	JSONObject metaIptc= new JSONObject();
		        	JSONObject metaXmp= new JSONObject();
		        	            	   
		        	// Unlike the upload response, these per-type objects are keyed by Tag.getKey.
		        	// Backward iteration again keeps the first tag for a duplicate key.
		        	for(int i= metadataFull.size(); i > 0 ; i--) 
		        	{
		                  
		        		Tag tag = (Tag) metadataFull.get(i-1);
		        		if (tag.getInformationType().equals("EXIF")) 
		        		{
		        			metaExif.element(tag.getKey(), tag.getValue());
		        		} else if (tag.getInformationType().equals("IPTC")) 
		        		{
		        			metaIptc.element(tag.getKey(), tag.getValue());
		        		} else if (tag.getInformationType().equals("XMP")) 
		        		{
		        			metaXmp.element(tag.getKey(), tag.getValue());
		        		}
		        	}
		               
		        	if (!metaExif.isEmpty()) 
		        	{
		        		metadataJson.element("EXIF", metaExif);
		        	}
		        	if (!metaIptc.isEmpty()) 
		              {
		        		metadataJson.element("IPTC", metaIptc);
		              }
		        	if (!metaXmp.isEmpty()) 
		              {
		        		metadataJson.element("XMP", metaXmp);
		              }
		        	if (!metadataJson.isEmpty()) 
		              {
		        		mediaInfo.accumulate("metadata", metadataJson.toString());
		              }
				}
			}
			
			
			// Every result adds exactly one entry, so the output array has the same length and
			// order as mediaResults.
			mediaList.add(mediaInfo);
		}
		
		return mediaList;
		
	}

}
