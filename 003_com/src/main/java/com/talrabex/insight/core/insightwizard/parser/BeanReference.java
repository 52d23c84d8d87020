/*
 * Holds three method/target/element triples (get, set, init) and calls the get triple's method on
 * its target by reflection, returning the result. When the element is a "get" or "set" element
 * with children, the call arguments come from those children. parseArgument turns each child's
 * "type", "value" and "array" attributes into boxed Java values or arrays, splitting array values
 * on commas. While the call runs, a DefaultBase target is told which UINode is calling that
 * method, and this is cleared afterwards. Failures inside the target are logged and rethrown
 * wrapped, while argument mismatches are logged as warnings and yield null.
 */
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
 * BeanReference is a class used by the InsightWizard system to describe dynamic
 * method invocations used during parsing.
 */

public class BeanReference {
	/**
	 * The get overloads below read only the get triple; the set and init triples are held here and
	 * exposed through accessors so other callers can reach them.
	 */
	protected Method getMethod, 		setMethod, 		initMethod;
	protected BaseModelAdapter getTarget, 	setTarget, 		initTarget;
	protected ParserTreeElement getElement, 	setElement, 	initElement;


	public Method getGetMethod() { return getMethod; }
	public void setGetMethod(Method getMethod) { this.getMethod = getMethod; }

	public BaseModelAdapter getGetTarget() { return getTarget; }
	public void setGetTarget(BaseModelAdapter getTarget) { this.getTarget = getTarget; }

	public Method getInitMethod() { return initMethod; }
	public void setInitMethod(Method initMethod) { this.initMethod = initMethod; }

	public BaseModelAdapter getInitTarget() { return initTarget; }
	public void setInitTarget(BaseModelAdapter initTarget) { this.initTarget = initTarget; }

	public Method getSetMethod() { return setMethod; }
	public void setSetMethod(Method setMethod) { this.setMethod = setMethod; }

	public BaseModelAdapter getSetTarget() { return setTarget; }
	public void setSetTarget(BaseModelAdapter setTarget) { this.setTarget = setTarget; }

	public ParserTreeElement getGetElement() { return getElement; }
	public void setGetElement(ParserTreeElement getElement) { this.getElement = getElement; }
	public ParserTreeElement getInitElement() { return initElement; }
	public void setInitElement(ParserTreeElement initElement) { this.initElement = initElement; }
	public ParserTreeElement getSetElement() { return setElement; }
	public void setSetElement(ParserTreeElement setElement) { this.setElement = setElement; }


	/**
	 * The get method, target and element must all be set before calling. A null element fails on
	 * getChildren inside invokeMethod's try block, so it surfaces as an InsightWizardException.
	 */
	public Object get(UINode caller, Object[] params) throws InsightWizardException {
		return invokeMethod(caller, getGetElement(), true, getGetTarget(), getGetMethod(), params);
	}
	/**
	 * Passing an empty array means a getter element with no children is invoked with zero
	 * arguments.
	 */
	public Object get(UINode caller) throws InsightWizardException {
		return invokeMethod(caller, getGetElement(), true, getGetTarget(), getGetMethod(), CoreConsts.EMPTY_OBJECT_ARRAY);
	}

	/**
	 * With retValue false the method is still invoked, but null is returned in place of its
	 * result.
	 */
	protected Object invokeMethod(UINode caller, ParserTreeElement element, boolean retValue,
													Object target, Method method, Object[] params) throws InsightWizardException {
		// Starts as an empty array rather than null so the argument-mismatch report below can loop
		// over it even if the failure came before any arguments were built.
		Object[] argList = new Object[0];

		try {
		// build arguments list by instantiating all arguments into the
		// appropriate Java primitive/object
			List children = element.getChildren();

			// Only elements whose qualified name is exactly "set" or "get" take arguments from
			// their children. Every other element passes params straight through.
			boolean isXetterReference = element.getQName().equals("set") || element.getQName().equals("get");
		// for get/set elements with children, arguments come from the
		// children, falling back to the passed parameters where a child gives no value
			argList = ((!isXetterReference) || children.size() == 0) ? new Object[params.length] : new Object[Math.max(children.size(), params.length)];
			// Example: two children and three params give argList length 3. Slots 0 and 1 come
			// from the children, and slot 2 comes from params[2]. If child 1 has no "value"
			// attribute and there is only one param, slot 1 stays null.
			if (isXetterReference && children.size() != 0) {
				for (int ix = 0; ix < argList.length; ix++) {
					// parseArgument returns null for a child without a "value" attribute, which is
					// what lets the next line substitute the passed parameter.
					argList[ix] = (ix < children.size()) ? parseArgument((ParserTreeElement) children.get(ix)) : null;
					if (argList[ix] == null && ix < params.length) {
						argList[ix] = params[ix];
					}
				}
			}
			else argList = params;

			// The caller is registered under the method's name just before invocation. The finally
			// block clears it, even when the call throws, so it never carries over to a later
			// call.
			if (target instanceof DefaultBase) ((DefaultBase) target).setMethodCaller(method.getName(), caller);

			// Method.invoke unboxes wrapper arguments for primitive parameters, which is why the
			// parsed arguments are always wrapper objects such as Integer rather than primitives.
			if (retValue) return method.invoke(target, argList);
			else { method.invoke(target, argList); return null; }
		}
		catch (InvocationTargetException ex)        {
			// The exception thrown by the target method itself is logged under "beanref" and
			// rethrown wrapped, so callers see the real cause and not the reflection wrapper.
			logException("beanref", ex.getTargetException());
			throw new InsightWizardException(ex.getTargetException());
		}
		catch (IllegalArgumentException ex) {
			// Reached when the argument count or types do not fit the method. It builds a
			// multi-line report giving each argument's class and value, logs it as a warning and
			// returns null instead of throwing.
			StringBuffer fmtBuff = new StringBuffer("Method invocation error - argument mismatch"+CoreConsts.NL);
			fmtBuff.append("method: " + method + CoreConsts.NL);
			fmtBuff.append("target: " + target.getClass().getName() + CoreConsts.NL);
			fmtBuff.append("caller: " + getClass().getName() + CoreConsts.NL);
			fmtBuff.append("provided args: (");
			for (int ix = 0; ix < argList.length; ix++) {
				fmtBuff.append((argList[ix] == null ? "null" : argList[ix].getClass().getName()) + "[" + argList[ix] + "]");
				if (ix < argList.length-1) fmtBuff.append(",");
				else fmtBuff.append(")" + CoreConsts.NL);
			}
			logWarning(fmtBuff.toString());
			return null;
		}
		catch (Throwable e) { if (e instanceof InsightWizardException) throw (InsightWizardException) e.fillInStackTrace(); throw new InsightWizardException(e); }
		finally { if (target instanceof DefaultBase) ((DefaultBase) target).setMethodCaller(method.getName(), null); }
	}


	/**
	 * Class objects for arrays of the wrapper types. They match the arrays the interpret methods
	 * build when the "array" attribute is true.
	 */
	private static final Class BOOL_ARRAY_TYPE = new Boolean[0].getClass();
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
	 * Maps a type attribute name to its class, giving the wrapper array class when isArray is set.
	 * For example, "int" with isArray yields Integer[]. Unknown names throw.
	 */
	private Class getArgType(String type, boolean isArray) throws InsightWizardException {
		if (type.equals("boolean")) return isArray ? BOOL_ARRAY_TYPE : Boolean.class;
		else if (type.equals("byte")) return isArray ? BYTE_ARRAY_TYPE : Byte.class;
		else if (type.equals("char")) return isArray ? CHAR_ARRAY_TYPE : Character.class;
		else if (type.equals("class")) return isArray ? CLASS_ARRAY_TYPE : Class.class;
		else if (type.equals("color")) return isArray ? COLOR_ARRAY_TYPE : Color.class;
		else if (type.equals("double")) return isArray ? DOUBLE_ARRAY_TYPE : Double.class;
		else if (type.equals("float")) return isArray ? FLOAT_ARRAY_TYPE : Float.class;
		else if (type.equals("image")) return isArray ? IMAGE_ARRAY_TYPE : Image.class;
		else if (type.equals("int")) return isArray ? INT_ARRAY_TYPE : Integer.class;
		else if (type.equals("long")) return isArray ? LONG_ARRAY_TYPE : Long.class;
		else if (type.equals("string")) return isArray ? STRING_ARRAY_TYPE : String.class;
		else if (type.equals("strbuf")) return isArray ? STRINGBUFF_ARRAY_TYPE : StringBuffer.class;
		else if (type.equals("list")) return isArray ? LIST_ARRAY_TYPE : List.class;
		else if (type.equals("selection")) return isArray ? SELECTION_ARRAY_TYPE : SelectionItem.class;
		throw new InsightWizardException("Invalid argument type specified: " + type);
	}

	/**
	 * The "type" attribute is expected whenever "value" is present.
	 */
	private Object parseArgument(ParserTreeElement argElement) throws InsightWizardException, ClassNotFoundException {
		if (argElement.searchAttributeList("value") == null) return null;
		String type = argElement.searchAttributeList("type");
		// Boolean's String constructor is true only for "true" in any letter case. A missing or
		// other "array" attribute therefore means a single value.
		boolean isArray = (new Boolean(argElement.searchAttributeList("array"))).booleanValue();

		// The "list" type ignores the array flag: interpretListArgument always splits its value.
		if (type.equals("boolean")) return interpretBooleanArgument(argElement.searchAttributeList("value"), isArray);
		else if (type.equals("byte")) return interpretByteArgument(argElement.searchAttributeList("value"), isArray);
		else if (type.equals("char")) return interpretCharArgument(argElement.searchAttributeList("value"), isArray);
		else if (type.equals("class")) return interpretClassArgument(argElement.searchAttributeList("value"), isArray);
		else if (type.equals("color")) return interpretColorArgument(argElement.searchAttributeList("value"), isArray);
		else if (type.equals("double")) return interpretDoubleArgument(argElement.searchAttributeList("value"), isArray);
		else if (type.equals("float")) return interpretFloatArgument(argElement.searchAttributeList("value"), isArray);
		else if (type.equals("image")) return interpretImageArgument(argElement.searchAttributeList("value"), isArray);
		else if (type.equals("int")) return interpretIntArgument(argElement.searchAttributeList("value"), isArray);
		else if (type.equals("long")) return interpretLongArgument(argElement.searchAttributeList("value"), isArray);
		else if (type.equals("string")) return interpretStringArgument(argElement.searchAttributeList("value"), isArray);
		else if (type.equals("strbuf")) return interpretStringbuffArgument(argElement.searchAttributeList("value"), isArray);
		else if (type.equals("list")) return interpretListArgument(argElement.searchAttributeList("value"));
		else if (type.equals("selection")) return interpretSelectionArgument(argElement.searchAttributeList("value"), isArray);
		throw new InsightWizardException("Invalid argument type specified: " + type);
	}

	/**
	 * For example, "true,no" with array set gives [TRUE, FALSE], because any text other than
	 * "true" becomes false.
	 */
	private Object interpretBooleanArgument(String arg, boolean isArray) {
		Object parsedArg = interpretStringArgument(arg, isArray);
		if (parsedArg == null) return null;
		if (!isArray) return new Boolean((String) parsedArg);
		else {
			Boolean[] retBools = new Boolean[((String[]) parsedArg).length];
			for (int ix = 0; ix < retBools.length; ix++) retBools[ix] = new Boolean(((String[]) parsedArg)[ix]);
			return retBools;
		}
	}

	private Object interpretByteArgument(String arg, boolean isArray) {
		Object parsedArg = interpretStringArgument(arg, isArray);
		if (parsedArg == null) return null;
		// Parses as decimal. An out-of-range value such as "300" throws NumberFormatException,
		// which invokeMethod wraps in an InsightWizardException.
		if (!isArray) return new Byte((String) parsedArg);
		else {
			Byte[] retBytes = new Byte[((String[]) parsedArg).length];
			for (int ix = 0; ix < retBytes.length; ix++) retBytes[ix] = new Byte(((String[]) parsedArg)[ix]);
			return retBytes;
		}
	}

	private Object interpretCharArgument(String arg, boolean isArray) {
		Object parsedArg = interpretStringArgument(arg, isArray);
		if (parsedArg == null) return null;
		// Only the first character is kept, so "abc" becomes 'a'.
		if (!isArray) return new Character(((String) parsedArg).charAt(0));
		else {
			boolean isSingleton = parsedArg instanceof String;
			Character[] retChars = new Character[(isSingleton) ? ((String) parsedArg).length() : ((String[]) parsedArg).length];
			for (int ix = 0; ix < retChars.length; ix++) retChars[ix] = new Character((isSingleton) ? ((String) parsedArg).charAt(0) : ((String[]) parsedArg)[ix].charAt(0));
			return retChars;
		}
	}

	private Object interpretClassArgument(String arg, boolean isArray) throws ClassNotFoundException {
		Object parsedArg = interpretStringArgument(arg, isArray);
		if (parsedArg == null) return null;
		// Each name is loaded with Class.forName. ClassNotFoundException propagates through
		// parseArgument and is wrapped by invokeMethod.
		if (!isArray) return Class.forName((String) parsedArg);
		else {
			Class[] retClasses = new Class[((String[]) parsedArg).length];
			for (int ix = 0; ix < retClasses.length; ix++) retClasses[ix] = Class.forName(((String[]) parsedArg)[ix]);
			return retClasses;
		}
	}


	private Object interpretColorArgument(String arg, boolean isArray) {
		Object parsedArg = interpretStringArgument(arg, isArray);
		if (parsedArg == null) return null;
		// The colour text format is whatever InsightWizardUtils.decodeColor accepts.
		if (!isArray) return InsightWizardUtils.decodeColor((String) parsedArg);
		else {
			Color[] retColors = new Color[((String[]) parsedArg).length];
			for (int ix = 0; ix < retColors.length; ix++) retColors[ix] = InsightWizardUtils.decodeColor(((String[]) parsedArg)[ix]);
			return retColors;
		}
	}

	private Object interpretDoubleArgument(String arg, boolean isArray) {
		Object parsedArg = interpretStringArgument(arg, isArray);
		if (parsedArg == null) return null;
		// For example, "1.5,2" with array set gives [1.5, 2.0].
		if (!isArray) return new Double((String) parsedArg);
		else {
			Double[] retDoubles = new Double[((String[]) parsedArg).length];
			for (int ix = 0; ix < retDoubles.length; ix++) retDoubles[ix] = new Double(((String[]) parsedArg)[ix]);
			return retDoubles;
		}
	}

	private Object interpretFloatArgument(String arg, boolean isArray) {
		Object parsedArg = interpretStringArgument(arg, isArray);
		if (parsedArg == null) return null;
		if (!isArray) return new Float((String) parsedArg);
		else {
			Float[] retFloats = new Float[((String[]) parsedArg).length];
			for (int ix = 0; ix < retFloats.length; ix++) retFloats[ix] = new Float(((String[]) parsedArg)[ix]);
			return retFloats;
		}
	}

	// images are not loaded; only empty slots are produced
	private Object interpretImageArgument(String arg, boolean isArray) {
		// For example, "a,b" yields an array of two null images. The single case returns null,
		// which invokeMethod treats as a missing value and so replaces with the passed parameter.
		Object parsedArg = interpretStringArgument(arg, isArray);
		if (parsedArg == null) return null;
		if (!isArray) { return null; }
		else{
			Image[] retImages = new Image[((String[]) parsedArg).length];
			for (int ix = 0; ix < retImages.length; ix++) retImages[ix] = null;
			return retImages;
		}
	}

	private Object interpretIntArgument(String arg, boolean isArray) {
		Object parsedArg = interpretStringArgument(arg, isArray);
		if (parsedArg == null) return null;
		// Tokens are not trimmed, so "1, 2" gives the token " 2", which fails to parse as an
		// Integer.
		if (!isArray) return new Integer((String) parsedArg);
		else {
			Integer[] retIntegers = new Integer[((String[]) parsedArg).length];
			for (int ix = 0; ix < retIntegers.length; ix++) retIntegers[ix] = new Integer(((String[]) parsedArg)[ix]);
			return retIntegers;
		}
	}

	private Object interpretLongArgument(String arg, boolean isArray) {
		Object parsedArg = interpretStringArgument(arg, isArray);
		if (parsedArg == null) return null;
		// Same parsing as the int case, but into Long, so values beyond the int range are
		// accepted.
		if (!isArray) return new Long((String) parsedArg);
		else {
			Long[] retLongs = new Long[((String[]) parsedArg).length];
			for (int ix = 0; ix < retLongs.length; ix++) retLongs[ix] = new Long(((String[]) parsedArg)[ix]);
			return retLongs;
		}
	}

	/**
	 * All the other interpret methods start here. A non-array value passes through unchanged. An
	 * array value is split on commas by StringTokenizer, which drops empty tokens and keeps
	 * spaces, so "a,,b" gives ["a","b"].
	 */
	private Object interpretStringArgument(String arg, boolean isArray) {
		if (arg == null || !isArray) return arg;
		StringTokenizer t = new StringTokenizer(arg, ",");
		String[] retArray = new String[t.countTokens()];
		for (int ix = 0; ix < retArray.length; ix++) retArray[ix] = t.nextToken();
		return retArray;
	}

	private Object interpretStringbuffArgument(String arg, boolean isArray) {
		Object parsedArg = interpretStringArgument(arg, isArray);
		if (parsedArg == null) return null;
		// Each token becomes its own new StringBuffer holding that text.
		if (!isArray) return new StringBuffer((String) parsedArg);
		else {
			StringBuffer[] retStringBuffers = new StringBuffer[((String[]) parsedArg).length];
			for (int ix = 0; ix < retStringBuffers.length; ix++) retStringBuffers[ix] = new StringBuffer(((String[]) parsedArg)[ix]);
			return retStringBuffers;
		}
	}

	/**
	 * Always splits, so even a single value gives a one-element ArrayList. For example, "x,y"
	 * gives a list of two SelectionItems in token order.
	 */
	private Object interpretListArgument(String arg) throws InsightWizardException {
		String[] stringArray = (String[]) interpretStringArgument(arg, true);
		if (stringArray == null) return null;
		List retList = new ArrayList();
		for (int ix = 0; ix < stringArray.length; ix++) retList.add(ix, new SelectionItem(stringArray[ix]));
		return retList;
	}

	private Object interpretSelectionArgument(String arg, boolean isArray) throws InsightWizardException {
		Object parsedArg = interpretStringArgument(arg, isArray);
		if (parsedArg == null) return null;
		// Each token becomes one SelectionItem built from its text.
		if (!isArray) return new SelectionItem((String) parsedArg);
		else {
			SelectionItem[] retSelections = new SelectionItem[((String[]) parsedArg).length];
			for (int ix = 0; ix < retSelections.length; ix++) retSelections[ix] = new SelectionItem(((String[]) parsedArg)[ix]);
			return retSelections;
		}
	}


	/**
	 * These are pass-throughs to CoreUtilities. invokeMethod reports through logException and
	 * logWarning.
	 */
	public void logException(String msg, Throwable e) {
		CoreUtilities.logException(msg, e);
	}

	public void logWarning(String msg) {
		CoreUtilities.logWarning(msg);
	}

	public void logError(String msg) {
		CoreUtilities.logError(msg);
	}

}
