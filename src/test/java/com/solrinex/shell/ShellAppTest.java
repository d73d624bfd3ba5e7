/*
 * Checks the app end to end under Robolectric. Each test starts MainActivity through Launch.start,
 * then drives the WebView client's callbacks, the paused main looper clock and the activity's
 * shadow. Together these cover loading and failover, the splash, link routing, the page bridge,
 * file choosing, back handling and teardown. Requests are faked with a proxy, time moves only
 * through idle, and a local HTTP server feeds the splash prefetch.
 */
package com.solrinex.shell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import app.shell.DeviceProfileBridge;
import app.shell.ShellConfig;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import task.ConfigPrefetchTask;

/** What the app does, each part from the start as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class ShellAppTest {

  /**
   * These must be the shipped config's two candidates, in this order, as the first test asserts.
   */
  private static final String ENTRY = "https://www.example.com/";
  private static final String FALLBACK = "https://www.example.net/";

  /** A request as the WebView hands it to its client. */
  private static WebResourceRequest request(String url, boolean mainFrame) {
    // isForMainFrame answers mainFrame and every other method answers the parsed Uri, so the proxy
    // suits only code that calls isForMainFrame and getUrl.
    return (WebResourceRequest) Proxy.newProxyInstance(
        WebResourceRequest.class.getClassLoader(),
        new Class<?>[] {WebResourceRequest.class},
        (proxy, method, args) ->
            method.getName().equals("isForMainFrame") ? (Object) mainFrame : Uri.parse(url));
  }

  private static void idle(long millis) {
    // Moves the paused main looper's clock forward and runs whatever was posted to fall due in
    // that time.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  private static String loaded(MainActivity activity) {
    return shadowOf(activity.webView).getLastLoadedUrl();
  }

  private static WebViewClient client(MainActivity activity) {
    return shadowOf(activity.webView).getWebViewClient();
  }

  @Test
  public void startLoadsTheFirstCandidateOfTheShippedConfig() throws Exception {
    MainActivity activity = Launch.start().get();

    assertEquals(List.of(ENTRY, FALLBACK), activity.urls);
    assertEquals(ENTRY, loaded(activity));
    WebSettings settings = activity.webView.getSettings();
    assertTrue(settings.getJavaScriptEnabled());
    assertTrue(settings.getDomStorageEnabled());
    // The shell appends its own token to the default user agent.
    assertTrue(settings.getUserAgentString().endsWith(" AppShell/2"));
  }

  @Test
  public void candidatesJoinTheEntryPathAndQueryToEachFallbackWithoutDuplicates() {
    String entry = "https://a.example/p/q?x=1&y=2";
    List<String> fallbacks = List.of("https://b.example", "https://a.example", "https://b.example");

    // The entry's path and query are put on each fallback host. a.example repeats the entry's host
    // and the second b.example repeats the first, so both are dropped.
    assertEquals(
        List.of(entry, "https://b.example/p/q?x=1&y=2"),
        new ShellConfig(entry, fallbacks, "").candidateUrls());
    // With an empty entry there are no candidates, whatever the fallbacks are.
    assertEquals(List.of(), new ShellConfig("", fallbacks, "").candidateUrls());
  }

  @Test
  public void mainFrameErrorLoadsTheNextCandidateAfter300ms() throws Exception {
    MainActivity activity = Launch.start().get();

    // A sub-resource error is ignored; only the main-frame error starts the 300 ms delay. So at
    // 299 ms the entry is still loaded, and at 300 ms the fallback is.
    client(activity).onReceivedError(activity.webView, request(ENTRY, false), null);
    client(activity).onReceivedError(activity.webView, request(ENTRY, true), null);
    idle(299);
    assertEquals(ENTRY, loaded(activity));
    idle(1);
    assertEquals(FALLBACK, loaded(activity));
  }

  @Test
  public void serverErrorAndTimeoutFailOverUntilTheLastCandidate() throws Exception {
    MainActivity activity = Launch.start().get();
    WebViewClient client = client(activity);

    // A 404 does not fail over, but a 500 does.
    client.onReceivedHttpError(activity.webView, request(ENTRY, true), response(404));
    idle(300);
    assertEquals(ENTRY, loaded(activity));
    client.onReceivedHttpError(activity.webView, request(ENTRY, true), response(500));
    idle(300);
    assertEquals(FALLBACK, loaded(activity));

    // The last candidate times out: nothing more is loaded.
    idle(6000 + 300);
    assertEquals(2, activity.urlIndex);
    assertEquals(FALLBACK, loaded(activity));
  }

  private static WebResourceResponse response(int status) {
    // An empty HTML body carrying only the status that the client checks.
    return new WebResourceResponse(
        "text/html", "utf-8", status, "Status", null, new ByteArrayInputStream(new byte[0]));
  }

  @Test
  public void aVisibleOrFinishedPageStopsFailover() throws Exception {
    MainActivity activity = Launch.start().get();

    // Once the page is visible, the timeout no longer fails over.
    client(activity).onPageCommitVisible(activity.webView, ENTRY);
    idle(6000 + 300);
    assertEquals(ENTRY, loaded(activity));

    // After onPageFinished, even a main-frame error keeps the page.
    client(activity).onPageFinished(activity.webView, ENTRY);
    client(activity).onReceivedError(activity.webView, request(ENTRY, true), null);
    idle(300);
    assertEquals(ENTRY, loaded(activity));
  }

  @Test
  public void splashShowsTheBundledImageAndHidesWhenThePageFinishes() throws Exception {
    MainActivity activity = Launch.start().get();
    // With no stored override on a fresh start, the splash is the bundled drawable.
    assertEquals(
        R.drawable.splash, shadowOf(activity.splashOverlay.getDrawable()).getCreatedFromResId());

    client(activity).onPageFinished(activity.webView, ENTRY);
    // The overlay is gone within 250 ms of the page finishing.
    idle(250);
    assertEquals(View.GONE, activity.splashOverlay.getVisibility());
  }

  @Test
  public void prefetchedSplashIsShownOnTheNextStart() throws Exception {
    MainActivity activity = Launch.start().get();
    byte[] image;
    try (InputStream in = activity.getResources().openRawResource(R.drawable.splash)) {
      image = in.readAllBytes();
    }
    // Port 0 lets the system pick a free port, which is read back below.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/splash.png", exchange -> {
      exchange.sendResponseHeaders(200, image.length);
      exchange.getResponseBody().write(image);
      exchange.close();
    });
    server.start();
    try {
      String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/splash.png";
      // run() is called directly on the test thread, so the download and rename are finished when
      // it returns.
      new ConfigPrefetchTask(activity, 1, url).run();
    } finally {
      server.stop(0);
    }

    // This is the same name as ConfigPrefetchTask.SPLASH_FILE.
    File stored = new File(activity.getFilesDir(), "splash_override.img");
    assertArrayEquals(image, Files.readAllBytes(stored.toPath()));
    // A second start finds the file and decodes the overlay bitmap from its path.
    MainActivity next = Launch.start().get();
    BitmapDrawable shown = (BitmapDrawable) next.splashOverlay.getDrawable();
    assertEquals(stored.getAbsolutePath(), shadowOf(shown.getBitmap()).getCreatedFromPath());
  }

  @Test
  public void linksToCandidateHostsStayAndOthersGoToAnotherApp() throws Exception {
    MainActivity activity = Launch.start().get();
    WebViewClient client = client(activity);
    ShadowActivity shadow = shadowOf(activity);

    // A link on a candidate host answers false, so the WebView loads it itself and no activity
    // starts.
    assertFalse(client.shouldOverrideUrlLoading(activity.webView, request(FALLBACK + "a?b=1", true)));
    assertNull(shadow.getNextStartedActivity());

    // Another host and a non-web scheme are both taken over and handed out as an ACTION_VIEW
    // intent with the same Uri.
    for (String url : new String[] {"https://other.example.org/x", "tel:123"}) {
      assertTrue(client.shouldOverrideUrlLoading(activity.webView, request(url, true)));
      Intent started = shadow.getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, started.getAction());
      assertEquals(Uri.parse(url), started.getData());
    }
  }

  @Test
  public void pagesGetASignedDeviceProfileOnlyWithAnAndroidId() throws Exception {
    MainActivity activity = Launch.start().get();
    DeviceProfileBridge bridge =
        (DeviceProfileBridge) shadowOf(activity.webView).getJavascriptInterface("LotteryNative");

    // Without an android_id the bridge returns an empty string, not JSON.
    assertEquals("", bridge.getDeviceProfile());

    // Robolectric's settings store lets the test set the id the bridge reads.
    Settings.Secure.putString(activity.getContentResolver(), "android_id", "a1b2c3");
    JSONObject first = new JSONObject(bridge.getDeviceProfile());
    assertEquals("android", first.getString("platform"));
    assertEquals("a1b2c3", first.getString("android_id"));
    assertEquals("com.solrinex.shell", first.getString("pkg"));
    assertEquals("2", first.getString("shell_version"));
    // ts is in seconds; the 5 second window allows for the test's own run time.
    assertTrue(Math.abs(first.getLong("ts") - System.currentTimeMillis() / 1000) < 5);
    assertTrue(first.getString("sign").matches("[0-9a-f]{64}"));

    Settings.Secure.putString(activity.getContentResolver(), "android_id", "d4e5f6");
    JSONObject second = new JSONObject(bridge.getDeviceProfile());
    // install_id stays the same across calls, while the signature changes with the android_id.
    assertEquals(first.getString("install_id"), second.getString("install_id"));
    assertNotEquals(first.getString("sign"), second.getString("sign"));
  }

  /** Plays the host's WebView provider, which Robolectric lacks, for the chooser's result. */
  @Implements(WebChromeClient.FileChooserParams.class)
  public static class ShadowFileChooserParams {
    @Implementation
    protected static Uri[] parseResult(int resultCode, Intent data) {
      // An OK result with data gives a one-element array of its Uri; anything else gives null.
      return resultCode == Activity.RESULT_OK && data != null ? new Uri[] {data.getData()} : null;
    }
  }

  /**
   * Fixed chooser parameters: open one file of any type through ACTION_GET_CONTENT.
   */
  private static final WebChromeClient.FileChooserParams CHOOSER =
      new WebChromeClient.FileChooserParams() {
        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return new String[] {"*/*"}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        @Override public Intent createIntent() {
          return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
        }
      };

  @Test
  @Config(shadows = ShadowFileChooserParams.class)
  public void fileChooserResultReachesTheLatestCallbackOnce() throws Exception {
    MainActivity activity = Launch.start().get();
    WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
    List<Object> first = new ArrayList<>();
    List<Object> second = new ArrayList<>();

    assertTrue(chrome.onShowFileChooser(activity.webView, (ValueCallback) first::add, CHOOSER));
    // Opening a second chooser answers the first callback with null before the new request takes
    // over.
    assertTrue(chrome.onShowFileChooser(activity.webView, (ValueCallback) second::add, CHOOSER));
    assertEquals(java.util.Collections.singletonList(null), first);

    ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
    // The chooser is started for a result under request code 10001.
    assertEquals(10001, request.requestCode);
    Intent picked = new Intent().setData(Uri.parse("content://files/1"));
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, picked);
    // The same result delivered twice reaches the second callback only once, since the callback is
    // dropped after its first answer.
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, picked);
    assertEquals(1, second.size());
    assertArrayEquals(new Uri[] {picked.getData()}, (Uri[]) second.get(0));
  }

  private static void pressBack(Activity activity) {
    // Both events are needed, because Activity treats back as pressed on the key up that follows a
    // tracked key down.
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
  }

  @Test
  public void backGoesBackInHistoryElseMovesTheTaskToBack() throws Exception {
    MainActivity activity = Launch.start().get();

    shadowOf(activity.webView).setCanGoBack(true);
    pressBack(activity);
    // With history, the WebView goes back and the task stays in front.
    assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
    assertFalse(shadowOf(activity).isTaskMovedToBack());

    shadowOf(activity.webView).setCanGoBack(false);
    pressBack(activity);
    // Without history, goBack is not called again; the task moves to the back and the activity
    // does not finish.
    assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
    assertTrue(shadowOf(activity).isTaskMovedToBack());
    assertFalse(activity.isFinishing());
  }

  @Test
  public void closeStopsTheTimeoutTheExecutorAndTheWebView() throws Exception {
    ActivityController<MainActivity> controller = Launch.start();
    MainActivity activity = controller.get();

    // Runs the full teardown before any time passes.
    controller.pause().stop().destroy();
    idle(6000 + 300);
    // urlIndex is still 0 after the timeout would have fired, which shows the timeout was removed.
    assertEquals(0, activity.urlIndex);
    assertTrue(activity.executor.isShutdown());
    assertTrue(shadowOf(activity.webView).wasDestroyCalled());
  }
}
