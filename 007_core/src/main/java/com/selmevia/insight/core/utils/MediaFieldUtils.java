/*
 * Turns one PublisherMedia record's named field values into a list of MediaFieldValue objects
 * ordered for display within one MediaCollection. getOrderedMediaFieldValues resolves each name to
 * a MediaField through constructMediaField and getMediaField, and puts plain and media-metadata
 * values into a sorted list. It sends hierarchical entity values into a nested level map through
 * constructEntityFieldValues. getEntityFields then flattens that map into one list ordered by
 * display order, and addEntityFields splices that list into the sorted plain list. Field lookup
 * matches the collection's institution id, its unique collection id and a case-insensitive name.
 */
package com.selmevia.insight.core.utils;

import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.FieldValue;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.domain.MediaFieldValue;
import com.selmevia.publisher.common.domain.PublisherMedia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * Static utility methods for getting correctly ordered Field metadata
 *
 */
public class MediaFieldUtils
{

	private static final boolean allowUnknowMediaFields = false;

    /**
     * Get the ordered List of MediaFieldValues for a given collection and mediaItem
     * 
     */
    public static List<MediaFieldValue> getOrderedMediaFieldValues(PublisherMedia pm, MediaCollection mc) {
        
        // Stays empty and is returned as is when the collection is null; otherwise pm must be
        // non-null, since its field names are read at once.
        List<MediaFieldValue> toReturn = new ArrayList<MediaFieldValue>();
        if (mc != null) {
            
            Set<String> fieldNameSet = pm.getFieldNames();
            List<String> fieldValueList = null;
            String fieldName = null;
            String fieldValue = null;
            MediaField mediaField = null;
            MediaFieldValue mediaFieldValue = null;
            String hierarchyStr = null;
            // Level map for entity values: keys are level numbers as strings, and each list holds
            // that level's MediaFieldValues plus at most one nested map for deeper levels;
            // constructEntityFieldValues builds it and getEntityFields flattens it after the loop.
            Map<String, List<?>> entityFieldValues = new HashMap<String, List<?>>();
            String thisFieldName = null;
            Iterator<String> fieldNamesIter = null;
            for (Iterator<String> iter = fieldNameSet.iterator(); iter.hasNext();) {
                fieldName = iter.next();
                if (fieldName != null) {
                    mediaField = MediaFieldUtils.constructMediaField(mc, fieldName, pm);

                    // either the field doesn't exist, or it is not returned by
                    // the search
                    if (mediaField != null && mediaField.getDisplayOrder() >= 0) {
                        fieldValue = null;
                        // entity field: collect the values of every hierarchical
                        // field belonging to this parent field
                        if (mediaField.getParentName() != null && !fieldName.startsWith("_luna_media_")
                                && !fieldName.startsWith("_luna_display_entity_")) {
                            // Rescans the whole name set for child names built as
                            // "_luna_display_entity_" + fieldName + "_#", taking them in whatever
                            // order the set yields.
                            fieldNamesIter = fieldNameSet.iterator();
                            while (fieldNamesIter.hasNext()) {
                                thisFieldName = (String) fieldNamesIter.next();
                                if (thisFieldName.startsWith("_luna_display_entity_" + fieldName + "_#")) {
                                    fieldValueList = pm.getFieldValueList(thisFieldName);
                                    // A list of more than one value produces one MediaFieldValue
                                    // per value, all filed under the same hierarchy path.
                                    if (fieldValueList != null && fieldValueList.size() > 1) {
                                        // handle the children here
                                        for (int j = 0; j < fieldValueList.size(); ++j) {
                                            String value = (String) fieldValueList.get(j);
                                            mediaFieldValue = new MediaFieldValue(mediaField, value);
                                            // Keeps what follows the prefix, the parent name and
                                            // the joining underscore, so hierarchyStr starts with
                                            // "#": for parent "Creator" and child
                                            // "_luna_display_entity_Creator_#2#1" it is "#2#1".
                                            hierarchyStr = thisFieldName
                                                    .substring(thisFieldName.indexOf("_luna_display_entity_")
                                                            + "_luna_display_entity_".length() + fieldName.length() + 1);
                                            constructEntityFieldValues(hierarchyStr, mediaFieldValue, entityFieldValues);
                                        }
                                    }
                                    else {
                                        // A child whose value list is null or has one entry goes
                                        // through getFieldValue instead; unlike the plain branch,
                                        // a null value is still wrapped and stored here.
                                        fieldValue = pm.getFieldValue(thisFieldName);
                                        mediaFieldValue = new MediaFieldValue(mediaField, fieldValue);
                                        hierarchyStr = thisFieldName
                                                .substring(thisFieldName.indexOf("_luna_display_entity_")
                                                        + "_luna_display_entity_".length() + fieldName.length() + 1);
                                        constructEntityFieldValues(hierarchyStr, mediaFieldValue, entityFieldValues);
                                    }
                                }
                            }// end while
                        }// end if
                        else {
                            fieldValueList = pm.getFieldValueList(fieldName);
                            if (fieldValueList != null && fieldValueList.size() > 1) {
                                // added backwards so the values keep their order at the front of the list
                                for (int j = fieldValueList.size() - 1; j >= 0; --j) {
                                    String value = (String) fieldValueList.get(j);
                                    mediaFieldValue = new MediaFieldValue(mediaField, value);
                                    // Each insert at 0 shifts the earlier ones right, so values
                                    // [a, b, c] go in as c, b, a and end as [a, b, c, older
                                    // entries...].
                                    toReturn.add(0, mediaFieldValue);
                                }
                            }
                            else {
                                fieldValue = pm.getFieldValue(fieldName);
                                // For names outside "_luna_media_", constructMediaField returns
                                // the collection's own MediaField instance, so this order change
                                // stays on that shared instance.
                                if (fieldName.startsWith("_luna_collection")) {
                                    // this is the only field used from _luna_collection
                                    mediaField.setDisplayOrder(1);
                                }

                                // A field whose value is null adds nothing.
                                if (fieldValue != null) {
                                    mediaFieldValue = new MediaFieldValue(mediaField, fieldValue);
                                    toReturn.add(0, mediaFieldValue);
                                }
                            }
                        }// end else
                    }// end if mediaField != null
                }// end if fieldName != null
            }// end for
            // Sorts by MediaFieldValue's natural ordering; because Collections.sort is stable, the
            // front-insertion order above only decides ties.
            Collections.sort(toReturn);
            // Entity values are merged last, so addEntityFields can place them against the already
            // sorted plain list.
            addEntityFields(toReturn, getEntityFields(entityFieldValues));
        }
        return toReturn;
    }
    
    
	/*
	 * Builds up the Map of Field Values representing the entity field hierarchy.
	 */
	public static void constructEntityFieldValues( String hierarchyStr, MediaFieldValue _mediaFieldValue, Map<String, List<?>> _entityFieldValues ) {
		// hierarchyStr always starts with "#", so searching from index 1 finds the next level's
		// marker: "#2#1" gives 2 and "#1" gives -1.
		int indexOfNextLevel = hierarchyStr.indexOf( "#", 1 );
		int level = -1;
		
		// The digits between the leading "#" and the next one name this level: "#2#1" yields 2,
		// and the last segment "#1" yields 1; non-numeric text throws NumberFormatException.
		if ( indexOfNextLevel > 0 )
			level = Integer.parseInt( hierarchyStr.substring( 1, indexOfNextLevel ) );	
		else
			level = Integer.parseInt( hierarchyStr.substring( 1 ) );
		
		Object currentLevelValues = _entityFieldValues.get( String.valueOf(level) );
		
		if ( currentLevelValues == null ) {
			// Object because the list holds both field values and nested maps
			currentLevelValues = new ArrayList<Object>();
			_entityFieldValues.put( String.valueOf(level), (List<?>) currentLevelValues );
		}
		// Last segment: the value goes directly into this level's list.
		if ( indexOfNextLevel < 0 ) {
			((List<MediaFieldValue>) currentLevelValues).add( _mediaFieldValue );
		}
		else {
			Map<String, List<?>> subFields = null;
			int i = 0;
			
			// Finds the first entry that is not a MediaFieldValue; that entry is this level's
			// single nested map, which is reused so all deeper values for the level share it.
			for ( ; i < ((List<?>) currentLevelValues).size(); i ++ ) {
				if ( !(((List<?>) currentLevelValues).get(i) instanceof MediaFieldValue) )
					break;
			}
			if ( i < ((List<?>) currentLevelValues).size() && ((List<?>) currentLevelValues).get(i) instanceof Map )
				subFields = (Map<String, List<?>>) ((List<?>) currentLevelValues).get(i);
			
			if ( subFields == null ) {
				subFields = new HashMap<String, List<?>>();
				((List<Map<String, List<?>>>) currentLevelValues).add( subFields );
			}
			
			// Recurses on the remainder from its "#": "#2#1" continues as "#1" inside the nested
			// map, so the value ends up in map "2", then nested map "1".
			constructEntityFieldValues( hierarchyStr.substring(indexOfNextLevel), _mediaFieldValue, subFields );
		}
	}
	
	
	/*
	 * 	Return a sorted list of the entity fields found in a search result Map.
	 */
	 public static List<MediaFieldValue> getEntityFields( Map<String, List<?>> _entityFieldValues ) {
		List<MediaFieldValue> entityFields = new ArrayList<MediaFieldValue>();
		List<?> subFields;
		Object obj;
		int numberOfLevelsParsedThru = 0;
		// Counts the level keys that are present; the loop below stops after visiting that many.
		int levelSize = _entityFieldValues.size(); 
		int i = 0;
		int totalEntityFields = 0;
		int insertIndex, lastLevelsMaxIndex;
		
		// Walks keys "1", "2", ... in ascending order and skips absent numbers, so entries from
		// earlier levels come first in the result.
		while ( numberOfLevelsParsedThru < levelSize ) {
			subFields = _entityFieldValues.get( String.valueOf(i + 1) );
			// Both indexes start at the end of the earlier levels' entries, so placement below
			// only moves within this level's own stretch of the list.
			insertIndex = totalEntityFields;
			lastLevelsMaxIndex = totalEntityFields;
			
			if ( subFields != null ) {
				// Recursively parse any sub field values (nested entities)
				for ( int j = 0, n = subFields.size(); j < n; j++ ) {
					obj = subFields.get( j );
	
					if ( obj != null && obj instanceof Map ) {
						// Flattens the nested map recursively, then inserts the whole block as one
						// unit, placed by its first value's display order.
						List<MediaFieldValue> thisEntitySubFields = getEntityFields( (Map<String, List<?>>) obj );
						
						// adding the sub fields to the current entity fields list sorted by
						// displayOrder
						boolean positionFound = false;
						
						if ( totalEntityFields == 0 )
							positionFound = true;
							
						int displayOrder = thisEntitySubFields.get( 0 ).getField().getDisplayOrder();
						
						// Figuring out insert position
						while ( !positionFound && insertIndex < totalEntityFields ) {
							if ( displayOrder >= entityFields.get(insertIndex).getField().getDisplayOrder() ) {
								insertIndex++;
							}
							else
								positionFound = true;
						}
						if ( insertIndex >= totalEntityFields ) {
							entityFields.addAll( thisEntitySubFields );
						}
						else {
							entityFields.addAll( insertIndex, thisEntitySubFields );
						}
						
						totalEntityFields += thisEntitySubFields.size();
					}
				}
				
				// Second pass: this level's own values are placed after any nested block, each
				// among the entries already added for this level; insertIndex carries over from
				// the previous value instead of restarting.
				for ( int j = 0, n = subFields.size(); j < n; j++ ) {
					obj = subFields.get( j );
	
					if ( obj != null && obj instanceof MediaFieldValue ) {	
						boolean positionFound = false;
						
						if ( totalEntityFields == 0 )
							positionFound = true;
						
						int displayOrder = ((MediaFieldValue) obj).getField().getDisplayOrder();
						boolean alreadyIncremented = false;
						
						// Figuring out insert position
						while ( !positionFound && insertIndex < totalEntityFields ) {
							if ( displayOrder >= entityFields.get(insertIndex).getField().getDisplayOrder() ) {
								insertIndex++;
								alreadyIncremented = true;
							}
							else {
								int lastDisplayOrder = entityFields.get(insertIndex).getField().getDisplayOrder();
								
								// When the entry at insertIndex is higher, steps back (one extra
								// step if this search never advanced) over preceding entries that
								// stay above the new value, each no higher than the last one seen,
								// without crossing lastLevelsMaxIndex, then moves one forward.
								// Example: level values [A order 5, B order 3] on an empty list: A
								// goes in at 0; B sees 5, steps back to -1 and forward to 0,
								// giving [B, A].
								if ( insertIndex > 0 && !alreadyIncremented ) {
									insertIndex--;
								}
								while ( insertIndex >= 0 && insertIndex >= lastLevelsMaxIndex ) {
									if ( entityFields.get(insertIndex).getField().getDisplayOrder() <= lastDisplayOrder ) {
										if ( displayOrder < entityFields.get(insertIndex).getField().getDisplayOrder() ) {
											lastDisplayOrder = entityFields.get(insertIndex).getField().getDisplayOrder();
											insertIndex--;
										}
										else
											break;
									}
									else
										break;
								}								
								insertIndex++;
								positionFound = true;
							}
						}
						if ( insertIndex >= totalEntityFields ) {
							// entity field
							entityFields.add( (MediaFieldValue) obj );
						}
						else {
							// entity field
							entityFields.add( insertIndex, (MediaFieldValue) obj );
						}
						// The count grows with each insert, so later searches in this level
						// include the value just placed.
						totalEntityFields++;
					}
				}
				
				// Only present levels count toward stopping, so keys "1" and "3" are both visited
				// despite the gap.
				numberOfLevelsParsedThru++;
			}
			
			i++;
			
		}
		
	
		return entityFields;
	}
	

	
	/*
	 * 	Adds entity search result fields list to the standard media field list and ensures that
	 * the order in which they are displayed is correct
	 */
	public static void addEntityFields( List<MediaFieldValue> mediaFieldList, List<MediaFieldValue> entityFields ) {
		if ( mediaFieldList == null ) {
			mediaFieldList = entityFields;
		}
		else if ( entityFields != null && !entityFields.isEmpty() ) {
			int i = 0;
			// entityIndex is the display order being placed, starting at the first entity field's
			// order; the entity list is expected in display order, as getEntityFields returns it.
			int entityIndex = entityFields.get( 0 ).getField().getDisplayOrder();
			int nextHigherMediaFieldsDisplayOrder = 0;
			MediaFieldValue thisField;
			Iterator<MediaFieldValue> entityFieldsIter = entityFields.iterator();
			boolean positionFound = false;
			int totalSimpleFields = mediaFieldList.size();
			
			while ( entityFieldsIter.hasNext() ) {
				// Scans only the leading run of DEFAULT-group fields, skipping those whose order
				// is not above entityIndex; the first higher one sets the bound for this batch.
				while ( !positionFound && i < totalSimpleFields && mediaFieldList.get( i ).getField().getFieldGrp() == MediaField.fieldGroupType.DEFAULT ) {
					if ( mediaFieldList.get(i).getField().getDisplayOrder() <= entityIndex ) {
						i++;
					}
					else {
						positionFound = true;
						nextHigherMediaFieldsDisplayOrder = mediaFieldList.get( i ).getField().getDisplayOrder();
					}
				}
				
				if ( positionFound ) {
					thisField = null;
					// Inserts entity fields at i in list order while they fit below that bound,
					// and removes each placed one from entityFields, so the caller's list is
					// emptied as fields are placed.
					while ( entityFieldsIter.hasNext() && entityIndex < nextHigherMediaFieldsDisplayOrder )
					{
						thisField = (MediaFieldValue) entityFieldsIter.next();
						
						if ( thisField.getField().getDisplayOrder() > nextHigherMediaFieldsDisplayOrder ) {
							// iterate over again
							entityFieldsIter = entityFields.iterator();
							break;
						}
						else
						{
							mediaFieldList.add( i++, thisField );
							totalSimpleFields += 1;
							entityFieldsIter.remove();
						}
					}
					
					// The next round rescans from the start, with entityIndex set to the last
					// field taken. Example: DEFAULT orders [1, 4, 9] and entity orders [2, 3] give
					// [1, 2, 3, 4, 9] in one batch.
					i = 0;
					entityIndex = thisField.getField().getDisplayOrder();
					positionFound = false;
				}
				else {
					// No higher DEFAULT field was found before the run ended, so all remaining
					// entity fields go in at i in their list order.
					while ( entityFieldsIter.hasNext() ) {
						mediaFieldList.add( i++, (MediaFieldValue) entityFieldsIter.next() );
						totalSimpleFields += 1;
						entityFieldsIter.remove();
					}
				}
			}
		}
	}

	
	/**
	 * Create a mediaField from a fieldName, using the mediaFields stored on the mediaCollection.  Takes pmedia so we can get the
	 * appropriate internal metadata fieldDisplayName.
	 * 
	 */
	public static MediaField constructMediaField(MediaCollection mc, String fieldName, PublisherMedia pm) 
	{
		MediaField toReturn = null;
		StringBuilder sb = new StringBuilder();
		
		// With no PublisherMedia the result is null; otherwise fieldName must be non-null, since
		// startsWith is called on it.
		if (pm != null) 
		{
		
			// Media metadata names are not looked up directly: the collection supplies one
			// template field per kind (MEDIA_EXIF, MEDIA_IPTC, MEDIA_XMP, MEDIA_CUSTOM), and a new
			// MediaField is built from it for each name.
			if ( fieldName.startsWith("_luna_media_")) {
				String fieldValue = pm.getFieldValue(fieldName);
				if (fieldValue == null) 
				{
					// A media name with no value on this record yields no field.
					return null;
				}
				MediaField mf = null;
				String displayName = null;
				MediaField.fieldGroupType mediaFieldGrp = null;	
				
				if ( fieldName.startsWith("_luna_media_exif_")) 
			    {
					// The display name is read from the record's matching display field, so
					// "_luna_media_exif_Model" reads "_luna_display_media_exif_Model"; it may be
					// null.
					displayName = pm.getFieldValue("_luna_display_media_exif_" 
							+ fieldName.substring("_luna_media_exif_".length()));
					mf = getMediaField(mc.getMediaFields(), "MEDIA_EXIF", mc);
					mediaFieldGrp = MediaField.fieldGroupType.MEDIA_EXIF;							
				} 
			    else if (fieldName.startsWith("_luna_media_iptc_")) 
			    {
			    	displayName = pm.getFieldValue("_luna_display_media_iptc_" 
			    			+ fieldName.substring("_luna_media_iptc_".length()));	
			    	mf =  getMediaField(mc.getMediaFields(), "MEDIA_IPTC", mc);
			    	mediaFieldGrp = MediaField.fieldGroupType.MEDIA_IPTC;
			    } 
			    else if (fieldName.startsWith("_luna_media_xmp_")) 
			    {
			    	displayName = pm.getFieldValue("_luna_display_media_xmp_" 
			    			+ fieldName.substring("_luna_media_xmp_".length()));	
			    	mf = getMediaField(mc.getMediaFields(), "MEDIA_XMP", mc);
			    	mediaFieldGrp = MediaField.fieldGroupType.MEDIA_XMP;
			    } 
			    else if (fieldName.startsWith("_luna_media_custom_")) 
			    {
					displayName = pm.getFieldValue("_luna_display_media_custom_" 
							+ fieldName.substring("_luna_media_custom_".length()));
					mf =  getMediaField(mc.getMediaFields(), "MEDIA_CUSTOM", mc);
					mediaFieldGrp = MediaField.fieldGroupType.MEDIA_CUSTOM;										
				} 
			
				// mf stays null for a "_luna_media_" name of no listed kind, or when the
				// collection lacks the template, and the method then returns null.
				if ( mf != null) 
				{
					toReturn = new MediaField();				
					toReturn.setFieldName(fieldName);
					toReturn.setFieldId(mf.getFieldId());				
					toReturn.setDisplayName(displayName);
					sb.append("fieldName = " + fieldName + "\n");				
					toReturn.setFieldGrp(mediaFieldGrp);
					toReturn.setParentName(mf.getParentName());
					// The display order is copied from the template, so every value of one kind
					// shares that kind's display order.
					toReturn.setDisplayOrder(mf.getDisplayOrder());
					toReturn.setSearchable(mf.isSearchable());
					toReturn.setInstitutionId(mc.getInstitutionId());
					sb.append("institutionId = " + mc.getInstitutionId() + "\n");
					// A collection id that is not a number becomes -1.
					toReturn.setCollectionId(NumberUtils.toInt(mc.getCollectionId(), -1));
					sb.append("collectionId = " + NumberUtils.toInt(mc.getCollectionId(), -1) + "\n");
					toReturn.setUniqueCollectionId(mc.getUniqueCollectionId());
					sb.append("uniqueCollectionId = " + mc.getUniqueCollectionId());
				} 
			}
			else 
			{
				// Other names resolve to the collection's own MediaField instance, not a copy.
				toReturn = getMediaField(mc.getMediaFields(), fieldName, mc);
			}		
		}
	    return toReturn;
	}
	
	/**
	 * Create a mediaField from a fieldMapping, using the mediaFields stored on the mediaCollection.
	 * If it's a cmsField our caller should be using the displayName instead.
	 * 
	 */
	public static MediaField constructMediaField(MediaCollection mc, FieldMapping fieldMapping) 
	{
	    MediaField toReturn = null;
	    StringBuilder sb = new StringBuilder();
	    
	    //should be a cms field, make it a mediafield
	    if (fieldMapping != null) {   
	        // Looks up the mapping's field name among the collection's fields; a null mapping or
	        // no match gives null.
	        toReturn = getMediaField(mc.getMediaFields(), fieldMapping.getFieldName(), mc);
	    }
	    
	    return toReturn;    
	}
	
	
	/**
	 * Create a mediaField from a fieldMapping or a mediaField, using the mediaFields stored on the mediaCollection.
	 * 
	 */
	public static MediaField constructMediaField(MediaCollection mc, FieldValue fieldValue) 
	{
		MediaField toReturn = null;
		
		if (fieldValue != null ) {
			if (fieldValue.getField() != null) {
				String fname = "";
				// Uses the field name, or the display name when isFieldGroupName is set; the
				// assert below fails on that second path when assertions are enabled.
				if (!fieldValue.isFieldGroupName) {
					fname = fieldValue.getField().getFieldName();
				} else {
					fname = fieldValue.getField().getFieldDisplayName();
				}
				assert(!fieldValue.isFieldGroupName): " THERE is a field that uses fieldDisplay name because isFieldGroupName is true, fiele display name = " + fname + ", collection name = " + mc.getCollectionName();
				toReturn = getMediaField(mc.getMediaFields(), fname, mc);
			} else if (fieldValue.getFieldMapping() != null) {
				// With no field, falls back to the mapping; with neither, the result stays null.
				toReturn = constructMediaField(mc, fieldValue.getFieldMapping());
			}
		}
		return toReturn;
	}
	
	/**
	 * Returns the first field in list order whose institution id equals the collection's, whose
	 * unique collection id compares == to it, and whose name matches ignoring case; a null list, a
	 * null name or no match gives null, and null entries are skipped.
	 */
	public static MediaField getMediaField(List<MediaField> mediaFields, String fieldName, MediaCollection mc) {

		MediaField toReturn = null;

		if (mediaFields != null && fieldName != null)
		{	
		  for(MediaField mf : mediaFields) 
		  {
			  if (mf != null) {
				  if (mf.getInstitutionId().equals(mc.getInstitutionId())
					   && 
					  mf.getUniqueCollectionId() == mc.getUniqueCollectionId()
					  && 
					  StringUtils.equalsIgnoreCase(mf.getFieldName(), fieldName)) 
				  {	
					  toReturn = mf;
				      break;
				  }	
			  }
		  }
		}
		
		return toReturn;
	}
}
