/*
 * Starts the activity the way the launcher would, so the tests run the manifest's own entry point.
 */
package com.solrinex.shell;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as the launcher would and prints the URL its WebView was given. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

  /** Builds the manifest's MAIN/LAUNCHER activity from the launch intent and sets it up. */
  public static ActivityController<MainActivity> start() throws ClassNotFoundException {
    Context context = RuntimeEnvironment.getApplication();
    // Resolves the MAIN/LAUNCHER activity from the manifest that Robolectric loads.
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    Class<? extends MainActivity> type =
        Class.forName(intent.getComponent().getClassName()).asSubclass(MainActivity.class);
    // setup() runs create, start, postCreate and resume and makes the activity visible, so the
    // first page load has already been requested on return.
    return Robolectric.buildActivity((Class<MainActivity>) type, intent).setup();
  }

  @Test
  public void launch() throws Exception {
    System.out.println(shadowOf(start().get().webView).getLastLoadedUrl());
  }
}
