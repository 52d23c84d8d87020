package com.talrabex.insight.core.io;

import com.talrabex.insight.core.util.CoreUtilities;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectStreamConstants;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Copies one class descriptor from the input to the output, optionally replacing the
 * serialVersionUID and stripping Insight package names. Every descriptor item must be read and
 * written in stream order, or the rest of the stream is misread.
 */
public class ClassDescriptionFilter
        implements ObjectStreamConstants, CorePkgStreamConstants {

    /**
     * Wait limit passed to every CoreUtilities read below.
     */
    protected static final long WAIT_LIMIT = 10000L;

    /** Class names ==> serialVersionUIDs */
    protected static final Map SERIAL_VERSION_IDS = new Hashtable();

    /** List of Insight base packages. */
    protected static final List PACKAGE_NAMES = new Vector();

    static {
        // getValidClassName searches these in this order, and the first package holding a loadable
        // class of that bare name wins, so order settles duplicate names.
        PACKAGE_NAMES.add("com.talrabex.insight.core");
        PACKAGE_NAMES.add("com.talrabex.insight.core.iface");
        PACKAGE_NAMES.add("com.talrabex.insight.core.insightwizard");
        PACKAGE_NAMES.add("com.talrabex.insight.core.insightwizard.gui");
        PACKAGE_NAMES.add("com.talrabex.insight.core.insightwizard.gui.controller");
        PACKAGE_NAMES.add("com.talrabex.insight.core.insightwizard.gui.dnd");
        PACKAGE_NAMES.add("com.talrabex.insight.core.insightwizard.gui.dnd.iface");
        PACKAGE_NAMES.add("com.talrabex.insight.core.insightwizard.gui.event");
        PACKAGE_NAMES.add("com.talrabex.insight.core.insightwizard.gui.event.iface");
        PACKAGE_NAMES.add("com.talrabex.insight.core.insightwizard.gui.iface");
        PACKAGE_NAMES.add("com.talrabex.insight.core.insightwizard.gui.model");
        PACKAGE_NAMES.add("com.talrabex.insight.core.insightwizard.gui.swing");
        PACKAGE_NAMES.add("com.talrabex.insight.core.insightwizard.gui.view.swing");
        PACKAGE_NAMES.add("com.talrabex.insight.core.insightwizard.iface");
        PACKAGE_NAMES.add("com.talrabex.insight.core.insightwizard.parser");
        PACKAGE_NAMES.add("com.talrabex.insight.core.insightwizard.parser.iface");
        PACKAGE_NAMES.add("com.talrabex.insight.core.insightwizard.util");
        PACKAGE_NAMES.add("com.talrabex.insight.core.io");
        PACKAGE_NAMES.add("com.talrabex.insight.core.util");
    }//PACKAGE_NAMES

    /**
     * Removes the Insight base package names from an object
     * class name.
     *
     * @param str a class name, or full pathname.
     *
     * @return str with the Insight packages removed
     */
    public static String removePackage(String str) {
        // A null name is returned as null.
        if(str != null) {
            String origStr = str;
            int startIdx = -1, endIdx = -1;

            // Only the core.util package is matched in dotted form; others only match through the
            // slash prefix. Everything from the package start through the last separator is cut,
            // e.g. "[Lcom.talrabex.insight.core.util.WorkArea;" becomes "[LWorkArea;".
            if((startIdx = str.indexOf("com.talrabex.insight.core.util")) > -1) {
                endIdx = str.lastIndexOf('.');
            } else if((startIdx = str.indexOf(INSIGHT_PKG_SLASH_PREFIX)) > -1) {
                endIdx = str.lastIndexOf('/');
            }//if insight class

            if((startIdx > -1) && (endIdx > -1)) {
                str = str.substring(0, startIdx) + str.substring(endIdx + 1);
            }//if needs package name chopped
        }//if str

        return str;
    }//removePackage(String)

    protected static final Map VALID_CLASS_NAMES = new Hashtable();

    /**
     * Attempts to convert a bare class name (-e.g. WorkArea)
     * to the fully qualified name of a valid class in the system
     * (-e.g. com.talrabex.insight.core.util.WorkArea).
     *
     * @param className a bare class name
     * @return the fully qualified name of a valid class
     */
    public static String getValidClassName(String className) {

        String validClassName = className;
        // Only names with no '.' or '/' are resolved; null, empty and qualified names are returned
        // as given.
        if(className != null
                && className.length() > 0
                && className.indexOf('.') == -1
                && className.indexOf('/') == -1) {/// might be 
                                                    // a bare name.

            // try the cache first
            validClassName = (String) VALID_CLASS_NAMES.get(className);

            // Misses are never cached, so an unresolvable name repeats the whole search, class
            // loading attempts included, on every call.
            if(validClassName == null) { 
                // this is a new class name, try to
                // find a valid name for it.

                String bareClassName = className;
                boolean arrayClass = false;

                // work with arrays too
                if(bareClassName.startsWith("[L")) {// -> array of objects.
                    arrayClass = true;
                    bareClassName = bareClassName.substring(2);
                    if(bareClassName.endsWith(";")) {
                        bareClassName = bareClassName.substring(0,
                                bareClassName.length()-1);
                    }//if )
                    bareClassName = bareClassName.intern();
                }//if array

                if(isClassNameValid(bareClassName)) {
                    // the name already loads as it is, so use it unchanged.
                    validClassName = bareClassName;
                }
                
                if(validClassName == null) { 
                    // try the packages we know about
                    for(int i = 0; PACKAGE_NAMES != null && i < PACKAGE_NAMES.size(); ++i) {
                        String testClassName = ((String) PACKAGE_NAMES.get(i)) + '.' + bareClassName;
                        testClassName= testClassName.intern();
                        if(isClassNameValid(testClassName)) {
                            validClassName= testClassName;
                            break;
                        }//if found valid class name
                    }//for packages we know about
                }//if havent found one yet

                if(validClassName == null) { 
                    // scour the packages for anything parseable
                    Package [] packages= Package.getPackages();
                    for(int i = 0; packages != null && i < packages.length; ++i) {
                        if(packages[i].getName().startsWith("com.talrabex.insight.core.util")) {
                            String testClassName= packages[i].getName() + '.' + bareClassName;
                            testClassName= testClassName.intern();
                            if(isClassNameValid(testClassName)) {
                                validClassName= testClassName;
                                break;
                            }//if found valid class name
                        }//if package might apply
                    }//for packages
                }//if still not found

                if(validClassName != null) { // -cache the new class name
                    if(arrayClass) {
                        validClassName= "[L" + validClassName + ";";
                        validClassName= validClassName.intern();
                    }//if array
                    // Keyed by the name as passed, array marker included, so "WorkArea" and
                    // "[LWorkArea;" are cached separately.
                    VALID_CLASS_NAMES.put(className, validClassName);
                }//if

            }//if new class name

            if(validClassName == null) {
                validClassName= className; // -give up, return what was sent
            }//if

            // Logged on every call, cache hits included.
            CoreUtilities.logInfo("Class: " + className + " -> " + validClassName);
        }//if className

        return validClassName;
    }//getValidClassName(String)

    /**
     * Does what it says (saves typing try/catch blocks).
     */
    public static boolean isClassNameValid(String className) {
        // Class.forName also initializes the class. Only Exceptions are caught; Errors such as a
        // failing static initializer propagate.
        try {
            Class.forName(className);
            return true;
        } catch(Exception exc) {
            return false;
        }//try/catch
    }//isClassNameValid(String)

    /**
     * Attempt to get the serialVersionUID of the class before it
     * was filtered.  Returns defaultID if anything goes wrong.
     */
    public static long getSerialVersionUID(String className, long defaultID) {
        try {
            Class localClass = Class.forName(className);
            // lookup gives null for classes that are not serializable, and then the caller's UID
            // is kept.
            ObjectStreamClass streamClass = ObjectStreamClass.lookup(localClass);
            if(streamClass == null) {
                return defaultID;
            } else {
                return streamClass.getSerialVersionUID();
            }//if has serialVersionUID
        } catch(Exception e) {
            return defaultID;
        }//try/catch
    }//getSerialVersionUID(String, long)


    // ------------- instance stuff --------------
    /** 
     * The underlying output stream.  This stream is in big-endian
     * byte sex, Java-style.
     */
    protected DataOutputStream output;

    /** Set false if we're writing directly. */
    protected boolean removePackages;

    public ClassDescriptionFilter(OutputStream os, boolean removePkg) {
        this.output = new DataOutputStream(os);
        this.removePackages = removePkg;
    }//ClassDescriptionFilter(OutputStream, boolean)

    public void filterClassDescriptor(InputStream input)
            throws IOException {
        // Same layout ObjectOutputStream writes for a class descriptor: name, serialVersionUID,
        // flags, field count, then the fields.
        String className = readUTF(input);
        long suid = readLong(input);
        byte flags = readByte(input);

        // see if we have a fixed serialVersionUID for this class.
        Long newSerialID = (Long) SERIAL_VERSION_IDS.get(className);
        // The override is looked up by the name as received, before any stripping.
        if(newSerialID != null) {
            suid = newSerialID.longValue();
        }//if

        if(removePackages) {
            // Try to remove the package name from the className.
            className = removePackage(className);
        }//if

        output.writeUTF(className);
        output.writeLong(suid);
        output.writeByte(flags);

        int numFields = readShort(input);
        output.writeShort(numFields);

        for(int i = 0; i < numFields; ++i) {
            // read the field entries (-see writeClassFieldDescriptor)
            char tcode = (char) readByte(input);
            String fieldName = readUTF(input);
            // Object and array fields carry a type string; primitive fields are known by the type
            // code alone, so the one-char String built here is never written.
            Object signature = (tcode == 'L' || tcode == '[') ?
                    readTypeString(input)
                    : new String(new char[]{tcode});

            // Back-reference handles (Integer) and nulls pass through unchanged; only literal type
            // strings are stripped.
            if(signature instanceof String
                    && removePackages) {
                // strip the package names from the type signature too.
                signature = removePackage((String)signature);
            }//if

            // write the field entries (-see readClassFieldDescriptor)
            output.writeByte(tcode);
            output.writeUTF(fieldName);
            if(tcode == 'L' || tcode == '[') {
                writeTypeString(signature);
            }//if
        }//for fields
    }//filterClassDescriptor

    protected byte readByte(InputStream input)
            throws IOException {
        return CoreUtilities.readByte(input, WAIT_LIMIT);
    }//readByte(InputStream)

    protected short readShort(InputStream input)
            throws IOException {
        return CoreUtilities.readShort(input, WAIT_LIMIT);
    }//readShort

    protected int readInt(InputStream input)
            throws IOException {
        return CoreUtilities.readInt(input, WAIT_LIMIT);
    }//readInt(InputStream)

    protected long readLong(InputStream input)
            throws IOException {
        return CoreUtilities.readLong(input, WAIT_LIMIT);
    }//readLong(InputStream)

    protected String readUTF(InputStream input)
            throws IOException {
        return CoreUtilities.readUTF(input, WAIT_LIMIT);
    }//readUTF(InputStream)

    // reads the type string of an object field in a class descriptor
    protected Object readTypeString(InputStream input)
            throws IOException {
        int tc = 0;
        try {
            tc = readByte(input);
            // A type string arrives either as a new string or as a handle to one written earlier
            // in the stream.
            switch(tc) {
                case TC_REFERENCE:
                    return new Integer(readInt(input));

                case TC_NULL:
                    return null;

                case TC_STRING:
                    return readUTF(input);

                // Long strings and any unknown code abort the copy with StreamCorruptedException.
                case TC_LONGSTRING:                        // ObjectOutputStream.TC_LONGSTRING;
                    throw new StreamCorruptedException(
                            "Cannot read type strings of type TC_LONGSTRING.");
                default:
                    throw new StreamCorruptedException();
            }//switch type code
        }//try
        catch(Throwable e) {
            throw e;
        }//try/catch
    }//readTypeString

    protected void writeTypeString(Object obj)
            throws IOException {
        // Any other object writes nothing; readTypeString only yields null, Integer or String.
        if(obj == null) {
            output.writeByte(TC_NULL);
        } else if(obj instanceof Integer) {
            output.writeByte(TC_REFERENCE);
            output.writeInt(((Integer) obj).intValue());
        } else if(obj instanceof String) {
            output.writeByte(TC_STRING);
            output.writeUTF((String) obj);
        }//if
    }//writeTypeString

}//class ClassDescriptionFilter
