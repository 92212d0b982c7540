/*
 * Shows the signed-in user as a RecyclerView row with name, email, a sign-in provider badge, an
 * avatar and a logout control. create reads the account from Utils.getNonsyncPrefs and returns
 * null when no "auth_access_key" is stored, so a row exists only for a stored account. bind maps
 * the type string to a badge and loads the avatar URL with Picasso, falling back to a placeholder
 * image.
 */
package com.obsatec.android.data_holder;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsatec.android.R;
import com.obsatec.android.adapters.RecyclerViewAdapter2;
import com.obsatec.android.fragments.AuthFragment;
import com.obsatec.android.utils.Utils;
import com.squareup.picasso.Picasso;

public class UserDataHolder extends RecyclerViewAdapter2.DataHolder {

    /**
     * Inflates item_user without attaching it, so the RecyclerView attaches the holder's view
     * itself.
     */
    public static RecyclerViewAdapter2.ViewHolderCreator CREATOR = new RecyclerViewAdapter2.ViewHolderCreator() {
        @Override
        public RecyclerViewAdapter2.ViewHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user, parent, false);
            return new ViewHolder(view);
        }
    };

    static {
        // Stores CREATOR in the shared CREATORS table under this class's hashCode() when the class
        // is initialized.
        RecyclerViewAdapter2.CREATORS.append(UserDataHolder.class.hashCode(), CREATOR);
    }

    private String type;
    private String name;
    private String email;
    private String avatarUrl;

    /**
     * Returns null when "auth_access_key" is absent. Otherwise name, email and photo URL come from
     * prefs with "" as their fallback.
     */
    public static UserDataHolder create(Context context) {
        SharedPreferences prefs = Utils.getNonsyncPrefs(context);
        if (prefs.contains("auth_access_key")) {
            String type = prefs.getString("auth_type", "");
            // If "auth_type" reads as empty, a fallback type is computed from the photo URL:
            // "google" if Utils.isString accepts the stored URL, "none" otherwise.
            if (Utils.isStringEmpty(type)) {
                if (Utils.isString(prefs.getString("auth_photo_url", ""))) {
                    type = "google";
                } else {
                    type = "none";
                }
            }
            return new UserDataHolder(
                    prefs.getString("auth_type", type),
                    prefs.getString("auth_user_name", ""),
                    prefs.getString("auth_user_email", ""),
                    prefs.getString("auth_photo_url", ""));
        }
        return null;
    }

    private UserDataHolder(String type, String name, String email, String avatarUrl) {
        this.type = type;
        this.name = name;
        this.email = email;
        this.avatarUrl = avatarUrl;
    }

    public static class ViewHolder extends RecyclerViewAdapter2.ViewHolder {

        private UserDataHolder mDataHolder;

        private TextView mNameTextView;
        private TextView mEmailTextView;
        private ImageView mAvatarImageView;
        private ImageView mAvatarTypeImageView;

        private ViewHolder(View itemView) {
            super(itemView);

            mNameTextView = itemView.findViewById(R.id.user_name_text_view);
            mEmailTextView = itemView.findViewById(R.id.email_text_view);
            mAvatarImageView = itemView.findViewById(R.id.avatar_image_view);
            mAvatarTypeImageView = itemView.findViewById(R.id.avatar_type_image_view);

            // The logout control passes the tapped view's context to AuthFragment.resetUser.
            itemView.findViewById(R.id.logout_layout).setOnClickListener(v -> {
                AuthFragment.resetUser(v.getContext());
            });
        }

        @Override
        public void bind(RecyclerViewAdapter2.DataHolder data) {
            // Other DataHolder types are ignored.
            if (data instanceof UserDataHolder) {
                mDataHolder = ((UserDataHolder) data);
                mNameTextView.setText(mDataHolder.name);
                mEmailTextView.setText(mDataHolder.email);
                // "google" and "vk" get their own badges. Any other type, including "none", clears
                // the badge with resource 0.
                switch (mDataHolder.type) {
                    case "google":
                        mAvatarTypeImageView.setImageResource(R.drawable.ic_type_google);
                        break;

                    case "vk":
                        mAvatarTypeImageView.setImageResource(R.drawable.ic_type_vk);
                        break;

                    default:
                        mAvatarTypeImageView.setImageResource(0);
                        break;
                }
                // Picasso shows user_placeholder until the image arrives. Any Throwable raised
                // while starting the load is caught and logged by Utils.printStackTrace, so
                // binding still completes.
                if (Utils.isString(mDataHolder.avatarUrl)) {
                    try {
                        Picasso.get()
                                .load(mDataHolder.avatarUrl)
                                .placeholder(R.drawable.user_placeholder)
                                .into(mAvatarImageView);
                    } catch (Throwable e) {
                        Utils.printStackTrace(e);
                    }
                } else {
                    // When Utils.isString does not accept the URL, the placeholder is set
                    // directly.
                    mAvatarImageView.setImageResource(R.drawable.user_placeholder);
                }
            }
        }
    }
}
