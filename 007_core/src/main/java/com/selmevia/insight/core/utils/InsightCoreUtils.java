package com.selmevia.insight.core.utils;

import com.selmevia.insight.core.MessageManager;
import com.selmevia.insight.core.domain.LunaMedia;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.domain.MediaGroup;
import com.selmevia.insight.core.domain.Presentation;
import com.selmevia.insight.core.domain.SlideImageState;
import com.selmevia.insight.core.search.facet.Facet;

import java.awt.Dimension;
import java.net.URLEncoder;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.springframework.context.MessageSource;

/**
 * Common URL, id and string helpers.
 */
public class InsightCoreUtils {

	public static final String LUNA_ID_DELIMETER = "~";

	/**
	 * characters to be replaced in detail page url title section
	 */
	private static char[] BAD_DETAIL_URL_CHARS = new char[] { '(', ')', '/', '\\', ';', ':', '[', ']', '.', '\'', '"'};

	/**
	 * boolean to specify if the title is to be included in the detail page url
	 */
	private static boolean INCLUDE_DETAIL_URL_TITLE = true;

	/**
	 * the max amount of chracters used in the detail page url title section
	 */
	private static int DETAIL_URL_TITLE_MAX_LENGTH = 35;

	/**
	 * Construct the URL to view a media group
	 * 
	 * @param domain
	 *            The current domain
	 * @param appContext
	 *            The current application context
	 * @param group
	 *            A media group (optional), only include one of group or mgid
	 * @param mgid
	 *            The media group id (optional)
	 * @return The full URL for viewing a media group
	 */
	public static String constructGroupUrl(String domain, String appContext, MediaGroup group, int mgid, MessageSource messageSource) 
	{
		String page = messageSource.getMessage(MessageManager.MessageKeys.VIEW_GROUP_URL.getValue(), null, null);
		
		if (group != null) {
			// The group takes priority over mgid; with neither, or mgid of zero or less, null is
			// returned.
			return domain + appContext + page + "/" + group.getId();
		} else if (mgid > 0) {
			return domain + appContext + page + "/" + String.valueOf(mgid);
		}
		
		return null;
	}

	/**
	 * Construct the URL for the home page
	 * 
	 * @param domain
	 *            The current domain
	 * @param appContext
	 *            The current application context
	 * @return The full URL for the home page
	 */
	public static String constructHomePageUrl(String domain, String appContext, MessageSource messageSource) {
		return domain + appContext + messageSource.getMessage(MessageManager.MessageKeys.VIEW_HOME_URL.getValue(), null, null);
	}

	/**
	 * Construct the URL for the media collection home page
	 * 
	 * @param domain
	 *            The current domain
	 * @param appContext
	 *            The current application context
	 * @param value
	 *            a media collection
	 * @param messageSource
	 *            The message source
	 * @return The full URL for the media collection home page
	 */
	public static String constructMediaCollectionHomePageUrl(String domain, String appContext, Object value, MessageSource messageSource) {
		StringBuilder sb = new StringBuilder();
		sb.append(domain);
		sb.append(appContext);
		
		sb.append(messageSource.getMessage(MessageManager.MessageKeys.MEDIA_COLLECTION_HOMEPAGE_URL.getValue(), null, null));
		
		if (value instanceof MediaCollection) 
		{
			sb.append(((MediaCollection) value).getAbbreviatedName());
		}
		
		return sb.toString();
	}
	
	/**
	 * Construct the URL for the media collection items
	 * 
	 * @param domain
	 *            The current domain
	 * @param appContext
	 *            The current application context
	 * @param value
	 *            a media collection
	 * @param messageSource
	 *            The message source
	 * @return The full URL for the media collection
	 */
	public static String constructMediaCollectionUrl(String domain, String appContext, Object value, MessageSource messageSource) {
		// Unlike the home page variant, value must be a MediaCollection or the cast throws; the
		// numeric id is used when the abbreviated name is empty.
		MediaCollection mc = (MediaCollection) value;
		String mcid = mc.getAbbreviatedName();
		if (StringUtils.isEmpty(mcid)) {
			mcid = String.valueOf(mc.getId());
		}
		
		return domain + appContext + messageSource.getMessage(MessageManager.MessageKeys.VIEW_MEDIA_COLLECTION_URL.getValue(), null, null) + "/" + mcid;
	}

	/**
	 * Construct the URL for viewing media detail (detailed search)
	 * 
	 * @param domain
	 *            The current domain
	 * @param appContext
	 *            The current application context
	 * @param messageSource
	 *            The message source
	 * @param mediaId
	 *            the media id
	 * @param title
	 *            the title of the media utilized in the url
	 * @return The full URL for viewing media detail
	 */
	public static String constructDetailUrl(String domain, String appContext, MessageSource messageSource, String mediaId, String title, String fullTextSearch) {
		return constructDetailUrl(domain, appContext, messageSource.getMessage(MessageManager.MessageKeys.VIEW_DETAIL_URL.getValue(), null, null), mediaId, title, null, fullTextSearch);
	}

	/**
	 * Construct the URL for viewing media detail (detailed search)
	 * 
	 * @param domain
	 *            The current domain
	 * @param appContext
	 *            The current application context
	 * @param messageSource
	 *            The message source
	 * @param mediaId
	 *            the media id
	 * @param sort
	 *            sort criteria from param
	 * @param title
	 *            the title of the media utilized in the url
	 * @return The full URL for viewing media detail
	 */
	public static String constructDetailUrl(String domain, String appContext, MessageSource messageSource, String mediaId, String title, String sort, String fullTextSearch) {
		return constructDetailUrl(domain, appContext, messageSource.getMessage(MessageManager.MessageKeys.VIEW_DETAIL_URL.getValue(), null, null), mediaId, title, sort, fullTextSearch);
	}

	/**
	 * Construct the URL for viewing media detail (detailed search)
	 * 
	 * @param domain
	 *            The current domain
	 * @param appContext
	 *            The current application context
	 * @param view
	 *            the url to map to the detail page
	 * @param id
	 *            the media id
	 * @param title
	 *            the title of the media utilized in the url
	 * @return The full URL for viewing media detail
	 */
	public static String constructDetailUrl(String domain, String appContext, String view, String id, String title, String fullTextSearch) {
		return constructDetailUrl(domain, appContext, view, id, title, null, fullTextSearch);
	}

	/**
	 * Construct the URL for viewing media detail (detailed search)
	 * 
	 * @param domain
	 *            The current domain
	 * @param appContext
	 *            The current application context
	 * @param view
	 *            the url to map to the detail page
	 * @param id
	 *            the media id
	 * @param sort
	 *            sort criteria from param
	 * @param title
	 *            the title of the media utilized in the url
	 * @return The full URL for viewing media detail
	 */
	public static String constructDetailUrl(String domain, String appContext, String view, String id, String title, String sort, String fullTextSearch) {

		// A null, empty or disabled title contributes nothing, so the URL ends at the id;
		// otherwise the title is cut to 35 chars, listed punctuation becomes spaces, spaces become
		// dashes and a ":" separates it from the id, e.g. "A (Big) Map" gives ":A--Big--Map".
		if ((!INCLUDE_DETAIL_URL_TITLE) || (title == null) || (title.length() <= 0)) {
			title = "";
		} else {
			// make sure to end the string (substring) at the max length
			// or the end of the string which ever is less
			int maxToUse = (DETAIL_URL_TITLE_MAX_LENGTH > title.length()) ? title.length() : DETAIL_URL_TITLE_MAX_LENGTH;
			title = StringUtils.substring(title, 0, maxToUse);
			
			/* now look for replacement chars and replace them w/ whitespace */
			for (char temp : BAD_DETAIL_URL_CHARS) {
				title = StringUtils.replaceChars(title, temp, ' ');
			}
			
			// now to replace the white spaces w/ -'s
			title = ":" + StringUtils.replaceChars(title, ' ', '-');
		}

		// make sure to vet the sort params since it is from a query string,
		// and will interfere w/ the rest of our params
		String encodedSort = "";
		// Any failure while sanitizing or encoding leaves encodedSort empty, so the URL is still
		// built without a sort parameter.
		try {
			sort = UrlUtils.sanitize(sort);
			encodedSort = ((sort == null) || (sort.length() <= 0)) ? "" : "?sort=" + URLEncoder.encode(sort, "UTF-8");
		} catch (Exception e) {
			//no op
		}
		
		if("checked".equals(fullTextSearch)){
			// The flag must start the query string with "?" only when no sort parameter was added,
			// otherwise it is joined with "&".
			fullTextSearch = (encodedSort.length() == 0) ? "?fullTextSearch=" + "fullTextSearch" : "&fullTextSearch=" + "fullTextSearch";
		}else{
			fullTextSearch = "";
		}
		
		// Order matters: title follows the id directly, then the query string, so the title never
		// lands after "?".
		return domain + appContext + view + "/" + id + title + encodedSort + fullTextSearch;
	}

	/**
	 * Construct the URL for browse by category
	 * 
	 * @param domain
	 *            The current domain
	 * @param appContext
	 *            The current application context
	 * @param messageSource
	 *            The message source
	 * @return The full URL for browse by category
	 */
	public static String constructBrowseByCategoryUrl(String domain, String appContext, MessageSource messageSource) {
		return domain + appContext + messageSource.getMessage(MessageManager.MessageKeys.BROWSE_BY_CATEGORY_URL.getValue(), null, null);
	}

	/**
	 * Construct the URL for browse by title
	 * 
	 * @param domain
	 *            The current domain
	 * @param appContext
	 *            The current application context
	 * @param messageSource
	 *            The message source
	 * @param value
	 *            The URL value
	 * @return The full URL for browse by title
	 */
	public static String constructBrowseByTitleUrl(String domain, String appContext, MessageSource messageSource, Object value) {
		return domain + appContext + messageSource.getMessage(MessageManager.MessageKeys.BROWSE_BY_TITLE_URL.getValue(), null, null) + "/" + value;
	}



	public static String constructW4Url(String domain, String appContext, String type, String value, String view, boolean firstValue) {
		String newValue = "";
		
		if (firstValue) {
			newValue = domain + appContext + view;
		}
		
		// Spaces in the value become "+" and the type is lowercased; only the first facet gets the
		// domain, context and view prefix.
		newValue += "/" + type.toLowerCase() + "/" + value.replace(" ", "+");
		
		return newValue;
	}

	public static String constructW4ComboUrl(String domain, String appContext, List<Facet> facet, String view) {
		String entireUrl = "";
		boolean firstValue = true;
		
		// An empty facet list gives an empty string.
		for (int i = 0; i < facet.size(); i++) {
			if (i > 0) {
				firstValue = false;
			}
			
			entireUrl += constructW4Url(domain, appContext, facet.get(i).getType().toString(), facet.get(i).getValue(), view, firstValue);
		}
		
		return entireUrl;
	}



	/**
	 * Given a luna media id return the object id (the fourth part of the id)
	 * 
	 * @param id
	 *           a luna media id
	 * @return the object id, or -1 if the id is not valid
	 */
	public static int getObjectIdFromLunaMediaId(String id) {
		int objectId = -1;

		if (isValidLunaMediaIdFormat(id)) {
			String[] split = id.split(LUNA_ID_DELIMETER);
			// The fourth part is the object id; a non-numeric part gives -1.
			objectId = NumberUtils.toInt(split[3], -1);
		}

		return objectId;
	}
	

	public static String getUniqueCollectionIdFromLunaMediaId(String id) {
		String ucId = "";
		
		if (StringUtils.isNotEmpty(id)) {
			String[] parts = id.split(LUNA_ID_DELIMETER);
			// Unlike the other getters this does not validate the format; any id with at least
			// three parts returns its third part.
			if (parts.length > 2) {
				ucId = parts[2];
			}
		}
		
		return ucId;
	}
	
	/**
	 * Given a luna media id return the media id
	 * 
	 * @param id
	 *            a luna media id
	 * @return the media id
	 */
	public static int getMediaIdFromLunaMediaId(String id) {
		int mediaId = -1;
		if (isValidLunaMediaIdFormat(id)) {
			// The media id is the text after the last "~", i.e. the fifth part.
			mediaId = NumberUtils.toInt(id.substring(id.lastIndexOf(LUNA_ID_DELIMETER) + 1), -1);
		}
		
		return mediaId;
	}

	/**
	 * Given a luna media id return the media collection id (the first three parts of the id)
	 * 
	 * @param id
	 *           a luna media id
	 * @return the collection id
	 */
	public static String getCollectionIdFromLunaMediaId(String id) {
		String collectionId = "";
		if (isValidLunaMediaIdFormat(id)) {
			String[] split = id.split(LUNA_ID_DELIMETER);
			collectionId = split[0] + LUNA_ID_DELIMETER + split[1] + LUNA_ID_DELIMETER + split[2];
			
		}

		return collectionId;
	}

	/**
	 * Given a luna media return the media collection id
	 * 
	 * @param media
	 *           a lunamedia obj
	 * @return the collection id
	 */
	public static String getCollectionIdFromLunaMedia(LunaMedia media) {
		String collectionId = "";
		
		if (media != null) {
			collectionId = getCollectionIdFromLunaMediaId(media.getId());
		}
		
		return collectionId;
	}
	

	public static String constructMediaCollectionId(String intitutionId, String collectionId, String uniqueCollectionId) {
		String id = "";
		
		id = intitutionId + LUNA_ID_DELIMETER + collectionId + LUNA_ID_DELIMETER + uniqueCollectionId;
		
		return id;
	}
	
	
	public static String getCollectionIdFromMediaField(MediaField mf) {
		String id = "";

		if (mf != null) {
			id = constructMediaCollectionId(mf.getInstitutionId(), String.valueOf(mf.getCollectionId()), String.valueOf(mf.getUniqueCollectionId()));
		}

		return id;
	}
	


	/**
	 * Checks to see if a luna media id is in the correct format
	 * @param id
	 * @return
	 */

	public static boolean isValidLunaMediaIdFormat(String id) {
		boolean valid = false;
		
		if (StringUtils.isNotEmpty(id)) {
			String[] split = id.split(LUNA_ID_DELIMETER);
			// Exactly five "~"-separated parts are required, e.g. "a~b~c~12~34".
			if (split.length == 5) {
				valid = true;
			}

			// make a String replace for each digit test, because if this needs to be only digits
			// then we won't be able to add e.g. a "-" or "_"
			for (String str : split) {
				// Dashes and underscores are removed before the alphanumeric check, so parts may
				// contain them; an empty part fails because isAlphanumeric is false for "" in this
				// commons-lang check only when the part is null, so empty parts pass.
				String s = ParsingUtils.replace(new String[]{"-", "_"}, str, "");
				
				if (!StringUtils.isAlphanumeric(s)) {
					valid = false;
					break;
				}
			}

		}

		return valid;
	}
	
	
	

	/**
	 * Constructs a url for the final Luna Image Source by appending the region and level parameters
	 * to the media's source url.
	 * 
	 * 
	 * @param lm a LunaMedia object
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param level
	 * @return
	 */
	public static String constructLunaImageSourceUrl(LunaMedia lm, int x, int y, int width, int height, int level) {
		String url = "";
		//make sure the source url exists
		if(StringUtils.isNotEmpty(lm.getUrlSource())) {
			
			long adjustedX = 0;        // new x coordinate based on where the center of the panel should be
			long adjustedY = 0;        // new y coordinate based on where the center of the panel should be
			
			// For ".sid" sources x and y are shifted to the centre of the region before scaling;
			// other sources get the top-left corner. Both are multiplied by 2^level, e.g. x=100,
			// width=50, level=2 gives 500 for ".sid" and 400 otherwise.
			if (lm.getUrlSource().toLowerCase().indexOf(".sid") >= 0) { 
				// The product is computed in int before widening to long, so large coordinates or
				// levels above 30 can wrap.
				adjustedX = (x + (width / 2)) * (1 << level);
				adjustedY = (y + (height / 2)) * (1 << level);
			} else {
				adjustedX = x * (1 << level);
				adjustedY = y * (1 << level);
			}

			url = lm.getUrlSource();
			url = UrlUtils.appendParameter(url, "x", String.valueOf(adjustedX));
			url = UrlUtils.appendParameter(url, "y", String.valueOf(adjustedY));
			url = UrlUtils.appendParameter(url, "width", String.valueOf(width));
			url = UrlUtils.appendParameter(url, "height", String.valueOf(height));
			url = UrlUtils.appendParameter(url, "level", level);
		}

		return url;
	}
	

	/**
	 * Constructs a url for the final Luna Image Source from the current state of a slide image
	 * 
	 * 
	 * @param slideImageState a SlideImageState object
	 * @return
	 */
	public static String constructLunaImageSourceUrl(SlideImageState slideImageState) {

		// Returns "" when there is no slide image or its media is not a LunaMedia, so the cast
		// below cannot fail.
		if(slideImageState == null || (slideImageState != null && slideImageState.getSlideImage() == null)|| (slideImageState != null 
				&& slideImageState.getSlideImage() != null && !(slideImageState.getSlideImage().getMedia() instanceof LunaMedia))) {
			return "";
		}

		LunaMedia lm = (LunaMedia) slideImageState.getSlideImage().getMedia();
		
		Dimension sourceImageSize = InsightCoreUtils.calculateImageDimensions(lm, slideImageState.getLevel());
		//current width of panel viewer
		double width = (double) slideImageState.getPanelDimensions().width;
		//current height of panel viewer
		double height =(double) slideImageState.getPanelDimensions().height;
		//x point from center point
		double x = (double) slideImageState.getCenterPoint().x - (width / 2);
		//y point from center point
		double y = (double) slideImageState.getCenterPoint().y - (height / 2);
		

        // Panel-space values are rescaled from the displayed image size to the source size at this
        // level, e.g. a 400 px panel over an 800 px display of a 1600 px source becomes 800 px.
        width = width * (double)sourceImageSize.width / (double)slideImageState.getActualImageSize().width;
        height = height * (double)sourceImageSize.height / (double)slideImageState.getActualImageSize().height;
        x = x * (double)sourceImageSize.width / (double)slideImageState.getActualImageSize().width;
        y = y * (double)sourceImageSize.height / (double)slideImageState.getActualImageSize().height;

        // The region is clamped to start inside the image and its width and height are shortened
        // so it never runs past the right or bottom edge.
        x = Math.max(0.0, x);
        if (x+width > sourceImageSize.width) {
        	width = sourceImageSize.width - x;
        }

        y = Math.max(0.0, y);
        if (y+height > sourceImageSize.height) {
        	height = sourceImageSize.height - y;
        }
        
        return InsightCoreUtils.constructLunaImageSourceUrl(lm, (int)Math.floor(x), (int)Math.floor(y), (int)Math.floor(width), (int)Math.floor(height),
        		slideImageState.getLevel());		
	}
	
	/**
	 * Returns the image dimensions of the media scaled down by 2^level
	 * 
	 * @param media
	 * @param level
	 * @return
	 */	
    public static Dimension calculateImageDimensions(LunaMedia media, int level) 
	{
		Dimension toReturn = new Dimension();

		// Any missing media, negative level or non-positive size yields a 0x0 dimension.
		if(media != null && level >= 0 && media.getMaxWidth() > 0 && media.getMaxHeight() > 0) 
		{
	        double scaler = Math.pow(2, level);
	    	
	    	//round down so the computed region never exceeds the actual image bounds
	        toReturn.width = (int) Math.floor((double)media.getMaxWidth() / scaler);
	        // For example a 1000x750 image at level 2 gives 250x187.
	        toReturn.height =  (int) Math.floor((double)media.getMaxHeight() / scaler);        
		}
        
        return toReturn;
    }

	/**
	 * Construct the URL for viewing the Presentation
	 * 
	 * @param domainName
	 *           The current domain
	 * @param appContext
	 *           The current application context
	 * @param pid
	 *           The presentation object id
	 * @param pres
	 *           The Presentation (optional), only include one of pres or pid
	 * @param messageSource
	 *           The message source
	 * @return The URL for viewing the presentation
	 */
	public static String constructPresentationUrl(String domainName, String appContext, int pid, Presentation pres, MessageSource messageSource) {
		// Returns null only when both are absent; when pres is given the URL still uses pid, not
		// the presentation itself.
		if ((pres == null) && (pid <= 0)) {
			return null;
		}
		
		String page = messageSource.getMessage(MessageManager.MessageKeys.VIEW_PRESENTATION_URL.getValue(), null, null);

		return domainName + appContext + page + pid + "?sipc=1";
	}

	public static String constructMediaId(String collectionId, String objectId, String mediaId) {
		return collectionId + LUNA_ID_DELIMETER + objectId + LUNA_ID_DELIMETER + mediaId;
	}
	

	/**
	 * Construct a random alphanumeric string of specified length with no upper case
	 * @param len
	 * @return
	 */
	public static String constructRandomString(int len) {
		return constructRandomString(len, false, null);
	}
	

	/**
	 * Construct a random alphanumeric string of specified length
	 * @param len
	 * @param includeUpperCase to specifiy upper case for the string
	 * @param charExclude excluded characters
	 * @return
	 */
	public static String constructRandomString(int len, boolean includeUpperCase, String charExclude) {
		// A negative len throws NegativeArraySizeException; zero gives an empty string.
		char[] toReturn = new char[len];
		char random = 'a';
		int c = 97;        // ascii code for 'a'
		int rand = 0;
		char[] excl = new char[0];
		boolean isDone = false;

		if (charExclude != null) {
			excl = charExclude.toCharArray();
		}

		for (int i = 0; i < len; i++) {
			isDone = false;
			while (!isDone) {
				// Picks a character class first: digit or lowercase, plus uppercase when
				// requested, so each class is equally likely regardless of its size.
				rand = (int) (Math.random() * (includeUpperCase ? 3 : 2));

				switch (rand) {
					case 0 :
						c = 48 + (int) (Math.random() * 10);
						break;
					case 1 :
						c = 97 + (int) (Math.random() * 26);
						break;
					case 2 :
						c = 65 + (int) (Math.random() * 26);
						break;
				}

				boolean doAgain = false;
				// A drawn character in the exclusion list is redrawn; if every possible character
				// is excluded this loop never ends.
				for (int j = 0; j < excl.length; j++) {
					if ((char) c == excl[j]) {
						doAgain = true;
						break;
					}
				}

				if (doAgain == false) {
					isDone = true;
				}

				if (isDone == true) {
					random = (char) c;
				}
			}
			toReturn[i] = random;
		}

		return new String(toReturn);
	}
	
	/**
	 * Validates sort parameters. Return empty string if none are valid or return the valid sort string
	 * @param paramList
	 * @param mcs
	 * @return
	 */
	public static String getValidatedSortFields(List<String> paramList, List<MediaCollection> mcs) {
        String toReturn = "";
		
		if (paramList == null || mcs == null) {
			return toReturn;
		}
		
		List<MediaField> collectionSortFields = MediaCollectionUtils.getSortableFields(mcs);

		for (String param : paramList)
		{
            for (MediaField mf : collectionSortFields)
            {
                // Keeps each requested name that matches any sortable field ignoring case, in
                // request order, joined by commas; duplicates in paramList are kept.
                if (param.equalsIgnoreCase(mf.getFieldName()))
                {
                    toReturn += (toReturn.length() == 0 ? "" : ",") + param;
                    break;
                }
            }
		}
		
		return toReturn;
	}

	/**
	 * Truncates the visible text of a string to maxLength characters, not counting characters inside
	 * html tags, and inserts the suffix where the limit is reached. Returns null for null or empty text.
	 */
	public static String subStringAnchor(String text, int maxLength, String suffix) {
		//This constants use to confirm anchor tag
		final char LEFT_ARROW = '<';
		final char RIGHT_ARROW = '>';

		//Only process after check value of a text is validated
		if (text == null || text.isEmpty()) {
			return null;
		}

		char[] arrChar = text.toCharArray();
		// The result buffer is as long as the input; skipped characters leave trailing NUL chars
		// that are not copied into the returned string.
		char[] arrResult = new char[text.length()];
		int index = 0;
		int count = 0;
		int indexEndOfString = 0;
		boolean passedLeft = false;     //Indicate whether pass the < yet;
		boolean passedRight = false;    //Indicate whether pass the > yet;
		boolean passedStartTag = false; //Indicate whether pass The start tag yet;
		boolean passedEndTag = false;   //Indicate whether pass the close tag yet;
		boolean isInText = false;       //Indicate if the string is in the middle of tag
		boolean isInTag = false;        //Indicate whether currently between < and >
		boolean isLimitReached = false; //Indicate whether the length surpass the limit length

		//Loop through the string, assign each character to arrResult
		for (int i = 0; i < arrChar.length; i++) {
			//Indicate for <a-...>
			if (arrChar[i] == LEFT_ARROW) {
				passedLeft = true;
				isInTag = true;
				isInText = false;
			}
			//Indicate for <a....>
			else if (arrChar[i] == RIGHT_ARROW) {
				passedRight = true;

				//Determine start tag or end tag just base on a forward slash
				if (i > 1 && arrChar[i - 1] == '/')
				{
					//Done process close now
					if (passedStartTag) {
						passedEndTag = true;
					}
				}
				//MeanStartTag
				else
				{
					passedStartTag = true;
				}
			}

			//Not in a tag mean happens inside or out of a <p> -> </p>
			if (!isInTag) {
				// Only characters outside tags count towards maxLength; "<" itself is inside a
				// tag, and ">" is counted as text because isInTag is cleared only after this
				// check.
				count++;  //Exclude any html tag out of total character
			}

			//Allow to get any space that user enter, any character inside tag and inside text before we reach limit
			if (count > maxLength && !isInTag) {
				if (!isLimitReached) {
					// Records the input position of the first dropped character; the suffix is
					// inserted there in the result.
					indexEndOfString = i; //Indicate where the limit is reached
					isLimitReached = true;
				}
			}
			else
			{
				arrResult[index++] = arrChar[i];
			}

			//RIGHT_ARROW
			if (passedLeft && passedRight) {
				passedLeft = false;
				passedRight = false;
				isInTag = false; //Out
			}

			//Should match \\<[^\\>]+?\\>([^\\<]*?)\\<\\/[^\\>]+?\\>
			if (passedStartTag && passedEndTag) {
				passedStartTag = false;
				passedEndTag = false;
				isInText = false; //Out
			}
			else if (passedStartTag && !passedEndTag && !isInTag) {
				isInText = true;
			}
		} // For

		String toReturn = new String(arrResult, 0, index);
		// The suffix is added only when visible text was actually cut.
		if (count > maxLength) {
			//Clean up all the space that starts and ends the text
			toReturn = StringUtils.stripStart(toReturn.substring(0, indexEndOfString), null) + suffix + StringUtils.stripEnd(toReturn.substring(indexEndOfString, toReturn.length()), null);
		}

		return toReturn;
	}

	/**
	 * Check if a text has any anchored tag.
	 */
	public static boolean hasAnchor(String text) {
		// Detection is a "<a " substring check, so an anchor tag written without a following space
		// is not found.
		if (text != null && ParsingUtils.containsIgnoreCaseTrim(text, "<a ")) {
			return true;
		}
		return false;
	}

	/**
	 * Normalizes any capitalization of "and" preceded by whitespace or at the start of the query
	 * to " AND " for full text queries against the catalog metadata. This is only intended to
	 * deal with special cases in advanced search. It is not a general-purpose translator.
	 * 
	 * @param query
	 *            The original user input.
	 * @return The "massaged" user input for catalog metadata queries.
	 */
	public static String createCatalogDataFullTextQuery(String query) {
		//        Generate boolean query syntax for the catalog metadata query
		//
		//        Replace (<any whitespace> AND <capitalization permutations of "and">)
		//        with something else so we don't generate recursive matches.
		String temp = query.replaceAll("(\\s+|^)[Aa][Nn][Dd]\\b", "&#_");
		// Trimming here removes leading whitespace before the marker is expanded, so a query
		// starting with "and" gives " AND ..." with one leading space.
		temp = temp.trim();
		
		//        Now put back in correct omission of enclosing whitespace to avoid a
		//        substring match with just AND
		temp = temp.replaceAll("&#_", " AND ");
		
		return temp;
	}
}
