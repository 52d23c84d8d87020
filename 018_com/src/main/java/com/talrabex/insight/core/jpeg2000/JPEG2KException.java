package com.talrabex.insight.core.jpeg2000;

/**
 * Exception thrown by the Insight JPEG 2000 Compression/Decoding classes. This Exception can wrap other exceptions, causing the {@link #getCause()} to be set.
 * The {@link #toString()} method is overridden to return the message passed to the String constructor, if any.
 */

public class JPEG2KException
    extends Exception {

  /**
   * This field shadows nothing in Throwable and holds only the String-constructor message. It is
   * null for the other constructors.
   */
  protected String cause = null;

  public JPEG2KException(){}


  /**
   * Constructor that sets the JPEG2KException object to the passed Exception.
   *
   * @param e - causing Exception
   */
  public JPEG2KException(Exception e) {
    super(e);
  }


  /*
   * Constructor that sets the JPEG2KException to the passed string. The
   * string is returned by toString().
   *
   * @param msg - The error message
   */
  public JPEG2KException(String msg) {
    super(msg);
    cause = msg;
  }


  public String toString() {
    // When the exception wraps another one or has no message, the standard Throwable text is used.
    // Otherwise only the bare message is returned, without the class name.
    if (cause == null){ return super.toString(); }

    return cause;
  }
}
