package com.talrabex.insight.core.io;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;

/**
 * <b>Title:</b>		CorePkgRemoverOutputStream
 * <p><b>Description:</b>	Derived from ObjectOutputStream, this is a stream
 *      that filters out the InsightClient packages from the class
 *      descriptors of the serialized objects.
 * </p>
 *
 * @see CorePkgRemoverFilterOutputStream
 */
public class CorePkgRemoverOutputStream
        extends ObjectOutputStream
        implements CorePkgStreamConstants {

    /** The filtering stream. */
    protected CorePkgRemoverFilterOutputStream filter;

    public static CorePkgRemoverOutputStream getInstance(OutputStream out)
            throws IOException {
        return new CorePkgRemoverOutputStream(new CorePkgRemoverFilterOutputStream(out));
    }//getInstance(OutputStream)

    public CorePkgRemoverOutputStream(CorePkgRemoverFilterOutputStream filter)
            throws IOException {
        // The ObjectOutputStream constructor writes the stream header through filter before
        // this.filter is assigned.
        super(filter);
        this.filter = filter;
    }//CorePkgRemoverOutputStream

    /**
     * Overridden so that we can capture the ClassDescriptor,
     * and filter out the Client package names from the class
     * references.
     */
    protected void writeClassDescriptor(ObjectStreamClass classdesc)
            throws IOException {

        // need to drain the stream here to keep chars explicitly flushed
        drain();
        // The first drain pushes earlier buffered data out before the filter is told a descriptor
        // follows.
        filter.receiveClassDescriptor();
        super.writeClassDescriptor(classdesc);
        // Without this drain the descriptor could still sit in this stream's buffer when the
        // filter processes it.
        drain();
        filter.filterClassDescriptor();
    }//writeClassDescriptor(ObjectStreamClass)

}//class CorePkgRemoverOutputStream
