package http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches files over HTTP for the download workers, at the address that BaseAddress gives.
 */
public class HttpClient {
    /** Told the bytes written so far and the whole length (-1 when the server doesn't say). */
    public interface ProgressListener {
        void onProgress(long written, long length);
    }

    public final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Writes the body of url to target (through a temporary file, so that a broken download
     * leaves no partial file). Answers false when the server answers an error or the connection
     * fails.
     */
    public boolean download(String url, File target, ProgressListener listener) {
        Request request = new Request.Builder().url(BaseAddress.resolve(url)).build();
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        File temp = new File(target.getPath() + ".part");
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return false;
            }
            long length = body.contentLength();
            long written = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    written += n;
                    if (listener != null) {
                        listener.onProgress(written, length);
                    }
                }
            }
            if (target.exists()) {
                target.delete();
            }
            return temp.renameTo(target);
        } catch (IOException e) {
            temp.delete();
            return false;
        }
    }
}
