package state;

/** Stand-in for androidx's saved-state provider, as the activity registers it. */
public final class ProviderFactory {

  /**
   * This holds only the owner and has no saveState, unlike androidx's provider.
   */
  public final Object owner;

  public ProviderFactory(Object owner) {
    this.owner = owner;
  }
}
