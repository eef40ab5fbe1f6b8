/*
 * Checks ClubSetUtil's built-in club lists, its type-to-category grouping and its maker-id sorting
 * under Robolectric, so the maker sort has an application Context to work with. The category
 * checks go through the categories helper, which reads the key order of the map
 * convertClubMapForCategory builds, so they check the order in which categories appear as well as
 * which ones do. The maker test changes the JVM default locale and restores it in a finally block
 * so later tests see the original one.
 */
package com.epson.mtgolflib.commons.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.epson.mtgolflib.dto.ClubInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The club-set rules of the golf bag: default sets, categories, maker order. */
@RunWith(RobolectricTestRunner.class)
public class ClubSetUtilTest {

    /**
     * Copies the keys in the map's own iteration order, so a list comparison on the result also
     * checks the order of the categories.
     */
    private static List<Integer> categories(List<ClubInfo> clubs) {
        return new ArrayList<Integer>(ClubSetUtil.convertClubMapForCategory(clubs).keySet());
    }

    @Test
    public void defaultSetsAndCategories() {
        List<ClubInfo> initial = ClubSetUtil.createInitialSettingClubInfoList();
        // The 18 default clubs come in exactly this type order, and the next line shows they are
        // numbered 1 to 18 in list order.
        assertArrayEquals(new int[] {101, 203, 204, 205, 207, 403, 404, 405, 503, 504, 505, 506, 507, 508, 509, 601, 602, 603},
                initial.stream().mapToInt(ClubInfo::getClubType).toArray());
        assertArrayEquals(IntStream.rangeClosed(1, 18).toArray(), initial.stream().mapToInt(ClubInfo::getClubNumber).toArray());
        // No 400 key appears although types 403 to 405 are in the list, and 300 appears with no
        // 3xx type, so a category is not simply the hundreds of the type.
        assertEquals(Arrays.asList(100, 200, 300, 500, 600), categories(initial));
        ClubInfo driver = initial.get(0);
        assertEquals(45.5f, driver.getClubLength(), 0f);
        assertEquals(10.5f, driver.getLoftAngle(), 0f);
        assertEquals(58f, driver.getLieAngle(), 0f);
        assertEquals("", driver.getClubName());
        assertEquals(999, driver.getMakerId());
        assertEquals(30, driver.getShaftHardness());
        assertEquals(20, driver.getShaftType());                // graphite
        assertEquals(10, initial.get(17).getShaftType());       // wedges: steel

        // every type the club type screen offers, grouped in the order the types come
        List<ClubInfo> all = ClubSetUtil.createAllDefaultClubInfoList();
        // The full list has 28 entries and, unlike the initial set, yields a 400 category.
        assertEquals(28, all.size());
        assertEquals(Arrays.asList(100, 200, 300, 400, 500, 600), categories(all));
        // Type 701 is in neither list, since neither has a 700 category, yet it maps to 700; 999
        // maps to 0.
        assertEquals(700, ClubSetUtil.convertClubCategory(701));
        assertEquals(0, ClubSetUtil.convertClubCategory(999));
        // a bag lists a category where its first club stands
        List<ClubInfo> bag = Arrays.asList(ClubSetUtil.getDefaultClubInfo(503, 1), ClubSetUtil.getDefaultClubInfo(101, 2),
                ClubSetUtil.getDefaultClubInfo(504, 3));
        // Clubs 503, 101, 504 give key 500 before 100, and the 500 group holds both 503 and 504
        // even though 101 sits between them.
        assertEquals(Arrays.asList(500, 100), categories(bag));
        assertEquals(2, ClubSetUtil.convertClubMapForCategory(bag).get(500).size());
    }

    @Test
    public void makersSortByNameWithOtherLastAndJapaneseReadings() {
        int[] sorted = ClubSetUtil.sortMakerIdByUTF8ASC(RuntimeEnvironment.getApplication(), ClubSetUtil.MAKERID_LIST);
        // The sort keeps every id: the result has the same length as MAKERID_LIST.
        assertEquals(ClubSetUtil.MAKERID_LIST.length, sorted.length);
        // adams, ben hogan, bridgestone, callaway, cleveland, cobra, daiwa, dunlop, eon sports, fitway (79), founders, fourteen
        assertArrayEquals(new int[] {1, 2, 3, 4, 6, 7, 9, 11, 51, 79, 63, 52}, Arrays.copyOf(sorted, 12));
        // Id 999 comes last in the sorted result.
        assertEquals(999, sorted[sorted.length - 1]);

        // Saved so the finally block can put it back; with a Japanese default, id 79 moves to a
        // different place.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.JAPAN);
        try {
            // in Japan 79 sorts by its reading, golf planner: after golden bear (78), before gorilla (13)
            List<Integer> jp = new ArrayList<Integer>();
            for (int id : ClubSetUtil.sortMakerIdByUTF8ASC(RuntimeEnvironment.getApplication(), ClubSetUtil.MAKERID_LIST)) {
                jp.add(id);
            }
            // Takes the three ids starting at 78 and checks that 79 comes right after 78 and right
            // before 13.
            assertEquals(Arrays.asList(78, 79, 13), jp.subList(jp.indexOf(78), jp.indexOf(78) + 3));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
