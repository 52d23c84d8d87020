/*
 * Builds, edits and parses URL strings for a web application. Query parameters are added, removed
 * and read by plain string search. Path segments after "who/", "what/", "where/" and "when/"
 * markers are collected into lists and rebuilt into slashed paths. appendParameter is the hub: it
 * strips an existing copy of the name, runs the value through decodeSanitizeForHtml (HTML
 * unescape, then decodeAndSanitize, then sanitize) and URL-encodes both parts, and removeParameter
 * and appendParameters feed each kept or request parameter back through it. Every method is static
 * and shares no state, and many call String methods on the url without a null check, so null there
 * throws NullPointerException.
 */
package com.selmevia.insight.core.utils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;
import org.owasp.esapi.ESAPI;

//TODO: split this into multiple classes: ParameterLib, W4Lib, UrlUtils, etc.
public class UrlUtils {

	/**
	 * Decodes the whole URL once, splits it on every '&' and '?', keeps the first piece as the
	 * base and re-adds each other piece unless ParsingUtils.startsWithIgnoreCaseTrim matches it
	 * against "name=". Example: "/p?a=1&b=2" with "a" gives "/p?b=2". Null input returns "", and
	 * when the name is absent the decoded URL is returned, not the original.
	 */
	public static String removeParameter(String url, String paramName) {
		String toReturn = "";
		if (url != null) {
			try {
				toReturn = URLDecoder.decode(url,"UTF-8");
				// The trailing "=" stops a name such as "id" from matching a piece that starts
				// "idx=".
				paramName += "=";
				if (toReturn.contains(paramName) ) {
					String[] split = toReturn.split("&|\\?");
					toReturn = split[0];
					for (int i = 1; i < split.length; i++) {
						String part = split[i];
						if (!ParsingUtils.startsWithIgnoreCaseTrim(part,paramName)) {
							String[] nameValue = part.split("=", 2);
							// Pieces with a value go through appendParameter, so their values are
							// re-decoded, filtered and re-encoded; pieces without '=' are added
							// raw, with '?' before the first and '&' after.
							toReturn = nameValue.length > 1 ? appendParameter(toReturn, nameValue[0], nameValue[1])
									: toReturn + (toReturn.contains("?") ? "&" : "?") + part;
						} 
					}
				}
			} catch (UnsupportedEncodingException e) {
				toReturn = url;
			}
		}
		return toReturn;
	}
	
	public static String appendParameter(String url, String paramName, int paramValue) {
		return appendParameter(url, paramName, String.valueOf(paramValue));
	}
	
	public static String appendParameter(String url, String paramName, boolean paramValue) {
		return appendParameter(url, paramName, String.valueOf(paramValue));
	}
	
	/**
	 * When url, name or value is null or empty, url is returned untouched.
	 */
	public static String appendParameter(String url, String paramName, String paramValue) {
		if(StringUtils.isNotEmpty(url) && StringUtils.isNotEmpty(paramName) && StringUtils.isNotEmpty(paramValue)) {
			// Removes an earlier copy of the same name (exact case) so the parameter is not
			// repeated.
			url = stripParameter(url, paramName);
			if(url.contains("?")) {
				url += "&";
			} else {
				url += "?";
			}
			try {
				// Unescaping, decoding and filtering first means an already-encoded value is not
				// encoded a second time.
				paramValue = decodeSanitizeForHtml(paramValue);
				// URLEncoder writes a space as '+', so only the value's '+' is turned into %20: "a
				// b" becomes "a+b", then "a%20b". A literal '+' was already encoded as %2B and is
				// left alone, while the name keeps '+' for spaces.
				url += URLEncoder.encode(paramName,"UTF-8") + "=" + URLEncoder.encode(paramValue,"UTF-8").replace("+", "%20");
			} catch (UnsupportedEncodingException e) {
				// On an encoding failure the whole url is replaced by this marker text.
				url = "UNABLE_TO_URLEncoder.encode";
			}
		}
		return url;
	}
	
	public static String appendParameters(String url, HttpServletRequest request) {
		return appendParameters(url, request, new String[]{});
	}
	
	/**
	 * Copies each request parameter whose key is not matched by ParsingUtils.equalsIgnoreCase
	 * against skipKeys onto url, using only the first value of a multi-valued parameter and
	 * skipping empty keys and values.
	 */
	public static String appendParameters(String url, HttpServletRequest request, String[] skipKeys) {
		if (StringUtils.isNotEmpty(url) && request != null) {
			@SuppressWarnings("unchecked") Iterator<String> i = request.getParameterMap().keySet().iterator();
			while (i.hasNext()) {
				String key = String.valueOf(i.next());
				if (!ParsingUtils.equalsIgnoreCase(key,skipKeys)) {
					String value = request.getParameter(key);
					if (!StringUtils.isEmpty(key) && !StringUtils.isEmpty(value)) {
						
						try{
							// If the value has a bad % escape, the key is already decoded when the
							// IllegalArgumentException handler runs, and the value is filtered
							// raw.
							key = URLDecoder.decode(key,"UTF-8");
							value = URLDecoder.decode(value,"UTF-8");
							key = sanitize(key);
							value = sanitize(value);
						} 
						catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						catch (IllegalArgumentException ire) {
							key = sanitize(key);
							value = sanitize(value);
						}	
						catch (Exception ex) {
							ex.printStackTrace();
						}
						// appendParameter decodes and filters the value once more before encoding
						// it.
						url = appendParameter(url, key, value); 
						
					}
				}
			}
		}
		return url;
	}
	
	
	
	public static String appendParameters(String url, HttpServletRequest request, List<String> skipKeys)
	{
		String toReturn = url;
		// A null list means no keys are skipped.
		String[] skip = new String[0];
		if (skipKeys != null)
			skip = skipKeys.toArray(skip);
		url = appendParameters(url, request, skip);
		return url;
	}
		
	/**
	 * Applies stripParameter once per name, in array order; a null array throws.
	 */
	public static String stripParameters(String url, String[] paramNames) {
		for (int i = 0; i < paramNames.length; i++)
			url = stripParameter(url, paramNames[i]);
			
		return url;
	}
	
	/**
	 * Removes one occurrence, preferring "?name=" over "&name=", and matches the name
	 * case-sensitively. Example: "/p?a=1&b=2" with "a" gives s1 "/p?" and s2 "a=1&b=2", so the
	 * result is "/p?b=2". For "/p?b=2&a=1" the trailing '&' of s1 is dropped, giving "/p?b=2".
	 */
	public static String stripParameter(String url, String paramName) {
		if (url.contains("?" + paramName + "=") || url.contains("&" + paramName + "=")) {
			String delim = url.contains("?" + paramName + "=") ? "?" : "&" ;
			String s1 =url.substring(0, url.indexOf(delim + paramName + "=") + 1);
			String s2 = url.substring(url.indexOf(delim + paramName + "=")+1);
			if (s2.indexOf("&") > -1)
				return s1 + s2.substring(s2.indexOf("&")+1);
			else
				return s1.substring(0, s1.length()-1);
		}
		return url;
	}
	/**
	 * This method looks for the parameter anywhere in the URL 
	 * and returns the value.
	 * 
	 * @param url
	 * @param paramName
	 * @return a String value of the parameter ; if not found ; return the empty string
	 */
	public static String getParameter(String url, String paramName) {
		// The value runs to the next '&' or to the end and is returned raw, not decoded. Example:
		// "/p?x=5&y=6" with "y" gives "6".
		if (url.contains("?" + paramName + "=") || url.contains("&" + paramName + "=")) {
			String delim = url.contains("?" + paramName + "=") ? "?" : "&" ;
			String s1 = url.substring(url.indexOf(delim + paramName + "=") + delim.length() + paramName.length() + 1);
			if (s1.contains("&"))
				s1 = s1.substring(0, s1.indexOf("&"));
			return s1;
		}
		return "";
	}

	/**
	 * Assumes URL is slash delimited, and returns the last value
	 * 
	 * @param url
	 * @return
	 */
	public static String parseLastValue(String url) {
		// split drops trailing empty strings, so "/a/b/" gives "b" and "/" gives an empty array
		// and so null, while "" gives "".
		String toReturn = null;
		if(url != null) {
			String[] uriParts = url.split("/");
			if(!ArrayUtils.isEmpty(uriParts)) {
				toReturn = uriParts[uriParts.length - 1];
			}
		}
		return toReturn;
	}

	public static int parseLastValueAsInt(String url, int defaultValue) {
		// A null or non-numeric last segment yields defaultValue.
		return NumberUtils.toInt(parseLastValue(url), defaultValue);
	}

	/**
	 * Takes the text after the first "who/", splits it on '/', decodes each segment, and collects
	 * segments until a "what", "where" or "when" marker, skipping empty ones, "who" and "showAll"
	 * in any case. Example: "/s/who/Ann/Bob/what/cat" gives [Ann, Bob].
	 */
	public static final ArrayList<String> getWhoListFromURL(String url) {
		ArrayList<String> who = new ArrayList<String>();
		if (url.contains("who/")) {
			String[] theRest = url.substring(url.indexOf("who/") + 4).split("/");
			try{
				for (int i = 0; i < theRest.length; i++) {
					// A decoding failure stops this loop partway, so earlier segments are decoded
					// and later ones stay raw.
					theRest[i] = URLDecoder.decode(theRest[i],"UTF-8");
				}
			}
			catch (UnsupportedEncodingException e) {
				url = "UNABLE_TO_URLDecoder.decode";
			}
			catch (IllegalArgumentException iae){
				//if it fails to decode, keep the values as they are
			}
			for (String s : theRest) {
				// Returning at the next marker keeps another dimension's values out of this list.
				if (s.equalsIgnoreCase("what") || s.equalsIgnoreCase("where") || s.equalsIgnoreCase("when")) {
					return who;
				} else if (!s.equalsIgnoreCase("who")) {
					if (s.length() != 0 && !s.equalsIgnoreCase("showAll")) {
						who.add(s);
					}
				}
			}
		}
		return who;
	}

	/**
	 * Same scan as getWhoListFromURL, starting after the first "what/" and stopping at "who",
	 * "where" or "when".
	 */
	public static final ArrayList<String> getWhatListFromURL(String url) {
		ArrayList<String> what = new ArrayList<String>();
		if (url.contains("what/")) {
			String[] theRest = url.substring(url.indexOf("what/") + 5).split("/");
			try{
				for (int i = 0; i < theRest.length; i++) {
					theRest[i] = URLDecoder.decode(theRest[i],"UTF-8");
				}
			}
			 catch (UnsupportedEncodingException e) {
				url = "UNABLE_TO_URLDecoder.decode";
			}
			catch (IllegalArgumentException iae){
				//if it fails to decode, keep the values as they are
			}
			for (String s : theRest) {
				if (s.equalsIgnoreCase("who") || s.equalsIgnoreCase("where") || s.equalsIgnoreCase("when")) {
					return what;
				} else if (!s.equalsIgnoreCase("what")) {
					if (s.length() != 0 && !s.equalsIgnoreCase("showAll")) {
						what.add(s);
					}
				}
			}
		}
		return what;
	}

	/**
	 * Same scan, starting after "when/" and stopping at "who", "where" or "what".
	 */
	public static final ArrayList<String> getWhenListFromURL(String url) {
		ArrayList<String> when = new ArrayList<String>();
		if (url.contains("when/")) {
			String[] theRest = url.substring(url.indexOf("when/") + 5).split("/");			try{
				for (int i = 0; i < theRest.length; i++) {
					theRest[i] = URLDecoder.decode(theRest[i],"UTF-8");
				}
			} catch (UnsupportedEncodingException e) {
				url = "UNABLE_TO_URLDecoder.decode";
			}
			catch (IllegalArgumentException iae){
				//if it fails to decode, keep the values as they are
			}
			for (String s : theRest) {
				if (s.equalsIgnoreCase("who") || s.equalsIgnoreCase("where") || s.equalsIgnoreCase("what")) {
					return when;
				} else if (!s.equalsIgnoreCase("when")) {
					if (s.length() != 0 && !s.equalsIgnoreCase("showAll")) {
						when.add(s);
					}
				}
			}
		}
		return when;
	}

	/**
	 * Same scan, starting after "where/" and stopping at "who", "when" or "what".
	 */
	public static final ArrayList<String> getWhereListFromURL(String url) {
		ArrayList<String> where = new ArrayList<String>();
		if (url.contains("where/")) {
			String[] theRest = url.substring(url.indexOf("where/") + 6).split("/");
			try{
				for (int i = 0; i < theRest.length; i++) {
					theRest[i] = URLDecoder.decode(theRest[i],"UTF-8");
				}
			} catch (UnsupportedEncodingException e) {
				url = "UNABLE_TO_URLDecoder.decode";
			}
			catch (IllegalArgumentException iae){
				//if it fails to decode, keep the values as they are
			}
			for (String s : theRest) {
				if (s.equalsIgnoreCase("who") || s.equalsIgnoreCase("when") || s.equalsIgnoreCase("what")) {
					return where;
				} else if (!s.equalsIgnoreCase("where")) {
					if (s.length() != 0 && !s.equalsIgnoreCase("showAll")) {
						where.add(s);
					}
				}
			}
		}
		return where;
	}


	public static String getCollectionFromURL(String url)
	{
		return getCollectionFromURL(url, null);
	}
	
	/**
	 * Custom prefix allows for support of different prefixes to order component
	 * i.e. /search/collection/216  and  /search/who/showAll/when/showAll/where/showAll/what/showAll/collection/216
	 * 
	 * @param url
	 * @param prefix
	 * @return
	 */
	public static String getCollectionFromURL(String url, String prefix) {
		// Decodes first, so a bad % escape throws IllegalArgumentException from here. The value is
		// the segment after the last occurrence of the prefix, or null if the prefix is absent;
		// "/search/collection/216" gives "216".
		try{
			url = URLDecoder.decode(url,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			url = "UNABLE_TO_URLDecoder.decode";
		}
		if (prefix == null)
			prefix = "collection/";
		
		String collection = null;
		if (url.contains(prefix)) {
			String[] theRest = url.substring(url.lastIndexOf(prefix) + prefix.length()).split("/");
			collection = theRest[0];
		}
		return collection;
	}

	/**
	 * Decodes once, extracts the four dimensions and the collection, rebuilds context + page + "/"
	 * + collection + slashed dimensions + query, then URL-encodes the whole string. Example:
	 * context "/app", page "/search", url "/x/who/Ann" gives "/app/search/who/Ann/" before the
	 * final encoding.
	 */
	public static final String getSearchFriendlyURL(String url, String context, String page) throws UnsupportedEncodingException {
		url = URLDecoder.decode(url,"UTF-8");
		ArrayList<String> who = getWhoListFromURL(url);
		ArrayList<String> what = getWhatListFromURL(url);
		ArrayList<String> where = getWhereListFromURL(url);
		ArrayList<String> when = getWhenListFromURL(url);
		String collection = getCollectionFromURL(url);
		collection = collection == null ? "" : collection + "/";
		String output = context + page + "/" + collection;
		output += createSlashedW4String(who, what, where, when)	+ UrlUtils.getParams(url);
		output = URLEncoder.encode(output,"UTF-8");
		return output;
	}

	public static final String getParams(String url) {
		// Returns from the first '?' inclusive to the end, or "" when there is none.
		return url.contains("?") ? url.substring(url.indexOf("?"), url.length()) : "";
	}

	/**
	 * Writes who, what, where, when in that order, each marker only when its list is non-empty,
	 * with every value followed by '/'. Each value is encoded twice, so "a b" becomes "a+b" and
	 * then "a%2Bb". All four lists must be non-null.
	 */
	public static final String createSlashedW4String(ArrayList<String> who,
			ArrayList<String> what, ArrayList<String> where, ArrayList<String> when) throws UnsupportedEncodingException {
		String output = "";
		if (who.size() > 0) {
			output += "who/";
		}
		for (String s : who) {
			
			s = URLEncoder.encode(s,"UTF-8");
			s = URLEncoder.encode(s,"UTF-8");
			output += s;
			output += "/";
		}
		if (what.size() > 0) {
			output += "what/";
		}
		for (String s : what) {
			s = URLEncoder.encode(s,"UTF-8");
			s = URLEncoder.encode(s,"UTF-8");
			output += s;
			output += "/";
		}
		if (where.size() > 0) {
			output += "where/";
		}
		for (String s : where) {
			s = URLEncoder.encode(s,"UTF-8");
			s = URLEncoder.encode(s,"UTF-8");
			output += s;
			output += "/";
		}
		if (when.size() > 0) {
			output += "when/";
		}
		for (String s : when) {
			s = URLEncoder.encode(s,"UTF-8");
			s = URLEncoder.encode(s,"UTF-8");
			output += s ;
			output += "/";
		}
		return output;
	}
	

	/**
	 * Drops '&'-separated pieces containing "q=" or "sort=" together with their leading '&'. The
	 * first piece has no leading '&' in the text, so it stays.
	 */
	public static final String getSlashedUrl(String url) {
		String[] split = url.split("&");
		for (int i = 0; i <= split.length -1; i++) {
			if (split[i].contains("q=") || split[i].contains("sort=")) {
				url = url.replace("&" + split[i], "");
			}
		}
		// Example: "/s?x=1&who=Ann" becomes "/s?x/1/who/Ann" here and "/s?x/1/who/Ann/" after the
		// slash check below.
		url = url.replace("=", "/").replace(" ", "+").replace(",", "%2c").replace(":", "%3a").replace("&who", "/who").replace("&what", "/what").replace("&where", "/where").replace("&when", "/when");
		if (!url.endsWith("/")) {
			url += "/";
		}
		return url;
	}

	/**
	 * Method that takes a url and removes all parameters and returns just the url
	 * @param url the url to remove parameters from
	 * @return the new url with no parameters
	 */
	public static final String stripAllParameters(String url) {
		// Cuts at the first '&', not '?', so "/p?a=1&b=2" gives "/p?a=1".
		return url.contains("&") ? url.substring(0, url.indexOf("&")) : url;
	}
	
	/**
	 * This method takes a mediaGroup response url, and transforms the string 
	 * 'mediaGroup?' to 'mediaGroup/'
	 * @param url
	 * @return a url with the mediaGroup appended with a '/' instead of '?'
	 */
	public static final String createSlashedURLForGroup(String url) {
		// Replaces the first '?' and the first '=' wherever they are: "/group?mediaGroupId=7"
		// becomes "/group/mediaGroupId/7".
		return url.replaceFirst("\\?", "/").replaceFirst("=", "/");
	}
	
	/**
	 * This method takes a url with a mediaGroup format such as 'mediaGroup/' 
	 * and replaces it with 'mediaGroup?'
	 * @param url
	 * @return a url with the mediaGroup appended with a '?' instead of '/'
	 */
	public static final String revertURLForGroup(String url) {
		// Reverses the slashed form: "/group/mediaGroupId/7" becomes "/group?mediaGroupId=7";
		// "\\?" in the replacement is a literal '?'.
		return url.replaceFirst("group/", "group\\?").replaceFirst("mediaGroupId/", "mediaGroupId=");
	}

	/**
	 * cleanupUrl first decodes a path sent fully encoded ("%2F..."), so the markers can be found;
	 * null input reaches the list parser and throws.
	 */
	public static final ArrayList<String> setupWho(String URI) {
		URI = UrlUtils.cleanupUrl(URI);
		return UrlUtils.getWhoListFromURL(URI);
	}
	
	public static final ArrayList<String> setupWhat(String URI) {
		URI = UrlUtils.cleanupUrl(URI);
		return UrlUtils.getWhatListFromURL(URI);
	}
	
	
	
	public static final ArrayList<String> setupWhere(String URI) {
		URI = UrlUtils.cleanupUrl(URI);
		return UrlUtils.getWhereListFromURL(URI);
	}
	
	
	public static final ArrayList<String> setupWhen(String URI) {
		
		URI = UrlUtils.cleanupUrl(URI);
		return UrlUtils.getWhenListFromURL(URI);
	}
	
	/**
	 * Cuts the url at ";jsessionid=", dropping everything after it, the query string included.
	 * Null returns "". If the exact lowercase text is absent, indexOf gives -1, substring throws,
	 * and the catch returns the url as it was.
	 */
	public static String removeJsessionParameter(String url) {
		String toReturn = "";
		if (url != null) {
			try {
				//Clean up jsession parameters!
				if (ParsingUtils.containsIgnoreCaseTrim(url, ";jsessionid="))
					url = url.substring(0, url.indexOf(";jsessionid="));
				toReturn = url;
			} catch (Exception e) {
				toReturn = url;
			}
		}
		return toReturn;
	}
	public static String forceHttp(String url)
	{
		// Only a leading "https:" is changed; the first "https" is that prefix.
		if (url != null && url.startsWith("https:"))
			url = url.replaceFirst("https", "http");
		return url;
	}
	
	public static String forceHttps(String url)
	{
		// "https:" does not start with "http:", so an https URL is left as it is.
		if (url != null && url.startsWith("http:"))
			url = url.replaceFirst("http", "https");
		return url;
	}
	
	public static String encodeReservedChar(String s)
	{
		// '%' is escaped first, so the '%' of the later escapes is not escaped again: "a/b" gives
		// "a%2Fb", not "a%252Fb".
		return s.replace("%", "%25").replace("/", "%2F").replace("?", "%3F");
	}
	
	public static String encodeForJavascript(String s)
	{
		return ESAPI.encoder().encodeForJavaScript(s);
	}
	public static String sanitize(String unsafe){
		 
		String[] blacklist = {"javascript:","background:url","<%00script>","onload=", "onunload=", 	"onclick=", "ondblclick=", "onmousedown=", "onmousemove=", 
				"onmouseout=", "onmouseover=", "onmouseup=", "onerror="};
		List<String> jsregex =  new ArrayList<String>();
		jsregex.add("alert(.*)");
		jsregex.add("<iframe.*>");
		jsregex.add("<frame.*>");
		
		String toReturn = null;
		List<String> params = new ArrayList<String>();
		String safe = "";
		 boolean isRelativePath = false;
		try {
			 if (unsafe.startsWith("/")){
				isRelativePath = true;
            }
			// Strings with no known protocol, such as plain text, throw MalformedURLException here
			// and go to the catch below.
			URL url = new URL(unsafe);
			if(isRelativePath){
				if (unsafe.indexOf('?') < 0){
					return unsafe;
				}
				toReturn = unsafe.substring(16,unsafe.indexOf('?'));
			}
			else{
				toReturn = url.getProtocol()+"://"+url.getAuthority()+url.getPath();
			}
			// Removes a quoted '+' ... '+' quoted run such as "' + x + '".
			toReturn = toReturn.replaceAll("[\"|']+\\s*\\+[^\\+]+\\+\\s*[\"|']+", "");
			toReturn = toReturn.replaceAll("(%3C|%3c|<)(\\s|%20)*\\/?\\s*((?i)script)(\\s|%20)*((%3E|%3e|>))","");
			toReturn = toReturn.replaceAll("onload=|onunload=|onerror=|javascript:","");
			unsafe= url.getQuery();
			
			if(unsafe==null || unsafe.length() == 0){
				return toReturn;
			}
			 // split '&' into key=value pairs
             String[] t = unsafe.split("&(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
            
			
			params = Arrays.asList(t);
			for (String p :params){
				String cleanedParam =   Jsoup.clean(p,Safelist.basic());
				// With more than one unquoted '=' the split gives over two parts, and the else
				// branch keeps the cleaned pair whole.
				String[] keyValue = cleanedParam.split("=(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
				if(keyValue.length == 2){	
					// Jsoup.clean returns HTML text, so a character such as '&' comes back as an
					// entity; unescaping the value reverses that, while the key stays escaped.
					keyValue[1] = StringEscapeUtils.unescapeHtml(keyValue[1]);
					safe += (safe.length() == 0? "":"&")+keyValue[0]+"="+keyValue[1];
				}
				else
					safe += (safe.length() == 0? "":"&")+cleanedParam;
				
			}
		}
		catch(MalformedURLException e){
			// With no base, the return below is just the cleaned text.
			toReturn = "";
			safe += (safe.length() == 0? "":"&")+Jsoup.clean(unsafe,Safelist.basic());
		}		
		safe = ParsingUtils.replace(blacklist,safe,"");
		safe = ParsingUtils.regxReplaceWith(safe,jsregex,"");
		return toReturn.isEmpty()? safe: toReturn+"?"+safe;
	}
	
	/**
	 * Null or empty input gives "" from sanitize, and a string with a bad % escape is filtered
	 * without decoding.
	 */
	public static String decodeAndSanitize(String unsafe) {
		
		String decodedString = "";
		 try {
			 if(unsafe != null && unsafe.length() > 0) {
				 decodedString = URLDecoder.decode(unsafe,"UTF-8");
				}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		catch (IllegalArgumentException ire) {
			// not a valid encoded string, so sanitize it without decoding
			decodedString = unsafe;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		 return sanitize(decodedString);
	}
	
	
	/**
	 * Null or empty input is returned as is. Example: "a&amp;b" unescapes to "a&b", Jsoup turns it
	 * back into "a&amp;b", and the final unescape gives "a&b".
	 */
	public static String decodeSanitizeForHtml(String unsafe) {
		if(unsafe != null && !unsafe.isEmpty())
		{
			String decodedString = "";
			
			// Unescape html entities, then url decode and sanitize
			unsafe =  StringEscapeUtils.unescapeHtml(unsafe);
			 decodedString =  decodeAndSanitize(unsafe);
			 // Unescape any html entities left after sanitizing
			decodedString = StringEscapeUtils.unescapeHtml(decodedString);
			return decodedString;
		}
		return unsafe;
	}
	/**
	 * Will first decode a string to make sure it isn't being double encoded.  After decoding it will use
	 * the URLEncoder to encode the string.  Last it will run it through the sanitize method.
	 * @param s
	 * @return
	 */
	public static String sanitizeAndUrlEncode(String s) {

		// Fully decodes, encodes once, then filters. Encoding turns ':' into %3A, so sanitize sees
		// no protocol and returns Jsoup-cleaned text.
		if (s != null && s.length() != 0) {
			s = getDecodedString(s);
			try {
				s = URLEncoder.encode(s, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				
			}
			return sanitize(s);
		}
		return s;
	}
	
	public static String urlDoubleEncode(String s) {

		// Encodes twice without decoding first ("a b" becomes "a%2Bb"), so input that is already
		// encoded is encoded further.
		if (s != null && s.length() != 0) {
			try {
				s = URLEncoder.encode(URLEncoder.encode(s, "UTF-8"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				
			}
			return sanitize(s);
		}
		return s;
	}
	
	/*
	 * Decodes the URI if it arrives encoded.
	 * 
	 * /search/what/bird
	 * This URI is NOT encoded
	 * 
	 * %2Fsearch%2Fwhat%2Fbird
	 * This URI is encoded
	 * 
	 */
	public static String cleanupUrl(String s){
		if(s == null)
			return null;
		// Decodes once, and only for the uppercase "%2F" prefix; "%2f..." is left encoded.
		if(!s.startsWith("/") && s.startsWith("%2F")){
			try {
				s = URLDecoder.decode(s, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
		}
		return s;
	}

	/**
	 * Will decode a string that has been either html or url encoded, or any combination of both until no more
	 * decoding needs to be done
	 * @param s
	 * @return
	 */
	public static String getDecodedString(String s) {
		// Unescapes HTML until the text stops changing, then URL-decodes until stable: "%2520"
		// becomes "%20" and then " ". HTML runs first, so "%26amp%3B" ends as "&amp;", and each
		// URL pass also turns '+' into a space.
		String saved ="";
		do{
			saved = s;
			s = StringEscapeUtils.unescapeHtml(s);
		}
		while(!saved.equals(s));
		try {
			do{
				saved = s;
				s = URLDecoder.decode(s,"UTF-8");
			}
			while(!saved.equals(s));
		} catch (UnsupportedEncodingException e) {
		
		} catch (IllegalArgumentException iae) {
			//if it fails to decode, keep the last decoded value
		}
		return s;
	}
	
	/**
	 * Whether the string is encoded (html or url): decoding it changes it.
	 */
	public static boolean isEncoded(String s) {
		// "a+b" counts as encoded, because decoding turns '+' into a space.
		return s != null && !getDecodedString(s).equals(s);
	}

    /**
     * A null href gives "", while a null displayText throws. If displayText is longer than
     * maxWordLength (and maxWordLength is not -1), it shows maxWordLength - 1 characters plus the
     * unescaped suffix, with the full text in title: max 5, "abcdefg", "..." gives "abcd...".
     */
    public static String renderAsAnchor(String href, String displayText, int maxWordLength, String suffix) {
        StringBuilder toReturn = new StringBuilder();
        if (href != null) {
            toReturn.append("<a target=\"_blank\"");
            toReturn.append(" href=\"");
            toReturn.append(StringEscapeUtils.escapeHtml(StringUtils.trim(href)));
            toReturn.append("\"");
            //Shorten display text
            if (displayText.length() > maxWordLength && maxWordLength != -1) {
                toReturn.append(" title=\"");
                toReturn.append(StringEscapeUtils.escapeHtml(displayText));
                toReturn.append("\">");
                toReturn.append(StringEscapeUtils.escapeHtml(displayText.substring(0, maxWordLength - 1)));
                toReturn.append(suffix);
            }
            else {
                toReturn.append(">");
                toReturn.append(StringEscapeUtils.escapeHtml(displayText));
            }
            toReturn.append("</a>");

        }
        return toReturn.toString();
    }
    
    public static String getExtensionLowercase(String url){
    	 // The extension is the text after the last '.' in the last name segment, so "x.jpg?v=1"
    	 // gives "jpg?v=1" and "a/B.PNG" gives "png".
    	 String extension = FilenameUtils.getExtension(url);
    	 if(extension != null)
    		 return extension.toLowerCase();
    	 return "";
    }
    
    public static String removeScheme(String url){
        try {
            URI uri = new URI(url);
            return uri.getSchemeSpecificPart();
        } catch (Exception e) {
        }

        return url;
    }
}
