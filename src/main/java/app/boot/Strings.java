/*
 * decode gives back its argument unchanged, including null.
 */
package app.boot;

/** The last step of reading the app's wrapped strings: the text comes back as it is. */
public final class Strings {
    private Strings() {
    }

    public static String decode(String text) {
        return text;
    }
}
