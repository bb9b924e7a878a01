/*
 * Shows the albums from MusicLibrary as cards in a RecyclerView, each with a title, a track count
 * and cover art loaded by Glide. The fragment given to the constructor supplies the Activity for
 * inflating rows and scopes the Glide requests. It also receives openAlbum when a card is tapped.
 */
package com.Gallanex.niceeffects2.UI.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Gallanex.niceeffects.R;
import com.Gallanex.niceeffects2.UI.library.AlbumListFragment;
import com.Gallanex.niceeffects2.UI.model.TrackItem;
import com.Gallanex.niceeffects2.util.MusicLibrary;
import com.bumptech.glide.Glide;

import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter {
  /**
   * Fetched once, when the adapter is built; bindAlbum and getItemCount both read this same
   * reference, and nothing here refreshes it.
   */
  List<TrackItem> albums = MusicLibrary.getInstance().getAlbums();

  AlbumListFragment listener;

  public AlbumAdapter(AlbumListFragment listener) {
    this.listener = listener;
  }

  public AlbumViewHolder createAlbumViewHolder(ViewGroup viewGroup, int viewType) {
    // The inflater comes from the fragment's getActivity(), so this is only called while the fragment can
    // supply one.
    return new AlbumViewHolder(LayoutInflater.from(listener.getActivity()).inflate(R.layout.item_album, viewGroup, false));
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createAlbumViewHolder(parent, viewType);
  }

  public void bindAlbum(AlbumViewHolder holder, int position) {
    final TrackItem album = albums.get(position);
    holder.albumName.setText(album.getTitle());
    // Appending "" hands setText text; if getCount returns an int, a bare int would select the
    // overload that looks up a string resource id.
    holder.songNumber.setText(album.getCount() + "");

    // The placeholder icon shows while the art loads, and override asks Glide for a 500 by 500
    // pixel image instead of sizing it to the view.
    Glide.with(listener)
        .load(album.getAlbumArt())
        .placeholder(R.drawable.icon_music_160dp)
        .override(500, 500)
        .into(holder.albumArt);

    // Set again on every bind because holders are recycled; the final album captured here is the
    // one now at this position.
    holder.albumCardView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.openAlbum(album);
      }
    });
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The cast holds because onCreateViewHolder only ever builds AlbumViewHolder, whatever the
    // viewType.
    bindAlbum((AlbumViewHolder) holder, position);
  }

  @Override
  public int getItemCount() {
    return this.albums.size();
  }

  public static class AlbumViewHolder extends RecyclerView.ViewHolder {
    TextView albumName, songNumber;
    ImageView albumArt;
    CardView albumCardView;

    public AlbumViewHolder(View itemView) {
      super(itemView);
      this.albumName = (TextView) itemView.findViewById(R.id.albumName);
      this.songNumber = (TextView) itemView.findViewById(R.id.songNumber);
      this.albumArt = (ImageView) itemView.findViewById(R.id.albumArt);
      this.albumCardView = (CardView) itemView.findViewById(R.id.albumCardView);
    }
  }
}
