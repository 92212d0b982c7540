/*
 * Scores a torrent search result given as JSON: its ripping text places it in a quality tier, its
 * size field becomes bytes, and its peer counts give a speed. type and stars map the tier and the
 * peer count to small integers.
 */
package com.obsatec.android.utils;

import com.obsatec.android.data_holder.TorrentFilterDataHolder;

import org.json.JSONObject;

public class SearchTorrentUtils {

    private static final String[] bestQualityRipping = {
            "1080i", "1080p", "1280i", "1280p", "720i", "720p", "bdremux", "bdrip",
            "bluray", "brrip", "dcprip", "hddvd", "hddvdrip", "hdrip", "hdtv",
            "hdtvrip", "iptvremux", "remux", "webdl", "webdlrip"
    };

    private static final String[] goodQualityRipping = {
            "480i", "480p", "dvbrip", "dvbtrip", "dvd5", "dvd9", "dvdrip", "iptvrip",
            "laserdiscrip", "ldrip", "pdtvrip", "ppvrip", "satrip", "stv", "tvrip", "webrip"
    };

    private static final String[] badQualityRipping = {
            "cam", "camrip", "dvdscr", "dvdscreener", "scr", "screener", "supertelesync",
            "superts", "tc", "telecine", "telesync", "ts", "tsproper", "vhsrip", "vhsscr",
            "vhsscreener", "workprint", "wp"
    };

    private static boolean isArrayIncludes(String[] array, String ripping) {
        for (String item : array) {
            if (ripping.contains(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The ripping text is lowercased and stripped of everything but letters and digits, so "WEB-DL
     * 1080p" becomes "webdl1080p". Matching is by substring with the best list tried first, which
     * gives HIGH here. A missing ripping field becomes an empty string and gives OTHER.
     */
    public static TorrentFilterDataHolder.Filter filter(JSONObject search) {
        String ripping = Json.getString(search, "ripping")
                .toLowerCase()
                .replaceAll("[^a-zA-Z0-9]", "");

        if (isArrayIncludes(bestQualityRipping, ripping)) {
            return TorrentFilterDataHolder.Filter.HIGH;

        } else if (isArrayIncludes(goodQualityRipping, ripping)) {
            return TorrentFilterDataHolder.Filter.MIDDLE;

        } else {
            return TorrentFilterDataHolder.Filter.OTHER;
        }
    }

    /**
     * Numeric sizes are taken as bytes. String sizes use decimal units, so "1.5 GB" becomes
     * "1.5gb", with multiplier 1000000000 and value 1.5, giving 1500000000. A string with no gb,
     * mb or kb suffix keeps multiplier 0 and gives 0.
     */
    public static long size(JSONObject search) {
        Object size = Json.get(search, "size");
        if ((size instanceof Integer) || (size instanceof Long)) {
            return Json.getLong(search, "size");
        }
        String string = Json.getString(search, "size");
        string = string.trim().toLowerCase();

        long multiplier = 0;
        if (string.endsWith("gb")) {
            multiplier = 1000 * 1000 * 1000;
        } else if (string.endsWith("mb")) {
            multiplier = 1000 * 1000;
        } else if (string.endsWith("kb")) {
            multiplier = 1000;
        }

        string = string.replaceAll("[^0-9.,]", "");
        double value = Json.obj2double(string);
        return (long)(multiplier * value);
    }

    /**
     * search must not be null, because has is called on it directly. A present peersCount wins;
     * otherwise a missing seeders or leechers field counts as 0.
     */
    public static int speed(JSONObject search) { // peer count
        int peers = 0;
        if (search.has("peersCount")) {
            peers = Json.getInt(search, "peersCount");
        } else {
            peers = Json.getInt(search, "seeders") + Json.getInt(search, "leechers");
        }
        return peers;
    }

    public static int type(JSONObject search) {
        switch (filter(search)) {
            case HIGH : {
                return 2;
            }
            case MIDDLE : {
                return 1;
            }
            default : {
                return 0;
            }
        }
    }

    /**
     * 40 or more peers give 3 stars, 20 to 39 give 2, 2 to 19 give 1, and 0 or 1 give 0.
     */
    public static int stars(JSONObject search) {
        int speedCount = speed(search);
        if (speedCount >= 40) {
            return 3;
        } else if (speedCount >= 20) {
            return 2;
        } else if (speedCount > 1) {
            return 1;
        }
        return 0;
    }
}
