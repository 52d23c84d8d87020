package com.talrabex.insight.server.util;

import com.talrabex.insight.server.Debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.jdom.Element;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Matches a search phrase against the OCR word boxes of one page. Each match is a list of indexes
 * into textList, one per word box that the phrase spans.
 */
public class BookFullTextSearcher {

	private String[] tokens;
	private Element page;
	private List<Element> textList;
	
	/**
	 * Each inner list starts with an index where the first token occurs. matchNext extends it, and
	 * a failing list is removed from this outer list.
	 */
	private List<ArrayList<Integer>> indexListOfResults = new ArrayList<ArrayList<Integer>>();
	private int pageOffset = 0;

	/**
	 * Constructor for the searcher
	 * @param searchPhrase The phrase to search for.
	 * @param page The Element for the page taken from the OCR XML file (&lt;page&gt;).
	 */
	public BookFullTextSearcher(String searchPhrase, Element page){
		if (searchPhrase != null && !searchPhrase.isEmpty()) {
			// Splitting on runs of whitespace turns "a  b" into two tokens. Tokens left empty
			// after cleaning are dropped.
			tokens = searchPhrase.trim().split("\\s+");
			cleanTokens();
			List<String> kept = new ArrayList<String>();
			for (String t : tokens) {
				if (!t.isEmpty()) kept.add(t);
			}
			tokens = kept.toArray(new String[kept.size()]);
		}
		this.page = page;
		if (this.page != null) {
			textList = this.page.getChildren("text"); 
		}
	}

	/**
	 * Searches through the searchPhrase to find if the words appear together on 
	 * a page.
	 * @return List of paragraphs that match the phrase, formatted as a JSONArray.
	 */
	public JSONArray processSearch() throws Exception{
		// A null or empty phrase returns null rather than an empty array, so callers must check
		// for null.
		if (tokens == null || tokens.length == 0) return null;
		findFirstTermInPage(tokens[0]);

		List<String> terms = Arrays.asList(tokens);
		List<String> termList = new ArrayList<String>();

		termList.addAll(terms);

		Iterator<ArrayList<Integer>> iter = indexListOfResults.iterator();
		while (iter.hasNext()) {
			ArrayList<Integer> resultList = iter.next();
			int prevNodeIndex = resultList.get(resultList.size() - 1);
			// Every candidate gets its own copy because matchNext removes terms from the list it
			// is given.
			List<String> termList_ = new ArrayList<String>(termList);
			
			// Removing through the iterator is what lets failed candidates be dropped while this
			// loop walks the list.
			if (!matchNext(prevNodeIndex, "", termList_, resultList)) {
				iter.remove();
			}

		}
		
		JSONArray matches = new JSONArray();

		for (int i=0;i<indexListOfResults.size();i++) {
			try {
				JSONObject match = buildMatchObj(indexListOfResults.get(i));
				if (match.length() > 0) {
					matches.put(match);
				}
			}catch(JSONException je) {
				debugOut("Could not build JSON object for this match!");
				je.printStackTrace();
			}
		}
		
		return matches;
	}
	
	/**
	 * Constructs a JSONObject for the match.
	 * @param textIndex A list of match indexes that are found for the phrase.
	 * @return JSONObject for this match.
	 */
	private JSONObject buildMatchObj(List<Integer> textIndex) throws JSONException {
		
		List<Integer> parIndex = buildParagraph(textIndex);

		HashMap<String,Integer> parCoord = getParagraphCoord(parIndex);

		JSONObject match = new JSONObject();
		JSONArray pars = new JSONArray();
		
		JSONObject par = new JSONObject();
		JSONArray boxes = new JSONArray();
		
		pars.put(par);
		if (parCoord.containsKey("t")) par.put("t", parCoord.get("t"));
		if (parCoord.containsKey("l")) par.put("l", parCoord.get("l"));
		if (parCoord.containsKey("r")) par.put("r", parCoord.get("r"));
		if (parCoord.containsKey("b")) par.put("b", parCoord.get("b"));
		
		// pageOffset is never changed here, so this branch always runs with the offset at zero.
		if (pageOffset == 0) {
			par.put("page", Integer.parseInt(page.getAttributeValue("number")));
		}
		else {
			par.put("page", Integer.parseInt(page.getAttributeValue("number"))+pageOffset);
		}
		
		par.put("page_width", Integer.parseInt(page.getAttributeValue("width")));
		par.put("page_height", Integer.parseInt(page.getAttributeValue("height")));
		
		for (int id : textIndex) {
			JSONObject box = new JSONObject();
			Element textElem = textList.get(id);
			
			
			box.put("t",Integer.parseInt(textElem.getAttributeValue("top")));
			box.put("l",Integer.parseInt(textElem.getAttributeValue("left")));
			// Right and bottom are derived from the box size, e.g. left 100 and width 40 give r =
			// 140.
			box.put("r",Integer.parseInt(textElem.getAttributeValue("width"))+Integer.parseInt(textElem.getAttributeValue("left")));
			box.put("b",Integer.parseInt(textElem.getAttributeValue("height"))+Integer.parseInt(textElem.getAttributeValue("top")));

			boxes.put(box);
		}
		
		par.put("boxes",boxes);
		match.put("par",pars);
		// Backslashes are doubled before quotes are escaped. Escaping quotes first would double
		// the backslashes that the quote escape just added.
		match.put("text", getParagraphString(textIndex, parIndex).replace("\\", "\\\\").replace("\"", "\\\""));
		
		return match;
	}
	
	/**
	 * Returns the paragraph with all of the matched words surrounded by {{{ and }}}.
	 * @param textIndices Indexes of the matched words.
	 * @param parIndices Indexes of all words in the paragraph.
	 */
	private String getParagraphString(List<Integer> textIndices, List<Integer> parIndices) {
		if (textIndices == null || parIndices == null) return "";
		
		String text;
		String toReturn = "";
		
		for (int p : parIndices) {
			text = getValueByIndex(p);
			// A word box that appears in the match is wrapped in {{{ }}}, and every other box in
			// the paragraph is left as it is.
			if (textIndices.contains(p)) text = "{{{"+text+"}}}";
			if (!toReturn.isEmpty()) toReturn += " ";
			toReturn += text;
		}
		return toReturn;
	}
	
	/**
	 * If there is another term, then call this method again. Returns true 
	 * when there are no more terms.
	 * 
	 * <p>This method will find all possible combinations of split words and 
	 * return the paths that successfully find the phrase.
	 * @param prevNodeIndex The index of the textList for the previous term.
	 * @param prevTerm The previous term.
	 * @param remainingTerms Remaining terms.
	 * @param resultList The current parsed list of terms.
	 * @return True when all of the terms have been found, and false otherwise.
	 */
	private boolean matchNext(int prevNodeIndex, String	prevTerm, List<String>	remainingTerms, ArrayList<Integer> resultList){
		if (remainingTerms == null || remainingTerms.isEmpty()) {
			return true;
		}

		// The index can step one past the last box after a box-ending match. That path then fails
		// here and is not read out of range.
		if (prevNodeIndex > (textList.size()-1) || prevNodeIndex < 0) return false;
		
		String prevTextNodeVal = getValueByIndex(prevNodeIndex);
		
		// This mutates the caller's list, which is why processSearch passes a copy.
		String thisTerm = remainingTerms.remove(0);
		String currentPhrase = (prevTerm.isEmpty() ? "" : prevTerm+" ")+thisTerm;
		
		if (prevTerm.isEmpty()) {
			if (StringUtils.endsWithIgnoreCase(normalizeNodeValue(prevTextNodeVal), currentPhrase)) {
				// The next index is recorded only while terms remain. This keeps a phrase ending
				// in the last box from adding an index past the end.
				if (!remainingTerms.isEmpty()) 
					resultList.add(++prevNodeIndex);
				
				return matchNext(prevNodeIndex, "", remainingTerms, resultList);
			}
			
			if (StringUtils.containsIgnoreCase(normalizeNodeValue(prevTextNodeVal), currentPhrase)) {
				return matchNext(prevNodeIndex, currentPhrase, remainingTerms, resultList);
			}
			
		}
		else {
			if (StringUtils.endsWithIgnoreCase(normalizeNodeValue(prevTextNodeVal), currentPhrase)) {
				if (!remainingTerms.isEmpty()) 
					resultList.add(++prevNodeIndex);
				
				return matchNext(prevNodeIndex, "", remainingTerms, resultList);
			}
			
			if (StringUtils.containsIgnoreCase(normalizeNodeValue(prevTextNodeVal), currentPhrase)) {
				return matchNext(prevNodeIndex, currentPhrase, remainingTerms, resultList);
			}
			
		}
		return false;
	}
	
	/**
	 * Finds the boundaries of a paragraph.
	 * <p> Starts from found terms and goes back and forward until there is no 
	 * longer a paragraph or the term finds a stop word.
	 * @param resultList The indexes in textList for the words in the match.
	 * @return List of indexes for the words in the paragraph.
	 */
	private List<Integer> buildParagraph(List<Integer> resultList){
		if (resultList == null || resultList.isEmpty()) return null;
		List<Integer> par = new ArrayList<Integer>();
		
		par.addAll(resultList);
		
		int beginIndex = resultList.get(0);
		int endIndex = resultList.get(resultList.size()-1);
	
		while (beginIndex > 0 && isSameParagraph(beginIndex-1,beginIndex)) {
			par.add(0,--beginIndex);
		}
		
		while (endIndex < textList.size()-1 && isSameParagraph(endIndex,endIndex+1)) {
			par.add(++endIndex);
		}
		return par;
	}
	
	/**
	 * Finds the bounding coordinates for a paragraph.
	 * @param resultList List of indexes for the words in the paragraph.
	 */
	private HashMap<String,Integer> getParagraphCoord(List<Integer> resultList){
		int left = -1, right = -1, top = -1, bottom = -1;
		int x1,y1,width1,height1;
		
		Element text1;
		
		
		for (int i : resultList){
			text1 = textList.get(i);

			x1 = getX(text1);
			width1 = getWidth(text1);
			height1 = getHeight(text1);
			y1 = getY(text1);

			// A box whose left cannot be parsed reads as -1. It matches the sentinel and is
			// overwritten by later boxes.
			if (left > x1 || left == -1) {
				left = x1;
			}
			if (right < (x1+width1)) {
				right = (x1+width1);
			}
			if (top > y1 || top == -1) {
				top = y1;
			}
			if (bottom < (y1+height1)) {
				bottom = (y1+height1);
			}
		}
		
		HashMap<String, Integer> coord = new HashMap<String, Integer>();
		coord.put("b",bottom);
		coord.put("l",left);
		coord.put("r",right);
		coord.put("t",top);
		
		return coord;
	}
	
	/**
	 * Returns String value at the given index on the page.
	 * @param index The index of the string to fetch.
	 * @return The String found at the index position.
	 */
	private String getValueByIndex(int index){
		if (textList == null) {
			return null;
		}
		if (textList.size() > index) {
			return textList.get(index).getValue();
		}
		return null;
	}
	
	/**
	 * Fills indexListOfResults with the indexes of the term in textList.
	 * @param term The term to look for.
	 */
	private void findFirstTermInPage(String term){
		if (textList == null) {
			return;
		}
		String val;
		ArrayList<Integer> indexList;
		
		for (int i=0;i<textList.size();i++) {
			val = textList.get(i).getValue();
			// This is a substring test, so "he" also matches a box reading "the". The later
			// matching in matchNext decides whether the whole phrase follows.
			if (StringUtils.containsIgnoreCase(val,term)) {
				indexList = new ArrayList<Integer>();
				indexList.add(i);
				indexListOfResults.add(indexList);
			}
		}
	}
	

	/**
	 * Remove a non-word character from the beginning and the end of the search terms.
	 */
	private void cleanTokens() {
		for (int i = 0; i<tokens.length; i++) {
			// Only one non-word character is removed from each end, so "(word)." becomes "word)".
			tokens[i] = tokens[i].replaceAll("^\\W|\\W$", "").toLowerCase();
		}
	}
	
	/**
	 * Remove extra spaces and set to lower case.
	 * @param term The text to normalize.
	 */
	private String normalizeNodeValue(String term) {
		if (term == null) return null;
		
		// Only runs of the space character collapse here; tabs and newlines are kept. Tokens are
		// already lower case, so the comparison is case-insensitive on both sides.
		return term.replaceAll("( )+"," ").trim().toLowerCase();
	}

	/**
	 * Determines if pieces 1 and 2 are part of the same paragraph.
	 */
	private boolean isSameParagraph(int prevIndex, int nextIndex) {
		// After a sentence-ending box, the next box joins only if it is on the same line with no
		// large gap. Otherwise, boxes join unless they are two or more line heights apart.
		if (isStopWord(prevIndex)) {
			if (!isSameLine(prevIndex,nextIndex)) {
				return false;
			}
			if (hasLargeGap(prevIndex,nextIndex)) {
				return false;
			}
		}
		else if (lineDiff(prevIndex,nextIndex) > 1){
			return false;
		}
		return true;
	}
	
	/**
	 * Check to see if the distance between piece1 and piece2 is larger than a 
	 * few characters.
	 */
	private boolean hasLargeGap(int textIndex1, int textIndex2) {
		//Tune this param for accuracy
		int numCharSpace = 4;

		Element text1 = textList.get(textIndex1);
		Element text2 = textList.get(textIndex2);
		
		int x1 = getX(text1);
		int x2 = getX(text2);
		
		String val1 = text1.getValue();
		String val2 = text2.getValue();

		int width1 = getWidth(text1);
		int width2 = getWidth(text2);
		
		// This is integer division before widening, e.g. (30+20)/(5+5)=5.0. Two empty values would
		// throw ArithmeticException.
		double avg = (width1 + width2) / (val1.length() + val2.length());

		if (!isSameLine(textIndex1,textIndex2)) return false;

		int dist = 0;
		
		if (x1 > x2) {
			dist = x1-(x2+width2);
		}
		else {
			dist = x2-(x1+width1);
		}
		// The gap may be negative when boxes overlap. abs lets a large overlap also count as a
		// gap.
		if (Math.abs(dist) > (numCharSpace * avg)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Checks the last character in the piece to determine if it is a 
	 * punctuation mark.
	 */
	private boolean isStopWord(int textIndex) {
		Element text = textList.get(textIndex);
		String val = text.getValue();

		if (StringUtils.endsWithAny(val.trim(), new String[]{".","!","?","\""})) {
			return true;
		}
		return false;
	}
	
	/**
	 * Determines if the distance from the edge of the character is within a 
	 * certain distance (characters) away from each others lines. 
	 */
	private boolean isSameLine(int textIndex1, int textIndex2) {
		Element text1 = textList.get(textIndex1);
		Element text2 = textList.get(textIndex2);

		int height1 = getHeight(text1);
		int height2 = getHeight(text2);
		
		int y1 = getY(text1);
		int y2 = getY(text2);

		double t = .5;
		
		// Heights that differ by more than half of the smaller one mean different lines, e.g.
		// heights 10 and 16 differ by 6, which is more than 5.
		if (Math.abs(height1 - height2) > Math.min(height1, height2)/2) return false;

		// The tops must lie within half the average height of each other, e.g. heights 10 and 12
		// allow |y1-y2| up to 5.5.
		return (Math.abs(y1 - y2) > ((height1+height2)/2)*t ? false : true);

	}
	
	/**
	 * Determines the difference in lines between two text pieces.
	 */
	private int lineDiff(int textIndex1, int textIndex2) {
		Element text1 = textList.get(textIndex1);
		Element text2 = textList.get(textIndex2);

		int height1 = getHeight(text1);
		int height2 = getHeight(text2);
		
		int y1 = getY(text1);
		int y2 = getY(text2);

		double t = .5;

		// The result is the vertical distance in average heights, truncated, e.g. tops 0 and 25
		// with heights 10 and 10 give 2.
		return (int) (Math.abs(y1 - y2)/((height1+height2)*t));
	}
	
	/**
	 * Convenience method for returning the y coord of elem as an int.
	 */
	private int getY(Element text) {
		// Missing or non-numeric attributes yield -1, which the geometry checks then treat as a
		// real coordinate.
		try {
			return Integer.parseInt(text.getAttributeValue("top"));
		}catch(Exception e) {
			return -1;
		}
	}
	
	/**
	 * Convenience method for returning the x coord of elem as an int.
	 */
	private int getX(Element text) {
		try {
			return Integer.parseInt(text.getAttributeValue("left"));
		}catch(Exception e) {
			return -1;
		}
	}
	
	/**
	 * Convenience method for returning the height of elem as an int.
	 */
	private int getHeight(Element text) {
		try {
			return Integer.parseInt(text.getAttributeValue("height"));
		}catch(Exception e) {
			return -1;
		}
	}
	
	/**
	 * Convenience method for returning the width of elem as an int.
	 */
	private int getWidth(Element text) {
		try {
			return Integer.parseInt(text.getAttributeValue("width"));
		}catch(Exception e) {
			return -1;
		}
	}

	public static void debugOut(String s) {
		debugOut(s,0);
	}
	public static void debugOut(String s, int level) {
		Debug.debugOut("BookFullTextSearcher: "+s,level);
	}
}
