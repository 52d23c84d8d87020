package com.talrabex.insight.core.insightwizard.parser;

import com.talrabex.insight.core.iface.CoreConsts;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.DefaultBase;
import com.talrabex.insight.core.insightwizard.gui.iface.BaseModelAdapter;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.util.SelectionItem;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;
import com.talrabex.insight.core.util.CoreUtilities;

import java.awt.Color;
import java.awt.Image;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Holds the methods, targets and parser elements used for a bean's
 * get, set and init calls. It also parses XML parameter declarations
 * into Java Object instances for the arguments to these bean methods.
 */
public class BeanReference {
	public BeanReference(){}

	/**
	 * Returns the method used for <b>get</b> calls.
	 */
	public Method getGetMethod() {
		return getMethod;
	}

	/**
	 * Sets the method used for <b>get</b> calls.
	 */
	public void setGetMethod(Method m) {
		getMethod = m;
	}

	/**
	 * Returns the target the <b>get</b> method is called on.
	 */
	public BaseModelAdapter getGetTarget() {
		return getTarget;
	}

	/**
	 * Sets the target the <b>get</b> method is called on.
	 */
	public void setGetTarget(BaseModelAdapter o) {
		getTarget = o;
	}


	/**
	 * Returns the method that <b>initializes</b> the target.
	 */
	public Method getInitMethod() {
		return initMethod;
	}

	/**
	 * Sets the method that <b>initializes</b> the target.
	 */
	public void setInitMethod(Method m) {
		initMethod = m;
	}

	/**
	 * Returns the target the <b>init</b> method is called on.
	 */
	public BaseModelAdapter getInitTarget() {
		return initTarget;
	}

	/**
	 * Sets the target the <b>init</b> method is called on.
	 */
	public void setInitTarget(BaseModelAdapter o) {
		initTarget = o;
	}

	/**
	 * Returns the method used for <b>set</b> calls.
	 */
	public Method getSetMethod() {
		return setMethod;
	}

	/**
	 * Sets the method used for <b>set</b> calls.
	 */
	public void setSetMethod(Method m) {
		setMethod = m;
	}

	/**
	 * Returns the target the <b>set</b> method is called on.
	 */
	public BaseModelAdapter getSetTarget() {
		return setTarget;
	}

	/**
	 * Sets the target the <b>set</b> method is called on.
	 */
	public void setSetTarget(BaseModelAdapter o) {
		setTarget = o;
	}

	/**
	 * Get element getter
	 */
	public ParserTreeElement getGetElement(){
		return getElement;
	}

	/**
	 * Get element setter
	 */
	public void setGetElement(ParserTreeElement element){
		getElement = element;
	}

	/**
	 * Initialise element getter
	 */
	public ParserTreeElement getInitElement(){
		return initElement;
	}

	/**
	 * Initialise element setter
	 */
	public void setInitElement(ParserTreeElement element){
		initElement = element;
	}

	/**
	 * Set element getter
	 */
	public ParserTreeElement getSetElement(){
		return setElement;
	}

	/**
	 * Set element setter
	 */
	public void setSetElement(ParserTreeElement element){
		setElement = element;
	}

	/**
	 * This method calls the <b>get</b> method from this class
	 * on the appropriate instance that the <b>get</b> method will
	 * be called from.  This method returns the result of calling
	 * this method, or null if the return value is void.
	 * @param caller GUI component calling this method.
	 * @param params the list of parameters to be passed to the get method in order,
	 */
	public Object get(UINode caller,Object [] params)
	    throws    InsightWizardException {
		return invokeMethod(caller,getGetElement(), true, getGetTarget(), getGetMethod(), params);
	}

	/**
	 * This method calls the <b>get</b> method from this class
	 * on the appropriate instance that the <b>get</b> method will
	 * be called from.  This method returns the result of calling
	 * this method, or null if the return value is void.
	 * @param caller GUI component calling this method.
	 */
	public Object get(UINode caller)
	    throws    InsightWizardException {
		return invokeMethod(caller,getGetElement(), true, getGetTarget(), getGetMethod(), CoreConsts.EMPTY_OBJECT_ARRAY);
	}

	/**
	 * Runs method on target reflectively, with params merged with arguments declared as child
	 * elements of element. retValue false discards any result and returns null. An argument
	 * mismatch is logged as a warning and also ends in null, so callers cannot tell it apart from
	 * a void or null result.
	 */
	protected Object invokeMethod(UINode caller, ParserTreeElement element, boolean retValue, Object target, Method method, Object[] params)
		throws    InsightWizardException {

		Object[] argList = new Object[0];

	    try {

			List children = element.getChildren();
			boolean isXetterReference = element.getQName().equals("set") || element.getQName().equals("get");
			// For a "set" or "get" element with children, the array is sized to the larger of
			// child count and params length. Example: 3 children and 1 param give 3 slots; 2
			// children and 4 params give 4 slots.
			argList = isXetterReference && (children.size()==0?false:true) ?
				new Object[Math.max(children.size(),params.length)] : new Object[params.length];

			// arguments are filled from the child elements, starting at argument 0
			if (isXetterReference && (children.size()==0?false:true)) {
				// Every slot is filled from its child element when one exists. If params outnumber
				// children, the remaining slots are taken from params.
				for(int ix = 0; ix < argList.length; ix++) {
					argList[ix] = ix < children.size() ? parseArgument((ParserTreeElement)children.get(ix)) : null;
					// A declared child argument wins over the caller's value at the same index;
					// params[ix] is used only when the child has no "value" attribute.
					if (argList[ix]==null && ix < params.length)
						argList[ix] = params[ix];
				}
			}
			else
				argList = params;

			// The caller is registered on DefaultBase targets before the call so the target can
			// see who invoked the method; the finally block below clears it again.
			if (target instanceof DefaultBase)
				((DefaultBase)target).setMethodCaller(method.getName(),caller);

			if (retValue) {
	        	return method.invoke(target, argList);
			}
			else {
				method.invoke(target, argList);
				return null;
			}
	    }
	    catch(InvocationTargetException ex) {
			// The wrapped exception is unwrapped so the log and the rethrown
			// InsightWizardException carry the bean method's own failure, not the reflection
			// wrapper.
			logException("beanref", ex.getTargetException());
			throw new InsightWizardException(ex.getTargetException());
	    }
	    catch(IllegalArgumentException ex) {
			// The mismatch report lists the method, the target class and each argument's runtime
			// class and value, so a descriptor type that does not fit the signature can be found.
			StringBuffer fmtBuff = new StringBuffer("Method invocation error - argument mismatch" + CoreConsts.NL);
			fmtBuff.append("method: " + method + CoreConsts.NL);
			fmtBuff.append("target: " + target.getClass().getName() + CoreConsts.NL);
			fmtBuff.append("caller: " + this.getClass().getName() + CoreConsts.NL);
			fmtBuff.append("provided args: (");
			for(int ix = 0; ix < argList.length; ix++) {
			    fmtBuff.append((argList[ix] == null ? "null" : argList[ix].getClass().getName()) + "[" + argList[ix] + "]");
			    if (ix<argList.length-1)
			        fmtBuff.append(",");
			    else
			        fmtBuff.append(")" + CoreConsts.NL);
			}
			logWarning(fmtBuff.toString());
	    }
	    catch (Throwable e) {
		// An InsightWizardException, such as a bad argument type from parseArgument, is rethrown
		// as is with a refreshed stack trace; anything else is wrapped.
		if (e instanceof InsightWizardException)
		   throw (InsightWizardException)e.fillInStackTrace();
		else
		   throw new InsightWizardException(e);
	    }
		finally {
			// Clearing runs on every exit path, including exceptions, so a caller is never left
			// registered on the target.
			if (target instanceof DefaultBase)
				((DefaultBase)target).setMethodCaller(method.getName(),null);
		}
	    return null;
	}


	// built-in argument decoders.
	private Class getArgType(String type, boolean isArray) throws InsightWizardException {

		// NOTE: please update this section if new specialty arguments are supported.
		if(type.equals("boolean")) {
			return isArray ? BOOL_ARRAY_TYPE : (booleanClass!= null ? booleanClass :
			                (booleanClass = loadClass("java.lang.Boolean")));
		}
		if(type.equals("byte")) {
			return isArray ? BYTE_ARRAY_TYPE : (byteClass!= null ? byteClass :
							(byteClass = loadClass("java.lang.Byte")));
		}
		if(type.equals("char")) {
			return isArray ? CHAR_ARRAY_TYPE : (characterClass!= null ? characterClass :
							(characterClass = loadClass("java.lang.Character")));
		}
		if(type.equals("class")) {
			return isArray ? CLASS_ARRAY_TYPE : (classClass!= null ? classClass :
							(classClass = loadClass("java.lang.Class")));
		}
		if(type.equals("color")) {
			return isArray ? COLOR_ARRAY_TYPE : (colorClass!= null ? colorClass :
							(colorClass = loadClass("java.awt.Color")));
		}
		if(type.equals("double")) {
			return isArray ? DOUBLE_ARRAY_TYPE : (doubleClass!= null ? doubleClass :
							(doubleClass = loadClass("java.lang.Double")));
		}
		if(type.equals("float")) {
			return isArray ? FLOAT_ARRAY_TYPE : (floatClass!= null ? floatClass :
							(floatClass = loadClass("java.lang.Float")));
		}
		if(type.equals("image")) {
			return isArray ? IMAGE_ARRAY_TYPE : (imageClass!= null ? imageClass :
							(imageClass = loadClass("java.awt.Image")));
		}
		if(type.equals("int")) {
			return isArray ? INT_ARRAY_TYPE : (integerClass!= null ? integerClass :
							(integerClass = loadClass("java.lang.Integer")));
		}
		if(type.equals("long")) {
			return isArray ? LONG_ARRAY_TYPE : (longClass!= null ? longClass :
							(longClass = loadClass("java.lang.Long")));
		}
		if(type.equals("string")) {
			return isArray ? STRING_ARRAY_TYPE : (stringClass!= null ? stringClass :
							(stringClass = loadClass("java.lang.String")));
		}
		if(type.equals("strbuf")) {
			return isArray ? STRINGBUFF_ARRAY_TYPE : (stringBufferClass!= null ? stringBufferClass :
							(stringBufferClass = loadClass("java.lang.StringBuffer")));
		}
		if(type.equals("list")) {
			return isArray ? LIST_ARRAY_TYPE : (listClass!= null ? listClass :
							(listClass = loadClass("java.util.List")));
		}
		if(type.equals("selection")) {
			return isArray ? SELECTION_ARRAY_TYPE : (selectionItemClass!= null ? selectionItemClass :
							(selectionItemClass = loadClass("com.talrabex.insight.core.insightwizard.gui.util.SelectionItem")));
		}
		throw new InsightWizardException("Invalid argument type specified: " + type);
	}
	/**
	 * Turns one argument element into an Object. Returns null when there is no "value" attribute,
	 * so the caller can fall back to its own parameter. The "array" attribute is true only for the
	 * text "true" ignoring case; if it is missing it reads as false. The "type" attribute must be
	 * present.
	 */
	private Object parseArgument(ParserTreeElement argElement) throws InsightWizardException,ClassNotFoundException {
		if (argElement.searchAttributeList("value")==null)
			return null;
		String type=(String)argElement.searchAttributeList("type");
		boolean isArray=new Boolean(argElement.searchAttributeList("array")).booleanValue();

		if (type.equals("boolean"))
			return interpretBooleanArgument(argElement.searchAttributeList("value"),isArray);
		if (type.equals("byte"))
			return interpretByteArgument(argElement.searchAttributeList("value"),isArray);
		if (type.equals("char"))
			return interpretCharArgument(argElement.searchAttributeList("value"),isArray);
		if (type.equals("class"))
			return interpretClassArgument(argElement.searchAttributeList("value"),isArray);
		if (type.equals("color"))
			return interpretColorArgument(argElement.searchAttributeList("value"),isArray);
		if (type.equals("double"))
			return interpretDoubleArgument(argElement.searchAttributeList("value"),isArray);
		if (type.equals("float"))
			return interpretFloatArgument(argElement.searchAttributeList("value"),isArray);
		if (type.equals("image"))
			return interpretImageArgument(argElement.searchAttributeList("value"),isArray);
		if (type.equals("int"))
			return interpretIntArgument(argElement.searchAttributeList("value"),isArray);
		if (type.equals("long"))
			return interpretLongArgument(argElement.searchAttributeList("value"),isArray);
		if (type.equals("string"))
			return interpretStringArgument(argElement.searchAttributeList("value"),isArray);
		if (type.equals("strbuf"))
			return interpretStringbuffArgument(argElement.searchAttributeList("value"),isArray);
		// List values are always split on commas, so the array flag does not apply here.
		if (type.equals("list"))
			return interpretListArgument(argElement.searchAttributeList("value"));
		if (type.equals("selection"))
			return interpretSelectionArgument(argElement.searchAttributeList("value"),isArray);
		throw new InsightWizardException("Invalid argument type specified: " + type);
	}

	/**
	 * Parsing follows Boolean(String): only "true", ignoring case, gives TRUE. Example:
	 * "true,no,TRUE" as an array gives [TRUE, FALSE, TRUE].
	 */
	private Object interpretBooleanArgument(String arg, boolean isArray) {
		Object parsedArg=interpretStringArgument(arg,isArray);
		if (parsedArg==null)
			return null;
		if (!isArray)
			return new Boolean((String)parsedArg);
		else {
			String [] stringArray=(String [])parsedArg;
			Boolean [] retBools=new Boolean[stringArray.length];
			for(int ix = 0; ix < retBools.length; ix++) {
				retBools[ix] = new Boolean(stringArray[ix]);
			}
			return retBools;
		}
	}
	private Object interpretByteArgument(String arg, boolean isArray) {

		Object parsedArg=interpretStringArgument(arg,isArray);
		if (parsedArg==null)
			return null;
		if (!isArray)
			return new Byte((String)parsedArg);
		else {
			String [] stringArray=(String [])parsedArg;
			Byte [] retBytes=new Byte[stringArray.length];
			for(int ix = 0; ix < retBytes.length; ix++) {
				retBytes[ix] = new Byte(stringArray[ix]);
			}
			return retBytes;
		}
	}
	private Object interpretCharArgument(String arg, boolean isArray) {

		Object parsedArg=interpretStringArgument(arg,isArray);
		if (parsedArg==null)
			return null;
		// Only the first character is kept; an empty value throws StringIndexOutOfBoundsException.
		if (!isArray)
			return new Character(((String)parsedArg).charAt(0));
		else {
			// With isArray set, interpretStringArgument always returns a String[], so the
			// singleton branch is not reached from here.
			boolean isSingleton=parsedArg instanceof String;
			Character [] retChars=new Character[isSingleton?((String)parsedArg).length():((String [])parsedArg).length];
			for(int ix = 0; ix < retChars.length; ix++) {
				// Each token contributes only its first character. Example: "ab,c" gives ['a',
				// 'c'].
				retChars[ix] = new Character(isSingleton?((String)parsedArg).charAt(0):((String [])parsedArg)[ix].charAt(0));
			}
			return retChars;
		}
	}
	private Object interpretClassArgument(String arg, boolean isArray) throws ClassNotFoundException {
		Object parsedArg=interpretStringArgument(arg,isArray);
		if (parsedArg==null)
			return null;
		if (!isArray)
				return Class.forName((String)parsedArg);
		else {
			String [] stringArray=(String [])parsedArg;
			Class [] retClasses=new Class[stringArray.length];
			for(int ix = 0; ix < retClasses.length; ix++) {
				retClasses[ix] = Class.forName(((String [])parsedArg)[ix]);
			}
			return retClasses;
		}
	}
	private Object interpretColorArgument(String arg, boolean isArray) {
		Object parsedArg=interpretStringArgument(arg,isArray);
		if (parsedArg==null)
			return null;
		if (!isArray)
				return InsightWizardUtils.decodeColor((String)parsedArg);
		else {
			String [] stringArray=(String [])parsedArg;
			Color [] retColors=new Color[stringArray.length];
			for(int ix = 0; ix < retColors.length; ix++) {
				retColors[ix] = InsightWizardUtils.decodeColor(stringArray[ix]);
			}
			return retColors;
		}
	}
	private Object interpretDoubleArgument(String arg, boolean isArray) {
		Object parsedArg=interpretStringArgument(arg,isArray);
		if (parsedArg==null)
			return null;
		if (!isArray)
			return new Double((String)parsedArg);
		else {
			String [] stringArray=(String [])parsedArg;
			Double [] retDoubles=new Double[stringArray.length];
			for(int ix = 0; ix < retDoubles.length; ix++) {
				retDoubles[ix] = new Double(stringArray[ix]);
			}
			return retDoubles;
		}

	}
	private Object interpretFloatArgument(String arg, boolean isArray) {
		Object parsedArg=interpretStringArgument(arg,isArray);
		if (parsedArg==null)
			return null;
		if (!isArray)
				return new Float((String)parsedArg);
		else {
			String [] stringArray=(String [])parsedArg;
			Float [] retFloats=new Float[stringArray.length];
			for(int ix = 0; ix < retFloats.length; ix++) {
				retFloats[ix] = new Float(stringArray[ix]);
			}
			return retFloats;
		}
	}
	// images are not instantiated from the descriptor value; only empty slots are returned
	private Object interpretImageArgument(String arg, boolean isArray) {
		// Even a non-array image value returns null, which makes invokeMethod fall back to the
		// caller's parameter at that index.
		Object parsedArg=interpretStringArgument(arg,isArray);
		if (parsedArg==null)
			return null;
		if (!isArray)
			return null;
		else {
			String [] stringArray=(String [])parsedArg;
			Image [] retImages=new Image[stringArray.length];
			for(int ix = 0; ix < retImages.length; ix++) {
				retImages[ix] = null;
			}
			return retImages;
		}
	}
	private Object interpretIntArgument(String arg, boolean isArray) {
		Object parsedArg=interpretStringArgument(arg,isArray);
		if (parsedArg==null)
			return null;
		if (!isArray)
				return new Integer((String)parsedArg);
		else {
			String [] stringArray=(String [])parsedArg;
			Integer [] retIntegers=new Integer[stringArray.length];
			for(int ix = 0; ix < retIntegers.length; ix++) {
				retIntegers[ix] = new Integer(stringArray[ix]);
			}
			return retIntegers;
		}
	}
	private Object interpretLongArgument(String arg, boolean isArray) {
		Object parsedArg=interpretStringArgument(arg,isArray);
		if (parsedArg==null)
			return null;
		if (!isArray)
				return new Long((String)parsedArg);
		else {
			String [] stringArray=(String [])parsedArg;
			Long [] retLongs=new Long[stringArray.length];
			for(int ix = 0; ix < retLongs.length; ix++) {
				retLongs[ix] = new Long(stringArray[ix]);
			}
			return retLongs;
		}
	}
	/**
	 * Arrays are split on commas with StringTokenizer, so empty entries are dropped and whitespace
	 * is kept. Example: "a,,b" gives ["a", "b"], and " a" keeps its leading space. A non-array or
	 * null value is returned unchanged.
	 */
	private Object interpretStringArgument(String arg, boolean isArray) {
		if((arg != null) && isArray) {
			StringTokenizer t = new StringTokenizer(arg, ",");
			String retArray[] = new String[t.countTokens()];
			for(int ix = 0; ix < retArray.length; ix++) {
				retArray[ix] = t.nextToken();
			}
			return retArray;
		}
		else
			return arg;
	}
	private Object interpretStringbuffArgument(String arg, boolean isArray) {
		Object parsedArg=interpretStringArgument(arg,isArray);
		if (parsedArg==null)
			return null;
		if (!isArray)
				return new StringBuffer((String)parsedArg);
		else {
			String [] stringArray=(String [])parsedArg;
			StringBuffer [] retStringBuffers=new StringBuffer[stringArray.length];
			for(int ix = 0; ix < retStringBuffers.length; ix++) {
				retStringBuffers[ix] = new StringBuffer(stringArray[ix]);
			}
			return retStringBuffers;
		}
	}
	// the value is a comma-separated list; each entry becomes a SelectionItem
	private Object interpretListArgument(String  arg) throws InsightWizardException {

		String [] stringArray=(String [])interpretStringArgument(arg,true);
		if (stringArray==null)
			return null;
		List retList = new ArrayList();
		for (int ix = 0; ix < stringArray.length; ix++) {
			// A null value is returned as null before this loop; an empty string gives an empty
			// list.
			retList.add(ix, new SelectionItem(stringArray[ix]));
		}
		return retList;
	}
	private Object interpretSelectionArgument(String arg, boolean isArray) throws InsightWizardException {
		Object parsedArg=interpretStringArgument(arg,isArray);
		if (parsedArg==null)
			return null;
		if (!isArray)
				return new SelectionItem((String)parsedArg);
		else {
			String [] stringArray=(String [])parsedArg;
			SelectionItem [] retSelections=new SelectionItem[stringArray.length];
			for(int ix = 0; ix < retSelections.length; ix++) {
				retSelections[ix] = new SelectionItem(stringArray[ix]);
			}
			return retSelections;
		}
	}

	/**
	 * Helper method to allow logging exceptions.
	 *
	 * @param msg - String to give information as to where exception occured.
	 * @param e - Exception received
	 */
	public void logException(String msg, Throwable e) {
		CoreUtilities.logException(msg, e);
	}

	/**
	 * Helper method to allow logging warnings.
	 *
	 * @param msg - Warning to be logged
	 */
	public void logWarning(String msg) {
		CoreUtilities.logWarning(msg);
	}

	/**
	 * Helper method to allow logging errors.
	 *
	 * @param msg - String to give information as to error during execution.
	 */
	public void logError(String msg) {
		CoreUtilities.logError(msg);
	}

	/**
	 * Array classes of the wrapper types that getArgType returns when an argument is declared as
	 * an array.
	 */
	private static final Class BOOL_ARRAY_TYPE = (new Boolean[0]).getClass();
	private static final Class BYTE_ARRAY_TYPE = new Byte[0].getClass();
	private static final Class CHAR_ARRAY_TYPE = new Character[0].getClass();
	private static final Class CLASS_ARRAY_TYPE = new Class[0].getClass();
	private static final Class COLOR_ARRAY_TYPE = new Color[0].getClass();
	private static final Class DOUBLE_ARRAY_TYPE = new Double[0].getClass();
	private static final Class FLOAT_ARRAY_TYPE = new Float[0].getClass();
	private static final Class IMAGE_ARRAY_TYPE = new Image[0].getClass();
	private static final Class INT_ARRAY_TYPE = new Integer[0].getClass();
	private static final Class LONG_ARRAY_TYPE = new Long[0].getClass();
	private static final Class STRING_ARRAY_TYPE = new String[0].getClass();
	private static final Class STRINGBUFF_ARRAY_TYPE = new StringBuffer[0].getClass();
	private static final Class LIST_ARRAY_TYPE = new List[0].getClass();
	private static final Class SELECTION_ARRAY_TYPE = new SelectionItem[0].getClass();
	/**
	 * Lazily filled caches for getArgType. They are not synchronized; a race only loads the same
	 * class twice.
	 */
	static Class booleanClass,byteClass,
		characterClass, classClass,colorClass,
		doubleClass,floatClass,imageClass, integerClass,
		longClass, stringClass, stringBufferClass,
		listClass, selectionItemClass;


	protected Method getMethod,setMethod,initMethod;
	protected BaseModelAdapter  getTarget,setTarget,initTarget;
	protected ParserTreeElement getElement,setElement,initElement;

	/**
	 * A class that is missing at run time is treated as a linkage error instead of a checked
	 * exception, since these names refer only to platform and core classes.
	 */
	static Class loadClass(String className)
	{
	  try
	  {
	    return Class.forName(className);
	  }
	  catch(ClassNotFoundException e)
	  {
	    throw (NoClassDefFoundError)(new NoClassDefFoundError().initCause(e));
	  }
	}

}
