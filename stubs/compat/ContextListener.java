package compat;

/** Stand-in for androidx's context-available listener, as the activity registers it. */
public final class ContextListener {

  /**
   * Only the owner is kept; unlike androidx's listener, there is no onContextAvailable to call.
   */
  public final Object owner;

  public ContextListener(Object owner) {
    this.owner = owner;
  }
}
