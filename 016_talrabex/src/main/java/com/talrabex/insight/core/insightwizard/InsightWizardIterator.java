package com.talrabex.insight.core.insightwizard;

import com.talrabex.insight.core.insightwizard.iface.InsightWizardNavigator;
import com.talrabex.insight.core.insightwizard.parser.ParserTreeElement;
import com.talrabex.insight.core.insightwizard.parser.iface.ParserTreeElementAccessor;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * The InsightWizardIterator is used to traverse the navigation data
 */
public class InsightWizardIterator extends Vector implements InsightWizardNavigator, ParserTreeElementAccessor
{

	/** ParserTreeElement to traverse on */
	protected ParserTreeElement element;

	/** Section in navigation tree */
	private int cursor;

	/***
	 * Constructor with a ParserTreeElement
	 * @param element ParserTreeElement 
	 */
	public InsightWizardIterator(ParserTreeElement element)
	{
		super();
		cursor = 0;
		this.element = element;
	}

	/**
	 * Get the ParserTreeElement for this iterator
	 * @return ParserTreeElement iterate on
	 */
	public ParserTreeElement getElement()
	{
		return this.element;
	}

	/**
	 * Return Unique Name of the ParserTreeElement
	 * @return String name of the ParserTreeElement
	 */
	public String toString()
	{
		return this.element.getUniqueName();
	}

	/**
	 * Get the first section
	 * @return Object first section
	 */
	public Object first() throws InsightWizardException
	{
		// elementCount is Vector's own count; this iterator stores its sections as its own
		// elements.
		if (this.elementCount > 0)
		{
			Object firstEl = this.firstElement();
			// reset counter
			this.cursor = 0;
			// Nested navigators are descended so the first leaf section is returned, not the
			// container.
			return firstEl instanceof InsightWizardNavigator
				? ((InsightWizardNavigator) firstEl).first()
				: firstEl;
		}
		else
		{
			throw new NoSuchElementException("first");
		}
	} // end method first

	/**
	 * Returns the last section in traversal
	 * @return Object last section
	 */
	public Object last() throws InsightWizardException
	{
		if (this.elementCount > 0)
		{
			Object lastEl = this.lastElement();
			// reset cursor
			this.cursor = this.elementCount - 1;
			return lastEl instanceof InsightWizardNavigator
				? ((InsightWizardNavigator) lastEl).last()
				: lastEl;
		}
		else
		{
			throw new NoSuchElementException("last");
		}
	} // end method last

	/**
	 * Used in the traversal. Returns true if there is another section in traversal
	 * @return boolean True if there is another section
	 */
	public boolean hasNext()
	{
		// A cursor left at -1 by previous() is pulled back to 0 before checking.
		if (this.cursor == -1)
		{
			this.cursor = 0;
		}
		if (this.elementCount > 0)
		{
			if (this.cursor <= this.elementCount - 1)
			{
				Object nextEl = this.get(cursor);
				if (nextEl instanceof InsightWizardNavigator)
				{
					boolean hasNext = ((InsightWizardNavigator) nextEl).hasNext();
					// An exhausted nested navigator is skipped by moving on and recursing, unless
					// it is the last element, whose result is returned as is.
					if (cursor < this.elementCount - 1 && (!hasNext))
					{
						cursor++;
						return this.hasNext();
					}
					return hasNext;
				}
				return true;
			}
			return false;
		}
		return false;
	} // end method hasNext

	/**
	 * Used in traversal. Returns next section in traversal
	 * @return Object or null
	 */
	public Object next() throws InsightWizardException
	{
		Object nextEl = null;
		try
		{
			nextEl = this.get(cursor);
			if (nextEl instanceof InsightWizardIterator)
			{
				InsightWizardIterator iw = (InsightWizardIterator) nextEl;
				nextEl = iw.next();
				// This iterator moves past a nested iterator only once that child's cursor has run
				// past its last element.
				if (iw.cursor == iw.elementCount)
				{
					cursor++;
				}
				return nextEl;
			}
			cursor++;
			return nextEl;
		}
		catch (ArrayIndexOutOfBoundsException aox)
		{
			// cursor before the start: step forward and retry; past the end: no section left
			if (cursor >= this.elementCount)
			{
				return null;
			}
			cursor++;
			return this.next();
		}
	} // end method next

	/**
	 * Used to determine if there is a previous section
	 * @return boolean True if we are not at the first section
	 */
	public boolean hasPrevious()
	{
		// A cursor at or past the end is checked one position back, then restored so the check
		// leaves it unchanged.
		if (this.cursor >= this.elementCount)
		{
			// adjust cursor back, unfortunately recursive
			this.cursor--;
			boolean b = this.hasPrevious();
			this.cursor++;
			return b;
		}
		Object previousEl = null;
		try
		{
			previousEl = this.get(cursor);
			if (previousEl instanceof InsightWizardIterator)
			{
				return ((InsightWizardIterator) previousEl).hasPrevious();
			}
			else
			{
				return true;
			}
		}
		catch (IndexOutOfBoundsException iox)
		{
			return false;
		}
	} // end method hasPrevious

	/**
	 * Helper for traversal. Returns previous section. (cursor--)
	 * @return Object or null
	 */
	public Object previous() throws InsightWizardException
	{
		Object previousEl = null;
		try
		{
			previousEl = this.get(cursor);
			if (previousEl instanceof InsightWizardIterator)
			{
				InsightWizardIterator iw = (InsightWizardIterator) previousEl;
				previousEl = iw.previous();
				// A child that has stepped before its first element is rewound to 0 and this
				// cursor steps back to the previous section.
				if (iw.cursor == -1)
				{
					cursor--;
					iw.cursor = 0;
				}
				return previousEl;
			}
			cursor--;
			return previousEl;
		}
		catch (ArrayIndexOutOfBoundsException aox)
		{
			// cursor past the end: step back and retry; before the start: no section left
			if (cursor < 0)
			{
				return null;
			}
			cursor--;
			return this.previous();
		}
	} // end method previous

	/**
	 * Returns the current Main Section
	 * @return InsightWizardTask
	 */
	public InsightWizardTask currentTask()
	{
		Object obj = get(cursor);
		return (obj instanceof InsightWizardTask) ? (InsightWizardTask) obj : null;
	} // end method currentTask

	/**
	 * Returns the current SubSection
	 * @return InsightWizardTaskStep
	 */
	public InsightWizardTaskStep currentTaskStep()
	{
		Object obj = get(cursor);
		// Anything other than a task step is assumed to be a nested iterator; any other type
		// throws ClassCastException.
		return (obj instanceof InsightWizardTaskStep)
			? (InsightWizardTaskStep) obj
			: ((InsightWizardIterator) obj).currentTaskStep();
	}

	/**
	 * Returns the current component
	 * @return InsightWizardTaskStepComponent
	 */
	public InsightWizardTaskStepComponent currentTaskStepComponent()
	{
		Object obj = get(cursor);
		return (obj instanceof InsightWizardTaskStepComponent)
			? (InsightWizardTaskStepComponent) obj
			: ((InsightWizardIterator) obj).currentTaskStepComponent();
	} // end call currentTaskStepComponent

	/**
	 * Clears all the element data.
	 */
	public void terminate()
		throws InsightWizardException
	{
		element = null;
		// Nested iterators are terminated before clear() so the whole subtree drops its elements,
		// not just this level.
		for (Iterator iter = this.iterator(); iter.hasNext();)
		{
			Object obj = iter.next();
			if (obj instanceof InsightWizardIterator)
			{
				((InsightWizardIterator) obj).terminate();
			}
		} // end for loop
		clear();
	} // end method terminate

} // end class InsightWizardIterator
