/*
 * Builds a RecyclerView row that shows only a spinning progress bar, inflated from item_progress
 * and tinted with the accent color.
 */
package lib.app.store.view;

import android.graphics.PorterDuff;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import lib.app.store.R;

public class ProgressViewHolder extends RecyclerView.ViewHolder {
	public static ProgressViewHolder create(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// attachToRoot is false because RecyclerView attaches the row itself, while parent still
		// supplies the layout params.
		View view = inflater.inflate(R.layout.item_progress, parent, false);
		return new ProgressViewHolder(view);
	}
 
	private ProgressViewHolder(View itemView) {
		super(itemView);
 
		ProgressBar pbItemProgress = (ProgressBar) itemView.findViewById(R.id.progress_bar);
		int color = ContextCompat.getColor(pbItemProgress.getContext(), R.color.color_accent);
		// SRC_IN keeps the indeterminate drawable's shape and replaces its color with the accent.
		pbItemProgress.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
	}
}
