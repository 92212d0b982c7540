/*
 * Shows a list of NewFile entries in a RecyclerView, one text row per entry with a folder or file
 * icon. The list is held by reference, not copied, so the caller must notify the adapter after
 * changing it. Every row shares one click listener, and each row's view is tagged with its NewFile
 * so that listener can tell which entry was tapped.
 */
package com.obsatec.android.file;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obsatec.android.R;

import java.util.ArrayList;

public class NewFileAdapter extends RecyclerView.Adapter<NewFileAdapter.ItemViewHolder>{
    private ArrayList<NewFile> list;
    private View.OnClickListener clickListener;

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ItemViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text_view);
        }
    }

    public NewFileAdapter(ArrayList<NewFile> list, View.OnClickListener clickListener) {
        this.list = list;
        this.clickListener = clickListener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file,parent,false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        NewFile item = list.get(position);
        // The icon goes on the start side, and the zero ids leave the other three sides without a
        // drawable.
        holder.textView.setCompoundDrawablesWithIntrinsicBounds(item.isDirectory() ? R.drawable.ic_folder : R.drawable.ic_torrent_file,0,0,0);
        // The up entry shows ".." instead of its own file name.
        holder.textView.setText(item.isBtnUp()?"..":item.getName());
        // Tag and listener are set again on every bind because a recycled view still holds those
        // of the row it last showed.
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
