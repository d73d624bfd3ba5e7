package text;

/**
 * Declares no members; everything comes through StringsBase.
 */
public abstract class StringsJvm    /* intentionally empty */
        extends StringsBase {
}
