package callback;

/** Stand-in for the androidx callback told when a back callback's enabled state changes. */
public interface ParentCallback {
}
