/*
 * Wraps Bt's TrackerService so every tracker made through it is remembered and closed when the
 * runtime shuts down. Each injected factory is replaced by a lambda that records the tracker it
 * returns. The three ITrackerService methods delegate unchanged, and the shutdown hook registered
 * in the constructor closes every recorded tracker.
 */
package com.obsatec.android.libtorrent;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.inject.Inject;

import bt.module.TrackerFactories;
import bt.service.IRuntimeLifecycleBinder;
import bt.tracker.AnnounceKey;
import bt.tracker.ITrackerService;
import bt.tracker.Tracker;
import bt.tracker.TrackerFactory;
import bt.tracker.TrackerService;

/**
 * Bt's tracker service, closing the trackers it made when the runtime shuts down. Bt 1.10 does
 * not: every UDP tracker would keep its socket and a thread after its runtime is gone, and a
 * runtime is made each time a torrent resumes.
 */
public class ClosingTrackerService implements ITrackerService {

    private final TrackerService mService;
    /**
     * A copy-on-write list: the close loop walks a snapshot, so a tracker added while it runs does
     * not throw ConcurrentModificationException.
     */
    private final List<Tracker> mTrackers = new CopyOnWriteArrayList<>();

    @Inject
    public ClosingTrackerService(@TrackerFactories Map<String, TrackerFactory> factories,
                                 IRuntimeLifecycleBinder lifecycleBinder) {
        Map<String, TrackerFactory> remembering = new HashMap<>();
        for (Map.Entry<String, TrackerFactory> factory : factories.entrySet()) {
            // The keys are the injected map's protocol keys, so isSupportedProtocol answers as the
            // plain service would.
            remembering.put(factory.getKey(), url -> {
                Tracker tracker = factory.getValue().getTracker(url);
                mTrackers.add(tracker);
                return tracker;
            });
        }
        mService = new TrackerService(remembering);
        // closeTrackers runs only from the runtime's shutdown hook, never from the other methods
        // of this class.
        lifecycleBinder.onShutdown(this::closeTrackers);
    }

    @Override
    public boolean isSupportedProtocol(String trackerUrl) {
        return mService.isSupportedProtocol(trackerUrl);
    }

    @Override
    public Tracker getTracker(String trackerUrl) {
        return mService.getTracker(trackerUrl);
    }

    @Override
    public Tracker getTracker(AnnounceKey announceKey) {
        return mService.getTracker(announceKey);
    }

    private void closeTrackers() {
        for (Tracker tracker : mTrackers) {
            try {
                tracker.close();
            } catch (IOException | RuntimeException e) {
                // closed already
            }
        }
        // Clearing drops the references, so closed trackers can be collected and are not closed a
        // second time.
        mTrackers.clear();
    }
}
