/*
 * Null-tolerant string helpers. substringAfterLast returns the text after the final separator, or
 * an empty string when the separator is absent or trailing, e.g. "a/b.nes" gives "b.nes".
 */
package brinotix.com.cast.util;

public final class StringUtils {
  public static boolean isEmpty(CharSequence str) {
    return str == null || str.length() == 0;
  }

  public static String substringAfterLast(String str, String separator) {
    if (isEmpty(str)) {
      return str;
    }
    if (isEmpty(separator)) {
      return "";
    }
    int pos = str.lastIndexOf(separator);
    if (pos == -1 || pos == (str.length() - separator.length())) {
      return "";
    }
    return str.substring(pos + separator.length());
  }

  public static String nullToEmpty(String value) {
    return value == null ? "" : value;
  }
}
