/*
 * Adds no members; subclasses inherit everything from CloseHelpers.
 */
package text;

import util.CloseHelpers;

public abstract class StringsBase    /* intentionally empty */
        extends CloseHelpers {
}
