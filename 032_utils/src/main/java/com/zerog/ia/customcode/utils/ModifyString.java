package com.zerog.ia.customcode.utils;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

import org.apache.regexp.RE;

/**
 * String Manipulation Utilities requires: none provides: 2 methods
 * "install", "uninstall" Install Variables Created (if MS_PREF is empty then
 * use MS_ (without name)) MS_PREF + "MS_STRING_TRIM" -- string to strip
 * leading and trailing white space. MS_PREF + "MS_STRING_LOWERCASE" --
 * string to convert to lower case. MS_PREF + "MS_STRING_UPPERCASE" --
 * string to convert to upper case. MS_PREF + "MS_STRING_LENGTH" -- string
 * to get length of. MS_PREF + "MS_STRING_DBS" -- string to double all the
 * backslashes of. MS_PREF + "MS_STRING_FS" -- string to convert backslashes
 * to forward slashes. MS_PREF + "MS_NEW_SAR_STRING" -- string result of
 * search and replace. MS_PREF + "MS_ROOT_DIR" - root directory of the string
 * (only set if the string is an absolute path). MS_PREF + "MS_PARENT_DIR" -
 * parent directory of the string (only set if the string is an absolute
 * path). Variables Required (if MS_PREF is empty then use MS_ (without name))
 * MS_PREF + "MS_STRING_TO_CONVERT" -- the string to work on. MS_PREF +
 * "MS_SEARCH_AND_REPLACE" -- 1. all -- performs global replace throughout
 * string. 2. first -- performs search and replace on first instance of search
 * string in string. MS_PREF + "MS_SEARCH_STRING" MS_PREF + "MS_REPLACE_STRING"
 */
public class ModifyString extends CustomCodeAction {

    public void uninstall(UninstallerProxy up) throws InstallException {
    }

    /**
     * Function to handle substitution of variables appended with prefix.
     * First, it tries to substitute using the prepended prefix. If this is
     * not substituted, it tries to use a plain substitute.
     *
     *@param installer instance of InstallerProxy for easier reference.
     *@param prefix String containing prefix.
     *@param variable String containing variable name.
     *@returns String containing substitution.
     */
    public String getSubstitute(InstallerProxy installer, String prefix, String variable) {
        String string = "";
        string = installer.substitute("$" + prefix + variable + "$");
        // The plain name is also tried when the prefixed lookup comes back empty, so an unset
        // prefixed variable falls back to the shared one.
        if (string.equals("") || prefix.equals("")) {
            string = installer.substitute("$" + variable + "$");
        }
        return string;
    }

    /**
     * Install method.
     *
     *@param installer instance of InstallerProxy for easier referencing.
     *@throws InstallException
     */
    public void install(InstallerProxy installer) throws InstallException {
        // An empty MS_PREF makes every output name start with MS_ alone, and getSubstitute then
        // reads the plain variable names.
        String MS_PREF = installer.substitute("$MS_PREF$");
        String MS_SEARCH_AND_REPLACE = "";
        String MS_SEARCH_STRING = "";
        String MS_STRING_TO_CONVERT = "";
        String MS_REPLACE_STRING = "";
        MS_SEARCH_AND_REPLACE = getSubstitute(installer, MS_PREF,
                    "MS_SEARCH_AND_REPLACE");
        MS_SEARCH_STRING = getSubstitute(installer, MS_PREF,
                "MS_SEARCH_STRING");
        MS_STRING_TO_CONVERT = getSubstitute(installer, MS_PREF,
                "MS_STRING_TO_CONVERT");
        MS_REPLACE_STRING = getSubstitute(installer, MS_PREF,"MS_REPLACE_STRING");
        System.out.println("\n" + "searchString: " + MS_SEARCH_STRING);
        System.out.println("\n" + "replaceString: " + MS_REPLACE_STRING);
        System.out.println("\n" + "path: " + MS_STRING_TO_CONVERT);
        installer.setVariable(MS_PREF + "MS_STRING_TRIM", MS_STRING_TO_CONVERT.trim());
        installer.setVariable(MS_PREF + "MS_STRING_LOWERCASE", MS_STRING_TO_CONVERT.toLowerCase());
        installer.setVariable(MS_PREF + "MS_STRING_UPPERCASE", MS_STRING_TO_CONVERT.toUpperCase());
        installer.setVariable(MS_PREF + "MS_STRING_LENGTH", Integer.toString(MS_STRING_TO_CONVERT.length()));
        try {
            RE re = null;
            // Jakarta Regexp compiles the Java literal "\\\\" to the pattern \\, which matches one
            // backslash. In the replacement, "\\\\" is two backslashes, so each single backslash
            // comes out doubled: a\b becomes a\\b.
            re = new RE("\\\\");
            installer.setVariable(MS_PREF + "MS_STRING_DBS",
                re.subst(MS_STRING_TO_CONVERT, "\\\\"));
            re = new RE("\\\\");
            installer.setVariable(MS_PREF + "MS_STRING_FS",
                re.subst(MS_STRING_TO_CONVERT, "/"));
            // The search string is compiled as a regular expression, not as literal text, so
            // characters like . or \ in it keep their regex meaning. A pattern that does not
            // compile throws here; the catch below only prints the trace, so MS_NEW_SAR_STRING is
            // left unset while DBS and FS are already set.
            re = new RE(MS_SEARCH_STRING);
            // Any mode other than exactly "all" or "first", including empty, leaves
            // MS_NEW_SAR_STRING unset.
            if (MS_SEARCH_AND_REPLACE.equals("all")) {
                installer.setVariable(MS_PREF + "MS_NEW_SAR_STRING",
                    re.subst(MS_STRING_TO_CONVERT, MS_REPLACE_STRING,RE.REPLACE_ALL));
            } else if (MS_SEARCH_AND_REPLACE.equals("first")) {
                installer.setVariable(MS_PREF + "MS_NEW_SAR_STRING",
                    re.subst(MS_STRING_TO_CONVERT,MS_REPLACE_STRING,RE.REPLACE_FIRSTONLY));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        File file = new File(MS_STRING_TO_CONVERT);
        // A relative path sets neither MS_PARENT_DIR nor MS_ROOT_DIR, so both keep whatever value
        // they had before.
        if (file.isAbsolute()) {
            installer.setVariable(MS_PREF + "MS_PARENT_DIR", file.getParent());
            // This climbs to the topmost ancestor, for example C:\a\b gives C:\ and /usr/lib gives
            // /.
            while (file.getParentFile() != null) {
                file = file.getParentFile();
            }
            // This passes the File object itself, while every other output is passed as a String.
            installer.setVariable(MS_PREF + "MS_ROOT_DIR", file);
        }
    }

    public String getUninstallStatusMessage() {
        return "";
    }
    public String getInstallStatusMessage() {
        return "";
    }
}
