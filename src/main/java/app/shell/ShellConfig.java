/*
 * Immutable configuration for the shell: an entry URL, fallback domains and a remote splash URL,
 * compared by value. candidateUrls turns them into the ordered list of URLs to try, which the
 * WebView client also uses to decide which hosts stay inside the WebView.
 */
package app.shell;

import collections.Capacity;
import collections.EmptyValues;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

public final class ShellConfig {

  /** Primary URL entry point. */
  public final String entryUrl;

  /** Ordered list of fallback domains; each gets the entry URL's path and query appended. */
  public final List<String> fallbackDomains;

  /** The URL to load remote splash */
  public final String splashRemoteUrl;

  public ShellConfig(String entryUrl, List<String> fallbackDomains, String splashRemoteUrl) {
    this.entryUrl = entryUrl;
    this.fallbackDomains = fallbackDomains;
    this.splashRemoteUrl = splashRemoteUrl;
  }

  /** URLs to attempt in order. Entry URL first, then each fallback domain with entry path, deduplicated. */
  public final List<String> candidateUrls() {
    // An empty entry URL disables every candidate, the fallbacks included.
    if (entryUrl.length() == 0) {
      return EmptyValues.list;
    }

    // A LinkedHashSet keeps insertion order, so the entry URL stays first, and drops a fallback
    // that produces the same URL.
    LinkedHashSet<String> urls = new LinkedHashSet<>(Capacity.forSize(1));
    urls.add(entryUrl);

    String pathAndQuery;
    try {
      URI uri = new URI(entryUrl);
      String rawPath = uri.getRawPath();
      if (rawPath == null) {
        rawPath = "";
      }
      String rawQuery = uri.getRawQuery();
      pathAndQuery = rawPath.concat(rawQuery == null ? "" : "?".concat(rawQuery));
    } catch (Throwable e) {
      // An unparsable entry URL leaves the fallbacks as bare domains.
      pathAndQuery = "";
    }

    for (String domain : fallbackDomains) {
      urls.add(domain + pathAndQuery);
    }

    switch (urls.size()) {
      case 0:
        return EmptyValues.list;
      case 1:
        // A single URL is returned as an immutable singleton list, while several are returned in a
        // new ArrayList.
        return Collections.singletonList(urls.iterator().next());
      default:
        return new ArrayList<>(urls);
    }
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof ShellConfig)) {
      return false;
    }
    ShellConfig other = (ShellConfig) o;
    if (!Objects.equals(entryUrl, other.entryUrl)) {
      return false;
    }
    if (!Objects.equals(fallbackDomains, other.fallbackDomains)) {
      return false;
    }
    if (!Objects.equals(splashRemoteUrl, other.splashRemoteUrl)) {
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    // Combines the three field hashes with a multiplier of 31, matching the fields compared in
    // equals.
    int result = entryUrl.hashCode() * 31;
    result = (fallbackDomains.hashCode() + result) * 31;
    return splashRemoteUrl.hashCode() + result;
  }

  @Override
  public final String toString() {
    return "ShellConfig(entryUrl=" + entryUrl + ", fallbackDomains=" + fallbackDomains + ", splashRemoteUrl=" + splashRemoteUrl + ")";
  }
}
