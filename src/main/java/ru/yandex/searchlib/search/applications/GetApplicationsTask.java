/*
 * Collects the device's launcher activities in the background and turns each one into an
 * ApplicationSearchItem. Each new item is published as progress, so the provider's cache grows
 * while the scan runs. The full list is returned at the end for onSearchComplete.
 */
package ru.yandex.searchlib.search.applications;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.searchlib.SearchLibInternalCommon;
import ru.yandex.searchlib.items.ApplicationSearchItem;
import ru.yandex.searchlib.items.BaseSearchItem;
import ru.yandex.searchlib.lamesearch.BaseSearchActivity;
import ru.yandex.searchlib.search.BaseSearchProvider;
import ru.yandex.searchlib.search.BaseSearchTask;

public class GetApplicationsTask extends BaseSearchTask {

    public GetApplicationsTask(BaseSearchActivity searchActivity, BaseSearchProvider searchProvider, String query) {
        super(searchActivity, searchProvider, query);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected List<BaseSearchItem> doInBackground(Void... params) {
        ArrayList<BaseSearchItem> items = new ArrayList<BaseSearchItem>();
        try {
            // Matches activities with ACTION_MAIN and CATEGORY_LAUNCHER, the ones a launcher
            // shows.
            final Intent mainIntent = new Intent(
                    Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            PackageManager packageManager = searchActivity.getPackageManager();
            List<ResolveInfo> apps = packageManager
                    .queryIntentActivities(mainIntent, 0);
            items.ensureCapacity(apps.size());
            for (ResolveInfo app : apps) {
                try {
                    // Apps whose package has no launch intent are skipped.
                    if (packageManager
                            .getLaunchIntentForPackage(app.activityInfo.applicationInfo.packageName) != null) {
                        String appname = app.loadLabel(packageManager)
                                .toString();
                        Drawable icon = app.loadIcon(packageManager);
                        // Built from the package name, the activity name, the application label,
                        // the activity label and the icon.
                        ApplicationSearchItem item = new ApplicationSearchItem(
                                app.activityInfo.applicationInfo.packageName,
                                app.activityInfo.name,
                                app.activityInfo.applicationInfo.loadLabel(
                                        packageManager).toString(),
                                appname, icon);
                        // Duplicates, as judged by the item's equals, are neither added nor
                        // published.
                        if (!items.contains(item)) {
                            items.add(item);
                            publishProgress(new SearchItemResult(item, queryIninitatedWith));
                        }

                    }

                } catch (Throwable t) {
                    // A failure for one app is logged and the scan moves on to the next.
                    SearchLibInternalCommon.logException(t);
                }
            }

        } catch (Throwable t) {
            // If the query itself fails, the items gathered so far are returned, which may be
            // none.
            SearchLibInternalCommon.logException(t);
        }


        return items;


    }
}
