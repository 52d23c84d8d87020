package com.talrabex.insight.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Vector;

/**
 * Buckets thumbnail tally marks by the first character of their sort string. There are 66 buckets,
 * starting at char 32, and the last bucket catches every higher character.
 */
public class ThumbnailDistribution implements Serializable
{
	static final long serialVersionUID = -7089497727558919288L;

	public static final int OFFSET = 32;
	public static final int TARGET_SET_LENGTH = 66;

	public int totalCount = 0;
	public int [] tally = new int [TARGET_SET_LENGTH];

	/**
	 * The marks are transient, so after deserialization this is null while tally and totalCount
	 * still hold their values. The remove and fetch methods treat null as "no marks".
	 */
	protected transient Vector[] tallyMarks = null;


	public static void debugOut(String message)
	{
		debugOut(message, 3);
	}

	public static void debugOut(String message, int verbosity)
	{
		Debug.debugOut("TD: " + message, verbosity);
	}


	/**
	 * add a tally to the distribution at the appropriate place.
	 *
	 * @param ttm - ThumbnailTallyMark to add in at its place.
	 */
	public void addTally(ThumbnailTallyMark ttm)
	{
		addTally(ttm, null);
	}
	/**
	 * add a tally to the distribution at the appropriate place.
	 *
	 * @param ttm - ThumbnailTallyMark to add in at its place.
	 * @param priorSiblingToInsert - ObjectKey to insert AFTER or null to append to end.
	 */
	public void addTally(ThumbnailTallyMark ttm, ObjectKey priorSiblingToInsert)
	{
		if (tallyMarks == null)
		{
			tallyMarks = new Vector[TARGET_SET_LENGTH];
		}
		int tallyIndex = findIndex(ttm.sort);

		if ((tallyIndex >= 0) && (tallyIndex < tally.length))
		{
			if (tallyMarks[tallyIndex] == null)
			{
				tallyMarks[tallyIndex] = new Vector();
			}

			int insertAt = -1;
			if (priorSiblingToInsert != null)
			{
				// When the sibling is not found, insertAt stays -1 and the mark is appended, just
				// as with a null sibling.
				insertAt = tallyMarks[tallyIndex].indexOf(priorSiblingToInsert);
				if (insertAt > -1)
				{
					// Step past the sibling so the new mark lands directly after it.
					insertAt++;
				}
			}
			if (insertAt == -1)
			{
				tallyMarks[tallyIndex].addElement(ttm);
			}
			else
			{
				tallyMarks[tallyIndex].insertElementAt(ttm, insertAt);
			}

			// The tally is set from the bucket size rather than incremented, so it always matches
			// the marks held there.
			tally[tallyIndex] = tallyMarks[tallyIndex].size();
			// totalCount is only incremented, never recomputed, so it stays in step with the
			// tallies only while every add and remove goes through these methods.
			totalCount++;
		}
		else
		{
			debugOut("WARNING: Unable to add TTM: '" + ttm.sort + "', tallyIndex: " + tallyIndex, 2);
		}
	}

	public void removeTally(ObjectKeyWrapper objKey)
	{
		if (tallyMarks != null)
		{
			for (int tallyIndex = 0; tallyIndex < tallyMarks.length; tallyIndex++)
			{
				if (tallyMarks[tallyIndex] != null)
				{
					// The lookup relies on the equals of the stored marks matching an
					// ObjectKeyWrapper. Only the first match is removed, and the scan stops there.
					int indexOfObject = tallyMarks[tallyIndex].indexOf(objKey);

					if (indexOfObject > -1)
					{
						tallyMarks[tallyIndex].removeElementAt(indexOfObject);
						tally[tallyIndex] = tallyMarks[tallyIndex].size();
						totalCount--;

						break;
					}
				}
			}
		}
	}

	/**
	 * Removes every mark with this object ID from every bucket, not only the first one found.
	 */
	public void removeTally(long objectID)
	{
		if (tallyMarks != null)
		{
			for (int tallyIndex = 0; tallyIndex < tallyMarks.length; tallyIndex++)
			{
				// Re-reads the bucket on each pass because removals shrink it while the loop runs.
				for (int index = 0; (tallyMarks[tallyIndex] != null) && (index < tallyMarks[tallyIndex].size()); )
				{
					ThumbnailTallyMark ttm = (ThumbnailTallyMark)tallyMarks[tallyIndex].get(index);
					if (ttm.getObjectID() == objectID)
					{
						// removal shifts the next mark into this slot, so the index stays
						tallyMarks[tallyIndex].remove(index);
						tally[tallyIndex] = tallyMarks[tallyIndex].size();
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
	 * return a vector of tally marks: all marks at the starting tally index, followed by
	 * at most the requested length of marks from the later tally indexes.<br><br>
	 *
	 * Note: this function should not really be used to fetch large items at high offsets
	 * unless necessary.<br><br>
	 *
	 * @param start - the tally index to start at.
	 * @param length - the number of items to return after the starting tally index.
	 * @return - the requested set of tally marks in a Vector.
	 */
	public Vector getTallyMarks(int start, int length)
	{
		debugOut("in getTallyMarks(tallyIndex: " + start + ", length: " + length + ").");
		Vector tallyMarkSet = new Vector(length);

		// Returns an empty Vector for an out-of-range start or before any tally has been added.
		if ((tallyMarks != null) && (start >= 0) && (start < tallyMarks.length))
		{
			Vector startCharTtm = tallyMarks[start];

			if (startCharTtm != null)
			{
				for (int index = 0; index < startCharTtm.size(); index++)
				{
					tallyMarkSet.addElement(startCharTtm.elementAt(index));
				}
			}
			int pos = 0;
			for (int index = start + 1; index < tallyMarks.length; index++)
			{
				Vector ttmVect = tallyMarks[index];
				if (ttmVect != null)
				{
					for (int ind2 = 0; ind2 < ttmVect.size(); ind2++)
					{
						// The length limit applies only to marks after the start bucket. The start
						// bucket is always returned whole, so the result can hold more than length
						// items.
						if (pos == length)
						{
							return tallyMarkSet;
						}
						tallyMarkSet.addElement(ttmVect.elementAt(ind2));
						pos++;
					}
				}
			}
		}
		return tallyMarkSet;
	}


	/**
	 * find the index of an array position a string would go in.<br><br>
	 *
	 * Strings go to an index of their first character - 32 because the lowest
	 * character that would be used in a sort string (as a search value) is
	 * char 32 (space). Characters past the end of the target set all go to
	 * the last index.
	 *
	 * @param s - String to find the index of.
	 * @return int - the index the String should go in in sort array, or -1 for a null or empty String.
	 */
	public static int findIndex(String s)
	{
		int ret = -1;

		if ((s != null) && (s.length() > 0))
		{
			// use one character for index
			char c = s.charAt(0);
			// Index is the first char minus 32, e.g. 'A' (65) goes to 33 and space goes to 0.
			// Control characters below 32 give a negative index, which addTally rejects with a
			// warning.
			ret = (int)c - OFFSET;

			// clamp anything past the target set to the last index
			if (ret >= TARGET_SET_LENGTH)
			{
				// Characters from 98 upward all share this final index, 65.
				ret = TARGET_SET_LENGTH - 1;
			}
		}
		return ret;
	}

	/**
	 * find the char that corresponds to the given index.
	 *
	 * @param index - array position to get char from.
	 * @return char - char that it represents in an array index.
	 */
	public static char findChar(int index)
	{
		int min = 0;

		// lower bound: Strings start at space, or 32 for 0 value
		if (index < min)
		{
			index = min;
		}
		// upper bound: clamp to the last index in the set
		if (index >= TARGET_SET_LENGTH)
		{
			index = TARGET_SET_LENGTH - 1;
		}
		return (char)(index + OFFSET);
	}

	/**
	 * fill in string buffers with the strings that represent the range of characters
	 * represented by this one index.<br><br>
	 *
	 * @param index - int index for which to make ranges to fill StringBuffer objects.
	 * @param startStrBuf - may be null, if not null use to append the char at this index.
	 * @param endStrBuf - may be null, if not null use to append the end of the range.
	 */
	public static void findStringRange(int index, StringBuffer startStrBuf, StringBuffer endStrBuf)
	{
		// lower bound: Strings start at space, or 32 for 0 value
		if (index < 0)
		{
			index = 0;
		}
		// upper bound: clamp to the last index in the set
		if (index >= TARGET_SET_LENGTH)
		{
			index = TARGET_SET_LENGTH - 1;
		}

		if (index == TARGET_SET_LENGTH - 1)
		{
			// last index: the range runs to the end of the character set
			if (startStrBuf != null)
			{
				startStrBuf.append(findChar(index) + "");
			}
			if (endStrBuf != null)
			{
				// The last bucket holds every first character from 97 upward, so its range ends at
				// the highest char value.
				endStrBuf.append("\uffff"); // 65535
			}
		}
		else
		{
			char c = findChar(index);

			if (startStrBuf != null)
			{
				startStrBuf.append(c + "");
			}
			if (endStrBuf != null)
			{
				// The range ends at the char followed by the highest char value, e.g. 'A' then 65535.
				endStrBuf.append(c + "\uffff"); // 65535
			}
		}
	}


	/**
	 * Interactive check of the char/index mappings. An empty line or end of input ends it, and a
	 * non-numeric index ends it through the exception handler.
	 */
	public static void main(String args[])
	{
	    char c;
		int index;
		String charString;
		String indexString;
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

		try
		{
			while (true)
			{
				// check char to index mapping
				System.out.println("Enter a character:");
				charString = in.readLine();
				if ((charString != null) && (charString.length() > 0))
				{
					c = charString.charAt(0);
					System.out.println("Char: " + c + " -> Unicode: " + (int)c);

					System.out.println("Array index: " + findIndex(charString));
				}
				else
				{
					break;
				}
				System.out.println("");

				// check index to char mapping
				System.out.println("Enter an index:");
				indexString = in.readLine();
				if ((indexString != null) && (indexString.length() > 0))
				{
					index = Integer.parseInt(indexString);
					System.out.println("Index: " + index);

					StringBuffer startStrBuf = new StringBuffer();
					StringBuffer endStrBuf = new StringBuffer();
					findStringRange(index, startStrBuf, endStrBuf);

					System.out.println("Start str: " + startStrBuf.toString() + ", End str: " + endStrBuf.toString());
				}
				else
				{
					break;
				}
				System.out.println("");
			}
		}
		catch (Exception ex)
		{
			System.out.println("Exception: " + ex);
		}
	}
}
