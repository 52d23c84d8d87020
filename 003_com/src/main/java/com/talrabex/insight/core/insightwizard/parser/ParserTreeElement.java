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
 * An element render node class for hierarchically organized node processing.
 */
public class ParserTreeElement
	implements InsightWizardConsts
{
	static final long serialVersionUID = 8497960219243963172L;

	private static final Vector dummyVect = new Vector();

	// Indentation step used when dumping the tree
	private static final int INDENT = 2;

    String uri;
    String localName;
    String qName;
	Vector atts;

	Vector childVect;
	ParserTreeElement parent;
	StringBuffer charBuffer;

	public ParserTreeElement(String uri, String localName, String qName, Vector atts)
	{
		// The no-arg constructor only creates charBuffer, so childVect and atts stay null when it
		// is used alone and must be set before iterating.
		this(); // set char buffer etc.

		this.uri = uri;
		this.localName = localName;
		this.qName = qName;
		// A null attribute list becomes a fresh empty vector, so attribute searches never meet
		// null; a non-null list is kept as given, not copied.
		this.atts = (atts == null) ? (Vector)dummyVect.clone() : atts;
		// Each element gets its own child vector; sharing dummyVect would let one node's children
		// show up under every node.
		childVect = (Vector)dummyVect.clone();
	}

	public ParserTreeElement()
	{
		charBuffer = new StringBuffer();
	}

	void setParent(ParserTreeElement parent)
	{
		this.parent = parent;
	}

	/**
	 * Traverses dependency chains, and loads appropriate external dependencies using the InsightWizardResourceManager.
	 */
	public void resolveDependencies(InsightWizardResourceManager uiMgr)
	{
		// traverse dependent children first
		Iterator iter = getChildren().iterator();
		// Children are resolved before this node's own source, so nested dependencies load first,
		// depth first.
		while (iter.hasNext())
		{
			ParserTreeElement child = (ParserTreeElement) iter.next();
			child.resolveDependencies(uiMgr);
		}
		String source = searchAttributeList("source");
		if (source != null)
		{
			// substitute macro references in the resource's uri before loading it
			source = UIManager.getResourceManager().resolveMacroReferences( source );
			// A loaded source is not attached as a child here; only the resource manager sees it.
			uiMgr.loadParserTree( source );
		}

		// resolve dependencies for prefix attribute
		String prefix = searchAttributeList( "prefix");
        if( prefix != null )
            ResourceBundleManager.addBundlePreload( prefix );
	}

	public ParserTreeElement getParent()
	{
		return parent;
	}

	public ParserTreeElement getChild(String lname)
	{
		Iterator iter = getElementIterator();
		while( iter.hasNext() )
		{
			ParserTreeElement child = (ParserTreeElement)iter.next();
			// First direct child whose local name matches wins; grandchildren are not searched,
			// and a child with a null local name throws.
			if( child.getLName().equals( lname ) )
				return child;
		}
		return null;
	}

	public ParserTreeElement getTreeRoot()
	{
		return (parent != null) ? parent.getTreeRoot() : this;
	}

	public List getSiblings()
	{
		// The returned list is the parent's live child vector, so changes to it alter the tree; a
		// root gets a throwaway empty list.
		return (parent != null) ? parent.childVect :  (Vector)dummyVect.clone();
	}

	public List getChildren()
	{
		return childVect;
	}

	/*
	 * Package-private interface to set a new child vector. If the vector is null, then it is
	 * replaced by an empty one.
	 */

	void setChildren(Vector childVect)
	{
		// Null is replaced by a fresh empty vector, so iteration never meets null.
		this.childVect = (childVect != null) ? childVect : (Vector)dummyVect.clone();
	}

	// Interface to adjust parent-child relationships within the parser tree
	void adoptChildren()
	{
		// Only fixes back-links; children that were moved keep no link to their old parent's list.
		ListIterator iter = getElementIterator();
		while( iter.hasNext() )
		{
			ParserTreeElement elem = (ParserTreeElement)iter.next();
			elem.setParent( this );
		}
	}

	private String getIndentString(int indent)
	{
		StringBuffer buff = new StringBuffer(indent);
		// Pads in blocks of fifteen spaces and cuts to size; for indent 4, one block is added and
		// the first 4 characters kept.
		while( buff.length() < indent )
			buff.append( "               " );
		return buff.substring( 0, indent );
	}

	void dumpContents( int indent, String pname )
	{
		String myName = pname + getElementId();
		BasicParser.logAlways( getIndentString(indent) + "element[" +
				myName + "](" + hashCode() + ") : " + localName );
		indent += INDENT;
		String iString = getIndentString(indent);
		String parent = (getParent() != null) ? (getParent().hashCode() + "") : "null";

		BasicParser.logAlways( iString + "parent: " + parent );
		BasicParser.logAlways( iString + "uri: " + uri );

		// Guards elements whose buffer was never created, so the dump never fails on null.
		if( charBuffer == null )
			charBuffer = new StringBuffer();
		BasicParser.logAlways( iString + "chars: " + charBuffer.toString() );
		dumpAttributes( indent );

		ListIterator iter = getElementIterator();
		if( iter.hasNext() )
		{
			indent += INDENT;
			BasicParser.logAlways( iString + "children: " );
			while( iter.hasNext() )
			{
				ParserTreeElement child = (ParserTreeElement)iter.next();
				child.dumpContents( indent, myName + "." );
			}
			// Restores the indent after the children, so the closing line lines up with the
			// opening line.
			indent -= INDENT;
		}
		indent -= INDENT;
		BasicParser.logAlways( getIndentString( indent ) + "end element[" + myName + "]: " + localName );
	}

	public void dumpContents()
	{
		dumpContents( 0, "" );
	}

	public String getUniqueName()
	{
		// Dotted path of ids from the root, with "anon" for nodes without an id; for root "a" and
		// child "b" this gives "a.b". Ids are not checked, so two nodes can share a name.
		return (parent != null) ? parent.getUniqueName() + "." + getElementId() :
			getElementId();
	}

	public void dumpAttributes(int indent)
	{
		BasicParser.logAlways( getIndentString(indent) + "attributes: " );
		indent += INDENT;
		ListIterator iter = getAttributeIterator();
		int ix = 0;
		String iString = getIndentString( indent );
		while( iter.hasNext() )
		{
			AttributeEntry entry = (AttributeEntry) iter.next();
			BasicParser.logAlways( iString + "attribute[" + ix++ + "] - " + entry.toString() );
		}
		indent -= INDENT;
		BasicParser.logAlways( getIndentString( indent ) + "end attributes: " );
	}

	public String getElementId()
	{
		return searchAttributeList( "id", "anon" );
	}

	public String getNodeType()
	{
		return searchAttributeList( "nodetype", "" );
	}

	public String getQName()
	{
		return qName;
	}

	public String getLName()
	{
		return localName;
	}

	public String searchAttributeList( String attrId )
	{
		return searchAttributeList( attrId, null );
	}

	public String searchAttributeList( String attrId, String defValue )
	{
		AttributeEntry entry;
		ListIterator iter = getAttributeIterator();

		while( iter.hasNext() )
		{
			entry = (AttributeEntry)iter.next();
			// Attribute names match case-insensitively and the first match wins.
			if( entry.localName.equalsIgnoreCase( attrId ) )
				return entry.getValue();
		}

		// For "bgcolor" with no default this returns null, the same as any other missing attribute
		// with a null default.
		return (attrId.equals( "bgcolor" ) && defValue == null ) ? null : defValue;
	}

	/*
	 * ******************************************************************
	 * Interface for child XML node exploration
	 *
	 * These methods provide several mechanisms to explore the child-xml-node or list
	 * of PTE objects contained by this node.
	 */
	public Enumeration elements()
	{
		return childVect.elements();
	}

	public ListIterator getElementIterator()
	{
		return childVect.listIterator();
	}

	public ListIterator getAttributeIterator()
	{
		return atts.listIterator();
	}

	/**
	 * Appends a character segment to the buffer of concatenated character segments.
	 *
	 * Each segment is trimmed of surrounding whitespace; segments that consist only
	 * of whitespace are skipped.
	 */
	public void append(char[] chars, int offset, int length)
	{
		// Each segment is trimmed separately, so the whitespace between text segments is lost: "a
		// " then " b" gives "ab".
		String theString = String.valueOf( chars, offset, length ).trim();

		if( theString.length() > 0 )
			charBuffer.append( theString );
	}

	/**
	 * Returns the collected character value
	 */
	public String getValue()
	{
		return charBuffer.toString();
	}
}
