package com.talrabex.insight.core.insightwizard.parser;

import com.talrabex.insight.core.insightwizard.InsightWizardResourceManager;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.iface.InsightWizardConsts;
import com.talrabex.insight.core.util.ResourceBundleManager;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

/**
* represents a basic Xml node within the document object model.
*/
public class ParserTreeElement implements InsightWizardConsts
{
	//how much white space per indent
	private static final int INDENT = 2;

	/**
	 * Trees are stored as .pnl files through Java serialization, so changing this value makes
	 * existing compiled files unreadable.
	 */
	static final long serialVersionUID = 8497960219243963172L;

	//global empty vector for all nodes.
	private static final Vector dummyVect =
		new Vector();


	//xml handler stuff
	String uri;
	String localName;
	String qName;

	Vector atts;

	Vector childVect;
	ParserTreeElement parent;

	StringBuffer charBuffer = new StringBuffer();



	/**
	* creates a new element with the specified content and attributes.
	*
	* @param uri the element uri
	* @param localName the local name of the element for namespace referencing.
	* @param atts the list of attributes for this element, or null if there are none.
	*/
	public ParserTreeElement(String uri, String localName, String qName, Vector atts)
	{
		this();
		this.uri = uri;
		this.localName = localName;
		this.qName = qName;
		if (atts == null)
			atts = (Vector)dummyVect.clone(); //empty attribute list

		this.atts = atts;

		// Each node gets its own copy, so adding children never touches the shared empty vector.
		childVect = (Vector)dummyVect.clone(); //clone the empty vector.
	}

	/**
	 * Leaves atts and childVect null, so child and attribute access fails until they are set.
	 */
	public ParserTreeElement()
	{
	}

	/**
	* this function is used to set the parent of a given element by
	* the Parser object model.
	*
	* @param parent the parent.
	*/
	void setParent(ParserTreeElement parent)
	{
		this.parent = parent;
	}

	/**
	* this functions resolves external dependency elements of this element
	* and all of its children.
	*/
	public void resolveDependencies(InsightWizardResourceManager uiMgr)
	{
		// Children are resolved before this node, so dependencies load bottom-up.
		Iterator iter = getChildren().iterator();
		while(iter.hasNext())
		{
			ParserTreeElement child = (ParserTreeElement) iter.next();
			child.resolveDependencies(uiMgr);
		}

		//resolve this one
		String source = searchAttributeList("source");
		if(source != null)
		{
			// Macros are expanded through the global UI manager, while loading goes through the
			// manager passed in.
			source = UIManager.getResourceManager().resolveMacroReferences(source);
			uiMgr.loadParserTree(source);
		}

		String prefix = searchAttributeList("prefix");
		if(prefix != null)
		{
			ResourceBundleManager.addBundlePreload(prefix);
		}
	}

	/**
	* returns the parent element of this one, or null if this element is the top level
	* element
	* @return the parent element or null if top level.
	*/
	public ParserTreeElement getParent()
	{
		return parent;
	}

	/**
	* gets the child of this element by name, or returns null if
	* the child is not found.
	*/
	public ParserTreeElement getChild(String lname)
	{
		 Iterator iter = getElementIterator();
		 ParserTreeElement child = null;

		 while(iter.hasNext())
		 {
			 child = (ParserTreeElement)iter.next();
			 // The first match wins, and the comparison is case-sensitive, unlike attribute
			 // lookup.
			 if(child.getLName().equals(lname))
			 {
				 return child;
			 }
		 }

		 return null;
	}

	/**
	* gets the tree-root as a ParserTreeElement object, which has no parent.
	* if this element is the root, it returns itself.
	*/
	public ParserTreeElement getTreeRoot()
	{
		// Recurses once per level, so the call depth equals the depth of this node in the tree.
		return parent != null ? parent.getTreeRoot() : this;
	}

	/**
	* returns the list of siblings, which includes the list of elements from the parent
	* tree element including this one.
	* if this element is the root element, an empty vector is returned.
	*/
	public List getSiblings()
	{
		// For a child this is the parent's live list, so changes to it change the tree. The root
		// gets a fresh empty copy.
		return parent != null ? parent.childVect : (Vector)dummyVect.clone();
	}

	/**
	* returns the list of children, which includes zero, one, or more
	* elements.  If there are no children an empty list is returned.
	*/
	public List getChildren()
	{
		return childVect;
	}

	/**
	* sets the list of children by the DOM mapping interface.
	**/
	void setChildren(Vector childVect)
	{
		//this should be at least an empty vector!
		this.childVect = childVect != null ? childVect : (Vector)dummyVect.clone();
	}

	/**
	* this function is used to adopt children by the mapping interface to make it build
	* nodes correctly.
	**/
	void adoptChildren()
	{
		// Sets the parent only on direct children. Grandchildren must be adopted by their own
		// parent.
		ListIterator iter = getElementIterator();
		while(iter.hasNext())
		{
			ParserTreeElement node = (ParserTreeElement)iter.next();
			node.setParent(this);
		}
	}


	/**
	* returns a string of spaces of the given length.
	*/
	private String getIndentString(int indent)
	{
		// Appends 15 spaces at a time and cuts to size, e.g. indent 4 gives 4 spaces and indent 20
		// needs two appends. An indent of 0 gives an empty string, and a negative indent throws at
		// the constructor.
		StringBuffer buff = new StringBuffer(indent);
		while(buff.length() < indent)
		{
			//kludge :P should have size-1 spaces plus one for length + 1 for safety
			buff.append("               ");
		}
		return buff.substring(0, indent);
	}

	/**
	* dumps the contents of this element and the entire tree structure to the log.
	*/
	void dumpContents(int indent, String pname)
	{
		String myName = pname + getElementId();

		//output this element
		BasicParser.logAlways(getIndentString(indent)+"element["+myName+"]("+hashCode()+") : "+localName);
		indent += INDENT;

		String iString = getIndentString(indent);

		String parent = getParent() != null ? getParent().hashCode()+"" : "null";
		BasicParser.logAlways(iString+"parent: "+parent);
		BasicParser.logAlways(iString+"uri: "+uri);

		//workaround for serialized nodes.
		if(charBuffer == null)
		{
			charBuffer = new StringBuffer();
		}

		BasicParser.logAlways(iString+"chars: "+charBuffer.toString());
		dumpAttributes(indent);

		//output children
		ListIterator iter = getElementIterator();
		if(iter.hasNext())
		{
			indent += INDENT;

			BasicParser.logAlways(iString+"children: ");
			while(iter.hasNext())
			{
				ParserTreeElement child = (ParserTreeElement)iter.next();
				// Children are named after this one, e.g. "main" then "main.ok", with "anon" for
				// elements without an id.
				child.dumpContents(indent, myName + ".");
			}
			indent -= INDENT;
		}
		indent -= INDENT;
		BasicParser.logAlways(getIndentString(indent)+"end element["+myName+"]: "+localName);
	}

	public void dumpContents()
	{
		dumpContents(0, "");
	}

	public String getUniqueName()
	{
		// Uses the same dotted form as dumpContents, e.g. "main.buttons.ok". Every ancestor
		// without an id contributes "anon".
		return parent != null ? parent.getUniqueName() + "." + getElementId() : getElementId();
	}

	public void dumpAttributes(int indent)
	{
		BasicParser.logAlways(getIndentString(indent)+"attributes: ");
		indent += INDENT;

		ListIterator iter = getAttributeIterator();
		int attributeIndex = 0;
		String iString = getIndentString(indent);

		while(iter.hasNext())
		{
			AttributeEntry entry = (AttributeEntry)iter.next();
			BasicParser.logAlways(iString+"attribute["+(attributeIndex++)+"] - "+entry.toString());
		}
		indent -= INDENT;
		BasicParser.logAlways(getIndentString(indent)+"end attributes: ");
	}

	/**
	* this function returns the element id from the attribute table, or "anon" if none is set.
	*/
	public String getElementId()
	{
		return searchAttributeList("id", "anon");
	}

	/**
	* this function returns the node type from the attribute table, or an empty string if none is set.
	*/
	public String getNodeType()
	{
		return searchAttributeList("nodetype", "");
	}


	/**
	* this function returns the qualified name of this tree node
	*/
	public String getQName()
	{
		return qName;
	}


	/**
	* this function returns the local name of this tree node
	*/
	public String getLName()
	{
		return localName;
	}


	/**
	* this function searches the attribute list to match the specified id
	* and returns the value as a string value, or null if none exists within
	* the attribute list.
	*/
	public String searchAttributeList(String attrId)

	{
		return searchAttributeList(attrId, null);
	}

	/**
	* searches the attribute list for the supplied key and returns its
	* value or the default value specified.  if no match is found and no default is specified,
	* null is returned.
	*
	* @param attrId the attribute to match
	* @param defValue the default value (if the attribute id is not found)
	*
	*/
	public String searchAttributeList(String attrId, String defValue)

	{
		ListIterator iter = getAttributeIterator();
		while(iter.hasNext())
		{
			AttributeEntry entry = (AttributeEntry)iter.next();
			// Attribute ids match ignoring case, and the first match wins.
			if(entry.localName.equalsIgnoreCase(attrId))
			{
				return entry.getValue();
			}
		}

		return attrId.equals("bgcolor") && defValue == null ? null : defValue;
	}



	/**
	* this function returns an enumeration of sub-elements contained in
	* this document element object.  if no children exist, the enumeration is empty.
	*/
	public Enumeration elements()
	{
		return childVect.elements();
	}

	/**
	* gets a list iterator for child elements.
	*/
	public ListIterator getElementIterator()
	{
		return childVect.listIterator();
	}

	/**
	* gets a list iterator for the attributes.
	*/
	public ListIterator getAttributeIterator()
	{
		return atts.listIterator();
	}



	/**
	* appends the contents of the array as a string, trimmed of leading and trailing
	* whitespace, only if the trimmed string is not empty.  otherwise the string
	* is discarded.
	*/

	public void append(char [] chars, int offset, int length)
	{
		// Each chunk is trimmed on its own, so whitespace at chunk borders is lost: "a b " then "
		// c" yields "a bc". Chunks that are only whitespace add nothing.
		String theString = String.valueOf(chars, offset, length).trim();
		if(theString.length() > 0)
		{
			charBuffer.append(theString);
		}
	}


	/**
	* gets the character content of this element object.
	*/
	public String getValue()
	{
		return charBuffer.toString();
	}

}
