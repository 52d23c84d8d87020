/*
 * Finds a multi-word phrase within one page element's "text" child nodes and reports every place
 * it occurs as JSON with the enclosing paragraph's text and coordinates. The constructor splits
 * the query into cleaned lowercase tokens and collects the page's text nodes. processSearch then
 * seeds one candidate for each node containing the first token. It extends each candidate node by
 * node through matchNext and drops candidates that fail to match. For each surviving match,
 * buildMatchObj grows the match into a paragraph using line and gap geometry, and it emits
 * bounding boxes, page attributes and the paragraph text with the matched nodes marked.
 */
package com.talrabex.insight.server.util;

import com.talrabex.insight.server.Debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.jdom.Element;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookFullTextSearcher
{
    /**
     * Query words after cleanTokens, each lowercased with at most one leading and one trailing
     * non-word character removed.
     */
    private String[] tokens;
    private Element page;
    /**
     * The page's "text" children in document order; every index stored by this class refers to a
     * position in this list.
     */
    private List<Element> textList;
    /**
     * One list per candidate match, holding ascending node indexes; matchNext appends to these
     * lists in place and processSearch removes the lists that fail.
     */
    private List<ArrayList<Integer>> indexListOfResults = new ArrayList<ArrayList<Integer>>();

    /**
     * Added to the page's "number" attribute when reporting the page.
     */
    private int pageOffset = 0;


    public BookFullTextSearcher(String text, Element page)
    {
        if(text != null && !text.isEmpty())
        {
            // Runs of whitespace separate tokens, so "quick  brown" yields two tokens.
            tokens = text.split("\\s+");
            cleanTokens();
        }
        this.page = page;
        if(this.page != null)
        {
            textList = this.page.getChildren("text");
        }
    }

    public JSONArray processSearch() throws Exception
    {
        // Returns null, not an empty array, when the query was null, empty or never tokenised.
        if(tokens == null || tokens.length == 0)
        {
            return null;
        }
        
        findFirstTermInPage(tokens[0]);

        List<String> newList = Arrays.asList(tokens);
        List<String> temp = new ArrayList<String>();
        // Each candidate gets its own mutable copy of this list, because matchNext consumes tokens
        // from the front.
        temp.addAll(newList);

        Iterator<ArrayList<Integer>> iter = indexListOfResults.iterator();
        ArrayList<Integer> next;

        while(iter.hasNext())
        {
            next = iter.next();
            // Matching restarts on the candidate's seed node with the full token list, so the
            // first token is checked again, this time against the end of the node text rather than
            // anywhere in it.
            if(!matchNext(next.get(next.size()-1), "", new ArrayList<String>(temp), next))
            {
                iter.remove();
            }
        }

        //Now we have identified tokens that are found together
        //Build the small structure
        JSONObject temparray;
        JSONArray array = new JSONArray();

        for(int i=0; i<indexListOfResults.size(); i++)
        {
            try
            {
                // Only JSONException is caught here; a NumberFormatException from a non-numeric
                // page or node attribute propagates out of processSearch.
                temparray= buildMatchObj(indexListOfResults.get(i));
                if(temparray.length() > 0)
                {
                    array.put(temparray);
                }
            }
            catch (JSONException e)
            {
                debugOut("Could not build JSON object for this match!");
                e.printStackTrace();
            }
        }

        return array;
    }

    /*
    * Construct the JSON Object
    */
    private JSONObject buildMatchObj(List<Integer> indexes) throws JSONException
    {
        List<Integer> paragraph = buildParagraph(indexes);
        // getParagraphCoord puts all four keys, so each containsKey check below finds its key.
        Map paragraphBoundingBox = getParagraphCoord(paragraph);

        JSONObject object = new JSONObject();
        JSONArray textData = new JSONArray();
        JSONObject textDataVal = new JSONObject();
        JSONArray boxes = new JSONArray();

        textData.put(textDataVal);

        if(paragraphBoundingBox.containsKey("t"))
        {
            textDataVal.put("t", paragraphBoundingBox.get("t"));
        }
        if(paragraphBoundingBox.containsKey("l"))
        {
            textDataVal.put("l", paragraphBoundingBox.get("l"));
        }
        if(paragraphBoundingBox.containsKey("r"))
        {
            textDataVal.put("r", paragraphBoundingBox.get("r"));
        }
        if(paragraphBoundingBox.containsKey("b"))
        {
            textDataVal.put("b", paragraphBoundingBox.get("b"));
        }
        if(pageOffset == 0)
        {
            textDataVal.put("page", Integer.parseInt(page.getAttributeValue("number")));
        }
        else
        {
            textDataVal.put("page", Integer.parseInt(page.getAttributeValue("number")) + pageOffset);
        }
        textDataVal.put("page_width", Integer.parseInt(page.getAttributeValue("width")));
        textDataVal.put("page_height", Integer.parseInt(page.getAttributeValue("height")));

        Element eleText;
        for(int next : indexes)
        {
            JSONObject textBox = new JSONObject();
            eleText = textList.get(next);
            textBox.put("t", Integer.parseInt(eleText.getAttributeValue("top")));
            textBox.put("l", Integer.parseInt(eleText.getAttributeValue("left")));
            // Right and bottom edges are derived as left+width and top+height, e.g. left 50 and
            // width 30 give r=80.
            textBox.put("r", (Integer.parseInt(eleText.getAttributeValue("width")) + Integer.parseInt(eleText.getAttributeValue("left"))));
            textBox.put("b", (Integer.parseInt(eleText.getAttributeValue("height")) + Integer.parseInt(eleText.getAttributeValue("top"))));
            boxes.put(textBox);
        }
        textDataVal.put("boxes", boxes);
        object.put("par", textData);

        String temp =  getParagraphString(indexes, paragraph);
        //Maintain JSON integrity
        temp = temp.replace("\\", "\\\\").replace("\"", "\\\"");
        object.put("text",temp);

        return object;
    }


    /*
    * Build text for the paragraph
    */
    private String getParagraphString(List<Integer> matchList, List<Integer> paragraph)
    {
        if(matchList == null || paragraph == null)
        {
            return "";
        }

        String result = "";
        String current;
        for(Integer next : paragraph)
        {
            current = getValueByIndex(next);
            if(matchList.contains(next))
            {
                current = "{{{" + current + "}}}";
            }

            if(!result.isEmpty())
            {
                result += " ";
            }

            result += current;
        }
        return result;
    }


    /*
    * Matches next term
    */
    private boolean matchNext(int nodeIndex, String matchedString, List<String> tokens, ArrayList<Integer> listOfResults)
    {
        if(tokens == null || tokens.isEmpty())
        {
            return true;
        }

        // An index one past the last node can be appended just before this check; the call then
        // fails and the whole candidate is removed.
        if(nodeIndex > textList.size() - 1 || nodeIndex < 0)
        {
            return false;
        }

        String checkString = getValueByIndex(nodeIndex);
        String nextToken = tokens.remove(0);
        String result = "";


        if(matchedString.isEmpty())
        {
            result = nextToken;
        }
        else
        {
            result = matchedString + " " + nextToken;
        }

        if(matchedString.isEmpty())
        {
            //If we are still searching for the first part of exact match
            if(StringUtils.endsWithIgnoreCase(normalizeNodeValue(checkString), result))
            {
                // The index advances only while tokens remain, so a completed match never records
                // a node past its last matched one.
                if(!tokens.isEmpty())
                {
                    nodeIndex++;
                    listOfResults.add(nodeIndex);
                }
                return matchNext(nodeIndex, "", tokens, listOfResults);
            }
            //Are we finding part of it?
            else if(StringUtils.containsIgnoreCase(normalizeNodeValue(checkString), result))
            {
                return matchNext(nodeIndex, result, tokens, listOfResults);
            }
            else
            {
                return false;
            }
        }
        else
        {
            //Are we finding full matches yet?
            if(StringUtils.endsWithIgnoreCase(normalizeNodeValue(checkString), result))
            {
                if(!tokens.isEmpty())
                {
                    nodeIndex++;
                    listOfResults.add(nodeIndex);
                }
                return matchNext(nodeIndex, "", tokens, listOfResults);
            }
            else if(StringUtils.containsIgnoreCase(normalizeNodeValue(checkString), result))
            {
                return matchNext(nodeIndex, result, tokens, listOfResults);
            }
            else
            {
                return false;
            }
        }
    }


    /*
    * Given a match (i.e. list of indexes that pertain
    * to the match), we rebuild what would be considered
    * the "paragraph"
    */
    private List<Integer> buildParagraph(List<Integer> matchingIndexes)
    {
        if(matchingIndexes == null || matchingIndexes.isEmpty())
        {
            return null;
        }

        List<Integer> paragraph = new ArrayList<Integer>();
        paragraph.addAll(matchingIndexes);

        int first = matchingIndexes.get(0);
        int last = matchingIndexes.get(matchingIndexes.size()-1);

        //Add more nodes if they are within the same paragraph
        while(first > 0)
        {
            if(isSameParagraph(first-1, first))
            {
                first--;
                paragraph.add(0, first);
            }
            else
            {
                break;
            }
        }
        while(last < textList.size() - 1)
        {
            if(isSameParagraph(last, last+1))
            {
                last++;
                paragraph.add(last);
            }
            else
            {
                break;
            }
        }

        return paragraph;
    }


    /*
    * Get the paragraph coordinates
    */
    private HashMap<String, Integer> getParagraphCoord(List<Integer> indexes)
    {
        int minLeft = -1;
        int maxRight = -1;
        int minTop = -1;
        int maxBottom = -1;

        int tempX;
        int tempY;
        int tempW;
        int tempH;

        for(int next : indexes)
        {
            Element text = textList.get(next);

            tempX = getX(text);
            tempW = getWidth(text);
            tempH = getHeight(text);
            tempY = getY(text);

            if(minLeft > tempX || minLeft == -1)
            {
                minLeft = tempX;
            }
            if(maxRight < (tempX + tempW))
            {
                maxRight = tempX + tempW;
            }
            if(minTop > tempY || minTop == -1)
            {
                minTop = tempY;
            }
            if(maxBottom < (tempY + tempH))
            {
                maxBottom = tempY + tempH;
            }
        }


        HashMap<String, Integer> result = new HashMap<String, Integer>();
        result.put("b", maxBottom);
        result.put("l", minLeft);
        result.put("r", maxRight);
        result.put("t", minTop);

        return result;
    }

    /*
    * Get the value of the nodes
    */
    private String getValueByIndex(int index)
    {
        if(textList == null)
        {
            return null;
        }
        if(textList.size() > index)
        {
            return textList.get(index).getValue();
        }
        else
        {
            return null;
        }
    }

    /*
    * Find first instances of the term
    */
    private void findFirstTermInPage(String term)
    {
        if(textList == null)
        {
            return;
        }
        for(int i=0; i<textList.size(); i++)
        {
            // Any node containing the first token, even inside a longer word, starts a candidate.
            if(StringUtils.containsIgnoreCase(textList.get(i).getValue(), term))
            {
                ArrayList<Integer> newList = new ArrayList<Integer>();
                newList.add(i);
                indexListOfResults.add(newList);
            }
        }
    }

    private void cleanTokens()
    {
        for(int i=0; i<tokens.length; i++)
        {
            tokens[i] = tokens[i].replaceAll("^\\W|\\W$", "").toLowerCase();
        }
    }

    private String normalizeNodeValue(String val)
    {
        if(val == null)
        {
            return null;
        }
        // Collapses runs of spaces to one, trims and lowercases, so node text compares against the
        // lowercase tokens.
        return val.replaceAll("( )+", " ").trim().toLowerCase();
    }

    /*
    * Determine in fact if the node belongs in the same paragraph
    */
    private boolean isSameParagraph(int node1, int node2)
    {
        //If the first node ends with a full stop (. ! ? "), only group it with
        //a node on the same line without a large gap.
        //Otherwise check that the line number doesn't differ too much
        
        if(isStopWord(node1))
        {
            if(!isSameLine(node1, node2))
            {
                return false;
            }
            else if(hasLargeGap(node1, node2))
            {
                return false;
            }
        }
        else if(lineDiff(node1, node2) > 1)
        {
            return false;
        }

        return true;
    }

    /*
    * Checks whether two nodes on the same line are separated
    * by more than a few average letter widths
    */
    private boolean hasLargeGap(int node1, int node2)
    {
        // A gap counts as large when it is wider than four average letter widths.
        int threshold = 4;

        Element a = textList.get(node1);
        Element b = textList.get(node2);

        int aX = getX(a);
        int bX = getX(b);
        String aVal = a.getValue();
        String bVal = b.getValue();

        int aWidth = getWidth(a);
        int bWidth = getWidth(b);
        
        // The integer sum is divided before conversion to double, so the quotient is truncated:
        // widths 40+65 over 4+6 letters gives 10, and the threshold is 40.
        double averageLetterWidth = (aWidth + bWidth)/(aVal.length()+ bVal.length());

        if(!isSameLine(node1, node2))
        {
            return false;
        }
        int diff = 0;
        // The distance runs between the facing edges; Math.abs below also makes overlapping nodes
        // count by their overlap.
        if(aX > bX)
        {
            diff = aX - (bX + bWidth);
        }
        else
        {
            diff = bX - (aX + aWidth);
        }
        if(Math.abs(diff) > averageLetterWidth * threshold)
        {
            return true;
        }
        return false;
    }



    /*
    * Returns true if the node text ends with . ! ? or "
    */
    private boolean isStopWord(int node1)
    {
        // The text is trimmed first, so trailing spaces do not hide the punctuation.
        if(StringUtils.endsWithAny(textList.get(node1).getValue().trim(), new String[]{".", "!", "?", "\""}))
        {
            return true;
        }
        return false;
    }

    /*
    * Returns true if both nodes have similar heights and Y coordinates
    *
    * @param1 first node index
    * @param2 second node index
    */
    private boolean isSameLine(int node1, int node2)
    {
        Element a = textList.get(node1);
        Element b = textList.get(node2);

        int aHeight = getHeight(a);
        int bHeight = getHeight(b);
        int aY = getY(a);
        int bY = getY(b);

        double factor = 0.5;

        // Heights may differ by at most half the smaller one under integer division, e.g. 20 and
        // 24 pass since 4 <= 10.
        if(Math.abs(aHeight - bHeight) > Math.min(aHeight, bHeight)/2)
        {
            return false;
        }

        // The tops must be within half the average height; heights 20 and 24 allow 11, so tops 100
        // and 108 count as one line.
        if(Math.abs(aY - bY) > (aHeight + bHeight)/2 * factor)
        {
            return false;
        }
        return true;
    }

    /*
    * Returns how many lines the nodes differ on
    *
    * @param1 first node index
    * @param2 second node index
    */
    private int lineDiff(int node1, int node2)
    {
        Element a = textList.get(node1);
        Element b = textList.get(node2);

        int aHeight = getHeight(a);
        int bHeight = getHeight(b);
        int aY = getY(a);
        int bY = getY(b);

        double factor = 0.5;
        // Divides the vertical distance by the average height and truncates, e.g. tops 100 and 140
        // with heights 20 give 2, which is enough to split a paragraph.
        return (int) (Math.abs(aY - bY) / ((aHeight + bHeight)*factor));
    }


    //Returns the Y coordinate of the top of the text
    private int getY(Element ele)
    {
        try
        {
            // Any parse failure, including a missing attribute, yields -1 instead of an exception;
            // the other geometry getters follow the same rule.
            return Integer.parseInt(ele.getAttributeValue("top"));
        }
        catch(Exception e)
        {
            return -1;
        }
    }

    //Returns the X coordinate of the left side of the text
    private int getX(Element ele)
    {
        try
        {
            return Integer.parseInt(ele.getAttributeValue("left"));
        }
        catch(Exception e)
        {
            return -1;
        }
    }

    //Returns the height of the text
    private int getHeight(Element ele)
    {
        try
        {
            return Integer.parseInt(ele.getAttributeValue("height"));
        }
        catch(Exception e)
        {
            return -1;
        }
    }

    //Returns the width of the text
    private int getWidth(Element ele)
    {
        try
        {
            return Integer.parseInt(ele.getAttributeValue("width"));
        }
        catch(Exception e)
        {
            return -1;
        }
    }




    public static void debugOut(String out)
    {
        debugOut(out, 0);
    }

    public static void debugOut(String out, int level)
    {
        // Every message is prefixed with the class name and passed to Debug with the given level;
        // the one-argument form uses level 0.
        Debug.debugOut("BookFullTextSearcher: " + out, level);
    }

}
