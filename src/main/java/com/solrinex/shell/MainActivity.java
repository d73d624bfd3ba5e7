/*
 * Hosts a full-screen WebView under a splash image and tries a list of candidate URLs read from a
 * bundled JSON config. onCreate loads the config, stacks the WebView and splash in one
 * FrameLayout, picks a cached or built-in splash image, configures the WebView and its helpers,
 * queues a background splash fetch and loads index zero. loadUrlAt arms a 6000 ms timeout for each
 * load, and advanceUrl moves urlIndex forward and schedules another attempt 300 ms later until the
 * list runs out or finished is set. Fields are public, and every helper is built with this
 * activity, so urlIndex, loading and fileChooserCallback are reachable from them.
 */
package com.solrinex.shell;

import util.CloseHelpers;

import state.ProviderFactory;

import app.shell.ActivityAction;
import app.shell.BackPressHandler;
import app.shell.DeviceProfileBridge;
import app.shell.ShellConfig;
import app.shell.ShellWebChromeClient;
import app.shell.ShellWebViewClient;

import result.LoadFailure;

import collections.EmptyValues;

import task.ConfigPrefetchTask;

import compat.ContextListener;
import compat.ShellActivityBase;

import text.Charsets;
import text.StringHelpers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MainActivity
    extends ShellActivityBase {

    /* ── constants ── */
    public static final int INITIAL_INDEX = 0;

    /* ── core fields ── */
    public WebView    webView;
    public ImageView  splashOverlay;
    public ShellConfig config;
    /**
     * Starts as the shared empty list rather than null, so size checks are valid before onCreate
     * replaces it with config.candidateUrls().
     */
    public List<String> urls  = EmptyValues.list;
    /**
     * Only advanceUrl moves this, and it is compared against urls.size() before any follow-up
     * attempt is scheduled.
     */
    public int              urlIndex = INITIAL_INDEX;
    /**
     * Cleared at the start of every loadUrlAt; nothing in this class sets it to true.
     */
    public boolean          loading  = false;
    /**
     * Holds the WebView's pending file-chooser callback until onActivityResult consumes it.
     */
    public ValueCallback fileChooserCallback;

    /* ── 状态与后台执行器 ── */
    public final AtomicBoolean finished  = new AtomicBoolean(false);
    /**
     * A single worker runs background tasks one at a time off the main thread; onDestroy shuts it
     * down.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /* ── URL 加载超时 ── */
    public final ActivityAction timeoutTask = new ActivityAction(this, 0);

    /**
     * The provider and context listener are registered in the constructor, so they exist before
     * any lifecycle callback runs.
     */
    public MainActivity() {
        stateController.registry.registerProvider("androidx:appcompat", new ProviderFactory(this));
        addContextListener(new ContextListener(this));
    }

    /* ── onCreate ── */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Theme_AppWebShell);
        // loadConfig never throws an Exception; on a read or parse failure it returns an empty
        // config, so urls may be empty.
        config  = loadConfig();
        urls    = config.candidateUrls();

        FrameLayout root = new FrameLayout(this);
        webView       = new WebView(this);
        splashOverlay = new ImageView(this);
        splashOverlay.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // 开屏遮罩的黑色底色
        splashOverlay.setBackgroundColor(Color.BLACK);

        root.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added after the WebView so the splash sits on top. Both fill the root.
        root.addView(splashOverlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(root);

        // 开屏：优先读本地缓存，本地没有用 drawable 默认图
        File cachedSplash = new File(getFilesDir(), ConfigPrefetchTask.SPLASH_FILE);
        boolean splashSet = false;
        if (cachedSplash.exists()) {
            Object obj;
            try {
                // decodeFile yields null for an unreadable image, and any Throwable becomes a
                // LoadFailure, which also maps to null, so a corrupt cache falls back to the
                // drawable.
                obj = BitmapFactory.decodeFile(cachedSplash.getAbsolutePath());
            } catch (Throwable t) {
                obj = new LoadFailure(t);
            }
            Bitmap bm = (Bitmap)(obj instanceof LoadFailure ? null : obj);
            if (bm != null) {
                splashOverlay.setImageBitmap(bm);
                splashSet = true;
            }
        }
        if (!splashSet) {
            splashOverlay.setImageResource(R.drawable.splash);
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // HTTPS pages may not load HTTP subresources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setUserAgentString(settings.getUserAgentString() + " AppShell/2");
        settings.setTextZoom(100);

        // Page scripts reach the bridge as a global object under the given name.
        webView.addJavascriptInterface(new DeviceProfileBridge(this), "LotteryNative");
        webView.setWebViewClient(new ShellWebViewClient(this));
        webView.setWebChromeClient(new ShellWebChromeClient(this));
        BackPress.attach(this, new BackPressHandler(this));

        // 后台拉取远程开屏资源（不阻塞加载）
        String remoteUrl = config.splashRemoteUrl;
        // loadConfig trims the value and yields an empty string for a missing key, so this only
        // fetches for a non-empty https address; the fetch runs on the executor while the page
        // loads.
        if (!remoteUrl.isEmpty() && remoteUrl.startsWith("https://")) {
            executor.execute(new ConfigPrefetchTask(this, 1, remoteUrl));
        }

        // 只有 urls 非空才 loadUrlAt(INITIAL_INDEX)
        // 否则黑屏占位，防止 urls.get(0) 越界
        if (urls.isEmpty()) {
            webView.loadData("<html><body style='background:#000'></body></html>", "text/html", "utf-8");
        } else {
            loadUrlAt(INITIAL_INDEX);
        }
    }

    @Override
    public final void onDestroy() {
        // 先停 timeout 与 executor，再销毁 WebView
        webView.removeCallbacks(timeoutTask);
        executor.shutdown();
        webView.destroy();
        super.onDestroy();
    }

    /* ── 文件选择回调 ── */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes get only the super handling.
        if (requestCode == ShellWebChromeClient.RC_FILE_CHOOSER) {
            ValueCallback cb = fileChooserCallback;
            if (cb != null) {
                // Cleared before delivering so a repeated result cannot invoke the same callback
                // twice; parseResult gives null on cancel, which tells the WebView nothing was
                // chosen.
                fileChooserCallback = null;
                cb.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            }
            return;
        }
    }

    private ShellConfig loadConfig() {
        try {
            InputStream is = getAssets().open("shell-config.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, Charsets.UTF_8), 8192);
            String json;
            try {
                StringWriter writer = new StringWriter();
                char[] buf = new char[8192];
                while (true) {
                    int n = reader.read(buf);
                    if (n < 0) break;
                    writer.write(buf, 0, n);
                }
                json = writer.toString();
            } catch (Throwable t) {
                CloseHelpers.closeFinally(reader, t);
                throw t;
            }
            CloseHelpers.closeFinally(reader, null);
            JSONObject o = new JSONObject(json);
            ArrayList<String> fallbacks = new ArrayList<>();
            JSONArray arr = o.optJSONArray("fallback_domains");
            if (arr != null) {
                for (int i = 0; i < arr.length(); ++i) {
                    String item = StringHelpers.trimWhitespace(arr.optString(i)).toString();
                    // 去掉末尾的 '/'
                    char[] charArray = new char[]{'/'};
                    int index = item.length() - 1;
                    CharSequence withoutSlashes = "";
                    if (index >= 0) {
                        while (true) {
                            int previous = index - 1;
                            char element = item.charAt(index);
                            int i2 = 0;
                            while (true) {
                                if (i2 >= charArray.length) {
                                    i2 = -1;
                                    break;
                                }
                                if (element == charArray[i2]) {
                                    break;
                                }
                                ++i2;
                            }
                            if (i2 < 0) {
                                withoutSlashes = item.subSequence(0, index + 1);
                                break;
                            }
                            // Every char was a slash, so withoutSlashes stays empty and the entry
                            // is dropped; an empty item skips the loop the same way.
                            if (previous < 0) {
                                break;
                            }
                            index = previous;
                        }
                    }
                    String trimmed = withoutSlashes.toString();
                    boolean valid = trimmed.startsWith("https://") || trimmed.startsWith("http://");
                    if (valid) {
                        fallbacks.add(trimmed);
                    }
                }
            }
            String entryUrl = StringHelpers.trimWhitespace(o.optString("entry_url")).toString();
            String splashUrl = StringHelpers.trimWhitespace(o.optString("splash_remote_url")).toString();
            return new ShellConfig(entryUrl, fallbacks, splashUrl);
        } catch (Exception e) {
            // 读取或解析失败时回退空配置
            return new ShellConfig("", EmptyValues.list, "");
        }
    }

    /**
     * idx must be within urls or get throws. Each call cancels any pending timeout and arms a
     * fresh 6000 ms one, so at most one is pending.
     */
    public final void loadUrlAt(int idx) {
        loading = false;
        // 先移除旧 timeoutTask，再重新计时
        webView.removeCallbacks(timeoutTask);
        webView.loadUrl(urls.get(idx));
        webView.postDelayed(timeoutTask, 6000);
    }

    // 切换到下一个候选 URL
    public final void advanceUrl() {
        // Once finished is set, no further failover happens.
        if (finished.get()) return;
        // Cancels the timeout of the URL being abandoned so it cannot fire later.
        webView.removeCallbacks(timeoutTask);
        urlIndex++;
        // With three URLs and urlIndex at 2, it becomes 3, fails this check and nothing is
        // scheduled; later calls keep incrementing without loading.
        if (urlIndex < urls.size()) {
            webView.postDelayed(new ActivityAction(this, 2), 300);
        }
    }

}
