/*
 * Checks how recordings are named, parsed, renamed and listed through FileUtils and
 * RecordingManager. A file name carries the call time, number, direction and favourite mark.
 * Renames keep a side ".note" file with the recording. The shared manager scans the folder
 * asynchronously, orders the recordings newest first and flags those past the keep period. The
 * file also checks the saved contact lists and the grouped list with an extra row after every five
 * items.
 */
package app.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.model.CallRecord;
import app.model.ContactItem;
import app.model.FileItem;

@RunWith(RobolectricTestRunner.class)
public class RecordingFilesTest {
    Context context = RuntimeEnvironment.getApplication();

    /**
     * Creates or overwrites the file with the given text, closing the writer even when the write
     * fails.
     */
    static void write(File file, String text) throws IOException {
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    @Test
    public void recordingNameCarriesDateNumberDirectionAndFavourite() throws IOException {
        // The lower bound is rounded down to whole seconds because the time parsed back from the
        // name is compared against it.
        long before = System.currentTimeMillis() / 1000 * 1000;
        File in = FileUtils.createRecordingFile(context, "+1 555-0100", "incomming", MediaRecorder.OutputFormat.AMR_NB);
        File out = FileUtils.createRecordingFile(context, "777", "outgoing", MediaRecorder.OutputFormat.AMR_NB);
        assertTrue(in.isFile());
        // New recordings go into ".Recordings" under the default storage folder.
        assertEquals(new File(FileUtils.getDefaultValue(context), ".Recordings"), in.getParentFile());
        Date date = FileUtils.parseDate(in.getName());
        assertTrue(date.getTime() >= before && date.getTime() <= System.currentTimeMillis());
        // Spaces and the dash are dropped from the number: "+1 555-0100" becomes "+15550100".
        assertEquals("+15550100", FileUtils.getNumberFromFileName(in.getName()));
        assertTrue(FileUtils.isIncomingCall(in.getName()));
        assertFalse(FileUtils.isIncomingCall(out.getName()));
        // A Drive copy carries other text in front of the recording's name.
        assertEquals(date, FileUtils.parseDate("Ann_777_" + in.getName()));
        // A name without the recording pattern has no date, so parsing it gives null.
        assertNull(FileUtils.parseDate("Voice_001.m4a"));

        // Marking a favourite renames the file; its note goes along.
        write(new File(in.getPath() + ".note"), "call back");
        // loadCallDetails fills in the record from its file before the favourite flag is changed.
        CallRecord record = FileUtils.loadCallDetails(context, newRecord(in));
        assertTrue(FileUtils.setFavorite(record, true));
        // The favourite flag lives in the name, so the old path no longer exists. The date, the
        // direction and the note carry over to the new name.
        assertTrue(record.favorite && FileUtils.isFavorite(record.file.getName()) && !in.exists());
        assertEquals(date, FileUtils.parseDate(record.file.getName()));
        assertEquals("call back", FileUtils.readNote(record.file.getPath()));

        // A new number renames it again and tells the callback.
        final List<CallRecord> changed = new ArrayList<>();
        // The callback gets the renamed record once. The favourite mark, the direction and the
        // note all survive the new number.
        FileUtils.renameRecording(record, "+44 20", changed::add);
        assertEquals(1, changed.size());
        assertEquals("+4420", FileUtils.getNumberFromFileName(record.file.getName()));
        assertTrue(FileUtils.isFavorite(record.file.getName()) && FileUtils.isIncomingCall(record.file.getName()));
        assertEquals("call back", FileUtils.readNote(record.file.getPath()));
    }

    static CallRecord newRecord(File file) {
        CallRecord record = new CallRecord();
        record.file = file;
        return record;
    }

    @Test
    public void scanListsRecordingsNewestFirstAndFlagsExpiredOnes() throws IOException {
        Prefs.putInt(context, "PREF_RECORD_DELETE", 2); // kept 7 days
        File recent = FileUtils.createRecordingFile(context, "555", "outgoing", MediaRecorder.OutputFormat.AMR_NB);
        // This name follows the recording pattern but is dated long ago, so it falls outside the
        // 7-day keep period.
        File old = new File(recent.getParentFile(), "Call_20200101_101010_in_555.amr");
        write(old, "");
        // The note and the readme are not recordings and must be left out of the scan.
        write(new File(old.getPath() + ".note"), "a note is no recording");
        write(new File(recent.getParentFile(), "readme.txt"), "");

        // Each delivery is copied, because the manager may reuse its list. changed holds the
        // anyExpired flag from the last delivery.
        final List<List<CallRecord>> results = new ArrayList<>();
        final boolean[] changed = {false};
        RecordingManager manager = RecordingManager.getInstance();
        // The manager is a shared singleton, so it is cleared before this listener is added.
        manager.clear();
        manager.listeners.add((records, anyExpired) -> {
            results.add(new ArrayList<>(records));
            changed[0] = anyExpired;
        });
        manager.refresh(context);
        // The scan result arrives asynchronously. The loop idles the main looper every 10 ms for
        // up to about 5 seconds, until the first delivery.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException ignored) { }
        }
        List<CallRecord> records = results.get(0);
        // Only the two recordings are listed, the new one first. The old one alone is expired,
        // which sets the flag.
        assertEquals(2, records.size());
        assertEquals(recent, records.get(0).file);
        assertFalse(records.get(0).expired);
        assertTrue(records.get(1).expired && changed[0]);

        // Kept for ever (the last choice, 0 days), nothing expires.
        assertFalse(FileUtils.isExpired(records.get(1).date, 0));

        // A deleted recording leaves no note and no entry in the loaded list.
        old.delete();
        // Deleting a recording also removes its note and drops it from the manager's loaded
        // recordings.
        FileUtils.onRecordingDeleted(old);
        assertFalse(new File(old.getPath() + ".note").exists());
        assertEquals(1, manager.recordings.size());
    }

    @Test
    public void contactListsKeepNumbersOnceAndNotTheSelection() {
        ContactItem ann = new ContactItem();
        ann.name = "Ann";
        ann.number = "555 0100";
        ann.selected = true;
        ArrayList<ContactItem> list = new ArrayList<>();
        list.add(ann);
        // The selected flag is set before saving to show that it is not stored.
        Prefs.putRecordList(context, "PREF_LIST_IGNORED", list);

        ArrayList<ContactItem> stored = Prefs.getRecordList(context, "PREF_LIST_IGNORED");
        assertEquals("Ann", stored.get(0).name);
        assertFalse(stored.get(0).selected);
        ContactItem same = new ContactItem();
        same.number = "5550100";
        // contains matches by number with spaces ignored, so "555 0100" equals "5550100".
        assertTrue(stored.contains(same));
        // A key that was never written gives null, not an empty list.
        assertNull(Prefs.getRecordList(context, "PREF_LIST_SELECTED"));
    }

    @Test
    public void groupedListGetsARowWithoutRecordingAfterEveryFive() {
        List<FileItem> source = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            source.add(new CallRecord());
        }
        List<FileItem> grouped = new ArrayList<>();
        // Eleven records go in. An extra row follows each full group of five, at positions 5 and
        // 11, so 13 rows come out.
        FileUtils.copyGrouped(source, grouped, FileItem.class);
        assertEquals(13, grouped.size());
        assertEquals(1, grouped.get(5).getViewType());
        assertEquals(1, grouped.get(11).getViewType());
        // The last slot, 12, holds the eleventh record.
        assertNotNull(grouped.get(12));
    }
}
