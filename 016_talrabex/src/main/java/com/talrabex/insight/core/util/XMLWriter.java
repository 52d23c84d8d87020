package com.talrabex.insight.core.util;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * The purpose of XMLWriter is to write XML to a file (stream) in an orderly
 * manner.
 */
public class XMLWriter
{
    /**
     * Each nesting level adds two blanks; level 3 is indented by six spaces.
     */
    public static final String INDENTATION = "  ";  // 2 blanks
    public static final int ALL_ELEMENTS = -1;

    // Private Data
    private StringBuffer responseBuffer;
    private Writer writer;
    private int indentLevel;
    /**
     * Index 0 is the most recently opened element, so the list acts as a stack with its top at the
     * front.
     */
    private List openElementStack;
    private String systemID;
    private String doctype;
    private String xmlns;
    /**
     * Constructs an XMLWriter and initializes private data
     * @param writer is the Writer to send output to
     * @param doctype is the doctype declaration, i.e. "dataInterface"
     * @param systemID is the DTD url
     * @param xmlns is an optional xmlns attribute (if null, none is used)
     */
    public XMLWriter(Writer writer, String doctype, String systemID, String xmlns)
    {
        this.writer = writer;
        this.responseBuffer = new StringBuffer();
        this.openElementStack = new ArrayList();
        this.doctype = doctype;
        this.systemID = systemID;
        this.xmlns = xmlns;
    }

    /**
     * Appends elements to the Writer with optional attributes and/or pcdata.
     * @param element The element name
     * @param attNames An array of attribute names to attach to this element,
     * use null if there are none to attach.
     * @param attValues An array of attribute values to correspond to the
     * order of the attribute names, use null if there are none to use.
     * @param pcData The parsed character data to write inside this element.
     * Use null if there is none.
     * @param close True if the element closing tag should be added to the
     * Writer, false if it should not.
     */
    public void appendElement(String element, String[] attNames,
                              String[] attValues, String pcData,
                              boolean close)
    {
        // Add indentation
        indent(indentLevel++);

        // indentLevel was already incremented, so a value of 1 below means this is the first
        // top-level element, which alone receives the xmlns attribute.
        responseBuffer.append('<').append(element);

        // If this is the root element and the root element requires an xmlns
        // add the required attribute
        if (indentLevel == 1 && xmlns != null && !xmlns.equals(""))
        {
             responseBuffer.append(" xmlns=\"" + xmlns + "\"");
        }
        // Add attributes to the element
        if (attNames != null)
        {
            // attValues must be at least as long as attNames; each pair is written with a trailing
            // blank, so tags look like <a x="1" >.
            responseBuffer.append(' ');
            for (int i = 0; i < attNames.length; i++)
            {
                responseBuffer.append(attNames[i]).append("=\"")
                              .append(CoreUtilities.attValueEncode(attValues[i])).append("\"")
                              .append(" ");
            }
        }

        // If there is no pcdata and the element should be closed, close it
        if (pcData == null && close)
        {
            // A self-closing element opens no nesting level, so the increment made above is
            // undone.
            responseBuffer.append("/>\n");
            indentLevel -= 1;
            return;
        }

        // Otherwise, close the opening tag
        responseBuffer.append('>');

        // Add pcdata (if any)
        if (pcData != null)
            responseBuffer.append(CoreUtilities.pcDataEncode(pcData));

       /* If the element is not to be closed, add a newline and
        * add the element name to the stack of opened elements.
        * If it is to be closed, end the just opened element
        * and decrement the indentLevel */
        if (!close)
        {
            responseBuffer.append('\n');
            // Only elements left open are pushed; closeElements later pops them in reverse order
            // of opening.
            openElementStack.add(0, element);
        }
        else
        {
            // Elements closed inline are never pushed, so only indentLevel needs restoring here.
            indentLevel -= 1;
            responseBuffer.append(end(element));
        }
    }

    /**
     * Append a single element with no close tag
     * @param element is the name of the element to be opened
     */
    public void appendElement(String element)
    {
        appendElement(element, null, null, null, false);
    }

    /**
     * Append a single element with an optional close tag
     * @param element is the name of the element
     * @param close is true if a close tag should be appended, false otherwise
     */
    public void appendElement(String element, boolean close)
    {
        appendElement(element, null, null, null, close);
    }

    /**
     * Append a single closed element
     * @param element is the name of the element
     */
    public void appendAndCloseElement(String element)
    {
        appendElement(element, true);
    }

    /**
     * Append a single closed element with attributes and parsed character data
     */
    public void appendAndCloseElement(String element, String[] attNames, String[] attValues, String pcData)
    {
        appendElement(element, attNames, attValues, pcData, true);
    }

    /**
     * Append a single closed element with attributes
     */
    public void appendAndCloseElement(String element, String[] attNames, String[] attValues)
    {
        appendElement(element, attNames, attValues, null, true);
    }

    /**
     * Append a single closed element with parsed character data
     */
    public void appendAndCloseElement(String element, String pcData)
    {
        appendElement(element, null, null, pcData, true);
    }

    /**
     * Append a single closed element with parsed character data
     */
    public void appendAndCloseElement(String element, int pcData)
    {
        appendElement(element, null, null, ""+pcData, true);
    }

    /**
     * Append a single closed element with parsed character data
     */
    public void appendAndCloseElement(String element, boolean pcData)
    {
        appendElement(element, null, null, pcData ? "true" : "false", true);
    }

    /**
     * Appends the standard XML header along with a DOCTYPE element if it is
     * specified.
     */
    public void appendHeader()
    {
        responseBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        if (doctype != null)
        {
            if (systemID != null)
                responseBuffer.append("<!DOCTYPE ")
                              .append(doctype)
                              .append(" SYSTEM \"")
                              .append(systemID)
                              .append("\" >\n");
            else
                responseBuffer.append("<!DOCTYPE ").append(doctype).append(" >\n");
        }

    }

    /**
     * Put a single line comment into the output stream
     */
    public void appendComment(String comment)
    {
        appendComment(new String[] { comment });
    }

    /**
     * Put a multi line comment into the output stream
     */
    public void appendComment(String[] comments)
    {
        // Comment lines are indented at the current nesting level, matching the sibling elements
        // around them.
        indent(indentLevel);
        responseBuffer.append("<!--\n");
        for (int i = 0; i < comments.length; i++)
        {
            indent(indentLevel);
            responseBuffer.append("  - ").append(comments[i]).append("\n");
        }
        indent(indentLevel);
        responseBuffer.append("-->\n");
    }

    /**
     * Close the elements up to a point in the stack as specified by
     * elementName and whether of not that element (specified in elementName)
     * should also be closed.
     * @param elementName is the name of the element to stop closing elements at
     * @param includeElement if true, elementName will be closed, otherwise
     * it won't.
     */
    public void closeElements(String elementName, boolean includeElement)
    {
        // Pops elements until elementName is on top. If the name is not open at all, every open
        // element is closed.
        if (openElementStack == null || openElementStack.size() <= 0)
            return;

        while (openElementStack.size() > 0)
        {
            String stackElement = (String) openElementStack.get(0);
            if (stackElement.equals(elementName))
            {
                if (includeElement)
                {
                    // Closes the top element on the stack
                    closeElements(1);
                }
                return;
            }
            else
            {
                // Closes the top element on the stack
                closeElements(1);
            }
        }
    }

    /**
     * Close elements up to, and including, elementName
     * @param elementName is the name of the element to stop closing elements at
     */
    public void closeElement(String elementName)
    {
        closeElements(elementName, true);
    }

    /**
     * Close the stated number of elements, from the top of the element stack
     * If nElements is > largest open element on the stack, the remaining
     * open elements will be closed.
	 * If nElements is -1, the entire stack of open elements will be closed
     */
    public void closeElements(int nElements)
    {
        int stackSize = openElementStack.size();

        // ALL_ELEMENTS (-1) or a count larger than the stack closes everything; other negative
        // values close nothing.
        if (nElements == ALL_ELEMENTS || nElements > stackSize)
            nElements = stackSize;

        int i;
        for (i = 0; i < nElements; i++)
        {
            // The level is decremented before indenting so the end tag lines up with its opening
            // tag.
            indent(--indentLevel);
            String element = (String) openElementStack.remove(0);
            responseBuffer.append(end(element));
        }
    }

    // Returns an end tag for the given element
    private StringBuffer end(String element)
    {
        return new StringBuffer("</").append(element).append(">\n");
    }

    // Indent by the stated number of indentations
    private void indent(int level)
    {
        for (int i = 0; i < level; i++)
            responseBuffer.append(INDENTATION);
    }

    // Flush the responseBuffer to the Writer
    public void flush()
        throws IOException
    {
        // With a null writer the output stays buffered and nothing is cleared. The buffer is only
        // reset after a successful write.
        if (writer != null)
        {
            writer.write(responseBuffer.toString());
            writer.flush();
            responseBuffer = new StringBuffer();
        }
    }
}
