/*
 * Tests BindItem change tracking and how BindList handles entries that are not BindItems. An item
 * starts in Normal state, whether empty or parsed from JSON, and turns to Modify on put or remove.
 * A plain Map added through a raw view comes back from get as a Normal BindItem. The list's
 * toString is parsed as a JSON array that holds both entries.
 */
package com.valritia.productions.gardenworld.mcheck.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.mcheck.common.io.StatusType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class BindListTest {

    @Test
    public void itemsTrackChangesAndListHandsOutItemsAndPrintsJson() {
        BindItem item = new BindItem();
        assertEquals(StatusType.Normal, item.getStatus());
        item.put("gc_id", "g1");
        assertEquals(StatusType.Modify, item.getStatus());
        BindItem parsed = new BindItem("{\"gc_id\":\"g2\",\"gc_gradua\":0}");
        assertEquals(StatusType.Normal, parsed.getStatus());
        assertEquals("g2", parsed.get("gc_id"));
        parsed.remove("gc_gradua");
        assertEquals(StatusType.Modify, parsed.getStatus());

        Map<String, Object> plain = new HashMap<String, Object>();
        plain.put("gc_id", "g3");
        BindList list = new BindList();
        list.add(item);
        @SuppressWarnings({ "unchecked", "rawtypes" })
        List<Object> raw = (List) list; // as fastjson may fill it
        raw.add(plain);

        assertSame(item, list.get(0));
        BindItem wrapped = list.get(1);
        assertEquals(StatusType.Normal, wrapped.getStatus());
        assertEquals("g3", wrapped.get("gc_id"));
        wrapped.put("gc_id", "changed");
        // Reading index 1 again shows the edited value and Modify status, so get must hand out the
        // same wrapper each time, not a new copy of the map.
        assertEquals("changed", list.get(1).get("gc_id"));
        assertEquals(StatusType.Modify, list.get(1).getStatus());

        // the class popup and the symptom list parse the list's text
        JSONArray json = JSONArray.parseArray(list.toString());
        assertEquals("g1", json.getJSONObject(0).getString("gc_id"));
        assertEquals("changed", json.getJSONObject(1).getString("gc_id"));
    }
}
