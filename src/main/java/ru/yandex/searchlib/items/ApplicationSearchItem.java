package ru.yandex.searchlib.items;

import androidx.annotation.Nullable;

/**
 * An installed application found by the search, started by its activity.
 */
public class ApplicationSearchItem extends BaseSearchItem {

    @Nullable
    private final String mPackageName;
    @Nullable
    private final String mActivityName;
    @Nullable
    private final String mAppLabel;

    public ApplicationSearchItem(@Nullable String title, @Nullable String url,
                                 @Nullable String packageName, @Nullable String activityName,
                                 @Nullable String appLabel) {
        super(title, url);
        mPackageName = packageName;
        mActivityName = activityName;
        mAppLabel = appLabel;
    }

    @Nullable
    public String getPackageName() {
        return mPackageName;
    }

    @Nullable
    public String getActivityName() {
        return mActivityName;
    }

    @Nullable
    public String getAppLabel() {
        return mAppLabel;
    }
}
