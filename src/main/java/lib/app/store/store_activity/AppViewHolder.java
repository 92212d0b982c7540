/*
 * Holds the views of one app row, inflated from item_app, and fills them from an AppDataHolder
 * that pairs a model with its index among app rows. The index chooses the styling: indices 0, 1
 * and 2 each get their own frame drawable with white text and a white star, and every later index
 * shares app_frame3 with primary and secondary text colors and a green star. Title, description,
 * rating text and poster image come from the model on each bind. A click anywhere on the click
 * layout opens AppActivity for the model that was most recently bound.
 */
package lib.app.store.store_activity;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import lib.app.store.R;
import lib.app.store.app_activity.AppActivity;
import lib.app.store.models.AppModel;
import lib.app.store.utils.Utils;

public class AppViewHolder extends RecyclerView.ViewHolder {

    private View mCellLayout;
    private TextView mTitleTextView;
    private TextView mDescTextView;
    private TextView mRatingTextView;
    private ImageView mImageView;
    private ImageView mRatingImageView;

    /**
     * The view is inflated with attachToRoot false because RecyclerView attaches item views
     * itself.
     */
    public static AppViewHolder create(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_app, parent, false);
        return new AppViewHolder(view);
    }

    private AppViewHolder(View view) {
        super(view);

        mCellLayout = view.findViewById(R.id.cell_layout);
        mTitleTextView = (TextView) view.findViewById(R.id.title_text_view);
        mDescTextView = (TextView) view.findViewById(R.id.desc_text_view);
        mRatingTextView = (TextView) view.findViewById(R.id.rating_text_view);
        mImageView = (ImageView) view.findViewById(R.id.image_view);
        mRatingImageView  = (ImageView) view.findViewById(R.id.rating_image_view);

        View clickLayout = view.findViewById(R.id.click_layout);
        // The listener is installed once per holder and reads mDataHolder when clicked, so after
        // the holder is recycled and rebound it opens the newly bound model.
        clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppActivity.show(v.getContext(), mDataHolder.mModel);
            }
        });
    }

    /**
     * The last bound data, read by the click listener.
     */
    private AppDataHolder mDataHolder;

    public void bind(AppDataHolder dataHolder) {
        mDataHolder = dataHolder;
        // The index picks the frame: for example, index 1 gives app_frame1, while index 7 falls to
        // the default and gives app_frame3.
        switch (dataHolder.mIndex) {
            case 0:
                mCellLayout.setBackgroundResource(R.drawable.app_frame0);
                break;
            case 1:
                mCellLayout.setBackgroundResource(R.drawable.app_frame1);
                break;
            case 2:
                mCellLayout.setBackgroundResource(R.drawable.app_frame2);
                break;
            default:
                mCellLayout.setBackgroundResource(R.drawable.app_frame3);
                break;
        }
        // Both branches set every color and the star image, because a recycled holder would
        // otherwise keep the styling of the row it showed before.
        if (dataHolder.mIndex < 3) {
            mTitleTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
            mDescTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
            mRatingTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
            mRatingImageView.setImageResource(R.drawable.star_white);
        } else {
            mTitleTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.text_primary));
            mDescTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.text_secondary));
            mRatingTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.text_primary));
            mRatingImageView.setImageResource(R.drawable.star_green);
        }
        mTitleTextView.setText(dataHolder.mModel.getTitle());
        mDescTextView.setText(dataHolder.mModel.getDesc());

        mRatingTextView.setText(dataHolder.mModel.getRatingPrintable());

        // The poster is loaded into the image view by Utils.loadAppImage from the model's poster
        // URL.
        Utils.loadAppImage(mImageView, dataHolder.mModel.getPosterUrl());
    }


    /**
     * The enclosing holder reads these fields directly; mIndex counts app rows only, starting at
     * 0.
     */
    public static class AppDataHolder {
        private int mIndex;
        private AppModel mModel;

        public AppDataHolder(int index, AppModel model) {
            mIndex = index;
            mModel = model;
        }
    }
}
