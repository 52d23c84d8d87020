/*
 * Runs a PromptUserConsole action in console mode. It prints the message, then shows either a
 * single enter-to-continue prompt or a numbered choice list built from the button combination. The
 * chosen index goes into the action's variable through InstallConsole.cccp, and the chosen
 * option's dismissal code is then acted on. Quit and previous stay disabled while input is
 * pending, and they are re-enabled before handleDismissalAction, because that method may throw
 * PreviousRequestException or end the installer.
 */
package com.zerog.ia.installer.consoles;

import com.zerog.ia.api.priv.InstallConsole;
import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.IASys;
import com.zerog.ia.api.pub.PreviousRequestException;
import com.zerog.ia.installer.ZGInstallConsole;
import com.zerog.ia.installer.actions.InstallConsoleAction;
import com.zerog.ia.installer.actions.PromptUserConsole;

import java.util.Vector;

public class PromptUserConsoleUI extends ZGInstallConsole {
    /**
     * Cached lazily through class$ and used as the service key for ConsoleUtils.
     */
    public static Class consoleUtilsClass;

    public PromptUserConsoleUI(InstallConsoleAction action) {
        super(action);
    }

    public void executeConsoleAction() throws PreviousRequestException {
        IASys.setQuitEnabled(false);
        IASys.setPreviousEnabled(false);
        ConsoleUtils service = (ConsoleUtils) InstallConsole.cccp.getService(consoleUtilsClass == null
                ? (consoleUtilsClass = class$("com.zerog.ia.api.pub.ConsoleUtils")) : consoleUtilsClass);
        String message;
        // The message is printed only when it is non-empty and not the untouched placeholder text.
        if (!"".equals(message = ((PromptUserConsole) super.action).getMessage()) && !message.trim().equals(PromptUserConsole.enterMessageHereText)) {
            service.wprintln(message);
        }

        IASys.out.println();
        // In the list branch, a combination outside 1 to 3 matches no case, so this stays 0, which
        // handleDismissalAction treats as going back.
        int dismissalAction = 0;
        // Combination 0 shows only option 0, so the user can only press enter, and the stored
        // choice is always 0.
        if (((PromptUserConsole) super.action).getButtonCombination() == 0) {
            StringBuffer buffer;
            (buffer = new StringBuffer(getLocalizedString("PromptUserConsole.singleChoicePrompt").trim())).append(" (");
            buffer.append(((PromptUserConsole) super.action).getOption0Label());
            buffer.append(")");
            service.enterToContinue(buffer.toString());
            dismissalAction = ((PromptUserConsole) super.action).getOption0DismissalAction();
            InstallConsole.cccp.setVariable(((PromptUserConsole) super.action).getVariableName(), new Integer(0));
            IASys.setQuitEnabled(true);
            IASys.setPreviousEnabled(true);
            this.handleDismissalAction(dismissalAction);
        } else {
            Vector options;
            (options = new Vector()).addElement(((PromptUserConsole) super.action).getOption0Label());
            switch (((PromptUserConsole) super.action).getButtonCombination()) {
                default:
                    break;
                case 3:
                    options.addElement(((PromptUserConsole) super.action).getOption1Label());
                case 2:
                    options.addElement(((PromptUserConsole) super.action).getOption2Label());
                    break;
                case 1:
                    options.addElement(((PromptUserConsole) super.action).getOption1Label());
            }

            String prompt = getLocalizedString("PromptUserConsole.multipleChoicePrompt");
            int choice = service.createChoiceListAndGetValue(prompt, options, 0);
            // The list index is mapped back to an option. With combination 2, index 1 means option
            // 2, because option 1 is not shown.
            switch (((PromptUserConsole) super.action).getButtonCombination()) {
                default:
                    break;
                case 2:
                    dismissalAction = choice == 0 ? ((PromptUserConsole) super.action).getOption0DismissalAction() : ((PromptUserConsole) super.action).getOption2DismissalAction();
                    break;
                case 3:
                    if (choice == 0) {
                        dismissalAction = ((PromptUserConsole) super.action).getOption0DismissalAction();
                    } else if (choice == 1) {
                        dismissalAction = ((PromptUserConsole) super.action).getOption1DismissalAction();
                    } else {
                        dismissalAction = ((PromptUserConsole) super.action).getOption2DismissalAction();
                    }
                    break;
                case 1:
                    dismissalAction = choice == 0 ? ((PromptUserConsole) super.action).getOption0DismissalAction() : ((PromptUserConsole) super.action).getOption1DismissalAction();
            }

            // This stores the list index, not the option number. With combination 2, picking
            // option 2 stores 1.
            InstallConsole.cccp.setVariable(((PromptUserConsole) super.action).getVariableName(), new Integer(choice));
            IASys.setQuitEnabled(true);
            IASys.setPreviousEnabled(true);
            this.handleDismissalAction(dismissalAction);
        }
    }

    // 0 goes back to the previous step, 1 continues, 2 exits the installer.
    private void handleDismissalAction(int dismissalAction) throws PreviousRequestException {
        switch(dismissalAction) {
            case 0:
                // This propagates out of executeConsoleAction to its caller.
                throw new PreviousRequestException();
            case 1:
                break;
            case 2:
                try {
                    // The installer's own exit is tried first with code 1000. If it throws
                    // anything, the code falls back to System.exit with the same code.
                    this.getAction().getInstaller().exit(1000);
                } catch (Throwable e) {
                    System.exit(1000);
                }
                break;
            default:
                break;
        }
    }

    public String getTitle() {
        // The action's title, after variable substitution.
        return ((PromptUserConsole) super.action).getTitle();
    }

    public static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
