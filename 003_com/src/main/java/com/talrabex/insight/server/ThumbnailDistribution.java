package com.talrabex.insight.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Vector;

/**
 * This class represents a distribution of Thumbnails.  Each index of the tally array counts the thumbnails whose sort
 * string starts with the corresponding character, and totalCount holds the sum of all tallies.
 *
 * <P>ThumbnailDistribution handles the translations between the Unicode character of each sort string and its index in the
 * tally array. Characters past the end of the array are counted in the last index.</P>
 */
public class ThumbnailDistribution implements Serializable
{
	static final long serialVersionUID = -7089497727558919288L;


	/**
	 * The index is the character code minus OFFSET. For example, 'A' (65) maps to index 33.
	 */
	public static final int OFFSET = 32;
	/**
	 * Indexes 0..64 cover codes 32..96 one each. Index 65 collects code 97 and everything above
	 * it.
	 */
	public static final int TARGET_SET_LENGTH = 66;


	public static void debugOut(String text)
	{
		debugOut(text, 3);
	}


	public static void debugOut(String text, int debugLevel)
	{
		Debug.debugOut("TD: " + text, debugLevel);
	}


	/**
	 * Finds the array index associated with the Unicode character of the given String.
	 * Only the first character of the String is valid; the rest are ignored.
	 */
	public static int findIndex(String sort)
	{
		// Stays -1 for null or empty input. Codes below OFFSET also give a negative index, which
		// callers must reject.
		int index = -1;

		if ((sort != null) && (sort.length() > 0))
		{
			char c = sort.charAt(0);

			index = ((int) c) - OFFSET;

			if (index >= TARGET_SET_LENGTH)
			{
				index = TARGET_SET_LENGTH - 1;
			}
		}

		return index;
	}


	/**
	 * Find's the Unicode char associated with the given array index.
	 */
	public static char findChar(int i)
	{
		char c = '\0';

		// Out-of-range indexes are clamped, so findChar(65) returns code 97, the lowest character
		// of the last bucket.
		if (i < 0) i = 0;
		if (i >= TARGET_SET_LENGTH) i = TARGET_SET_LENGTH - 1;

		c = (char) (i + OFFSET);

		return c;
	}


	/**
	 * Finds the beginning and ending Strings for a Unicode character range for the
	 * given array index.
	 */
	public static void findStringRange(int i, StringBuffer outStartString, StringBuffer outEndString)
	{
		if (i < 0) i = 0;
		if (i >= TARGET_SET_LENGTH) i = TARGET_SET_LENGTH - 1;

		if (i == (TARGET_SET_LENGTH - 1))
		{
			if (outStartString != null) outStartString.append(findChar(i) + "");
			if (outEndString != null) outEndString.append("\uFFFF");
		}
		else
		{
			char c = findChar(i);
			if (outStartString != null) outStartString.append(c + "");
			if (outEndString != null) outEndString.append(c + "\uFFFF");
		}
	}


	public static void main(String[] args)
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		try
		{
			while (true)
			{
				System.out.println("Enter a character:");
				String s = in.readLine();
				if ((s != null) && (s.length() > 0))
				{
					char c = s.charAt(0);
					System.out.println("Char: " + c + " -> Unicode: " + (int) c);
					System.out.println("Array index: " + findIndex(s));

					System.out.println("");

					System.out.println("Enter an index:");
					s = in.readLine();
					if ((s != null) && (s.length() > 0))
					{
						int index = Integer.parseInt(s);
						System.out.println("Index: " + index);

						StringBuffer startString = new StringBuffer();
						StringBuffer endString = new StringBuffer();
						findStringRange(index, startString, endString);
						System.out.println("Start str: " + startString.toString() + ", End str: " + endString.toString());
						System.out.println("");
					}
					else
					{
						break;
					}
				}
				else
				{
					break;
				}
			}
		}
		catch(Exception exc)
		{
			System.out.println("Exception: " + exc);
		}
	}


	// //////////////////////////////////////////////////////////////////////////////

	// the total number of tally marks in this distribution
	public int totalCount = 0;

	// holds the number of tally marks for each index
	public int[] tally = new int[TARGET_SET_LENGTH];

	// holds the tally marks for each index
	protected transient Vector[] tallyMarks = null;


	/**
	 * Adds a tally mark to this dynamic distribution.
	 *
	 * @param ttm - the tally mark to add to the distribution
	 */
	public void addTally(ThumbnailTallyMark ttm)
	{
		addTally(ttm, null);
	}


	/**
	 * Adds a tally mark to this dynamic distribution.
	 *
	 * @param ttm - the tally mark to add to the distribution
	 * @param afterKey - the ObjectKey of an existing tally mark. The specified tally mark will be added after this one.
	 */
	public void addTally(ThumbnailTallyMark ttm, ObjectKey afterKey)
	{
		if (tallyMarks == null)
		{
			// tallyMarks is transient, so a deserialized distribution keeps tally and totalCount
			// but has no marks until new ones are added.
			tallyMarks = new Vector[TARGET_SET_LENGTH];
		}

		// ttm must not be null. A null or empty sort gives -1 and is logged below instead of
		// added.
		int tallyIndex = findIndex(ttm.sort);

		if ((tallyIndex >= 0) && (tallyIndex < tally.length))
		{
			// is this a new character in our alphabet?
			if (tallyMarks[tallyIndex] == null)
			{
				tallyMarks[tallyIndex] = new Vector();
			}

			// set the index for adding this tally mark
			int addToIndex = -1;
			if (afterKey != null)
			{
				// find the target tally mark to add the new one after
				addToIndex = tallyMarks[tallyIndex].indexOf(afterKey);
				// the add index should be one more than the found index. addToIndex should be > -1.
				if (addToIndex > -1)
				{
					addToIndex += 1;
				}
			}

			// add the tally mark to the proper vector

			// if for any reason the target object for 'afterKey' was not found, add the tally mark to the end of the Vector
			if (addToIndex == -1)
			{
				tallyMarks[tallyIndex].addElement(ttm);
			}
			else
			{
				tallyMarks[tallyIndex].insertElementAt(ttm, addToIndex);
			}

			// set the tally counts
			tally[tallyIndex] = tallyMarks[tallyIndex].size();
			totalCount += 1;
		}
		else
		{
			debugOut("WARNING: Unable to add TTM: '" + ttm.sort + "', tallyIndex: " + tallyIndex,
					2);
		}
	}


	/**
	 * Removes a tally mark from this distribution. The key of the tally mark to remove is specified.
	 *
	 * @param removeKey of the object to remove
	 */
	public void removeTally(ObjectKeyWrapper removeKey)
	{
		// Removes only the first matching mark, scanning buckets in index order.
		if (tallyMarks != null)
		{
			for (int i = 0; i < tallyMarks.length; i++)
			{
				if (tallyMarks[i] != null)
				{
					int index = tallyMarks[i].indexOf(removeKey);

					if (index > -1)
					{
						tallyMarks[i].removeElementAt(index);
						tally[i] = tallyMarks[i].size();
						totalCount--;
						break;
					}
				}
			}
		}
	}


	/**
	 * Removes all tally marks from this distribution for an object id. All tally marks which reference a given object id will be
	 * removed.
	 *
	 * @param objectID the ID of the object to remove from the distribution
	 */
	public void removeTally(long objectID)
	{
		// Removes every mark with this object ID across all buckets.
		if (tallyMarks != null)
		{
			for (int i = 0; i < tallyMarks.length; i++)
			{
				ThumbnailTallyMark ttm;
				for (int j = 0; (tallyMarks[i] != null) && (j < tallyMarks[i].size()); )
				{
					ttm = (ThumbnailTallyMark) tallyMarks[i].get(j);
					if (ttm.getObjectID() == objectID)
					{
						// j is not advanced after a removal, because the following elements shift
						// down into slot j.
						tallyMarks[i].remove(j);
						tally[i] = tallyMarks[i].size();
						totalCount--;
					}
					else
					{
						j++;
					}
				}
			}
		}
	}


	/**
	 * Get's the tally marks for a given tally index, followed by up to <code>length</code> tally marks from the
	 * following indexes.
	 *
	 *  @param tallyIndex the index into the array of vectors
	 *  @param length the maximum number of tally marks to append from the following indexes
	 *  @return Vector containing a number of ThumbnailTallyMark
	 */
	public Vector getTallyMarks(int tallyIndex, int length)
	{
		debugOut("in getTallyMarks(tallyIndex: " + tallyIndex + ", length: " + length + ").");

		// A negative length makes this constructor throw IllegalArgumentException.
		Vector toReturn = new Vector(length);

		// An out-of-range index, or a distribution with no marks yet, returns an empty Vector.
		if ((tallyMarks != null) && (tallyIndex >= 0) && (tallyIndex < tallyMarks.length))
		{
			Vector marks = tallyMarks[tallyIndex];

			if (marks != null)
			{
				for (int i = 0; i < marks.size(); i++)
				{
					toReturn.addElement(marks.elementAt(i));
				}
			}

			// Only marks from the following buckets count toward length. If bucket 33 holds 3
			// marks and length is 5, up to 8 marks are returned.
			int appendage = 0;
			for (int i = tallyIndex + 1; i < tallyMarks.length; i++)
			{
				marks = tallyMarks[i];
				if (marks != null)
				{
					for (int j = 0; j < marks.size(); j++)
					{
						// Checked before adding, so a length of 0 appends nothing from the
						// following buckets.
						if (appendage == length) return toReturn;

						toReturn.addElement(marks.elementAt(j));
						appendage++;
					}
				}
			}
		}

		return toReturn;
	}

}
