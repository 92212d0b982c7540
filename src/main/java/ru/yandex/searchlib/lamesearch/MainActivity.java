/*
 * Runs the standalone search screen: a query field, one result list per search provider, an
 * instant-suggest strip, voice search, a settings button and a floating button that opens the
 * homepage. Each edit to the field passes through a throttling text watcher that posts mDoSearch
 * on a main-thread handler. The search manager then hands results back through setNewData on the
 * PreviewAdapter registered for each provider, or on the suggestion strip. Every tap on a result,
 * fact or typed query ends in storeToHistoryAndLaunch, which records the item and starts its
 * intent. onCreate builds views and adapters and fills the cache; the first onResume handles the
 * launch intent and the promo, and onNewIntent reprocesses later entry intents.
 */
package ru.yandex.searchlib.lamesearch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import ru.yandex.common.clid.ClidManager;
import ru.yandex.searchlib.LaunchIntentHandler;
import ru.yandex.searchlib.PreferencesManager;
import ru.yandex.searchlib.R;
import ru.yandex.searchlib.SearchLibInternal;
import ru.yandex.searchlib.SearchLibInternalCommon;
import ru.yandex.searchlib.items.BaseSearchItem;
import ru.yandex.searchlib.items.SuggestSearchItem;
import ru.yandex.searchlib.items.TempSuggestItem;
import ru.yandex.searchlib.notification.NotificationPreferencesWrapper;
import ru.yandex.searchlib.notification.NotificationServiceStarter;
import ru.yandex.searchlib.notification.TrendRetriever;
import ru.yandex.searchlib.promo.ActivityPromoLauncher;
import ru.yandex.searchlib.promo.PromoLauncher;
import ru.yandex.searchlib.search.BaseSearchProvider;
import ru.yandex.searchlib.search.ISearchManager;
import ru.yandex.searchlib.search.history.HistorySearchProvider;
import ru.yandex.searchlib.search.suggest.SuggestResponse;
import ru.yandex.searchlib.search.suggest.SuggestionsSearchProvider;
import ru.yandex.searchlib.startup.StartupHelper;
import ru.yandex.searchlib.stat.StandaloneMetricaLogger;
import ru.yandex.searchlib.util.Log;
import ru.yandex.searchlib.util.StandaloneUtils;
import ru.yandex.searchlib.util.ViewUtils;
import ru.yandex.searchlib.view.InstantSuggestView;

public class MainActivity extends BaseSearchActivity {

    public static final String TAG = "[YSearchLib:MainActivity]";

    // Item id to delete item from history
    private static final int REMOVE_FROM_HISTORY = 112;

    /**
     * Id passed to showDialog; onCreateDialog maps it to a new AudioSearchDialog.
     */
    private static final int DIALOG_AUDIO_SEARCH = 115;

    /**
     * Boolean intent extra; when onNewIntent sees it set to true, the startup update is run.
     */
    public static final String KEY_FAKE_INTENT = "fake_intent";

    /**
     * Limit for the notification click counter in checkBarOrWidgetIntent; the service is restarted
     * only when the count reaches exactly this value.
     */
    public static final int MAX_NB_CHECKBOX_SHOWS_COUNT = 1;

    /**
     * Throttle window for the text watcher. A search runs at once if the last immediate run was
     * more than this long ago; otherwise it is rescheduled to run this long after the latest edit.
     */
    private static final long CHARACTER_PERIOD_MS = 500;

    /**
     * Request code for the settings screen opened from the menu button; onActivityResult reloads
     * providers when this code comes back with RESULT_OK.
     */
    private static final int REQUEST_CODE_SOURCES = 127;

    /**
     * Handler on the main looper, so the posted mDoSearch runs on the UI thread and
     * removeCallbacks can cancel a pending run.
     */
    @NonNull
    private final Handler mTextWatcherHandler = new Handler(Looper.getMainLooper());

    private View mClearButton;
    private View mMicButton;
    private EditText mSearchField;
    private StartupHelper mStartupHelper;

    private TrendRetriever mTrendRetriever;

    private ISearchManager mSearchManager;

    /**
     * Adapter the back key collapses first: while non-null, back clears it and redraws every
     * provider instead of clearing the query. Typing drops it when it belongs to the history
     * provider, and emptying the field drops it in all cases.
     */
    private PreviewAdapter mAdapterToShow = null;
    /**
     * True while the field holds text. The watcher uses it to switch the clear, mic and fab views
     * only on the empty to non-empty transition, not on every keystroke.
     */
    private boolean mClear = false;
    /**
     * Text of the last voice result; createItemFromQueryAndLaunch attaches it to the item. The
     * watcher resets it on the next edit, so a typed change stops the query counting as voice.
     */
    private String mVoiceQuery = null;
    private AlertDialog mVoiceChoiceDialog;
    private AudioSearchDialog mVoiceDialog;
    private StandaloneMetricaLogger mMetricaLogger;
    /**
     * Time of the last search the watcher ran at once; delayed runs do not update it.
     */
    private long mLastCharacterTimeMs;
    /**
     * Makes reportSuggestShown fire at most once per non-empty query; it is reset when the field
     * becomes empty.
     */
    private boolean mSuggestReported;
    private LaunchIntentHandler mLaunchIntentHandler;

    private ClidManager mClidManager;
    private NotificationPreferencesWrapper mNotificationPreferences;

    @NonNull
    private final SuggestsAdapter mSuggestionsAdapter = new SuggestsAdapter();

    @NonNull
    private final Runnable mDoSearch = new Runnable() {
        @Override
        public void run() {
            mSearchManager.doSearch(getQuery());
        }
    };

    @NonNull
    private final TextWatcher mEditTextWatcher = new TextWatcher() {
        // Holds the time read in afterTextChanged; kept as a field only to carry the value across
        // the two lines that use it.
        long currentTime;

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        // Example with 500 ms: edits at t=1000 (last run at 0) search at once and set the last-run
        // time to 1000. An edit at 1200 schedules a run at 1700; one at 1400 cancels it and
        // schedules 1900; one at 1600 moves it to 2100. An edit at 2200 is more than 500 ms after
        // 1000, so it searches at once.
        @Override
        public void afterTextChanged(final Editable editable) {
            // Any edit, including the one setQuery makes, clears the voice marker. This is why
            // setVoiceQuery assigns it only after setting the text.
            if (mVoiceQuery != null) {
                mVoiceQuery = null;
            }
            if (editable.length() > 0 && !mClear) {
                mClearButton.setVisibility(View.VISIBLE);
                setMicButtonVisible(false);
                mClear = true;
                mFab.hide();
            } else if (editable.length() == 0) {
                mClearButton.setVisibility(View.GONE);
                setMicButtonVisible(true);
                mClear = false;
                mAdapterToShow = null;
                mFab.show();
                mSuggestReported = false;
            }

            // Non-empty text closes an expanded history list, because history content no longer
            // matches the typed query.
            if (editable.length() > 0 && mAdapterToShow != null &&
                    mAdapterToShow.provider instanceof HistorySearchProvider) {
                mAdapterToShow = null;
            }

            currentTime = System.currentTimeMillis();
            if (currentTime - mLastCharacterTimeMs > CHARACTER_PERIOD_MS) {
                mLastCharacterTimeMs = currentTime;
                mTextWatcherHandler.post(mDoSearch);
            } else {
                mTextWatcherHandler.removeCallbacks(mDoSearch);
                mTextWatcherHandler.postDelayed(mDoSearch, CHARACTER_PERIOD_MS);
            }
        }
    };
    private boolean mFromOnCreate;
    private FloatingActionButton mFab;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Shared library objects are fetched before MainSearchManager is built, because the
        // manager takes the trend retriever.
        super.onCreate(savedInstanceState);

        mNotificationPreferences = SearchLibInternalCommon.getNotificationPreferences();
        mClidManager = SearchLibInternalCommon.getClidManager();
        mMetricaLogger = SearchLibInternal.getMetricaLogger();
        mNotificationPreferences = SearchLibInternalCommon.getNotificationPreferences();
        mStartupHelper = SearchLibInternal.getStartupHelper();
        mTrendRetriever = SearchLibInternal.getTrendsRetriever();
        mLaunchIntentHandler = SearchLibInternal.getLaunchIntentHandler();

        mSearchManager = new MainSearchManager(this, mTrendRetriever);
        // Counts launches only on a fresh creation, not when the activity is rebuilt from saved
        // state after a configuration change.
        if (savedInstanceState == null) {
            mNotificationPreferences.setMainActivityLaunchCount(mNotificationPreferences.getMainActivityLaunchCount() + 1);
        }

        setContentView(R.layout.lamesearch_z_main);

        final InstantSuggestView suggestView = ViewUtils.findViewById(this, R.id.suggests);
        suggestView.setAdapter(mSuggestionsAdapter);
        // Fact tap: if the fact carries a URL, an item for that URL is stored and opened directly.
        // Otherwise the fact's query goes into the field and is launched as a normal search with
        // source "fact".
        suggestView.setFactClickListener(new InstantSuggestView.SuggestClickListener() {
            @Override
            public void onClick(@NonNull final SuggestResponse.InstantSuggest suggest) {
                final String query = suggest.getQuery();
                if (!TextUtils.isEmpty(query)) {
                    final Uri url = suggest.getUrl();
                    if (url != null) {
                        mMetricaLogger.reportFactClicked(true);
                        final SuggestSearchItem item = new SuggestSearchItem(query, url.toString());
                        storeToHistoryAndLaunch(item);
                    } else {
                        mMetricaLogger.reportFactClicked(false);
                        setQuery(query);
                        createItemFromQueryAndLaunch("fact");
                    }
                } else {
                    Log.e(TAG, "Empty suggest query!");
                }
            }
        });

        // A plain suggest tap only replaces the field text; the text watcher then runs a new
        // search and nothing is launched.
        suggestView.setSuggestClickListener(new InstantSuggestView.SuggestClickListener() {
            @Override
            public void onClick(@NonNull final SuggestResponse.InstantSuggest suggest) {
                mMetricaLogger.reportSuggestClicked(1, false);
                setQuery(suggest.getQuery());
            }
        });

        // Tells the next onResume it is the first one after creation, so the launch intent and
        // promo are handled there once.
        mFromOnCreate = true;

        mClearButton = findViewById(R.id.omnibox_clear_query);
        mSearchField = (EditText) findViewById(R.id.omnibox_query);
        mMicButton = findViewById(R.id.omnibox_voice_search);
        LinearLayout providersListView = ViewUtils.findViewById(this, R.id.providersList);
        View buttonSearch = ViewUtils.findViewById(this, R.id.omnibox_btn_search);
        mFab = ViewUtils.findViewById(this, R.id.fab);
        View menuButton = ViewUtils.findViewById(this, R.id.omnibox_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                MainSettingsActivity.actionStartActivityForResult(MainActivity.this, REQUEST_CODE_SOURCES);
                MainActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.not_animate);
            }
        });

        // Long press copies the startup UUID to the clipboard and shows it in a toast, only when
        // the UUID is available. It returns true so the press is consumed.
        menuButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                String uuid = mStartupHelper.getUuid();
                if (uuid != null) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("uuid", uuid);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(MainActivity.this, "UUID скопирован в буфер обмена\n" + uuid, Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        mClearButton.setOnClickListener(new View.OnClickListener() {
            // Emptying the field fires the watcher's empty branch, which restores the mic and fab
            // views, and the keyboard is brought back for new input.
            public void onClick(final View view) {
                mSearchField.setText("");
                showIme();
            }
        });
        mSearchField.addTextChangedListener(mEditTextWatcher);
        mSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
                // Accepts the usual IME action ids. Action id 0 with a key-down event also counts,
                // which covers an Enter key that arrives with no IME action. Returning true
                // consumes the event.
                final boolean result = actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_SEND ||
                        actionId == EditorInfo.IME_ACTION_NEXT ||
                        (actionId == 0 && keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN);
                if (result) {
                    createItemFromQueryAndLaunch("input");
                }
                return result;
            }
        });
        final View.OnClickListener voiceOnClickListener = new View.OnClickListener() {
            public void onClick(final View view) {
                toggleVoiceSearch();
            }
        };

        mMicButton.setOnClickListener(voiceOnClickListener);
        // Hidden until onResume calls setMicButtonVisible, which also checks that voice search is
        // possible.
        mMicButton.setVisibility(View.GONE);
        // Touching the results scroll view hides the keyboard. It returns false so the touch still
        // reaches the scroll view and scrolling works.
        ViewUtils.findViewById(this, R.id.scroll).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d(TAG, "Scroll View - on Touch");
                hideIme();
                return false;
            }
        });

        // Builds one inflated block per provider, each with its own PreviewAdapter registered
        // under the provider key. The manager uses that key to route results to the right list.
        providersListView.removeAllViews();
        LayoutInflater from = LayoutInflater.from(this);
        for (int i = 0; i < mSearchManager.getProvidersCount(); i++) {
            final BaseSearchProvider provider = mSearchManager.getProvider(i);
            View rootView = from.inflate(R.layout.lamesearch_z_search_provider, providersListView, false);
            LinearLayout providerListLinearLayout = (LinearLayout) rootView.findViewById(R.id.providerList);
            final PreviewAdapter adapter = new PreviewAdapter(this, providerListLinearLayout, provider);
            mSearchManager.setAdapter(provider.getKey(), adapter);
            providersListView.addView(rootView);
        }

        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                createItemFromQueryAndLaunch("input");
            }
        });

        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                openHomepage();
            }
        });
        Intent intent = getIntent();
        checkMicIntent(intent);
        // Starts loading cached content once views and adapters exist, since results are pushed
        // into those adapters.
        mSearchManager.fillCache();
    }

    /**
     * Dismisses any open voice or voice-choice dialog before showing the voice dialog again, so
     * only one is on screen.
     */
    private void toggleVoiceSearch() {
        if (mVoiceDialog != null && mVoiceDialog.isShowing()) {
            mVoiceDialog.dismiss();
        }
        if (mVoiceChoiceDialog != null && mVoiceChoiceDialog.isShowing()) {
            mVoiceChoiceDialog.dismiss();
        }
        showDialog(DIALOG_AUDIO_SEARCH);
    }

    /**
     * Opens the homepage URL in a viewer activity; if fetching the URL is interrupted, the
     * exception is logged and nothing opens.
     */
    private void openHomepage() {
        try {
            Uri uri = SearchLibInternal.getLocationUtils().getHomepageUrl();
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (InterruptedException e) {
            SearchLibInternalCommon.logException(e);
        }
    }


    private void checkMicIntent(@NonNull final Intent intent) {
        if (mLaunchIntentHandler.needVoiceSearch(intent)) {
            toggleVoiceSearch();
        }
    }

    /**
     * Handles launches from the notification bar or a widget. Trace of the counter with limit 1:
     * at count 0 it becomes 1 and the notification service restarts; at 1 it becomes 2 with no
     * restart; from 2 on nothing changes.
     */
    private void checkBarOrWidgetIntent(@NonNull final Intent intent) {
        Log.d(TAG, "checkBarOrWidgetIntent");
        final boolean fromNotification = mLaunchIntentHandler.isFromNotification(intent);
        final boolean fromWidget = mLaunchIntentHandler.isFromWidget(intent);
        if (fromNotification && mNotificationPreferences.isNotificationEnabled()) {
            int nbClickedCount = mNotificationPreferences.getNbClickedCount();
            if (nbClickedCount <= MAX_NB_CHECKBOX_SHOWS_COUNT) {
                mNotificationPreferences.setNbClickedCount(nbClickedCount + 1);
            }
            if (nbClickedCount + 1 == MAX_NB_CHECKBOX_SHOWS_COUNT) {
                NotificationServiceStarter.restartOnSettingChanged(this);
            }
        }

        // A non-empty trend query turns on the first-trend display. Depending on the intent, the
        // trend is either searched at once with source "bar_trend", or the field is focused with
        // its text selected for quick replacement.
        if (fromNotification || fromWidget) {
            final String trendQuery = mLaunchIntentHandler.getTrendQuery(intent);
            mSearchManager.enableFirstTrend(!TextUtils.isEmpty(trendQuery));
            if (mLaunchIntentHandler.needProceedToSerp(intent)) {
                setQuery(trendQuery);
                createItemFromQueryAndLaunch("bar_trend");
            } else {
                mSearchField.requestFocus();
                mSearchField.selectAll();
            }
        }
    }

    private void runStartup() {
        Log.d(TAG, "RUNNING STARTUP");
        mStartupHelper.updateStartup();
    }

    /**
     * Reprocesses an entry intent for an already running activity: optional startup run, cleared
     * field, new active entry point, then voice and bar or widget handling.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        if (intent != null && intent.getBooleanExtra(KEY_FAKE_INTENT, false)) {
            runStartup();
        }

        setQuery("");

        mClidManager.setActiveEntryPoint(intent);

        if (intent != null) {
            checkMicIntent(intent);
            checkBarOrWidgetIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Startup runs on each resume except when the current intent came from a widget or the
        // notification.
        Intent intent = getIntent();
        if (intent == null || (!mLaunchIntentHandler.isFromWidget(intent) && !mLaunchIntentHandler.isFromNotification(intent))) {
            runStartup();
        }

        collapseStatusBar();

        if (mFromOnCreate) {
            mFromOnCreate = false;
            mClidManager.setActiveEntryPoint(intent);
            if (intent != null) {
                checkBarOrWidgetIntent(intent);
            }
            maybeLaunchPromo();
        } else {
            PreferencesManager preferencesManager = SearchLibInternalCommon.getPreferencesManager();
            Date lastFillCacheTime = preferencesManager.getLastFillCacheTime();
            // Cache older than 5*60*1000 = 300000 ms (five minutes), or never filled, is dropped
            // and refilled on a later resume; fresher cache is kept.
            if (lastFillCacheTime == null || new Date().getTime() - lastFillCacheTime.getTime() > 5*60*1000) {
                Log.d(TAG, "INVALIDATING CACHE");
                mSearchManager.invalidateCache();
                mSearchManager.fillCache();
            }
            showIme();
        }

        Log.d(TAG, "RESUME");
        mSearchManager.resume();

        applyKeyboardMode(getResources().getConfiguration().orientation);

        setMicButtonVisible(true);
    }

    /**
     * Gives the promo manager a launcher that uses the application context, so it does not hold
     * this activity.
     */
    private void maybeLaunchPromo() {
        PromoLauncher promoLauncher = new ActivityPromoLauncher(getApplicationContext());
        SearchLibInternal.getPromoManager().maybeShowSearchAppPromo(promoLauncher);
    }

    /**
     * Collapses the notification shade by reflection through the "statusbar" system service. Any
     * failure, such as the method not existing, is only logged.
     */
    private void collapseStatusBar() {
        try {
            final Object statusBarService = getSystemService("statusbar");
            if (statusBarService != null) {
                final Method collapse = statusBarService.getClass().getMethod("collapse");
                collapse.invoke(statusBarService);
            }
        } catch (final Throwable th) {
            Log.d(TAG, "Can't close statusbar");
        }
    }

    /**
     * Pauses the search manager and closes the voice dialog so it is not left open while the
     * activity is in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "PAUSE");
        mSearchManager.pause();
        if (mVoiceDialog != null && mVoiceDialog.isShowing()) {
            mVoiceDialog.dismiss();
        }
    }

    /**
     * Called by the framework for showDialog ids. Any unknown id yields null and also clears
     * mVoiceDialog.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        switch (id) {
            case DIALOG_AUDIO_SEARCH:
                mVoiceDialog = new AudioSearchDialog(MainActivity.this);
                break;
            default:
                mVoiceDialog = null;
                break;
        }
        return mVoiceDialog;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig != null) {
            applyKeyboardMode(newConfig.orientation);
        }
    }

    /**
     * Launches the trimmed query as a search item; an empty or whitespace-only query does nothing.
     * A pending voice query is attached, and the click is reported with its source and the UUID
     * before launch.
     */
    @Override
    public void createItemFromQueryAndLaunch(@NonNull final String source) {
        final String query = getQuery();
        if (!TextUtils.isEmpty(query)) {
            final SuggestSearchItem item = new SuggestSearchItem(query, true);
            if (mVoiceQuery != null) {
                item.setVoiceQuery(mVoiceQuery);
            }
            mMetricaLogger.reportSearchClicked(source, mStartupHelper.getUuid());
            storeToHistoryAndLaunch(item);
        }
    }

    @Override
    public void setVoiceChoiceDialog(final AlertDialog alertDialog) {
        mVoiceChoiceDialog = alertDialog;
    }

    @Override
    public ClidManager getClidManager() {
        return mClidManager;
    }

    /**
     * Landscape pans the window so the keyboard does not squeeze the short screen; other
     * orientations resize the layout.
     */
    private void applyKeyboardMode(int screenOrientation) {
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    private void hideIme() {
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mSearchField.getWindowToken(), 0);
        }
    }

    /**
     * Focuses the field now but asks for the keyboard 500 ms later, giving the focus change time
     * to settle before showSoftInput.
     */
    private void showIme() {
        mSearchField.requestFocus();
        mSearchField.postDelayed(new Runnable() {
            @Override
            public void run() {
                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(mSearchField, 0);
                }
            }
        }, 500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Settings returned with changes: the providers are rebuilt and the notification service
        // is restarted to pick up new settings.
        if (requestCode == REQUEST_CODE_SOURCES && resultCode == RESULT_OK) {
            mSearchManager.reloadProviders();
            NotificationServiceStarter.restartOnSettingChanged(this);
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        final boolean result;
        // The hardware search key only opens the keyboard and is consumed; other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_DOWN) {
            showIme();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Back works in steps: first it collapses an expanded adapter, then it clears a non-empty
     * query, and only then does it leave the activity.
     */
    @Override
    public void onBackPressed() {
        if (mAdapterToShow != null) {
            mAdapterToShow = null;
            mSearchManager.redrawAll();
        } else if (!TextUtils.isEmpty(getQuery())) {
            setQuery("");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public String getQuery() {
        // Trimmed, so "  cats " gives "cats" and text of only spaces gives an empty query.
        return mSearchField.getText().toString().trim();
    }

    @Override
    public void setQuery(final String query) {
        // Setting text fires the text watcher and so a search; the cursor is then moved to the
        // end.
        mSearchField.setText(query);
        mSearchField.setSelection(mSearchField.getText().length());
    }

    @Override
    public void setVoiceQuery(final String query) {
        // Order matters: setQuery fires the watcher, which clears mVoiceQuery, so the voice marker
        // is set afterwards to survive.
        setQuery(query);
        mVoiceQuery = query;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The tag is the search item that redraw sets on each view it registers for the context
        // menu; a delete entry is offered only for items from history.
        final BaseSearchItem item = (BaseSearchItem) v.getTag();
        /**
         * allow to delete history items only
         */
        if (item.isFromHistory()) {
            menu.add(0, REMOVE_FROM_HISTORY, 0, getString(R.string.searchlib_suggest_menu_delete_from_history))
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(final MenuItem menuItem) {
                            // Deletes the item, then redraws every provider so the removed entry
                            // disappears from the lists.
                            mSearchManager.removeFromHistory(item);
                            mSearchManager.redrawAll();
                            return true;
                        }
                    });
        }
    }

    /**
     * Handles a tap on a result row. A non-empty title becomes the field text. Items that lead to
     * a results page are reported as "history" or by a source derived from their type, and the
     * item is then stored and launched.
     */
    void onSuggestClicked(@NonNull BaseSearchItem item) {
        mMetricaLogger.reportSuggestClicked(item.getItemType(), item.isFromHistory());
        final String query = item.getTitle();
        if (!TextUtils.isEmpty(query)) {
            setQuery(query);
            if (item.proceedsToSerp()) {
                if (item.isFromHistory()) {
                    mMetricaLogger.reportSearchClicked("history", mStartupHelper.getUuid());
                } else {
                    mMetricaLogger.reportSearchClicked(StandaloneMetricaLogger.getSourceByType(item.getItemType()), mStartupHelper.getUuid());
                }
            }
            storeToHistoryAndLaunch(item);
        }
    }

    /**
     * Common launch path: turns off the first-trend display, records the item in history, hides
     * the keyboard and starts the intent the item builds.
     */
    void storeToHistoryAndLaunch(BaseSearchItem item) {
        mSearchManager.enableFirstTrend(false);
        mSearchManager.storeToHistory(item, true, false);
        hideIme();
        startActivity(item.getIntent(this));
    }

    private void setMicButtonVisible(boolean visible) {
        // The mic shows only when asked for, when voice search is possible on the device, and
        // while the field is empty.
        mMicButton.setVisibility(visible && StandaloneUtils.canDoVoiceSearch(this) && TextUtils.isEmpty(mSearchField.getText())
                ? View.VISIBLE : View.GONE);
    }

    /**
     * Feeds the instant-suggest strip. Each list it gets must hold TempSuggestItem instances,
     * because getSuggest casts to that type.
     */
    private static class SuggestsAdapter extends InstantSuggestView.Adapter {

        @NonNull
        private List<BaseSearchItem> mItems = Collections.emptyList();

        /**
         * Replaces the list and tells the view to refresh.
         */
        public void setItems(@NonNull final List<BaseSearchItem> items) {
            mItems = items;
            notifyDataChanged();
        }

        @Override
        public int getSuggestCount() {
            return mItems.size();
        }

        @NonNull
        @Override
        public SuggestResponse.InstantSuggest getSuggest(final int index) {
            return ((TempSuggestItem) mItems.get(index)).getSuggest();
        }
    }

    /**
     * Provider of data given from suggest response
     */
    public class PreviewAdapter {
        public BaseSearchProvider getProvider() {
            return provider;
        }

        /**
         * Cap on rows drawn per provider, except where redraw lifts it for the suggestion
         * provider.
         */
        private static final int MAX_ADAPTER_ITEMS = 10;
        private BaseSearchActivity context;
        private BaseSearchProvider provider;
        private ViewGroup group; // todo mojno ne xranit' a toljko peredat' pri setNewData i redraw
        private List<BaseSearchItem> items; // todo mojno ne xranit' a toljko peredat' pri redraw

        PreviewAdapter(BaseSearchActivity context, ViewGroup group, BaseSearchProvider provider) {
            this.group = group;
            this.context = context;
            this.provider = provider;
        }

        /**
         * Reports "suggest shown" once per non-empty query, on the first non-empty result.
         * Suggestion provider data goes to the instant-suggest strip; other providers keep the
         * list and redraw their own block.
         */
        void setNewData(List<BaseSearchItem> data) {
            if (!data.isEmpty() && !mSuggestReported && mSearchField.getText().length() > 0) {
                mSuggestReported = true;
                mMetricaLogger.reportSuggestShown();
            }
            if (provider instanceof SuggestionsSearchProvider) {
                mSuggestionsAdapter.setItems(data);
            } else {
                this.items = data;
                redraw();
            }
        }

        /**
         * Rebuilds the block from scratch. Rows = min(items, 10): 15 items draw 10 and 3 draw 3.
         * For the suggestion provider, when the manager has nothing but suggestions, all items are
         * drawn. Null entries are skipped, and each row is tagged with its item for the context
         * menu and opens it on tap.
         */
        void redraw() {
            group.removeAllViews();

            if (items != null && items.size() != 0) {
                int max = MAX_ADAPTER_ITEMS;
                if (items.size() < max) {
                    max = items.size();
                }
                if (provider instanceof SuggestionsSearchProvider && !mSearchManager.hasAnythingExceptSuggest()) {
                    max = items.size();
                }
                LayoutInflater inflater = LayoutInflater.from(context);
                for (int i = 0; i < max; ++i) {
                    final BaseSearchItem item = items.get(i);
                    if (item != null) {
                        final View view = inflater.inflate(item.getViewId(), group, false);
                        item.drawView(context, view);
                        registerForContextMenu(view);
                        view.setTag(item);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                onSuggestClicked(item);
                            }
                        });
                        group.addView(view);
                    }
                }
            }
        }
    }
}
