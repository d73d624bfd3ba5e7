/*
 * Converts between bytes and hex text, two characters per byte, high digit first.
 */
package codec;

public abstract class HexCodec {

  private static final char[] DIGITS = "0123456789abcdef".toCharArray();

  /** Lower-case hex, two digits a byte. */
  public static String encode(byte[] bytes) {
    char[] hex = new char[bytes.length * 2];
    for (int i = 0; i < bytes.length; i++) {
      // The mask drops the sign bits that the shift brings in for negative bytes, so (byte) 0xA5
      // gives the digits a and then 5.
      hex[2 * i] = DIGITS[(bytes[i] >> 4) & 0xf];
      hex[2 * i + 1] = DIGITS[bytes[i] & 0xf];
    }
    return new String(hex);
  }

  /** The bytes of a hex string of even length, in either case. */
  public static byte[] decode(String hex) {
    if (hex.length() % 2 != 0) {
      throw new IllegalArgumentException("odd hex length: " + hex.length());
    }
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < bytes.length; i++) {
      int high = Character.digit(hex.charAt(2 * i), 16);
      int low = Character.digit(hex.charAt(2 * i + 1), 16);
      // Character.digit gives -1 for a character that is not a hex digit, so one bad character
      // stops the whole decode.
      if (high < 0 || low < 0) {
        throw new IllegalArgumentException("not hex at " + 2 * i + ": " + hex.substring(2 * i, 2 * i + 2));
      }
      // For example, high 10 and low 5 give 165, which is stored as byte -91.
      bytes[i] = (byte) (high << 4 | low);
    }
    return bytes;
  }
}
