package com.valritia.productions.gardenworld.mcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class BaseApplicationTest extends AppTestCase {

    @Test
    public void kindergartenIdNoteAndUpdateDateOutliveClearAllButSessionDoesNot() {
        BaseApplication app = BaseApplication.getInstance();
        app.setSessionId("s1");
        app.setOuId("ou1001");
        app.setNkUniqueId("NK1001");
        app.setNkNote("阳光幼儿园欢迎您！");
        app.setUpdateDate("2026-01-09 14:20:00");

        app.clearAll();
        assertNull(app.getSessionId());
        assertNull(app.getOuId());
        assertEquals("", app.getAccountId());
        // kept in preferences as well, read back from there
        assertEquals("NK1001", app.getNkUniqueId());
        assertEquals("阳光幼儿园欢迎您！", app.getNkNote());
        assertEquals("2026-01-09 14:20:00", app.getUpdateDate());
    }
}
