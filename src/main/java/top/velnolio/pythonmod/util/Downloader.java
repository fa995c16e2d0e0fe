package top.velnolio.pythonmod.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Fetches one file from an {@code http(s):} or {@code file:} URL.
 */
public final class Downloader {

    /** Receives the bytes read so far and the total size, or -1 when the size is unknown. */
    @FunctionalInterface
    public interface Progress {
        void update(long read, long size);
    }

    private static final int TIMEOUT_MS = 30_000;

    private Downloader() {
    }

    /**
     * Downloads {@code url} to {@code target}, reporting progress as it goes.
     *
     * <p>The bytes go to a temporary file beside the target, which is moved into place only once
     * the download is complete, so an interrupted download never leaves a partial target.
     */
    public static void download(String url, Path target, Progress progress) throws IOException {
        URLConnection connection = URI.create(url).toURL().openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        if (connection instanceof HttpURLConnection http) {
            int code = http.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                http.disconnect();
                throw new IOException("HTTP " + code + " while downloading " + url);
            }
        }
        long size = connection.getContentLengthLong();

        Path parent = target.toAbsolutePath().getParent();
        Files.createDirectories(parent);
        Path temp = Files.createTempFile(parent, target.getFileName().toString(), ".part");
        try {
            try (InputStream in = connection.getInputStream();
                 OutputStream out = Files.newOutputStream(temp)) {
                byte[] buffer = new byte[64 * 1024];
                long read = 0L;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    read += n;
                    progress.update(read, size);
                }
            }
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            Files.deleteIfExists(temp);
        }
    }
}
