/*
 * Builds a signed device profile for page scripts. getDeviceProfile reads the Android id, obtains
 * a per-install UUID through installId, which creates and stores it on first use, and joins the
 * fields into one canonical string. hmacSha256Hex signs that string, and the fields plus the
 * signature go into a JSON object. Any exception along the way yields an empty string instead of a
 * partial profile.
 */
package app.shell;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.webkit.JavascriptInterface;

import codec.HexCodec;

import collections.ListJoiner;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import text.Charsets;

/**
 * Exposes a signed device profile to the WebView's JavaScript environment through {@link
 * #getDeviceProfile()}, which returns a compact JSON string containing the device id, package
 * name, shell version, timestamp and an HMAC signature.
 */
public final class DeviceProfileBridge {

  private static final String PREFS_NAME = "shell_ids";

  private static final String KEY_INSTALL_ID = "install_id";

  /** Shell version embedded in the profile JSON. */
  private static final String SHELL_VERSION = "2";

  public final Context context;

  public DeviceProfileBridge(Context context) {
    this.context = context;
  }

  /**
   * Returns a JSON string (or empty string on failure or without an Android id) containing the
   * device profile fields and an HMAC-SHA256 signature.
   *
   * <p>JSON schema:
   *
   * <pre>{@code
   * { "platform":      "android",
   *   "android_id":    "<Android id>",
   *   "install_id":    "<stable UUID>",
   *   "pkg":           "<package name>",
   *   "shell_version": "2",
   *   "ts":            <seconds since epoch>,
   *   "sign":          "<hmac-sha256>"
   * }
   * }</pre>
   */
  @JavascriptInterface
  public final String getDeviceProfile() {
    String profile;
    try {
      String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      // A null id becomes empty so that a single check below covers both cases.
      if (androidId == null) {
        androidId = "";
      }

      if (androidId.length() == 0) {
        return "";
      }

      String installId = installId();

      String pkg = context.getPackageName();

      String shellVersion = SHELL_VERSION;

      // Whole seconds by integer division, so 12345 ms becomes 12.
      long ts = System.currentTimeMillis() / 1000;

      // Canonical string used for signing.
      List<String> parts =
          Arrays.asList("android", androidId, installId, pkg, shellVersion, String.valueOf(ts));
      String canonical = ListJoiner.join(parts);

      String sign = hmacSha256Hex(canonical);

      JSONObject json = new JSONObject();
      json.put("platform", "android");
      json.put("android_id", androidId);
      json.put("install_id", installId);
      json.put("pkg", pkg);
      json.put("shell_version", shellVersion);
      json.put("ts", ts);

      json.put("sign", sign);

      profile = json.toString();
    } catch (Exception e) {
      profile = "";
    }
    return profile;
  }

  /** Returns a stable installation identifier, created once and kept in SharedPreferences. */
  private String installId() {
    // The id is kept in its own private preferences file under KEY_INSTALL_ID.
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    String installId = prefs.getString(KEY_INSTALL_ID, null);
    if (installId == null) {
      installId = UUID.randomUUID().toString();
      // apply() saves in the background; the value is returned right away either way.
      prefs.edit().putString(KEY_INSTALL_ID, installId).apply();
    }
    return installId;
  }

  /** HMAC-SHA256 over the data; the signing key is the XOR of two stored halves. */
  private String hmacSha256Hex(String data) throws GeneralSecurityException {
    Mac mac = Mac.getInstance("HmacSHA256");

    byte[] keyPartA = HexCodec.decode("31cf64a0d41d4f38d28ead775575e61ee60db8b7b6f7bb78fee19536e9cb694f2949ab1ab054beec8a500dd977dd0515a3335fa8bc0d94c79af9c8bfa09e27ba");
    byte[] keyPartB = HexCodec.decode("00fa0598b57c7c5db4bacb463313d27d833981d68ec4da4c9bd6a10088ad5979192ccf28d1308dd4b23639e811e83d2dc20768c98f35a3f7a8c0f98792fb428a");
    // The loop uses the length of the first half, so the second half must be at least as long.
    int length = keyPartA.length;
    byte[] key = new byte[length];
    for (int i = 0; i < length; i++) {
      key[i] = (byte) (keyPartA[i] ^ keyPartB[i]);
    }

    mac.init(new SecretKeySpec(key, "HmacSHA256"));

    // The MAC is computed over the UTF-8 bytes of the canonical string and returned hex-encoded.
    return HexCodec.encode(mac.doFinal(data.getBytes(Charsets.UTF_8)));
  }
}
