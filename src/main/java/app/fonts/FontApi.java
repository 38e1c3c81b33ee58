/*
 * Exposes a small font-fetching API that hands work to TypefaceLoader, FontQuery and
 * TypefaceCompat, plus the value types passed between them. FontFamilyResult carries a provider
 * status code and an array of FontInfo, each naming one font file by Uri with its collection
 * index, weight, italic flag and per-font result code. fetchFont wraps the caller's FontCallback
 * and Handler in a FontResultCallback and takes either the blocking path with a timeout or the
 * asynchronous path. queryFonts returns the raw provider result, which buildTypeface can turn into
 * a Typeface.
 */
package app.fonts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Handler;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.provider.FontRequest;

import graphics.TypefaceCompat;
import androidx.core.util.Preconditions;

public class FontApi {

    /**
     * Result class holding the status of the font fetch and the fetched fonts.
     *
     */
    public static class FontFamilyResult {
        /**
         * Stores the array as given, so fonts may be null; TypefaceLoader.toResultCode turns
         * status 0 with a null or empty array into result 1.
         */
        @Deprecated
        public FontFamilyResult(int statusCode,
                @Nullable FontInfo[] fonts) {
            mStatusCode = statusCode;
            mFonts = fonts;
        }

        /**
         * Factory that builds exactly what the deprecated constructor builds.
         */
        public static FontFamilyResult create(
                int statusCode,
                @Nullable FontInfo[] fonts) {
            return new FontFamilyResult(statusCode, fonts);
        }

        /**
         * 0 means the provider query succeeded; toResultCode maps 1 to -2 and any other non-zero
         * value to -3.
         */
        @SuppressWarnings("AcronymName")
        public final int mStatusCode;
        @SuppressWarnings("AcronymName")
        public final FontInfo[] mFonts;

        /**
         * Returns the stored array itself, so changes made by a caller show up in this result.
         */
        public FontInfo[] getFonts() {
            return mFonts;
        }


        public int getStatusCode() {
            return mStatusCode;
        }
    }

    /**
     * Both methods have empty bodies, so a subclass overrides only the outcomes it cares about.
     */
    public static class FontCallback
    {
        public void onTypefaceRequestFailed(int reason)
        {
        }

        public void onTypefaceRetrieved(Typeface typeface)
        {
        }

    }

    /**
     * Fetches a font, either blocking with the given timeout or asynchronously.
     */
    public static Typeface fetchFont(
            Context context,
            FontRequest request,
            int textStyle,
            boolean isBlockingFetch,
            int timeout,
            Handler handler,
            FontCallback fontCallback) {
        // The handler is passed into the wrapper together with the callback, for the result
        // delivery it makes.
        FontResultCallback exposedCallback = new FontResultCallback(fontCallback, handler);
        if (isBlockingFetch) {
            // A timeout of -1 fetches on the calling thread; any other value runs the fetch on
            // TypefaceLoader's shared pool, and on timeout the callback gets -3 and null is
            // returned.
            return TypefaceLoader.requestFont(
                    context, request, exposedCallback, textStyle, timeout);
        } else {
            // A null executor makes TypefaceLoader use its shared fetchExecutor; a cached typeface
            // is returned at once, otherwise null, and a second request with the same identifier
            // and style joins the pending one.
            return TypefaceLoader.fetchTypefaceAsync(
                    context, request, textStyle, /* executor= */null, exposedCallback);
        }
    }

    /**
     * Builds a typeface from the given fonts with the normal style.
     */
    public static Typeface buildTypeface(Context context, CancellationSignal cancellationSignal,
                                         FontInfo[] fonts) {
        // 0 is passed as the style, so the font's own weight and italic values are not overridden
        // by a text style.
        return TypefaceCompat.createFromFontInfo(context, cancellationSignal, fonts, 0);
    }

    /**
     * Queries the font provider for the fonts of the given request.
     */
    public static FontFamilyResult queryFonts(
            Context context, CancellationSignal cancellationSignal,
            FontRequest request) throws PackageManager.NameNotFoundException {
        // Note the argument order differs from this method's; a missing provider package surfaces
        // as NameNotFoundException, which TypefaceLoader maps to -1.
        return FontQuery.query(context, request, cancellationSignal);
    }

    /**
     * Information about a font from the font provider.
     *
     */
    public static class FontInfo {
        /**
         * checkNotNull throws if uri is null; the index and weight ranges are annotations only and
         * are not checked here.
         */
        @Deprecated
        public FontInfo(@NonNull Uri uri, @IntRange(from = 0) int ttcIndex,
                @IntRange(from = 1, to = 1000) int weight, boolean italic,
                int resultCode) {
            mUri = Preconditions.checkNotNull(uri);
            mTtcIndex = ttcIndex;
            mWeight = weight;
            mItalic = italic;
            mResultCode = resultCode;
        }

        public static FontInfo create(
                @NonNull Uri uri, @IntRange(from = 0) int ttcIndex,
                @IntRange(from = 1, to = 1000) int weight, boolean italic,
                int resultCode) {
            return new FontInfo(uri, ttcIndex, weight, italic, resultCode);
        }

        @NonNull
        public final Uri mUri;
        @SuppressWarnings("AcronymName")
        public final int mTtcIndex;
        public final int mWeight;
        public final boolean mItalic;
        /**
         * Non-zero values make toResultCode report failure: the first non-zero code is returned as
         * is, or as -3 when negative.
         */
        public final int mResultCode;

        @NonNull
        public Uri getUri() {
            return mUri;
        }

        @SuppressWarnings("AcronymName")
        @IntRange(from = 0)
        public int getTtcIndex() {
            return mTtcIndex;
        }

        @IntRange(from = 1, to = 1000)
        public int getWeight() {
            return mWeight;
        }

        public boolean isItalic() {
            return mItalic;
        }

        public int getResultCode() {
            return mResultCode;
        }
    }
}
