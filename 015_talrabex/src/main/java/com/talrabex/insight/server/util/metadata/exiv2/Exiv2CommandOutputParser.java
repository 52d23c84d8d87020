/*
 * Turns text printed by an exiv2 run into a list of Exif or Iptc tags. parse splits the buffer
 * into lines and points the shared reader field at each line in turn; line() then reads that
 * line's fields in order through parseTo and value, which all consume the same reader. Lines that
 * throw are logged and skipped, so the result holds only lines that parsed, and is null when none
 * did.
 */
package com.talrabex.insight.server.util.metadata.exiv2;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.util.metadata.Exif;
import com.talrabex.insight.server.util.metadata.Iptc;
import com.talrabex.insight.server.util.metadata.Tag;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Exiv2CommandOutputParser class parses the output from the exiv2 program
 * and generates a List of Tag instances.
 **/ 
class Exiv2CommandOutputParser
{
	public static final String CANNOT_FIND_TAG_NAME = "Cannot find tag name.";
	public static final String INVALID_INFORMATION_TYPE = "Invalid Information Type";
	public static final String ERROR_AT_PARSING_METADATA = "Error at parsing metadata:";

	protected Reader reader = null;

	public List parse(String informationType, String bufferedString)throws Exception{
		Tag tag = null;
		List result = null;
		BufferedReader reader = new BufferedReader(new StringReader(bufferedString));
		String line = null;

		while((line = reader.readLine()) != null){
			try{
				// line() and its helpers read from this field, not from a parameter, so it must be
				// set before each call.
				this.reader = new StringReader(line);
				tag = line(informationType);
	
				if(result == null){
					result = new ArrayList();
				}
				result.add(tag);
			}catch(Exception e){
				debugOut("parse(String): " + ERROR_AT_PARSING_METADATA + " " + e.getMessage() + " " + line);
			}finally{
				// Runs even when line() throws, so each line's reader is closed before the field
				// is replaced.
				this.reader.close();
			}
		}
		return result;
	}

	public Tag line(String informationType)throws Exception{
		String groupName = null;
		String tagName = null;
		String type = null;
		String count = null;
		String value = null;

		Tag result = null;

		// the leading information type field is skipped
		if("Iptc".equals(informationType)){
			parseTo('.');
			debugOut("line(): informationType: " + informationType);
			groupName = parseTo('.');	
			debugOut("line(): groupName: " + groupName);
		}else if("Exif".equals(informationType)){
			// For "0x010f Image Make Ascii 9 Fuji", this drops "0x010f", and the fields that
			// follow come out as "Image", "Make", "Ascii", "9" and "Fuji".
			parseTo(' ');
			debugOut("line(): informationType: " + informationType);
			groupName = parseTo(' ');
			debugOut("line(): groupName: " + groupName);
		}else{
			throw new Exception(INVALID_INFORMATION_TYPE + " " + informationType);
		}

		tagName = tagName();
		debugOut("line(): tagName: " + tagName);

		// The key is rebuilt from the caller's type, so "Exif.Image.Make" comes out the same way
		// for both input layouts.
		String key = informationType + "." + groupName + "." + tagName;
		type = type();
		debugOut("line(): type: " + type);

		count = count();	
		debugOut("line(): count: " + count);
		value = value();
		debugOut("line(): value: " + value);

		if("Exif".equals(informationType)){
			result = new Exif();
		}else{
			result = new Iptc();
		}

		if(result != null){
			result.setTagName(tagName);
			result.setType(type);
			result.setValue(value);
			result.setKey(key);
		}

		return result;
	}

	protected String tagName()throws IOException{
		return parseTo(' ');
	}

	protected String type()throws IOException{
		return parseTo(' ');
	}	

	protected String count()throws IOException{
		return parseTo(' ');
	}

	public String parseTo(char delimiter)throws IOException{
		StringBuffer result = null;
		int c = 0;

		result = new StringBuffer();

		// a delimiter only ends the field once something has been read; spaces are never kept
		while((c = reader.read()) != -1){
			if(c == delimiter && result.length() > 0){
				break;
			}
			if(c != ' '){
				result.append((char)c);
			}
		}

		String resultToReturn = result.toString();

		if(resultToReturn != null){
			resultToReturn = resultToReturn.trim();
		}

		return resultToReturn;
	}

	protected String value()throws IOException{
		StringBuffer result = null;
		int c = 0;

		result = new StringBuffer();

		while((c = reader.read()) != -1){
			result.append((char)c);
		}

		String resultToReturn = result.toString();

		if(resultToReturn != null){
			resultToReturn = resultToReturn.trim();
		}

		return resultToReturn;
	}

	protected void debugOut(String message){
		Debug.debugOut("Exiv2CommandOutputParser: " + message);
	}
}
