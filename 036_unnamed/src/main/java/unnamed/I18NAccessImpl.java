/*
 * Looks up localized strings. A key is first tried as given, then with an "_ia." prefix if that
 * returns null. The one-argument form passes a null locale.
 */
package unnamed;

import com.zerog.ia.api.pub.I18NAccess;

import java.util.Locale;

public class I18NAccessImpl
implements I18NAccess
{
    public I18NAccessImpl()
    {
    }

    public String getValue(String key, Locale l)
    {
        String s = ResourceStrings.getString(key, l);
        if(s == null)
            s = ResourceStrings.getString("_ia." + key, l);
        return s;
    }

    public String getValue(String key)
    {
        return getValue(key, null);
    }
}
