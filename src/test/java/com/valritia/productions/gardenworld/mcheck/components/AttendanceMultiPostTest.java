/*
 * Runs AttendanceMultiPost against the in-process KindergartenServer and checks what reaches its
 * file store and its AttendanceRecord table. Each test first stores a record locally through
 * keptRecord and notes a baseline: the server's file keys, the table's row count or the temp
 * folder's names. It then calls execute and polls with waitFor until the upload's effect shows.
 * recordSince is given the row count taken before the upload, so it looks only at rows this test
 * caused. Photos are blank JPEGs of known sizes, so decoding a stored file shows which photo it
 * came from.
 */
package com.valritia.productions.gardenworld.mcheck.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.valritia.productions.gardenworld.mcheck.AppTestCase;
import com.valritia.productions.gardenworld.mcheck.config.Constants;
import com.valritia.productions.gardenworld.mcheck.entity.AttendanceRecord;
import com.valritia.productions.gardenworld.mcheck.entity.AttendanceRecordDao;
import com.valritia.productions.gardenworld.mcheck.entity.CommonDao;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import backend.KindergartenServer;

public class AttendanceMultiPostTest extends AppTestCase {

    @Test
    public void photosUploadedFirstPathKeptOnTheRecordWhichIsSentAndTempFilesGo() throws Exception {
        // Two different widths let the kept server file be traced back to its source photo.
        String first = photo("first.jpg", 64, 48);
        String second = photo("second.jpg", 32, 24);
        AttendanceRecord record = keptRecord(103, first);
        // Taking the set difference with the later key set isolates exactly the files this upload
        // added.
        Set<String> filesBefore = new HashSet<String>(KindergartenServer.files().keySet());
        // Compared after the upload, so any file the task leaves behind in
        // Constants.IMAGE_ATTENDANCE fails the test.
        Set<String> tempBefore = tempFiles();
        final int before = KindergartenServer.table("AttendanceRecord").size();

        new AttendanceMultiPost(Arrays.asList(first, second), record, null).execute();
        // The server row for card manager id 103 shows the record was sent, and an empty local
        // store shows it was then removed locally.
        waitFor(() -> recordSince(before, 103) != null && localRecords().count() == 0);

        List<String> uploaded = new ArrayList<String>(KindergartenServer.files().keySet());
        uploaded.removeAll(filesBefore);
        // Both photos go up, not only the one named on the record.
        assertEquals(2, uploaded.size());
        String kept = (String) recordSince(before, 103).get("img_server");
        // Passing kept as the message shows the actual path if the check fails.
        assertTrue(kept, uploaded.contains(kept) && kept.startsWith("gw_mcheck/attendance/"));
        byte[] keptPhoto = KindergartenServer.files().get(kept);
        // the first photo's (64 wide), not the second's
        assertEquals(64, BitmapFactory.decodeByteArray(keptPhoto, 0, keptPhoto.length).getWidth());
        assertEquals(tempBefore, tempFiles());
        // the record's own photo goes once it is on the server
        assertFalse(new File(first).exists());
    }

    @Test
    public void nothingToUploadStillSendsTheRecord() throws Exception {
        int filesBefore = KindergartenServer.files().size();
        final int before = KindergartenServer.table("AttendanceRecord").size();

        // An empty list, a null list and a path to a file that does not exist are three ways of
        // having nothing to upload, and each must still send its record.
        new AttendanceMultiPost(Collections.<String>emptyList(), keptRecord(101, null), null).execute();
        new AttendanceMultiPost(null, keptRecord(102, null), null).execute();
        new AttendanceMultiPost(Arrays.asList(Environment.getExternalStorageDirectory() + "/missing.jpg"),
                keptRecord(104, null), null).execute();
        waitFor(() -> recordSince(before, 101) != null && recordSince(before, 102) != null
                && recordSince(before, 104) != null && localRecords().count() == 0);

        assertNull(recordSince(before, 101).get("img_server"));
        // An unchanged file count shows the missing path uploaded nothing.
        assertEquals(filesBefore, KindergartenServer.files().size());
    }

    @Test
    public void recordTheServerRefusesKeepsTheUploadedPhotosPath() throws Exception {
        String photo = photo("refused.jpg", 64, 48);
        // no child has card manager id 999: the server answers 0
        AttendanceRecord record = keptRecord(999, photo);

        new AttendanceMultiPost(Arrays.asList(photo), record, null).execute();
        // The photo's deletion is the signal here, because the first test shows the record's photo
        // is deleted once it is on the server.
        waitFor(() -> !new File(photo).exists());

        // The refused record is still in the local store; it is reloaded by id, and its img_server
        // must name a file the server holds.
        String kept = localRecords().load(record.getId()).getImg_server();
        assertTrue(kept, kept != null && KindergartenServer.files().containsKey(kept));
    }

    /** A record kept locally, as the kiosk keeps it before sending. */
    private static AttendanceRecord keptRecord(int cardManagerId, String photo) {
        // With a null id, insert gives the record the id that load uses later; the photo path is
        // passed in the constructor.
        AttendanceRecord record = new AttendanceRecord(null, 0, cardManagerId, "", new Date(), photo, null, "", false);
        localRecords().insert(record);
        return record;
    }

    private static AttendanceRecordDao localRecords() {
        return CommonDao.getDaoSession().getAttendanceRecordDao();
    }

    /**
     * Writes a blank JPEG of the given size to external storage and returns its path, for use as a
     * record photo.
     */
    private static String photo(String name, int width, int height) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    private static Set<String> tempFiles() {
        File[] files = new File(Constants.IMAGE_ATTENDANCE).listFiles();
        Set<String> names = new HashSet<String>();
        // listFiles gives null when the folder does not exist, and that is treated as an empty
        // folder.
        for (File f : files == null ? new File[0] : files) {
            names.add(f.getName());
        }
        return names;
    }
}
