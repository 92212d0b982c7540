/*
 * Lets a caller get the TabPageIndicator that an implementing screen shows.
 */
package com.obsatec.android.utils;

import com.obsatec.android.view.TabPageIndicator;

public interface ITorrentList {
    public TabPageIndicator getIndicator();
}
