/*
 * Replaces the configured web root and partner key in a URL with the fixed placeholders "$ROOT$"
 * and "$KEY$", so cache file names do not contain those values.
 */
package ua.melrira.android.magazine.data.cache;

import android.content.Context;

import ua.melrira.android.magazine.R;

public class LocalFileNameMask
{
    public static String mask (Context context, String text)
    {
        String maskedText = text;
        String root = context.getString(R.string.web_url_root);
        String key = context.getString(R.string.web_url_partner_key);
        maskedText = maskedText.replace(root, "$ROOT$");
        maskedText = maskedText.replace(key, "$KEY$");
        return maskedText;
    }
}
