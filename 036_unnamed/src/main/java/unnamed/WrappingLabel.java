package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class WrappingLabel extends Component {

    private int alignment = 0;

    /**
     * Current width and height of the label.
     */

    private int width;
    private int height;

    /**
     * Set when the parent has to be revalidated on the next paint.
     */

    private boolean layoutPending = false;

    /**
     * Set when the text has to be wrapped into lines again.
     */

    private boolean linesDirty = true;

    private boolean sizeKnown = false;

    private boolean widthFixed = false;

    public String text;
    public Vector lines;
    public boolean firstPaint = true;

    public int margin = 3;
    public int horizontalPadding = margin * 2;

    public int lineSpacing = 0;

    public Color textColor = UiColors.getWindowText();

    /**
     * The preferred size is computed once and cached.
     */

    private boolean preferredPending = true;
    private Dimension preferredSize = null;


    public WrappingLabel() {
	this("", UiColors.getWindowText());
    }

    public WrappingLabel(String text) {
	this(text, UiColors.getWindowText());
    }

    public WrappingLabel(String text, Color color) {

	this.text = text;
	this.textColor = color;

	width = 50;
	height = 15;
    }

    public WrappingLabel(String text, int alignment, Color color) {
        this(text, color);
        this.alignment = alignment;
    }

    public void setWidth(int width) {

	widthFixed = true;

	if(width != this.width) {
	    this.width = width;
	    linesDirty = true;
	}
    }

    /**
     * Paints without erasing the background first.
     */

    public void update(Graphics g) {
	paint(g);
    }

    private Dimension measureText() {

	// Empty or null text keeps the 50 by 15 default rather than measuring.
	if(text == null || text.length() == 0) {
	    return new Dimension(50, 15);
	}

	// Forces layoutText() below to rewrap, since width is about to be replaced by the widest line
	// plus padding.
	linesDirty = true;

	// Only line breaks split here, so each token is a whole line and the widest one sets the
	// natural width.
	StringTokenizer words = 
	    new StringTokenizer(text, "\n\r", true);

	int w = 0;

	String wds = "";

	FontMetrics fm = getFontMetrics(getFont());

	while(words.hasMoreTokens()) {

	    wds = words.nextToken();
	    w = Math.max(w, fm.stringWidth(wds));
	}
	
	width = w + horizontalPadding;

	// Height comes from wrapping at the widest single line, so a text without line breaks is laid
	// out as one line.
	return new Dimension(width, layoutText());
    }

    public void setBounds(int x, int y, int width, int height) {
    
	// Before the first getSize() call the label ignores the requested bounds and sizes itself to
	// its text at the origin.
	if(sizeKnown) {

	    // A zero or negative width is never taken, so a layout manager cannot collapse the label
	    // horizontally.
	    boolean sizeChanged = (this.width != width) && (width > 0);

	    if(sizeChanged) {
		this.width = width;
		this.height = height;
	    }

	    x = (x < 0) ? 0 : x;
	    y = (y < 0) ? 0 : y;

	    // A zero by zero request on a label whose width was never fixed means "size yourself" and
	    // remeasures the text.
	    if(width == 0 && height == 0 && (!widthFixed)) {

		Dimension d = measureText();

		this.width = d.width;
		this.height = d.height;
	    }

	    super.setBounds(x, y, this.width, this.height);
	
	    if(sizeChanged) {
		linesDirty = true;
		layoutPending = true;
		this.height = layoutText();
	    }
	
	    else {
		// Unchanged width keeps the current wrapping, so no rewrap happens on a plain move.
		linesDirty = false;
	    }
	}

	else {

	    Dimension d = measureText();

	    super.setBounds(0, 0, d.width, d.height);

	    this.height = layoutText();

	    layoutPending = true;
	}
    }

    public Dimension getMinimumSize() {

	// Clears the pending revalidation, so paint() does not revalidate the parent again after a
	// layout pass has asked for sizes.
	layoutPending = false;

	return getSize();
    }

    public Dimension getSize() {

	// Marks that a layout has asked for the size, which switches setBounds() from self-sizing to
	// honouring requested bounds.
	sizeKnown = true;

	if(linesDirty) {
	    layoutText();
	}
        
	return new Dimension(width, height);
    }

    public Dimension getMaximumSize() {
	return getSize();
    }

    public Dimension getPreferredSize() {
    
	// Computed only on the first call; later text or width changes do not alter the preferred
	// size.
	if(preferredPending) {

	    Dimension d = getSize();

	    if(d.width > 0 && d.height > 0) {
		preferredSize = d;
	    }

	    else {
		preferredSize = new Dimension(Math.max(40, width), 
					      Math.max(20, height));
	    }

	    preferredPending = false;
	}

	return preferredSize;
    }

    public synchronized int layoutText() {

	int returningHeight = 0;

	// Widths below 50 are raised to 50 and force a rewrap, so wrapping never works in a narrower
	// column.
	if(width < 50) {
	    width = 50;
	    linesDirty = true;
	}

	if(text != null && text.length() != 0) {

	    if(linesDirty) {

		linesDirty = false;

		FontMetrics fm = getFontMetrics(getFont());

		// Parse string word-by-word into vector.

		lines = new Vector();

		StringTokenizer words = 
		    new StringTokenizer(text, " \t\n\r", true);

		String wd = ""; // A single word.
		String ln = ""; // Current line.

		while(words.hasMoreTokens()) {

		    wd = words.nextToken();

		    // A CR LF pair yields two tokens and so adds an extra empty line.
		    if(wd.equals("\n") || wd.equals("\r")) {
			lines.addElement(ln.trim());
			ln = "";
			continue;
		    }

		    int curWidth = fm.stringWidth(ln);

		    int tokenWidth = fm.stringWidth(wd);

		    // If it fits, then add it to current line.  Otherwise,
		    // terminate current line and make a new one where we
		    // put the current token.

		    if(curWidth + tokenWidth + horizontalPadding <= width) {

			ln += wd;
		    }

		    // It didn't fit, so either add it to the current
		    // line, if it's not 0-length, or add it by itself.
		    // If we can't fit it at all, then peel off and add
		    // one character at a time.

		    else {

			// A token wider than the whole label is split a character at a time across as many
			// lines as needed.
			if(margin + tokenWidth > width) {

			    String firstChar = wd.substring(0, 1);

			    while(fm.stringWidth(wd) > width) {

				while(fm.stringWidth(ln) + 
				      fm.stringWidth(firstChar) + horizontalPadding 
				      <= width) {

				    ln += firstChar;

				    try {
					wd = wd.substring(1);

					firstChar = wd.substring(0, 1);
				    }

				    catch(StringIndexOutOfBoundsException ex) { break; }
				}

				lines.addElement(ln);

				ln = "";
			    }

			    ln = wd;
			}
		
			else {
			    if(!ln.equals("")) lines.addElement(ln);
			
			    // A whitespace token that overflows is dropped rather than starting the next line.
			    if(!(wd.trim().length() == 0 && 
				 !wd.equals("\n") && !wd.equals("\r"))) {
				ln = wd;
			    }

			    else {
				ln = "";
			    }
			}
		    }
		}

		lines.addElement(ln);
		
		// For example three lines with font height 15, spacing 0 and descent 4 give 3 * 15 + 4 =
		// 49.
		returningHeight = lines.size() * 
		(fm.getHeight() + lineSpacing) + fm.getDescent();
	    }

	    else {
		returningHeight = height;
	    }
	}
	
	// Heights of 15 or less leave the stored height unchanged, so the default 15 acts as a floor.
	if(returningHeight != 0 && returningHeight > 15) {
	    height = returningHeight;
	}
	    
	return returningHeight;
    }

    /**
     * Draws the wrapped lines.  Erasing is left out, see update().
     */

    public void paint(Graphics g) {

	if(text == null) return;

	// Revalidating the parent lets it pick up a height that changed after the last layout.
	if(layoutPending) {
	    getParent().invalidate();
	    getParent().validate();
	}

	height = layoutText();

	firstPaint = false;

	g.setFont(getFont());

	FontMetrics fm = getFontMetrics(getFont());

	// Text starts one font height down, so the first baseline sits inside the component.
	int y = fm.getHeight();

	if(lines != null) {

	    Enumeration E = lines.elements();

	    while(E.hasMoreElements()) {

		String s = (String) E.nextElement();

		int x = margin;

		switch(alignment) {

		    case Label.RIGHT:
			// Right and center alignment measure against width minus both margins, then add the
			// left margin.
			x += (width - horizontalPadding - fm.stringWidth(s));
			break;

		    case Label.CENTER:
			x += (width - horizontalPadding - fm.stringWidth(s))/2;
			break;

		    default:
			break;
		}

		g.setColor(textColor);

		g.drawString(s, x, y);
		y += fm.getHeight() + lineSpacing;
	    }
	}
    }

    public void setSize(int w, int h) {

	// Only a width change invalidates wrapping; height does not affect where lines break.
	if(w != width) {
	    linesDirty = true;
	}

	super.setSize(w, h);
    }
}
