package com.talrabex.insight.server.util.metadata.exiv2;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.util.Exec;
import com.talrabex.insight.server.util.metadata.Exif;
import com.talrabex.insight.server.util.metadata.Iptc;
import com.talrabex.insight.server.util.metadata.Tag;
import com.talrabex.insight.server.util.metadata.tool.MetadataTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
* Exiv2Exec class provides an interface to the command syntax provided by the execuatable "exiv2".
* One Exiv2Exec instance handles only one file.  When the filePath is set (setFile(String) method) and
* the tags are set (set(String, String, String) method), the update() method can be
* called to change the file.<b>
*<p>
*A new Exiv2Exec instance should be created.  Or to reuse the same instance, the init() method
* can be called to start fresh.  The init() method removes the tags in the instance. It does
* not change tags in an actual file on the file system.<p>
*<p>
* A string passed into the set (set(String, String, String) method) should not be escaped.
* For example, when the value of a tag to be set is "Happy 'Family'", it should be like the following.<p>
*<p>
*<code>
*<blockquote>
*String key = "Iptc.Application2.ObjectName";<p>
*String type = "String";<p>
*String value = "Happy 'Family'";<p>
*Exiv2Exec.set(key, type, value);
*</blockquote>
*</code>
*<p>
*The class passes the parameters to the Runtime.exec() as one parameter.  Different
* parameters should not be passed for the execuatable, each should be one parameter.<p>
*<p>
*When a file path does not start with a double-quote, the class adds a double-quote at the first-char
* of the path and adds a double-quote at the last-char of the path.<p>
*<p>
*The output from this class can be accessed through the getExec method.<p>
*<p>
*<b>Example:</b><p>
*<blockquote>
*String command = "H:/opt/ai/bin/exiv2.exe";<p>
*Exiv2Exec exiv2Exec = new Exiv2Exec(command);<p>
*exiv2Exec.readExifTags("H:/opt/ai/test/DSCF5206.JPG");<p>
*boolean result = exiv2Exec.deleteExifTags("H:/opt/ai/test/DSCF5206.JPG");<p>
*out.println("result: " + result);<p>
*<p>
*</blockquote>
**/
public class Exiv2Exec implements MetadataTool
{
	public static final String CHECK_FILE_PATH = "Check file path:";
	public static final String READ_EXIF_OPTION = "-pv";
	public static final String READ_IPTC_OPTION = "-pi";
	public static final String DELETE_ALL = "-da";
	public static final String DELETE_EXIF = "-de";	
	public static final String DELETE_IPTC = "-di";

	protected List tagList = null;
	protected String filePath = null;
	protected Exec exec = null;
	protected String command = null;
	private Map tagMap = null;
	
	public Exiv2Exec(){
		tagList = new ArrayList();
		tagMap = new HashMap();
		exec = new Exec();
	}	

	public Exiv2Exec(String command){
		this();
		this.command = command;
	}

	public void init(){
		// Only the kept tags and the file are reset; the command and exec stay as they are.
		tagList.removeAll(tagList);
		filePath = null;
		tagMap.clear();
	}

	public Exec getExec(){
		return exec;
	}

	public void setExec(Exec exec){
		this.exec = exec;
	}

	/**
	 * read adds to the kept tags and never clears them, so tags from an earlier read or set on
	 * this instance are copied too. Call init() first to copy only the source file's tags.
	 */
	public boolean copyAllTags(String sourceFilePath, String targetFilePath)throws Exception{
		boolean isCommandSuccessful = false;

		// retrieves the metadata that's read by exiv2
		// the tag is stored in tagList instance in Exiv2Exec instance
		try{
			this.read("Exif", sourceFilePath);
			this.read("Iptc", sourceFilePath);
	
			isCommandSuccessful = this.copyTags(targetFilePath);
		}catch(Exception e){
			debugOut("copyAllTags(String, String): " + e.getMessage());
			throw e;
		}

		return isCommandSuccessful;
	}

	public boolean copyTags(String targetFilePath)throws Exception{
		boolean isCommandSuccessful = false;

		targetFilePath = adjustFilePath(targetFilePath);

		List tagList = this.getTagList();	
	
		// An empty list throws here, whereas update runs with no -M arguments.
		if(tagList == null || tagList.size() == 0){
			throw new Exception("No tags were read.");
		}	

		String tagArguments = "";

		Iterator i = tagList.iterator();

		while(i.hasNext()){
		
			Tag tag = (Tag)i.next();

			String key = null;
			String type = null;
			String value = null;

			if(tag != null){
				key = tag.getKey();
				type = tag.getType();
				value = tag.getValue();

				if( key != null && key.length() > 0 && type != null && type.length() > 0 && value != null && value.length() > 0 ){
					String addString = null;
					addString = escapeQuotedArgument(value);

					// Each tag becomes its own -M "add ..." argument, in list order. Tags with an
					// empty key, type or value are skipped.
					tagArguments = tagArguments + " -M\"add " + key + " " + type + " " + addString +"\"";
				}
			}
		}

		String commandStr = null;
		commandStr = this.getCommand() + tagArguments + " " + targetFilePath;
		debugOut("copyTags(String, String, String): commandLine: " + commandStr);
		isCommandSuccessful = exec.exec(commandStr);
		debugOut("copyTags(String, String, String):  isCommandSuccessful: " + isCommandSuccessful);

		return isCommandSuccessful;
	}


	public boolean deleteAllTags(String filePath)throws Exception{
		boolean isCommandSuccessful = false;
		filePath = adjustFilePath(filePath);

		isCommandSuccessful = this.exec.exec(this.getCommand() + " " + DELETE_ALL + " " + filePath);
		debugOut("deleteAllTags(String): isCommandSuccessful: " + isCommandSuccessful);

		// Unlike deleteTags, this method does not clear the kept tags.
		if(isCommandSuccessful == true){  
			String outputStr = this.exec.getOutputString();
			debugOut("deleteAllTags(String): standard output: " + outputStr);
		}else{
			String errorMessage = this.exec.getErrorString();
			debugOut("deleteAllTags(String): errorMessage: " + errorMessage);
		}

		return isCommandSuccessful;
	}

	public boolean deleteExifTags(String filePath)throws Exception{
		return deleteTags(filePath, DELETE_EXIF);
	}

	public boolean deleteIptcTags(String filePath)throws Exception{
		return deleteTags(filePath, DELETE_IPTC);
	}

	protected boolean deleteTags(String filePath2, String option)throws Exception{

		boolean isCommandSuccessful = false;

		filePath2 = adjustFilePath(filePath2);

		isCommandSuccessful = this.exec.exec(this.getCommand() + " " + option + " " + filePath2);

		debugOut("deleteAllTags(String): isCommandSuccessful: " + isCommandSuccessful);

		if(isCommandSuccessful == true){  
			String outputStr = this.exec.getOutputString();
			debugOut("deleteTags(String): standard output: " + outputStr);
			// clear the tagMap which is a collection to read the tag result singly
			tagMap.clear(); 
			// clear the tagList which is a collection to read the tag result as a whole
			tagList.clear();
		}else{
			String errorMessage = this.exec.getErrorString();
			debugOut("deleteAllTags(String): errorMessage: " + errorMessage);

		}

		return isCommandSuccessful;
	}

	protected void debugOut(String message){
		Debug.debugOut("Exiv2Exec: " + message);
	}

	public Tag getTag(String key){
		Tag result = null;
		List tagList = null;

		Object obj = tagMap.get(key);

		if(obj != null && obj instanceof java.util.List){
			tagList = (List)obj;

			// This returns the first tag stored under the key, meaning the earliest read or set.
			// Later duplicates can only be reached through getTagList. A key that is not kept
			// gives null.
			obj = tagList.get(0);
			if(obj != null && obj instanceof com.talrabex.insight.server.util.metadata.Tag){
				result = (Tag)obj;
			}
		}

		return result;
	}

	// When there are more than one tags that have the same name, this method collects all of them.
	public java.util.List getTagList(){
		return tagList;
	}

	public String getType(String key){
 		String result = null;
 		Tag tag = getTag(key);  

 		if(tag != null){
 			result = tag.getType();
 		}        

		return result;
	}

	public String getValue(String key){
 		String result = null;
 		Tag tag = getTag(key);
 
 		if(tag != null){
  			result = tag.getValue();
 		}          

		return result;
	}

	/*
	* Reads the tags of the given information type ("Exif" or "Iptc") from the file and keeps them
	* in this instance.
	*/
	public boolean read(String informationType, String filePath2)throws Exception{

		boolean isCommandSuccessful = false;
		String option = null;

		// An unknown type throws before any command runs. If the command fails, nothing is kept
		// and false is returned.
		if("Exif".equals(informationType)){
			option = Exiv2Exec.READ_EXIF_OPTION;
		}else if("Iptc".equals(informationType)){
			option = Exiv2Exec.READ_IPTC_OPTION;
		}else{
			throw new Exception("Information Type does not exist: " + informationType);
		}

		filePath2 = adjustFilePath(filePath2);

		isCommandSuccessful = this.exec.exec(this.getCommand() + " " + option + " " + filePath2);

		debugOut("read(String, String): " + isCommandSuccessful);

		if(isCommandSuccessful == true){
			String outputStr = this.exec.getOutputString();
			debugOut("read(String, String): standard output: " + outputStr);
			Exiv2CommandOutputParser parser = new Exiv2CommandOutputParser();
			keepTagList(parser.parse(informationType, outputStr));
		}else{
			String errorMessage = this.exec.getErrorString();
			debugOut("read(String, String): errorMessage: " + errorMessage);
		}

		return isCommandSuccessful;
	}

	public boolean readExifTags(String filePath)throws Exception{
		return read("Exif", filePath);
	}

	public boolean readIptcTags(String filePath)throws Exception{
		return read("Iptc", filePath);
	}	

	/*
	* This method can be called multiple times to set more than one tags and then call update()
	 * to make the changes on the file.
	 *
	* @param key Key of the tag to be set
	* @param type Type of the tag to be set
	* @param value Value of the tag to be set
	* @see <a href="update()">update()</a>
	*/
	public void set(String key, String type, String value)throws Exception{

		if(key == null){
			throw new Exception("Key is not specified.");
		}

		if(value == null){
			throw new Exception("Value is not specified.");
		}
	
		Tag tag = null;

		// Only keys starting with "Exif." or "Iptc." are accepted; any other key throws. The type
		// is not checked and may be null.
		if(key.startsWith("Exif.")){
			tag = new Exif();
		}else if(key.startsWith("Iptc.")){
			tag = new Iptc();            
		}

		if(tag == null){
			throw new Exception("No tag found: " + "" + " " + key);
		}

		tag.setKey(key);
	  	tag.setType(type);	
		tag.setValue(value);
		tagList.add(tag);
		putTagInTagMap(tag); 
	}

	/*
	* Sets the file that update() writes the tags to.
	* @param filePath
	*/
	public void setFile(String filePath){
		this.filePath = filePath;
	}

	/**
	 * A method to write the tag(s) set inside this class instance to the image
	*/
	public boolean update()throws Exception{
		boolean isCommandSuccessful = false;

		if(filePath == null){
			throw new Exception(CHECK_FILE_PATH);
		}

		String path = adjustFilePath(filePath);

		if(tagList == null){
			throw new Exception("No tag(s) specified.");
		}

		String tagArguments = "";

		Iterator i = tagList.iterator();

		while(i.hasNext()){
			Tag tag = (Tag)i.next();

			String key = null;
			String type = null;
			String value = null;

			if(tag != null){
				key = tag.getKey();
				type = tag.getType();
				value = tag.getValue();

				// A tag passed to set with a null or empty type is skipped here without an error,
				// so it is never written.
				if( key != null && key.length() > 0 && type != null && type.length() > 0 && value != null && value.length() > 0 ){
					String addString = null;
					addString = escapeQuotedArgument(value);
					tagArguments = tagArguments + " -M\"set " + key + " " + type + " " + addString + "\"";
				}
			}
			debugOut("update(): " + tagArguments);
		}

		// With no usable tags the command runs with only the path.
		isCommandSuccessful = this.exec.exec(this.getCommand() + tagArguments + " " + path);
		debugOut("update(): isCommandSuccessful " + isCommandSuccessful);
		return isCommandSuccessful;
	}

	public void setCommand(String command){
		this.command = command;
	}
	
	public String getCommand(){
		return this.command;
	}

	protected void keepTagList(java.util.List tagList)throws Exception{

		if(this.tagList == null || tagList == null){
			return;
		}

		Object obj = null;
		Tag tag = null;

		Iterator i = tagList.iterator();

		while(i.hasNext()){
			tag = null;
			obj = i.next();

			// Null entries and entries that are not Tags are dropped. The rest are appended to the
			// tags already kept.
			if( (obj != null) && (obj instanceof com.talrabex.insight.server.util.metadata.Tag) ){
				tag = (com.talrabex.insight.server.util.metadata.Tag)obj;
				this.tagList.add(tag);
				putTagInTagMap(tag);
			}
		}
	}

	protected void putTagInTagMap(Tag tag){
		String key = tag.getKey();

		Object obj = tagMap.get(key);

		// Each key maps to a list in insertion order, so repeated keys are appended rather than
		// replaced.
		if(obj == null){
			List tagList = new ArrayList();
			tagList.add(tag);
			tagMap.put(key, tagList);
			debugOut("putTagInTagMap(Tag): Adding tag, key: " + key + " value: " + tag.getValue());
		}else{
			((List)obj).add(tag);
		}
	}

	protected String adjustFilePath(String filePath)throws Exception{
		String path = null;

		if(filePath == null){
			throw new Exception(CHECK_FILE_PATH);
		}

		// A path that already starts with a quote is used as it is. Otherwise "a b.jpg" is wrapped
		// as "\"a b.jpg\"", so spaces stay within one argument.
		if(filePath.startsWith("\"")){
			path = filePath;
		}else{
			path = "\"" + filePath + "\"";
		}

		return path;
	}

	// Escapes a value placed inside a double-quoted argument: double-quotes are escaped and
	// backslashes that precede a double-quote or the closing quote are doubled.
	private static String escapeQuotedArgument(String str){
		StringBuffer sb = new StringBuffer();
		int backslashes = 0;
		for(int n = 0; n < str.length(); n++){
			char c = str.charAt(n);
			if(c == '\\'){
				backslashes++;
				continue;
			}
			// A run of n backslashes before a quote becomes 2n+1: 2n give back the n literal
			// backslashes and one escapes the quote. Before any other character the run is kept at
			// n.
			int count = (c == '"') ? backslashes * 2 + 1 : backslashes;
			for(int k = 0; k < count; k++){
				sb.append('\\');
			}
			sb.append(c);
			backslashes = 0;
		}
		// Backslashes left at the end sit right before the closing quote that copyTags and update
		// add, so they are doubled.
		for(int k = 0; k < backslashes * 2; k++){
			sb.append('\\');
		}
		return sb.toString();
	}

	public static String escapeDoubleQuote(String str){
		String result = null;

		if(str != null){
			// The replacement string is the two characters \" because replaceAll treats
			// backslashes in its replacement specially, so a"b becomes a\"b. Backslashes are not
			// changed here, and null returns null.
			result = str.replaceAll("\"", "\\\\\"");
		}

		return result;
	}
	

}
