/*
 * Hosts a StoreFragment under a toolbar whose title and optional toolbar and status bar colors
 * come from the launching intent and are carried across recreation in the saved state. show builds
 * the intent, onCreate reads the extras on first creation or the saved bundle afterwards, applies
 * them, and adds the fragment only on first creation. showActionBar and hideActionBar change
 * toolbar visibility through mToolbarAnimation and do nothing while that field is null.
 */
package lib.app.store.store_activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import lib.app.store.R;
import lib.app.store.utils.ToolbarAnimation;

public class StoreActivity extends AppCompatActivity {

    private ToolbarAnimation mToolbarAnimation;

    private String mTitle;
    private int mToolbarBackgroundColor;
    private int mStatusbarColor;

    /**
     * Passing 0 for both colors keeps the default colors, because onCreate skips any color that is
     * 0.
     */
    public static void show(Context context, String title) {

        show(context, title, 0, 0);
    }

    public static void show(Context context, String title, int toolbarBackgroundColor, int statusbarColor) {

        Intent intent = new Intent(context, StoreActivity.class);
        // These extra keys must match the ones onCreate reads and onSaveInstanceState writes.
        intent.putExtra("title", title);
        intent.putExtra("toolbarBackgroundColor", toolbarBackgroundColor);
        intent.putExtra("statusbarColor", statusbarColor);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        // A null bundle means the first creation, so values come from the intent; otherwise they
        // come from what onSaveInstanceState stored.
        if (savedInstanceState == null) {
            mTitle = getIntent().getStringExtra("title");
            mToolbarBackgroundColor = getIntent().getIntExtra("toolbarBackgroundColor", 0);
            mStatusbarColor = getIntent().getIntExtra("statusbarColor", 0);
        } else {
            mTitle = savedInstanceState.getString("title");
            mToolbarBackgroundColor = savedInstanceState.getInt("toolbarBackgroundColor", 0);
            mStatusbarColor = savedInstanceState.getInt("statusbarColor", 0);
        }

        Toolbar toolbar = (Toolbar)findViewById(R.id.action_bar);

        toolbar.setTitle(mTitle);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // A color of 0 means no color was chosen, so 0x00000000 cannot be requested as an actual
        // toolbar or status bar color.
        if (mToolbarBackgroundColor != 0) {
            toolbar.setBackgroundColor(mToolbarBackgroundColor);
        }

        if (mStatusbarColor != 0) {
            setStatusbarColor(mStatusbarColor);
        }

        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would put a second StoreFragment in the container.
        if (savedInstanceState == null) {

            addStoreFragment();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", mTitle);
        outState.putInt("toolbarBackgroundColor", mToolbarBackgroundColor);
        outState.putInt("statusbarColor", mStatusbarColor);
    }

    private void setStatusbarColor(int color) {

        // Window.setStatusBarColor exists from Lollipop on; older versions keep their default.
        // Clearing the translucent flag and adding the system-bar-background flag are needed for
        // the color to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow closes this activity instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {

            finish();
            return true;
        } else {

            return super.onOptionsItemSelected(item);
        }
    }

    private void addStoreFragment() {

        StoreFragment storeFragment = new StoreFragment();

        Bundle bundle = new Bundle();
        // The flag goes to the fragment under the key isToolbarPadding.
        bundle.putBoolean("isToolbarPadding", true);
        storeFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().add(R.id.container, storeFragment).commit();
    }

    public void showActionBar() {

        // Checking the current state first avoids setting the visibility again when the toolbar is
        // already shown, and the same holds for hiding.
        if (!isToolbarVisible()) {

            showToolbar();
        }
    }

    public void hideActionBar() {

        if (isToolbarVisible()) {

            hideToolbar();
        }
    }

    private boolean isToolbarVisible() {

        return mToolbarAnimation != null && mToolbarAnimation.isVisible();
    }

    private void showToolbar() {

        if (mToolbarAnimation != null) {

            mToolbarAnimation.setVisible(true);
        }
    }

    private void hideToolbar() {

        if (mToolbarAnimation != null) {

            mToolbarAnimation.setVisible(false);
        }
    }
}
