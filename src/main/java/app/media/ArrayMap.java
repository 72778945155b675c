/*
 * Maps keys to values in two parallel arrays: hashes holds each key's hash in ascending order, and
 * array holds the matching key and value side by side at slots 2i and 2i+1. Lookups binary-search
 * the hash, then scan neighbours with the same hash for an equal key; a null key is stored under
 * hash 0. put and removeAt keep both arrays sorted by shifting entries, and grow or shrink them as
 * needed. Backing arrays of capacity 4 and 8 are recycled through static pools that every instance
 * shares, guarded by a lock on ArrayMapLock.class.
 */
package app.media;

import java.util.Map;

public class ArrayMap<K, V> {
    // Recycled backing arrays for maps of capacity 4 and 8.
    static Object[] pool4;
    /**
     * A pooled array links to the next pooled array through slot 0 and carries its own hashes
     * array in slot 1; this count caps each pool at 10 arrays.
     */
    static int poolSize4;

    static Object[] pool8;
    static int poolSize8;

    /**
     * Its length is the capacity; only the first count slots are live, and they stay sorted so
     * binary search works.
     */
    int[] hashes;
    /**
     * Entry i uses slots 2i and 2i+1, so this array is always twice the length of hashes.
     */
    public Object[] array;
    int count;

    public ArrayMap() {
        // Starts on the shared empty arrays; the first put grows them to capacity 4.
        this.hashes = ContainerHelpers.EMPTY_INTS;
        this.array = ContainerHelpers.EMPTY_OBJECTS;
        this.count = 0;
    }

    // Returns the index of the key, or the complement of its insertion point.
    final int indexOfKey(Object key, int hash) {
        int index = -1;
        int i = this.count;
        if (i != 0) {
            index = ContainerHelpers.binarySearch(this.hashes, i, hash);
            // A hash match alone is not enough because different keys can share a hash, so when
            // the found slot holds another key the runs of equal hashes above and below it are
            // scanned.
            if (index >= 0 && !key.equals(this.array[index << 1])) {
                int end;
                for (end = index + 1; end < i && this.hashes[end] == hash; end++) {
                    if (key.equals(this.array[end << 1])) {
                        return end;
                    }
                }
                for (int i2 = index - 1; i2 >= 0 && this.hashes[i2] == hash; i2--) {
                    if (key.equals(this.array[i2 << 1])) {
                        return i2;
                    }
                }
                // The complement of end places a new key just past the run of equal hashes,
                // keeping hashes sorted. Example: hashes [3,7,7,9] and a new key with hash 7 found
                // at slot 1 or 2 with no match gives end 3 and returns ~3, which is -4.
                return ~end;
            }
        }
        // When the hash itself is absent, the search result passes through unchanged; an empty map
        // gives -1, whose complement is insertion point 0.
        return index;
    }

    /**
     * Same search as indexOfKey with hash 0, but the slot is matched by identity with null, since
     * put stores null keys under hash 0.
     */
    final int indexOfNullKey() {
        int index = -1;
        int i = this.count;
        if (i != 0) {
            index = ContainerHelpers.binarySearch(this.hashes, i, 0);
            if (index >= 0 && null != this.array[index << 1]) {
                int end;
                for (end = index + 1; end < i && this.hashes[end] == 0; end++) {
                    if (null == this.array[end << 1]) {
                        return end;
                    }
                }
                for (int i2 = index - 1; i2 >= 0 && this.hashes[i2] == 0; i2--) {
                    if (null == this.array[i2 << 1]) {
                        return i2;
                    }
                }
                return ~end;
            }
        }
        return index;
    }

    /**
     * Takes an array pair of capacity 4 or 8 from its pool when one is there, otherwise allocates
     * fresh arrays; any other size always allocates. The current arrays are replaced, not freed,
     * so callers must keep references to them to copy from.
     */
    final void allocArrays(int size) {
        if (size == 8) {
            synchronized (ArrayMapLock.class) {
                if (pool8 != null) {
                    Object[] array2 = pool8;
                    this.array = array2;
                    pool8 = (Object[]) array2[0];
                    this.hashes = (int[]) array2[1];
                    // Slots 0 and 1 held the pool link and the hashes array; clearing them hands
                    // out an array whose slots are all null.
                    array2[1] = null;
                    array2[0] = null;
                    poolSize8--;
                    return;
                }
            }
        } else if (size == 4) {
            synchronized (ArrayMapLock.class) {
                if (pool4 != null) {
                    Object[] array3 = pool4;
                    this.array = array3;
                    pool4 = (Object[]) array3[0];
                    this.hashes = (int[]) array3[1];
                    array3[1] = null;
                    array3[0] = null;
                    poolSize4--;
                    return;
                }
            }
        }
        this.hashes = new int[size];
        this.array = new Object[(size << 1)];
    }

    /**
     * Pools the pair only when hashes.length is 4 or 8 and that pool holds fewer than 10 arrays;
     * otherwise the arrays are simply dropped. size is the number of live entries whose slots need
     * clearing.
     */
    static void freeArrays(int[] hashes, Object[] array, int size) {
        if (hashes.length == 8) {
            synchronized (ArrayMapLock.class) {
                if (poolSize8 < 10) {
                    array[0] = pool8;
                    array[1] = hashes;
                    // Clears slots 2*size-1 down to 2; slots 0 and 1 are then reused for the link
                    // and the hashes array, so a pooled array keeps no keys or values alive.
                    for (int i = (size << 1) - 1; i >= 2; i--) {
                        array[i] = null;
                    }
                    pool8 = array;
                    poolSize8++;
                }
            }
        } else if (hashes.length == 4) {
            synchronized (ArrayMapLock.class) {
                if (poolSize4 < 10) {
                    array[0] = pool4;
                    array[1] = hashes;
                    for (int i = (size << 1) - 1; i >= 2; i--) {
                        array[i] = null;
                    }
                    pool4 = array;
                    poolSize4++;
                }
            }
        }
    }

    public void clear() {
        if (this.count != 0) {
            // Only a non-empty map owns arrays worth pooling, so the shared empty arrays never
            // reach freeArrays here.
            freeArrays(this.hashes, this.array, this.count);
            this.hashes = ContainerHelpers.EMPTY_INTS;
            this.array = ContainerHelpers.EMPTY_OBJECTS;
            this.count = 0;
        }
    }

    public boolean containsKey(Object key) {
        return (key == null ? indexOfNullKey() : indexOfKey(key, key.hashCode())) >= 0;
    }

    final int indexOfValue(Object value) {
        // Scans only the odd value slots and halves the slot index to get the entry index, so a
        // match at slot 5 returns entry 2. null is matched by identity and any other value with
        // equals.
        int N = this.count * 2;
        Object[] array2 = this.array;
        int i = 1;
        if (value == null) {
            while (i < N) {
                if (array2[i] == null) {
                    return i >> 1;
                }
                i += 2;
            }
            return -1;
        }
        while (i < N) {
            if (value.equals(array2[i])) {
                return i >> 1;
            }
            i += 2;
        }
        return -1;
    }

    public boolean containsValue(Object value) {
        return indexOfValue(value) >= 0;
    }

    public V get(Object key) {
        int index;
        if (key == null) {
            index = indexOfNullKey();
        } else {
            index = indexOfKey(key, key.hashCode());
        }
        if (index >= 0) {
            // A stored null value and a missing key both return null; containsKey tells them
            // apart.
            return (V) this.array[(index << 1) + 1];
        }
        return null;
    }

    public boolean isEmpty() {
        return this.count <= 0;
    }

    public V put(K key, V value) {
        int hash;
        int index;
        int newSize;
        if (key == null) {
            hash = 0;
            index = indexOfNullKey();
        } else {
            hash = key.hashCode();
            index = indexOfKey(key, hash);
        }
        // An existing key keeps its position; only the value is replaced, and the old value is
        // returned.
        if (index >= 0) {
            int valueIndex = (index << 1) + 1;
            V old = (V) this.array[valueIndex];
            this.array[valueIndex] = value;
            return old;
        }
        int insertIndex = ~index;
        // Grows only when full. Capacity goes to 4, then 8, then up by half: a full map of 8 grows
        // to 12, and 12 grows to 18. Only sizes 4 and 8 can come from the pools.
        if (this.count >= this.hashes.length) {
            if (this.count >= 8) {
                newSize = this.count + (this.count >> 1);
            } else if (this.count >= 4) {
                newSize = 8;
            } else {
                newSize = 4;
            }
            int[] ohashes = this.hashes;
            Object[] oarray = this.array;
            allocArrays(newSize);
            // The old contents are copied before the old pair is offered to the pool; this order
            // matters because freeArrays overwrites slots 0 and 1 and clears the rest of the old
            // array.
            if (this.hashes.length > 0) {
                System.arraycopy(ohashes, 0, this.hashes, 0, ohashes.length);
                System.arraycopy(oarray, 0, this.array, 0, oarray.length);
            }
            freeArrays(ohashes, oarray, this.count);
        }
        // Shifts the tail up one entry to open a gap at insertIndex, which keeps hashes sorted.
        if (insertIndex < this.count) {
            System.arraycopy(this.hashes, insertIndex, this.hashes, insertIndex + 1, this.count - insertIndex);
            System.arraycopy(this.array, insertIndex << 1, this.array, (insertIndex + 1) << 1, (this.count - insertIndex) << 1);
        }
        this.hashes[insertIndex] = hash;
        this.array[insertIndex << 1] = key;
        this.array[(insertIndex << 1) + 1] = value;
        this.count++;
        return null;
    }

    public V remove(Object key) {
        int index;
        if (key == null) {
            index = indexOfNullKey();
        } else {
            index = indexOfKey(key, key.hashCode());
        }
        if (index >= 0) {
            return removeAt(index);
        }
        return null;
    }

    /**
     * index must refer to a live entry; the value stored there is returned.
     */
    public final V removeAt(int index) {
        int nsize;
        V old = (V) this.array[(index << 1) + 1];
        // Removing the only entry frees the arrays and falls back to the shared empty ones.
        if (this.count <= 1) {
            freeArrays(this.hashes, this.array, this.count);
            this.hashes = ContainerHelpers.EMPTY_INTS;
            this.array = ContainerHelpers.EMPTY_OBJECTS;
            this.count = 0;
        } else if (this.hashes.length <= 8 || this.count >= this.hashes.length / 3) {
            this.count--;
            if (index < this.count) {
                System.arraycopy(this.hashes, index + 1, this.hashes, index, this.count - index);
                System.arraycopy(this.array, (index + 1) << 1, this.array, index << 1, (this.count - index) << 1);
            }
            // After the shift the last pair duplicates its neighbour, so it is nulled to drop
            // those references.
            this.array[this.count << 1] = null;
            this.array[(this.count << 1) + 1] = null;
        } else {
            // Shrink the backing arrays when they are mostly empty.
            if (this.count > 8) {
                // New capacity is 1.5 times the count before removal, but at least 8. Example:
                // capacity 18 with 5 entries (5 < 6) shrinks to 8; capacity 36 with 11 entries
                // shrinks to 16.
                nsize = this.count + (this.count >> 1);
            } else {
                nsize = 8;
            }
            int[] ohashes = this.hashes;
            Object[] oarray = this.array;
            allocArrays(nsize);
            this.count--;
            // The removed entry is skipped by copying the parts before and after it into the new
            // arrays.
            if (index > 0) {
                System.arraycopy(ohashes, 0, this.hashes, 0, index);
                System.arraycopy(oarray, 0, this.array, 0, index << 1);
            }
            if (index < this.count) {
                System.arraycopy(ohashes, index + 1, this.hashes, index, this.count - index);
                System.arraycopy(oarray, (index + 1) << 1, this.array, index << 1, (this.count - index) << 1);
            }
        }
        return old;
    }

    public int size() {
        return this.count;
    }

    /**
     * Equal to itself, or to a java.util.Map of the same size whose get returns an equal value for
     * every key; a null value also needs containsKey, so a missing key doesn't count as a null
     * value. Exceptions the other map throws for keys it rejects give false.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof Map) {
            Map<?, ?> map = (Map) object;
            if (size() != map.size()) {
                return false;
            }
            try {
                for (int i = 0; i < this.count; i++) {
                    Object key = this.array[i << 1];
                    Object value = this.array[(i << 1) + 1];
                    Object otherValue = map.get(key);
                    if (value == null) {
                        if (otherValue != null || !map.containsKey(key)) {
                            return false;
                        }
                    } else if (!value.equals(otherValue)) {
                        return false;
                    }
                }
                return true;
            } catch (NullPointerException e) {
                return false;
            } catch (ClassCastException e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Sums the key hash XOR the value hash over all entries, with the stored hash standing for
        // the key and 0 for null. Addition makes the result independent of entry order, in the
        // form java.util.Map defines.
        int result = 0;
        int[] hashes2 = this.hashes;
        Object[] array2 = this.array;
        int v = 0;
        int i = 0;
        int nums = this.count;
        while (i < nums) {
            Object value = array2[v + 1];
            result += hashes2[i] ^ (value == null ? 0 : value.hashCode());
            i++;
            v += 2;
        }
        return result;
    }

    @Override
    public String toString() {
        if (isEmpty()) {
            return "{}";
        }
        // 28 characters per entry is only the starting capacity; the builder grows as needed.
        StringBuilder buffer = new StringBuilder(this.count * 28);
        buffer.append('{');
        for (int i = 0; i < this.count; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            Object key = this.array[i << 1];
            // A key or value that is this map prints a marker instead of recursing into toString.
            if (key != this) {
                buffer.append(key);
            } else {
                buffer.append("(this Map)");
            }
            buffer.append('=');
            Object value = this.array[(i << 1) + 1];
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
