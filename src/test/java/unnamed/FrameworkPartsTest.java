/*
 * Unit tests of framework helpers. They cover a binary search over SortedEntry keys where negative
 * keys count as key plus a given offset, and SaveableHolder.toMap unregistering the held keys
 * while merging restored and provided values. They also check FloatBooleanPair equality and a
 * Robolectric round trip of text units through a Parcel. Enclosed lets the plain tests and the
 * Robolectric one share a class under different runners.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.Parcel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(Enclosed.class)
public class FrameworkPartsTest {

    public static class Plain {
        @Test
        public void binarySearchShiftsNegativeKeysAndGivesInsertionPoint() {
            ArrayList<SortedEntry> list = new ArrayList<>();
            // With offset 10 the keys 1, 4, -3, -1 act as 1, 4, 7, 9, which is sorted, so 7 sits
            // at index 2 and 9 at index 3.
            for (int key : new int[] {1, 4, -3, -1}) list.add(new SortedEntry(key));
            assertEquals(2, ListSearchUtils.binarySearch(list, 7, 10));
            assertEquals(3, ListSearchUtils.binarySearch(list, 9, 10));
            // 5 is absent and would go at index 2, so binarySearch gives -2 - 1 = -3 and
            // binarySearchInsertion gives 2.
            assertEquals(-3, ListSearchUtils.binarySearch(list, 5, 10));
            assertEquals(2, ListSearchUtils.binarySearchInsertion(list, 5, 10));
        }

        @Test
        public void toMapUnregistersExactlyTheKeysInTheSet() {
            List<Object> unregistered = new ArrayList<>();
            SaveableDelegate delegate = new SaveableDelegate() {
                @Override
                public void renderSaved(Object key, RunContext content, Composer composer, int changed) {
                }

                @Override
                public void unregister(Object key) {
                    unregistered.add(key);
                }
            };
            // Restored values sit under "a" and a provider under "b"; the delegate records each
            // key it is asked to unregister.
            SaveableHolder holder = new SaveableHolder(null, Map.of("a", List.of(1)), delegate);
            holder.registerProvider("b", () -> "x");
            List<String> expected = new ArrayList<>();
            for (int i = 0; i < 20; i++) {
                holder.values.add("k" + i);
                expected.add("k" + i);
            }
            holder.values.remove("k3");
            holder.values.remove("k11");
            expected.removeAll(List.of("k3", "k11"));

            Map result = holder.toMap();

            // The order of unregister calls is not relied on, so both lists are sorted before
            // comparing the 18 keys left after removing k3 and k11.
            Collections.sort((List) unregistered);
            Collections.sort(expected);
            assertEquals(expected, unregistered);
            // The provider's value comes back wrapped in a one-element list, next to the restored
            // entry.
            assertEquals(Map.of("a", List.of(1), "b", List.of("x")), result);
        }

        @Test
        public void floatBooleanPairEquality() {
            assertEquals(new FloatBooleanPair(1.5f, true), new FloatBooleanPair(1.5f, true));
            assertEquals(new FloatBooleanPair(1.5f, true).hashCode(), new FloatBooleanPair(1.5f, true).hashCode());
            assertNotEquals(new FloatBooleanPair(1.5f, true), new FloatBooleanPair(1.5f, false));
            // NaN pairs are unequal, so equality compares the floats by value rather than by their
            // bits.
            assertNotEquals(new FloatBooleanPair(Float.NaN, true), new FloatBooleanPair(Float.NaN, true));
        }
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Parcels {
        @Test
        public void textUnitsRoundTripThroughParcel() {
            long sp = hj0.u(12f, 1L << 32);
            long em = hj0.u(1.5f, 2L << 32);
            ParcelAccessor accessor = new ParcelAccessor();
            accessor.parcel = Parcel.obtain();
            // Four units are written and then a long after them, so the last read checks that the
            // unit reads consumed exactly what the writes produced.
            for (long unit : new long[] {sp, em, lx1.c, hj0.u(3f, 0L)}) accessor.writeTextUnit(unit);
            accessor.parcel.writeLong(0x12345678_00000054L);
            accessor.parcel.setDataPosition(0);
            assertEquals(sp, accessor.readTextUnit());
            assertEquals(em, accessor.readTextUnit());
            assertEquals(lx1.c, accessor.readTextUnit());
            // The unit built with 0L as its second argument reads back as lx1.c.
            assertEquals(lx1.c, accessor.readTextUnit());
            assertEquals(0x12345678_00000054L, accessor.readAlignedLong());
            accessor.parcel.recycle();
        }
    }
}
