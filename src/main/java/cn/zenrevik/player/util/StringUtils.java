/*
 * String helpers with no shared state: numeric checks, colon splitting, URL encoding with %20 for
 * spaces, splitting on one character, null-to-empty conversion and the character classes used for
 * line breaking. Each static method works only on its arguments.
 */
package cn.zenrevik.player.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class StringUtils
{
    private final static String[] hexDigits =
    { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };
    
    /**
     * 判断字符串是一个数值
     */
    public static boolean isNumeric(String str)
    {
        if (TextUtils.isEmpty(str)) return false;

        int i = str.length();

        // Scans from the last character back; a non-digit fails the check unless it is a '-' at
        // index 0, so "-12" passes and "1-2" fails.
        for (--i; i >= 0;)
        {
            if (!Character.isDigit(str.charAt(i)))
            {
                if (i == 0 && str.charAt(i) == '-')
                {
                    --i;
                    continue;
                }

                return false;
            }

            --i;
        }

        return true;
    }
    
    public static String getValueAfterColon(String str)
    {
        String[] values = str.split(":");
        // Only exactly one colon gives a value: "key:val" yields "val", while "a:b:c" or "a:"
        // (split drops the trailing empty part) yields an empty string.
        if (values.length == 2)
        {
            return values[1];
        }
        else
        {
            return "";
        }
    }
    

    public static String urlEncode(String str, String encoding) throws UnsupportedEncodingException
    {
        if (str == null)
        {
            return null;
        }

        String result = URLEncoder.encode(str, encoding);
        // URLEncoder writes spaces as '+' and a literal '+' as %2B, so this replacement only turns
        // spaces into %20: "a b+c" becomes "a%20b%2Bc".
        result = result.replaceAll("\\+", "%20");

        return result;
    }
    public static String[] splitString(String str, char spliter)
    {
        return splitStringWithEmpty(str, spliter, false);
    }

    private static String[] splitStringWithEmpty(String str, char spliter, boolean includeEmpty)
    {
        if (str == null)
        {
            return null;
        }

        int len = str.length();
        if (len == 0)
        {
            return new String[0];
        }

        List<String> tokens = new ArrayList<String>();

        int last = 0;
        boolean hasChar = false;
        boolean hasEmpty = false;
        int i = 0;
        while (i < len)
        {
            char c = str.charAt(i);
            if (c == spliter)
            {
                // Separators before the first other character produce no tokens; once such a
                // character has been seen, each separator closes a token.
                if (hasChar || includeEmpty)
                {
                    tokens.add(str.substring(last, i));
                    hasEmpty = true;
                }
                i++;
                last = i;
            }
            else
            {
                i++;
                hasChar = true;
                hasEmpty = false;
            }
        }

        // Once any non-separator character has been seen, the text after the last separator is
        // added as the final token.
        if (hasChar || (includeEmpty && hasEmpty))
        {
            tokens.add(str.substring(last, i));
        }

        return tokens.toArray(new String[tokens.size()]);
    }
    public static String nullToEmpty(String str)
    {
        if (str == null)
        {
            return "";
        }
        else
        {
            return str;
        }
    }
    /**
     * 是否英文字母
     */
    public static boolean isAsciiLetter(int c)
    {
        // The ranges are ASCII 'A' to 'Z' and 'a' to 'z'.
        return ((c >= 65 && c <= 90) || (c >= 97 && c <= 122));
    }

    /**
     * True for characters a line must not be broken inside of: Latin letters and digits and the
     * apostrophe. CJK text may be broken anywhere, so its characters are not word characters.
     */
    public static boolean isWordChar(char c) {
        return c < 0x250 && (Character.isLetterOrDigit(c) || c == '\'');
    }
}
