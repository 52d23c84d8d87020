/*
 * Builds the installer window from one configurator: a title label, one of two banner kinds, a
 * content area and a navigation bar, all held in one grid-bag container at the frame's center.
 * buildComponents creates the parts and layoutComponents places them. Both read the configurator's
 * decoration type and UiMode.current() to choose the banner and the content styling. Callers then
 * swap step screens through setContent, drive the banner through setBannerImage, setLabels and
 * setCurrentStep, and call showFrame last to size and display the window.
 */
package unnamed;

import com.zerog.ia.installer.util.InstallFrameConfigurator;
import com.zerog.ui.gui.liteweight.ZGGridBagContainer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.beans.Beans;
import java.util.Vector;

public class InstallerFrame extends Frame implements InstallFrameView
{
    public Label titleLabel;
    public ContentPanel contentPanel;
    public ZGGridBagContainer layoutPanel;
    public NavigationBar buttonPanel;
    public BannerPanel topBanner;
    public LiteStepListPanel decorationBanner;
    public StepContentPanel contentContainer;
    public static final GridBagConstraints defaultConstraints = null;
    public InstallFrameConfigurator configurator;
    /**
     * True while topBanner is held in layoutPanel, so setBannerImage adds or removes it only when
     * this changes; it starts true because layoutComponents already adds the banner for decoration
     * type 1.
     */
    private boolean bannerShown;
    private Image bannerImage;
    /**
     * Last step given to setCurrentStep; -1 means none yet, so the first call with any step from 0
     * up reaches the step list.
     */
    private int currentStep;
    /**
     * Mirrors whether titleLabel is in layoutPanel; layoutComponents always adds it, hence the
     * initial true.
     */
    private boolean titleVisible;
    
    public InstallerFrame(final String title, final InstallFrameConfigurator configurator) {
        super(title);
        this.bannerShown = true;
        this.bannerImage = null;
        this.currentStep = -1;
        this.titleVisible = true;
        this.setFont(InstallerStyle.frameFont);
        // Must be stored before buildComponents and layoutComponents run, because both read this
        // field and would throw NullPointerException on a null configurator.
        this.configurator = configurator;
        this.buildComponents();
        this.layoutComponents();
    }
    
    public void buildComponents() {
        (this.titleLabel = new Label("", 2)).setFont(InstallerStyle.titleFont);
        if (UiMode.current() == 2) {
            this.contentPanel = new ContentPanel() {
                // Paints a two-pixel sunken border over the children after they are drawn:
                // brighter and base lines on the right and bottom edges, darker and
                // four-times-darker lines on the top and left edges.
                public void paint(final Graphics graphics) {
                    super.paint(graphics);
                    final Dimension size = this.getSize();
                    final int width = size.width;
                    final int height = size.height;
                    final Color background = null;
                    final Color darkColor = InstallerColors.getBackground().darker();
                    final Color shadowColor = InstallerColors.getBackground().darker().darker().darker().darker();
                    final Color baseColor = InstallerColors.getBackground();
                    graphics.setColor(InstallerColors.getBackground().brighter());
                    graphics.drawLine(width - 1, 0, width - 1, height - 1);
                    graphics.drawLine(0, height - 1, width - 1, height - 1);
                    graphics.setColor(baseColor);
                    graphics.drawLine(width - 2, 1, width - 2, height - 2);
                    graphics.drawLine(1, height - 2, width - 2, height - 2);
                    graphics.setColor(darkColor);
                    graphics.drawLine(0, 0, width - 1, 0);
                    graphics.drawLine(0, 0, 0, height - 1);
                    graphics.setColor(shadowColor);
                    graphics.drawLine(1, 1, width - 2, 1);
                    graphics.drawLine(1, 1, 1, height - 2);
                }
            };
            this.contentPanel.setBackground(configurator.h());
        }
        else {
            this.titleLabel.setForeground(InstallerColors.navyColor);
            this.contentPanel = new ContentPanel();
        }
        (this.buttonPanel = new NavigationButtonPanel()).setFancyText(configurator.getZerogBannerUI());
        this.buttonPanel.setCopyrightVisible(configurator.getEnablePathSubst());
        // All four size queries return the fixed InstallerStyle frame size, so pack in showFrame
        // yields that size whatever the children ask for.
        this.layoutPanel = new ZGGridBagContainer() {
            public Dimension getSize() {
                return new Dimension(InstallerStyle.frameWidth, InstallerStyle.frameHeight);
            }
            
            public Dimension getPreferredSize() {
                return this.getSize();
            }
            
            public Dimension getMinimumSize() {
                return this.getSize();
            }
            
            public Dimension getMaximumSize() {
                return this.getSize();
            }
        };
        // For any decoration type other than 2 the image banner is built; type 2 builds the step
        // list banner with three 16 by 16 state icons and an optional background image instead.
        if (configurator.getDecorationType() != 2 || (configurator.getDecorationType() != 2 && UiMode.current() == 2)) {
            this.topBanner = new BannerPanel(configurator.getBevelDecoration());
            this.topBanner.setBackground(InstallerColors.getBackground());
        }
        else {
            Image currentIcon = null;
            Image previousIcon = null;
            Image futureIcon = null;
            // Design time and run time resolve the same configured path and name through different
            // InstallerEnvironment methods; the rest of the setup is identical.
            if (Beans.isDesignTime()) {
                currentIcon = GuiUtil.loadImage(InstallerEnvironment.designTimePath(configurator.getCurrentLabelIconPath(), configurator.getCurrentLabelIconName()), null, 16, 16);
                previousIcon = GuiUtil.loadImage(InstallerEnvironment.designTimePath(configurator.getPreviousLabelIconPath(), configurator.getPreviousLabelIconName()), null, 16, 16);
                futureIcon = GuiUtil.loadImage(InstallerEnvironment.designTimePath(configurator.getFutureLabelIconPath(), configurator.getFutureLabelIconName()), null, 16, 16);
            }
            else {
                currentIcon = GuiUtil.loadImage(InstallerEnvironment.runtimePath(configurator.getCurrentLabelIconPath(), configurator.getCurrentLabelIconName()), null, 16, 16);
                previousIcon = GuiUtil.loadImage(InstallerEnvironment.runtimePath(configurator.getPreviousLabelIconPath(), configurator.getPreviousLabelIconName()), null, 16, 16);
                futureIcon = GuiUtil.loadImage(InstallerEnvironment.runtimePath(configurator.getFutureLabelIconPath(), configurator.getFutureLabelIconName()), null, 16, 16);
            }
            this.decorationBanner = new LiteStepListPanel(configurator.getBevelDecoration(), currentIcon, previousIcon, futureIcon);
            if (configurator.getUseLabelBackgroundImage()) {
                if (Beans.isDesignTime()) {
                    // The background image is loaded at 170 by 305 with the step list as observer,
                    // matching the area that StepListPanel draws it into.
                    this.decorationBanner.setBackgroundImage(GuiUtil.loadImage(InstallerEnvironment.designTimePath(configurator.getLabelBackgroundImagePath(), configurator.getLabelBackgroundImageName()), this.decorationBanner, 170, 305));
                }
                else {
                    final Image backgroundImage = GuiUtil.loadImage(InstallerEnvironment.runtimePath(configurator.getLabelBackgroundImagePath(), configurator.getLabelBackgroundImageName()), this.decorationBanner, 170, 305);
                    this.decorationBanner.setBackgroundImage(backgroundImage);
                }
            }
        }
    }
    
    public void layoutComponents() {
        this.layoutPanel.a(this.titleLabel, 0, 0, 0, 1, 2, new Insets(2, 10, 0, 10), 13, 1.0, 0.0);
        // Counts the columns used before the content panel: with a banner placed, column becomes 1
        // and the content goes into column 1; with none placed, the content takes column 0.
        int column = 0;
        // Decoration type 1 places the image banner; so does any type except 2 when the mode is 2.
        // Type 0 outside mode 2 builds topBanner but places no banner.
        if (this.configurator.getDecorationType() == 1 || (this.configurator.getDecorationType() != 2 && UiMode.current() == 2)) {
            this.layoutPanel.a(this.topBanner, column++, 1, 1, 1, 0, new Insets(2, 10, 0, 0), 18, 0.0, 1.0);
        }
        else if (this.configurator.getDecorationType() == 2) {
            this.layoutPanel.a(this.decorationBanner, column++, 1, 1, 1, 0, new Insets(2, 10, 0, 0), 18, 0.0, 1.0);
        }
        // InstallerEnvironment.extraBottomInset raises the content panel's bottom inset from 3 to
        // 4 pixels.
        int bottomInset = 3;
        if (InstallerEnvironment.extraBottomInset) {
            bottomInset = 4;
        }
        this.layoutPanel.a(this.contentPanel, column, 1, 0, 1, 1, new Insets(2, 10, bottomInset, 10), 18, 1.0, 1.0);
        this.layoutPanel.a((Component)this.buttonPanel, 0, 2, 0, 0, 2, new Insets(5, 0, 0, 0), 10, 1.0, 0.0);
        // Frame uses a BorderLayout by default, so "Center" gives the grid-bag container the whole
        // client area.
        this.add(this.layoutPanel, "Center");
    }
    
    /**
     * Replaces the single step screen: the argument must be a StepContentPanel or the cast throws
     * ClassCastException. It takes the content panel's background, and removeAll keeps only one
     * screen shown.
     */
    public void setContent(final Container contentContainer) {
        this.contentContainer = (StepContentPanel)contentContainer;
        this.contentContainer.setBackground(this.contentPanel.getBackground());
        this.contentPanel.removeAll();
        // Mode 2 pads the screen by 10 pixels on every side so it sits inside the painted bevel;
        // other modes use no padding.
        if (UiMode.current() == 2) {
            this.contentPanel.a(contentContainer, 0, 0, 1, 1, 1, new Insets(10, 10, 10, 10), 10, 1.0, 1.0);
        }
        else {
            this.contentPanel.a(contentContainer, 0, 0, 1, 1, 1, new Insets(0, 0, 0, 0), 10, 1.0, 1.0);
        }
    }
    
    public Component getTopBanner() {
        return this.topBanner;
    }
    
    public void setBannerImage(final Image bannerImage) {
        // Only decoration type 1 reacts. A non-null image shows the banner, and a null image hides
        // it, or just clears it in mode 2.
        if (this.configurator.getDecorationType() == 1) {
            if (this.topBanner != null && bannerImage != null) {
                // Compares by reference, so passing the same Image object again skips setImage.
                if (this.bannerImage != bannerImage) {
                    this.topBanner.setImage(this.bannerImage = bannerImage);
                }
                if (!this.bannerShown) {
                    // Re-adds the banner that an earlier null image removed, then validates and
                    // repaints so the layout makes room for it.
                    this.layoutPanel.a(this.topBanner, 0, 1, 1, 1, 0, new Insets(2, 10, 0, 10), 18, 0.0, 1.0);
                    this.layoutPanel.invalidate();
                    this.layoutPanel.validate();
                    this.layoutPanel.repaint();
                }
                this.bannerShown = true;
            }
            else if (this.topBanner != null) {
                // Mode 2 keeps the banner in place and only clears its image
                if (UiMode.current() == 2) {
                    this.topBanner.setImage((Image)null);
                }
                else {
                    // Removes the banner only if it is present, so repeated null images are
                    // harmless.
                    if (this.bannerShown) {
                        this.layoutPanel.remove((Component)this.topBanner);
                        this.layoutPanel.invalidate();
                        this.layoutPanel.validate();
                        this.layoutPanel.repaint();
                    }
                    this.bannerShown = false;
                }
            }
        }
    }
    
    public void setInstallListener(final InstallListener listener) {
    }
    
    /**
     * Only the vector reaches the step list; key and index are not used. Without a step list
     * (decoration type other than 2), the call does nothing.
     */
    public void setLabels(final Object key, final Vector vector, final int index) {
        if (this.decorationBanner != null) {
            this.decorationBanner.addRows(vector);
        }
    }
    
    public void resetSteps() {
    }
    
    public void setCurrentStep(final Object key, final int currentStep) {
        // The cached step skips calling setActiveRow again for the step already active; key is not
        // used.
        if (this.decorationBanner != null && this.currentStep != currentStep) {
            this.decorationBanner.setActiveRow(this.currentStep = currentStep);
        }
    }
    
    public void showDesignContent(final Container container) {
        // Acts only when Beans.isDesignTime() is true, showing the given container unpadded in
        // place of any step screen.
        if (Beans.isDesignTime()) {
            this.contentPanel.removeAll();
            this.contentPanel.a(container, 0, 0, 1, 1, 1, new Insets(0, 0, 0, 0), 10, 1.0, 1.0);
        }
    }
    
    public void setTitleText(final String text) {
        this.titleLabel.setText(text);
    }
    
    public void setTitleVisible(final boolean visible) {
        // Guarded by titleVisible, so repeated calls with the same value do nothing; showing
        // re-adds the label with the same arguments layoutComponents used.
        if (visible) {
            if (!this.titleVisible) {
                this.titleVisible = true;
                this.layoutPanel.a(this.titleLabel, 0, 0, 0, 1, 2, new Insets(2, 10, 0, 10), 13, 1.0, 0.0);
                this.layoutPanel.validate();
                this.layoutPanel.repaint();
            }
        }
        else if (this.titleVisible) {
            this.titleVisible = false;
            this.layoutPanel.remove((Component)this.titleLabel);
            this.layoutPanel.validate();
            this.layoutPanel.repaint();
        }
    }
    
    public NavigationBar getButtonPanel() {
        return this.buttonPanel;
    }
    
    public void showFrame() {
        // pack must precede centerWindow so the window's final size is known when centering.
        this.pack();
        GuiUtil.centerWindow(this);
        this.setResizable(false);
        this.setVisible(true);
        // Focus is requested after setVisible because AWT only grants focus to a component that is
        // showing.
        this.buttonPanel.getCancelButton().requestFocus();
    }
}
