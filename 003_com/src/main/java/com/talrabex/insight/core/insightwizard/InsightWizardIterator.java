/*
 * Keeps an ordered list of wizard sections, where each entry is either a leaf object (task, step
 * or component) or another InsightWizardIterator, and walks it in depth-first order through one
 * cursor per level. first, last, next and previous move the cursor and hand the call down to the
 * nested iterator at the cursor. The hasNext and hasPrevious checks look at the entry under the
 * cursor and may move the cursor themselves. The current* getters read the entry under the cursor.
 * terminate clears the whole tree recursively.
 */
package com.talrabex.insight.core.insightwizard;

import com.talrabex.insight.core.insightwizard.iface.InsightWizardNavigator;
import com.talrabex.insight.core.insightwizard.parser.ParserTreeElement;
import com.talrabex.insight.core.insightwizard.parser.iface.ParserTreeElementAccessor;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

public class InsightWizardIterator extends Vector implements InsightWizardNavigator, ParserTreeElementAccessor {

	/**
	 * Index of the entry that next or previous will act on. It can go to -1 or to elementCount
	 * while the walk runs past either end.
	 */
	private int cursor = 0;
	protected ParserTreeElement element;

	public InsightWizardIterator(ParserTreeElement element) {
		this.element = element;
	}

	@Override
	public ParserTreeElement getElement() {
		return element;
	}

	@Override
	public String toString() {
		return element.getUniqueName();
	}


	/**
	 * Resets this level to index 0 and descends, so nested navigators are also rewound to their
	 * own first entry.
	 */
	@Override
    public Object first() throws InsightWizardException {
		if (elementCount > 0) {
			Object first = firstElement();
			cursor = 0;
			if (first instanceof InsightWizardNavigator) {
				return ((InsightWizardNavigator) first).first();
			}
			return first;
		} else {
			throw new NoSuchElementException("first");
		}

	}

	@Override
    public Object last() throws InsightWizardException {
		if (elementCount > 0) {
			Object last = lastElement();
			cursor = elementCount - 1;
			if (last instanceof InsightWizardNavigator) {
				return ((InsightWizardNavigator) last).last();
			}
			return last;
		} else {
			throw new NoSuchElementException("last");
		}

	}

	/**
	 * A value of -1 left by previous is pulled back to 0 here.
	 */
	@Override
    public boolean hasNext() {
		if (cursor == -1) {
			cursor = 0;
		}
		if (elementCount > 0) {
			if (cursor <= elementCount - 1) {
				Object next = get(cursor);
				if (next instanceof InsightWizardNavigator) {
					boolean hasNext = ((InsightWizardNavigator) next).hasNext();
					// A nested navigator that has nothing left is skipped by advancing this cursor
					// and checking again. The last entry is not skipped, so its answer is returned
					// as it is.
					if (cursor < elementCount - 1 && !hasNext) {
						cursor++;
						return hasNext();
					}
					return hasNext;
				}
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Returns the entry at the cursor, then advances. For example, with [A, sub[B, C]] and cursor
	 * 0, the calls return A, then B (the cursor stays at 1), then C (sub's cursor reaches 2, so
	 * this cursor becomes 2), then null.
	 */
	@Override
    public Object next() throws InsightWizardException {
		try {
			Object nextElement = get(cursor);
			if (nextElement instanceof InsightWizardIterator) {
				InsightWizardIterator iw = (InsightWizardIterator) nextElement;
				nextElement = iw.next();
				if (iw.cursor == iw.elementCount) {
					cursor++;
				}
			} else {
				cursor++;
			}
			return nextElement;
		} catch (ArrayIndexOutOfBoundsException e) {
			// before the start: step forward and retry; past the end: no section left
			if (cursor >= elementCount) {
				return null;
			}
			cursor++;
			return next();
		}
	}

	/**
	 * Past the end, the check runs on the last entry and then restores the cursor.
	 */
	@Override
    public boolean hasPrevious() {
		if (cursor >= elementCount) {
			cursor--;
			boolean hasPrev = hasPrevious();
			cursor++;
			return hasPrev;
		}
		try {
			Object nextElement = get(cursor);
			if (nextElement instanceof InsightWizardIterator) {
				return ((InsightWizardIterator) nextElement).hasPrevious();
			}
			return true;
		} catch (IndexOutOfBoundsException e) {
			return false;
		}
	}

	@Override
    public Object previous() throws InsightWizardException {
		try {
			Object nextElement = get(cursor);
			if (nextElement instanceof InsightWizardIterator) {
				InsightWizardIterator iw = (InsightWizardIterator) nextElement;
				nextElement = iw.previous();
				// When the nested iterator has walked off its front, this level steps back and the
				// child is reset to index 0 so that later calls can re-enter it.
				if (iw.cursor == -1) {
					cursor--;
					iw.cursor = 0;
				}
			} else {
				cursor--;
			}

			return nextElement;
		} catch (ArrayIndexOutOfBoundsException e) {
			// past the end: step back and retry; before the start: no section left
			if (cursor < 0) {
				return null;
			}
			cursor--;
			return previous();
		}
	}

	public InsightWizardTask currentTask() {
		Object nextElement = get(cursor);
		return (nextElement instanceof InsightWizardTask) ? (InsightWizardTask) nextElement : null;
	}

	public InsightWizardTaskStep currentTaskStep() {
		Object nextElement = get(cursor);
		// Anything other than a step is cast to a nested iterator and asked in turn.
		return (nextElement instanceof InsightWizardTaskStep) ?
		(InsightWizardTaskStep) nextElement : ((InsightWizardIterator) nextElement).currentTaskStep();
	}

	public InsightWizardTaskStepComponent currentTaskStepComponent() {
		Object nextElement = get(cursor);
		return (nextElement instanceof InsightWizardTaskStepComponent) ?
		(InsightWizardTaskStepComponent) nextElement : ((InsightWizardIterator) nextElement).currentTaskStepComponent();
	}


	public void terminate()
		throws InsightWizardException
	{
		element = null;
		// Nested iterators are terminated before this list is cleared, so the whole subtree is
		// released.
		for (Iterator iter = this.iterator(); iter.hasNext(); )
		{
			Object child = iter.next();
			if (child instanceof InsightWizardIterator)
			{
				((InsightWizardIterator) child).terminate();
			}
		}
		this.clear();

	}
}
