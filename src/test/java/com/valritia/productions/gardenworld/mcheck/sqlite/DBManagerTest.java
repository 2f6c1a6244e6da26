/*
 * Checks a full round trip through DBManager's downloaded-image table. Two entities are added, and
 * one is found by path with its id and bytes. Everything is then listed, one entity is deleted,
 * and the remaining one must survive with its path and bytes intact.
 */
package com.valritia.productions.gardenworld.mcheck.sqlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valritia.productions.gardenworld.mcheck.AppTestCase;
import com.valritia.productions.gardenworld.mcheck.entity.DownLoadImageEntity;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DBManagerTest extends AppTestCase {

    private static DownLoadImageEntity image(String path, byte[] bytes) {
        // Only the path and the bytes are set; the id is left for the database to assign.
        DownLoadImageEntity entity = new DownLoadImageEntity();
        entity.setPath(path);
        entity.setResource(bytes);
        return entity;
    }

    @Test
    public void downloadedImagesAreAddedFoundByPathListedAndDeleted() {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        db.addDownLoadImage(image("head/c1.png", new byte[] { 1, 2, 3 }));
        db.addDownLoadImage(image("head/c2.png", new byte[] { 4, 5 }));

        DownLoadImageEntity found = db.queryDownLoadimg("head/c1.png");
        // A positive id shows the database assigned one on insert.
        assertTrue(found.getId() > 0);
        assertEquals("head/c1.png", found.getPath());
        assertArrayEquals(new byte[] { 1, 2, 3 }, found.getResource());
        assertEquals(2, db.queryAllDownLoadimg().size());

        db.deleteDownLoadImage(found);

        List<DownLoadImageEntity> left = db.queryAllDownLoadimg();
        assertEquals(1, left.size());
        assertEquals("head/c2.png", left.get(0).getPath());
        assertArrayEquals(new byte[] { 4, 5 }, left.get(0).getResource());
        // A path with no row still returns an entity, with a null path, not a null reference.
        assertNull(db.queryDownLoadimg("head/c1.png").getPath());
        // Closes the database that the constructor opened.
        db.closeDB();
    }
}
