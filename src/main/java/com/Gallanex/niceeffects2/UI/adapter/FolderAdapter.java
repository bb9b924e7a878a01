/*
 * Shows the folders from MusicLibrary as cards in a RecyclerView, each with a name and song count,
 * on alternating grey backgrounds. The fragment given to the constructor supplies the Activity for
 * inflating rows and resolving colors. It receives openFolder with the tapped TrackGroup.
 */
package com.Gallanex.niceeffects2.UI.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Gallanex.niceeffects.R;
import com.Gallanex.niceeffects2.UI.library.FolderListFragment;
import com.Gallanex.niceeffects2.UI.model.TrackGroup;
import com.Gallanex.niceeffects2.util.MusicLibrary;

import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter {
  /**
   * Read once at construction; bindFolder and getItemCount use this same reference afterwards.
   */
  List<TrackGroup> folders = MusicLibrary.getInstance().getFolders();

  FolderListFragment listener;

  public FolderAdapter(FolderListFragment listener) {
    this.listener = listener;
  }

  public FolderViewHolder createFolderViewHolder(ViewGroup viewGroup, int viewType) {
    return new FolderViewHolder(LayoutInflater.from(listener.getActivity()).inflate(R.layout.item_folder, viewGroup, false));
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createFolderViewHolder(parent, viewType);
  }

  public void bindFolder(FolderViewHolder holder, int position) {
    final TrackGroup folder = folders.get(position);
    holder.folderName.setText(folder.getName());
    // Concatenating with "" hands setText text rather than a number.
    holder.songNumber.setText(folder.getCount() + "");

    // Re-set on each bind so a recycled holder opens the folder now at this position, not the one
    // it showed before.
    holder.folderCardView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.openFolder(folder);
      }
    });

    // Both branches set a color because a recycled card keeps the last one it had; position 3 gets
    // md_grey_100 and position 4 gets md_grey_50.
    if (position % 2 == 1) {
      holder.folderCardView.setCardBackgroundColor(android.support.v4.content.ContextCompat.getColor(listener.getActivity(), R.color.md_grey_100));
    } else {
      holder.folderCardView.setCardBackgroundColor(android.support.v4.content.ContextCompat.getColor(listener.getActivity(), R.color.md_grey_50));
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The cast holds because every holder comes from createFolderViewHolder.
    bindFolder((FolderViewHolder) holder, position);
  }

  @Override
  public int getItemCount() {
    return this.folders.size();
  }

  public static class FolderViewHolder extends RecyclerView.ViewHolder {
    TextView folderName, songNumber;
    CardView folderCardView;

    public FolderViewHolder(View itemView) {
      super(itemView);
      this.folderName = (TextView) itemView.findViewById(R.id.folderName);
      this.songNumber = (TextView) itemView.findViewById(R.id.songNumber);
      this.folderCardView = (CardView) itemView.findViewById(R.id.folderCardView);
    }
  }
}
