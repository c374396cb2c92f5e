/*
 * Converts the Western digits 0 to 9 in a string to their Persian forms, one replace pass per
 * digit over the whole string. Other characters pass through unchanged, and a null argument
 * throws.
 */
package ir.ixvaRel.App;

public class FaNum {

    public static String toPersianDigits(String str) {
        for (String[] strArr : new String[][]{
                new String[]{"0", "۰"},
                new String[]{"1", "۱"},
                new String[]{"2", "۲"},
                new String[]{"3", "۳"},
                new String[]{"4", "۴"},
                new String[]{"5", "۵"},
                new String[]{"6", "۶"},
                new String[]{"7", "۷"},
                new String[]{"8", "۸"},
                new String[]{"9", "۹"}
        }) {
            str = str.replace(strArr[0], strArr[1]);
        }
        return str;
    }
}
