/*
 * Builds a torrent from files on disk, starts a Bt client that seeds it from a loopback port, and
 * runs a minimal tracker that already lists that port. The constructor fixes the order. The
 * tracker comes first because its URL goes into the torrent. A free port is then picked and
 * registered with the tracker, and only then is the runtime started on it. Tracker holds the
 * per-info-hash peer sets that UdpTracker and HttpTracker both answer from. A wrapping Storage
 * lets a test slow every block the seeder reads, and close stops the runtime and then the tracker.
 */
package com.obsatec.android.libtorrent;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.google.inject.Singleton;
import com.sun.net.httpserver.HttpServer;

import bt.Bt;
import bt.data.Storage;
import bt.data.StorageUnit;
import bt.data.file.FileSystemStorage;
import bt.metainfo.MetadataService;
import bt.metainfo.Torrent;
import bt.metainfo.TorrentFile;
import bt.net.buffer.ByteBufferView;
import bt.runtime.BtClient;
import bt.runtime.BtRuntime;
import bt.runtime.Config;
import bt.torrent.maker.TorrentBuilder;
import bt.tracker.ITrackerService;

/**
 * Test helper: serves the files under a folder (or one file) as a torrent from a Bt runtime on
 * 127.0.0.1, together with the tracker that the torrent announces to (UDP by default, or HTTP).
 * The tracker knows the seeder from the start, so the first announce of a downloader finds it.
 *
 * <pre>
 * try (Seeder seeder = Seeder.start(folder)) {
 *     libTorrent.AddTorrent(savePath, seeder.getTorrentFile().getPath(), 1, null);
 * }
 * </pre>
 */
public final class Seeder implements Closeable {

    /**
     * Piece length of every torrent made here; writeFiles also steps file sizes by it, so the
     * sizes stay whole pieces when the first size is.
     */
    public static final int PIECE_SIZE = 32 * 1024;

    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    private final Tracker mTracker;
    private final File mTorrentFile;
    private final byte[] mTorrentBytes;
    private final Torrent mTorrent;
    private final int mPort;
    private final BtRuntime mRuntime;
    /**
     * Written by the test thread and read by the Bt threads that call readBlock, hence volatile;
     * it starts at 0, so reads are not delayed until setReadDelay is called.
     */
    private volatile long mReadDelayMs;

    /**
     * Makes the torrent of dataRoot (a folder: a torrent of its files named after the folder; a
     * file: a single-file torrent), writes it next to dataRoot as name.torrent, and seeds it with
     * a UDP tracker. Returns when the seeder has checked its data.
     */
    public static Seeder start(File dataRoot) throws IOException {
        return new Seeder(dataRoot, false);
    }

    /**
     * Writes count files of random bytes (from seed) into folder: prefix0.bin of firstSize bytes,
     * each next one a piece longer.
     */
    public static void writeFiles(File folder, String prefix, int count, int firstSize, long seed) throws IOException {
        // A fixed seed gives the same bytes on each run. Example: count 3 with firstSize of 4
        // pieces gives files of 4, 5 and 6 pieces, 15 pieces in all.
        Random random = new Random(seed);
        for (int i = 0; i < count; i++) {
            byte[] bytes = new byte[firstSize + i * PIECE_SIZE];
            random.nextBytes(bytes);
            Files.write(new File(folder, prefix + i + ".bin").toPath(), bytes);
        }
    }

    /**
     * Like {@link #start(File)}, with an HTTP tracker.
     */
    public static Seeder startWithHttpTracker(File dataRoot) throws IOException {
        return new Seeder(dataRoot, true);
    }

    private Seeder(File dataRoot, boolean http) throws IOException {
        // Created before the torrent because the announce URL, with the tracker's bound port, is
        // written into it.
        mTracker = http ? new HttpTracker() : new UdpTracker();
        Path root = dataRoot.toPath();
        TorrentBuilder builder = new TorrentBuilder().pieceSize(PIECE_SIZE).announce(mTracker.getUrl());
        if (dataRoot.isDirectory()) {
            builder.rootPath(root);
            try (Stream<Path> files = Files.walk(root)) {
                // Sorted so the file order in the torrent, and with it the info hash, does not
                // depend on the order in which the walk returns paths.
                List<Path> regular = files.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
                builder.addFiles(regular.toArray(new Path[0]));
            }
        } else {
            // A single file is added relative to its parent folder, so its path in the torrent is
            // just its name.
            builder.rootPath(root.getParent()).addFile(root);
        }
        mTorrentBytes = builder.build();
        // Parsed back from the bytes just built, so the info hash and name used below are those of
        // the written .torrent file.
        mTorrent = new MetadataService().fromByteArray(mTorrentBytes);
        mTorrentFile = new File(dataRoot.getParentFile(), dataRoot.getName() + ".torrent");
        Files.write(mTorrentFile.toPath(), mTorrentBytes);

        // Binding port 0 yields a free loopback port, which is released again so the runtime's
        // acceptor can bind it below.
        try (ServerSocket socket = new ServerSocket(0, 1, LOOPBACK)) {
            mPort = socket.getLocalPort();
        }
        // Registered before any downloader announces, so the first announce already returns the
        // seeder.
        mTracker.addPeer(getInfoHash(), new InetSocketAddress(LOOPBACK, mPort));

        Config config = new Config();
        config.setAcceptorAddress(LOOPBACK);
        config.setAcceptorPort(mPort);
        // Short waits between reads and between message passes keep exchanges over loopback quick
        // in tests.
        config.setMseWaitBetweenReads(Duration.ofMillis(10));
        config.setMaxMessageProcessingInterval(Duration.ofMillis(10));
        config.setMaxSimultaneouslyAssignedPieces(16);
        // Automatic shutdown is off, so the runtime runs until close; local service discovery is
        // off, so the seeder is reached through the tracker or a magnet's x.pe.
        mRuntime = BtRuntime.builder(config)
                .module(binder -> binder.bind(ITrackerService.class).to(ClosingTrackerService.class).in(Singleton.class))
                .disableLocalServiceDiscovery()
                .disableAutomaticShutdown()
                .build();
        CountDownLatch started = new CountDownLatch(1);
        // The listener is registered before startAsync so the started event cannot be missed.
        mRuntime.getEventSource().onTorrentStarted(mTorrent.getTorrentId(), event -> started.countDown());
        // Storage is rooted at dataRoot's parent, so the torrent's paths, which start with
        // dataRoot's name, find the existing files.
        BtClient client = Bt.client(mRuntime)
                .storage(slowStorage(new FileSystemStorage(dataRoot.getParentFile().toPath())))
                .torrent(() -> mTorrent)
                .build();
        client.startAsync();
        try {
            // On timeout or interrupt the runtime and tracker are closed before throwing, since
            // the constructor fails and no caller gets an instance to close.
            if (!started.await(20, TimeUnit.SECONDS)) {
                close();
                throw new IOException("seeder did not start");
            }
        } catch (InterruptedException e) {
            close();
            throw new IOException(e);
        }
    }

    /** From now on each block the seeder sends takes that long to read, so a test sees the order a download takes. */
    public void setReadDelay(long delayMs) {
        mReadDelayMs = delayMs;
    }

    /**
     * Wraps each storage unit so that only readBlock is delayed; writes, sizes and close pass
     * straight through to the file unit.
     */
    private Storage slowStorage(Storage files) {
        return new Storage() {
            @Override
            public StorageUnit getUnit(Torrent torrent, TorrentFile file) {
                StorageUnit unit = files.getUnit(torrent, file);
                return new StorageUnit() {
                    @Override
                    public int readBlock(ByteBuffer buffer, long offset) {
                        try {
                            // An interrupt ends the sleep early; the flag is set again and the
                            // block is still read.
                            Thread.sleep(mReadDelayMs);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                        return unit.readBlock(buffer, offset);
                    }

                    @Override
                    public int writeBlock(ByteBuffer buffer, long offset) {
                        return unit.writeBlock(buffer, offset);
                    }

                    @Override
                    public int writeBlock(ByteBufferView buffer, long offset) {
                        return unit.writeBlock(buffer, offset);
                    }

                    @Override
                    public long capacity() {
                        return unit.capacity();
                    }

                    @Override
                    public long size() {
                        return unit.size();
                    }

                    @Override
                    public void close() throws IOException {
                        unit.close();
                    }
                };
            }

            @Override
            public void flush() {
                files.flush();
            }
        };
    }

    public File getTorrentFile() {
        return mTorrentFile;
    }

    public byte[] getTorrentBytes() {
        // A copy, so callers cannot change the stored bytes.
        return mTorrentBytes.clone();
    }

    /** Lower-case hex. */
    public String getInfoHash() {
        return LibTorrent.toHex(mTorrent.getTorrentId().getBytes());
    }

    public String getName() {
        return mTorrent.getName();
    }

    public int getPort() {
        return mPort;
    }

    /** A magnet link that names the seeder as its peer (x.pe) and no tracker. */
    public String getMagnet() {
        try {
            // URLEncoder encodes form-style, so a space in the name becomes '+'; x.pe gives the
            // loopback address and acceptor port directly.
            return "magnet:?xt=urn:btih:" + getInfoHash() + "&dn=" + URLEncoder.encode(getName(), "UTF-8")
                    + "&x.pe=127.0.0.1:" + mPort;
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is supported on every Java platform, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() {
        try {
            // The finally block closes the tracker even when shutdown throws.
            mRuntime.shutdown();
        } finally {
            mTracker.close();
        }
    }

    /**
     * The smallest tracker: remembers who announced (address of the sender, announced port) per
     * info hash and answers with the others.
     */
    private abstract static class Tracker implements Closeable {
        /**
         * Maps the info hash in lower-case hex, as LibTorrent.toHex makes it for every caller
         * here, to its peers. Concurrent sets are used because the tracker's serving thread and
         * the constructor both reach them.
         */
        private final Map<String, Set<InetSocketAddress>> mPeers = new ConcurrentHashMap<>();

        abstract String getUrl();

        @Override
        public abstract void close();

        void addPeer(String infoHash, InetSocketAddress peer) {
            mPeers.computeIfAbsent(infoHash, k -> ConcurrentHashMap.newKeySet()).add(peer);
        }

        /** @return compact peers (4 bytes address, 2 bytes port) other than the announcer */
        byte[] announce(String infoHash, InetAddress address, int port, boolean stopped) {
            InetSocketAddress self = new InetSocketAddress(address, port);
            Set<InetSocketAddress> peers = mPeers.computeIfAbsent(infoHash, k -> ConcurrentHashMap.newKeySet());
            // The answer is copied before the announcer is added, so no one is ever sent its own
            // address.
            Set<InetSocketAddress> others = new LinkedHashSet<>(peers);
            others.remove(self);
            // A stopped event drops the announcer; any other event registers it unless the port is
            // 0. Example: with the seeder in the set, a downloader announcing port 6881 gets 6
            // bytes for the seeder and is added, so the next announcer gets both.
            if (stopped) {
                peers.remove(self);
            } else if (port > 0) {
                peers.add(self);
            }
            // Sized for every peer, but IPv6 addresses are skipped, so only the filled part is
            // returned. ByteBuffer writes big-endian, and the cast to short keeps the low 16 bits,
            // so ports above 32767 still come out right.
            ByteBuffer compact = ByteBuffer.allocate(others.size() * 6);
            for (InetSocketAddress peer : others) {
                byte[] ip = peer.getAddress().getAddress();
                if (ip.length == 4) {
                    compact.put(ip).putShort((short) peer.getPort());
                }
            }
            byte[] bytes = new byte[compact.position()];
            compact.flip();
            compact.get(bytes);
            return bytes;
        }
    }

    /** BEP 15. */
    private static final class UdpTracker extends Tracker {
        private final DatagramSocket mSocket;
        private final Thread mThread;

        UdpTracker() throws IOException {
            mSocket = new DatagramSocket(new InetSocketAddress(LOOPBACK, 0));
            mThread = new Thread(this::serve, "Seeder-udp-tracker");
            // Being a daemon, the thread never keeps the JVM alive; it ends when close closes the
            // socket and receive throws.
            mThread.setDaemon(true);
            mThread.start();
        }

        @Override
        String getUrl() {
            return "udp://127.0.0.1:" + mSocket.getLocalPort() + "/announce";
        }

        private void serve() {
            // One receive buffer is reused for every packet; packets are handled one at a time and
            // each reply gets its own buffer.
            byte[] buffer = new byte[2048];
            while (!mSocket.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    mSocket.receive(packet);
                    ByteBuffer request = ByteBuffer.wrap(packet.getData(), 0, packet.getLength());
                    // Anything shorter than the 16-byte header (connection id, action, transaction
                    // id) is ignored.
                    if (packet.getLength() < 16) {
                        continue;
                    }
                    long connectionId = request.getLong();
                    int action = request.getInt();
                    int transactionId = request.getInt();
                    ByteBuffer response;
                    // Connect request: the reply carries action 0, the same transaction id and a
                    // connection id derived from the request's; announces do not check it.
                    if (action == 0) {
                        response = ByteBuffer.allocate(16).putInt(0).putInt(transactionId).putLong(connectionId ^ 0x5eedL);
                    } else if (action == 1 && packet.getLength() >= 98) {
                        byte[] infoHash = new byte[20];
                        request.get(infoHash);
                        request.position(80);
                        // Event 3 means stopped in BEP 15.
                        int event = request.getInt();
                        request.position(96);
                        // Masked so the port reads as unsigned.
                        int port = request.getShort() & 0xffff;
                        byte[] peers = announce(LibTorrent.toHex(infoHash), packet.getAddress(), port, event == 3);
                        // Reply: action 1, transaction id, a 2-second interval, 0 leechers, 1
                        // seeder, then the compact peers.
                        response = ByteBuffer.allocate(20 + peers.length)
                                .putInt(1).putInt(transactionId).putInt(2).putInt(0).putInt(1).put(peers);
                    } else {
                        continue;
                    }
                    // position is the number of bytes put: 16 for a connect, 20 plus the peers for
                    // an announce.
                    mSocket.send(new DatagramPacket(response.array(), response.position(), packet.getSocketAddress()));
                } catch (IOException e) {
                    // closed, or one bad packet
                }
            }
        }

        @Override
        public void close() {
            mSocket.close();
        }
    }

    /** BEP 3 announce, compact answers. */
    private static final class HttpTracker extends Tracker {
        private final HttpServer mServer;

        HttpTracker() throws IOException {
            // Backlog 0 lets the system choose.
            mServer = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
            mServer.createContext("/announce", exchange -> {
                Map<String, String> query = new HashMap<>();
                // Values are decoded as ISO-8859-1 so that every percent escape becomes one char,
                // and getBytes with the same charset recovers the raw 20-byte info hash.
                for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1"));
                }
                byte[] infoHash = query.get("info_hash").getBytes(StandardCharsets.ISO_8859_1);
                byte[] peers = announce(LibTorrent.toHex(infoHash), exchange.getRemoteAddress().getAddress(),
                        Integer.parseInt(query.get("port")), "stopped".equals(query.get("event")));
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // Bencoded dictionary: interval 2, then peers as a byte string prefixed with its
                // length, then the closing e; one peer gives 6: followed by 6 bytes.
                body.write("d8:intervali2e5:peers".getBytes(StandardCharsets.US_ASCII));
                body.write((peers.length + ":").getBytes(StandardCharsets.US_ASCII));
                body.write(peers);
                body.write('e');
                // The body is complete before sending, so the response goes out with a fixed
                // length.
                exchange.sendResponseHeaders(200, body.size());
                try (OutputStream out = exchange.getResponseBody()) {
                    body.writeTo(out);
                }
            });
            mServer.start();
        }

        @Override
        String getUrl() {
            return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/announce";
        }

        @Override
        public void close() {
            // Stops at once, without waiting for open exchanges.
            mServer.stop(0);
        }
    }
}
