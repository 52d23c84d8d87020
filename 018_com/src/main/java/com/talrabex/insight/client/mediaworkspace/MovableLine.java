/*
 * A line widget made of a thin bar between two square end handles, kept inside its parent.
 * Dragging the bar moves the whole line. Dragging a handle changes only its length: the top/left
 * handle moves the start and keeps the far end fixed, and the bottom/right handle moves the far
 * end. mousePressed records the press point and bounds and sets the resizing or moving flag, and
 * mouseReleased clears them. setBounds forces the cross-axis size to LINE_THICKNESS and, while
 * resizing, lays out the handles and bar at once.
 */
package com.talrabex.insight.client.mediaworkspace;

import com.talrabex.insight.client.CollectionConfiguration;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

public class MovableLine
    extends JPanel
    implements MouseListener, MouseMotionListener
{
    /** The constant sizes used to define the rollover areas at the line's ends and for minimizing the line length. */
    public static final int LINE_THICKNESS = 8, MINIMUM_LINE_LENGTH = LINE_THICKNESS * 2 + 2;
    /** The constants indicating the line's orientation: Horizontal or vertical. */
    public static final int VERTICAL_LINE = 0, HORIZONTAL_LINE = 1;
    /** The color definitions. */
    public static final Color LINE_COLOR = CollectionConfiguration.WINDOW_BACKGROUND;
    public static final Color LINE_ROLLOVER_COLOR = CollectionConfiguration.TEXT_COLOR;
    public static final Color LINE_BORDER_COLOR = CollectionConfiguration.HIGHLIGHT_COLOR;

    protected JPanel barPanel;
    protected JPanel topLeftSizer;
    protected JPanel bottomRightSizer;
    protected int orientation;
    protected int startX, startY;
    protected Rectangle startingBounds = new Rectangle(0, 0, 0, 0);
    protected boolean resizing = false;
    protected boolean moving = false;
    /**
     * With handles 8 px wide, a 4 px bar is placed at offset (8 - 4) / 2 = 2, centred on them.
     */
    protected int barThickness = 4;
    protected int singleBarThickness = barThickness / 2;
    protected Border hBarBorder, vBarBorder;
    protected Border sizerBorder;

    /**
     * type should be VERTICAL_LINE or HORIZONTAL_LINE; any other value gives the bar no border,
     * and setBounds, doLayout and mouseDragged do nothing specific to an orientation.
     */
    public MovableLine(int type) {
        super(null);

        hBarBorder = new MatteBorder(1, 0, 1, 0, LINE_BORDER_COLOR);
        vBarBorder = new MatteBorder(0, 1, 0, 1, LINE_BORDER_COLOR);
        sizerBorder = new MatteBorder(1, 1, 1, 1, LINE_BORDER_COLOR);

        setOpaque(false);

        orientation = type;

        topLeftSizer = new JPanel();
        topLeftSizer.setOpaque(true);
        topLeftSizer.setBackground(LINE_COLOR);
        topLeftSizer.setBorder(sizerBorder);
        topLeftSizer.setSize(LINE_THICKNESS, LINE_THICKNESS);

        bottomRightSizer = new JPanel();
        bottomRightSizer.setOpaque(true);
        bottomRightSizer.setBackground(LINE_COLOR);
        bottomRightSizer.setBorder(sizerBorder);
        bottomRightSizer.setSize(LINE_THICKNESS, LINE_THICKNESS);

        barPanel = new JPanel();
        barPanel.setOpaque(true);
        barPanel.setBackground(LINE_COLOR);
        if (type == VERTICAL_LINE) {
            barPanel.setBorder(vBarBorder);
        } else if (type == HORIZONTAL_LINE) {
            barPanel.setBorder(hBarBorder);
        }

        topLeftSizer.addMouseListener(this);
        topLeftSizer.addMouseMotionListener(this);
        bottomRightSizer.addMouseListener(this);
        bottomRightSizer.addMouseMotionListener(this);
        barPanel.addMouseListener(this);
        barPanel.addMouseMotionListener(this);

        add(topLeftSizer);
        add(bottomRightSizer);
        add(barPanel);
    }

    /**
     * Returns 0 when orientation is neither constant.
     */
    public int getLength() {
        if (orientation == VERTICAL_LINE) {
            return getHeight();
        } else if (orientation == HORIZONTAL_LINE) {
            return getWidth();
        }

        return 0;
    }

    /**
     * First shrinks the line to fit the parent's size, then shifts it left or up so that its right
     * and bottom edges stay within the parent; setBounds is called only if something changed.
     */
    public void adjustBounds() {
        Rectangle parentBounds = getParent().getBounds();
        int x = getX();
        int y = getY();
        int w = getWidth();
        int h = getHeight();

        // Don't exceed parent's size
        if (w > parentBounds.width) {
            w = parentBounds.width;
        }
        if (h > parentBounds.height) {
            h = parentBounds.height;
        }

        // Don't extend past the parent's right and bottom edges
        if (x + w > parentBounds.width) {
            x = parentBounds.width - w;
        }
        if (y + h > parentBounds.height) {
            y = parentBounds.height - h;
        }

        if (getX() != x || getY() != y || getWidth() != w || getHeight() != h) {
            setBounds(x, y, w, h);
        }
    }

    /**
     * Thickness is fixed whatever is passed in: a vertical line is always LINE_THICKNESS wide, and
     * a horizontal one LINE_THICKNESS tall.
     */
    public void setBounds(int x, int y, int w, int h) {
        int newWidth = w;
        int newHeight = h;

        if (orientation == VERTICAL_LINE) {
            newWidth = LINE_THICKNESS;
        } else if (orientation == HORIZONTAL_LINE) {
            newHeight = LINE_THICKNESS;
        }
        super.setBounds(x, y, newWidth, newHeight);

        // Only a handle drag re-lays out at once; moving keeps the size the same, and other size
        // changes are left to the usual Swing layout pass.
        if (resizing) {
            doLayout();
        }
    }

    public void doLayout() {
        Dimension panelSize = getSize();
        int barLength;

        if (orientation == VERTICAL_LINE) {
            barLength = panelSize.height - topLeftSizer.getHeight() - bottomRightSizer.getHeight();

            topLeftSizer.setLocation(0, 0);
            barPanel.setBounds( (topLeftSizer.getWidth() - barThickness) / 2, topLeftSizer.getHeight(), barThickness,
                               barLength);
            bottomRightSizer.setLocation(0, panelSize.height - bottomRightSizer.getHeight());

        } else if (orientation == HORIZONTAL_LINE) {
            barLength = panelSize.width - topLeftSizer.getWidth() - bottomRightSizer.getWidth();

            topLeftSizer.setLocation(0, 0);
            barPanel.setBounds(topLeftSizer.getWidth(), (topLeftSizer.getHeight() - barThickness) / 2, barLength,
                               barThickness);
            bottomRightSizer.setLocation(panelSize.width - bottomRightSizer.getWidth(), 0);
        }
    }

    public void mouseClicked(MouseEvent e) {}

    /**
     * Only the handles change colour on rollover; the bar never does.
     */
    public void mouseEntered(MouseEvent e) {
        if (e.getSource() == topLeftSizer) {
            topLeftSizer.setBackground(LINE_ROLLOVER_COLOR);
        } else if (e.getSource() == bottomRightSizer) {
            bottomRightSizer.setBackground(LINE_ROLLOVER_COLOR);
        }
    }

    public void mouseExited(MouseEvent e) {
        if (e.getSource() == topLeftSizer) {
            topLeftSizer.setBackground(LINE_COLOR);
        } else if (e.getSource() == bottomRightSizer) {
            bottomRightSizer.setBackground(LINE_COLOR);
        }
    }

    /**
     * Event coordinates are relative to the pressed child, so startX and startY are positions
     * within a handle or the bar.
     */
    public void mousePressed(MouseEvent e) {
        startX = e.getX();
        startY = e.getY();
        startingBounds = getBounds();

        if (e.getSource() == topLeftSizer) {
            resizing = true;
        } else if (e.getSource() == bottomRightSizer) {
            resizing = true;
        } else if (e.getSource() == barPanel) {
            moving = true;
        }
    }

    public void mouseReleased(MouseEvent e) {
        moving = false;
        resizing = false;
    }

    public void mouseDragged(MouseEvent e) {
        int newX = 0, newY = 0, newW = 0, newH = 0;

        // Dragging the top or left handle grows the line toward the mouse and keeps the far end
        // fixed. Example: y=50, height=100, mouse 10 px above the press point gives newH=110 and
        // newY=40, so the bottom stays at 150.
        if (e.getSource() == topLeftSizer) {
            if (orientation == VERTICAL_LINE) {
                newH = startingBounds.height + (startY - e.getY());
                if (newH < MINIMUM_LINE_LENGTH) {
                    newH = MINIMUM_LINE_LENGTH;
                }
                newY = startingBounds.y + startingBounds.height - newH;
                // If the top would pass the parent's edge, the top is pinned at 0 and the line
                // stretches to its unchanged bottom edge.
                if (newY < 0) {
                    newY = 0;
                    newH = startingBounds.y + startingBounds.height;
                }

                // By setting bounds, doLayout get called
                if (newH != startingBounds.height) {
                    setBounds(startingBounds.x, newY, startingBounds.width, newH);
                }
            } else if (orientation == HORIZONTAL_LINE) {
                newW = startingBounds.width + (startX - e.getX());
                if (newW < MINIMUM_LINE_LENGTH) {
                    newW = MINIMUM_LINE_LENGTH;
                }
                newX = startingBounds.x + startingBounds.width - newW;
                if (newX < 0) {
                    newX = 0;
                    newW = startingBounds.x + startingBounds.width;
                }
                if (newW != startingBounds.width) {
                    setBounds(newX, startingBounds.y, newW, startingBounds.height);
                }
            }
        } else if (e.getSource() == bottomRightSizer) {
            if (orientation == VERTICAL_LINE) {
                newH = startingBounds.height + (e.getY() - startY);
                if (newH < MINIMUM_LINE_LENGTH) {
                    newH = MINIMUM_LINE_LENGTH;
                }

                Rectangle bounds = getParent().getBounds();
                // Keeps the bottom end from passing the parent's height, which is read from the
                // parent's bounds.
                if ( (startingBounds.y + newH) > bounds.height) {
                    newH = bounds.height - startingBounds.y;
                }

                if (newH != startingBounds.height) {
                    setBounds(startingBounds.x, startingBounds.y, startingBounds.width, newH);
                }
            } else if (orientation == HORIZONTAL_LINE) {
                newW = startingBounds.width + (e.getX() - startX);
                if (newW < MINIMUM_LINE_LENGTH) {
                    newW = MINIMUM_LINE_LENGTH;
                }

                Rectangle bounds = getParent().getBounds();
                if ( (startingBounds.x + newW) > bounds.width) {
                    newW = bounds.width - startingBounds.x;
                }

                if (newW != startingBounds.width) {
                    setBounds(startingBounds.x, startingBounds.y, newW, startingBounds.height);
                }
            }
        } else if (e.getSource() == barPanel) {
            // The right and bottom clamps run before the origin clamps, so a line larger than its
            // parent ends up at 0.
            newX = startingBounds.x + (e.getX() - startX);
            newY = startingBounds.y + (e.getY() - startY);

            Rectangle bounds = getParent().getBounds();
            if (newX + getWidth() > bounds.width) {
                newX = bounds.width - getWidth();
            }
            if (newY + getHeight() > bounds.height) {
                newY = bounds.height - getHeight();
            }
            if (newX < 0) {
                newX = 0;
            }
            if (newY < 0) {
                newY = 0;
            }

            setBounds(newX, newY, startingBounds.width, startingBounds.height);
        }

        // The pressed child moves along with each setBounds, so the next event's offset from
        // startX and startY is the travel since this update; re-reading the bounds here makes
        // every drag step apply on top of the last one.
        startingBounds = getBounds();

    } // mouseDragged()

    public void mouseMoved(MouseEvent e) {}
}
