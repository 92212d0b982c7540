/*
 * Shows a subscription offer screen built from JSON that is fetched at runtime. The static show
 * checks the subscription setting and any active subscription, then asks for a per-language JSON
 * and falls back to a bundled asset if the answer cannot be parsed. It picks the device-language
 * block, or English, and starts the activity with that block as a string extra. onCreate fills the
 * text views from the extra, and button clicks parse the same extra again to pick a subscription
 * id by index 0 to 2. A sticky subscription update event closes the screen once a subscription is
 * active.
 */
package com.obsatec.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obsatec.android.R;
import com.obsatec.android.fragments.CatalogFragment;
import com.obsatec.android.utils.AppSettings;
import com.obsatec.android.utils.Event;
import com.obsatec.android.utils.GetRequest;
import com.obsatec.android.utils.Json;
import com.obsatec.android.utils.Utils;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class AdsActivity extends SubsActivity {

    /**
     * Returns true as soon as the request is posted, before any answer arrives, so true means an
     * attempt was made, not that the screen appeared. It returns false when subscriptions are off
     * in settings or the calling activity already has an active one.
     */
    public static boolean show(Context context) {
        if(!AppSettings.isSubs(context)) {
            return false;
        }

        // Return if a subscription is already active
        if(context instanceof SubsActivity) {
            if(((SubsActivity)context).isSubActive()) {
                return false;
            }
        }

        // The same language code is sent as the request parameter and used below as the top-level
        // key into the JSON, so both must use the same codes.
        String lang = Locale.getDefault().getLanguage();
        new GetRequest(context)
                .setUrl(CatalogFragment.getCatalogUrl(context))
                .addPath("application", "ads.json")
                .addParam("lang", lang)
                .setRequestListener(result -> {
                    // A null, empty or malformed answer throws here and leaves base null, which
                    // sends control to the bundled asset below.
                    JSONObject base = null;
                    try {
                        base = new JSONObject(result);
                    } catch (Throwable e) {
                    }
                    if(base == null) {
                        try {
                            base = new JSONObject(Utils.assets2string(context, "ads.json"));
                        } catch (Throwable e) {
                        }
                    }
                    // If both the answer and the asset fail to parse, nothing is started, yet show
                    // has already returned true.
                    if(base != null) {
                        // Example: with device language "de" and top-level keys "en" and "fr", the
                        // "en" block is passed on.
                        JSONObject j = base.has(lang) ? Json.getJson(base, lang) : Json.getJson(base, "en");
                        Intent intent = new Intent(context, AdsActivity.class);
                        intent.putExtra("json", j.toString());
                        context.startActivity(intent);
                    }
                })
                .post();

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ads);

        // An exception anywhere in this block stops filling at that view and is ignored, so the
        // remaining views keep their layout text.
        try {
            JSONObject j = Json.create(getIntent().getStringExtra("json"));

            ((TextView)findViewById(R.id.ads_title)).setText(Json.getString(j, "ads_title"));
            ((TextView)findViewById(R.id.ads_personal_title)).setText(Json.getString(j, "ads_personal_title"));
            ((TextView)findViewById(R.id.ads_personal_title2)).setText(Json.getString(j, "ads_personal_title2"));
            ((TextView)findViewById(R.id.ads_personal_summary)).setText(getPrice(j,0));
            ((TextView)findViewById(R.id.ads_personal_action)).setText(Json.getString(j, "ads_personal_action"));
            ((TextView)findViewById(R.id.ads_other_title)).setText(Json.getString(j, "ads_other_title"));
            ((TextView)findViewById(R.id.ads_other_period1)).setText(Json.getString(j, "subs", 1, "period"));
            ((TextView)findViewById(R.id.ads_other_price1)).setText(getPrice(j,1));
            ((TextView)findViewById(R.id.ads_other_discount1)).setText(Json.getString(j, "subs", 1, "discount"));
            ((TextView)findViewById(R.id.ads_other_period2)).setText(Json.getString(j, "subs", 2, "period"));
            ((TextView)findViewById(R.id.ads_other_price2)).setText(getPrice(j,2));
            ((TextView)findViewById(R.id.ads_other_discount2)).setText(Json.getString(j, "subs", 2, "discount"));
            ((TextView)findViewById(R.id.ads_button1)).setText(Json.getString(j, "ads_button1"));
            ((TextView)findViewById(R.id.ads_button2)).setText(Json.getString(j, "ads_button2"));
            ((TextView)findViewById(R.id.ads_button3)).setText(Json.getString(j, "ads_button3"));

        } catch (Throwable e) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here makes EventBus deliver any pending sticky subscription update right
        // away, so a purchase finished while the screen was stopped still closes it.
        Event.register(this);
    }

    @Override
    protected void onStop() {
        Event.unregister(this);
        super.onStop();
    }

    /**
     * Parses the json extra again on every click instead of keeping it in a field; the three
     * purchase buttons map to "subs" entries 0, 1 and 2 in that order.
     */
    public void onButtonClick(View view) {
        JSONObject j = Json.create(getIntent().getStringExtra("json"));

        int vId = view.getId();
        if(vId == R.id.ads_button1) {
            checkSubs();
        } else if(vId == R.id.close_button) {
            finish();
        } else if(vId == R.id.ads_button2) {
            Utils.openUrl(this, "https://app.example/license");
        } else if(vId == R.id.ads_button3) {
            Utils.openUrl(this, "https://app.example/privacy");
        } else if(vId == R.id.personal_button) {
            purchase(Json.getString(j, "subs", 0, "id"));
        } else if(vId == R.id.buy_button2) {
            purchase(Json.getString(j, "subs", 1, "id"));
        } else if(vId == R.id.buy_button3) {
            purchase(Json.getString(j, "subs", 2, "id"));
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event.SubUpdateEvent event) {
        // Removing the sticky event stops it from being delivered again when this or another
        // subscriber registers later.
        Event.removeStickyEvent(event);
        if(isSubActive()) {
            finish();
        }
    }

    /**
     * Example: template "{price} per month" with store price "2.99" gives "2.99 per month"; if no
     * store price is found, the template is returned with its placeholder unchanged.
     */
    private String getPrice(JSONObject json, int index) {
        JSONObject jSub = Json.getJson(json, "subs", index);
        String p = Json.getString(jSub, "price");
        String pp = findSubPrice(Json.getString(jSub, "id"));
        if(Utils.isStringEmpty(pp)) {
            return p;
        }
        return p.replace("{price}", pp);
    }
}
