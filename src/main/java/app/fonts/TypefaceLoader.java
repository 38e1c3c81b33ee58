package app.fonts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import androidx.annotation.NonNull;
import androidx.core.provider.FontRequest;
import androidx.collection.LruCache;
import androidx.collection.SimpleArrayMap;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import app.fonts.FontApi.FontFamilyResult;
import app.fonts.FontApi.FontInfo;
import graphics.TypefaceCompat;
import androidx.core.util.Consumer;

/**
 * A font provider helper that implements the safe APIs used to fetch downloadable fonts in a
 * synchronous and asynchronous manner.
 */
public class TypefaceLoader {

    /**
     * Wrapper for result information from a font fetch.
     */
    public static final class FontResult {

        /**
         * 0 means success, and only the typeface constructor sets it; any other value is the
         * failure code passed in, and the typeface is then null.
         */
        public final int resultCode;
        public final Typeface typeface;

        @SuppressLint("WrongConstant")
        public FontResult(Typeface typeface) {
            this.typeface = typeface;
            this.resultCode = 0;
        }

        public FontResult(int resultCode) {
            this.typeface = null;
            this.resultCode = resultCode;
        }

        @SuppressLint("WrongConstant")
        public boolean isSuccess() {
            // Success is judged by the code alone, not by whether typeface is non-null.
            return resultCode == 0;
        }
    }

    /**
     * Finished typefaces keyed by createCacheKey strings ("identifier-style"); only successful
     * builds are put here, so failures query again next time.
     */
    public static final LruCache<String, Typeface> typefaceCache = new LruCache<>(16);
    /**
     * Callbacks waiting on an async fetch that is already running, per cache key. A key is present
     * only while its fetch is in flight. Read and write it only under requestLock.
     */
    public static final SimpleArrayMap<String, ArrayList<Consumer<FontResult>>> pendingRequests =
            new SimpleArrayMap<>();
    public static final Object requestLock = new Object();
    /**
     * Shared pool used when no executor is given: at most one thread, run at priority 10, which
     * ends after 10000 ms idle.
     */
    public static final ExecutorService fetchExecutor =
            FontExecutors.createThreadPool("fonts-androidx", 10, 10000);

    /**
     * Maps the provider status and the result codes of the fonts to a single result code.
     * 0 means success; the first failing font's code is returned, negative codes become -3.
     */
    @SuppressLint("WrongConstant")
    public static int toResultCode(@NonNull FontFamilyResult rawResult) {
        // Status 1 maps to -2 and any other non-zero status to -3. With status 0, null or empty
        // fonts give 1, and otherwise the first non-zero font code is returned. Example: codes [0,
        // 2, 5] give 2, and [0, -4] give -3.
        int statusCode = rawResult.getStatusCode();
        int resultCode = 1;
        if (statusCode != 0) {
            if (rawResult.getStatusCode() != 1) {
                return -3;
            }
            return -2;
        }
        FontInfo[] fontInfoArray = rawResult.getFonts();
        if (fontInfoArray != null && fontInfoArray.length != 0) {
            resultCode = 0;
            for (FontInfo fontInfo : fontInfoArray) {
                int fontResultCode = fontInfo.getResultCode();
                if (fontResultCode != 0) {
                    return fontResultCode >= 0 ? fontResultCode : -3;
                }
            }
        }
        return resultCode;
    }

    /**
     * Blocking fetch on the calling thread. id must be the cache key for request and style,
     * because a success is cached under it.
     */
    public static FontResult fetchTypeface(String id,
                                           Context context,
                                           FontRequest request,
                                           int style) {
        Typeface typeface = typefaceCache.get(id);
        if (typeface != null) {
            return new FontResult(typeface);
        }

        FontFamilyResult result;
        try {
            // No cancellation signal is passed, so this query cannot be cancelled.
            result = FontQuery.query(context, request, null);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing provider package is reported as -1.
            return new FontResult(-1);
        }
        int statusCode = toResultCode(result);

        if (statusCode != 0) {
            return new FontResult(statusCode);
        }
        typeface = TypefaceCompat.createFromFontInfo(context, null, result.getFonts(), style);
        if (typeface == null) {
            // All fonts reported success but no typeface could be built from them.
            return new FontResult(-3);
        }
        typefaceCache.put(id, typeface);
        return new FontResult(typeface);
    }

    /**
     * Fetch the typeface either from cache, or from an async font request.
     *
     * @param context  Context
     * @param request  FontRequest used to retrive the typeface.
     * @param style    Text style to use. Used only if querying the Typeface.
     * @param executor Executor where to run the retrieval.
     * @param callback Callback that receives the result.
     * @return The Typeface if found in cache, null if a request is started or already pending.
     */
    public static Typeface fetchTypefaceAsync(
            final Context context, final FontRequest request, final int style,
            final Executor executor, final FontResultCallback callback) {
        final String id = createCacheKey(request, style);
        // On a cache hit the callback runs synchronously, before this method returns.
        Typeface typeface = typefaceCache.get(id);
        if (typeface != null) {
            callback.onResult(new FontResult(typeface));
            return typeface;
        }

        // Posted results can be null when the fetch threw, so null is turned into -3 before the
        // caller sees it.
        Consumer<FontResult> reply = new Consumer<FontResult>() {
            @Override
            public void accept(FontResult fontResult) {
                if (fontResult == null) {
                    fontResult = new FontResult(-3);
                }
                callback.onResult(fontResult);
            }
        };

        // The lookup and insert share one lock so that two callers for the same key cannot both
        // start a fetch. Later callers join the list and get the first fetch's result.
        synchronized (requestLock) {
            ArrayList<Consumer<FontResult>> pendingReplies = pendingRequests.get(id);
            if (pendingReplies != null) {
                pendingReplies.add(reply);
                return null;
            }

            pendingReplies = new ArrayList<>();
            pendingReplies.add(reply);
            pendingRequests.put(id, pendingReplies);
        }

        // Any throwable becomes -3, so every waiting callback receives a result.
        final Callable<FontResult> fetcher = new Callable<FontResult>() {
            @Override
            public FontResult call() {
                try {
                    return fetchTypeface(id, context, request, style);
                } catch (Throwable t) {
                    // Any failure is reported as a failed result.
                    return new FontResult(-3);
                }
            }
        };
        // Runs on the handler thread after the fetch. The key is removed under the lock, and the
        // replies are called outside it. A request made from inside a reply therefore starts a
        // fresh fetch instead of joining a list that is being drained.
        Consumer<FontResult> replyWrapper = new Consumer<FontResult>() {
            @Override
            public void accept(FontResult result) {
                ArrayList<Consumer<FontResult>> replies;

                synchronized (requestLock) {
                    replies = pendingRequests.get(id);
                    if (replies == null) {
                        return;
                    }
                    pendingRequests.remove(id);
                }
                for (int i = 0; i < replies.size(); i++) {
                    replies.get(i).accept(result);
                }
            }
        };
        // A null executor selects the shared single-thread pool. The result is always posted
        // through MainThreadHandler, whichever executor runs the fetch.
        FontExecutors.executeCallback(executor == null ? fetchExecutor : executor, fetcher,
                replyWrapper);
        return null;
    }

    /**
     * Fetch the typeface with a given FontRequest either from cache, or from a blocking font request.
     *
     * @param context   Context
     * @param request   FontRequest used to retrive the typeface.
     * @param callback  Callback that receives the result.
     * @param style     Text style to use. Used only if querying the Typeface.
     * @param timeoutMs Timeout used for this request, -1 to fetch on the calling thread
     * @return The Typeface, or null if the request fails.
     */
    public static Typeface requestFont(final Context context,
                                       final FontRequest request,
                                       final FontResultCallback callback,
                                       final int style, final int timeoutMs) {
        // Blocking variant. The callback is called on the calling thread before return, including
        // on a cache hit.
        final String id = createCacheKey(request, style);
        Typeface typeface = typefaceCache.get(id);
        if (typeface != null) {
            callback.onResult(new FontResult(typeface));
            return typeface;
        }

        // -1 means fetch directly on this thread with no time limit.
        if (timeoutMs == -1) {
            FontResult result = fetchTypeface(id, context, request, style);
            callback.onResult(result);
            return result.typeface;
        }

        final Callable<FontResult> fetcher = new Callable<FontResult>() {
            @Override
            public FontResult call() {
                return fetchTypeface(id, context, request, style);
            }
        };

        try {
            // The fetch is not cancelled when the wait times out, so it still runs and, if it
            // succeeds, fills the cache for later calls. An exception thrown by the fetch is
            // rethrown wrapped in RuntimeException, and the callback is not called.
            FontResult result = FontExecutors.callWithTimeout(fetchExecutor, fetcher, timeoutMs);
            callback.onResult(result);
            return result.typeface;
        } catch (InterruptedException e) {
            // Reached for a timeout as well as for a real interrupt.
            callback.onResult(new FontResult(-3));
            return null;
        }
    }

    /**
     * Creates a key used for the typeface cache.
     *
     * @param request FontRequest of the typeface
     * @param style   Typeface style
     * @return The cache key.
     */
    public static String createCacheKey(@NonNull FontRequest request, int style) {
        // Example: identifier "abc" with style 1 gives "abc-1".
        return request.getIdentifier() + "-" + style;
    }
}
