/*
 * Stand-in for libVLC's RendererDiscoverer (org.videolan.libvlc), which finds cast targets on the
 * network: here it finds none, so its listener is never called.
 */
package org.videolan.libvlc;

public class RendererDiscoverer {

    public static class Event {
        public static final int ItemAdded = 0x502;
        public static final int ItemDeleted = 0x503;

        public final int type;
        private final RendererItem mItem;

        Event(int type, RendererItem item) {
            this.type = type;
            mItem = item;
        }

        public RendererItem getItem() {
            return mItem;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public RendererDiscoverer(LibVLC libVLC, String name) {
    }

    public void setEventListener(EventListener listener) {
    }

    /**
     * Reports success though no search runs, whereas libVLC's start returns whether discovery
     * began.
     */
    public boolean start() {
        return true;
    }

    public void release() {
    }
}
