/*
 * Builds the parameters for each store API action and sends them through anonymous ApiAsyncTask
 * subclasses. Each subclass parses the XML answer into AppModel objects on the worker thread and
 * writes them to the database through Model, then reports to its listener on the main thread.
 * getApps pages through a tab's list, getApp adds details to an existing model, and getAppById
 * returns a new model.
 */
package lib.app.store.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import lib.app.store.models.AppModel;
import lib.app.store.models.Model;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ApiUtils {

    public static void getApps(final Context context, final int tabIndex, final int itemsAtTop, final OnRequestCompleteListener listener) {

        // Params init
        HashMap<String, Object> params = new HashMap<>();

        // Tab 0 maps to promo, 1 to software and 2 to games; any other index keeps promo.
        String cat = "promo";
        switch (tabIndex) {
            case 0:
                cat = "promo";
                break;
            case 1:
                cat = "software";
                break;
            case 2:
                cat = "games";
                break;
            default:
                break;
        }
        params.put("cat", cat);
        params.put("page_size", 10);
        // Pages hold 10 items, so the page is the item count divided by 10 and rounded down: 0
        // gives page 0 and 25 gives page 2.
        params.put("page", itemsAtTop / 10);
        params.put("android", "yes");
        params.put("poster_shape", "square");

        new ApiAsyncTask(context, "entries.php", params) {
            @Override
            protected void asyncAnswerHelper(String answer) {
                ArrayList<AppModel> appModels = new ArrayList<>();
                Element element = XmlUtils.string2Element(answer);
                if (element != null) {
                    // Only direct children named entry become models; a failing entry is skipped
                    // so the rest still load.
                    for (int i = 0; i < element.getChildNodes().getLength(); i++) {
                        try {
                            Node node = element.getChildNodes().item(i);
                            if (node instanceof Element) {
                                Element elem = (Element) node;
                                if (Utils.isStringsEquals(elem.getNodeName(), "entry")) {
                                    AppModel appModel = new AppModel(elem, tabIndex);
                                    appModels.add(appModel);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                // A first-page answer replaces the tab's rows: they are deleted even when no entry
                // parsed, and then the new models are stored.
                if (itemsAtTop == 0) {
                    Model.deleteModelsByQuery(context, AppModel.class, "tabIndex=?", new String[]{Integer.toString(tabIndex)});
                }

                Model.updateOrInsertModelsInDb(appModels, context);
            }

            @Override
            protected void answerHelper(String answer) {
                // Runs on the main thread whether or not the request succeeded.
                listener.onComplete();
            }
        };
    }

    public static void getApp(final Context context, final AppModel appModel) {

        //Params init
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", appModel.getIds());

        new ApiAsyncTask(context, "entry.php", params) {
            @Override
            protected void asyncAnswerHelper(String answer) {
                // A failed request skips this hook, and an unparsable answer leaves the model and
                // database untouched; no caller is told in either case.
                Element element = XmlUtils.string2Element(answer);
                if (element != null) {
                    appModel.addData(element);
                    Model.updateOrInsertModelInDb(appModel, context);
                }
            }
        };
    }

    public static void getAppById(final Context context, final String appId, final OnGetAppModelListener listener) {

        //Params init
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", appId);

        new ApiAsyncTask(context, "entry.php", params) {
            private AppModel mAppModel = null;

            @Override
            protected void asyncAnswerHelper(String answer) {
                Element element = XmlUtils.string2Element(answer);
                if (element != null) {
                    try {
                        mAppModel = new AppModel(element, appId);
                    } catch (Exception e) {
                        Utils.printStackTrace(e);
                    }
                }
            }

            @Override
            protected void answerHelper(String answer) {
                // Receives null when the request failed, the answer didn't parse or the AppModel
                // constructor threw.
                if (listener != null) {
                    listener.onGetAppModel(mAppModel);
                }
            }
        };
    }


    public interface OnRequestCompleteListener {
        public void onComplete();
    }

    public interface OnGetAppModelListener {
        public void onGetAppModel(AppModel appModel);
    }
}
