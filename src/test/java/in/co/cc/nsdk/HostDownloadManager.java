package in.co.cc.nsdk;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's download manager, doing what a phone's does (Robolectric's downloads nothing): an
 * enqueued request is pending with a total of -1 while its URI is fetched (through the stand-in
 * server, as every other request) to its destination file; then it has its sizes and is successful.
 * Registered for every run in robolectric.properties.
 */
@Implements(DownloadManager.class)
public class HostDownloadManager {

    /**
     * Keyed by the id enqueue returns. Entries are never removed, and every DownloadManager
     * instance shares them.
     */
    private static final Map<Long, ShadowRequest> downloads = new ConcurrentHashMap<>();
    private static final AtomicLong lastId = new AtomicLong();

    @Implementation
    protected long enqueue(DownloadManager.Request request) {
        // Ids start at 1 and only grow.
        long id = lastId.incrementAndGet();
        ShadowRequest download = Shadow.extract(request);
        set(download, DownloadManager.STATUS_PENDING, 0, -1);
        downloads.put(id, download);
        // The fetch runs on its own thread; until it ends, queries report pending.
        new Thread(() -> {
            try (InputStream in = new URL(download.getUri().toString()).openStream()) {
                // Replaces any existing file. The number of bytes copied becomes both the
                // downloaded and the total size.
                long size = Files.copy(in, new File(download.getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                set(download, DownloadManager.STATUS_SUCCESSFUL, size, size);
            } catch (IOException e) {
                set(download, DownloadManager.STATUS_FAILED, 0, -1);
            }
        }).start();
        return id;
    }

    @Implementation
    protected Cursor query(DownloadManager.Query query) {
        MatrixCursor cursor = new MatrixCursor(new String[]{DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_TOTAL_SIZE_BYTES});
        // Only the query's ids are read, and each must have come from enqueue.
        for (long id : ReflectionHelpers.<long[]>getField(query, "mIds")) {
            ShadowRequest download = downloads.get(id);
            // Locks the request, so status and both sizes in a row come from the same set call.
            synchronized (download) {
                cursor.addRow(new Object[]{id, download.getStatus(), download.getBytesSoFar(), download.getTotalSize()});
            }
        }
        return cursor;
    }

    private static void set(ShadowRequest download, int status, long bytes, long total) {
        synchronized (download) {
            download.setStatus(status);
            download.setBytesSoFar(bytes);
            download.setTotalSize(total);
        }
    }
}
