/*
 * Announces a torrent to an HTTP or HTTPS tracker and turns the bencoded reply into a
 * TrackerResponse. announceUrl builds the GET URL from the torrent registry, the local peer id and
 * the runtime's Config, get fetches the body, and parse reads failure, counts, tracker id and
 * peers. The four builder calls differ only in the event they send, and every error comes back as
 * an exceptional response rather than being thrown. Each tracker that getTracker hands out
 * remembers the tracker id from its last reply and sends it with every later announce.
 */
package com.obsatec.android.libtorrent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.inject.Inject;

import bt.bencoding.model.BEObject;
import bt.bencoding.serializers.BEParser;
import bt.bencoding.types.BEInteger;
import bt.bencoding.types.BEList;
import bt.bencoding.types.BEMap;
import bt.bencoding.types.BEString;
import bt.data.DataDescriptor;
import bt.metainfo.TorrentId;
import bt.net.InetPeer;
import bt.net.Peer;
import bt.runtime.Config;
import bt.service.IdentityService;
import bt.torrent.TorrentDescriptor;
import bt.torrent.TorrentRegistry;
import bt.torrent.TorrentSessionState;
import bt.tracker.CompactPeerInfo;
import bt.tracker.Tracker;
import bt.tracker.TrackerFactory;
import bt.tracker.TrackerRequestBuilder;
import bt.tracker.TrackerResponse;

/**
 * HTTP(S) trackers for Bt, over HttpURLConnection. Bt's own HTTP tracker module needs Apache
 * HttpClient, whose classes clash with the org.apache.http that Android carries.
 */
public class HttpTrackerFactory implements TrackerFactory {

    /** What left is announced as while the torrent's size is not known. */
    private static final long LEFT_UNKNOWN = 16384;
    /** Connect and read timeout when the configuration sets none. */
    private static final int TIMEOUT_MS = 30000;

    /**
     * Injected by the runtime that registers this factory, and shared by every tracker it makes.
     */
    private final IdentityService mIdentityService;
    private final TorrentRegistry mTorrentRegistry;
    private final Config mConfig;

    @Inject
    public HttpTrackerFactory(IdentityService identityService, TorrentRegistry torrentRegistry, Config config) {
        mIdentityService = identityService;
        mTorrentRegistry = torrentRegistry;
        mConfig = config;
    }

    /**
     * Each call makes a new HttpTracker, so two trackers for the same URL do not share a tracker
     * id.
     */
    @Override
    public Tracker getTracker(String trackerUrl) {
        return new HttpTracker(trackerUrl);
    }

    private final class HttpTracker implements Tracker {
        private final String mUrl;
        /**
         * Written by parse and read by announceUrl on the next announce; volatile so that a value
         * stored during one announce is seen by a later announce on another thread.
         */
        private volatile byte[] mTrackerId;

        HttpTracker(String url) {
            mUrl = url;
        }

        @Override
        public TrackerRequestBuilder request(TorrentId torrentId) {
            // start, stop and complete send the matching event; query sends none, so its URL has
            // no event parameter at all.
            return new TrackerRequestBuilder(torrentId) {
                @Override
                public TrackerResponse start() {
                    return announce(this, "started");
                }

                @Override
                public TrackerResponse stop() {
                    return announce(this, "stopped");
                }

                @Override
                public TrackerResponse complete() {
                    return announce(this, "completed");
                }

                @Override
                public TrackerResponse query() {
                    return announce(this, null);
                }
            };
        }

        /**
         * Nothing to release, because get opens and disconnects its own connection for every
         * announce.
         */
        @Override
        public void close() {
        }

        /**
         * Catching Exception covers a malformed URL, network errors, a non-200 status and bencode
         * errors alike, and all of them reach the caller as TrackerResponse.exceptional.
         */
        private TrackerResponse announce(TrackerRequestBuilder request, String event) {
            try {
                byte[] body = get(new URL(announceUrl(request, event)));
                return parse(body);
            } catch (Exception e) {
                return TrackerResponse.exceptional(e);
            }
        }

        /**
         * Uploaded and downloaded default to 0 when the registry has no descriptor or no session
         * state, and negative counters are raised to 0.
         */
        private String announceUrl(TrackerRequestBuilder request, String event) {
            TorrentId torrentId = request.getTorrentId();
            long uploaded = 0;
            long downloaded = 0;
            // Stays at LEFT_UNKNOWN, not 0, while there is no data descriptor, because a left of 0
            // tells the tracker the download is complete.
            long left = LEFT_UNKNOWN;
            Optional<TorrentDescriptor> descriptor = mTorrentRegistry.getDescriptor(torrentId);
            if (descriptor.isPresent()) {
                Optional<TorrentSessionState> state = descriptor.get().getSessionState();
                if (state.isPresent()) {
                    uploaded = Math.max(0, state.get().getUploaded());
                    downloaded = Math.max(0, state.get().getDownloaded());
                }
                DataDescriptor data = descriptor.get().getDataDescriptor();
                if (data != null) {
                    left = Math.max(0, data.getLeft());
                }
            }
            Integer numWant = request.getNumWant();
            StringBuilder url = new StringBuilder(mUrl);
            url.append(mUrl.indexOf('?') < 0 ? '?' : '&');
            url.append("info_hash=").append(urlEncode(torrentId.getBytes()));
            url.append("&peer_id=").append(urlEncode(mIdentityService.getLocalPeerId().getBytes()));
            url.append("&port=").append(mConfig.getAcceptorPort());
            url.append("&uploaded=").append(uploaded);
            url.append("&downloaded=").append(downloaded);
            url.append("&left=").append(left);
            url.append("&compact=1");
            // A numwant set on the request wins; otherwise the value from the runtime's Config is
            // sent.
            url.append("&numwant=").append(numWant != null ? numWant : mConfig.getNumberOfPeersToRequestFromTracker());
            if (event != null) {
                url.append("&event=").append(event);
            }
            // Reads the volatile field once, so the null check and the encoding use the same
            // value.
            byte[] trackerId = mTrackerId;
            if (trackerId != null) {
                url.append("&trackerid=").append(urlEncode(trackerId));
            }
            return url.toString();
        }

        private byte[] get(URL url) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // The configured tracker timeout serves as both the connect and the read timeout;
            // TIMEOUT_MS applies only when the Config has none.
            int timeout = mConfig.getTrackerTimeout() != null ? (int) mConfig.getTrackerTimeout().toMillis() : TIMEOUT_MS;
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            try {
                // getResponseCode sends the request. Any status other than 200 throws, so the body
                // of an error page never reaches the bencode parser.
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("Tracker answered HTTP " + code + ": " + mUrl);
                }
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int length;
                    // Reads until end of stream, so the whole reply is held in memory before
                    // parsing.
                    while ((length = in.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                    }
                    return out.toByteArray();
                }
            } finally {
                // Runs on success and on every failure path, including the non-200 throw.
                connection.disconnect();
            }
        }

        /**
         * A "failure reason" string returns at once, before any other key is read, so a failed
         * reply never updates the stored tracker id. Counts that are missing or not integers
         * become 0 through intValue.
         */
        private TrackerResponse parse(byte[] body) throws IOException {
            Map<String, BEObject<?>> map;
            try (BEParser parser = new BEParser(body)) {
                map = parser.readMap().getValue();
            }
            BEObject<?> failure = map.get("failure reason");
            if (failure instanceof BEString) {
                return TrackerResponse.failure(((BEString) failure).getValueAsString());
            }
            TrackerResponse response = TrackerResponse.ok();
            BEObject<?> warning = map.get("warning message");
            if (warning instanceof BEString) {
                response.setWarningMessage(((BEString) warning).getValueAsString());
            }
            response.setInterval(intValue(map.get("interval")));
            response.setMinInterval(intValue(map.get("min interval")));
            response.setSeederCount(intValue(map.get("complete")));
            response.setLeecherCount(intValue(map.get("incomplete")));
            BEObject<?> trackerId = map.get("tracker id");
            if (trackerId instanceof BEString) {
                // Kept only when the reply carries one; a reply without the key leaves the earlier
                // id to be sent again.
                mTrackerId = ((BEString) trackerId).getValue();
                response.setTrackerId(mTrackerId);
            }
            List<Peer> peers = new ArrayList<>();
            // "peers" is read as IPv4 and "peers6" as IPv6, and both go into the same list.
            addPeers(peers, map.get("peers"), CompactPeerInfo.AddressType.IPV4);
            addPeers(peers, map.get("peers6"), CompactPeerInfo.AddressType.IPV6);
            response.setPeers(peers);
            return response;
        }

        /**
         * A compact string holds fixed-size entries of type.length() address bytes followed by 2
         * port bytes; a string whose length is not a multiple of that size is skipped whole rather
         * than read in part.
         */
        private void addPeers(List<Peer> peers, BEObject<?> value, CompactPeerInfo.AddressType type) throws IOException {
            if (value instanceof BEString) {
                byte[] compact = ((BEString) value).getValue();
                if (compact.length % (type.length() + 2) == 0) {
                    for (Peer peer : new CompactPeerInfo(compact, type)) {
                        peers.add(peer);
                    }
                }
            } else if (value instanceof BEList) {
                // In the dictionary form, entries that are not maps, lack a string ip, or have a
                // port outside 1..65535 are skipped. An ip that cannot be resolved throws, and
                // announce turns that into an exceptional response.
                for (BEObject<?> item : ((BEList) value).getValue()) {
                    if (item instanceof BEMap) {
                        Map<String, BEObject<?>> peer = ((BEMap) item).getValue();
                        BEObject<?> ip = peer.get("ip");
                        int port = intValue(peer.get("port"));
                        if (ip instanceof BEString && port > 0 && port < 65536) {
                            peers.add(InetPeer.build(InetAddress.getByName(((BEString) ip).getValueAsString()), port));
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns 0 for null or for any non-integer value, so a missing key and a key of the wrong
     * type both read as 0.
     */
    private static int intValue(BEObject<?> value) {
        return value instanceof BEInteger ? ((BEInteger) value).getValue().intValue() : 0;
    }

    /**
     * Percent-encodes raw bytes for a query string. Letters, digits and . - _ ~ are kept and every
     * other byte becomes %xx in lower-case hex, so byte 0x20 gives "%20" and byte 0xAB gives
     * "%ab".
     */
    private static String urlEncode(byte[] bytes) {
        StringBuilder encoded = new StringBuilder(bytes.length * 3);
        for (byte b : bytes) {
            // The mask makes the byte unsigned. Without it, (byte) 0xAB would widen to char
            // 0xFFAB, and c >> 4 would no longer be a single hex digit.
            char c = (char) (b & 0xff);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '.' || c == '-' || c == '_' || c == '~') {
                encoded.append(c);
            } else {
                encoded.append('%').append(Character.forDigit(c >> 4, 16)).append(Character.forDigit(c & 0xf, 16));
            }
        }
        return encoded.toString();
    }
}
