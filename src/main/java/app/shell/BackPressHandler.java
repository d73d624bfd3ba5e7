package app.shell;

import android.webkit.WebView;

import androidx.fragment.app.o_2;

import callback.ParentCallback;

import com.solrinex.shell.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BackPressHandler {

  public ParentCallback parent;

  public final CopyOnWriteArrayList callbacks;
  public boolean enabled;
  public int mode;
  public Object owner;

  public BackPressHandler(o_2 manager) {
    this(false);

    this.mode = 1;
    this.owner = manager;
  }

  public final void onBackPressed() {
    switch (this.mode) {
      case 0:
        MainActivity activity = (MainActivity) this.owner;

        WebView webView = activity.webView;

        if (webView.canGoBack()) {
          WebView navWebView = activity.webView;

          navWebView.goBack();
        } else {
          activity.moveTaskToBack(true);
        }

        return;
      default:
        o_2 manager = (o_2) this.owner;

        manager.f(true);

        if (manager.g.a) {
          manager.f(false);
          manager.e(true);

          ArrayList transactions = manager.B;
          ArrayList isPop = manager.C;


          ArrayList stack = manager.d;

          int start = (stack == null || stack.isEmpty()) ? -1 : manager.d.size() - 1;

          if (start >= 0) {

            for (int index = manager.d.size() - 1; index >= start; index--) {
              transactions.add((androidx.fragment.app.a_2) manager.d.remove(index));

              isPop.add(Boolean.TRUE);
            }

            manager.b = true;

            try {
                manager.j(manager.B, manager.C);
            } finally {
                manager.a();
            }
          }

          manager.k();

          ((HashMap) manager.c.b).values().removeAll(Collections.singleton(null));
        } else {
          manager.f.b();
        }

        return;
    }

  }

  public BackPressHandler(MainActivity activity) {
    this(true);

    this.mode = 0;

    this.owner = activity;
  }

  public BackPressHandler(boolean enabled) {
    this.enabled = enabled;

    this.callbacks = new CopyOnWriteArrayList();
  }
}
