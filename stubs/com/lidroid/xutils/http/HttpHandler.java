// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a small working replacement of the members the app calls.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for xUtils 2's HttpHandler: runs one request with HttpURLConnection on a worker thread
 * and calls the RequestCallBack on the main thread. cancel() stops it; no callback follows.
 */
public class HttpHandler<T> implements Runnable {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final RequestCallBack<T> callBack;
    /** Where download() writes the body; null for send(), whose result is the body text. */
    private final File target;
    private volatile boolean cancelled;
    private volatile HttpURLConnection conn;

    public HttpHandler(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack, File target) {
        this.method = method;
        this.url = url;
        this.params = params != null ? params : new RequestParams();
        this.callBack = callBack;
        this.target = target;
    }

    public void cancel() {
        cancelled = true;
        HttpURLConnection c = conn;
        if (c != null) {
            c.disconnect();
        }
    }

    @Override
    public void run() {
        post(() -> callBack.onStart());
        try {
            request();
        } catch (Exception e) {
            String msg = e.getMessage() != null ? e.getMessage() : e.toString();
            fail(new HttpException(e), msg);
        } finally {
            HttpURLConnection c = conn;
            if (c != null) {
                c.disconnect();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void request() throws IOException {
        List<NameValuePair> query = new ArrayList<NameValuePair>(params.queryParams);
        if (method == HttpMethod.GET) {
            query.addAll(params.bodyParams);
        }
        String u = url;
        if (!query.isEmpty()) {
            u += (u.contains("?") ? "&" : "?") + formEncode(query);
        }
        HttpURLConnection c = (HttpURLConnection) new URL(u).openConnection();
        conn = c;
        if (cancelled) {
            return;
        }
        c.setConnectTimeout(15000);
        c.setReadTimeout(15000);
        c.setRequestMethod(method.name());
        byte[] body = null;
        if (method == HttpMethod.POST) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            String type;
            if (params.bodyEntity != null) {
                params.bodyEntity.writeTo(out);
                type = params.bodyEntity.getContentType() != null ? params.bodyEntity.getContentType().getValue() : null;
            } else if (!params.fileParams.isEmpty()) {
                String boundary = "----xUtilsBoundary" + System.currentTimeMillis();
                writeMultipart(out, boundary);
                type = "multipart/form-data; boundary=" + boundary;
            } else {
                out.write(formEncode(params.bodyParams).getBytes("UTF-8"));
                type = "application/x-www-form-urlencoded; charset=UTF-8";
            }
            body = out.toByteArray();
            if (type != null) {
                c.setRequestProperty("Content-Type", type);
            }
        }
        for (NameValuePair h : params.headers) {
            c.setRequestProperty(h.getName(), h.getValue());
        }
        if (body != null) {
            c.setDoOutput(true);
            OutputStream os = c.getOutputStream();
            os.write(body);
            os.close();
        }
        int code = c.getResponseCode();
        if (code < 200 || code >= 300) {
            InputStream es = c.getErrorStream();
            String text = es != null ? readText(es, c.getContentType()) : "";
            HttpException error = new HttpException(code + " " + c.getResponseMessage());
            fail(error, text.length() > 0 ? text : error.getMessage());
            return;
        }
        final Object result;
        InputStream in = c.getInputStream();
        if (target != null) {
            File parent = target.getAbsoluteFile().getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            OutputStream fos = new FileOutputStream(target);
            try {
                // The target is always opened from the start and overwritten, so a partial file is
                // never resumed, unlike xUtils 2's download with autoResume, which continues from
                // the existing length.
                copy(in, fos, c.getContentLength(), true);
            } finally {
                fos.close();
            }
            result = target;
        } else {
            result = readText(in, c.getContentType());
        }
        if (cancelled) {
            return;
        }
        post(() -> callBack.onSuccess(new ResponseInfo<T>((T) result)));
    }

    private void writeMultipart(ByteArrayOutputStream out, String boundary) throws IOException {
        for (NameValuePair p : params.bodyParams) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getName()
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
            out.write((p.getValue() != null ? p.getValue() : "").getBytes("UTF-8"));
            out.write("\r\n".getBytes("UTF-8"));
        }
        for (Map.Entry<String, File> f : params.fileParams.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey() + "\"; filename=\""
                    + f.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            copy(new FileInputStream(f.getValue()), out, -1, false);
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }

    private static String formEncode(List<NameValuePair> pairs) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair p : pairs) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                    .append(p.getValue() != null ? URLEncoder.encode(p.getValue(), "UTF-8") : "");
        }
        return sb.toString();
    }

    private String readText(InputStream in, String contentType) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out, -1, false);
        String charset = "UTF-8";
        if (contentType != null && contentType.toLowerCase().contains("charset=")) {
            charset = contentType.substring(contentType.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim();
        }
        return new String(out.toByteArray(), charset);
    }

    /** Copies and closes in; if report, calls onLoading at most every 200 ms and at the end. */
    private void copy(InputStream in, OutputStream out, long total, boolean report) throws IOException {
        try {
            byte[] buf = new byte[8192];
            long current = 0, last = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                if (cancelled) {
                    throw new IOException("cancelled");
                }
                out.write(buf, 0, n);
                current += n;
                long now = System.currentTimeMillis();
                if (report && now - last >= 200) {
                    last = now;
                    loading(total, current);
                }
            }
            if (report) {
                loading(total, current);
            }
        } finally {
            in.close();
        }
    }

    private void loading(final long total, final long current) {
        // isUploading is always false here; xUtils 2 also reports upload progress with isUploading
        // true, which this stub never does.
        post(() -> callBack.onLoading(total, current, false));
    }

    private void fail(final HttpException error, final String msg) {
        post(() -> callBack.onFailure(error, msg));
    }

    private void post(final Runnable r) {
        if (cancelled || callBack == null) {
            return;
        }
        MAIN.post(() -> {
            if (!cancelled) {
                r.run();
            }
        });
    }
}
