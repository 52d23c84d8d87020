package com.talrabex.insight.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Vector;

/**
 * Thumbnail distribution object for displaying search results in Insight.
 */
public class ThumbnailDistribution implements Serializable {

	public ThumbnailDistribution() {

	}

	public static void debugOut(String string) {

		debugOut(string, 3);
	}

	public static void debugOut(String string, int level) {

		Debug.debugOut("TD: " + string, level);
	}

	///////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Finds the array index where the given string currently sorts.
	 * Returns -1 if the parameters are null or the String is empty.
	 */
	public static int findIndex(String str) {

		int index = -1;

		if (str != null) {
			if (str.length() > 0) {
				char firstChar = str.charAt(0);
				// Index is the first char code minus 32, so ' ' maps to 0 and 'A' to 33; codes
				// from 97 on are clamped into the last bucket 65. Chars below 32 give a negative
				// index.
				index = ((int)firstChar) - OFFSET;
				if (index >= TARGET_SET_LENGTH) {
					index = (TARGET_SET_LENGTH - 1);
				}
			}
		}
		return(index);
	}

	//
	//////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Finds the char at the given index.
	 */
	public static char findChar(int index) {

		char retChar = '0';

		if (index < 0) {
			index = 0;
		}
		// Out-of-range indexes are clamped to 0..65, so the result is always a char from ' ' to
		// 'a'.
		if (index >= TARGET_SET_LENGTH) {
			index = TARGET_SET_LENGTH - 1;
		}
		index = index + OFFSET;
		retChar = (char)index;

		return(retChar);
	}

	//
	//////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Finds the starting and ending string values for the given index.
	 */
	public static void findStringRange(int index, StringBuffer start, StringBuffer end) {

		if (index < 0) {
			index = 0;
		}

		if (index >= TARGET_SET_LENGTH) {
			index = TARGET_SET_LENGTH - 1;
		}

		if (index == TARGET_SET_LENGTH - 1) {
			if (start != null) {
				start.append(findChar(index)+"");
			}
			if (end != null) {
				end.append("\uffff");
			}
		}
		else {
			char c = findChar(index);
			if (start != null) {
				start.append(c+"");
			}
			if (end != null) {
				// the start char followed by the highest char
				end.append(c+"\uffff");
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////

	public static void main(String args[]) {

		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
		try{
			while (true) {
				System.out.println("Enter a character:");
				String line = stdin.readLine();
				if (line != null && line.length() > 0) {
					char c = line.charAt(0);

					System.out.println("Char: " + c + " -> Unicode: " + (int)c);
					System.out.println("Array index: " + findIndex(line));
					System.out.println("");
					System.out.println("Enter an index:");

					line = stdin.readLine();
					if (line == null || line.length() <= 0) {
						break;
					}
					else {
						int i = Integer.parseInt(line);

						System.out.println("Index: " + i);
						StringBuffer start = new StringBuffer();
						StringBuffer end = new StringBuffer();
						findStringRange(i, start, end);
						System.out.println("Start str: "+start.toString() + ", End str: " + end.toString());

						System.out.println("");
					}
				}
				else
					break;
			}
		}
		catch(Exception e){
			System.out.println("Exception: " + e);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Adds the given ThumbnailTallyMark to the tallyMarks array at the index for its sort value,
	 * appending it to the end of that index's marks.
	 *
	 * @param ttm The ThumbnailTallyMark to be added to the tallyMarks array.
	 */
	public void addTally(ThumbnailTallyMark ttm)
	{
		addTally(ttm, null);
	}

	/**
	 * Adds the given ThumbnailTallyMark to the tallyMarks array at the index for its sort value.
	 * If the given key is found there, the new TTM is inserted after it; otherwise it is appended.
	 *
	 * @param ttm The ThumbnailTallyMark to be added to the tallyMarks array.
	 * @param insertAfterKey The key identifying the tally mark that the new TTM will be inserted after.
	 */
	public void addTally(ThumbnailTallyMark ttm, ObjectKey insertAfterKey)
	{
		if (tallyMarks == null)
		{
			tallyMarks = new Vector[TARGET_SET_LENGTH];
		}

		int insertAt = -1;
		int index = -1;

		index = findIndex(ttm.sort);
		// Strings with a first char below 32 or an empty sort value are rejected with a warning
		// and not counted.
		if (index >= 0 && index < tally.length)
		{
			if (tallyMarks[index] == null)
			{
				tallyMarks[index] = new Vector();
			}

			if (insertAfterKey != null)
			{
				// The search is for an element equal to the key in this bucket only; when not
				// found the mark is appended.
				insertAt = tallyMarks[index].indexOf(insertAfterKey);
				if (insertAt > -1)
				{
					insertAt++;
				}
			}

			if (insertAt == -1)
			{
				tallyMarks[index].addElement(ttm);
			}
			else
			{
				tallyMarks[index].insertElementAt(ttm, insertAt);
			}

			// tally must mirror each bucket's size; tallyMarks is transient, so after
			// deserialization only tally and totalCount remain.
			tally[index] = tallyMarks[index].size();
			totalCount++;
		}
		else
		{
			debugOut("WARNING: Unable to add TTM: '"+ttm.sort+"', tallyIndex: "+index, 2);
		}
	}

	/**
	 * Finds the TTM with the given ObjectKey and removes it from this ThumbnailDistribution,
	 * decrementing this ThumbnailDistribution's totalCount and the count for array index the
	 * TTM was in.
	 *
	 * @param objKeyWrapper The ObjectKeyWrapper of the TTM to be removed.
	 */
	public void removeTally(ObjectKeyWrapper objKeyWrapper)
	{
		if (tallyMarks != null)
		{
			int tallyIndex = -1;
			int index = -1;

			for (int i = 0; i < tallyMarks.length; i++)
			{
				if (tallyMarks[i] != null)
				{
					// Only the first match across all buckets is removed.
					index = tallyMarks[i].indexOf(objKeyWrapper);

					if (index > -1)
					{
						tallyIndex = i;
						break;
					}
				}
			}

			if (index > -1)
			{
				tallyMarks[tallyIndex].removeElementAt(index);
				tally[tallyIndex] = tallyMarks[tallyIndex].size();
				totalCount--;
			}
		}
	}

	/**
	 * Finds any TTMs with the given objectID and removes them from this ThumbnailDistribution,
	 * decrementing this ThumbnailDistribution's totalCount and the count for array index the
	 * TTM was in. This method is useful in removing all the TTMs for all the same object, the
	 * objectKeyWrapper parameter can only remove one TTM at a time.
	 *
	 * @param objectID The objectID to look for TTMs to remove.
	 */
	public void removeTally(long objectID)
	{
		if (tallyMarks != null)
		{
			int index = 0;
			Vector tallyMarkVector = null;
			ThumbnailTallyMark ttm = null;

			for (int i = 0; i < tallyMarks.length; i++)
			{
				index = 0;
				tallyMarkVector = tallyMarks[i];

				while (tallyMarkVector != null && index < tallyMarkVector.size())
				{
					// The index only advances when nothing is removed, since removal shifts the
					// next element into the same slot.
					ttm = (ThumbnailTallyMark)tallyMarkVector.get(index);
					if (ttm.getObjectID() == objectID)
					{
						tallyMarkVector.remove(index);
						tally[i] = tallyMarkVector.size();
						totalCount--;
					}
					else
					{
						index++;
					}
				}
			}
		}
	}

	/**
	 * Retrieves all ThumbnailTallyMarks at the given array index, followed by up to
	 * <code>numOfTallies</code> marks from the following indexes.
	 *
	 * @param startIndex The array index to start at.
	 * @param numOfTallies The number of ThumbnailTallyMarks to retrieve after the start index.
	 * @return The retrieved ThumbnailTallyMarks.
	 */
	public Vector getTallyMarks(int startIndex, int numOfTallies)
	{
		debugOut("in getTallyMarks(tallyIndex: "+startIndex+", length: "+numOfTallies+").");

		// The start bucket is returned in full regardless of numOfTallies; the limit only counts
		// marks from later buckets.
		Vector outgoingTTMs = new Vector(numOfTallies);

		if (tallyMarks != null && startIndex >= 0 && startIndex < tallyMarks.length)
		{
			Vector tallyMarkVector = tallyMarks[startIndex];

			if (tallyMarkVector != null)
			{
				for (int i = 0; i < tallyMarkVector.size(); i++)
				{
					outgoingTTMs.addElement(tallyMarkVector.elementAt(i));
				}
			}

			int count = 0;

			for (int i = startIndex + 1; i < tallyMarks.length; i++)
			{
				tallyMarkVector = tallyMarks[i];

				if (tallyMarkVector != null)
				{
					for (int j = 0; j < tallyMarkVector.size(); j++)
					{
						// This break only leaves the inner loop; later buckets are still visited
						// but add nothing once the count is reached.
						if (count == numOfTallies)
						{
							break;
						}

						outgoingTTMs.addElement(tallyMarkVector.elementAt(j));
						count++;
					}
				}
			}
		}

		return(outgoingTTMs);
	}

	///////////////////////////////////////////////////////////////////////////////////////////

	public int totalCount;
	public static final int OFFSET = 32;
	/**
	 * 66 buckets cover chars 32 through 97, the last also holding everything above.
	 */
	public static final int TARGET_SET_LENGTH = 66;
	protected transient Vector[] tallyMarks = null;
	public int[] tally = new int[TARGET_SET_LENGTH];

	static final long serialVersionUID = -7089497727558919288L;

}
