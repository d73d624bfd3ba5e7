/*
 * Exposes a shared UTF-8 Charset; the static block also looks up other standard charsets but
 * discards the results.
 */
package text;

import java.nio.charset.Charset;

/** Standard charsets (read-only). */
public abstract class Charsets {
    public static final Charset UTF_8;

    static {
        UTF_8 = Charset.forName("UTF-8");
        Charset.forName("UTF-16");
        Charset.forName("UTF-16BE");
        Charset.forName("UTF-16LE");
        Charset.forName("US-ASCII");
        Charset.forName("ISO-8859-1");
    }
}
