/*
 * Finds the content provider for a FontRequest's authority and checks that it belongs to the
 * package the request names. It then compares that package's signing certificates with the
 * request's certificate sets, and only on a match reads the provider's font rows into FontInfo
 * entries. query runs the check through isSignedWithOneOf and the read through queryFonts. A
 * missing provider, or one owned by another package, raises NameNotFoundException; a signature
 * mismatch returns status 1 without querying any rows.
 */
package app.fonts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.provider.FontsContract.Columns;

import androidx.core.content.res.FontResourcesParserCompat;
import androidx.core.provider.FontRequest;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Asks the font provider named in a FontRequest for the fonts matching its query.
 */
public class FontQuery {

    /**
     * Status 0 with the provider's fonts, or status 1 when the provider's package is not signed
     * with one of the request's certificate sets.
     */
    @SuppressWarnings("deprecation")
    public static FontApi.FontFamilyResult query(Context context, FontRequest request,
            CancellationSignal cancellationSignal) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        String authority = request.getProviderAuthority();
        // resolveContentProvider returns null when no installed provider serves this authority.
        ProviderInfo provider = packageManager.resolveContentProvider(authority, 0);
        if (provider == null) {
            throw new PackageManager.NameNotFoundException("No package found for authority: " + authority);
        }
        if (!provider.packageName.equals(request.getProviderPackage())) {
            throw new PackageManager.NameNotFoundException("Found content provider " + authority
                    + ", but package was not " + request.getProviderPackage());
        }
        PackageInfo packageInfo = packageManager.getPackageInfo(provider.packageName,
                PackageManager.GET_SIGNATURES);
        // Certificates come from the request itself when it carries them; otherwise they come from
        // the array resource the request names.
        List<List<byte[]>> certificates = request.getCertificates() != null ? request.getCertificates()
                : FontResourcesParserCompat.readCerts(context.getResources(), request.getCertificatesArrayResId());
        if (!isSignedWithOneOf(packageInfo, certificates)) {
            return FontApi.FontFamilyResult.create(1, null);
        }
        return FontApi.FontFamilyResult.create(0, queryFonts(context, request, authority, cancellationSignal));
    }

    private static boolean isSignedWithOneOf(PackageInfo packageInfo, List<List<byte[]>> certificates) {
        // Each signature is wrapped in a ByteBuffer so that set membership and equality compare
        // byte content; bare byte arrays would compare by identity.
        Set<ByteBuffer> signatures = new HashSet<>();
        if (packageInfo.signatures != null) {
            for (Signature signature : packageInfo.signatures) {
                signatures.add(ByteBuffer.wrap(signature.toByteArray()));
            }
        }
        for (List<byte[]> certificateSet : certificates) {
            Set<ByteBuffer> set = new HashSet<>();
            for (byte[] certificate : certificateSet) {
                set.add(ByteBuffer.wrap(certificate));
            }
            // A certificate set matches only when it equals the package's signatures exactly, with
            // no extra or missing entry, so a subset or superset does not count.
            if (set.equals(signatures)) {
                return true;
            }
        }
        return false;
    }

    private static FontApi.FontInfo[] queryFonts(Context context, FontRequest request, String authority,
            CancellationSignal cancellationSignal) {
        Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority).build();
        Uri fileBaseUri = uri.buildUpon().appendPath("file").build();
        ArrayList<FontApi.FontInfo> fonts = new ArrayList<>();
        // The request's query string is passed as a bound selection argument rather than joined
        // into the selection text.
        Cursor cursor = context.getContentResolver().query(uri, new String[] {Columns._ID, Columns.FILE_ID,
                        Columns.TTC_INDEX, Columns.WEIGHT, Columns.ITALIC, Columns.RESULT_CODE},
                "query = ?", new String[] {request.getQuery()}, null, cancellationSignal);
        // A null cursor yields an empty array instead of an error.
        if (cursor == null) {
            return new FontApi.FontInfo[0];
        }
        try {
            int idColumn = cursor.getColumnIndex(Columns._ID);
            int fileIdColumn = cursor.getColumnIndex(Columns.FILE_ID);
            int ttcColumn = cursor.getColumnIndex(Columns.TTC_INDEX);
            int weightColumn = cursor.getColumnIndex(Columns.WEIGHT);
            int italicColumn = cursor.getColumnIndex(Columns.ITALIC);
            int resultCodeColumn = cursor.getColumnIndex(Columns.RESULT_CODE);
            while (cursor.moveToNext()) {
                // When the provider has no file id column, the row's own id, appended to the base
                // URI, addresses the font.
                Uri fontUri = fileIdColumn == -1 ? ContentUris.withAppendedId(uri, cursor.getLong(idColumn))
                        : ContentUris.withAppendedId(fileBaseUri, cursor.getLong(fileIdColumn));
                // Missing optional columns fall back to defaults: TTC index 0, weight 400, not
                // italic and RESULT_CODE_OK. Italic is true only when the column holds exactly 1.
                fonts.add(FontApi.FontInfo.create(fontUri,
                        ttcColumn == -1 ? 0 : cursor.getInt(ttcColumn),
                        weightColumn == -1 ? 400 : cursor.getInt(weightColumn),
                        italicColumn != -1 && cursor.getInt(italicColumn) == 1,
                        resultCodeColumn == -1 ? Columns.RESULT_CODE_OK : cursor.getInt(resultCodeColumn)));
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            cursor.close();
        }
        return fonts.toArray(new FontApi.FontInfo[0]);
    }
}
