/*
 * An adapter over a playlist that may be null or swapped later. Counts and items are always read
 * from the current playlist, and setPlaylist replaces it and tells the list view to redraw, so the
 * rows follow the new tracks and the new cursor.
 */
package com.mivorio.dev130378.app167669;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows a playlist's tracks in a list, one row layout each, with the title in android:id/text1
 * and the description in android:id/text2. The current track's title is bold.
 */
public class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int rowLayoutId;
    private Playlist playlist;

    public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutId) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayoutId = rowLayoutId;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // Without this notification the list keeps showing the old playlist's rows until it next
        // asks for data.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays stable only while the playlist keeps its
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(rowLayoutId, parent, false);
        AudioItem item = (AudioItem) getItem(position);
        TextView title = (TextView) row.findViewById(android.R.id.text1);
        TextView description = (TextView) row.findViewById(android.R.id.text2);
        if (title != null) {
            title.setText(item != null ? item.toString() : "");
            // Every row is given both its text and its typeface, because a recycled row may still
            // carry the bold style of another position.
            title.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
        }
        if (description != null) {
            description.setText(item != null ? item.getDescription() : "");
        }
        return row;
    }
}
