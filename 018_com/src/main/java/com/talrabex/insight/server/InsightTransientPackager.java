package com.talrabex.insight.server;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base for objects whose transient fields must survive serialization: before writing, their values
 * are copied into a non-transient Hashtable, and after reading they are put back.
 */
public abstract class InsightTransientPackager implements Serializable {


	/** Automatically created serial version id */
	static final long serialVersionUID = 2454549523379824081L;

	/** A hashtable of all the values we need to jam into the transient vars when it's
	 *  converted from serialized to instantiated form
	 */
	private Hashtable packagedValues = null;


	/** Saves the values held in this object's transient attributes in a separate hashtable
	 *  so that they survive serialization, and asks the members to do the same.  After
	 *  deserialization, call unpackageTransients() to put the values back.
	 */
	public void packageTransients() {
		packageTransients(new Vector());
	}//---------------------------------------------------------------------------------------


	/** Saves the values held in this object's transient attributes in a separate hashtable
	 *  so that they survive serialization, and asks the members to do the same.  Objects
	 *  already in objStack are not asked again.
	 */
	public void packageTransients (Vector objStack) {
		// The current object is recorded before any fields are visited, so cycles that lead back
		// to it stop here.
		objStack.addElement(this);

		try {
			// gather up all the transient values
			packagedValues = new Hashtable();
			// Only fields declared by the concrete class are read; transient fields from
			// superclasses are not captured.
			Field[] fields = getClass().getDeclaredFields(); // homegrown classes only
			Object value   = null;

			for (int F=0; F<fields.length; F++) {

				try {
					// Reflection access may throw; the exception is logged per
					// field and the loop goes on to the next one.
					fields[F].setAccessible(true);
					value = fields[F].get(this);

					if (value != null) {
						// if it's transient, save it
						if (Modifier.isTransient(fields[F].getModifiers()))
							packagedValues.put(fields[F].getName(), value);

						// even if the member isn't transient, ends up giving itself the
						// ability to serialize it's transients
						askMemberToPackage(value, objStack, true);
					}
				}
				catch (Exception exc) {
					debugOut("Exception while handling field " + fields[F].getName() +
							" of class " + getClass().getName() + ": " + exc);
				}
			}
		}
		catch (Exception exc) {
			debugOut("Exception in packageTransients() for class " + getClass().getName() +
					": " + exc);
			exc.printStackTrace();
		}
	}//---------------------------------------------------------------------------------------


	/** After this object has been deserialized, we copy all of the values in packagedValues
	 *  into the now-null transient members
	 */
	public void unpackageTransients() {
		unpackageTransients(new Vector());
	}//---------------------------------------------------------------------------------------


	/** After this object has been deserialized, we copy all of the values in packagedValues
	 *  into the now-null transient members
	 */
	public void unpackageTransients(Vector objStack) {
		objStack.addElement(this);
		if (packagedValues != null) {

			try {
				Field[] fields = getClass().getDeclaredFields(); // homegrown classes only
				Object value   = null;

				for (int F=0; F<fields.length; F++) {
					try {
						// Only names found in the table are restored; fields with no saved value
						// keep what deserialization gave them.
						fields[F].setAccessible(true);
						value = packagedValues.get(fields[F].getName());

						if (value != null)
							fields[F].set(this, value);

						askMemberToPackage(fields[F].get(this), objStack, false);
					}
					catch (Exception exc) {
						debugOut("Exception while reading field " + fields[F].getName() +
								" of class " + getClass().getName() + ": " + exc);
					}
				}
			}
			catch (Exception exc) {
				debugOut("Exception in unpackageTransients() for class " + getClass().getName() +
						": " + exc);
				exc.printStackTrace();
			}
		}

		// Cleared even when nothing was packaged, so the saved values are not serialized again on
		// the next write.
		packagedValues = null;
	}//---------------------------------------------------------------------------------------


	/** Asks a member of this object if it needs to package or restore it's own transient
	 *  values.  If it is a java.util.Vector then people might have stuck more objects in that
	 *  vector that might also need to be asked to package themselves.  We keep track of all
	 *  of the objects we've asked, in case someone circularly references an object.
	 */
	public void askMemberToPackage(Object member, Vector objStack, boolean pack) {
		if (member != null) {
			if (member instanceof InsightTransientPackager) {
				// Only packagers are tracked, and contains uses equals, so an object equal to one
				// already visited is skipped too.
				if (!objStack.contains(member)) {
					if (pack)
						((InsightTransientPackager)member).packageTransients(objStack);
					else
						((InsightTransientPackager)member).unpackageTransients(objStack);
				}
			}
			else if (member instanceof Vector) {
				Vector v = (Vector)member;
				for (int x=0; v != null && x < v.size(); x++)
					askMemberToPackage(v.elementAt(x), objStack, pack);
			}
			else if (member.getClass().isArray()) {
				try {
					// Arrays of primitives cannot be cast to Object[] and are passed over through
					// the caught exception.
					Object[] objArray = (Object[])member;
					for (int x=0; objArray != null && x < objArray.length; x++)
						askMemberToPackage(objArray[x], objStack, pack);
				}
				catch (ClassCastException ccexc) {}
			}
		}
    }//---------------------------------------------------------------------------------------


	/** Writes a string of debugging information to the pool server log file.
	 * @param	debugString The string to log to the pool server log file.
	 */
	public static void debugOut(String debugString) {
		debugOut(debugString, Debug.MEDIUM);
	}//---------------------------------------------------------------------------------------


	/** Prints a string of debugging information to the console if we are in debug mode.  Depending
	 * on the value of debugLvl, it may or may not print to the console.
	 * @param	debugString	The string to print to the log file
	 * @param	debugLvl	The debug level of the string
	 */
	public static void debugOut(String debugString, int debugLvl) {
		Debug.debugOut("InsightTransientPackager: " + debugString, debugLvl);
	}//---------------------------------------------------------------------------------------


}
