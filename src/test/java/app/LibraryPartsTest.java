/*
 * Exercises library pieces under Robolectric: back handling against a fragment manager's back
 * stack, keyed fields written into and read back from one Parcel, WindowInsets builders, and
 * string trimming and dot searching.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Insets;
import android.os.Parcel;
import android.view.WindowInsets;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentManager;

import app.insets.InsetsBuilderHelper;
import app.parcel.ParcelFieldStream;
import app.shell.BackPressHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import text.StringHelpers;

/** The library parts: the fragment back handler, parcel fields, insets builders, text helpers. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

  @Test
  public void fragmentBackPopsTheTopEntryOrGoesToTheDispatcher() {
    FragmentManager manager = new FragmentManager();
    manager.backStack.add(new BackStackRecord());
    manager.backStack.add(new BackStackRecord());
    BackStackRecord bottom = manager.backStack.get(0);
    // With the back callback enabled the handler pops: the newest record goes, the bottom one
    // stays, and the dispatcher is not reached.
    manager.backCallback.enabled = true;
    boolean[] dispatched = {false};
    manager.backDispatcher.fallback = () -> dispatched[0] = true;
    BackPressHandler handler = new BackPressHandler(manager);

    handler.onBackPressed();
    assertEquals(1, manager.backStack.size());
    assertEquals(bottom, manager.backStack.get(0));
    assertFalse(dispatched[0]);

    // With the callback disabled, the handler leaves the stack alone and passes the press to the
    // dispatcher's fallback.
    manager.backCallback.enabled = false;
    handler.onBackPressed();
    assertEquals(1, manager.backStack.size());
    assertTrue(dispatched[0]);
  }

  @Test
  public void parcelFieldsAreFoundByKeyAndNestedPartsReadByAChild() {
    Parcel parcel = Parcel.obtain();
    ParcelFieldStream writer = new ParcelFieldStream(parcel);
    writer.beginField(1);
    parcel.writeInt(11);
    writer.beginField(2);
    // The child starts inside field 2, so keys 1 and 3 below belong to the nested part, not to the
    // outer stream.
    ParcelFieldStream nested = writer.createChild();
    nested.beginField(1);
    parcel.writeInt(21);
    nested.beginField(3);
    parcel.writeInt(23);
    // Beginning field 4 on the outer writer ends field 2, with the whole nested part inside it.
    writer.beginField(4);
    parcel.writeInt(14);
    parcel.setDataPosition(0);

    ParcelFieldStream reader = new ParcelFieldStream(parcel);
    assertTrue(reader.seekField(2));
    ParcelFieldStream child = reader.createChild();
    // A miss for key 2 still lets key 3 be found after it, and the int read next is that field's
    // value.
    assertFalse(child.seekField(2));
    assertTrue(child.seekField(3));
    assertEquals(23, parcel.readInt());
    // The outer reader does not see the nested key 3, yet it still finds key 4 beyond the nested
    // part.
    assertFalse(reader.seekField(3));
    assertTrue(reader.seekField(4));
    assertEquals(14, parcel.readInt());

    parcel.setDataPosition(0);
    ParcelFieldStream again = new ParcelFieldStream(parcel);
    assertTrue(again.seekField(1));
    assertEquals(11, parcel.readInt());
    parcel.recycle();
  }

  @Test
  public void insetsBuildersCarrySystemAndStableInsets() {
    Insets system = Insets.of(1, 2, 3, 4);
    Insets stable = Insets.of(5, 6, 7, 8);
    WindowInsets.Builder builder = InsetsBuilderHelper.newInsetsBuilder();
    InsetsBuilderHelper.setSystemInsets(builder, system);

    // A builder made from built insets keeps their system insets while stable insets are added.
    WindowInsets.Builder from = InsetsBuilderHelper.newInsetsBuilderFrom(builder.build());
    InsetsBuilderHelper.setStableInsets(from, stable);
    WindowInsets built = from.build();
    assertEquals(system, built.getSystemWindowInsets());
    assertEquals(stable, built.getStableInsets());
  }

  @Test
  public void textHelpers() {
    // Both ends lose plain and no-break spaces, tab, figure space and newline, while the inner
    // space stays.
    assertEquals("a b", StringHelpers.trimWhitespace(" \u00a0\ta b\u2007\n").toString());
    assertEquals("", StringHelpers.trimWhitespace(" \u00a0 ").toString());

    // Searching forward from 2 finds the dot at 3. With true, start -4 expects 1, and start 9 past
    // the end of "abc." expects -1.
    assertEquals(3, StringHelpers.indexOfDot("a.b.c", 2, false));
    assertEquals(1, StringHelpers.indexOfDot("a.b.c", -4, true));
    assertEquals(-1, StringHelpers.indexOfDot("abc.", 9, true));
    assertEquals(2, StringHelpers.indexOfDot(new StringBuilder("ab.c"), 0, false));
    assertEquals(-1, StringHelpers.indexOfDot(new StringBuilder("abc"), 0, true));

    assertEquals("c", StringHelpers.substringAfterLastDot("a.b.c"));
    // With no dot the whole string comes back; a trailing dot gives the empty string.
    assertEquals("abc", StringHelpers.substringAfterLastDot("abc"));
    assertEquals("", StringHelpers.substringAfterLastDot("a."));
  }
}
