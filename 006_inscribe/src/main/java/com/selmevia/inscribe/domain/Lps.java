/*
 * Builds and holds the storage path string for a batch: collection id text, then an optional user
 * id, then the batch id, joined by slashes and capped at 255 characters. The computed constructors
 * and the three-argument setter all build the path with constructLpsValue; the single-string
 * constructor and setter store text as given.
 */
package com.selmevia.inscribe.domain;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "lps")
public class Lps implements Serializable{
	private String lpsValue;
	private final static int MAX_LPS_LENGTH = 255;

	public Lps() {
		 
	}
	
	public Lps(String lpsValue) {
		this.lpsValue = lpsValue;
	}
	
	public Lps(Collection collection,long userId, long batchId) {
		lpsValue = constructLpsValue(collection.getId(), userId, batchId);
	}
	
	public Lps(LunaCollectionId lcId,long userId, long batchId) {
		this.lpsValue = constructLpsValue(lcId, userId, batchId);
	}
	
	public String getLpsValue() {
		return lpsValue;
	}

	public void setLpsValue(String lpsValue) {
		this.lpsValue = lpsValue;
	}	
	
	public void setLpsValue(Collection collection,long userId, long batchId) {
		this.lpsValue = constructLpsValue(collection.getId(), userId, batchId);
	}
	
	public String constructLpsValue(LunaCollectionId lcId,long userId, long batchId) {
		String lpsValue = batchId+"";
		String triplet = lcId.toString();
		// if this is not a valid collection id and userId is specified base 
		// the path on the userId instead.
		if(lcId.isValidCollection() == false && userId > 0) {
			lpsValue = userId+"/"+batchId;
		}
		
		int idLength = lpsValue.length();		
		// The collection text is cut so the whole path fits in 255 characters. For example, batch
		// 42 gives "42", leaving 255 - 3 = 252 characters; a 300-character collection text is cut
		// to 252, and the result is exactly 255 long.
		if (triplet.length() > MAX_LPS_LENGTH - (idLength + 1)) {
			String collPrefix = triplet.substring(0, (MAX_LPS_LENGTH - (idLength + 1)));
			lpsValue = collPrefix+'/'+lpsValue;
		} else {
			lpsValue = triplet+'/'+lpsValue;
		}
		
		return lpsValue;
	}
}
