/*
 * Lists recordings so the user can pick one to play with effects. Type 1 shows music tracks with
 * album art in the track layout; any other type shows the other tracks in the plain layout. The
 * list is read once from the MusicLibrary singleton in the constructor. Each row shows title,
 * artist and duration on alternating grey cards, and a tap passes the recording to the activity's
 * effect player. It also serves as a SectionIndexer with one section per track, named by the
 * track's title.
 */
package com.Gallanex.niceeffects2.UI.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.Gallanex.niceeffects.R;
import com.Gallanex.niceeffects2.UI.activity.AudioPickerActivity;
import com.Gallanex.niceeffects2.UI.model.Recording;
import com.Gallanex.niceeffects2.util.MusicLibrary;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class OthersListAdapter extends RecyclerView.Adapter implements SectionIndexer {
    List<Recording> tracks;

    int viewType = 1;

    AudioPickerActivity activity;

    public OthersListAdapter(AudioPickerActivity activity, int type) {
        this.activity = activity;
        viewType = type;
        tracks = type == 1 ?
                MusicLibrary.getInstance().getMusicTracks() :
                MusicLibrary.getInstance().getOtherTracks();
    }

    /**
     * Splits seconds into minutes and seconds, so 125 gives "02:05" and 754 gives "12:34".
     */
    private String formatDuration(int totalSeconds) {
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60;
        return String.format(minutes < 10 ? "%02d:%02d" : "%d:%02d", minutes, seconds);
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTrackHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((TrackViewHolder) holder, position);
    }

    public void bindItem(TrackViewHolder holder, final int position) {
        final Recording track = tracks.get(position);
        holder.title.setText(track.getTitle());
        holder.artist.setText(track.getArtist());
        // Duration is in milliseconds and is cut to whole seconds before formatting.
        holder.duration.setText(formatDuration(track.getDuration() / 1000));
        // Odd rows get grey 100 and even rows grey 50.
        holder.trackLayout.setCardBackgroundColor(ContextCompat.getColor(activity, position % 2 == 1 ? R.color.md_grey_100 : R.color.md_grey_50));
        if (viewType == 1) {
            // Art is loaded only for type 1, resized to 200 by 200, with a placeholder shown until
            // it arrives.
            Glide.with(activity).load(track.getAlbumArt()).override(200, 200).placeholder(R.drawable.ic_track).into(holder.albumArt);
        }

        holder.trackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openEffectPlayer(track);
            }
        });
    }

    /**
     * The layout follows the adapter's own type; the viewType argument is ignored.
     */
    public TrackViewHolder createTrackHolder(ViewGroup parent, int viewType) {
        View v = null;
        if (this.viewType == 1) {
            v = LayoutInflater.from(activity).inflate(R.layout.item_track, parent, false);
        } else {
            v = LayoutInflater.from(activity).inflate(R.layout.item_other, parent, false);
        }
        return new TrackViewHolder(v);
    }

    /**
     * Sections map one to one onto positions, clamped to the list; on an empty list any
     * non-negative input returns -1.
     */
    @Override
    public int getPositionForSection(int section) {
        if (section < 0) {
            return 0;
        } else if (section >= tracks.size()) {
            return tracks.size() - 1;
        } else {
            return section;
        }
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position < 0) {
            return 0;
        } else if (position >= tracks.size()) {
            return tracks.size() - 1;
        } else {
            return position;
        }
    }

    @Override
    public Object[] getSections() {
        String[] sections = new String[tracks.size()];

        for (int i = 0; i < tracks.size(); i++)
            sections[i] = tracks.get(i).getTitle();
        return sections;
    }

    public static class TrackViewHolder extends RecyclerView.ViewHolder {
        CircleImageView albumArt;
        TextView title;
        TextView artist;
        TextView duration;
        ImageView stateIcon;
        CardView trackLayout;

        public TrackViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            artist = (TextView) itemView.findViewById(R.id.artist);
            duration = (TextView) itemView.findViewById(R.id.duration);
            albumArt = (CircleImageView) itemView.findViewById(R.id.iconSong);
            stateIcon = (ImageView) itemView.findViewById(R.id.iconState);
            trackLayout = (CardView) itemView.findViewById(R.id.trackLayout);
        }
    }
}
