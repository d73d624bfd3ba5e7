/*
 * Handles WebView file-picker requests by launching the chooser intent for a result with
 * RC_FILE_CHOOSER and parking the WebView's callback on the activity, so that the activity can
 * deliver the chosen files later.
 */
package app.shell;

import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.solrinex.shell.MainActivity;

public final class ShellWebChromeClient extends WebChromeClient {

  public static final int RC_FILE_CHOOSER = 10001;

  public final MainActivity activity;

  public ShellWebChromeClient(MainActivity activity) {
    super();

    this.activity = activity;
  }

  @Override
  public final boolean onShowFileChooser(
      WebView webView,
      ValueCallback filePathCallback,
      WebChromeClient.FileChooserParams chooserParams) {
    MainActivity activity = this.activity;

    // Cancel any existing callback
    ValueCallback previous = activity.fileChooserCallback;

    if (previous != null) {
      // Answering null finishes the earlier request as cancelled, so it is not left waiting once
      // its callback is replaced.
      previous.onReceiveValue(null);
    }

    activity.fileChooserCallback = filePathCallback;

    boolean started;

    try {
      activity.startActivityForResult(chooserParams.createIntent(), RC_FILE_CHOOSER);

      started = true;
    } catch (Exception e) {
      // Returning false tells the WebView that no chooser was shown, so the stored callback is
      // cleared and will not be answered later.
      activity.fileChooserCallback = null;

      started = false;
    }

    return started;
  }
}
