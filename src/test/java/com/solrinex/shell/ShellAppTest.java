package com.solrinex.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's jobs, each from the start as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class ShellAppTest {

  @Test
  public void startLoadsTheFirstCandidateOfTheShippedConfig() throws Exception {
    MainActivity activity = Launch.start().get();

    assertEquals(
        java.util.List.of("https://www.example.com/", "https://www.example.net/"), activity.urls);
    assertEquals("https://www.example.com/", shadowOf(activity.webView).getLastLoadedUrl());
    WebSettings settings = activity.webView.getSettings();
    assertTrue(settings.getJavaScriptEnabled());
    assertTrue(settings.getDomStorageEnabled());
    assertTrue(settings.getUserAgentString().endsWith(" AppShell/2"));
  }
}
