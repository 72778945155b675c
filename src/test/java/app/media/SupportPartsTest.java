/*
 * Unit checks on the app's support classes, with no screen involved. ArrayMap is compared against
 * a HashMap filled the same way and driven through keys that share a hash code. It is also watched
 * through its package-visible array and static pool fields as it grows, shrinks and reuses arrays.
 * A Fragment subclass is saved into a FragmentState inside a RouteState, sent through a Parcel and
 * rebuilt through a FragmentHost, and each saved field is checked on the way back.
 */
package app.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;
import android.os.Parcel;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SupportPartsTest {

    /**
     * Empty public static Fragment subclass that serves as the saved and rebuilt fragment; the
     * test checks that rebuilding yields this exact type.
     */
    public static class Sample extends Fragment {
    }

    @Test
    public void arrayMapWorksAsAMap() {
        ArrayMap<String, Integer> map = new ArrayMap<>();
        HashMap<String, Integer> expected = new HashMap<>();
        for (int i = 0; i < 20; i++) {
            map.put("k" + i, i);
            expected.put("k" + i, i);
        }
        // A null key is stored like any other key and mirrored in the HashMap, so equals and
        // hashCode still compare entry for entry.
        map.put(null, -1);
        expected.put(null, -1);
        // Putting an existing key returns its old value, 7, and adds no entry, leaving 21 entries:
        // k0 to k19 plus null.
        assertEquals(Integer.valueOf(7), map.put("k7", 7));
        assertTrue(map.equals(expected));
        assertEquals(expected.hashCode(), map.hashCode());
        assertEquals(Integer.valueOf(-1), map.get(null));
        assertTrue(map.containsValue(19));
        assertFalse(map.containsKey("k20"));
        assertEquals(Integer.valueOf(3), map.remove("k3"));
        assertNull(map.get("k3"));
        // 21 entries minus the removed k3 leaves 20.
        assertEquals(20, map.size());
        map.clear();
        assertEquals("{}", map.toString());
    }

    @Test
    public void arrayMapKeepsCollidingKeysApart() {
        // "Aa", "BB" and "C#" share one hash code.
        ArrayMap<String, String> map = new ArrayMap<>();
        // Keys go in out of order; the toString check below expects a, Aa, BB, C#, zz, which is
        // not insertion order.
        for (String key : new String[] {"zz", "Aa", "a", "BB"}) {
            map.put(key, key.toLowerCase());
        }
        assertEquals("bb", map.put("BB", "b2"));
        assertEquals("aa", map.get("Aa"));
        // C# is absent but shares its hash with Aa and BB, so the lookup must tell the keys apart
        // and return null.
        assertNull(map.get("C#"));
        map.put("C#", "c");
        assertEquals("{a=a, Aa=aa, BB=b2, C#=c, zz=zz}", map.toString());
        // Removing one of the colliding keys must leave the other two reachable; a second remove
        // of the same key returns null.
        assertEquals("aa", map.remove("Aa"));
        assertEquals("b2", map.get("BB"));
        assertEquals("c", map.get("C#"));
        assertNull(map.remove("Aa"));
        assertEquals(4, map.size());
    }

    @Test
    public void arrayMapShrinksAndReusesPooledArrays() {
        ArrayMap<Integer, Integer> map = new ArrayMap<>();
        for (int i = 0; i < 40; i++) {
            map.put(i, i);
        }
        // 40 entries give an array of 80 slots, two per entry, as the assertion expects.
        assertEquals(80, map.array.length);
        for (int i = 0; i <= 28; i++) {
            map.remove(i);
        }
        // Under a third full: 12 entries move into arrays of 18.
        assertEquals(36, map.array.length);
        for (int i = 29; i <= 35; i++) {
            map.remove(i);
        }
        // Four entries remain and the array drops to 16 slots; keys 36 to 39 must still be found
        // after both shrinks.
        assertEquals(16, map.array.length);
        for (int i = 36; i < 40; i++) {
            assertEquals(Integer.valueOf(i), map.get(i));
        }

        // Emptying the static pool of small arrays first makes the identity checks below
        // independent of maps built earlier.
        ArrayMap.pool4 = null;
        ArrayMap.poolSize4 = 0;
        ArrayMap<Integer, Integer> small = new ArrayMap<>();
        small.put(1, 1);
        Object[] array = small.array;
        // Clearing a one-entry map hands its array to pool4, and the next new map with one entry
        // takes that same array, so poolSize4 is back to 0.
        small.clear();
        assertSame(array, ArrayMap.pool4);
        ArrayMap<Integer, Integer> next = new ArrayMap<>();
        next.put(2, 2);
        assertSame(array, next.array);
        assertEquals(0, ArrayMap.poolSize4);
    }

    @Test
    public void fragmentAndRouteStateSurviveParcel() {
        Sample fragment = new Sample();
        fragment.fragmentId = 3;
        fragment.hidden = true;
        fragment.containerId = 7;
        fragment.targetIndex = 2;
        fragment.tagName = "list";
        fragment.retained = true;
        fragment.arguments = new Bundle();
        fragment.arguments.putString("q", "rock");
        FragmentState state = new FragmentState(fragment);
        state.savedState = new Bundle();
        state.savedState.putInt("pos", 12);
        RouteState route = new RouteState();
        route.items = new FragmentState[] {state};
        route.ints = new int[] {3};

        // The parcel is written, then rewound to position 0 before reading, otherwise
        // createFromParcel would start at the end of the written data.
        Parcel parcel = Parcel.obtain();
        route.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        RouteState back = RouteState.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertArrayEquals(new int[] {3}, back.ints);

        FragmentHost host = new FragmentHost(RuntimeEnvironment.getApplication());
        // Instantiating the same FragmentState twice returns the same object, so the second call
        // builds no new fragment.
        Fragment rebuilt = back.items[0].instantiate(host, null);
        assertTrue(rebuilt instanceof Sample);
        assertSame(rebuilt, back.items[0].instantiate(host, null));
        assertEquals(3, rebuilt.fragmentId);
        // restored is set by rebuilding, while detached stays false.
        assertTrue(rebuilt.hidden && rebuilt.retained && rebuilt.restored && !rebuilt.detached);
        assertEquals(7, rebuilt.containerId);
        assertEquals(2, rebuilt.targetIndex);
        assertEquals("list", rebuilt.tagName);
        assertEquals("rock", rebuilt.arguments.getString("q"));
        assertEquals(12, rebuilt.savedState.getInt("pos"));
        // The rebuilt fragment uses the host's fragmentManager.
        assertSame(host.fragmentManager, rebuilt.fragmentManager);
        try {
            // An unknown class name surfaces as InitializationException; fail() runs only if
            // nothing is thrown.
            Fragment.instantiate(host, "app.media.NoSuchFragment", null);
            fail();
        } catch (InitializationException expectedError) {
        }
    }
}
