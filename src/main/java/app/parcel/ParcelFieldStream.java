/*
 * Writes and reads tagged fields in a Parcel, each stored as a size int, a key int and then the
 * payload. When writing, beginField opens a field and patches the previous field's size once the
 * next one starts. When reading, seekField hops from header to header using the stored sizes until
 * it reaches the key. createChild gives the current field's payload its own bounded stream, which
 * shares the key, value and child caches of this one.
 */
package app.parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import cache.CacheMap;

public final class ParcelFieldStream extends FieldStream {

  public final String indent;
  public final Parcel parcel;
  public final int startPosition;
  public final int endPosition;
  /**
   * Tag of the last header read by seekField; -1 until the first read.
   */
  public int currentTag = -1;
  /**
   * Offset of the next unread header, so it runs ahead of the parcel's data position after a seek.
   */
  public int position;
  /**
   * Maps each key opened by beginField to the offset of its size slot, used to patch that slot
   * later.
   */
  public final SparseIntArray offsets = new SparseIntArray();

  /**
   * Key of the field currently being written, or -1 when none is open yet.
   */
  public int currentKey = -1;

  public ParcelFieldStream(Parcel parcel) {
    this(
        parcel,
        parcel.dataPosition(),
        parcel.dataSize(),
        "",
        new CacheMap(),
        new CacheMap(),
        new CacheMap());
  }

  public ParcelFieldStream(
      Parcel parcel,
      int startPosition,
      int endPosition,
      String indent,
      CacheMap keys,
      CacheMap values,
      CacheMap children) {
    super(keys, values, children);
    this.parcel = parcel;
    this.indent = indent;
    this.position = this.startPosition = startPosition;
    this.endPosition = endPosition;
  }

  @Override
  public final ParcelFieldStream createChild() {
    Parcel parcel = this.parcel;
    int pos = parcel.dataPosition();
    int end = this.position;
    if (end == this.startPosition) {
      end = this.endPosition;
    }

    String childIndent = this.indent + "  ";

    return new ParcelFieldStream(parcel, pos, end, childIndent, this.keys, this.values, this.children);
  }

  @Override
  public final boolean seekField(int key) {

    boolean found = false;

    while (this.position < this.endPosition) {

      if (this.currentTag == key) {
        found = true;
        break;
      }

      if (String.valueOf(this.currentTag).compareTo(String.valueOf(key)) > 0) {
        break;
      }

      // The stored size counts the 8 header bytes as well as the payload, so adding it to the
      // header offset lands on the next header.
      int myPosition = this.position;

      Parcel parcel = this.parcel;

      parcel.setDataPosition(myPosition);

      int fieldSize = parcel.readInt();

      this.currentTag = parcel.readInt();

      this.position += fieldSize;
    }

    // The last field read may be the requested one even when the end is reached
    return found || this.currentTag == key;
  }

  @Override
  public final void beginField(int key) {

    int myKey = this.currentKey;

    SparseIntArray offsets = this.offsets;

    Parcel parcel = this.parcel;

    // The open field's size is only known once the next one begins, so it is written back into its
    // placeholder and the write position is restored.
    if (myKey >= 0) {

      int myOffset = offsets.get(myKey);

      int myPos = parcel.dataPosition();

      parcel.setDataPosition(myOffset);
      // For a field opened at 200 whose payload ends at 236, the value 36 is written at 200.
      parcel.writeInt(myPos - myOffset);
      parcel.setDataPosition(myPos);
    }

    this.currentKey = key;

    int pos = parcel.dataPosition();

    offsets.put(key, pos);

    // Placeholder size that the next beginField overwrites.
    parcel.writeInt(0);
    parcel.writeInt(key);
  }
}
