/*
 * Keeps the torrent list as a map from content name to TorrentTask and runs magnet metadata
 * fetches in a second map keyed by info hash. Most public calls look a task up by name and
 * delegate to it, returning 0, empty arrays or STATE_UNKNOWN when the name is not listed. Session
 * settings are stored in volatile fields and read only when newRuntime builds a runtime, which is
 * why they apply to torrents started afterwards. Deferred work goes through executeLater, where
 * the scheduler waits SYNC_DELAY_MS and then hands the job to the cached engine pool. A magnet is
 * fetched by startMagnet and awaited by TorrentFromMagnetX, and cancelMagnet unregisters the fetch
 * and shuts its runtime down off the caller's thread.
 */
package com.obsatec.android.libtorrent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.google.inject.Singleton;

import bt.Bt;
import bt.data.file.FileSystemStorage;
import bt.magnet.MagnetUri;
import bt.magnet.MagnetUriParser;
import bt.metainfo.MetadataService;
import bt.metainfo.Torrent;
import bt.metainfo.TorrentFile;
import bt.metainfo.TorrentId;
import bt.module.ServiceModule;
import bt.net.InetPeerAddress;
import bt.runtime.BtClient;
import bt.runtime.BtRuntime;
import bt.runtime.BtRuntimeBuilder;
import bt.runtime.Config;
import bt.torrent.fileselector.FilePriority;
import bt.tracker.ITrackerService;

/**
 * The program's torrent engine: one session and one torrent list, torrents keyed by their content
 * name. The work is handed to Bt; every running torrent owns one Bt runtime (its threads and its
 * listening socket), because a Bt runtime cannot take a torrent back once it was stopped.
 *
 * Peers come from the torrents' trackers (udp:// through Bt, http:// and https:// through
 * {@link HttpTrackerFactory}), from the x.pe peers of magnet links, and from local service
 * discovery when enabled. There is no DHT.
 *
 * Calls return at once: starting, stopping and restarting a torrent run on background threads.
 */
public class LibTorrent {

    /**
     * GetTorrentState returns STATE_UNKNOWN when no torrent has the name; the other values come
     * from the task.
     */
    public static final int STATE_QUEUED_FOR_CHECKING = 0;
    public static final int STATE_CHECKING_FILES = 1;
    public static final int STATE_DOWNLOADING_METADATA = 2;
    public static final int STATE_DOWNLOADING = 3;
    public static final int STATE_FINISHED = 4;
    public static final int STATE_SEEDING = 5;
    public static final int STATE_PAUSED = 8;
    public static final int STATE_UNKNOWN = -1;

    /** Priority of a file that is to be downloaded, when the caller gave none. */
    public static final byte PRIORITY_DEFAULT = 1;
    /**
     * Matches the range AddTorrent accepts: 0 skips a file and 7 is fetched first.
     */
    public static final byte PRIORITY_SKIP = 0;
    public static final byte PRIORITY_HIGH = 7;

    /**
     * How long TorrentFromMagnetX blocks for metadata, 60000 ms being the one minute its doc
     * names.
     */
    private static final long MAGNET_TIMEOUT_MS = 60000;
    /**
     * How long a change waits before the engine acts on it, so that a pause at once followed by
     * a resume leaves the torrent running instead of restarting it.
     */
    private static final long SYNC_DELAY_MS = 100;

    /**
     * Keyed by the task's name. putIfAbsent and remove are atomic per key, so of two AddTorrent
     * calls for the same name only one inserts, and a task can be removed only once.
     */
    private final Map<String, TorrentTask> mTorrents = new ConcurrentHashMap<>();
    /**
     * One fetch per info hash. startMagnet reads and inserts under synchronized (mMagnets), so two
     * calls never build two runtimes for one hash.
     */
    private final Map<TorrentId, MagnetFetch> mMagnets = new ConcurrentHashMap<>();
    /** Peers that magnet links named, kept for the torrents that are added from them later. */
    private final Map<TorrentId, Collection<InetPeerAddress>> mMagnetPeers = new ConcurrentHashMap<>();
    /**
     * Creates threads on demand and reuses idle ones. They are daemon threads, so they do not keep
     * the process alive on their own.
     */
    private final ExecutorService mEngine = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "LibTorrent-engine");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Only delays and forwards jobs. The work itself runs on mEngine, so a long job cannot hold up
     * the other delayed ones.
     */
    private final ScheduledExecutorService mScheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "LibTorrent-scheduler");
        thread.setDaemon(true);
        return thread;
    });
    /** Made on first use, used under this object's lock. */
    private MetadataService mMetadataService;

    /**
     * Null until InitLibtorrent is called, in which case getStateDir falls back to a folder under
     * java.io.tmpdir.
     */
    private volatile File mStateDir;
    /**
     * 0, like any value not above 0, means no preferred port, and bindablePort then picks a free
     * one.
     */
    private volatile int mListenPort = 0;
    private volatile int mUploadLimit = 0;
    private volatile int mDownloadLimit = 0;
    private volatile boolean mLsd = false;

    /**
     * @param dirPrefix private folder, with a trailing separator, where the engine keeps its state
     */
    public void InitLibtorrent(String dirPrefix) {
        // The result of mkdirs is not checked; the folder is recorded even if it could not be
        // made.
        File dir = new File(dirPrefix);
        dir.mkdirs();
        mStateDir = dir;
    }

    /**
     * Applies to the torrents started afterwards. The port is used when it can be bound, else a
     * free one is taken; limits are in KB/s with 0 for unlimited. Bt has no bandwidth limit, so
     * the limits are only kept.
     */
    public void SetSession(int listenPort, int uploadLimit, int downloadLimit) {
        mListenPort = listenPort;
        mUploadLimit = uploadLimit;
        mDownloadLimit = downloadLimit;
    }

    /**
     * Local service discovery (multicast) runs only when lsd is true. Bt has no UPnP or NAT-PMP,
     * so those two are accepted and ignored.
     */
    public void SetSessionOptions(boolean lsd, boolean upnp, boolean natpmp) {
        mLsd = lsd;
    }

    /**
     * Starts downloading the torrent into savePath, or seeding it when the data there is already
     * complete. filesPriorities has one entry per file (0 skips the file, 1..7 downloads it, 7
     * first); null downloads every file. The storage mode has no meaning for Bt.
     *
     * @return false when the torrent file can't be read or the torrent is already in the list
     */
    public boolean AddTorrent(String savePath, String torrentFile, int storageMode, byte[] filesPriorities) {
        Torrent torrent = readTorrent(torrentFile);
        if (torrent == null || savePath == null) {
            return false;
        }
        TorrentTask task = new TorrentTask(this, torrent, savePath, filesPriorities);
        // The task is built before the duplicate check, but only the instance that wins
        // putIfAbsent is synced; a losing duplicate is dropped.
        if (mTorrents.putIfAbsent(task.getName(), task) != null) {
            return false;
        }
        task.requestSync();
        return true;
    }

    public String GetTorrentName(String torrentFile) {
        Torrent torrent = readTorrent(torrentFile);
        return torrent == null ? null : torrent.getName();
    }

    /**
     * @return the total size of the torrent's files, 0 when the file can't be read
     */
    public long GetTorrentSizeInBytes(String torrentFile) {
        Torrent torrent = readTorrent(torrentFile);
        return torrent == null ? 0 : torrent.getSize();
    }

    /**
     * @return the torrent's file paths, one a line, or null when the file can't be read
     */
    public String GetTorrentFiles(String torrentFile) {
        Torrent torrent = readTorrent(torrentFile);
        if (torrent == null) {
            return null;
        }
        StringBuilder files = new StringBuilder();
        // Every path, the last one included, ends with '\n', and a torrent without files gives "".
        for (String path : filePaths(torrent)) {
            files.append(path).append('\n');
        }
        return files.toString();
    }

    /**
     * @return the info hash in lower-case hex, taken from the torrent file when it can be read,
     *         else from the magnet link; null when neither can be read
     */
    public String NewGetInfoHash(String torrentFile, String magnetUri) {
        TorrentId id = null;
        // The torrent file is preferred; the magnet link is parsed only when the file is null or
        // cannot be read.
        Torrent torrent = readTorrent(torrentFile);
        if (torrent != null) {
            id = torrent.getTorrentId();
        } else {
            MagnetUri magnet = parseMagnet(magnetUri);
            if (magnet != null) {
                id = magnet.getTorrentId();
            }
        }
        return id == null ? null : toHex(id.getBytes());
    }

    public boolean NewIsTorrentInList(String contentName) {
        // The null check matters because ConcurrentHashMap throws on a null key instead of
        // returning false.
        return contentName != null && mTorrents.containsKey(contentName);
    }

    public int GetTorrentState(String contentName) {
        TorrentTask task = task(contentName);
        return task == null ? STATE_UNKNOWN : task.getState();
    }

    /**
     * @return percent (0..100) of the data of the wanted files that is done
     */
    public int GetTorrentProgress(String contentName) {
        TorrentTask task = task(contentName);
        return task == null ? 0 : task.getProgress();
    }

    /**
     * @return bytes of the wanted files that are done
     */
    public long GetTorrentProgressSize(String contentName) {
        TorrentTask task = task(contentName);
        return task == null ? 0 : task.getProgressSize();
    }

    /**
     * @return {download rate B/s, upload rate B/s, bytes uploaded in total, seeds, peers}
     */
    public long[] GetTorrentStatusArray(String contentName) {
        TorrentTask task = task(contentName);
        // Five zeros, matching the five fields a listed torrent reports.
        return task == null ? new long[5] : task.getStatusArray();
    }

    /**
     * @return the size of the wanted files
     */
    public long GetActualTorrentSizeInBytes(String contentName) {
        TorrentTask task = task(contentName);
        return task == null ? 0 : task.getWantedSize();
    }

    public byte[] GetTorrentFilesPriority(String contentName) {
        TorrentTask task = task(contentName);
        return task == null ? new byte[0] : task.getPriorities();
    }

    /**
     * @return the files' paths relative to the save path
     */
    public String[] GetTorrentFilesPath(String contentName) {
        TorrentTask task = task(contentName);
        return task == null ? new String[0] : task.getFilePaths();
    }

    public long[] GetTorrentFilesSize(String contentName) {
        TorrentTask task = task(contentName);
        return task == null ? new long[0] : task.getFileSizes();
    }

    /**
     * @return bytes done per file
     */
    public long[] GetTorrentFilesProgress(String contentName) {
        TorrentTask task = task(contentName);
        return task == null ? new long[0] : task.getFilesProgress();
    }

    /**
     * @return the total size of the torrent named name, or of the magnet whose metadata by that
     *         name has arrived; 0 when unknown
     */
    public long GetTorrentSizeByHandle(String savePath, String name) {
        // Listed torrents are checked first. A magnet fetch matches only once its metadata has
        // arrived, because getTorrent stays null until then.
        TorrentTask task = task(name);
        if (task != null) {
            return task.getTotalSize();
        }
        for (MagnetFetch fetch : mMagnets.values()) {
            Torrent torrent = fetch.getTorrent();
            if (torrent != null && torrent.getName().equals(name)) {
                return torrent.getSize();
            }
        }
        return 0;
    }

    public void PauseTorrent(String contentName) {
        TorrentTask task = task(contentName);
        if (task != null) {
            task.pause();
        }
    }

    /**
     * Continues a paused torrent; does nothing for one that runs.
     */
    public void ResumeTorrent(String contentName) {
        TorrentTask task = task(contentName);
        if (task != null) {
            task.resume();
        }
    }

    /**
     * @param deleteContent 1 also deletes the downloaded file or folder
     */
    public void RemoveTorrent(String contentName, int deleteContent) {
        // The task leaves the map before its removal runs, so no other call finds it while it is
        // being taken down.
        TorrentTask task = contentName == null ? null : mTorrents.remove(contentName);
        if (task != null) {
            task.remove(deleteContent == 1);
        }
    }

    /**
     * A running torrent is restarted with the new priorities; a paused one takes them when it
     * resumes.
     */
    public void SetTorrentFilesPriority(byte[] priorities, String contentName) {
        TorrentTask task = task(contentName);
        if (task != null) {
            task.setPriorities(priorities);
        }
    }

    public long GetSessionDownloadRate() {
        long rate = 0;
        // Summed over every listed torrent; with no torrents the rate is 0.
        for (TorrentTask task : mTorrents.values()) {
            rate += task.getDownloadRate();
        }
        return rate;
    }

    public long GetSessionUploadRate() {
        long rate = 0;
        for (TorrentTask task : mTorrents.values()) {
            rate += task.getUploadRate();
        }
        return rate;
    }

    /**
     * Starts fetching the metadata of the magnet link from its peers (x.pe) and trackers (tr).
     *
     * @return true when the fetch runs
     */
    public boolean TorrentFromMagnet(String uri) {
        // A fetch already running for the same info hash is reused, so this also returns true for
        // a second call.
        return startMagnet(uri) != null;
    }

    /**
     * Waits up to a minute for the metadata of the magnet link, starting the fetch when
     * TorrentFromMagnet has not, and writes it as a .torrent file into the folder path.
     *
     * @return the path of the written file, or null
     */
    public String TorrentFromMagnetX(String path, String uri) {
        // Reuses a fetch that TorrentFromMagnet started and blocks the caller for up to
        // MAGNET_TIMEOUT_MS.
        MagnetFetch fetch = startMagnet(uri);
        if (fetch == null || path == null) {
            return null;
        }
        byte[] info = fetch.await(MAGNET_TIMEOUT_MS);
        // null on timeout, on interruption, or when the fetch was cancelled. After a timeout the
        // fetch stays registered, so a later call goes on waiting for the same fetch.
        if (info == null) {
            return null;
        }
        // The rebuilt file is parsed once to check it and to get the name it is saved under.
        byte[] bytes = torrentFileBytes(info, fetch.getMagnet().getTrackerUrls());
        Torrent torrent = parseTorrent(bytes);
        if (torrent == null) {
            cancelMagnet(fetch);
            return null;
        }
        File dir = new File(path);
        dir.mkdirs();
        // Named after the torrent, cleaned by safeFileName; an existing file of that name is
        // overwritten.
        File file = new File(dir, safeFileName(torrent.getName()) + ".torrent");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            return null;
        }
        // The fetch is closed only after the file is written, and a later call with the same
        // magnet starts a new fetch.
        cancelMagnet(fetch);
        return file.getPath();
    }

    public void CancelTorrentFromMagnet(String uri) {
        MagnetUri magnet = parseMagnet(uri);
        if (magnet != null) {
            // Looked up by info hash, so any magnet URI with the same hash cancels the fetch; an
            // unknown or unparsable URI does nothing.
            MagnetFetch fetch = mMagnets.get(magnet.getTorrentId());
            if (fetch != null) {
                cancelMagnet(fetch);
            }
        }
    }

    /**
     * @return the file's priority, 0 when there is no such file
     */
    public int CheckVidoFilePriority(String contentName, int filePos) {
        TorrentTask task = task(contentName);
        if (task == null) {
            return 0;
        }
        byte[] priorities = task.getPriorities();
        // An index out of range gives 0, the same as a skipped file.
        return filePos >= 0 && filePos < priorities.length ? priorities[filePos] : 0;
    }

    /**
     * Gives the file the highest priority and switches the torrent to sequential download.
     *
     * @return 0 when the file is complete, else 1
     */
    public int PrepareVideoFile(String contentName, int filePos) {
        TorrentTask task = task(contentName);
        if (task == null) {
            return 1;
        }
        return task.prepareFile(filePos) ? 0 : 1;
    }

    /**
     * @return false when there is no such torrent
     */
    public boolean IsSequentialDownload(String contentName) {
        TorrentTask task = task(contentName);
        return task != null && task.isSequential();
    }

    public void SetSequentialDownload(String contentName, boolean sequential) {
        TorrentTask task = task(contentName);
        if (task != null) {
            task.setSequential(sequential);
        }
    }

    /**
     * @return one character per piece of the file, '1' for a piece that is done, else '0'
     */
    public String GetTorrentPieces(String contentName, int filePos) {
        TorrentTask task = task(contentName);
        return task == null ? "" : task.getFilePieces(filePos);
    }

    private TorrentTask task(String contentName) {
        // ConcurrentHashMap.get throws on null, so a null name is answered here with no task.
        return contentName == null ? null : mTorrents.get(contentName);
    }

    private Torrent readTorrent(String torrentFile) {
        if (torrentFile == null) {
            return null;
        }
        try {
            // An unreadable file throws IOException and unexpected input a RuntimeException; both,
            // like a failed parse, give null.
            return parseTorrent(Files.readAllBytes(new File(torrentFile).toPath()));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * synchronized because the single MetadataService, created on first use, is shared by every
     * caller.
     */
    private synchronized Torrent parseTorrent(byte[] bytes) {
        try {
            if (mMetadataService == null) {
                mMetadataService = new MetadataService();
            }
            return mMetadataService.fromByteArray(bytes);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static MagnetUri parseMagnet(String uri) {
        if (uri == null) {
            return null;
        }
        try {
            return MagnetUriParser.lenientParser().parse(uri);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The magnet's peers are stored before the fetch lookup. A later magnet with peers replaces
     * those stored for the same hash, and one without peers leaves them as they were.
     */
    private MagnetFetch startMagnet(String uri) {
        MagnetUri magnet = parseMagnet(uri);
        if (magnet == null) {
            return null;
        }
        if (!magnet.getPeerAddresses().isEmpty()) {
            mMagnetPeers.put(magnet.getTorrentId(), new ArrayList<>(magnet.getPeerAddresses()));
        }
        synchronized (mMagnets) {
            MagnetFetch fetch = mMagnets.get(magnet.getTorrentId());
            if (fetch == null) {
                try {
                    // If building the runtime throws, nothing is registered and the caller gets
                    // null.
                    fetch = new MagnetFetch(magnet);
                } catch (RuntimeException e) {
                    return null;
                }
                mMagnets.put(magnet.getTorrentId(), fetch);
            }
            return fetch;
        }
    }

    private void cancelMagnet(MagnetFetch fetch) {
        // The two-argument remove drops the entry only while it still maps to this fetch, so a
        // newer fetch for the same hash stays registered. close runs on the engine so the caller
        // does not wait for the runtime to shut down.
        mMagnets.remove(fetch.getMagnet().getTorrentId(), fetch);
        mEngine.execute(fetch::close);
    }

    /**
     * Runs the engine work a moment later on a background thread.
     */
    void executeLater(Runnable runnable) {
        // The scheduler thread only forwards the job after the delay; the job runs on the engine
        // pool.
        mScheduler.schedule(() -> mEngine.execute(runnable), SYNC_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    Collection<InetPeerAddress> getMagnetPeers(TorrentId id) {
        Collection<InetPeerAddress> peers = mMagnetPeers.get(id);
        // Gives an empty list for a hash no magnet named, and otherwise the stored collection
        // itself.
        return peers == null ? Collections.emptyList() : peers;
    }

    /**
     * A new Bt runtime with the session's settings; it listens on the session's port when that
     * is free, else on a free one.
     */
    BtRuntime newRuntime() {
        // Each runtime gets its own Config, so the session settings are read once, at build time.
        Config config = new Config();
        // Bt listens on one local address by default; peers may come over any interface.
        config.setAcceptorAddress(new InetSocketAddress(0).getAddress());
        // The port is chosen now, when the runtime is built, not when it starts listening.
        config.setAcceptorPort(bindablePort(mListenPort));
        // Bt's defaults poll slowly; these make transfers between near peers fast.
        config.setMseWaitBetweenReads(Duration.ofMillis(10));
        config.setMaxMessageProcessingInterval(Duration.ofMillis(10));
        config.setMaxSimultaneouslyAssignedPieces(16);
        BtRuntimeBuilder builder = BtRuntime.builder(config)
                .module(binder -> {
                    // http and https announces go to HttpTrackerFactory, and the runtime's tracker
                    // service is ClosingTrackerService, one instance per runtime.
                    ServiceModule.extend(binder).addTrackerFactory(HttpTrackerFactory.class, "http", "https");
                    binder.bind(ITrackerService.class).to(ClosingTrackerService.class).in(Singleton.class);
                })
                .disableAutomaticShutdown();
        if (!mLsd) {
            builder.disableLocalServiceDiscovery();
        }
        return builder.build();
    }

    /**
     * @return port when a listening socket can be bound to it, else a port that is free now
     */
    private static int bindablePort(int port) {
        // The probe socket is closed by try-with-resources before the port is returned. A port of
        // 0 or below goes straight to a free one.
        if (port > 0) {
            try (ServerSocket socket = new ServerSocket(port)) {
                return port;
            } catch (IOException e) {
                // taken: fall back to a free port
            }
        }
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            // If no socket can be bound at all, the requested port is returned unchanged, possibly
            // 0.
            return port;
        }
    }

    File getStateDir() {
        File dir = mStateDir;
        // This fallback folder is not created here; callers such as MagnetFetch create the folders
        // they need.
        return dir != null ? dir : new File(System.getProperty("java.io.tmpdir"), "libtorrent");
    }

    /**
     * Paths relative to the save path, as Bt lays the files out: a torrent of one file keeps
     * just that file, one of several files keeps them in a folder named after the torrent.
     */
    static List<String> filePaths(Torrent torrent) {
        // A single file "a.mkv" gives "a.mkv", while torrent "Show" with a file whose path
        // elements are "s1" and "e1.mkv" gives "Show/s1/e1.mkv".
        List<TorrentFile> files = torrent.getFiles();
        List<String> paths = new ArrayList<>(files.size());
        for (TorrentFile file : files) {
            String path = String.join("/", file.getPathElements());
            paths.add(files.size() == 1 ? path : torrent.getName() + "/" + path);
        }
        return paths;
    }

    /**
     * A .torrent file around the info dictionary that a magnet fetch got, with the magnet's
     * trackers as its announce list.
     */
    static byte[] torrentFileBytes(byte[] info, Collection<String> trackers) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('d');
        if (!trackers.isEmpty()) {
            writeString(out, "announce");
            writeString(out, trackers.iterator().next());
            writeString(out, "announce-list");
            out.write('l');
            for (String tracker : trackers) {
                out.write('l');
                writeString(out, tracker);
                out.write('e');
            }
            out.write('e');
        }
        writeString(out, "info");
        out.write(info, 0, info.length);
        out.write('e');
        return out.toByteArray();
    }

    private static void writeString(ByteArrayOutputStream out, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        // The length prefix counts UTF-8 bytes, not characters, so "é" is written as "2:" followed
        // by two bytes.
        byte[] length = (bytes.length + ":").getBytes(StandardCharsets.US_ASCII);
        out.write(length, 0, length.length);
        out.write(bytes, 0, bytes.length);
    }

    private static String safeFileName(String name) {
        // Backslash, slash, : * ? " < > | and control characters all become '_', so "a/b:c" gives
        // "a_b_c"; a name that is empty after trimming becomes "torrent".
        String safe = name.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "_").trim();
        return safe.isEmpty() ? "torrent" : safe;
    }

    static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Both nibbles are masked, so negative bytes encode correctly, and forDigit yields
            // lower case: byte 0xAB gives "ab".
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }

    /**
     * One magnet link whose metadata is being fetched by a runtime of its own; no file data is
     * downloaded.
     */
    private final class MagnetFetch {
        private final MagnetUri mMagnet;
        private final BtRuntime mRuntime;
        /**
         * Completed once, either with the metadata bytes or with null by close. The first
         * completion wins, so after close, await gives null.
         */
        private final CompletableFuture<byte[]> mInfo = new CompletableFuture<>();
        private volatile Torrent mTorrent;
        private volatile boolean mClosed;

        MagnetFetch(MagnetUri magnet) {
            mMagnet = magnet;
            mRuntime = newRuntime();
            File storage = new File(getStateDir(), "magnet");
            storage.mkdirs();
            // The selector skips every file, so only metadata is exchanged, and the storage sits
            // under the state folder's "magnet" subfolder.
            BtClient client = Bt.client(mRuntime)
                    .magnet(magnet)
                    .storage(new FileSystemStorage(storage.toPath()))
                    .fileSelector(file -> FilePriority.SKIP)
                    .afterTorrentFetched(torrent -> {
                        // mTorrent is set before the future completes, so a waiter that wakes up
                        // already sees it through getTorrent.
                        mTorrent = torrent;
                        mInfo.complete(torrent.getSource().getExchangedMetadata());
                    })
                    .build();
            // startAsync returns at once; the constructor does not wait for any peer.
            client.startAsync();
        }

        MagnetUri getMagnet() {
            return mMagnet;
        }

        Torrent getTorrent() {
            return mTorrent;
        }

        byte[] await(long timeoutMs) {
            try {
                // A timeout, an interruption or a failed future all give null.
                return mInfo.get(timeoutMs, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * synchronized together with mClosed makes close idempotent: the future is completed and
         * the runtime shut down at most once.
         */
        synchronized void close() {
            if (!mClosed) {
                mClosed = true;
                mInfo.complete(null);
                try {
                    mRuntime.shutdown();
                } catch (RuntimeException e) {
                    // already down
                }
            }
        }
    }
}
