/*
 * Declares a help window's text, title, close button and dispose calls; closeLabel is read from
 * resource strings when the interface is initialised.
 */
package unnamed;

public interface HelpDisplay
    extends DialogBase
{
    public final static String closeLabel = ResourceStrings.getString("StepMaster.closeStr");

    void setHelpText(String s);

    void setHelpTitle(String s);

    ButtonControl getCloseButton();

    void dispose();
}
