// Stand-in for Fast Android Networking's ANRequest and its builders: one request run with OkHttp 3.
// Async calls run on a small background pool (ordered by Priority) and answer on the main looper;
// executeForJSONObject runs on the calling thread. A non-2xx status is an ANError with code and body;
// a cancelled request (AndroidNetworking.cancel(tag)) delivers no further callbacks, even one whose
// answer is already on its way: a request counts as running until its last callback is delivered.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Unlike the library's ANRequest, this stub answers only as a string, a synchronous JSON object or
 * a downloaded file. The library also answers as JSON arrays, parsed objects, bitmaps or an OkHttp
 * response. Here the builders carry only a tag, a priority and query, form or multipart fields,
 * where the library's also take headers, path parameters and more.
 */
public class ANRequest {

    private static final String CONNECTION_ERROR = "connectionError";
    private static final String SERVER_ERROR = "responseFromServerError";
    private static final String PARSE_ERROR = "parseError";
    private static final String CANCELLED_ERROR = "requestCancelledError";

    private static OkHttpClient client;
    private static ThreadPoolExecutor executor;
    private static Handler mainHandler;
    private static final AtomicLong sequence = new AtomicLong();
    private static final List<ANRequest> running = new ArrayList<>();

    private enum Kind { GET, POST, MULTIPART, DOWNLOAD }

    private final Kind kind;
    private final String url;
    private final Object tag;
    private final Priority priority;
    private final Map<String, String> queryParams;
    private final Map<String, String> bodyParams;
    private final Map<String, String> multipartParams;
    private final Map<String, File> multipartFiles;
    private final String dirPath;
    private final String fileName;
    private UploadProgressListener uploadProgressListener;
    private DownloadProgressListener downloadProgressListener;
    private volatile boolean cancelled;
    private volatile Call call;
    private int responseCode;

    private ANRequest(Kind kind, RequestBuilder<?> builder) {
        this.kind = kind;
        this.url = builder.url;
        this.tag = builder.tag;
        this.priority = builder.priority;
        this.queryParams = builder.queryParams;
        this.bodyParams = builder.bodyParams;
        this.multipartParams = builder.multipartParams;
        this.multipartFiles = builder.multipartFiles;
        this.dirPath = builder.dirPath;
        this.fileName = builder.fileName;
    }

    public ANRequest setUploadProgressListener(UploadProgressListener listener) {
        uploadProgressListener = listener;
        return this;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        downloadProgressListener = listener;
        return this;
    }

    public void getAsString(final StringRequestListener listener) {
        register(this);
        enqueue(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = fetchString();
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            finished();
                            listener.onResponse(body);
                        }
                    });
                } catch (final ANError error) {
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            finished();
                            listener.onError(error);
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs the request on the calling thread and parses the answer as a JSON object.
     */
    public ANResponse<JSONObject> executeForJSONObject() {
        register(this);
        String body = null;
        try {
            body = fetchString();
            return new ANResponse<>(new JSONObject(body), null);
        } catch (ANError error) {
            return new ANResponse<>(null, error);
        } catch (JSONException e) {
            return new ANResponse<>(null, new ANError(responseCode, body, PARSE_ERROR, e));
        } finally {
            finished();
        }
    }

    public void startDownload(final DownloadListener listener) {
        register(this);
        enqueue(new Runnable() {
            @Override
            public void run() {
                try {
                    download();
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            finished();
                            listener.onDownloadComplete();
                        }
                    });
                } catch (final ANError error) {
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            finished();
                            listener.onError(error);
                        }
                    });
                }
            }
        });
    }

    public static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * Used by AndroidNetworking.cancel(tag).
     */
    public static void cancelByTag(Object tag) {
        List<ANRequest> matching = new ArrayList<>();
        synchronized (running) {
            for (ANRequest request : running) {
                if (tag != null && tag.equals(request.tag)) {
                    matching.add(request);
                }
            }
            running.removeAll(matching);
        }
        cancel(matching);
    }

    /**
     * Used by AndroidNetworking.cancelAll().
     */
    public static void cancelAll() {
        List<ANRequest> all;
        synchronized (running) {
            all = new ArrayList<>(running);
            running.clear();
        }
        cancel(all);
    }

    private static void cancel(List<ANRequest> requests) {
        for (ANRequest request : requests) {
            request.cancelled = true;
            Call c = request.call;
            if (c != null) {
                c.cancel();
            }
        }
    }

    private static void register(ANRequest request) {
        synchronized (running) {
            running.add(request);
        }
    }

    private void finished() {
        synchronized (running) {
            running.remove(this);
        }
    }

    private static synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private void enqueue(Runnable work) {
        synchronized (ANRequest.class) {
            if (executor == null) {
                // This is a fixed pool of three threads, whereas the library changes its thread
                // count with the kind of network connection.
                executor = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
                        new PriorityBlockingQueue<Runnable>(), r -> {
                            Thread t = new Thread(r, "android-networking");
                            t.setDaemon(true);
                            return t;
                        });
                executor.allowCoreThreadTimeOut(true);
            }
        }
        executor.execute(new Task(priority, sequence.getAndIncrement(), work));
    }

    /**
     * Posts a callback on the main looper unless the request was cancelled meanwhile.
     */
    private void deliver(final Runnable callback) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                // A cancelled request stays silent here. The library instead hands onError an
                // ANError whose detail is requestCancelledError, unless an answer was already
                // delivered.
                if (!cancelled) {
                    callback.run();
                }
            }
        });
    }

    private Response open() throws ANError {
        if (cancelled) {
            throw new ANError(0, null, CANCELLED_ERROR, null);
        }
        Request request;
        try {
            request = buildRequest();
        } catch (IllegalArgumentException e) {
            throw new ANError(0, null, CONNECTION_ERROR, e);
        }
        Call c = client().newCall(request);
        call = c;
        if (cancelled) {
            c.cancel();
        }
        Response response;
        try {
            response = c.execute();
        } catch (IOException e) {
            throw new ANError(0, null, cancelled ? CANCELLED_ERROR : CONNECTION_ERROR, e);
        }
        if (!response.isSuccessful()) {
            String body = null;
            try {
                body = response.body().string();
            } catch (IOException ignored) {
            } finally {
                response.close();
            }
            throw new ANError(response.code(), body, SERVER_ERROR, null);
        }
        responseCode = response.code();
        return response;
    }

    private String fetchString() throws ANError {
        Response response = open();
        try {
            return response.body().string();
        } catch (IOException e) {
            throw new ANError(0, null, cancelled ? CANCELLED_ERROR : CONNECTION_ERROR, e);
        } finally {
            response.close();
        }
    }

    private void download() throws ANError {
        Response response = open();
        File dir = new File(dirPath);
        File file = new File(dir, fileName);
        try {
            dir.mkdirs();
            ResponseBody body = response.body();
            final long total = body.contentLength();
            long done = 0;
            long lastReported = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // at most about one progress callback per percent
                    if (downloadProgressListener != null && (total <= 0 || done == total
                            || (done - lastReported) * 100 >= total)) {
                        lastReported = done;
                        final long bytes = done;
                        deliver(new Runnable() {
                            @Override
                            public void run() {
                                downloadProgressListener.onProgress(bytes, total);
                            }
                        });
                    }
                }
            }
        } catch (IOException e) {
            file.delete();
            throw new ANError(0, null, cancelled ? CANCELLED_ERROR : CONNECTION_ERROR, e);
        } finally {
            response.close();
        }
    }

    private Request buildRequest() {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> e : queryParams.entrySet()) {
            urlBuilder.addQueryParameter(e.getKey(), e.getValue());
        }
        Request.Builder request = new Request.Builder().url(urlBuilder.build());
        if (tag != null) {
            request.tag(tag);
        }
        if (kind == Kind.POST) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : bodyParams.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            request.post(form.build());
        } else if (kind == Kind.MULTIPART) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : multipartParams.entrySet()) {
                multipart.addFormDataPart(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, File> e : multipartFiles.entrySet()) {
                File f = e.getValue();
                String type = URLConnection.guessContentTypeFromName(f.getName());
                MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
                multipart.addFormDataPart(e.getKey(), f.getName(), RequestBody.create(mediaType, f));
            }
            RequestBody body = multipart.build();
            request.post(uploadProgressListener != null ? new CountingBody(body) : body);
        }
        return request.build();
    }

    /**
     * Reports the bytes of a request body as OkHttp writes them, about once per percent.
     */
    private final class CountingBody extends RequestBody {
        private final RequestBody delegate;

        CountingBody(RequestBody delegate) {
            this.delegate = delegate;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;
                long lastReported;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    if (written == total || (written - lastReported) * 100 >= total) {
                        lastReported = written;
                        final long bytes = written;
                        deliver(new Runnable() {
                            @Override
                            public void run() {
                                uploadProgressListener.onProgress(bytes, total);
                            }
                        });
                    }
                }
            });
            delegate.writeTo(counting);
            counting.flush();
        }
    }

    private static final class Task implements Runnable, Comparable<Task> {
        private final Priority priority;
        private final long order;
        private final Runnable work;

        Task(Priority priority, long order, Runnable work) {
            this.priority = priority;
            this.order = order;
            this.work = work;
        }

        @Override
        public void run() {
            work.run();
        }

        @Override
        public int compareTo(Task other) {
            if (priority != other.priority) {
                return other.priority.ordinal() - priority.ordinal();
            }
            return Long.compare(order, other.order);
        }
    }

    /**
     * Shared part of the builders: URL, tag and priority.
     */
    public abstract static class RequestBuilder<B extends RequestBuilder<B>> {
        final String url;
        Object tag;
        Priority priority = Priority.MEDIUM;
        final Map<String, String> queryParams = new LinkedHashMap<>();
        final Map<String, String> bodyParams = new LinkedHashMap<>();
        final Map<String, String> multipartParams = new LinkedHashMap<>();
        final Map<String, File> multipartFiles = new LinkedHashMap<>();
        String dirPath;
        String fileName;

        RequestBuilder(String url) {
            this.url = url;
        }

        @SuppressWarnings("unchecked")
        public B setTag(Object tag) {
            this.tag = tag;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setPriority(Priority priority) {
            this.priority = priority;
            return (B) this;
        }

        public abstract ANRequest build();
    }

    public static class GetRequestBuilder extends RequestBuilder<GetRequestBuilder> {
        public GetRequestBuilder(String url) {
            super(url);
        }

        public GetRequestBuilder addQueryParameter(String key, String value) {
            queryParams.put(key, value);
            return this;
        }

        @Override
        public ANRequest build() {
            return new ANRequest(Kind.GET, this);
        }
    }

    /**
     * A form-encoded POST.
     */
    public static class PostRequestBuilder extends RequestBuilder<PostRequestBuilder> {
        public PostRequestBuilder(String url) {
            super(url);
        }

        /**
         * Only the map form exists here. The library also takes a single key and value, or an
         * object whose fields become the parameters.
         */
        public PostRequestBuilder addBodyParameter(Map<String, String> params) {
            bodyParams.putAll(params);
            return this;
        }

        @Override
        public ANRequest build() {
            return new ANRequest(Kind.POST, this);
        }
    }

    /**
     * A multipart/form-data POST.
     */
    public static class MultiPartBuilder extends RequestBuilder<MultiPartBuilder> {
        public MultiPartBuilder(String url) {
            super(url);
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            multipartFiles.put(key, file);
            return this;
        }

        public MultiPartBuilder addMultipartParameter(Map<String, String> params) {
            multipartParams.putAll(params);
            return this;
        }

        @Override
        public ANRequest build() {
            return new ANRequest(Kind.MULTIPART, this);
        }
    }

    /**
     * A GET whose answer is written to dirPath/fileName.
     */
    public static class DownloadBuilder extends RequestBuilder<DownloadBuilder> {
        public DownloadBuilder(String url, String dirPath, String fileName) {
            super(url);
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        @Override
        public ANRequest build() {
            return new ANRequest(Kind.DOWNLOAD, this);
        }
    }
}
