/*
 * Counts thumbnail tally marks in 66 buckets chosen by the first character of each mark's sort
 * string, and maps bucket indexes back to characters and string ranges. addTally and both
 * removeTally methods keep each tally entry equal to its bucket's size, and they adjust totalCount
 * by one for each mark added or removed. Only tally and totalCount are serialized; the marks
 * themselves are transient. On a deserialized copy the removals therefore do nothing, and
 * getTallyMarks returns an empty vector until marks are added again. main is a console loop for
 * trying findIndex and findStringRange by hand.
 */
package com.talrabex.insight.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Vector;

/** Tallies thumbnails by the first character of their sort string. */
public class ThumbnailDistribution implements Serializable {
    static final long serialVersionUID = -7089497727558919288L;

    /*
     * The first known character is the space (ASCII 32), which maps to
     * index 0.  Characters past the last slot all fall into the final one.
     */
    public static final int OFFSET = 32;
    /**
     * With OFFSET 32, the 66 slots cover codes 32 through 97, and the last slot, code 97 ('a'),
     * also takes every higher character.
     */
    public static final int TARGET_SET_LENGTH = 66;

    /**
     * Debugging output.
     */
    public static void debugOut(String s) {
        debugOut(s, Debug.HIGH);
    }

    public static void debugOut(String s, int debugLevel) {
        Debug.debugOut("TD: " + s, debugLevel);
    }

    /**
     * Finds the index of the tally.
     * @param sort The string that is used for sorting, at least 1 character long.
     * @return The index of the tally, -1 if string is invalid, 65 if the first char lies past the last slot.
     */
    public static int findIndex(String sort) {
        int index = -1;
        if (sort != null && sort.length() > 0) {
            char c = sort.charAt(0);
            // Characters are not case-folded: 'Z' (90) gives 58, and 'a' (97) or '~' (126) give
            // 65. A code below 32, such as a tab (9), gives a negative index (-23), which addTally
            // rejects.
            index = c - OFFSET;
            if (index >= TARGET_SET_LENGTH) {
                index = TARGET_SET_LENGTH-1;
            }
        }
        return index;
    }

    /**
     * Finds the corresponding character for a given index.
     * @param index The index; out-of-bounds values are clamped to the valid range.
     * @return A character.
     */
    public static char findChar(int index) {
        char c = 0;
        if (index < 0) {
            index = 0;
        }
        if (index >= TARGET_SET_LENGTH) {
            index = TARGET_SET_LENGTH - 1;
        }
        // Index 33 maps back to 'A' (65), and the clamped top index 65 maps to 'a'.
        c = (char)(index + OFFSET);
        return c;
    }

    /**
     * Finds a range of strings, starting with a least string and ending with a greatest string
     * in a range.
     */
    public static void findStringRange(int index, StringBuffer outStartString, StringBuffer outEndString) {
        if (index < 0) {
            index = 0;
        }
        if (index >= TARGET_SET_LENGTH) {
            index = TARGET_SET_LENGTH - 1;
        }

        // The last slot holds every character from 'a' upward, so its range runs from 'a' to the
        // single highest char rather than to 'a' followed by it.
        if (index == TARGET_SET_LENGTH - 1) {
            if (outStartString != null) {
                outStartString.append(findChar(index) + "");
            }
            if (outEndString != null) {
                // Highest possible char
                outEndString.append("\uFFFF");
            }
        }
        else {
            // For index 33 this appends 'A' to the start buffer and 'A' followed by U+FFFF to the
            // end buffer, so the pair spans strings that begin with 'A'.
            char c = ThumbnailDistribution.findChar(index);
            if (outStartString != null) {
                outStartString.append(c + "");
            }
            if (outEndString != null) {
                // The character followed by the highest possible char
                outEndString.append(c + "\uFFFF");
            }
        }
    }




    public static void main(String[] args) {
        java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
        String s;
        try {
            while (true) {
                System.out.println("Enter a character:");
                s = in.readLine();
                // An empty line or end of input ends the loop; a non-numeric index makes parseInt
                // throw, which the catch below prints before returning.
                if (s != null && s.length() > 0) {
                    char c = s.charAt(0);
                    System.out.println("Char: " + c + " -> Unicode: " + (int)c);
                    System.out.println("Array index: " + ThumbnailDistribution.findIndex(s));
                }
                else {
                    break;
                }

                System.out.println("");
                System.out.println("Enter an index:");
                s = in.readLine();
                if (s != null && s.length() > 0) {
                    int index = Integer.parseInt(s);
                    System.out.println("Index: " + index);
                    StringBuffer startString = new StringBuffer();
                    StringBuffer endString = new StringBuffer();
                    ThumbnailDistribution.findStringRange(index, startString, endString);
                    System.out.println("Start str: " + startString.toString() + ", End str: " + endString.toString());
                }
                else {
                    break;
                }

                System.out.println("");
            }

        }
        catch (Exception exc) {
            System.out.println("Exception: " + exc);
        }
    }



    /** The integers tallied per string sort step */
    public int totalCount = 0;
    /**
     * Serialized per-bucket counts, kept equal to the size of the matching tallyMarks vector
     * whenever marks are present.
     */
    public int[] tally = new int[TARGET_SET_LENGTH];

    /** Runtime-only members of class. */
    protected transient Vector[] tallyMarks = null;

    public void addTally(ThumbnailTallyMark ttm) {
        addTally(ttm, null);
    }

    public void addTally(ThumbnailTallyMark ttm, ObjectKey afterKey) {
        if (tallyMarks == null) {
            // Buckets are created lazily: the array on the first add, and each vector on the first
            // mark for its bucket.
            tallyMarks = new Vector[TARGET_SET_LENGTH];
        }
        int tallyIndex = ThumbnailDistribution.findIndex(ttm.sort);
        if (tallyIndex >= 0 && tallyIndex < tally.length) {
            if (tallyMarks[tallyIndex] == null) {
                tallyMarks[tallyIndex] = new Vector();
            }
            int addToIndex = -1;
            if (afterKey != null) {
                // Vector.indexOf calls afterKey.equals on each mark in turn; when no mark matches,
                // or afterKey is null, the new mark is appended at the end.
                addToIndex = tallyMarks[tallyIndex].indexOf(afterKey);
                if (addToIndex > -1) {  // we really want to be AFTER
                    addToIndex++;
                }
            }
            if (addToIndex == -1) {
                tallyMarks[tallyIndex].addElement(ttm);
            }
            else {
                tallyMarks[tallyIndex].insertElementAt(ttm, addToIndex);
            }
            tally[tallyIndex] = tallyMarks[tallyIndex].size();
            totalCount++;
        }
        else {
            debugOut("WARNING: Unable to add TTM: '" + ttm.sort + "', tallyIndex: " + tallyIndex, Debug.MEDIUM);
        }
    }

    public void removeTally(ObjectKeyWrapper removeKey) {
        if (tallyMarks != null) {
            for (int i = 0; i < tallyMarks.length; i++) {
                if (tallyMarks[i] != null) {
                    // Stops after the first mark found in any bucket, so at most one mark is
                    // removed per call.
                    int index = tallyMarks[i].indexOf(removeKey);
                    if (index > -1) {
                        tallyMarks[i].removeElementAt(index);
                        tally[i] = tallyMarks[i].size();
                        totalCount--;
                        return;
                    }
                }
            }
        }
    }

    public void removeTally(long objectID) {
        if (tallyMarks != null) {
            for (int i = 0; i < tallyMarks.length; i++) {
                int j = 0;
                while (tallyMarks[i] != null && j < tallyMarks[i].size()) {
                    ThumbnailTallyMark ttm = (ThumbnailTallyMark)tallyMarks[i].get(j);
                    // j is left unchanged after a removal because the next mark shifts into
                    // position j; every mark with this object ID in every bucket is removed.
                    if (ttm.getObjectID() == objectID) {
                        tallyMarks[i].remove(j);
                        tally[i] = tallyMarks[i].size();
                        totalCount--;
                    }
                    else {
                        j++;
                    }
                }
            }
        }
    }

    public Vector getTallyMarks(int tallyIndex, int length) {
        debugOut("in getTallyMarks(tallyIndex: " + tallyIndex + ", length: " + length + ").");
        // Returns every mark in the requested bucket, then up to length more from the later
        // buckets in index order. For example, with 4 marks in that bucket, length 10 and later
        // buckets of 3 and 20 marks, the result has 4 + 3 + 7 = 14.
        Vector toReturn = new Vector(length);
        // An out-of-range index or missing marks yield an empty vector.
        if (tallyMarks != null && tallyIndex >= 0 && tallyIndex < tallyMarks.length) {
            Vector marks = tallyMarks[tallyIndex];
            if (marks != null) {
                for (int i = 0; i < marks.size(); i++) {
                    toReturn.addElement(marks.elementAt(i));
                }
            }
            int appendage = 0;
            for (int i = (tallyIndex + 1); i < tallyMarks.length; i++) {
                marks = tallyMarks[i];
                if (marks != null) {
                    for (int j = 0; j < marks.size(); j++) {
                        if (appendage == length) {
                            return toReturn;
                        }
                        toReturn.addElement(marks.elementAt(j));
                        appendage++;
                    }
                }
            }
        }
        return toReturn;
    }

}
