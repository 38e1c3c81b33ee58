package standin.drive;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Google Drive server (the real one can't be had here): the files, folders and
 * their metadata live in the folder "drive" of the app's private storage, as one index of entries
 * (index.json) beside one file of bytes per stored file, named by its id. The old Drive Android
 * API stand-in (com.google.android.gms.drive) and the REST v3 transport (DriveTransport) both serve
 * from it, so a file stored one way is listed and read the other way.
 */
public final class DriveStore {

    public static final String ROOT = "root";
    public static final String FOLDER = "application/vnd.google-apps.folder";

    /** One file or folder; parent is the id of its folder, ROOT at the top. */
    public static final class Entry {
        public String id;
        public String title;
        public String parent;
        public String mimeType;
        /**
         * DriveStore never sets this true, so its entries are never in a trash, unlike Drive.
         */
        public boolean trashed;
        public boolean starred;
        public long size;
        public long modified;

        public boolean isFolder() {
            return FOLDER.equals(mimeType);
        }
    }

    private static final Object LOCK = new Object();
    private final File dir;

    public DriveStore(Context context) {
        dir = new File(context.getApplicationContext().getFilesDir(), "drive");
    }

    public List<Entry> list() throws IOException {
        synchronized (LOCK) {
            File index = new File(dir, "index.json");
            if (!index.exists()) {
                return new ArrayList<>();
            }
            try (InputStreamReader reader = new InputStreamReader(new FileInputStream(index), "UTF-8")) {
                List<Entry> entries = new Gson().fromJson(reader, new TypeToken<List<Entry>>() {}.getType());
                return entries == null ? new ArrayList<Entry>() : entries;
            }
        }
    }

    /** The entry with this id, or null. */
    public Entry get(String id) throws IOException {
        for (Entry entry : list()) {
            if (entry.id.equals(id)) {
                return entry;
            }
        }
        return null;
    }

    /** Stores a new file (bytes non-null) or folder (bytes null) and returns its entry. */
    public Entry create(String parent, String title, String mimeType, boolean starred, byte[] bytes) throws IOException {
        synchronized (LOCK) {
            Entry folder = ROOT.equals(parent) ? null : get(parent);
            if (!ROOT.equals(parent) && (folder == null || !folder.isFolder())) {
                throw new IOException("Folder not found: " + parent);
            }
            Entry entry = new Entry();
            entry.id = UUID.randomUUID().toString().replace("-", "");
            entry.parent = parent;
            entry.title = title;
            // Null bytes always make a folder here, whatever mimeType says, whereas in Drive the
            // MIME type decides; DriveTransport passes empty bytes for a file without media.
            entry.mimeType = bytes == null ? FOLDER : mimeType;
            entry.starred = starred;
            entry.modified = System.currentTimeMillis();
            if (bytes != null) {
                entry.size = bytes.length;
                try (FileOutputStream out = new FileOutputStream(new File(dir, entry.id))) {
                    out.write(bytes);
                }
            }
            List<Entry> entries = list();
            entries.add(entry);
            save(entries);
            return entry;
        }
    }

    /** The stored bytes of a file. */
    public InputStream open(String id) throws IOException {
        Entry entry = get(id);
        if (entry == null || entry.isFolder()) {
            throw new IOException("File not found: " + id);
        }
        return new FileInputStream(new File(dir, id));
    }

    /** Deletes an entry and, for a folder, everything inside it. */
    public void delete(String id) throws IOException {
        synchronized (LOCK) {
            List<Entry> entries = list();
            List<String> gone = new ArrayList<>();
            gone.add(id);
            boolean found = false;
            for (int i = 0; i < gone.size(); i++) {
                for (Iterator<Entry> it = entries.iterator(); it.hasNext(); ) {
                    Entry entry = it.next();
                    if (entry.id.equals(gone.get(i)) || entry.parent.equals(gone.get(i))) {
                        found |= entry.id.equals(id);
                        if (!gone.contains(entry.id)) {
                            gone.add(entry.id);
                        }
                        new File(dir, entry.id).delete();
                        it.remove();
                    }
                }
            }
            if (!found) {
                throw new IOException("File not found: " + id);
            }
            save(entries);
        }
    }

    private void save(List<Entry> entries) throws IOException {
        dir.mkdirs();
        File temp = new File(dir, "index.json.tmp");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(temp), "UTF-8")) {
            new Gson().toJson(entries, writer);
        }
        if (!temp.renameTo(new File(dir, "index.json"))) {
            throw new IOException("Unable to write " + dir);
        }
    }
}
