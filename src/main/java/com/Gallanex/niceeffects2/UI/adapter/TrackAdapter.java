/*
 * Lists Recordings for AudioPickerActivity as cards with title, album, formatted duration and
 * alternating shading; a tap hands the track to openEffectPlayer, and setTracks replaces the
 * contents. As a SectionIndexer it has one section per track, titled with that track's title, so a
 * section index and an adapter position are the same number.
 */
package com.Gallanex.niceeffects2.UI.adapter;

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

import java.util.ArrayList;
import java.util.List;

public class TrackAdapter extends RecyclerView.Adapter implements SectionIndexer {
  List<Recording> tracks = new ArrayList<>();
  AudioPickerActivity activity;

  public TrackAdapter(AudioPickerActivity activity) {
    this.activity = activity;
  }

  /**
   * Takes seconds. Minutes under 10 are zero padded and seconds always take two digits, so 65
   * gives "01:05" and 725 gives "12:05".
   */
  private String formatDuration(int duration) {
    int seconds = duration % 60,  minutes = (duration / 60);
    return String.format(minutes < 10 ? "%02d:%02d" : "%d:%02d", minutes, seconds);
  }

  public TrackViewHolder createTrackViewHolder(ViewGroup viewGroup, int viewType) {
    return new TrackViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_track, viewGroup, false));
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createTrackViewHolder(parent, viewType);
  }

  public void bindTrack(TrackViewHolder holder, int position) {
    final Recording track = tracks.get(position);
    holder.title.setText(track.getTitle());
    holder.artist.setText(track.getAlbum());
    // Divided by 1000 because formatDuration expects seconds.
    holder.duration.setText(formatDuration(track.getDuration() / 1000));

    // Odd positions get md_grey_100 and even ones md_grey_50; both branches run so a recycled card
    // never keeps the wrong shade.
    if (position % 2 == 1) {
      holder.trackLayout.setCardBackgroundColor(android.support.v4.content.ContextCompat.getColor(activity, R.color.md_grey_100));
    } else {
      holder.trackLayout.setCardBackgroundColor(android.support.v4.content.ContextCompat.getColor(activity, R.color.md_grey_50));
    }

    holder.trackLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        activity.openEffectPlayer(track);
      }
    });
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindTrack((TrackViewHolder) holder, position);
  }

  /**
   * Copies the given elements into the adapter's own list and redraws every row.
   */
  public void setTracks(ArrayList<Recording> tracks) {
    this.tracks.clear();
    this.tracks.addAll(tracks);
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return this.tracks.size();
  }

  @Override
  public int getPositionForSection(int sectionIndex) {
    // Sections map one to one onto positions, clamped to 0 through size - 1: with 5 tracks, 7
    // gives 4 and -2 gives 0. With no tracks, any index of 0 or more yields -1.
    if (sectionIndex < 0) {
      return 0;
    } else if (sectionIndex >= tracks.size()) {
      return tracks.size() - 1;
    }

    return sectionIndex;
  }

  @Override
  public int getSectionForPosition(int position) {
    // The same clamping in the other direction, since position and section are the same number.
    if (position < 0) {
      return 0;
    } else if (position >= tracks.size()) {
      return tracks.size() - 1;
    }

    return position;
  }

  @Override
  public Object[] getSections() {
    // Rebuilt on every call, one title per track in list order, so array index i is the section
    // for position i.
    String[] titles = new String[tracks.size()];

    for (int i = 0; i < tracks.size(); i++) {
      titles[i] = tracks.get(i).getTitle();
    }

    return titles;
  }

  public static class TrackViewHolder extends RecyclerView.ViewHolder {
    TextView title, artist, duration;
    ImageView iconState;
    CardView trackLayout;

    public TrackViewHolder(View itemView) {
      super(itemView);
      this.title = (TextView) itemView.findViewById(R.id.title);
      this.artist = (TextView) itemView.findViewById(R.id.artist);
      this.duration = (TextView) itemView.findViewById(R.id.duration);
      this.iconState = (ImageView) itemView.findViewById(R.id.iconState);
      this.trackLayout = (CardView) itemView.findViewById(R.id.trackLayout);
    }
  }
}
