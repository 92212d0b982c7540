/*
 * Carries two parallel per-file arrays, indexed by a file's position in the torrent's file order.
 */
package com.obsatec.android.core.stateparcel;

/**
 * Per-file state of one torrent of DownloadService's list, in the torrent's file order, as of the
 * service's latest poll.
 */
public class AdvanceStateParcel {
    private final long[] filesReceivedBytes;
    private final double[] filesAvailability;

    /**
     * Keeps the arrays themselves, not copies, so later writes by the caller show through the
     * getters.
     */
    public AdvanceStateParcel(long[] filesReceivedBytes, double[] filesAvailability) {
        this.filesReceivedBytes = filesReceivedBytes;
        this.filesAvailability = filesAvailability;
    }

    /**
     * Bytes done per file.
     */
    public long[] getFilesReceivedBytes() {
        // Entry i belongs to the file whose index is i.
        return filesReceivedBytes;
    }

    /**
     * Per file, the fraction (0..1) of it that is done or can be had from peers.
     */
    public double[] getFilesAvailability() {
        return filesAvailability;
    }
}
