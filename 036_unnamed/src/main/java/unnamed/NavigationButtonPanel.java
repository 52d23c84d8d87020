/*
 * Builds the navigation bar: a row of back, finish, next and cancel buttons plus an optional logo,
 * under a custom-painted footer string with a rule line. The constructor measures the footer
 * string once, then createButtons and layoutButtons build the row. setUpdateVisible,
 * showFinalState, removeButtons and addLogo later rebuild or change that row. The static margin
 * sets every spacing and is shared by all instances.
 */
package unnamed;

import com.zerog.ui.gui.liteweight.ZGGridBagContainer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Toolkit;

public class NavigationButtonPanel extends ZGGridBagContainer implements NavigationBar
{
    private boolean fancyText = true;
    /**
     * When true, placeButtons adds the finish button between back and next.
     */
    private boolean updateVisible = false;
    private boolean copyrightVisible = true;
    public LiteNavButton backButton;
    public LiteNavButton nextButton;
    public LiteNavButton cancelButton;
    public LiteNavButton finishButton;
    public Component logo;
    /**
     * Shared spacing in pixels, set to 10 in the static block; a change affects every instance and
     * the footer line geometry.
     */
    public static int margin;
    public int copyrightWidth;
    public int copyrightAscent;
    public Font copyrightFont;
    
    public NavigationButtonPanel() {
        this.copyrightFont = InstallerStyle.footerFont;
        // Measures with the toolkit's metrics for the footer font, so width and ascent are known
        // before the panel is displayable and paint need not measure again.
        final FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(this.copyrightFont);
        this.copyrightWidth = fontMetrics.stringWidth("InstallAnywhere by Example Software");
        this.copyrightAscent = fontMetrics.getAscent();
        this.createButtons();
        this.layoutButtons();
    }
    
    public void createButtons() {
        this.backButton = new LiteNavButton(NavigationBar.BACK_TEXT, NavigationBar.BUTTON_STYLE);
        this.nextButton = new LiteNavButton(NavigationBar.NEXT_TEXT, NavigationBar.BUTTON_STYLE);
        this.cancelButton = new LiteNavButton(NavigationBar.CANCEL_TEXT, NavigationBar.BUTTON_STYLE);
        this.finishButton = new LiteNavButton(NavigationBar.FINISH_TEXT, NavigationBar.BUTTON_STYLE);
        // The factory result is used both as a Component here and as a Logo in addLogo and
        // getLogo, so it must be both. Its height is then fixed at 16 while its preferred width is
        // kept.
        this.logo = (Component)ComponentFactory.create(1);
        this.logo.setSize(new Dimension(this.logo.getPreferredSize().width, 16));
    }
    
    public void setFancyText(final boolean fancyText) {
        this.fancyText = fancyText;
    }
    
    public void layoutButtons() {
        this.placeButtons(true);
    }
    
    public void setUpdateVisible(final boolean updateVisible) {
        // Clears every child and lays the row out again, so a logo added before is dropped until
        // addLogo runs again.
        this.updateVisible = updateVisible;
        this.removeAll();
        this.layoutButtons();
    }
    
    private void placeButtons(final boolean includeBack) {
        // With includeBack true and updateVisible false, the column counter gives back 0, next 1,
        // cancel 2. With finish shown, it gives back 0, finish 1, next 2, cancel 3. includeBack
        // false leaves column 0 to whatever is already there.
        int column = 1;
        if (includeBack) {
            this.a(this.backButton, 0, 0, 1, 1, 0, new Insets(NavigationButtonPanel.margin * 2, NavigationButtonPanel.margin, NavigationButtonPanel.margin, 0), 17, 0.0, 0.0);
        }
        if (this.updateVisible) {
            this.a(this.finishButton, column++, 0, 1, 1, 0, new Insets(NavigationButtonPanel.margin * 2, NavigationButtonPanel.margin, NavigationButtonPanel.margin, 0), 17, 1.0, 0.0);
        }
        // The argument that finish gets as 1.0 goes to next only while finish is absent.
        this.a(this.nextButton, column++, 0, 1, 1, 0, new Insets(NavigationButtonPanel.margin * 2, NavigationButtonPanel.margin, NavigationButtonPanel.margin, 0), 13, this.updateVisible ? 0 : 1, 0.0);
        this.a(this.cancelButton, column, 0, 1, 1, 0, new Insets(NavigationButtonPanel.margin * 2, NavigationButtonPanel.margin, NavigationButtonPanel.margin, NavigationButtonPanel.margin), 13, 0.0, 0.0);
    }
    
    public void update(final Graphics graphics) {
        // Overrides the default update, which clears the background first, so repaints go straight
        // to paint without that clearing pass.
        this.paint(graphics);
    }
    
    public void paint(final Graphics graphics) {
        super.paint(graphics);
        // The rule line ends one margin short of the right edge.
        final int lineEnd = this.getSize().width - NavigationButtonPanel.margin;
        graphics.setFont(this.copyrightFont);
        if (this.copyrightVisible) {
            // Embossed style: a brighter copy one pixel right and a darker copy one pixel up, then
            // a darker and a brighter line one pixel apart. Lines start half a margin after the
            // text; with margin 10 and a 150 pixel string they start at x = 165.
            if (this.fancyText) {
                graphics.setColor(this.getBackground().brighter());
                graphics.drawString("InstallAnywhere by Example Software", NavigationButtonPanel.margin + 1, this.copyrightAscent);
                graphics.setColor(this.getBackground().darker());
                graphics.drawString("InstallAnywhere by Example Software", NavigationButtonPanel.margin, this.copyrightAscent - 1);
                graphics.setColor(this.getBackground().darker());
                graphics.drawLine(NavigationButtonPanel.margin + this.copyrightWidth + NavigationButtonPanel.margin / 2, this.copyrightAscent / 2, lineEnd, this.copyrightAscent / 2);
                graphics.setColor(this.getBackground().brighter());
                graphics.drawLine(NavigationButtonPanel.margin + this.copyrightWidth + NavigationButtonPanel.margin / 2, this.copyrightAscent / 2 + 1, lineEnd, this.copyrightAscent / 2 + 1);
            }
            else {
                graphics.setColor(Color.black);
                graphics.drawString("InstallAnywhere by Example Software", NavigationButtonPanel.margin + 1, this.copyrightAscent);
                graphics.setColor(Color.black);
                graphics.drawLine(NavigationButtonPanel.margin + this.copyrightWidth + NavigationButtonPanel.margin / 2, this.copyrightAscent / 2 + 1, lineEnd, this.copyrightAscent / 2 + 1);
            }
        }
    }
    
    public void showFinalState() {
        this.remove(this.logo);
        // Re-places the forward buttons without adding back again, enables finish and disables
        // next, then validates so the removed logo's space is reclaimed.
        this.placeButtons(false);
        this.finishButton.setEnabled(true);
        this.nextButton.setEnabled(false);
        this.validate();
        this.repaint();
    }
    
    public void removeButtons() {
        // Leaves only the back button and any logo in the row.
        this.remove(this.cancelButton);
        this.remove(this.nextButton);
        this.remove(this.finishButton);
    }
    
    public NavButton getFinishButton() {
        return this.finishButton;
    }
    
    public Logo addLogo() {
        // The logo's left inset is 174 minus the back button's width plus a margin; with an 80
        // pixel back button that is 104. The back button must already have a size for this to be
        // meaningful.
        this.a(this.logo, 1, 0, 1, 1, 2, new Insets(NavigationButtonPanel.margin * 2, 174 - this.backButton.getSize().width + NavigationButtonPanel.margin, NavigationButtonPanel.margin, NavigationButtonPanel.margin), 13, 1.0, 0.0);
        this.validate();
        this.repaint();
        return (Logo)this.logo;
    }
    
    public Logo getLogo() {
        return (Logo)this.logo;
    }
    
    public NavButton getBackButton() {
        return this.backButton;
    }
    
    public NavButton getNextButton() {
        return this.nextButton;
    }
    
    public NavButton getCancelButton() {
        return this.cancelButton;
    }
    
    public void setCopyrightVisible(final boolean copyrightVisible) {
        this.copyrightVisible = copyrightVisible;
    }
    
    static {
        NavigationButtonPanel.margin = 10;
    }
}
