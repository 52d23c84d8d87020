/*
 * Stand-in for the Kakadu JPEG 2000 Java binding (kdu_jni), which no registry serves:
 * only the members the project calls. Decoding is done by the JPEG 2000 reader of
 * javax.imageio (com.github.jai-imageio:jai-imageio-jpeg2000).
 */
package kdu_jni;

/** Where a box starts in a JP2 file; the stand-in always reads the first code-stream. */
public class Jp2_locator
{
}
