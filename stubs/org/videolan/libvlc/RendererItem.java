/*
 * Stand-in for libVLC's RendererItem (org.videolan.libvlc), a cast target a RendererDiscoverer
 * found; the stand-in discoverer finds none.
 */
package org.videolan.libvlc;

public class RendererItem {
    public final String displayName;

    RendererItem(String displayName) {
        this.displayName = displayName;
    }
}
