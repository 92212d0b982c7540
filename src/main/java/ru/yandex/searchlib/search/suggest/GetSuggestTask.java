/*
 * Fetches search suggestions for a typed query over HTTP and turns them into list items off the
 * main thread. A network executor with short timeouts runs a SuggestRequest, whose parser yields a
 * SuggestResponse with display text already computed. Suggestions without text are dropped. Every
 * failure the request can raise is logged and turns into an empty list, so callers always get a
 * non-null result.
 */
package ru.yandex.searchlib.search.suggest;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;

import ru.yandex.searchlib.R;
import ru.yandex.searchlib.SearchLibInternal;
import ru.yandex.searchlib.SearchLibInternalCommon;
import ru.yandex.searchlib.items.BaseSearchItem;
import ru.yandex.searchlib.items.TempSuggestItem;
import ru.yandex.searchlib.lamesearch.BaseSearchActivity;
import ru.yandex.searchlib.network.HttpRequestExecutor;
import ru.yandex.searchlib.network.Parser;
import ru.yandex.searchlib.search.BaseSearchProvider;
import ru.yandex.searchlib.search.BaseSearchTask;
import ru.yandex.searchlib.util.Log;

public class GetSuggestTask extends BaseSearchTask {
    private static final String TAG = "SearchLib:GetSuggestTask";

    /**
     * Used for both the connect and the read timeout, so a slow suggest server gives up after
     * about a second per phase instead of holding up results for the query being typed.
     */
    private static final int HTTP_TIMEOUT_MS = 1000;

    public GetSuggestTask(BaseSearchActivity searchActivity, BaseSearchProvider searchProvider,
                          String queryIninitatedWith) {
        super(searchActivity, searchProvider, queryIninitatedWith);
    }

    @Override
    protected List<BaseSearchItem> doInBackground(Void... params) {
        // A new executor is built on each run; nothing is cached between tasks.
        HttpRequestExecutor<SuggestResponse> executor = SearchLibInternalCommon.getNetworkExecutorProvider()
                .create()
                .connectTimeout(HTTP_TIMEOUT_MS)
                .readTimeout(HTTP_TIMEOUT_MS)
                .build();
        final String baseUrl = searchActivity.getString(R.string.suggest_url);
        List<BaseSearchItem> list;
        try {
            // The typed query is sent as the request's part and is also what the parser uses to
            // compute each suggestion's tap-ahead text.
            SuggestResponse suggestResponse = executor.executeRequest(
                    new SuggestRequest(baseUrl,
                            searchActivity.getPackageName(),
                            queryIninitatedWith,
                            SearchLibInternal.getStartupHelper(),
                            searchActivity.getClidManager(),
                            SearchLibInternal.getJsonAdapterFactory()));
            List<SuggestResponse.InstantSuggest> suggests = suggestResponse.getSuggests();
            // Sized to the full suggestion count, though filtering can leave it shorter.
            list = new ArrayList<BaseSearchItem>(suggests.size());
            for (SuggestResponse.InstantSuggest s : suggests) {
                // Text is null for a suggestion whose query was empty, since applyPart leaves it
                // unset then; those are skipped so no blank rows appear.
                if (!TextUtils.isEmpty(s.getText())) {
                    list.add(new TempSuggestItem(s));
                }
            }
        } catch (InterruptedException | InterruptedIOException e) {
            Log.e(TAG, "Interrupted", e);
            // restore the interrupted status of the thread
            Thread.currentThread().interrupt();
            list = new ArrayList<>();
        } catch (IOException e) {
            Log.e(TAG, "No network: ", e);
            list = new ArrayList<>();
        } catch (HttpRequestExecutor.BadResponseCodeException e) {
            Log.e(TAG, "Bad response code", e);
            list = new ArrayList<>();
        } catch (Parser.IncorrectResponseException e) {
            Log.e(TAG, "Error while parsing response", e);
            list = new ArrayList<>();
        }
        return list;
    }
}
