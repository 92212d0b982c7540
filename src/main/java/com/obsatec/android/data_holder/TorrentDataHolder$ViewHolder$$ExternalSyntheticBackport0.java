/*
 * Declares an empty final class with no fields or methods.
 */
package com.obsatec.android.data_holder;

public final class TorrentDataHolder$ViewHolder$$ExternalSyntheticBackport0 {}
