/*
 * Central static hub for network and cache access: it builds the OkHttp clients, Retrofit
 * instances and disk caches, and answers object lookups from the in-memory ObjectCache, local JSON
 * files or the network. initRetrofit must run first, because it fills the static fields on a
 * background task. getRetrofit blocks until that task finishes, and the load methods depend on
 * getRetrofit. CachePolicy decides whether a lookup may read or write the cache and which
 * Cache-Control header goes with a request. Freshly fetched objects go into ObjectCache with a
 * five-minute soft expiry.
 */
package com.alravik.android.content;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.alravik.android.news.BuildConfig;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.exceptions.NoNetworkConnectionException;
import com.alravik.android.utils.CancelableFutureTask;
import com.alravik.android.utils.InitializersKt;
import com.alravik.android.utils.TLSSocketFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.Cache;
import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.Url;

public class ContentRetriever {

    static final int DEFAULT_FEED_VERSION = 4;
    private static final String CACHE_CONTROL_HEADER = "Cache-Control";
    public static final String ANY_CACHED = "Cache-Control: public, only-if-cached, max-stale";
    private static final int CONTENT_FORMAT_VERSION = 1;
    /**
     * 64 MiB (67,108,864 bytes), applied to both the OkHttp response cache and the content disk
     * cache.
     */
    private static final int DISK_SIZE_BYTES = 64 * 1024 * 1024;
    public static final long TEN_MINUTES = 10 * 60 * 1000;
    public static final long TWENTY_NINE_MINUTES = 29 * 60 * 1000;
    public static final long TWENTY_FOUR_HOURS = 24 * 60 * 60 * 1000;
    public static final long DEFAULT_CACHE_LIFETIME = 5 * 60 * 1000;
    /**
     * Read only inside initRetrofitInternal, so set it and register the interceptors before
     * initRetrofit's background task runs.
     */
    public static boolean useTestInterceptors;
    private static final long FIVE_MINUTES = 5 * 60 * 1000;

    private static Interceptor testInterceptor;
    private static Interceptor testImageInterceptor;
    /**
     * Runs on the background task started by initRetrofit and assigns every client, cache and
     * Retrofit field that the getters return.
     */
    private static void initRetrofitInternal(Context context) {
        // Until this runs, filesDir is null, and new File(null, name) resolves name relative to
        // the working directory.
        filesDir = context.getFilesDir();
        retrofitCache = new Cache(new File(context.getCacheDir(), "responses"), DISK_SIZE_BYTES);
        // Shares the single-thread contentExecutor and the main-thread handler, which static field
        // initializers create before any method can run.
        contentDiskCache = ObjectDiskLruCacheKt.create(
            context,
            DISK_SIZE_BYTES,
            contentExecutor,
            mainThreadHandler
        );

        // The base client does not follow redirects and has no cache or User-Agent; headRetrofit
        // uses it as is.
        OkHttpClient.Builder builder = TLSSocketFactory.enableTLSCompatibility(new OkHttpClient.Builder().followRedirects(false));
        // Interceptors added to this builder are copied by client.newBuilder() below, so the test
        // interceptor also runs in okHttpClient, ahead of the User-Agent interceptor.
        if (testInterceptor != null && useTestInterceptors) {
            builder.addInterceptor(testInterceptor);
        }
        OkHttpClient client = builder.build();
        if (BuildConfig.DEBUG) IdlingResources.registerOkHttp("head", client);

        // The base URL is never used for real requests because every GeneralService call passes a
        // full URL through @Url. Retrofit still requires a base URL to build.
        // Both deliver their callbacks on the main thread, as Retrofit does on a device (also under the JVM).
        headRetrofit = new Retrofit.Builder()
            .baseUrl("http://dummy-cdn.example/")
            .addConverterFactory(JacksonConverterFactory.create(Parser.getObjectMapper()))
            .client(client)
            .callbackExecutor(mainThreadHandler::post)
            .build();

        // The value comes from the JVM's http.agent system property at the time of initialization.
        Interceptor userAgentInterceptor = new UserAgentInterceptor(System.getProperty("http.agent"));

        // Allows 128 concurrent calls overall and the same 128 to a single host, instead of
        // OkHttp's lower per-host default.
        Dispatcher d = new Dispatcher();
        d.setMaxRequests(128);
        d.setMaxRequestsPerHost(d.getMaxRequests());

        // Derived from the base client, so it keeps the TLS setup and any test interceptor, and
        // adds redirects, the disk response cache, the wider dispatcher and the User-Agent header.
        okHttpClient = client.newBuilder()
            .followRedirects(true)
            .cache(retrofitCache)
            .dispatcher(d)
            .addInterceptor(userAgentInterceptor)
            .build();

        if (BuildConfig.DEBUG) IdlingResources.registerOkHttp("okHttpClient", okHttpClient);

        retrofit = new Retrofit.Builder()
            .baseUrl("http://dummy-cdn.example/")
            .addConverterFactory(JacksonConverterFactory.create(Parser.getObjectMapper()))
            .client(okHttpClient)
            .callbackExecutor(mainThreadHandler::post)
            .build();

        // The image client is built separately: it has no response cache and no User-Agent
        // interceptor, and it uses its own test interceptor.
        OkHttpClient.Builder imageBuilder = new OkHttpClient.Builder();
        if (testImageInterceptor != null && useTestInterceptors) {
            imageBuilder.addInterceptor(testImageInterceptor);
        }
        imageBuilder = TLSSocketFactory.enableTLSCompatibility(imageBuilder);
        OkHttpClient imageClient = imageBuilder.build();
        if (BuildConfig.DEBUG) IdlingResources.registerOkHttp("imageClient", imageClient);
        // From here on, Glide loads GlideUrl sources through imageClient.
        Glide.get(context).getRegistry().append(GlideUrl.class,
            InputStream.class, new OkHttpUrlLoader.Factory(imageClient));
    }

    public static void addTestInterceptor(Interceptor interceptor) {
        testInterceptor = interceptor;
    }

    public static void addTestImageInterceptor(Interceptor interceptor) {
        testImageInterceptor = interceptor;
    }

    public static void addAnnotation(Class<?> target, Class<?> annotation) {
        Parser.addAnnotation(target, annotation);
    }

    /**
     * Each cache is skipped while it is still null, so calling this before initialization does
     * nothing; a failed HTTP eviction is only printed.
     */
    public static void clearDiskCache() {
        if (retrofitCache != null) {
            try {
                retrofitCache.evictAll();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (contentDiskCache != null) {
            contentDiskCache.evictAll();
        }
    }

    /**
     * An UnknownHostException becomes NoNetworkConnectionException, any other Exception is
     * returned unchanged, and a non-Exception Throwable such as OutOfMemoryError is wrapped in a
     * new Exception.
     */
    static Exception convertRetrofitThrowable(Throwable e) {
        return (e instanceof UnknownHostException) ?
                new NoNetworkConnectionException() :
                (e instanceof Exception) ?
                        (Exception) e :
                        new Exception(e);
    }

    /**
     * The message is the error body text; if reading the body throws IOException, the HTTP status
     * message is used instead.
     */
    static Exception convertRetrofitErrorResponse(retrofit2.Response r) {
        String message;
        try {
            message = r.errorBody().string();
        } catch (IOException ioe) {
            message = r.message();
        }
        return new Exception(message);
    }

    /**
     * Sets one fixed User-Agent value on every request passing through okHttpClient.
     */
    public static class UserAgentInterceptor implements Interceptor {
        private final String userAgent;

        public UserAgentInterceptor(String s) {
            userAgent = s;
        }

        @Override
        public okhttp3.Response intercept(final Chain chain) throws IOException {
            final Request original = chain.request();
            // header() replaces any User-Agent already present on the request rather than adding a
            // second one.
            final Request authorized = original.newBuilder()
                    .header("User-Agent", userAgent).build();
            return chain.proceed(authorized);
        }
    }

    /**
     * Returns at once; the Future kept here lets getRetrofit wait for the setup to finish.
     */
    public static void initRetrofit(final Context context) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                initRetrofitInternal(context);
            }
        };
        retrofitInitializer = InitializersKt.addBackgroundTask(r);
    }

    public static Future getRetrofitInitializer() {
        return retrofitInitializer;
    }

    /**
     * Each policy is a set of cache flags plus default request headers. REFRESH writes but never
     * reads the cache, UNCACHED does neither, STRICT_FRESHNESS reads only unexpired entries,
     * PREFER_FRESH also permits a stale read after an error, and STALE_READ reads entries of any
     * age but does not write.
     */
    public enum CachePolicy {
        REFRESH(
                EnumSet.of(CacheControls.WRITE_CACHE),
                refreshHeaders
        ),
        UNCACHED(
                EnumSet.noneOf(CacheControls.class),
                uncachedHeaders
        ),
        STRICT_FRESHNESS(
                EnumSet.of(CacheControls.READ_CACHE, CacheControls.WRITE_CACHE),
                freshnessHeaders
        ),
        PREFER_FRESH(
                EnumSet.of(CacheControls.READ_CACHE, CacheControls.WRITE_CACHE, CacheControls.STALE_CACHE_READ_ON_ERROR),
                freshnessHeaders
        ),
        STALE_READ(
                EnumSet.of(CacheControls.READ_CACHE, CacheControls.STALE_CACHE_READ),
                staleReadHeaders
        );

        enum CacheControls {
            READ_CACHE,
            WRITE_CACHE,
            STALE_CACHE_READ,
            STALE_CACHE_READ_ON_ERROR
        }

        public final Map<String, String> requestHeaders;
        public final EnumSet<CacheControls> controls;

        CachePolicy(EnumSet<CacheControls> controls, Map<String, String> requestHeaders) {
            this.controls = controls;
            this.requestHeaders = requestHeaders;
        }

        public boolean readCache() {
            return controls.contains(CacheControls.READ_CACHE);
        }

        public boolean writeCache() {
            return controls.contains(CacheControls.WRITE_CACHE);
        }

        public boolean staleRead() {
            return controls.contains(CacheControls.STALE_CACHE_READ);
        }

        public boolean staleReadOnError() {
            return controls.contains(CacheControls.STALE_CACHE_READ_ON_ERROR);
        }

        /**
         * With freshness at zero or below, the shared static map comes back and callers must not
         * modify it. Above zero, a new map holds only Cache-Control, formatted with freshness:
         * 300000 turns "public, max-age=%1d" into "public, max-age=300000", while templates
         * without a specifier stay unchanged.
         */
        public Map<String, String> getRequestHeaders(long freshness) {
            Map<String, String> headers = requestHeaders;
            if (freshness > 0) {
                headers = new HashMap<>(1);
                headers.put(CACHE_CONTROL_HEADER, String.format(requestHeaders.get(CACHE_CONTROL_HEADER), freshness));
            }
            return headers;
        }
    }

    private static Retrofit retrofit;
    private static Retrofit headRetrofit;
    private static OkHttpClient okHttpClient;
    private static Cache retrofitCache;
    private static Future retrofitInitializer;
    /**
     * The header maps are static fields of the outer class, so the first use of CachePolicy
     * initializes ContentRetriever before the enum constants read them.
     */
    private static final Map<String, String> refreshHeaders = new HashMap<>(1);
    static {
        refreshHeaders.put(CACHE_CONTROL_HEADER, "public, no-cache");
    }

    private static final Map<String, String> uncachedHeaders = new HashMap<>(1);
    static {
        uncachedHeaders.put(CACHE_CONTROL_HEADER, "public, no-cache, no-store");
    }

    private static final Map<String, String> freshnessHeaders = new HashMap<>(1);
    static {
        freshnessHeaders.put(CACHE_CONTROL_HEADER, "public, max-age=%1d");
    }

    private static final Map<String, String> staleReadHeaders = new HashMap<>(1);
    static {
        staleReadHeaders.put(CACHE_CONTROL_HEADER, "public, only-if-cached, max-stale");
    }

    /**
     * Only stored and returned here; nothing in this class reads or cancels it.
     */
    private static CancelableFutureTask lastRequest = null;
    /**
     * A single thread, so tasks submitted here run one at a time in submission order.
     */
    private static ExecutorService contentExecutor = Executors.newSingleThreadExecutor();
    private static Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    private static File filesDir;
    private static ObjectDiskLruCache contentDiskCache;

    public static CancelableFutureTask getLastRequest() {
        return lastRequest;
    }

    public static void setLastRequest(CancelableFutureTask task) {
        lastRequest = task;
    }

    /**
     * When initialization has started but has not finished, this call blocks the calling thread on
     * the Future. It returns null if initRetrofit was never called or if the setup failed.
     */
    public static Retrofit getRetrofit() {
        if (retrofit == null && retrofitInitializer != null) {
            try {
                // The throwaway Exception only puts the waiting caller's stack trace into the log.
                Log.d("ContentRetriever", "waiting on retrofit initializer", new Exception());
                retrofitInitializer.get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
        }

        return retrofit;
    }

    public static Retrofit getHeadRetrofit() {
        return headRetrofit;
    }

    public static OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public static ObjectDiskLruCache getContentDiskCache() {
        return contentDiskCache;
    }

    public static ExecutorService getContentExecutor() { return contentExecutor; }

    public static File getFilesDir() { return filesDir; }

    public static Handler getMainThreadHandler() { return mainThreadHandler; }

    /**
     * Defaults to STALE_READ, so any in-memory entry of the right type is returned however old it
     * is.
     */
    public static <T> T getCachedObject(final String key, final Class<T> typeClass, final Call<T> callable) {
        return getCachedObject(key, CachePolicy.STALE_READ, typeClass, callable);
    }

    public static <T> T getCachedObject(final String key, final Class<T> typeClass, Transformer<T,T> transformer, final Call<T> callable) {
        return getCachedObject(key, CachePolicy.STALE_READ, typeClass, transformer, callable);
    }

    private static <T> T getCachedObject(final String key, CachePolicy policy, final Class<T> typeClass, final Call<T> callable) {
        return getCachedObject(key, policy, typeClass, null, callable);
    }

    /**
     * Checks ObjectCache first and only runs callable on a miss. callable.execute() blocks the
     * calling thread on the network. A successful body goes through transformer if one is given;
     * otherwise it is kept only when it is an instance of typeClass. Any IOException,
     * RuntimeException, rejected entity or unsuccessful response produces null.
     */
    public static <IntermediateType, T> T getCachedObject(final String key, CachePolicy policy, final Class<T> typeClass, final Transformer<IntermediateType, T> transformer, final Call<IntermediateType> callable) {
        T result = ObjectCache.getCachedResult(key, policy, typeClass);

        // Any non-null result from the cache lookup skips the network.
        if (result == null && callable != null) {
            try {
                Response<IntermediateType> response = callable.execute();
                if (response != null && response.isSuccessful()) {
                    IntermediateType responseObject = response.body();
                    if (responseObject != null) {
                        if (transformer != null) {
                            try {
                                result = transformer.transform(responseObject);
                            } catch (InvalidEntityException ignored) {
                                result = null;
                            }
                        } else {
                            // Without a transformer, IntermediateType must already be T; a body of
                            // another class yields null instead of throwing ClassCastException.
                            if (typeClass.isAssignableFrom(responseObject.getClass())) {
                                result = typeClass.cast(responseObject);
                            }
                        }
                    }

                    if (result != null) {
                        // The soft expiry is absolute: for a fetch at t=1,000,000 ms,
                        // entry.softTtl becomes 1,300,000, and STRICT_FRESHNESS lookups then miss
                        // it once that time has passed.
                        ObjectCache.putCachedResult(key, result, System.currentTimeMillis() + FIVE_MINUTES);
                    }
                }
            } catch (IOException | RuntimeException e) {
                // Failures are swallowed, so callers cannot tell a network error from an empty or
                // rejected response.
                result = null;
            }
        }

        return result;
    }

    /**
     * Uses a new default ObjectMapper, not Parser's shared mapper, so any configuration or
     * annotations registered through Parser do not apply here.
     */
    public static <T> T parseJsonEntityFromMap(Map<String, Object> map, Class<T> typeClass) {
        ObjectMapper mapper = new ObjectMapper();
        return mapper.convertValue(map, typeClass);
    }

    /**
     * The key serves both as the ObjectCache key and, when writeToFile is set, as the file path
     * for the JSON copy. A null key or entity does nothing, and write errors are only printed.
     */
    public static void putCachedObject(String key, Object entity, boolean writeToFile) {
        if (key == null || entity == null)
            return;

        try {
            ObjectCache.addEntry(key, entity);

            if (writeToFile) {
                // A relative key resolves against the process working directory, not filesDir.
                File outputFile = new File(key);
                Parser.getObjectMapper().writeValue(outputFile, entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On a memory hit, the listener is called synchronously on the calling thread. On a miss, a
     * new thread reads the key as a JSON file and the listener is called later on the main thread,
     * with null if the file is missing, unreadable, unparsable or rejected by transformer.
     */
    public static <T> void getCachedObject(final String key, final Class<T> typeClass, final Transformer<T,T> transformer, final CacheRetrievalListener<T> listener) {
        ObjectCache.Entry entry = ObjectCache.getObjectCache().get(key);
        if (entry == null) {
            // Not in memory; load from the file on a background thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    T entity = null;
                    File inputFile = new File(key);

                    if (inputFile.exists() && inputFile.canRead()) {
                        try {
                            entity = Parser.getObjectMapper().readValue(inputFile, typeClass);
                            if (entity != null && transformer != null) {
                                try {
                                    entity = transformer.transform(entity);
                                } catch (InvalidEntityException e) {
                                    entity = null;
                                }
                            }

                            // Entries loaded from disk get a soft expiry of Long.MAX_VALUE, so
                            // refreshNeeded never reports them stale.
                            if (entity != null)
                                ObjectCache.getObjectCache().put(key, new ObjectCache.Entry(entity, Long.MAX_VALUE));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    final T result = entity;
                    // Posting to the main looper keeps both kinds of miss result on the main
                    // thread.
                    final Handler h = new Handler(Looper.getMainLooper());
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(result);
                        }
                    });
                }
            }).start();
        } else {
            // An entry with null data leads to no listener call at all; an entry of the wrong type
            // leads to a call with null.
            if (entry.data != null) {
                T result = null;
                if (typeClass.isAssignableFrom(entry.data.getClass())) {
                    result = typeClass.cast(entry.data);
                }
                listener.onResponse(result);
            }
        }
    }

    /**
     * The blocking counterpart of the listener version: it does the file read and JSON parse on
     * the calling thread and applies no transformer.
     */
    public static <T> T getCachedObject(final String key, final Class<T> typeClass) {
        T result = null;
        ObjectCache.Entry entry = ObjectCache.getObjectCache().get(key);
        if (entry == null) {
            File inputFile = new File(key);
            if (inputFile.exists() && inputFile.canRead()) {
                try {
                    result = Parser.getObjectMapper().readValue(inputFile, typeClass);
                    if (result != null)
                        ObjectCache.getObjectCache().put(key, new ObjectCache.Entry(result, Long.MAX_VALUE));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (entry.data != null && typeClass.isAssignableFrom(entry.data.getClass()))
                result = typeClass.cast(entry.data);
        }

        return result;
    }

    /**
     * Returned when no request was started, so callers can cancel unconditionally.
     */
    public static class NullCancelableRequest implements CancelableRequest {
        @Override
        public boolean isCanceled() {
            return false;
        }

        @Override
        public void cancel() {
        }
    }

    interface GeneralService {
        @Headers(ANY_CACHED)
        @GET
        Call<ResponseBody> getRaw(@Url String url);

        @GET
        Call<ResponseBody> loadRaw(@Url String url, @HeaderMap Map<String, String> headerMap);
    }

    private static GeneralService generalService;
    /**
     * Created lazily on first use; getRetrofit may block here until initialization completes.
     */
    private static GeneralService getGeneralService() {
        if (generalService == null)
            generalService = getRetrofit().create(GeneralService.class);
        return generalService;
    }

    /**
     * When Retrofit is unavailable, the listener's onError fires synchronously, before this method
     * returns.
     */
    public static CancelableRequest loadRawResult(final String url, final CachePolicy policy, final ContentRetrievalListener<byte[]> contentRetrievalListener) {
        if (generalService != null || getRetrofit() != null)
            return ContentRetrieverSidecarKt.loadRawResult(url, policy, contentRetrievalListener);

        contentRetrievalListener.onError(new Exception("Retrofit not initialized"));
        return new NullCancelableRequest();
    }

    static CancelableRequest loadRawResultInternal(final String url, final CachePolicy policy, final ContentRetrievalListener<byte[]> contentRetrievalListener) {
        // FIVE_MINUTES (300000) is always positive, so the policy's header map is copied and any
        // max-age template is filled with 300000.
        final Call<ResponseBody> call = getGeneralService().loadRaw(url, policy.getRequestHeaders(FIVE_MINUTES));
        // A second call limited to the cache by ANY_CACHED is handed to RawRetrofitRequest
        // together with the main call.
        return new RawRetrofitRequest(call, policy, getGeneralService().getRaw(url), contentRetrievalListener).submit();
    }

    /**
     * Always fetches with UNCACHED and parses the bytes into a generic Map. The listener receives
     * the map first; after that, the raw bytes are saved under filesDir as localCopy so getUntyped
     * can read them later.
     */
    public static CancelableRequest loadUntyped(final String url, final String localCopy, final ContentRetrievalListener<Map<String, Object>> contentRetrievalListener) {
        return loadRawResult(url, CachePolicy.UNCACHED, new ContentRetrievalListener<byte []>() {
            @Override
            public void onResponse(final byte[] untypedContent) {
                Map<String, Object> entity = null;
                ObjectMapper mapper = Parser.getObjectMapper();
                try {
                    entity = mapper.readValue(untypedContent, new TypeReference<Map<String, Object>>(){});
                    if (contentRetrievalListener != null)
                        contentRetrievalListener.onResponse(entity);

                    // The file write runs only after a successful parse, so a body that cannot be
                    // parsed never replaces an earlier local copy.
                    if (localCopy != null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                FileOutputStream fos = null;

                                try {
                                    File outputFile = new File(filesDir, localCopy);
                                    fos = new FileOutputStream(outputFile);
                                    fos.write(untypedContent, 0, untypedContent.length);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    if (fos != null) {
                                        try {
                                            fos.close();
                                        } catch (IOException ignored) {
                                        }
                                    }
                                }
                            }
                        }).start();
                    }

                } catch (IOException e) {
                    if (contentRetrievalListener != null)
                        contentRetrievalListener.onError(e);
                }
            }

            @Override
            public void onError(Exception error) {
                if (contentRetrievalListener != null)
                    contentRetrievalListener.onError(error);
            }
        });
    }

    /**
     * Prefers the downloaded copy in filesDir and falls back to the bundled raw resource. It
     * returns null only when both fail to parse.
     */
    public static Map<String, Object> getUntyped(final Context context, String localCopy, int resourceId) {
        Map<String, Object> entity = null;
        if (localCopy != null) {
            File localFile = new File(filesDir, localCopy);
            if (localFile.exists() && localFile.canRead()) {
                try {
                    entity = Parser.getObjectMapper().readValue(localFile, new TypeReference<Map<String, Object>>() {
                    });
                } catch (IOException e) {
                    // The unreadable copy is deleted, so the next call goes straight to the
                    // resource.
                    if (!localFile.delete()) {
                        Log.d("ContentRetriever", "Failed to delete local file after parse error");
                    }
                    e.printStackTrace();
                }
            }
        }

        if (entity == null) {
            try {
                entity = Parser.getObjectMapper().readValue(context.getResources().openRawResource(resourceId), new TypeReference<Map<String, Object>>() {
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return entity;
    }
}
