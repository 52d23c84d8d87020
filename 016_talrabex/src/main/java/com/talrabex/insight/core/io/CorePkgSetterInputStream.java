package com.talrabex.insight.core.io;

import com.talrabex.insight.core.util.CoreUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * <b>Title:</b>		CorePkgSetterInputStream
 * <p><b>Description:</b> 	Derived from ObjectInputStream, this class
 *      makes sure that classes being deserialized have their packages set
 *      correctly, replacing bare class names with the names of valid
 *      classes and supplying their serialVersionUIDs.
 * </p>
 *
 * @see CorePkgFilterInputStream
 */
public class CorePkgSetterInputStream
        extends ObjectInputStream
        implements CorePkgStreamConstants {

    /** If true, we're reading a class descriptor from the stream. */
    protected boolean readingClassDescriptor = false;

    /** The last seen class name, set in readUTF */
    protected String lastClassName = null;

    /** Set true after a class name is read. */
    protected boolean readingSerialVersionID = false;

    public CorePkgSetterInputStream(InputStream in)
            throws IOException {
        super(in);
    }//CorePkgSetterInputStream(InputStream)

    protected ObjectStreamClass readClassDescriptor()
            throws IOException, ClassNotFoundException {
        // The default descriptor read takes the class name through readUTF and then the
        // serialVersionUID through readLong; these flags tie the two overrides to that order.
        readingClassDescriptor = true;  // set this true so that
                                        // readUTF knows it is in
                                        // the middle of this read.
        return super.readClassDescriptor();
    }//readClassDescriptor(ObjectStreamClass)

    /** Read stripped class name, and fix it up if necessary. */
    public String readUTF()
            throws IOException {
        String str = super.readUTF();

        if(readingClassDescriptor) {
            // the next long read is the serialVersionUID of this class
            lastClassName = str = ClassDescriptionFilter.getValidClassName(str);

            // Cleared after the first string, so field names read later in the same descriptor are
            // left alone.
            readingClassDescriptor = false;
            readingSerialVersionID = true;
        }//if

        return str;
    }//readUTF()

    /** Insert a fixed value for SerialVersionID (-see readUTF). */
    public long readLong()
            throws IOException {
        long longValue = super.readLong();

        if(readingSerialVersionID) {
            readingSerialVersionID = false;  // -has been read.
            // The local class's UID replaces the streamed one so the version check against the
            // local class passes; if the class cannot be loaded, the streamed value is kept.
            longValue = ClassDescriptionFilter.getSerialVersionUID(lastClassName, longValue);
            CoreUtilities.logInfo("Class " + lastClassName + " serialVersionUID: " + longValue);
        }//if

        return longValue;
    }//readLong()

}//class CorePkgSetterInputStream
