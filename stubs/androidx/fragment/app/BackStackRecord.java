package androidx.fragment.app;

/** Stand-in for androidx's back-stack record: one entry on a fragment manager's back stack. */
public final class BackStackRecord {
}
