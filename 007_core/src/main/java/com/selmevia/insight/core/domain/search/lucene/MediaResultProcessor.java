/*
 * Turns search hits into a LuceneSearchResult of LuceneMediaResult attribute maps, from one of
 * three sources: Lucene Documents, a SolrDocumentList paired with MediaCollections, or a plain
 * list of SolrDocuments. For Lucene Documents, only stored fields are copied, and each value
 * passes through getProperValue. getProperValue rewrites configured delimiters to ", " and yields
 * an empty string when no delimiters are set. For a SolrDocumentList, each hit is also copied into
 * a PublisherMedia. When the hit's mediaCollectionId matches a supplied collection, ordered
 * MediaFieldValues are attached and the total hit count is recorded.
 */
package com.selmevia.insight.core.domain.search.lucene;

import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaFieldValue;
import com.selmevia.insight.core.lucene.LuceneResultProcessor;
import com.selmevia.insight.core.utils.MediaFieldUtils;
import com.selmevia.insight.core.utils.ParsingUtils;
import com.selmevia.publisher.common.domain.PublisherMedia;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;

public class MediaResultProcessor implements LuceneResultProcessor {
	
	/**
	 * Text put in place of every delimiter match found by getProperValue.
	 */
	protected static final String SEPERATOR = ", ";
	/**
	 * Patterns handed to ParsingUtils.regxReplaceWith; while this is null or empty, getProperValue
	 * returns an empty string for every value.
	 */
	protected  List<String> valueDelimeter;
	
	 public MediaResultProcessor() {		 
		 
	 }
	
	 public MediaResultProcessor(List<String> valueDelimeter) {
		this();		 
		this.setValueDelimeter(valueDelimeter);
	 }
	 
	public LuceneSearchResult process(List<Document> docs) {
		LuceneSearchResult results =  new LuceneSearchResult();

		if (CollectionUtils.isNotEmpty(docs)) {
			for (Document doc: docs) {
				if (doc != null) {
					LuceneMediaResult result = new LuceneMediaResult();
					// Fields are walked by index and cast to Field; unstored fields are skipped
					// because they carry no value to return.
					for (int f=0;f<doc.getFields().size();f++) {
						Field field = (Field) doc.getFields().get(f);
						if (field.isStored()) {
							// doc.get returns the first stored value for a name, so a name stored
							// several times puts that first value once per occurrence.
							result.putAttribute(new String(field.name()), getProperValue(doc.get(field.name())));
						}
					}
					results.add(result);
				}
			}
		}
		return results;
	}	
	
	
	public LuceneSearchResult processSolrDocumentList(SolrDocumentList docs, List<MediaCollection> mcs) {
		LuceneSearchResult results =  new LuceneSearchResult();
		
		// The pattern writes a literal 'Z', so the zone is forced to UTC below to make the suffix
		// true; a Date at noon UTC prints as "...T12:00:00Z".
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		if (docs != null && docs.size() > 0) {
			for (int i = 0; i < docs.size(); i++) {
				SolrDocument doc = docs.get(i);
				PublisherMedia pm = new PublisherMedia();
				
				// Runs before the null check on doc; prepareSerialization returns early on a null
				// or empty doc, leaving pm without fields.
				prepareSerialization(pm, doc);
				
				String collId = pm.getMediaCollectionId();
				MediaCollection thisCollection = null;
				// Linear search by id; mcs must be non-null, and when no id matches,
				// thisCollection stays null and no field values are attached.
				for(MediaCollection mc : mcs){
					if (mc.getId().equals(collId)){
						thisCollection = mc;
						break;
					}
				}
	
				if (doc != null) {
					LuceneMediaResult result = new LuceneMediaResult();
					Collection<String> fieldNames =  doc.getFieldNames();
					for (String field : fieldNames) {
						if (doc.getFieldValue(field) != null) {
							Collection<Object> fvs = doc.getFieldValues(field);
							// getFieldValues covers multi-valued fields, so each value is
							// formatted and handed to putAttribute in turn.
							for(Object fv : fvs){
								String value = "";
								if (fv instanceof Date){
									df.setTimeZone(TimeZone.getTimeZone("UTC"));
									value =  df.format((Date)fv);
								}else{
									value = fv.toString();
								}
								result.putAttribute(field, value);
							}
							
						}
					}
					
					// fieldValues is only replaced when a collection matched; otherwise it keeps
					// whatever LuceneMediaResult starts with.
					if (thisCollection != null){
						List<MediaFieldValue> mfvs = MediaFieldUtils.getOrderedMediaFieldValues(pm, thisCollection);
						result.fieldValues = new ArrayList<MediaFieldValue>();
						result.fieldValues.addAll(mfvs);
					}
					
					results.add(result);
				}
			}
			// getNumFound counts every match of the query, not just the documents in this list, so
			// it can exceed the number of results added; nothing is set for an empty list.
			results.setTotalNumberOfResults(docs.getNumFound());
		}
		return results;
	}	
	
	public LuceneSearchResult processSolrDocuments(List<SolrDocument> docs) {
		LuceneSearchResult results =  new LuceneSearchResult();
		
		if (docs != null && docs.size() > 0) {
			for (int i = 0; i < docs.size(); i++) {
				SolrDocument doc = docs.get(i);
				if (doc != null) {
					LuceneMediaResult result = new LuceneMediaResult();
					Collection<String> fieldNames =  doc.getFieldNames();
					for (String field : fieldNames) {
						if (doc.getFieldValue(field) != null) {
							// Unlike processSolrDocumentList, only the first value of each field
							// is taken, and Dates are rendered with String.valueOf rather than the
							// UTC pattern.
							result.putAttribute(field, String.valueOf(doc.getFieldValue(field)));
						}
					}
					results.add(result);
				}
			}
		}
		return results;
	}	

	 protected String getProperValue(String value) {
		String toReturn = StringUtils.EMPTY;

		if (StringUtils.isNotEmpty( value) && CollectionUtils.isNotEmpty( valueDelimeter)) {
			// Both a non-empty value and at least one delimiter are required; otherwise the empty
			// string set above is returned.
			toReturn = ParsingUtils.regxReplaceWith( value, valueDelimeter, MediaResultProcessor.SEPERATOR);
		}
		return toReturn;		
	 }
	 
		/**
		 * Fills the PublisherMedia with the serializable fields of the solr doc
		 * @param m
		 * @param sDoc
		 */
		protected void prepareSerialization(PublisherMedia m, SolrDocument sDoc) {
			if (sDoc == null || sDoc.size() == 0)
				return;
			
			/* TODO need to add field type */
			Collection<String> names = sDoc.getFieldNames();
			for(String fieldName : names){
				// Only names that PublisherMedia accepts as serializable are copied, each with the
				// first value from getFieldValue.
				if (PublisherMedia.isSerializableFields(fieldName)){
					m.addField(fieldName, sDoc.getFieldValue(fieldName));
				}
			}
		}
	 

		public List<String> getValueDelimeter() {
			return valueDelimeter;
		}

		/**
		 * Stores the given list reference; the same list is read by getProperValue on every call.
		 */
		public void setValueDelimeter(List<String> valueDelimeter) {
			this.valueDelimeter = valueDelimeter;
		}
	 
	 
	
}
