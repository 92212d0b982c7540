/*
 * History JSON for an item that starts an application: the common title and address plus the
 * package, activity and label. Jackson creates it through the empty constructor.
 */
package ru.yandex.searchlib.json.jackson.dto.history;

public class ApplicationSearchItemJson extends SearchItemJson {

    public String PackageName;

    public String ActivityName;

    public String AppLabel;

    public ApplicationSearchItemJson() {
    }

    public ApplicationSearchItemJson(String title, String url, String packageName,
                                     String activityName, String appLabel) {
        super(title, url);
        PackageName = packageName;
        ActivityName = activityName;
        AppLabel = appLabel;
    }
}
