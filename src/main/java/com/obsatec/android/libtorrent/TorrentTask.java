/*
 * Keeps the wanted state of one torrent (paused, removed, file priorities, sequential or streaming
 * order) in volatile fields that any thread may set. Each setter queues sync, which stops and
 * starts a Bt client in its own runtime to match that state. The piece and file layout worked out
 * in the constructor turns the done-piece bitmask into per-file byte counts, the overall state and
 * the progress figures. A stopped session leaves its pieces in mHave and its uploads in
 * mUploadedBefore, so the status calls still answer while no session runs.
 */
package com.obsatec.android.libtorrent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import bt.Bt;
import bt.BtClientBuilder;
import bt.data.Bitfield;
import bt.data.DataDescriptor;
import bt.data.file.FileSystemStorage;
import bt.metainfo.Torrent;
import bt.metainfo.TorrentFile;
import bt.metainfo.TorrentId;
import bt.net.ConnectionKey;
import bt.net.InetPeer;
import bt.net.InetPeerAddress;
import bt.peer.IPeerRegistry;
import bt.runtime.BtClient;
import bt.runtime.BtRuntime;
import bt.torrent.TorrentDescriptor;
import bt.torrent.TorrentRegistry;
import bt.torrent.TorrentSessionState;
import bt.torrent.fileselector.FilePriority;
import bt.torrent.selector.PieceSelector;

/**
 * One torrent of the list. The callers only say what they want (running, paused, removed, other
 * priorities); sync, on a background thread, brings the Bt session in line with that. Stopping
 * shuts the torrent's runtime down, and running again builds a new runtime on the same storage,
 * which checks the data there and fetches only what is missing.
 */
final class TorrentTask {

    /** How many of a played file's first pieces the engine fetches before the rest. */
    static final int STREAM_HEAD_PIECES = 4;

    private final LibTorrent mLib;
    private final Torrent mTorrent;
    private final String mSavePath;
    private final long mPieceSize;
    private final int mPieceCount;
    /**
     * Byte offset of each file in the torrent's joined data, in getFiles order; file i spans from
     * mFileOffsets[i] up to that plus mFileSizes[i].
     */
    private final long[] mFileOffsets;
    private final long[] mFileSizes;
    private final String[] mFilePaths;
    /**
     * Keyed by identity, so it finds only the very TorrentFile objects that getFiles returned;
     * filePriority falls back to an equality search for other instances.
     */
    private final Map<TorrentFile, Integer> mFileIndexes = new IdentityHashMap<>();

    /**
     * One byte per file, always as long as the file list because validPriorities makes it so. It
     * is replaced and never changed in place, so a reader that copies the reference sees a steady
     * array.
     */
    private volatile byte[] mPriorities;
    private volatile boolean mSequential;
    /** The file raised for playing, whose head and last piece come first; -1 for none. */
    private volatile int mStreamFile = -1;
    private volatile boolean mPaused;
    private volatile boolean mRemoved;
    /**
     * Acted on only together with mRemoved, and cleared by sync before deleting, so the content is
     * deleted once.
     */
    private volatile boolean mDeleteContent;
    /**
     * Set by any change that the running Bt client can't take on the fly; sync then stops the
     * session and starts a new one.
     */
    private volatile boolean mRestart;
    /** Set by a pause; a resume that follows before the engine stopped asks for peers again. */
    private volatile boolean mAskPeers;

    /**
     * The running Bt client and runtime, or null while stopped; only sync and the methods it calls
     * set it.
     */
    private volatile Session mSession;
    /** Pieces known to be done; from the running session, else as the last one left them. */
    private volatile BitSet mHave = new BitSet();
    /**
     * Bytes uploaded by sessions already stopped; the status adds the running session's count to
     * it.
     */
    private volatile long mUploadedBefore;

    TorrentTask(LibTorrent lib, Torrent torrent, String savePath, byte[] priorities) {
        mLib = lib;
        mTorrent = torrent;
        mSavePath = savePath;
        mPieceSize = torrent.getChunkSize();
        // Rounds up, so a short last piece still counts: 10 MiB in 4 MiB pieces gives (10 + 4 - 1)
        // / 4 = 3 pieces.
        mPieceCount = (int) ((torrent.getSize() + mPieceSize - 1) / mPieceSize);

        List<TorrentFile> files = torrent.getFiles();
        mFileOffsets = new long[files.size()];
        mFileSizes = new long[files.size()];
        long offset = 0;
        // Offsets are running sums: files of 5 and 3 bytes start at 0 and 5.
        for (int i = 0; i < files.size(); i++) {
            mFileIndexes.put(files.get(i), i);
            mFileOffsets[i] = offset;
            mFileSizes[i] = files.get(i).getSize();
            offset += mFileSizes[i];
        }
        mFilePaths = LibTorrent.filePaths(torrent).toArray(new String[0]);
        // Needs mFileSizes set first, since the length of the given array is checked against it.
        mPriorities = validPriorities(priorities);
    }

    String getName() {
        return mTorrent.getName();
    }

    long getTotalSize() {
        return mTorrent.getSize();
    }

    byte[] getPriorities() {
        // Copies, so callers can't change the task's own arrays.
        return mPriorities.clone();
    }

    String[] getFilePaths() {
        return mFilePaths.clone();
    }

    long[] getFileSizes() {
        return mFileSizes.clone();
    }

    void pause() {
        if (!mPaused) {
            mPaused = true;
            // A resume that comes before sync runs keeps the session and only collects peers
            // again.
            mAskPeers = true;
            requestSync();
        }
    }

    void resume() {
        if (mPaused) {
            mPaused = false;
            requestSync();
        }
    }

    void remove(boolean deleteContent) {
        // Written before mRemoved, so a sync that sees the removal also sees this choice.
        mDeleteContent = deleteContent;
        mRemoved = true;
        requestSync();
    }

    void setPriorities(byte[] priorities) {
        byte[] valid = validPriorities(priorities);
        // Only a real change restarts the session, since a session's file selector is fixed when
        // it starts.
        if (!Arrays.equals(valid, mPriorities)) {
            mPriorities = valid;
            mRestart = true;
            requestSync();
        }
    }

    /**
     * Raises the file to the highest priority and makes the download sequential, once.
     *
     * @return true when the file is complete
     */
    boolean prepareFile(int index) {
        if (index < 0 || index >= mFileSizes.length) {
            return false;
        }
        // A complete file needs nothing more, so playing a finished file never restarts the
        // session.
        if (fileProgress(index, have()) == mFileSizes[index]) {
            return true;
        }
        byte[] priorities = mPriorities;
        // Already high and sequential: nothing changes, so repeated calls don't keep restarting
        // the session.
        if (priorities[index] != LibTorrent.PRIORITY_HIGH || !mSequential) {
            // Copied rather than set in place, because the running session and other readers may
            // hold the current array.
            priorities = priorities.clone();
            priorities[index] = LibTorrent.PRIORITY_HIGH;
            mPriorities = priorities;
            mSequential = true;
            mStreamFile = index;
            mRestart = true;
            requestSync();
        }
        return false;
    }

    boolean isSequential() {
        return mSequential;
    }

    /**
     * Switches sequential download on or off; a running session restarts with it.
     */
    void setSequential(boolean sequential) {
        if (mSequential != sequential) {
            mSequential = sequential;
            mRestart = true;
            requestSync();
        }
    }

    void requestSync() {
        // Hands sync to the library to run later; several requests can queue several syncs, and
        // each acts on the state it finds then.
        mLib.executeLater(this::sync);
    }

    /**
     * Stops the session when the torrent is paused, removed or to be restarted, deletes the
     * data of a removed torrent when asked, and starts a session when the torrent should run.
     * A session that was paused and resumed in the meantime keeps running and asks its trackers
     * and peer sources for peers again.
     */
    private synchronized void sync() {
        // Flags are read and cleared before acting, so a change made while this sync runs sets
        // them again and its own queued sync handles it.
        boolean restart = mRestart;
        mRestart = false;
        boolean askPeers = mAskPeers;
        mAskPeers = false;
        // A restart is this stop followed by the start below.
        if (mSession != null && (mPaused || mRemoved || restart)) {
            stopSession();
        }
        // A removed task never starts again; its content is deleted only after the session has
        // been stopped.
        if (mRemoved) {
            if (mDeleteContent) {
                mDeleteContent = false;
                deleteContent();
            }
            return;
        }
        // Also reached after a restart, since the stop above has set mSession to null.
        if (!mPaused && mSession == null) {
            startSession();
        } else if (!mPaused && askPeers) {
            try {
                mSession.mRuntime.service(IPeerRegistry.class).triggerPeerCollection(mTorrent.getTorrentId());
            } catch (RuntimeException e) {
                // the torrent is not active yet; it collects peers when it is
            }
        }
    }

    private void startSession() {
        BtRuntime runtime = mLib.newRuntime();
        Session session = new Session(runtime);
        TorrentId id = mTorrent.getTorrentId();
        // The handlers capture this session rather than mSession, so events of an old runtime
        // can't touch a newer session.
        runtime.getEventSource()
                .onTorrentStarted(id, event -> {
                    session.mStarted = true;
                    addMagnetPeers(runtime);
                })
                .onPeerBitfieldUpdated(id, event ->
                        session.mPeerBitfields.put(event.getConnectionKey(), event.getBitfield()))
                .onPeerDisconnected(id, event -> session.mPeerBitfields.remove(event.getConnectionKey()));

        // Snapshot, so this session's file selector keeps one set of priorities; a later change
        // restarts the session.
        byte[] priorities = mPriorities;
        BtClientBuilder builder = Bt.client(runtime)
                .storage(new FileSystemStorage(new File(mSavePath).toPath()))
                .torrent(() -> mTorrent)
                .fileSelector(file -> filePriority(priorities, file));
        // A stream file gets the streaming order, and plain sequential gets Bt's sequential
        // selector; with neither, the builder keeps its default.
        int stream = mStreamFile;
        if (mSequential && stream >= 0) {
            builder.selector(streamSelector(stream));
        } else if (mSequential) {
            builder.sequentialSelector();
        }
        BtClient client = builder.build();
        session.mClient = client;
        // Published before startAsync, so stopSession can find the session if the start throws.
        mSession = session;
        try {
            // Asks Bt to call onState about every 1000 ms.
            client.startAsync(session::onState, 1000);
        } catch (RuntimeException e) {
            stopSession();
        }
    }

    private void stopSession() {
        Session session = mSession;
        // Called while mSession still points at this session, so the last live bitmask is kept in
        // mHave.
        have();
        TorrentSessionState state = session.mState;
        if (state != null) {
            // Folds this run's uploads into the running total before the session is dropped.
            mUploadedBefore += state.getUploaded();
        }
        // Cleared before the slow stop calls, so the getters already report a stopped task.
        mSession = null;
        try {
            session.mClient.stop();
        } catch (RuntimeException e) {
            // stopped already
        }
        try {
            session.mRuntime.shutdown();
        } catch (RuntimeException e) {
            // down already
        }
    }

    /**
     * Peers that the magnet link of this torrent named, for a torrent added from the .torrent
     * file that was made of it.
     */
    private void addMagnetPeers(BtRuntime runtime) {
        IPeerRegistry registry = runtime.service(IPeerRegistry.class);
        for (InetPeerAddress address : mLib.getMagnetPeers(mTorrent.getTorrentId())) {
            try {
                registry.addPeer(mTorrent.getTorrentId(), InetPeer.build(address));
            } catch (RuntimeException e) {
                // unresolvable host
            }
        }
    }

    private FilePriority filePriority(byte[] priorities, TorrentFile file) {
        Integer index = mFileIndexes.get(file);
        if (index == null) {
            index = mTorrent.getFiles().indexOf(file);
        }
        // A file that isn't in this torrent gets the default. Priorities at or below PRIORITY_SKIP
        // skip the file, 6 and above are high, and the rest are normal.
        byte priority = index >= 0 ? priorities[index] : LibTorrent.PRIORITY_DEFAULT;
        if (priority <= LibTorrent.PRIORITY_SKIP) {
            return FilePriority.SKIP;
        }
        return priority >= 6 ? FilePriority.HIGH_PRIORITY : FilePriority.NORMAL_PRIORITY;
    }

    private byte[] validPriorities(byte[] priorities) {
        // Null, or a length that doesn't match the files, gives the default priority for every
        // file.
        if (priorities != null && priorities.length == mFileSizes.length) {
            return priorities.clone();
        }
        byte[] all = new byte[mFileSizes.length];
        Arrays.fill(all, LibTorrent.PRIORITY_DEFAULT);
        return all;
    }

    private void deleteContent() {
        Path root = new File(mSavePath).toPath();
        Path content;
        // A single-file torrent's data is that file under the save path; a multi-file one lives in
        // a folder named after the torrent.
        if (mFileSizes.length == 1) {
            content = root.resolve(String.join(File.separator, mTorrent.getFiles().get(0).getPathElements()));
        } else {
            content = root.resolve(mTorrent.getName());
        }
        content = content.normalize();
        // Refuses a path that normalizes to the save path itself or outside it, such as one built
        // from a name with .., so only the torrent's own data is deleted.
        if (!content.startsWith(root.normalize()) || content.equals(root.normalize())) {
            return;
        }
        try (Stream<Path> paths = Files.walk(content)) {
            // Reverse order puts children before their parents, so each folder is already empty
            // when its turn comes; failed deletes are ignored.
            paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        } catch (IOException e) {
            // nothing there
        }
    }

    /**
     * The done pieces: from the running session once it has checked the data (or while its
     * check finds more than was known), else the last known ones.
     */
    private BitSet have() {
        Session session = mSession;
        if (session != null) {
            BitSet live = session.bitmask();
            // Live bits win once the session has started, or during its check once they exceed
            // what was known. With 40 pieces known, a check that has found 12 leaves 40; one that
            // has found 50 gives 50.
            if (live != null && (session.mStarted || live.cardinality() > mHave.cardinality())) {
                mHave = live;
            }
        }
        return mHave;
    }

    private BitSet wantedPieces() {
        byte[] priorities = mPriorities;
        BitSet wanted = new BitSet(mPieceCount);
        for (int i = 0; i < mFileSizes.length; i++) {
            // Empty files are skipped, as their piece range can run backwards or land on a
            // neighbour's piece.
            if (priorities[i] > 0 && mFileSizes[i] > 0) {
                // Marks every piece holding any byte of a wanted file, including edge pieces
                // shared with other files.
                wanted.set(firstPiece(i), lastPiece(i) + 1);
            }
        }
        return wanted;
    }

    /**
     * Sequential order, except that the file's first STREAM_HEAD_PIECES pieces and its last one
     * come first, as a player needs them to open the file (libtorrent's streaming did the same).
     */
    private PieceSelector streamSelector(int file) {
        int first = firstPiece(file);
        int last = lastPiece(file);
        // Example: a file on pieces 10 to 30 gives 10 to 13, then 30, then the rest; a file on
        // pieces 10 to 11 caps the head at 11.
        int headEnd = Math.min(last, first + STREAM_HEAD_PIECES - 1);
        // distinct drops the last piece when it already lies inside the head. The rest are pieces
        // before the file and those after the head except the last, in Bt's order. Only pieces Bt
        // still marks relevant are offered.
        return (relevant, statistics) -> IntStream.concat(
                IntStream.concat(IntStream.rangeClosed(first, headEnd), IntStream.of(last)).distinct(),
                relevant.stream().filter(piece -> piece < first || piece > headEnd && piece != last))
                .filter(relevant::get);
    }

    private int firstPiece(int file) {
        // With 4-byte pieces, a 3-byte file at offset 5 starts in piece 5 / 4 = 1 and, below, ends
        // in (5 + 3 - 1) / 4 = 1.
        return (int) (mFileOffsets[file] / mPieceSize);
    }

    private int lastPiece(int file) {
        return (int) ((mFileOffsets[file] + mFileSizes[file] - 1) / mPieceSize);
    }

    private long fileProgress(int file, BitSet have) {
        if (mFileSizes[file] == 0) {
            return 0;
        }
        long start = mFileOffsets[file];
        long end = start + mFileSizes[file];
        long done = 0;
        for (int piece = firstPiece(file); piece <= lastPiece(file); piece++) {
            if (have.get(piece)) {
                // Adds only the bytes of a done piece that fall inside the file: with 4-byte
                // pieces, a file on bytes 5 to 10 with piece 1 (bytes 4 to 7) done gives min(11,
                // 8) - max(5, 4) = 3.
                done += Math.min(end, (piece + 1) * mPieceSize) - Math.max(start, piece * mPieceSize);
            }
        }
        return done;
    }

    int getState() {
        // The checks run from the user's wish to what the data shows: paused, not running yet,
        // still checking, every piece done, every wanted piece done.
        if (mPaused) {
            return LibTorrent.STATE_PAUSED;
        }
        Session session = mSession;
        if (session == null) {
            return LibTorrent.STATE_QUEUED_FOR_CHECKING;
        }
        if (!session.mStarted) {
            return LibTorrent.STATE_CHECKING_FILES;
        }
        BitSet have = have();
        // Seeding needs every piece, those of skipped files too; finished needs only every wanted
        // one.
        if (have.cardinality() >= mPieceCount) {
            return LibTorrent.STATE_SEEDING;
        }
        BitSet missing = wantedPieces();
        missing.andNot(have);
        return missing.isEmpty() ? LibTorrent.STATE_FINISHED : LibTorrent.STATE_DOWNLOADING;
    }

    long[] getFilesProgress() {
        BitSet have = have();
        long[] progress = new long[mFileSizes.length];
        for (int i = 0; i < progress.length; i++) {
            progress[i] = fileProgress(i, have);
        }
        return progress;
    }

    long getProgressSize() {
        BitSet have = have();
        byte[] priorities = mPriorities;
        long done = 0;
        for (int i = 0; i < mFileSizes.length; i++) {
            if (priorities[i] > 0) {
                done += fileProgress(i, have);
            }
        }
        return done;
    }

    long getWantedSize() {
        byte[] priorities = mPriorities;
        long size = 0;
        for (int i = 0; i < mFileSizes.length; i++) {
            if (priorities[i] > 0) {
                size += mFileSizes[i];
            }
        }
        return size;
    }

    int getProgress() {
        long wanted = getWantedSize();
        // Whole percent, rounded down: 3 of 4 wanted bytes give 75, and nothing wanted gives 0.
        return wanted == 0 ? 0 : (int) (getProgressSize() * 100 / wanted);
    }

    String getFilePieces(int file) {
        if (file < 0 || file >= mFileSizes.length || mFileSizes[file] == 0) {
            return "";
        }
        BitSet have = have();
        StringBuilder pieces = new StringBuilder();
        for (int piece = firstPiece(file); piece <= lastPiece(file); piece++) {
            // One character per piece the file touches, edge pieces shared with other files
            // included.
            pieces.append(have.get(piece) ? '1' : '0');
        }
        return pieces.toString();
    }

    long getDownloadRate() {
        Session session = mSession;
        return session == null ? 0 : session.mDownloadRate;
    }

    long getUploadRate() {
        Session session = mSession;
        return session == null ? 0 : session.mUploadRate;
    }

    long[] getStatusArray() {
        Session session = mSession;
        if (session == null) {
            // Order: download rate, upload rate, total uploaded, seeds, peers; a stopped task
            // keeps only its upload total.
            return new long[] {0, 0, mUploadedBefore, 0, 0};
        }
        TorrentSessionState state = session.mState;
        long uploaded = mUploadedBefore + (state == null ? 0 : state.getUploaded());
        long peers = 0;
        long seeds = 0;
        if (state != null) {
            for (ConnectionKey key : state.getConnectedPeers()) {
                peers++;
                Bitfield bitfield = session.mPeerBitfields.get(key);
                // A seed is a connected peer whose last known bitfield has every piece; a peer
                // with no bitfield yet counts only as a peer.
                if (bitfield != null && bitfield.getPiecesComplete() == bitfield.getPiecesTotal()) {
                    seeds++;
                }
            }
        }
        return new long[] {session.mDownloadRate, session.mUploadRate, uploaded, seeds, peers};
    }

    /**
     * One run of the torrent in its own runtime.
     */
    private final class Session {
        final BtRuntime mRuntime;
        /**
         * Last bitfield of each connected peer; the event handlers fill it from Bt's threads while
         * the status reads it, hence a concurrent map.
         */
        final Map<ConnectionKey, Bitfield> mPeerBitfields = new ConcurrentHashMap<>();
        volatile BtClient mClient;
        /**
         * Set when Bt reports the torrent started; until then getState reports checking and have
         * only takes growing bitmasks.
         */
        volatile boolean mStarted;
        volatile TorrentSessionState mState;
        volatile long mDownloadRate;
        volatile long mUploadRate;
        /**
         * Baseline from the previous onState call, used only there.
         */
        private long mSampleTime;
        private long mSampleDownloaded;
        private long mSampleUploaded;

        Session(BtRuntime runtime) {
            mRuntime = runtime;
        }

        /**
         * Called by Bt about once a second while the torrent runs.
         */
        void onState(TorrentSessionState state) {
            long now = System.nanoTime();
            long downloaded = state.getDownloaded();
            long uploaded = state.getUploaded();
            // The first call only sets the baseline, and a clock that hasn't moved is skipped so
            // the rate never divides by zero.
            if (mSampleTime != 0 && now > mSampleTime) {
                // Bytes per second from the counter difference: 2,000,000 more bytes over
                // 500,000,000 ns give 4,000,000; a negative step gives 0.
                mDownloadRate = Math.max(0, (downloaded - mSampleDownloaded) * 1000000000L / (now - mSampleTime));
                mUploadRate = Math.max(0, (uploaded - mSampleUploaded) * 1000000000L / (now - mSampleTime));
            }
            mSampleTime = now;
            mSampleDownloaded = downloaded;
            mSampleUploaded = uploaded;
            mState = state;
        }

        BitSet bitmask() {
            try {
                Optional<TorrentDescriptor> descriptor =
                        mRuntime.service(TorrentRegistry.class).getDescriptor(mTorrent.getTorrentId());
                DataDescriptor data = descriptor.isPresent() ? descriptor.get().getDataDescriptor() : null;
                // Null while the torrent isn't registered or has no data descriptor; a runtime
                // that throws, for example once it is shut down, also gives null.
                return data == null ? null : data.getBitfield().getBitmask();
            } catch (RuntimeException e) {
                return null;
            }
        }
    }
}
