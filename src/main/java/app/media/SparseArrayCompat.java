/*
 * Maps int keys to values in two parallel arrays. Entries whose value is the DELETED sentinel are
 * dropped lazily: whenever the garbage flag is set, size, keyAt and valueAt first run gc, so their
 * indexes count only live entries.
 */
package app.media;

public class SparseArrayCompat<E> implements Cloneable {
 private static final Object DELETED = new Object();
 private boolean garbage = false;
 private int[] keys;
 private Object[] values;
 private int count;

 @Override
 public Object clone() {
  return copy();
 }

 public SparseArrayCompat(int initialCapacity) {
  // A capacity of 0 shares the empty arrays; any other capacity is passed through
  // ContainerHelpers.idealIntArraySize first.
  if (initialCapacity == 0) {
   keys = ContainerHelpers.EMPTY_INTS;
   values = ContainerHelpers.EMPTY_OBJECTS;
  } else {
   initialCapacity = ContainerHelpers.idealIntArraySize(initialCapacity);
   keys = new int[initialCapacity];
   values = new Object[initialCapacity];
  }
  count = 0;
 }

 public SparseArrayCompat() {
  this(10);
 }

 public SparseArrayCompat<E> copy() {
  SparseArrayCompat clone = null;
  try {
   clone = (SparseArrayCompat) super.clone();
   // Both arrays are cloned, so the copy's slots are independent of the original's, while the
   // stored values themselves are shared. copy returns null if cloning throws.
   clone.keys = keys.clone();
   clone.values = values.clone();
  } catch (CloneNotSupportedException cnse) {
  }
  return clone;
 }

 // Compacts the arrays by dropping entries marked as deleted.
 private void gc() {
  int n = count;
  // o is the next write slot: live entries slide down over deleted ones in their original order,
  // and each vacated slot is nulled.
  int o = 0;
  int[] keys = this.keys;
  Object[] values = this.values;
  for (int i = 0; i < n; i++) {
   Object val = values[i];
   if (val != DELETED) {
    if (i != o) {
     keys[o] = keys[i];
     values[o] = val;
     values[i] = null;
    }
    o++;
   }
  }
  garbage = false;
  count = o;
 }

 public int size() {
  if (garbage) {
   gc();
  }
  return count;
 }

 public int keyAt(int index) {
  if (garbage) {
   gc();
  }
  return keys[index];
 }

 public E valueAt(int index) {
  if (garbage) {
   gc();
  }
  return (E) values[index];
 }

 public void clear() {
  int n = count;
  Object[] values = this.values;
  for (int i = 0; i < n; i++) {
   // Values are nulled so they can be collected; keys and capacity stay as they are.
   values[i] = null;
  }
  count = 0;
  garbage = false;
 }

 @Override
 public String toString() {
  if (size() <= 0) {
   return "{}";
  }

  // The size() call above has already compacted, so count and these indexes cover only live
  // entries.
  StringBuilder buffer = new StringBuilder(this.count * 28);
  buffer.append('{');
  for (int i=0; i<this.count; i++) {
   if (i > 0) {
    buffer.append(", ");
   }
   int key = this.keyAt(i);
   buffer.append(key);
   buffer.append('=');
   E value = this.valueAt(i);
   if (value != this) {
    buffer.append(value);
   } else {
    buffer.append("(this Map)");
   }
  }
  buffer.append('}');
  return buffer.toString();
 }
}
