/*
 * Shows one configurable line of text in a list row. The caller builds a TextDataHolder with its
 * text and adjusts size, color, weight and padding through chained setters. The ViewHolder then
 * applies all of those values on bind. Sizes are in sp and paddings in dp, and both are converted
 * only at bind time using the row's context.
 */
package com.obsatec.android.data_holder;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obsatec.android.R;
import com.obsatec.android.adapters.RecyclerViewAdapter2;
import com.obsatec.android.utils.Utils;

public class TextDataHolder extends RecyclerViewAdapter2.DataHolder {
    public static RecyclerViewAdapter2.ViewHolderCreator CREATOR;
    static {
        CREATOR = parent -> {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text, parent, false);
            return new ViewHolder(view);
        };
        // Registered once under the class's hashCode, when the class is first initialized.
        RecyclerViewAdapter2.CREATORS.append(TextDataHolder.class.hashCode(), CREATOR);
    }

    public interface OnClickListener {
        void onClick(Context context, TextDataHolder textDataHolder, ViewHolder viewHolder);
    }

    /**
     * Padding values are in dp and are converted to pixels by Utils.DPtoPixels during bind. Right
     * padding has no field here.
     */
    private int leftPadding = 16;
    private int topPadding = 8;
    private int bottomPadding = 8;
    private int textSize = 16;
    private boolean isBold = false;
    /**
     * Holds a color resource ID, not a color value. It is resolved with ContextCompat.getColor on
     * every bind, so a raw ARGB int is not a valid argument for setTextColorId.
     */
    private int textColorId = R.color.text_secondary;

    public CharSequence text;

    public TextDataHolder(CharSequence text) {
        this.text = text;
    }

    /**
     * Each setter returns this so calls can chain, e.g. new
     * TextDataHolder("Files").setIsBold(true).setTopPadding(16).
     */
    public TextDataHolder setLeftPadding(int left) {
        this.leftPadding = left;
        return this;
    }

    public TextDataHolder setTopPadding(int top) {
        this.topPadding = top;
        return this;
    }

    public TextDataHolder setBottomPadding(int bottom) {
        this.bottomPadding = bottom;
        return this;
    }


    public TextDataHolder setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }


    public TextDataHolder setTextColorId(int textColorId) {
        this.textColorId = textColorId;
        return this;
    }

    public TextDataHolder setIsBold(boolean isBold) {
        this.isBold = isBold;
        return this;
    }

    public static class ViewHolder extends RecyclerViewAdapter2.ViewHolder {
        private TextView textView;

        private TextDataHolder mDataHolder;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView)itemView.findViewById(R.id.text_view);
        }

        @Override
        public void bind(RecyclerViewAdapter2.DataHolder object) {
            // Holders of any other type are ignored, which leaves the row as it was last bound.
            if (!(object instanceof TextDataHolder))
                return;
            
            mDataHolder = (TextDataHolder) object;

            Context context = itemView.getContext();

            // Every property is set again on each bind, so styling from a holder bound earlier to
            // this view does not carry over.
            textView.setText(mDataHolder.text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mDataHolder.textSize);
            textView.setTextColor(ContextCompat.getColor(context, mDataHolder.textColorId));
            textView.setTypeface(null, mDataHolder.isBold ? Typeface.BOLD : Typeface.NORMAL);

            // Right padding is fixed at 16dp. For example, setLeftPadding(32) changes only the
            // left inset, which is converted from 32dp to pixels for the current display density.
            itemView.setPadding(Utils.DPtoPixels(context, mDataHolder.leftPadding),
                    Utils.DPtoPixels(context, mDataHolder.topPadding),
                    Utils.DPtoPixels(context, 16),
                    Utils.DPtoPixels(context, mDataHolder.bottomPadding));
        }
    }
}
