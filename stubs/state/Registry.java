package state;

import java.util.LinkedHashMap;

/** Stand-in for androidx's saved-state registry: providers by key. */
public final class Registry {

  public final LinkedHashMap<String, ProviderFactory> providers = new LinkedHashMap<>();

  public final void registerProvider(String key, ProviderFactory provider) {
    // A second provider for the same key replaces the first here, whereas androidx's registry
    // throws.
    providers.put(key, provider);
  }
}
