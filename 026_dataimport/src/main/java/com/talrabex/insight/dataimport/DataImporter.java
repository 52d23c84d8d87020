/*
 * Runs the import from the command line. It loads configuration, creates an ImportSource from a
 * class name, lets the source add its own options and then read their values, and logs into
 * Insight. It then pulls batches from the source, and for each record it submits the record,
 * commits, polls the commit until done and reports success or failure back to the source by key.
 * Importing stops when a batch yields zero processed records. Settings come from the shared
 * Properties that DataImportUtilities.configure fills.
 */
package com.talrabex.insight.dataimport;

import com.talrabex.insight.dataimport.sources.ImportSource;
import com.talrabex.insight.sdk.api.LunaSession;
import com.talrabex.insight.sdk.api.content.LunaRecord;
import com.talrabex.insight.sdk.impl.api.content.LocalRecordService;
import com.talrabex.insight.sdk.service.LunaServicesFactory;
import com.talrabex.insight.sdk.service.local.AddRecordsTransactionResult;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;

/**
 * 
 * DataImporter imports records from an import source into Insight
 * 
 *
 */
public class DataImporter
{
	static Logger log = Logger.getLogger("com.talrabex.insight.dataimport.DataImporter");
	Properties props=null;
	String processid=ManagementFactory.getRuntimeMXBean().getName();
	private ImportSource is;

	/**
	 * @param is
	 */
	public DataImporter(ImportSource is) {
		// Keeps a reference to the shared Properties object, so keys that configure loaded into it
		// are seen here.
		props = DataImportUtilities.getProps();
		this.is = is; 
	}
	
	/**
	 * @param args
	 * 
	 * Main entry method for commandline
	 * 
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void main(String[] args) throws  FileNotFoundException, IOException {
		CommandLineParser parser = new GnuParser();
		Options options = new Options();
		options.addOption("propfile",true,"properties file for extended options");
		options.addOption("class", true, "classname for importer eg. com.talrabex.insight.dataimport.sources.FileImportSource (defailt)");
		
		String cls= "com.talrabex.insight.dataimport.sources.FileImportSource";
		
		ImportSource is = null;
		
		//parse arguments
		CommandLine line=null;
		// The third argument makes parsing stop at the first unrecognised token instead of
		// failing, so options for the source, which is not loaded yet, do not break this first
		// pass. As a result, propfile and class must come before any source option.
		try { line =parser.parse(options, args, true);} 
		catch(ParseException exp) { System.err.println("Parsing failed.  Reason: " + exp.getMessage());}
		
		if(line == null) {
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp("dataimport", options);
			System.exit(0);
		}
		
		//load properties
		String propsf=DataImportUtilities.DEFAULT_CONF_URL;
		if(line.hasOption("propfile")) {
			propsf=line.getOptionValue("propfile");
		}
		// propsf is opened as a URL, so -propfile needs a URL such as file:conf.properties, not a
		// bare path.
		DataImportUtilities.configure(propsf);
		
		//parse options
		try {
			if(line.hasOption("class")) {
				cls=line.getOptionValue("class");
			}
			
			log.info("using:"+cls);
			Class<?> importerClass = Class.forName(cls);
			is = (ImportSource) importerClass.newInstance();
			// This overload lets the source register its own options before the strict reparse
			// below; if that reparse fails, is is set to null so help is printed.
			is.init(options);
			line = parser.parse( options, args);
		} catch (ClassNotFoundException e) { e.printStackTrace();
		} catch (InstantiationException e) {  e.printStackTrace();
		} catch (IllegalAccessException e) {  e.printStackTrace();
		} catch (ParseException e)       {   e.printStackTrace(); is = null; }
		
		//print help if required
		if(is==null) {
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp("dataimport", options);
			System.exit(0);
		}
		// line holds the strict reparse, which includes the options the source added.
		is.init(line);
		DataImporter importer = new DataImporter(is);
		importer.processRecords();
	}
	
	/**
	 * @throws RemoteException
	 * 
	 * Process records
	 * 
	 */
    private void processRecords() throws RemoteException  {
        // A missing or non-numeric import.batchSize throws NumberFormatException here, before any
        // connection is made.
        int batchSize=new Integer(props.getProperty(DataImportUtilities.BATCH_SIZE_PROP));    
    	log.info("Establishing Connection with Insight");
        LunaSession session = LunaServicesFactory.newInstance().getLunaSessionService();
        String linkField = props.getProperty(DataImportUtilities.LINK_FIELD_PROP);
        LunaRecord recordService  = LunaServicesFactory.newInstance().getLunaRecordService();
        
        log.info("Logging In");
        log.debug(props.getProperty(DataImportUtilities.USER_SERVER_PROP)+" - "+props.getProperty(DataImportUtilities.USERNAME_PROP)+" - "+
                "********"+" - "+props.getProperty(DataImportUtilities.IID_PROP)+" - "+
                props.getProperty(DataImportUtilities.CID_PROP)+" - "+props.getProperty(DataImportUtilities.VCID_PROP));
        // The returned session key is passed to every record, commit and result call that follows.
        String sessionKey= session.loginToCollection(props.getProperty(DataImportUtilities.USER_SERVER_PROP),props.getProperty(DataImportUtilities.USERNAME_PROP),
        		props.getProperty(DataImportUtilities.PASSWORD_PROP), props.getProperty(DataImportUtilities.IID_PROP),props.getProperty(DataImportUtilities.CID_PROP),
        		props.getProperty(DataImportUtilities.VCID_PROP));
        boolean hasMore=true;

        while(hasMore) {
            HashMap<String,String> batch=is.getBatch(batchSize);
            // processBatch counts records attempted, not committed, so batches whose commits all
            // fail keep the loop going. The loop ends on a null or empty batch, or when the first
            // record hits an exception outside the per-record handling.
            if(processBatch(batch,linkField,sessionKey,recordService)==0) hasMore=false;
        }
    }
    
	/**
	 * @param batch
	 * @param linkField
	 * @param sessionKey
	 * @param recordService
	 * @return
	 * 
	 * Process a batch of records
	 */
    public int  processBatch(HashMap<String,String> batch,String linkField,String sessionKey,LunaRecord recordService){
    	log.info("Getting Dataset");
        int count=0;
        if(batch == null || batch.isEmpty()) return count;

        String key="";
        try {
            Iterator<String> iter= batch.keySet().iterator();
            while(iter.hasNext()){
            	key = iter.next();
            	String data = batch.get(key);
            	log.debug(data);
            	log.info("processing record:"+key);

            	AddRecordsTransactionResult result=null;
            	try {    	  
            		// Text containing a closing recordList tag is sent as a list of records, and
            		// anything else as one record.
            		if(data.indexOf("</recordList>")!=-1)
                       recordService.processRecordList(sessionKey, data);
            		else  recordService.processRecord(sessionKey, data);

                     int commitID = recordService.commit(sessionKey);
                     // The cast needs the local implementation; a ClassCastException here leaves
                     // result null, so the record is marked failed.
                     result = ((LocalRecordService)recordService).getCommitResult(sessionKey, commitID);
                     // poll until the commit has finished
                     while(result.getStatus() != AddRecordsTransactionResult.STATUS_DONE) {
                         // Polls once per second; an interrupt is ignored and polling continues.
                         try{ Thread.sleep(1000); } catch (InterruptedException e) {  }
                         result = ((LocalRecordService)recordService).getCommitResult(sessionKey, commitID);
                     }
                } catch (Exception e) {  DataImportUtilities.logException(log,e); }
            	
                if(result!=null && result.getCommitResult() == AddRecordsTransactionResult.COMMIT_SUCCESS) {
            		log.info("COMMIT SUCCESSFUL\n\n");
            		is.markSuccess(key);
            	} else {
            		String msg="import failed";
            		if(result != null) { 
                		// The failure text passed to the source is "media import failed" only for
                		// COMMIT_MEDIA_FAILED; a null result or any other failure gives "import
                		// failed".
                		if(result.getCommitResult()==AddRecordsTransactionResult.COMMIT_MEDIA_FAILED) msg="media import failed";
            			log.error("commit failure:  status = " + result.getCommitResult());
                		log.error("message is: " + result.getCommitFailureMessage());
            		}
            		is.markFailed(key,msg);
            		log.error(msg);
            	}
                count++;         
            }
        } catch(Exception e) { 
        	// Marks only the key being processed when the error struck, or "" if none was read
        	// yet; records after it in the batch are not processed.
        	is.markFailed(key,"unknown exception");
        	DataImportUtilities.logException(log,e); 
        	e.printStackTrace();}
        
        log.info("CLOSING BATCH");
        // Called once per non-empty batch, even after an exception; a null or empty batch returns
        // before reaching it.
        is.markSuccess();
 
        return count;
    }
}
