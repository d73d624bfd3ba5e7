/*
 * Makes one blocking GET on the calling thread and writes the body to a .part file next to the
 * target. The .part file is renamed over the target only after the whole body has arrived. Nothing
 * is returned or reported; the file on disk is the only result.
 */
package task;

import com.solrinex.shell.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the remote splash image in the background and stores it as splash_override.img in the
 * activity's files folder, where the next start finds it. Any failure leaves the stored image as
 * it was.
 */
public final class ConfigPrefetchTask implements Runnable {

  /** The splash image's name in the files folder, where MainActivity looks for it. */
  public static final String SPLASH_FILE = "splash_override.img";

  public final MainActivity activity;

  /** The kind of prefetch, numbered as the activity's actions are; 1 is the splash image. */
  public final int action;

  public final String url;

  public ConfigPrefetchTask(MainActivity activity, int action, String url) {
    this.activity = activity;
    this.action = action;
    this.url = url;
  }

  @Override
  public final void run() {
    File target = new File(activity.getFilesDir(), SPLASH_FILE);
    // The .part file sits in the same folder as the target, so the final rename stays within one
    // directory.
    File partial = new File(target.getPath() + ".part");
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      // The connect timeout is 10 s and the read timeout 15 s; a timeout throws and lands in the
      // catch below.
      connection.setConnectTimeout(10000);
      connection.setReadTimeout(15000);
      try {
        // Returns before the .part file is opened, so any status other than 200 writes nothing.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
          return;
        }
        try (InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(partial)) {
          in.transferTo(out);
        }
      } finally {
        // Runs on every exit from the block above, including the early return.
        connection.disconnect();
      }
      // Renamed only once complete, so a broken download never replaces a good image.
      if (!partial.renameTo(target)) {
        partial.delete();
      }
    } catch (Exception e) {
      // Covers a malformed URL, a non-HTTP URL that fails the cast, and any I/O failure. If the
      // .part file was never made, the delete simply fails.
      partial.delete();
    }
  }
}
