/*
 * A writer calls beginField before each value and a reader calls seekField, then reads at the
 * current position; createChild gives a stream for a nested part. The three maps come from the
 * subclass and are only stored here.
 */
package app.parcel;

import cache.CacheMap;

/**
 * A stream of fields, each tagged with an int key, that a writer begins one after another and a
 * reader seeks by key.
 */
public abstract class FieldStream {

  public final CacheMap keys;
  public final CacheMap values;
  public final CacheMap children;

  protected FieldStream(CacheMap keys, CacheMap values, CacheMap children) {
    this.keys = keys;
    this.values = values;
    this.children = children;
  }

  /** A stream over the nested part that starts at the current position. */
  public abstract FieldStream createChild();

  /** Moves to the field with this key; true when it is there. */
  public abstract boolean seekField(int key);

  /** Ends the field being written, if any, and starts the one with this key. */
  public abstract void beginField(int key);
}
