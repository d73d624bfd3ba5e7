/*
 * Drives page loading and navigation policy for the MainActivity's WebView. A visible commit or a
 * finished load cancels the activity's timeoutTask, and a finished load also fades out the splash
 * overlay. Main-frame network errors and 5xx responses call advanceUrl to move to the next
 * candidate URL. shouldOverrideUrlLoading keeps http and https links to candidate hosts inside the
 * WebView and hands everything else to other apps.
 */
package app.shell;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrinex.shell.MainActivity;

import java.net.URI;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public final class ShellWebViewClient extends WebViewClient {

  public final MainActivity activity;

  public ShellWebViewClient(MainActivity activity) {
    super();

    this.activity = activity;
  }

  @Override
  public final void onPageCommitVisible(WebView view, String url) {
    // Once the page is visible, a later ActivityAction with code 0 no longer advances to the next
    // URL.
    this.activity.loading = true;

    this.activity.webView.removeCallbacks(this.activity.timeoutTask);
  }

  @Override
  public final void onPageFinished(WebView view, String url) {
    this.activity.finished.set(true);

    this.activity.webView.removeCallbacks(this.activity.timeoutTask);

    View overlay = this.activity.splashOverlay;

    // Fades only when the overlay is still shown; after the 200 ms fade, ActivityAction 1 sets it
    // to GONE so it stops covering the page.
    if (overlay.getVisibility() != View.GONE) {
      overlay.animate()
          .alpha(0f)
          .setDuration(200L)
          .withEndAction(new ActivityAction(this.activity, 1))
          .start();
    }
  }

  @Override
  public final void onReceivedError(
      WebView view, WebResourceRequest request, WebResourceError error) {
    // Failures of subresources such as images or scripts never trigger a switch to another URL.
    if (request.isForMainFrame()) {
      this.activity.advanceUrl();
    }
  }

  @Override
  public final void onReceivedHttpError(
      WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
    // Only 5xx responses count as failures; a 404 or other 4xx page is kept.
    if (request.isForMainFrame() && errorResponse.getStatusCode() >= 500) {
      this.activity.advanceUrl();
    }
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    Uri uri = request.getUrl();

    if (uri == null) {
      // Returning false lets the WebView load it as usual.
      return false;
    }

    String scheme = uri.getScheme();

    if (scheme == null) {
      return false;
    }

    Locale locale = Locale.ROOT;

    scheme = scheme.toLowerCase(locale);

    // Schemes such as mailto or intent go to other apps; true is returned even when no app can
    // take them, so the WebView never loads them.
    if (!scheme.equals("http") && !scheme.equals("https")) {

      // Non http/https: try to start activity, fail silently for unsupported schemes

      try {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
      } catch (Exception e) {
        // Ignored
      }

      return true;
    }

    String host = uri.getHost();

    if (host == null) {
      return false;
    }

    // Hosts are lowercased with Locale.ROOT on both sides, so the match ignores case.
    host = host.toLowerCase(locale);

    ShellConfig config = this.activity.config;

    // Build set of allowed hosts from all candidate URLs

    Set<String> allowedHosts = new LinkedHashSet<>();

    // The allowed set is rebuilt from the config on each navigation, and candidates that fail to
    // parse or have no host are skipped.
    for (String candidate : config.candidateUrls()) {

      try {
        URI candidateUri = new URI(candidate);
        String candidateHost = candidateUri.getHost();
        if (candidateHost != null) {
          String lowerCaseHost = candidateHost.toLowerCase(locale);
          allowedHosts.add(lowerCaseHost);
        }
      } catch (Throwable e) {
        // Ignored
      }
    }

    // If host is in the allowed set, keep it in WebView; else external
    if (allowedHosts.contains(host)) {
      return false;
    }

    // External host: hand it to another app
    try {
      activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    } catch (Exception e) {
      // Ignored
    }
    // True stops the WebView from loading the URL itself, whether or not another app opened it.
    return true;
  }
}
