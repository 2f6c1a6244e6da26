/*
 * Exercises ChildDaoHelper and ChildTemperatureDaoHelper on the local greenDAO-backed store:
 * refusing incomplete rows, replacing duplicates, lookups, filtered lists and deletes. Child rows
 * behave as one per card, and a later save with the same card overwrites the earlier one.
 * Temperature rows are replaced only when both the child and the check time match. An empty result
 * comes back differently from the two helpers: getChildListLocal returns an empty list, while
 * getChildTemperatureFail returns null.
 */
package com.valritia.productions.gardenworld.mcheck.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valritia.productions.gardenworld.mcheck.AppTestCase;

import java.util.List;

import org.junit.Test;

public class DaoHelperTest extends AppTestCase {

    private static Child child(String card, String id, String name, String gcId) {
        // Only the card, the id, the name and the class id vary; the other constructor arguments
        // are fixed at 1 or null.
        return new Child(card, 1, id, null, name, null, gcId, null, null, null, null);
    }

    private static String names(List<Child> children) {
        // Joining the names with spaces lets one string comparison check both the members and
        // their order.
        StringBuilder sb = new StringBuilder();
        for (Child c : children) {
            sb.append(c.getChild_name()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void childStoreKeepsOneCompleteRowPerCard() {
        // A child with no id is refused: the save returns false and nothing is stored.
        assertFalse(ChildDaoHelper.saveChild(child("card1", null, "Amy", "g1")));
        assertEquals(0, ChildDaoHelper.getChildLocalNum());

        assertTrue(ChildDaoHelper.saveChild(child("card1", "c1", "Amy", "g1")));
        // The same card again overwrites the row, so the count stays 1 and the newer name wins.
        assertTrue(ChildDaoHelper.saveChild(child("card1", "c1", "Amelia", "g1")));
        assertEquals(1, ChildDaoHelper.getChildLocalNum());
        assertEquals("Amelia", ChildDaoHelper.getChildLocal("card1").getChild_name());

        // saveChild refuses such a row, an older store may hold one: it counts as missing
        CommonDao.getDaoSession().getChildDao().insert(child("card9", "", "Nobody", "g1"));
        assertNull(ChildDaoHelper.getChildLocal("card9"));
        assertNull(ChildDaoHelper.getChildLocal("unknown"));

        assertTrue(ChildDaoHelper.deleteChild("card1"));
        assertNull(ChildDaoHelper.getChildLocal("card1"));
        // A second delete finds nothing and returns false.
        assertFalse(ChildDaoHelper.deleteChild("card1"));
    }

    @Test
    public void classListIsFilteredByClassAndSortedByName() {
        ChildDaoHelper.saveChild(child("card1", "c1", "Cora", "g1"));
        ChildDaoHelper.saveChild(child("card2", "c2", "Alan", "g1"));
        ChildDaoHelper.saveChild(child("card3", "c3", "Ben", "g2"));
        ChildDaoHelper.saveChild(child("card4", "c4", "Bea", "g1"));

        // Only class g1 is listed, sorted by name as Alan, Bea, Cora, although Cora was saved
        // first.
        assertEquals("Alan Bea Cora", names(ChildDaoHelper.getChildListLocal("g1")));
        assertEquals("Ben", names(ChildDaoHelper.getChildListLocal("g2")));
        // An unknown class gives an empty list, not null.
        assertTrue(ChildDaoHelper.getChildListLocal("g9").isEmpty());
        assertEquals(4, ChildDaoHelper.getChildLocalNum());
    }

    @Test
    public void temperatureStoreReplacesSameCheckTimeAndListsOnlyPendingOnes() {
        String t1 = "2026-01-05 08:00:00";
        String t2 = "2026-01-05 08:01:00";
        // An empty child id is refused.
        assertFalse(ChildTemperatureDaoHelper.saveChildTemperature(new ChildTemperature(null, "", t1, "36.5", "正常", false)));
        // With nothing pending, the result is null rather than an empty list.
        assertNull(ChildTemperatureDaoHelper.getChildTemperatureFail(false));

        assertTrue(ChildTemperatureDaoHelper.saveChildTemperature(new ChildTemperature(null, "c1", t1, "36.5", "正常", false)));
        // Same child and same check time replace the 36.5 reading, which is why the later
        // assertions see 37.8.
        assertTrue(ChildTemperatureDaoHelper.saveChildTemperature(new ChildTemperature(null, "c1", t1, "37.8", "低烧", false)));
        // This reading is saved with the flag true, so it is not in the false list; the pending
        // count is therefore 1.
        assertTrue(ChildTemperatureDaoHelper.saveChildTemperature(new ChildTemperature(null, "c2", t2, "36.6", "正常", true)));

        List<ChildTemperature> pending = ChildTemperatureDaoHelper.getChildTemperatureFail(false);
        assertEquals(1, pending.size());
        assertEquals("37.8", pending.get(0).getTemperature());
        assertEquals(t1, pending.get(0).getChecktime());

        assertTrue(ChildTemperatureDaoHelper.deleteChildTemperature(t1));
        assertNull(ChildTemperatureDaoHelper.getChildTemperatureLocal(t1));
        // Deleting by check time removes the only pending reading, so the list is back to null.
        assertNull(ChildTemperatureDaoHelper.getChildTemperatureFail(false));
        assertEquals("c2", ChildTemperatureDaoHelper.getChildTemperatureLocal(t2).getChildid());
    }

    @Test
    public void twoChildrenCheckedAtTheSameTimeKeepBothReadings() {
        String t = "2026-01-05 08:00:00";
        ChildTemperatureDaoHelper.saveChildTemperature(new ChildTemperature(null, "c1", t, "36.5", "正常", false));
        ChildTemperatureDaoHelper.saveChildTemperature(new ChildTemperature(null, "c2", t, "36.8", "正常", false));

        // Both readings survive, so the replacement rule also needs the child to match, not the
        // check time alone.
        assertEquals(2, ChildTemperatureDaoHelper.getChildTemperatureFail(false).size());
    }
}
