package com.talrabex.insight.core.util;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides common methods for building XML response strings.
 */
public class XMLWriter
{

	public static final String INDENTATION = "  ";
	public static final int ALL_ELEMENTS = -1;

	/**
	 * Everything is collected here and only reaches the writer when flush is called.
	 */
	private StringBuffer responseBuffer;
	private Writer writer;
	private int indentLevel;
	/**
	 * Index 0 is the most recently opened element; elements are pushed and popped at the front.
	 */
	private List openElementStack;
	private String systemID;
	private String doctype;
	private String xmlns;

	public XMLWriter(Writer writer, String doctype, String systemID, String xmlns)
	{
		this.writer = writer;
		responseBuffer = new StringBuffer();
		openElementStack = new ArrayList();

		this.doctype = doctype;
		this.systemID = systemID;
		this.xmlns = xmlns;
	}

	/**
	 * Appends an Element to this XMLWriter
	 * @param elementName the name of the element
	 * @param attributeNames an array of the names of the attributes
	 * @param attributeValues an array of values for the attributes
	 * @param content the content for the Element, or null
	 * @param close true if this Element should be closed immediately, false otherwise
	 */
	public void appendElement(String elementName, String[] attributeNames,
							  String[] attributeValues, String content, boolean close)
	{
		// The level is raised before the tag is written, so after this line a value of 1 means
		// this is the outermost element.
		indent(indentLevel++);
		responseBuffer.append('<').append(elementName);

		// The namespace is added only to elements opened at the outermost level, normally the
		// root.
		if (indentLevel == 1 && xmlns != null && !xmlns.equals(""))
		{
			responseBuffer.append(" xmlns=\"" + xmlns + "\"");
		}

		if (attributeNames != null)
		{
			// attributeValues must be at least as long as attributeNames. Each pair is followed by
			// a space, so the tag ends with a trailing space before '>' or "/>".
			responseBuffer.append(' ');

			for (int i = 0; i < attributeNames.length; i++)
			{
				responseBuffer.append(attributeNames[i]).append("=\"").append(CoreUtilities.attValueEncode(attributeValues[i])).append("\"").append(" ");
			}
		}

		// An element with no content is written in self-closing form only when it is also closed
		// at once. With content, or when left open, an explicit start tag is needed.
		if (content != null || !close)
		{
			responseBuffer.append('>');

			if (content != null)
			{
				responseBuffer.append(CoreUtilities.pcDataEncode(content));
			}

			if (!close)
			{
				responseBuffer.append('\n');
				// An element left open must later be closed through closeElements, which pops this
				// entry and lowers the indent again.
				openElementStack.add(0, elementName);
			}
			else
			{
				// An element opened and closed on the same line takes no nesting level, so the
				// increment from above is undone.
				--indentLevel;
				responseBuffer.append(end(elementName));
			}
		}
		else
		{
			//self-closing
			responseBuffer.append("/>\n");
			--indentLevel;
		}
	}

	public void appendElement(String elementName)
	{
		appendElement(elementName, null, null, null, false);
	}

	public void appendElement(String elementName, boolean close)
	{
		appendElement(elementName, null, null, null, close);
	}

	public void appendAndCloseElement(String elementName)
	{
		appendElement(elementName, true);
	}

	public void appendAndCloseElement(String elementName, String[] attributeNames,
									  String[] attributeValues, String content)
	{
		appendElement(elementName, attributeNames, attributeValues, content, true);
	}

	public void appendAndCloseElement(String elementName, String[] attributeNames,
									  String[] attributeValues)
	{
		appendElement(elementName, attributeNames, attributeValues, null, true);
	}

	public void appendAndCloseElement(String elementName, String content)
	{
		appendElement(elementName, null, null, content, true);
	}

	public void appendAndCloseElement(String elementName, int value)
	{
		appendElement(elementName, null, null, "" + value, true);
	}

	public void appendAndCloseElement(String elementName, boolean value)
	{
		appendElement(elementName, null, null, value ? "true" : "false", true);
	}

	public void appendHeader()
	{
		responseBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		if (doctype != null)
		{
			if (systemID != null)
				responseBuffer.append("<!DOCTYPE " + doctype + " SYSTEM \"" + systemID + "\" >\n");
			else
				responseBuffer.append("<!DOCTYPE " + doctype + " >\n");
		}

	}

	/**
	 * Append a comment to this XMLWriter.
	 * @param comment the comment to add
	 */
	public void appendComment(String comment)
	{
		String[] comments = {comment};
		appendComment(comments);
	}

	/**
	 * Append a comment to this XMLWriter. For each String of the
	 * comments array, a separate comment item is added.
	 * @param comments the comments to add (one comment per String entry)
	 */
	public void appendComment(String[] comments)
	{
		indent(indentLevel);
		responseBuffer.append("<!--").append("\n");
		for (int i = 0; i < comments.length; i++)
		{
			indent(indentLevel);
			responseBuffer.append("  - " + comments[i] + "\n");
		}
		indent(indentLevel);
		responseBuffer.append("-->").append("\n");
	}

	/**
	 * Close the topmost elements in the structure up to the specified element name.
	 * @param element the name of the element
	 * @param includeMatch true to also close the matching element
	 */
	public void closeElements(String element, boolean includeMatch)
	{
		// If the name is not open at all, every open element is closed until the stack is empty.
		if (openElementStack != null && openElementStack.size() > 0)
		{
			while (openElementStack.size() > 0)
			{
				if (!((String) openElementStack.get(0)).equals(element))
				{
					closeElements(1);
				}
				else
				{
					if (includeMatch)
						closeElements(1);
					break;
				}
			}
		}
	}

	/**
	 * Close the topmost elements in the structure up to and including the one
	 * with a specific name.
	 * @param element the name of the element
	 */
	public void closeElement(String element)
	{
		closeElements(element, true);
	}

	/**
	 * Close the topmost numToClose elements in the structure.
	 * @param numToClose the number of elements to close, or ALL_ELEMENTS
	 */
	public void closeElements(int numToClose)
	{
		// A negative count other than ALL_ELEMENTS makes the loop below run zero times.
		int openElements = openElementStack.size();
		if (numToClose == ALL_ELEMENTS)
		{
			//close all: assign the total as the number to close
			numToClose = openElements;
		}
		else if (numToClose > openElements)
		{
			numToClose = openElements;
		}

		String elementName = null;

		//close in LIFO fashon
		for (int i = 0; i < numToClose; i++)
		{
			// The level is lowered before indenting, so the end tag lines up with its start tag.
			indent(--indentLevel);
			elementName = (String) openElementStack.remove(0);
			responseBuffer.append(end(elementName));
		}
	}

	private StringBuffer end(String elementName)
	{
		return new StringBuffer("</").append(elementName).append(">\n");
	}

	private void indent(int indentLevel)
	{
		for (int j = 0; j < indentLevel; j++)
		{
			responseBuffer.append(INDENTATION);
		}
	}

	public void flush() throws IOException
	{
		if (this.writer != null)
		{
			// The buffer is cleared only after a successful write. With no writer, content keeps
			// collecting and is never sent.
			this.writer.write(this.responseBuffer.toString());
			this.writer.flush();

			//clear out the old one
			responseBuffer = new StringBuffer();
		}
	}
}
