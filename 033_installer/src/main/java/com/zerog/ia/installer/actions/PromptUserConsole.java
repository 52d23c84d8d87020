/*
 * Holds the settings for a console prompt: a title, a message, up to three option labels each with
 * a dismissal code, a button combination that picks which options show, and the name of the
 * variable that gets the user's choice. A static block registers the class with ActionRegistry,
 * and the constructor names PromptUserConsoleUI as the console class that reads these settings at
 * run time. The text getters pass the stored string through
 * InstallPiece.variableManager.substitute on every read, while the setters store raw text. Two
 * static lists name the properties that are externalized and the ones that are persisted.
 */
package com.zerog.ia.installer.actions;

import com.zerog.ia.installer.InstallPiece;

import unnamed.ActionRegistry;
import unnamed.PermissionChecker;
import unnamed.StringResources;

public class PromptUserConsole extends InstallConsoleAction {
    /**
     * These are resolved once, when the class loads. The title and message start out as the
     * enter-here texts, and both getVisualNameSelf and the console UI compare against them to tell
     * an unedited value from a real one.
     */
    public static final String noTitleSpecifiedText = StringResources.get("Designer.Customizer.noTitleSpecified");
    public static final String visualNameText = StringResources.get("Designer.Action.PromptUserConsole.visualName");
    public static final String enterTitleHereText = StringResources.get("Designer.Action.PromptUserConsole.enterTitleHere");
    public static final String enterMessageHereText = StringResources.get("Designer.Action.PromptUserConsole.enterMessageHere");
    public static final String optionLabelText = StringResources.get("Designer.Action.PromptUserConsole.optionLabel");
    public static final String noVariableSpecifiedText = StringResources.get("Designer.Customizer.noVariableSpecified");
    private String title = enterTitleHereText;
    private String message = enterMessageHereText;
    /**
     * Defaults to 0, which the console UI treats as a single option. In the UI, 1 adds option 1, 2
     * adds option 2, and 3 adds both.
     */
    private int buttonCombination;
    /**
     * Each option defaults to 1, which the console UI's handleDismissalAction treats as
     * continuing. 0 goes back and 2 exits.
     */
    private int option0DismissalAction = 1;
    private int option1DismissalAction = 1;
    private int option2DismissalAction = 1;
    private String option0Label = StringResources.get("PromptUserConsole.option0Label");
    private String option1Label = StringResources.get("PromptUserConsole.option1Label");
    private String option2Label = StringResources.get("PromptUserConsole.option2Label");
    /**
     * The console UI stores the chosen option's list index here as an Integer.
     */
    private String variableName = "$PROMPT_USER_CHOSEN_OPTION$";
    private transient boolean initialized;
    public static Class actionClass;

    static {
        // actionClass is filled lazily through class$, so a failed lookup surfaces here as
        // NoClassDefFoundError while the class loads.
        ActionRegistry.register(actionClass == null ? (actionClass = class$("com.zerog.ia.installer.actions.PromptUserConsole")) : actionClass,
                visualNameText, "com/zerog/ia/designer/images/actions/consoleIcon.png");
    }

    public PromptUserConsole() {
        this.initialized = false;
        this.setInstallConsoleClassName("com.zerog.ia.installer.consoles.PromptUserConsoleUI");
    }

    public static boolean canBeDisplayed() {
        return PermissionChecker.check(InstallConsoleAction.requiredPermission);
    }

    /**
     * Runs the same permission check as the static canBeDisplayed.
     */
    public boolean hasInstallPermissions() {
        return PermissionChecker.check(InstallConsoleAction.requiredPermission);
    }

    public static boolean canBePreAction() {
        return true;
    }

    public static boolean canBePostAction() {
        return true;
    }

    /**
     * Reports the single variable this action writes, so it tracks any setVariableName change.
     */
    public String[] getVariableNames() {
        return new String[]{this.getVariableName()};
    }

    /**
     * The test is made on the substituted, trimmed title. For example, "Setup" gives the visual
     * name plus ": Setup". A null title, a blank one, or the untouched placeholder falls back to
     * noTitleSpecifiedText.
     */
    public String getVisualNameSelf() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(visualNameText);
        buffer.append(": ");
        String currentTitle;
        if ((currentTitle = this.getTitle()) != null && !currentTitle.trim().equals("") && !currentTitle.trim().equals(enterTitleHereText)) {
            buffer.append(currentTitle);
        } else {
            buffer.append(noTitleSpecifiedText);
        }

        return buffer.toString();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        // Substitution happens on every read, so a variable changed later in the install shows in
        // the next call. The raw text stays in the field.
        return InstallPiece.variableManager.substitute(this.title);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return InstallPiece.variableManager.substitute(this.message);
    }

    public void setButtonCombination(int buttonCombination) {
        this.buttonCombination = buttonCombination;
    }

    public int getButtonCombination() {
        return this.buttonCombination;
    }

    public void setOption0Label(String option0Label) {
        this.option0Label = option0Label;
    }

    public String getOption0Label() {
        return InstallPiece.variableManager.substitute(this.option0Label);
    }

    public void setOption0DismissalAction(int option0DismissalAction) {
        this.option0DismissalAction = option0DismissalAction;
    }

    public int getOption0DismissalAction() {
        return this.option0DismissalAction;
    }

    public void setOption1Label(String option1Label) {
        this.option1Label = option1Label;
    }

    public String getOption1Label() {
        return InstallPiece.variableManager.substitute(this.option1Label);
    }

    public void setOption1DismissalAction(int option1DismissalAction) {
        this.option1DismissalAction = option1DismissalAction;
    }

    public int getOption1DismissalAction() {
        return this.option1DismissalAction;
    }

    public void setOption2Label(String option2Label) {
        this.option2Label = option2Label;
    }

    public String getOption2Label() {
        return InstallPiece.variableManager.substitute(this.option2Label);
    }

    public void setOption2DismissalAction(int option2DismissalAction) {
        this.option2DismissalAction = option2DismissalAction;
    }

    public int getOption2DismissalAction() {
        return this.option2DismissalAction;
    }

    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }

    public String getVariableName() {
        // Unlike the label getters, this returns the name without substitution.
        return this.variableName;
    }

    public String[] getExternalizedProperties() {
        // Only the five user-visible strings are listed. The integer settings and variableName are
        // left out.
        return new String[]{"title", "message", "option0Label", "option1Label", "option2Label"};
    }

    public static String[] getSerializableProperties() {
        // All ten persisted fields appear, and each name matches a get/set pair in this class.
        return new String[]{"title", "message", "option0DismissalAction", "option1DismissalAction", "option2DismissalAction", "option0Label", "option1Label", "option2Label", "variableName", "buttonCombination"};
    }

    public static boolean canBePreUninstallAction() {
        return true;
    }

    public static boolean canBePostUninstallAction() {
        return true;
    }

    public static Class class$(String className) {
        // Turns a checked ClassNotFoundException into an error, so it can be called from a static
        // initializer expression.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
