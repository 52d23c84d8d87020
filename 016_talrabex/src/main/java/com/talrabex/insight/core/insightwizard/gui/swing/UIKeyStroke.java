/*
 * Maps readable key-name strings to AWT virtual key codes and builds Swing KeyStroke objects from
 * a key name plus a "+"-separated modifier string. A static block fills a private map once, at
 * class load. Each entry is keyed by a name constant's string value and holds a UIKeyStroke that
 * pairs that name with the matching KeyEvent code. Callers go through the static
 * getKeyStroke(String, String), which looks up the name and throws InsightWizardException when it
 * is absent. It then turns the modifier text into a bit mask with convertMask and asks the stored
 * entry to build the KeyStroke.
 */
package com.talrabex.insight.core.insightwizard.gui.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.util.CoreUtilities;

import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.KeyStroke;

/**
 *	This class is designed as a container class for interface keystroke
 *	information.   It associates an easily-readible keyboard name string with
 *	a Java virtual key code.  It also contains static convienience strings for
 *	the keystrokes, modifier masks, and key names.
 */

public class UIKeyStroke
{
    /*
     *	Keystroke masks.
     */

    public static final String ALT_MASK = "ALT";
    /**
     * Together with ALT_MASK above, these four strings are the only modifier tokens convertMask
     * recognises. Matching uses String.equals, so "ctrl" or "CTRL " with a trailing space adds no
     * bit; it is only logged. A valid combination looks like "CTRL+SHIFT".
     */
    public static final String CTRL_MASK = "CTRL";
    public static final String META_MASK = "META";
    public static final String SHIFT_MASK = "SHIFT";

    /*
     *	Keystroke definitions.
     */

    public static final String VK_ENTER = "VK_ENTER";
    /**
     * Each of these string values is used as the lookup key in keyTable, and getKeyStroke matches
     * the text exactly and case-sensitively. Callers should pass the constant itself rather than
     * retyping its text, since the field name plays no part in the lookup.
     */
    public static final String VK_BACK_SPACE = "VK_BACK_SPACE";
    public static final String VK_TAB = "VK_TAB";
    public static final String VK_CANCEL = "VK_CANCEL";
    public static final String VK_CLEAR = "VK_CLEAR";
    public static final String VK_SHIFT = "VK_SHIFT";
    public static final String VK_CONTROL = "VK_CONTROL";
    public static final String VK_ALT = "VK_ALT";
    public static final String VK_PAUSE = "VK_PAUSE";
    public static final String VK_CAPS_LOCK = "VK_CAPS_LOCK";
    public static final String VK_ESCAPE = "VK_ESCAPE";
    public static final String VK_SPACE = "VK_SPACE";
    public static final String VK_PAGE_UP = "VK_PAGE_UP";
    public static final String VK_PAGE_DOWN = "VK_PAGE_DOWN";
    public static final String VK_END = "VK_END";
    public static final String VK_HOME = "VK_HOME";
    public static final String VK_LEFT = "VK_LEFT";
    public static final String VK_UP = "VK_UP";
    public static final String VK_RIGHT = "VK_RIGHT";
    public static final String VK_DOWN = "VK_DOWN";
    public static final String VK_COMMA = "VK_COMMA";
    public static final String VK_MINUS = "VK_MINUS";
    public static final String VK_PERIOD = "VK_PERIOD";
    public static final String VK_SLASH = "VK_SLASH";
    public static final String VK_0 = "VK_0";
    public static final String VK_1 = "VK_1";
    public static final String VK_2 = "VK_2";
    public static final String VK_3 = "VK_3";
    public static final String VK_4 = "VK_4";
    public static final String VK_5 = "VK_5";
    public static final String VK_6 = "VK_6";
    public static final String VK_7 = "VK_7";
    public static final String VK_8 = "VK_8";
    public static final String VK_9 = "VK_9";
    public static final String VK_SEMICOLON = "VK_SEMICOLON";
    public static final String VK_EQUALS = "VK_EQUALS";
    public static final String VK_A = "VK_A";
    public static final String VK_B = "VK_B";
    public static final String VK_C = "VK_C";
    public static final String VK_D = "VK_D";
    public static final String VK_E = "VK_E";
    public static final String VK_F = "VK_F";
    public static final String VK_G = "VK_G";
    public static final String VK_H = "VK_H";
    public static final String VK_I = "VK_I";
    public static final String VK_J = "VK_J";
    public static final String VK_K = "VK_K";
    public static final String VK_L = "VK_L";
    public static final String VK_M = "VK_M";
    public static final String VK_N = "VK_N";
    public static final String VK_O = "VK_O";
    public static final String VK_P = "VK_P";
    public static final String VK_Q = "VK_Q";
    public static final String VK_R = "VK_R";
    public static final String VK_S = "VK_S";
    public static final String VK_T = "VK_T";
    public static final String VK_U = "VK_U";
    public static final String VK_V = "VK_V";
    public static final String VK_W = "VK_W";
    public static final String VK_X = "VK_X";
    public static final String VK_Y = "VK_Y";
    public static final String VK_Z = "VK_Z";
    public static final String VK_OPEN_BRACKET = "VK_OPEN_BRACKET";
    public static final String VK_BACK_SLASH = "VK_BACK_SLASH";
    public static final String VK_CLOSE_BRACKET = "VK_CLOSE_BRACKET";
    public static final String VK_NUMPAD0 = "VK_NUMPAD0";
    public static final String VK_NUMPAD1 = "VK_NUMPAD1";
    public static final String VK_NUMPAD2 = "VK_NUMPAD2";
    public static final String VK_NUMPAD3 = "VK_NUMPAD3";
    public static final String VK_NUMPAD4 = "VK_NUMPAD4";
    public static final String VK_NUMPAD5 = "VK_NUMPAD5";
    public static final String VK_NUMPAD6 = "VK_NUMPAD6";
    public static final String VK_NUMPAD7 = "VK_NUMPAD7";
    public static final String VK_NUMPAD8 = "VK_NUMPAD8";
    public static final String VK_NUMPAD9 = "VK_NUMPAD9";
    public static final String VK_MULTIPLY = "VK_MULTIPLY";
    public static final String VK_ADD = "VK_ADD";
    public static final String VK_SEPARATOR = "VK_SEPARATOR";
    public static final String VK_SUBTRACT = "VK_SUBTRACT";
    public static final String VK_DECIMAL = "VK_DECIMAL";
    public static final String VK_DIVIDE = "VK_DIVIDE";
    public static final String VK_DELETE = "VK_DELETE";
    public static final String VK_NUM_LOCK = "VK_NUM_LOCK";
    public static final String VK_SCROLL_LOCK = "VK_SCROLL_LOCK";
    public static final String VK_F1 = "VK_F1";
    public static final String VK_F2 = "VK_F2";
    public static final String VK_F3 = "VK_F3";
    public static final String VK_F4 = "VK_F4";
    public static final String VK_F5 = "VK_F5";
    public static final String VK_F6 = "VK_F6";
    public static final String VK_F7 = "VK_F7";
    public static final String VK_F8 = "VK_F8";
    public static final String VK_F9 = "VK_F9";
    public static final String VK_F10 = "VK_F10";
    public static final String VK_F11 = "VK_F11";
    public static final String VK_F12 = "VK_F12";
    public static final String VK_F13 = "VK_F13";
    public static final String VK_F14 = "VK_F14";
    public static final String VK_F15 = "VK_F15";
    public static final String VK_F16 = "VK_F16";
    public static final String VK_F17 = "VK_F17";
    public static final String VK_F18 = "VK_F18";
    public static final String VK_F19 = "VK_F19";
    public static final String VK_F20 = "VK_F20";
    public static final String VK_F21 = "VK_F21";
    public static final String VK_F22 = "VK_F22";
    public static final String VK_F23 = "VK_F23";
    public static final String VK_F24 = "VK_F24";
    public static final String VK_PRINTSCREEN = "VK_PRINTSCREEN";
    public static final String VK_INSERT = "VK_INSERT";
    public static final String VK_HELP = "VK_HELP";
    public static final String VK_META = "VK_META";
    public static final String VK_BACK_QUOTE = "VK_BACK_QUOTE";
    public static final String VK_QUOTE = "VK_QUOTE";
    public static final String VK_KP_UP = "VK_KP_UP";
    public static final String VK_KP_DOWN = "VK_KP_DOWN";
    public static final String VK_KP_LEFT = "VK_KP_LEFT";
    public static final String VK_KP_RIGHT = "VK_KP_RIGHT";
    public static final String VK_DEAD_GRAVE = "VK_DEAD_GRAVE";
    public static final String VK_DEAD_ACUTE = "VK_DEAD_ACUTE";
    public static final String VK_DEAD_CIRCUMFLEX = "VK_DEAD_CIRCUMFLEX";
    public static final String VK_DEAD_TILDE = "VK_DEAD_TILDE";
    public static final String VK_DEAD_MACRON = "VK_DEAD_MACRON";
    public static final String VK_DEAD_BREVE = "VK_DEAD_BREVE";
    public static final String VK_DEAD_ABOVEDOT = "VK_DEAD_ABOVEDOT";
    public static final String VK_DEAD_DIAERESIS = "VK_DEAD_DIAERESIS";
    public static final String VK_DEAD_ABOVERING = "VK_DEAD_ABOVERING";
    public static final String VK_DEAD_DOUBLEACUTE = "VK_DEAD_DOUBLEACUTE";
    public static final String VK_DEAD_CARON = "VK_DEAD_CARON";
    public static final String VK_DEAD_CEDILLA = "VK_DEAD_CEDILLA";
    public static final String VK_DEAD_OGONEK = "VK_DEAD_OGONEK";
    public static final String VK_DEAD_IOTA = "VK_DEAD_IOTA";
    public static final String VK_DEAD_VOICED_SOUND = "VK_DEAD_VOICED_SOUND";
    public static final String VK_DEAD_SEMIVOICED_SOUND = "VK_DEAD_SEMIVOICED_SOUND";
    public static final String VK_AMPERSAND = "VK_AMPERSAND";
    public static final String VK_ASTERISK = "VK_ASTERISK";
    public static final String VK_QUOTEDBL = "VK_QUOTEDBL";
    public static final String VK_LESS = "VK_LESS";
    public static final String VK_GREATER = "VK_GREATER";
    public static final String VK_BRACELEFT = "VK_BRACELEFT";
    public static final String VK_BRACERIGHT = "VK_BRACERIGHT";
    public static final String VK_AT = "VK_AT";
    public static final String VK_COLON = "VK_COLON";
    public static final String VK_CIRCUMFLEX = "VK_CIRCUMFLEX";
    public static final String VK_DOLLAR = "VK_DOLLAR";
    public static final String VK_EURO_SIGN = "VK_EURO_SIGN";
    public static final String VK_EXCLAMATION_MARK = "VK_EXCLAMATION_MARK";
    public static final String VK_INVERTED_EXCLAMATION_MARK = "VK_INVERTED_EXCLAMATION_MARK";
    public static final String VK_LEFT_PARENTHESIS = "VK_LEFT_PARENTHESIS";
    public static final String VK_NUMBER_SIGN = "VK_NUMBER_SIGN";
    public static final String VK_PLUS = "VK_PLUS";
    public static final String VK_RIGHT_PARENTHESIS = "VK_RIGHT_PARENTHESIS";
    public static final String VK_UNDERSCORE = "VK_UNDERSCORE";
    public static final String VK_FINAL = "VK_FINAL";
    public static final String VK_CONVERT = "VK_CONVERT";
    public static final String VK_NONCONVERT = "VK_NONCONVERT";
    public static final String VK_ACCEPT = "VK_ACCEPT";
    public static final String VK_MODECHANGE = "VK_MODECHANGE";
    public static final String VK_KANA = "VK_KANA";
    public static final String VK_KANJI = "VK_KANJI";
    public static final String VK_ALPHANUMERIC = "VK_ALPHANUMERIC";
    public static final String VK_KATAKANA = "VK_KATAKANA";
    public static final String VK_HIRAGANA = "VK_HIRAGANA";
    public static final String VK_FULL_WIDTH = "VK_FULL_WIDTH";
    public static final String VK_HALF_WIDTH = "VK_HALF_WIDTH";
    public static final String VK_ROMAN_CHARACTERS = "VK_ROMAN_CHARACTERS";
    public static final String VK_ALL_CANDIDATES = "VK_ALL_CANDIDATES";
    public static final String VK_PREVIOUS_CANDIDATE = "VK_PREVIOUS_CANDIDATE";
    public static final String VK_CODE_INPUT = "VK_CODE_INPUT";
    public static final String VK_JAPANESE_KATAKANA = "VK_JAPANESE_KATAKANA";
    public static final String VK_JAPANESE_HIRAGANA = "VK_JAPANESE_HIRAGANA";
    public static final String VK_JAPANESE_ROMAN = "VK_JAPANESE_ROMAN";
    public static final String VK_KANA_LOCK = "VK_KANA_LOCK";
    public static final String VK_INPUT_METHOD_ON_OFF = "VK_INPUT_MEHTOD_ON_OFF";
    public static final String VK_CUT = "VK_CUT";
    public static final String VK_COPY = "VK_COPY";
    public static final String VK_PASTE = "VK_PASTE";
    public static final String VK_UNDO = "VK_UNDO";
    public static final String VK_AGAIN = "VK_AGAIN";
    public static final String VK_FIND = "VK_FIND";
    public static final String VK_PROPS = "VK_PROPS";
    public static final String VK_STOP = "VK_STOP";
    public static final String VK_COMPOSE = "VK_COMPOSE";
    /**
     * Adding a key takes two steps: a constant here and a matching put in the static block below.
     * A constant with no put makes getKeyStroke throw InsightWizardException for that name.
     */
    public static final String VK_ALT_GRAPH = "VK_ALT_GRAPH";

    /*
     *	A hash that contains a virt key, and a UIKeyStroke mapping.
     */

    private static final HashMap keyTable = new HashMap();

    static {
	    // This block must stay below the keyTable declaration. Java runs static initializers in
	    // textual order and rejects reading a static field by its simple name before its
	    // declaration. Every put stores the same string both as the map key and as the entry's
	    // virtKey. A repeated key would silently replace the earlier entry, because HashMap.put
	    // overwrites.
	    keyTable.put(VK_ENTER, new UIKeyStroke(VK_ENTER,
		    KeyEvent.VK_ENTER));
	    keyTable.put(VK_BACK_SPACE, new UIKeyStroke(VK_BACK_SPACE,
		    KeyEvent.VK_BACK_SPACE));
	    keyTable.put(VK_TAB, new UIKeyStroke(VK_TAB, KeyEvent.VK_TAB));
	    keyTable.put(VK_CANCEL, new UIKeyStroke(VK_CANCEL,
		    KeyEvent.VK_CANCEL));
	    keyTable.put(VK_CLEAR, new UIKeyStroke(VK_CLEAR, KeyEvent.VK_CLEAR));
	    // VK_SHIFT, VK_CONTROL and VK_ALT map the modifier keys themselves as ordinary keys. They
	    // are unrelated to the SHIFT_MASK, CTRL_MASK and ALT_MASK tokens, which only add modifier
	    // bits to another key.
	    keyTable.put(VK_SHIFT, new UIKeyStroke(VK_SHIFT, KeyEvent.VK_SHIFT));
	    keyTable.put(VK_CONTROL, new UIKeyStroke(VK_CONTROL,
		    KeyEvent.VK_CONTROL));
	    keyTable.put(VK_ALT, new UIKeyStroke(VK_ALT, KeyEvent.VK_ALT));
	    keyTable.put(VK_PAUSE, new UIKeyStroke(VK_PAUSE, KeyEvent.VK_PAUSE));
	    keyTable.put(VK_CAPS_LOCK, new UIKeyStroke(VK_CAPS_LOCK,
		    KeyEvent.VK_CAPS_LOCK));
	    keyTable.put(VK_ESCAPE, new UIKeyStroke(VK_ESCAPE,
		    KeyEvent.VK_ESCAPE));
	    // VK_SPACE produces KeyEvent.VK_SPACE. Paired with mask "CTRL", it gives a Ctrl+Space
	    // press stroke.
	    keyTable.put(VK_SPACE, new UIKeyStroke(VK_SPACE, KeyEvent.VK_SPACE));
	    keyTable.put(VK_PAGE_UP, new UIKeyStroke(VK_PAGE_UP,
		    KeyEvent.VK_PAGE_UP));
	    keyTable.put(VK_PAGE_DOWN, new UIKeyStroke(VK_PAGE_DOWN,
		    KeyEvent.VK_PAGE_DOWN));
	    keyTable.put(VK_END, new UIKeyStroke(VK_END, KeyEvent.VK_END));
	    keyTable.put(VK_HOME, new UIKeyStroke(VK_HOME, KeyEvent.VK_HOME));
	    keyTable.put(VK_LEFT, new UIKeyStroke(VK_LEFT, KeyEvent.VK_LEFT));
	    keyTable.put(VK_UP, new UIKeyStroke(VK_UP, KeyEvent.VK_UP));
	    keyTable.put(VK_RIGHT, new UIKeyStroke(VK_RIGHT, KeyEvent.VK_RIGHT));
	    keyTable.put(VK_DOWN, new UIKeyStroke(VK_DOWN, KeyEvent.VK_DOWN));
	    // These punctuation names map to the main-keyboard keys. VK_MINUS here is a different code
	    // from the numeric keypad's VK_SUBTRACT registered further down.
	    keyTable.put(VK_COMMA, new UIKeyStroke(VK_COMMA, KeyEvent.VK_COMMA));
	    keyTable.put(VK_MINUS, new UIKeyStroke(VK_MINUS, KeyEvent.VK_MINUS));
	    keyTable.put(VK_PERIOD, new UIKeyStroke(VK_PERIOD,
		    KeyEvent.VK_PERIOD));
	    keyTable.put(VK_SLASH, new UIKeyStroke(VK_SLASH, KeyEvent.VK_SLASH));
	    // The top-row digits map to KeyEvent.VK_0 through VK_9. These are separate codes from the
	    // keypad entries, so "VK_1" and "VK_NUMPAD1" yield different KeyStrokes.
	    keyTable.put(VK_0, new UIKeyStroke(VK_0, KeyEvent.VK_0));
	    keyTable.put(VK_1, new UIKeyStroke(VK_1, KeyEvent.VK_1));
	    keyTable.put(VK_2, new UIKeyStroke(VK_2, KeyEvent.VK_2));
	    keyTable.put(VK_3, new UIKeyStroke(VK_3, KeyEvent.VK_3));
	    keyTable.put(VK_4, new UIKeyStroke(VK_4, KeyEvent.VK_4));
	    keyTable.put(VK_5, new UIKeyStroke(VK_5, KeyEvent.VK_5));
	    keyTable.put(VK_6, new UIKeyStroke(VK_6, KeyEvent.VK_6));
	    keyTable.put(VK_7, new UIKeyStroke(VK_7, KeyEvent.VK_7));
	    keyTable.put(VK_8, new UIKeyStroke(VK_8, KeyEvent.VK_8));
	    keyTable.put(VK_9, new UIKeyStroke(VK_9, KeyEvent.VK_9));
	    keyTable.put(VK_SEMICOLON, new UIKeyStroke(VK_SEMICOLON,
		    KeyEvent.VK_SEMICOLON));
	    keyTable.put(VK_EQUALS, new UIKeyStroke(VK_EQUALS,
		    KeyEvent.VK_EQUALS));
	    // Only upper-case letter names are registered. For example, "VK_a" finds no entry and
	    // makes getKeyStroke throw.
	    keyTable.put(VK_A, new UIKeyStroke(VK_A, KeyEvent.VK_A));
	    keyTable.put(VK_B, new UIKeyStroke(VK_B, KeyEvent.VK_B));
	    keyTable.put(VK_C, new UIKeyStroke(VK_C, KeyEvent.VK_C));
	    keyTable.put(VK_D, new UIKeyStroke(VK_D, KeyEvent.VK_D));
	    keyTable.put(VK_E, new UIKeyStroke(VK_E, KeyEvent.VK_E));
	    keyTable.put(VK_F, new UIKeyStroke(VK_F, KeyEvent.VK_F));
	    keyTable.put(VK_G, new UIKeyStroke(VK_G, KeyEvent.VK_G));
	    keyTable.put(VK_H, new UIKeyStroke(VK_H, KeyEvent.VK_H));
	    keyTable.put(VK_I, new UIKeyStroke(VK_I, KeyEvent.VK_I));
	    keyTable.put(VK_J, new UIKeyStroke(VK_J, KeyEvent.VK_J));
	    keyTable.put(VK_K, new UIKeyStroke(VK_K, KeyEvent.VK_K));
	    keyTable.put(VK_L, new UIKeyStroke(VK_L, KeyEvent.VK_L));
	    keyTable.put(VK_M, new UIKeyStroke(VK_M, KeyEvent.VK_M));
	    keyTable.put(VK_N, new UIKeyStroke(VK_N, KeyEvent.VK_N));
	    keyTable.put(VK_O, new UIKeyStroke(VK_O, KeyEvent.VK_O));
	    keyTable.put(VK_P, new UIKeyStroke(VK_P, KeyEvent.VK_P));
	    keyTable.put(VK_Q, new UIKeyStroke(VK_Q, KeyEvent.VK_Q));
	    keyTable.put(VK_R, new UIKeyStroke(VK_R, KeyEvent.VK_R));
	    keyTable.put(VK_S, new UIKeyStroke(VK_S, KeyEvent.VK_S));
	    keyTable.put(VK_T, new UIKeyStroke(VK_T, KeyEvent.VK_T));
	    keyTable.put(VK_U, new UIKeyStroke(VK_U, KeyEvent.VK_U));
	    keyTable.put(VK_V, new UIKeyStroke(VK_V, KeyEvent.VK_V));
	    keyTable.put(VK_W, new UIKeyStroke(VK_W, KeyEvent.VK_W));
	    keyTable.put(VK_X, new UIKeyStroke(VK_X, KeyEvent.VK_X));
	    keyTable.put(VK_Y, new UIKeyStroke(VK_Y, KeyEvent.VK_Y));
	    keyTable.put(VK_Z, new UIKeyStroke(VK_Z, KeyEvent.VK_Z));
	    keyTable.put(VK_OPEN_BRACKET, new UIKeyStroke(VK_OPEN_BRACKET,
		    KeyEvent.VK_OPEN_BRACKET));
	    keyTable.put(VK_BACK_SLASH, new UIKeyStroke(VK_BACK_SLASH,
		    KeyEvent.VK_BACK_SLASH));
	    keyTable.put(VK_CLOSE_BRACKET, new UIKeyStroke(VK_CLOSE_BRACKET,
		    KeyEvent.VK_CLOSE_BRACKET));
	    // Keypad digits are registered under their own names, so a keypad binding has to be
	    // requested explicitly with, for example, "VK_NUMPAD5".
	    keyTable.put(VK_NUMPAD0, new UIKeyStroke(VK_NUMPAD0,
		    KeyEvent.VK_NUMPAD0));
	    keyTable.put(VK_NUMPAD1, new UIKeyStroke(VK_NUMPAD1,
		    KeyEvent.VK_NUMPAD1));
	    keyTable.put(VK_NUMPAD2, new UIKeyStroke(VK_NUMPAD2,
		    KeyEvent.VK_NUMPAD2));
	    keyTable.put(VK_NUMPAD3, new UIKeyStroke(VK_NUMPAD3,
		    KeyEvent.VK_NUMPAD3));
	    keyTable.put(VK_NUMPAD4, new UIKeyStroke(VK_NUMPAD4,
		    KeyEvent.VK_NUMPAD4));
	    keyTable.put(VK_NUMPAD5, new UIKeyStroke(VK_NUMPAD5,
		    KeyEvent.VK_NUMPAD5));
	    keyTable.put(VK_NUMPAD6, new UIKeyStroke(VK_NUMPAD6,
		    KeyEvent.VK_NUMPAD6));
	    keyTable.put(VK_NUMPAD7, new UIKeyStroke(VK_NUMPAD7,
		    KeyEvent.VK_NUMPAD7));
	    keyTable.put(VK_NUMPAD8, new UIKeyStroke(VK_NUMPAD8,
		    KeyEvent.VK_NUMPAD8));
	    keyTable.put(VK_NUMPAD9, new UIKeyStroke(VK_NUMPAD9,
		    KeyEvent.VK_NUMPAD9));
	    keyTable.put(VK_MULTIPLY, new UIKeyStroke(VK_MULTIPLY,
		    KeyEvent.VK_MULTIPLY));
	    keyTable.put(VK_ADD, new UIKeyStroke(VK_ADD, KeyEvent.VK_ADD));
	    keyTable.put(VK_SEPARATOR, new UIKeyStroke(VK_SEPARATOR,
		    KeyEvent.VK_SEPARATOR));
	    keyTable.put(VK_SUBTRACT, new UIKeyStroke(VK_SUBTRACT,
		    KeyEvent.VK_SUBTRACT));
	    keyTable.put(VK_DECIMAL, new UIKeyStroke(VK_DECIMAL,
		    KeyEvent.VK_DECIMAL));
	    keyTable.put(VK_DIVIDE,
		new UIKeyStroke(VK_DIVIDE, KeyEvent.VK_DIVIDE));
	    keyTable.put(VK_DELETE,
		new UIKeyStroke(VK_DELETE, KeyEvent.VK_DELETE));
	    keyTable.put(VK_NUM_LOCK, new UIKeyStroke(VK_NUM_LOCK,
		    KeyEvent.VK_NUM_LOCK));
	    keyTable.put(VK_SCROLL_LOCK, new UIKeyStroke(VK_SCROLL_LOCK,
		    KeyEvent.VK_SCROLL_LOCK));
	    // All twenty-four function keys, VK_F1 through VK_F24, are registered. Each is paired with
	    // the KeyEvent constant of the same number.
	    keyTable.put(VK_F1, new UIKeyStroke(VK_F1, KeyEvent.VK_F1));
	    keyTable.put(VK_F2, new UIKeyStroke(VK_F2, KeyEvent.VK_F2));
	    keyTable.put(VK_F3, new UIKeyStroke(VK_F3, KeyEvent.VK_F3));
	    keyTable.put(VK_F4, new UIKeyStroke(VK_F4, KeyEvent.VK_F4));
	    keyTable.put(VK_F5, new UIKeyStroke(VK_F5, KeyEvent.VK_F5));
	    keyTable.put(VK_F6, new UIKeyStroke(VK_F6, KeyEvent.VK_F6));
	    keyTable.put(VK_F7, new UIKeyStroke(VK_F7, KeyEvent.VK_F7));
	    keyTable.put(VK_F8, new UIKeyStroke(VK_F8, KeyEvent.VK_F8));
	    keyTable.put(VK_F9, new UIKeyStroke(VK_F9, KeyEvent.VK_F9));
	    keyTable.put(VK_F10, new UIKeyStroke(VK_F10, KeyEvent.VK_F10));
	    keyTable.put(VK_F11, new UIKeyStroke(VK_F11, KeyEvent.VK_F11));
	    keyTable.put(VK_F12, new UIKeyStroke(VK_F12, KeyEvent.VK_F12));
	    keyTable.put(VK_F13, new UIKeyStroke(VK_F13, KeyEvent.VK_F13));
	    keyTable.put(VK_F14, new UIKeyStroke(VK_F14, KeyEvent.VK_F14));
	    keyTable.put(VK_F15, new UIKeyStroke(VK_F15, KeyEvent.VK_F15));
	    keyTable.put(VK_F16, new UIKeyStroke(VK_F16, KeyEvent.VK_F16));
	    keyTable.put(VK_F17, new UIKeyStroke(VK_F17, KeyEvent.VK_F17));
	    keyTable.put(VK_F18, new UIKeyStroke(VK_F18, KeyEvent.VK_F18));
	    keyTable.put(VK_F19, new UIKeyStroke(VK_F19, KeyEvent.VK_F19));
	    keyTable.put(VK_F20, new UIKeyStroke(VK_F20, KeyEvent.VK_F20));
	    keyTable.put(VK_F21, new UIKeyStroke(VK_F21, KeyEvent.VK_F21));
	    keyTable.put(VK_F22, new UIKeyStroke(VK_F22, KeyEvent.VK_F22));
	    keyTable.put(VK_F23, new UIKeyStroke(VK_F23, KeyEvent.VK_F23));
	    keyTable.put(VK_F24, new UIKeyStroke(VK_F24, KeyEvent.VK_F24));
	    keyTable.put(VK_PRINTSCREEN, new UIKeyStroke(VK_PRINTSCREEN,
		    KeyEvent.VK_PRINTSCREEN));
	    keyTable.put(VK_INSERT,
		new UIKeyStroke(VK_INSERT, KeyEvent.VK_INSERT));
	    keyTable.put(VK_HELP, new UIKeyStroke(VK_HELP, KeyEvent.VK_HELP));
	    keyTable.put(VK_META, new UIKeyStroke(VK_META, KeyEvent.VK_META));
	    keyTable.put(VK_BACK_QUOTE, new UIKeyStroke(VK_BACK_QUOTE,
		    KeyEvent.VK_BACK_QUOTE));
	    keyTable.put(VK_QUOTE, new UIKeyStroke(VK_QUOTE,
		    KeyEvent.VK_QUOTE));
	    // The KP arrow entries use KeyEvent's keypad arrow codes. These differ from the codes
	    // behind VK_UP, VK_DOWN, VK_LEFT and VK_RIGHT above, so each form has to be bound
	    // separately.
	    keyTable.put(VK_KP_UP, new UIKeyStroke(VK_KP_UP,
		    KeyEvent.VK_KP_UP));
	    keyTable.put(VK_KP_DOWN, new UIKeyStroke(VK_KP_DOWN,
		    KeyEvent.VK_KP_DOWN));
	    keyTable.put(VK_KP_LEFT, new UIKeyStroke(VK_KP_LEFT,
		    KeyEvent.VK_KP_LEFT));
	    keyTable.put(VK_KP_RIGHT, new UIKeyStroke(VK_KP_RIGHT,
		    KeyEvent.VK_KP_RIGHT));
	    // Dead-key entries map composing accent keys to their KeyEvent codes in the same way as
	    // ordinary keys. No special handling exists for them.
	    keyTable.put(VK_DEAD_GRAVE, new UIKeyStroke(VK_DEAD_GRAVE,
		    KeyEvent.VK_DEAD_GRAVE));
	    keyTable.put(VK_DEAD_ACUTE, new UIKeyStroke(VK_DEAD_ACUTE,
		    KeyEvent.VK_DEAD_ACUTE));
	    keyTable.put(VK_DEAD_CIRCUMFLEX, new UIKeyStroke(VK_DEAD_CIRCUMFLEX,
		    KeyEvent.VK_DEAD_CIRCUMFLEX));
	    keyTable.put(VK_DEAD_TILDE, new UIKeyStroke(VK_DEAD_TILDE,
		    KeyEvent.VK_DEAD_TILDE));
	    keyTable.put(VK_DEAD_MACRON, new UIKeyStroke(VK_DEAD_MACRON,
		    KeyEvent.VK_DEAD_MACRON));
	    keyTable.put(VK_DEAD_BREVE, new UIKeyStroke(VK_DEAD_BREVE,
		    KeyEvent.VK_DEAD_BREVE));
	    keyTable.put(VK_DEAD_ABOVEDOT, new UIKeyStroke(VK_DEAD_ABOVEDOT,
		    KeyEvent.VK_DEAD_ABOVEDOT));
	    keyTable.put(VK_DEAD_DIAERESIS, new UIKeyStroke(VK_DEAD_DIAERESIS,
		    KeyEvent.VK_DEAD_DIAERESIS));
	    keyTable.put(VK_DEAD_ABOVERING, new UIKeyStroke(VK_DEAD_ABOVERING,
		    KeyEvent.VK_DEAD_ABOVERING));
	    keyTable.put(VK_DEAD_DOUBLEACUTE, new UIKeyStroke(VK_DEAD_DOUBLEACUTE,
		    KeyEvent.VK_DEAD_DOUBLEACUTE));
	    keyTable.put(VK_DEAD_CARON, new UIKeyStroke(VK_DEAD_CARON,
		    KeyEvent.VK_DEAD_CARON));
	    keyTable.put(VK_DEAD_CEDILLA, new UIKeyStroke(VK_DEAD_CEDILLA,
		    KeyEvent.VK_DEAD_CEDILLA));
	    keyTable.put(VK_DEAD_OGONEK, new UIKeyStroke(VK_DEAD_OGONEK,
		    KeyEvent.VK_DEAD_OGONEK));
	    keyTable.put(VK_DEAD_IOTA, new UIKeyStroke(VK_DEAD_IOTA,
		    KeyEvent.VK_DEAD_IOTA));
	    keyTable.put(VK_DEAD_VOICED_SOUND, new UIKeyStroke(VK_DEAD_VOICED_SOUND,
		    KeyEvent.VK_DEAD_VOICED_SOUND));
	    keyTable.put(VK_DEAD_SEMIVOICED_SOUND, new UIKeyStroke(VK_DEAD_SEMIVOICED_SOUND,
		    KeyEvent.VK_DEAD_SEMIVOICED_SOUND));
	    // Symbol names such as VK_AMPERSAND and VK_ASTERISK map to their own KeyEvent codes. They
	    // are not the shifted form of a digit key with SHIFT_MASK added.
	    keyTable.put(VK_AMPERSAND, new UIKeyStroke(VK_AMPERSAND,
		    KeyEvent.VK_AMPERSAND));
	    keyTable.put(VK_ASTERISK, new UIKeyStroke(VK_ASTERISK,
		    KeyEvent.VK_ASTERISK));
	    keyTable.put(VK_QUOTEDBL, new UIKeyStroke(VK_QUOTEDBL,
		    KeyEvent.VK_QUOTEDBL));
	    keyTable.put(VK_LESS, new UIKeyStroke(VK_LESS, KeyEvent.VK_LESS));
	    keyTable.put(VK_GREATER, new UIKeyStroke(VK_GREATER,
		    KeyEvent.VK_GREATER));
	    keyTable.put(VK_BRACELEFT, new UIKeyStroke(VK_BRACELEFT,
		    KeyEvent.VK_BRACELEFT));
	    keyTable.put(VK_BRACERIGHT, new UIKeyStroke(VK_BRACERIGHT,
		    KeyEvent.VK_BRACERIGHT));
	    keyTable.put(VK_AT, new UIKeyStroke(VK_AT, KeyEvent.VK_AT));
	    keyTable.put(VK_COLON, new UIKeyStroke(VK_COLON, KeyEvent.VK_COLON));
	    keyTable.put(VK_CIRCUMFLEX, new UIKeyStroke(VK_CIRCUMFLEX,
		    KeyEvent.VK_CIRCUMFLEX));
	    keyTable.put(VK_DOLLAR, new UIKeyStroke(VK_DOLLAR,
		    KeyEvent.VK_DOLLAR));
	    keyTable.put(VK_EURO_SIGN, new UIKeyStroke(VK_EURO_SIGN,
		    KeyEvent.VK_EURO_SIGN));
	    keyTable.put(VK_EXCLAMATION_MARK, new UIKeyStroke(VK_EXCLAMATION_MARK,
		    KeyEvent.VK_EXCLAMATION_MARK));
	    keyTable.put(VK_INVERTED_EXCLAMATION_MARK,
		    new UIKeyStroke(VK_INVERTED_EXCLAMATION_MARK,
		    KeyEvent.VK_INVERTED_EXCLAMATION_MARK));
	    keyTable.put(VK_LEFT_PARENTHESIS, new UIKeyStroke(VK_LEFT_PARENTHESIS,
		    KeyEvent.VK_LEFT_PARENTHESIS));
	    keyTable.put(VK_NUMBER_SIGN, new UIKeyStroke(VK_NUMBER_SIGN,
		    KeyEvent.VK_NUMBER_SIGN));
	    keyTable.put(VK_PLUS, new UIKeyStroke(VK_PLUS, KeyEvent.VK_PLUS));
	    keyTable.put(VK_RIGHT_PARENTHESIS, new UIKeyStroke(VK_RIGHT_PARENTHESIS,
		    KeyEvent.VK_RIGHT_PARENTHESIS));
	    keyTable.put(VK_UNDERSCORE, new UIKeyStroke(VK_UNDERSCORE,
		    KeyEvent.VK_UNDERSCORE));
	    // Input-method and language-mode keys are registered the same way as the rest. Whether a
	    // given keyboard can produce them does not affect the lookup.
	    keyTable.put(VK_FINAL, new UIKeyStroke(VK_FINAL,
		    KeyEvent.VK_FINAL));
	    keyTable.put(VK_CONVERT, new UIKeyStroke(VK_CONVERT,
		    KeyEvent.VK_CONVERT));
	    keyTable.put(VK_NONCONVERT, new UIKeyStroke(VK_NONCONVERT,
		    KeyEvent.VK_NONCONVERT));
	    keyTable.put(VK_ACCEPT, new UIKeyStroke(VK_ACCEPT, KeyEvent.VK_ACCEPT));
	    keyTable.put(VK_MODECHANGE, new UIKeyStroke(VK_MODECHANGE,
		    KeyEvent.VK_MODECHANGE));
	    keyTable.put(VK_KANA, new UIKeyStroke(VK_KANA, KeyEvent.VK_KANA));
	    keyTable.put(VK_KANJI, new UIKeyStroke(VK_KANJI, KeyEvent.VK_KANJI));
	    keyTable.put(VK_ALPHANUMERIC, new UIKeyStroke(VK_ALPHANUMERIC,
		    KeyEvent.VK_ALPHANUMERIC));
	    keyTable.put(VK_KATAKANA, new UIKeyStroke(VK_KATAKANA,
		    KeyEvent.VK_KATAKANA));
	    keyTable.put(VK_HIRAGANA, new UIKeyStroke(VK_HIRAGANA,
		    KeyEvent.VK_HIRAGANA));
	    keyTable.put(VK_FULL_WIDTH, new UIKeyStroke(VK_FULL_WIDTH,
		    KeyEvent.VK_FULL_WIDTH));
	    keyTable.put(VK_HALF_WIDTH, new UIKeyStroke(VK_HALF_WIDTH,
		    KeyEvent.VK_HALF_WIDTH));
	    keyTable.put(VK_ROMAN_CHARACTERS, new UIKeyStroke(VK_ROMAN_CHARACTERS,
		    KeyEvent.VK_ROMAN_CHARACTERS));
	    keyTable.put(VK_ALL_CANDIDATES, new UIKeyStroke(VK_ALL_CANDIDATES,
		    KeyEvent.VK_ALL_CANDIDATES));
	    keyTable.put(VK_PREVIOUS_CANDIDATE,
		    new UIKeyStroke(VK_PREVIOUS_CANDIDATE,
		    KeyEvent.VK_PREVIOUS_CANDIDATE));
	    keyTable.put(VK_CODE_INPUT, new UIKeyStroke(VK_CODE_INPUT,
		    KeyEvent.VK_CODE_INPUT));
	    keyTable.put(VK_JAPANESE_KATAKANA, new UIKeyStroke(VK_JAPANESE_KATAKANA,
		    KeyEvent.VK_JAPANESE_KATAKANA));
	    keyTable.put(VK_JAPANESE_HIRAGANA, new UIKeyStroke(VK_JAPANESE_HIRAGANA,
		    KeyEvent.VK_JAPANESE_HIRAGANA));
	    keyTable.put(VK_JAPANESE_ROMAN, new UIKeyStroke(VK_JAPANESE_ROMAN,
		    KeyEvent.VK_JAPANESE_ROMAN));
	    keyTable.put(VK_KANA_LOCK, new UIKeyStroke(VK_KANA_LOCK,
		    KeyEvent.VK_KANA_LOCK));
	    keyTable.put(VK_INPUT_METHOD_ON_OFF,
		    new UIKeyStroke(VK_INPUT_METHOD_ON_OFF,
		    KeyEvent.VK_INPUT_METHOD_ON_OFF));
	    // The editing-command keys (cut, copy, paste, undo and so on) map to dedicated KeyEvent
	    // codes. They are not Ctrl-letter combinations.
	    keyTable.put(VK_CUT, new UIKeyStroke(VK_CUT, KeyEvent.VK_CUT));
	    keyTable.put(VK_COPY, new UIKeyStroke(VK_COPY, KeyEvent.VK_COPY));
	    keyTable.put(VK_PASTE, new UIKeyStroke(VK_PASTE, KeyEvent.VK_PASTE));
	    keyTable.put(VK_UNDO, new UIKeyStroke(VK_UNDO, KeyEvent.VK_UNDO));
	    keyTable.put(VK_AGAIN, new UIKeyStroke(VK_AGAIN, KeyEvent.VK_AGAIN));
	    keyTable.put(VK_FIND, new UIKeyStroke(VK_FIND, KeyEvent.VK_FIND));
	    keyTable.put(VK_PROPS, new UIKeyStroke(VK_PROPS, KeyEvent.VK_PROPS));
	    keyTable.put(VK_STOP, new UIKeyStroke(VK_STOP, KeyEvent.VK_STOP));
	    keyTable.put(VK_COMPOSE, new UIKeyStroke(VK_COMPOSE,
		    KeyEvent.VK_COMPOSE));
	    // This is the last registration, so the table holds exactly the entries put in this block.
	    // Nothing else in this class adds to or removes from it.
	    keyTable.put(VK_ALT_GRAPH, new UIKeyStroke(VK_ALT_GRAPH,
		    KeyEvent.VK_ALT_GRAPH));
    }

    /**
     * Holds the readable name given at construction. It is public and writable, but lookups in
     * keyTable use the map key, not this field.
     */
    public String virtKey;
    /**
     * Holds the KeyEvent virtual key code. The private getKeyStroke reads this field each time it
     * builds a stroke.
     */
    public int keyCode;

    /**
     *	Creates a keystroke object with the given keystroke (virtKey)
     *	and key code (keyCode).
     */

    public UIKeyStroke(String virtKey, int keyCode)
    {
	// Both arguments are stored without any check. A UIKeyStroke created outside the static block
	// is not added to keyTable, so the static lookup never finds it.
	this.virtKey = virtKey;
	this.keyCode = keyCode;
    }

    /**
     *	Returns the keystroke corresponding to the key code and mask
     *	contained in this object.
     */

    private KeyStroke getKeyStroke(int mask)
    {
	// Combines the stored key code with the modifier bits built by convertMask. The two-argument
	// Swing factory describes a key press, not a release. For example, the code for VK_S with the
	// CTRL bit describes Ctrl+S.
	return KeyStroke.getKeyStroke(keyCode, mask);
    }

    /**
     *	Returns the key code for this object.
     */

    public int getKeyCode()
    {
	return keyCode;
    }

    /**
     *	Returns the name of the keystroke for this object.
     */

    public String getVirtKey()
    {
	return virtKey;
    }

    /**
     *	Returns an interface keystroke for the given virtual key name and mask.
     *	NOTE: It will throw an exception if an invalid virtual key is passed in.
     */

    public static KeyStroke getKeyStroke(String virtKey, String mask)
	throws InsightWizardException
    {
	// The cast is needed because keyTable is a raw HashMap. A null virtKey is a legal HashMap key;
	// no null key is stored, so get returns null and the exception below is thrown.
	UIKeyStroke uiks = (UIKeyStroke)keyTable.get(virtKey);

	// An unknown key name is treated as an error, in contrast to an unknown modifier token, which
	// convertMask only logs. Callers therefore never receive a null KeyStroke from this method.
	if (uiks == null) {
	    throw new InsightWizardException(
		"Invalid virtual key code value specified: " + virtKey);
	}

	// A null or empty mask means no modifiers, so 0 is passed without tokenizing. Any other text
	// goes through convertMask. For example, "CTRL+SHIFT" yields CTRL_MASK | SHIFT_MASK, and "FOO"
	// yields 0 after a log entry.
	return uiks.getKeyStroke((mask == null || mask.equals("")) ? 0
	    : convertMask(mask));
    }

    /**
     *	Translate a 'combination string' to a valid mask.  The 'combination
     *	string' is made of ALT, CTRL, META and SHIFT, separated by '+'.
     */

    private static int convertMask(String maskStr)
    {
	// The result starts at 0 and bits are only ORed in. Token order therefore does not matter, and
	// a repeated token such as "CTRL+CTRL" sets the same bit once.
	int mask = 0;
	// StringTokenizer treats each "+" as a delimiter and skips empty tokens, so "CTRL++ALT" and
	// "+CTRL+" give only the real names. Surrounding spaces are not stripped: in "CTRL + ALT", the
	// tokens "CTRL " and " ALT" are kept as they are, match nothing and are only logged.
	StringTokenizer tokenizer = new StringTokenizer(maskStr, "+");

	while (tokenizer.hasMoreTokens()) {
	    String tempMask = tokenizer.nextToken();

	    // Each token is compared in turn against the four mask constants, with exact case. A token
	    // matches at most one branch, and each branch ORs in one KeyEvent mask bit.
	    if (tempMask.equals(ALT_MASK)) {
		mask |= KeyEvent.ALT_MASK;
	    } else if (tempMask.equals(CTRL_MASK)) {
		mask |= KeyEvent.CTRL_MASK;
	    } else if (tempMask.equals(SHIFT_MASK)) {
		mask |= KeyEvent.SHIFT_MASK;
	    } else if (tempMask.equals(META_MASK)) {
		mask |= KeyEvent.META_MASK;
	    } else {
		// An unrecognised token is logged and skipped rather than thrown, so the returned mask
		// just lacks that modifier. For example, "CTRL+ALTT" logs "ALTT" and returns only the CTRL
		// bit, and the caller still gets a KeyStroke.
		CoreUtilities.logInfo("Logic error - invalid mask specified: " + tempMask);
	    }
	}

	// Returns the OR of every recognised modifier bit. The result is 0 when no token matched,
	// which getKeyStroke then uses as a plain, unmodified key.
	return mask;
    }
}
