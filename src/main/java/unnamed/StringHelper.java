/*
 * Small string helpers: making a builder from a text, joining two strings, and appending a number
 * then a text to a builder and returning the whole string.
 */
package unnamed;

public class StringHelper {
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String appendAndBuild(StringBuilder builder, int number, String text) {
        // Changes the builder passed in as well as returning its text.
        return builder.append(number).append(text).toString();
    }
}
