/*
 * Tests FontApi against a fake font provider that Robolectric registers under a signed package.
 * The provider answers only the "Lydian" query with one font row, whose file id 7 maps to a
 * temporary copy of a bundled font file. The tests cover blocking fetches with caching, async
 * delivery through the main-thread handler, and the failure reasons for a wrong certificate, an
 * empty result and an unknown authority. They also cover querying fonts and building a typeface
 * directly. Callbacks arrive through the handler, so each test idles the main looper before
 * reading a Recorder.
 */
package app.fonts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import androidx.core.provider.FontRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FontApiTest {
    /**
     * The authority and package name the fake provider is registered under.
     */
    static final String AUTHORITY = "test.fonts.provider";
    static final String PACKAGE = "test.fonts";
    /**
     * The signature the fake package is installed with. A request only matches if it lists these
     * same bytes.
     */
    static final byte[] CERT = {1, 2, 3, 4};
    /**
     * Static, because the provider instance is created by Robolectric and opens this file when
     * asked.
     */
    static File fontFile;

    /** Serves one font file for the query "Lydian"; any other query finds nothing. */
    public static class TestFontProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // These are the columns FontApi reads. The one row has id 1, file id 7, weight 400,
            // not italic, and result code 0.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "file_id", "font_weight", "font_italic", "result_code"});
            // Only the exact selection form and the query "Lydian" produce a row. Anything else
            // returns an empty cursor.
            if ("query = ?".equals(selection) && "Lydian".equals(args[0])) {
                cursor.addRow(new Object[] {1, 7, 400, 0, 0});
            }
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // FontApi must build the file URI from the row's file id, which gives ".../file/7".
            assertEquals("content://" + AUTHORITY + "/file/7", uri.toString());
            return ParcelFileDescriptor.open(fontFile, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Keeps the last typeface or failure reason it was handed. The reason is an Integer, so null
     * means no failure was reported.
     */
    static class Recorder extends FontApi.FontCallback {
        Typeface typeface;
        Integer reason;
        @Override public void onTypefaceRetrieved(Typeface typeface) { this.typeface = typeface; }
        @Override public void onTypefaceRequestFailed(int reason) { this.reason = reason; }
    }

    Context context = RuntimeEnvironment.getApplication();
    /**
     * The handler on which FontApi delivers callbacks.
     */
    Handler main = new Handler(Looper.getMainLooper());

    @Before
    public void registerProvider() throws Exception {
        // ParcelFileDescriptor.open needs a real file, so the bundled test font is copied to a
        // temp file first.
        fontFile = File.createTempFile("lydian", ".ttf");
        try (InputStream in = getClass().getResourceAsStream("/testfonts/NotoSansLydian-Regular.ttf")) {
            Files.copy(in, fontFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The package is installed with the provider and its signature, so FontApi's provider
        // lookup and certificate check both find it.
        ProviderInfo provider = new ProviderInfo();
        provider.authority = AUTHORITY;
        provider.packageName = PACKAGE;
        provider.name = TestFontProvider.class.getName();
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.providers = new ProviderInfo[] {provider};
        info.signatures = new Signature[] {new Signature(CERT)};
        shadowOf(context.getPackageManager()).installPackage(info);
        // Creating the provider registers it under its authority, so content queries reach it.
        Robolectric.buildContentProvider(TestFontProvider.class).create(provider);
    }

    static FontRequest request(String query, byte[] cert) {
        // One certificate set holding one certificate.
        List<List<byte[]>> certs = Collections.singletonList(Collections.singletonList(cert));
        return new FontRequest(AUTHORITY, PACKAGE, query, certs);
    }

    @Test
    public void blockingFetchBuildsTheServedFontAndCachesIt() {
        Recorder callback = new Recorder();
        // The blocking call with a 2000 ms timeout returns the typeface directly. It also posts it
        // to the callback, so the looper is idled before the callback is checked.
        Typeface typeface = FontApi.fetchFont(context, request("Lydian", CERT), Typeface.NORMAL, true, 2000, main, callback);
        assertNotNull(typeface);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(typeface, callback.typeface);
        // A second request is answered from the cache on the calling thread.
        assertSame(typeface, FontApi.fetchFont(context, request("Lydian", CERT), Typeface.NORMAL, true, -1, main, new Recorder()));
    }

    @Test
    public void asyncFetchDeliversOnTheMainThread() throws Exception {
        Recorder callback = new Recorder();
        // The non-blocking call returns null at once. The loop idles the looper every 20 ms, for
        // up to about 2 seconds, until the typeface arrives.
        assertNull(FontApi.fetchFont(context, request("Lydian", CERT), Typeface.BOLD, false, 0, main, callback));
        for (int i = 0; i < 100 && callback.typeface == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(callback.typeface);
    }

    @Test
    public void failuresReachTheCallbackWithTheirReason() {
        Recorder wrongCert = new Recorder();
        Recorder notFound = new Recorder();
        Recorder noProvider = new Recorder();
        // All three fail, each in a different way, and each reason reaches its own Recorder after
        // the looper is idled.
        FontApi.fetchFont(context, request("Lydian", new byte[] {9}), Typeface.ITALIC, true, -1, main, wrongCert);
        FontApi.fetchFont(context, request("Nothing", CERT), Typeface.NORMAL, true, -1, main, notFound);
        FontApi.fetchFont(context, new FontRequest("no.such.authority", PACKAGE, "Lydian",
                Collections.singletonList(Collections.singletonList(CERT))), 0, true, -1, main, noProvider);
        shadowOf(Looper.getMainLooper()).idle();
        // As asserted: a certificate mismatch gives -2, a query that finds no font gives 1, and an
        // unknown authority gives -1.
        assertEquals(Integer.valueOf(-2), wrongCert.reason);
        assertEquals(Integer.valueOf(1), notFound.reason);
        assertEquals(Integer.valueOf(-1), noProvider.reason);
    }

    @Test
    public void queriedFontsBuildATypeface() throws Exception {
        // queryFonts is called without a cancellation argument and returns status 0 with the
        // single font's file URI.
        FontApi.FontFamilyResult result = FontApi.queryFonts(context, null, request("Lydian", CERT));
        assertEquals(0, result.getStatusCode());
        assertEquals(Arrays.asList(Uri.parse("content://" + AUTHORITY + "/file/7")),
                Arrays.asList(result.getFonts()[0].getUri()));
        // buildTypeface turns the queried font list into a typeface.
        assertNotNull(FontApi.buildTypeface(context, null, result.getFonts()));
    }
}
