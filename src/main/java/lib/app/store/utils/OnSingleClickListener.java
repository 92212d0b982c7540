/*
 * Ignores a click that comes within mClickDeltaTime ms (600 by default) of the last accepted one;
 * with clicks at 0, 400 and 700 ms, only the first and third reach onSingleClick.
 */
package lib.app.store.utils;

import android.view.View;

public abstract class OnSingleClickListener implements View.OnClickListener {

    /***************** Protected *****************/
    protected long mClickDeltaTime = 600; //ms
    /***************** Private *****************/
    private long mClickTime = 0;


    /***************** Initialization *****************/
    public OnSingleClickListener() {
    }

    @Override
    public void onClick(View view) {
        if (System.currentTimeMillis() - mClickTime > mClickDeltaTime) {
            mClickTime = System.currentTimeMillis();
            onSingleClick(view);
        }
    }

    public abstract void onSingleClick(View view);
}
