/*
 * Text helpers: resource lookup, version parsing from file names, renumbering of numbered lines
 * and trimming of zero decimals.
 */
package com.galtarex.fobd.utils;

import com.galtarex.fobd.MyApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyStringUtils {
    public static String getStringById(int id) {
        return MyApplication.getInstance().getResources().getString(id);
    }

    /**
     * "app_v1.2.bin" becomes "APP_V1.2.BIN", the text between "_V" and the 4-character extension
     * is "1.2", and the result is 1*10+2 = 12; any parse failure returns 0.
     */
    public static int getIntVerFromFileName(String fileName) {
        int r = 0;
        try {
            fileName = fileName.toUpperCase();
            int sindex = fileName.indexOf("_V");
            if (sindex < 0) {
                sindex = fileName.indexOf(" V");
            }
            String verString = fileName.substring(sindex + 2, fileName.length() - 4);
            // The limit of 2 leaves later dots in the minor part, so "1.2.3" fails to parse and
            // yields 0.
            String[] verDigit = verString.split("\\.", 2);

            r += Integer.valueOf(verDigit[0])*10;
            r += Integer.valueOf(verDigit[1]);


        } catch (Exception e) {
            return 0;
        }

        return r;
    }

    public static String replaceSerialNumber(String str, int replaceTo) {
        // Optional spaces, digits, then a dot, space or colon.
        String matchText = " *\\d+[\\. :]";
        Pattern pattern = Pattern.compile(matchText);
        Matcher matcher = pattern.matcher(str);

        if (matcher.find()) {
            // Only a number at the start is renumbered: "3: Speed" with 5 gives "5. Speed";
            // anything else gives "".
            if (str.indexOf(matcher.group()) == 0) {
                return matcher.replaceFirst(String.format("%d.", replaceTo));
            } else {
                return "";
            }
        }

        return "";
    }

    /**
     * "8,00" gives "8" and "-5.00" gives "-5". Only the number before the separator, with its
     * sign, is returned, and other text is dropped. Input without a match is returned unchanged.
     */
    public static String trimDecimalZero(String s) {
        // The separator is any single non-digit, so "8.50" has no match and is returned as is.
        String matchText = "(-?\\d+)[^\\d]00";
        Pattern pattern = Pattern.compile(matchText);
        Matcher matcher = pattern.matcher(s);

        if (matcher.find()) {
            return matcher.group(1);
        }


        return s;
    }

    public static void main(String[] args) {
        System.out.println(MyStringUtils.trimDecimalZero("8,00"));
        System.out.println(MyStringUtils.trimDecimalZero("1241231.00"));
    }
}
