/*
 * Runs the SOAP-side calls of Webservice, AttendanceWebService and WebserviceAgent against the
 * KindergartenServer tables. It checks both what comes back and what the server stored. Helpers
 * build a one-condition SqlConds, join one field across a BindList into a space-separated string,
 * and find a server row by a field value. The tests cover conditions, sorts, column lists and
 * paging, raw requests by code, attendance records, card checks and the save operation name.
 */
package com.valritia.productions.gardenworld.mcheck.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.mcheck.AppTestCase;
import com.valritia.productions.gardenworld.mcheck.common.io.output.QueryData;
import com.valritia.productions.gardenworld.mcheck.entity.AttendanceRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.KindergartenServer;

/** The SOAP side of the protocol layer against the servers' stand-in. */
public class WebserviceTest extends AppTestCase {

    private static SqlConds conds(String field, Object value) {
        SqlConds conds = new SqlConds();
        conds.add(field, value);
        return conds;
    }

    /**
     * Each value is appended as text, so a missing field shows as null, and trim removes the last
     * space; for example, g1 and g2 give "g1 g2".
     */
    private static String field(BindList list, String field) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i).get(field)).append(' ');
        }
        return sb.toString().trim();
    }

    /**
     * Scans a copy of the table taken as an array and matches with value.equals, so a row whose
     * field is null is skipped; returns the first match, or null if none.
     */
    private static Map<String, Object> row(String table, String field, Object value) {
        for (Map<String, Object> row : KindergartenServer.table(table).toArray(new Map[0])) {
            if (value.equals(row.get(field))) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void queriesSendConditionsSortsColumnsAndPages() throws Exception {
        // A single equality condition on gc_gradua returns the classes in server order, g1 then
        // g2.
        assertEquals("g1 g2", field(Webservice.RetrieveBindList("GradeClass", conds("gc_gradua", 0)), "gc_id"));

        SqlSorts sorts = new SqlSorts();
        sorts.add("child_no", "DESC");
        // The column list limits each row to the two named fields, which the size check of 2
        // confirms; DESC on child_no puts c5 first.
        BindList children = Webservice.RetrieveBindList("Child", "child_id,child_name", conds("gc_id", "g1"), sorts);
        assertEquals("c5 c2 c1", field(children, "child_id"));
        assertEquals(2, children.get(0).size());
        assertEquals("陈小华", children.get(0).get("child_name"));

        // RetrieveBindItem returns the single matching row, or null when no row matches.
        assertEquals("王小刚", Webservice.RetrieveBindItem("Child", conds("child_cardid", "0004595960")).get("child_name"));
        assertNull(Webservice.RetrieveBindItem("Child", conds("child_cardid", "none")));

        sorts = new SqlSorts();
        sorts.addAsc("child_id");
        // Both page number and page size are 2 here, sorted by child_id ascending, so the page
        // holds c3 and c4, NUMBER is 2 and PREVIOUS_PAGE is true.
        QueryData page = Webservice.RetrieveQueryData("Child", "child_id", 2, 2, null, sorts);
        assertEquals("c3 c4", field(page.PAGE_CONTENT, "child_id"));
        assertEquals(2, page.NUMBER);
        assertTrue(page.PREVIOUS_PAGE);
    }

    @Test
    public void answersAreReadAsObjectsEmptyOrServerErrors() throws Exception {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("cardid", "0004595958");
        // Request code 409 looks a child up by card id, and getConcreteDataObject returns the
        // answer parsed into a JSONObject.
        JSONObject child = (JSONObject) Webservice.request(param, "409").getConcreteDataObject();
        assertEquals("张小明", child.getString("child_name"));

        param.put("cardid", "9999999999");
        // An unknown card gives an empty answer, which is read as null even when a target class is
        // given.
        assertNull(Webservice.request(param, "409").getConcreteDataObject(Map.class));

        try {
            Webservice.RetrieveBindList("NoSuchTable");
            fail("an EXCEPTION answer must throw");
        } catch (Exception e) {
            // The server's error text is both thrown and shown as a toast, so the exception
            // message and the latest toast match.
            assertEquals(e.getMessage(), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void attendanceRecordsAndCardChecksAnswerOneOnlyForKnownChildren() throws Exception {
        String img = "gw_mcheck/attendance/" + UUID.randomUUID() + ".jpg";
        // Cuts the time to whole seconds, matching the seconds-precision text the server stores in
        // checkin_time.
        Date time = new Date(System.currentTimeMillis() / 1000 * 1000);
        // record returns 1 once the server has saved the row; the row is then found by its unique
        // image path.
        assertEquals(1, AttendanceWebService.record(record(101, time, img)));
        Map<String, Object> stored = row("AttendanceRecord", "img_server", img);
        assertEquals(101, ((Number) stored.get("cardmanager_id")).intValue());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time), stored.get("checkin_time"));

        String img2 = img.replace(".jpg", "-sync.jpg");
        // synchronousRecord also stores the child_id of the card holder, here c2 for card manager
        // 102.
        assertEquals(1, AttendanceWebService.synchronousRecord(record(102, time, img2)));
        assertEquals("c2", row("AttendanceRecord", "img_server", img2).get("child_id"));

        // checkUsingCard returns 1 for a known card and 0 for an unknown one.
        assertEquals(1, AttendanceWebService.checkUsingCard("ou1001", "0004595958"));
        assertEquals(0, AttendanceWebService.checkUsingCard("ou1001", "9999999999"));
    }

    @Test
    public void listSavesSendTheRequestedOperation() throws Exception {
        BindItem item = new BindItem();
        item.put("id", "opt-" + UUID.randomUUID());
        BindList list = new BindList();
        list.add(item);
        // The operation name reaches the server unchanged, whether sent through Webservice or
        // through WebserviceAgent.
        Webservice.SaveData("ChildTemperature", "update", list);
        assertEquals("update", KindergartenServer.lastSaveOpt());
        WebserviceAgent.SaveData("ChildTemperature", "delete", list);
        assertEquals("delete", KindergartenServer.lastSaveOpt());
    }

    /**
     * Only the card type, card manager id, check-in time and image path are set; all other fields
     * keep their defaults.
     */
    private static AttendanceRecord record(int cardmanagerId, Date time, String img) {
        AttendanceRecord record = new AttendanceRecord();
        record.setCard_type(1);
        record.setCardmanager_id(cardmanagerId);
        record.setCheckin_time(time);
        record.setImg_server(img);
        return record;
    }
}
