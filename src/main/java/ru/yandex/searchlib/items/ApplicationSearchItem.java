/*
 * Represents an installed application in the search results. It draws its icon when it has one and
 * launches through an explicit MAIN/LAUNCHER intent instead of a search page. Equality and hashing
 * use only the package and activity names, so duplicates of one activity collapse in hash-based
 * collections.
 */
package ru.yandex.searchlib.items;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import ru.yandex.searchlib.R;

/**
 * An installed application found by the search, started by its activity; two items of the same
 * activity are equal.
 */
public class ApplicationSearchItem extends BaseSearchItem {

    @Nullable
    private final String mPackageName;
    @Nullable
    private final String mActivityName;
    @Nullable
    private final String mAppLabel;
    /**
     * Not final because only the launcher-style constructor sets it; with the other constructor it
     * stays null.
     */
    @Nullable
    private Drawable mIcon;

    public ApplicationSearchItem(@Nullable String title, @Nullable String url,
                                 @Nullable String packageName, @Nullable String activityName,
                                 @Nullable String appLabel) {
        super(title, url);
        mPackageName = packageName;
        mActivityName = activityName;
        mAppLabel = appLabel;
    }

    /**
     * An application as the launcher lists it: its activity's title and icon.
     */
    public ApplicationSearchItem(@Nullable String packageName, @Nullable String activityName,
                                 @Nullable String appLabel, @Nullable String title,
                                 @Nullable Drawable icon) {
        // Passes null as the url, which the base class receives as is.
        this(title, null, packageName, activityName, appLabel);
        mIcon = icon;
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

    @Override
    public int getItemType() {
        return 6;
    }

    @Override
    public boolean proceedsToSerp() {
        return false;
    }

    @Override
    public void drawView(@NonNull Context context, @NonNull View view) {
        super.drawView(context, view);
        // With no icon the view is left as the base class drew it.
        if (mIcon != null) {
            ImageView icon = view.findViewById(R.id.item_icon);
            icon.setImageDrawable(mIcon);
            icon.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public Intent getIntent(@NonNull Context context) {
        // String.valueOf turns a null name into the text "null", so the intent is always built,
        // even if it then names no real component.
        return new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(String.valueOf(mPackageName), String.valueOf(mActivityName)))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    public boolean equals(Object o) {
        // Title, url, label and icon are ignored; an instance of a subclass can also compare
        // equal.
        if (!(o instanceof ApplicationSearchItem)) {
            return false;
        }
        ApplicationSearchItem other = (ApplicationSearchItem) o;
        return Objects.equals(mPackageName, other.mPackageName)
                && Objects.equals(mActivityName, other.mActivityName);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal items hash alike.
        return Objects.hash(mPackageName, mActivityName);
    }
}
