package text;

/**
 * Declares no members; everything comes through StringsJvm.
 */
public abstract class StringsCore
        extends StringsJvm {
}
