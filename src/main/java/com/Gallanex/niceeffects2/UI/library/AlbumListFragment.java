/*
 * Shows the music library's albums in a two-column grid and opens a chosen album's track list as a
 * child fragment. The view switches between a progress bar, the grid and an empty-state text
 * according to the load state of the shared MusicLibrary singleton. The fragment registers with
 * the default EventBus after the adapter exists and unregisters when the view is destroyed. Group
 * and Holder events in between refresh the visibility, and Group events also redraw the grid.
 * Picking an album sets the inherited mode and filter fields, retitles the hosting
 * AudioPickerActivity and pushes an AlbumTracksFragment onto the child back stack.
 */
package com.Gallanex.niceeffects2.UI.library;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Gallanex.niceeffects.R;
import com.Gallanex.niceeffects2.UI.activity.AudioPickerActivity;
import com.Gallanex.niceeffects2.UI.model.TrackItem;
import com.Gallanex.niceeffects2.util.MusicLibrary;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumListFragment extends AudioPickerBaseFragment {

    /**
     * Built in onViewCreated and handed this fragment; it stays null before that, which
     * onSongLoaded checks.
     */
    com.Gallanex.niceeffects2.UI.adapter.AlbumAdapter adapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView emptyText;

    /**
     * Chooses one of three states. While the library is loading, only the progress bar shows. Once
     * it is loaded with zero tracks in the whole library, only the empty text shows. In any other
     * state the grid shows. The empty branch returns early so that the closing line, which hides
     * the empty text for the other two branches, does not undo it.
     */
    private void updateVisibility() {
        if (MusicLibrary.getInstance().getState() == MusicLibrary.STATE_LOADING) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else if (MusicLibrary.getInstance().getState() == MusicLibrary.STATE_LOADED &&
                MusicLibrary.getInstance().getTracks().size() == 0) {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            return;

        } else {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        emptyText.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_album_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        progressBar = view.findViewById(R.id.progressbar);
        emptyText = view.findViewById(R.id.noSong);
        // Runs before the grid is configured so the first frame already matches the current load
        // state without waiting for an event.
        updateVisibility();

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        adapter = new com.Gallanex.niceeffects2.UI.adapter.AlbumAdapter(this);
        recyclerView.setAdapter(adapter);

        // Registered last, once the adapter field is assigned.
        EventBus.getDefault().register(this);
    }

    /**
     * Leaves mode 1 and the album title as filter in the inherited fields and also shows the title
     * in the toolbar. The title reaches AlbumTracksFragment under the "album" key, which that
     * fragment reads back with getString.
     */
    public void openAlbum(TrackItem album) {
        mode = 1;
        filter = album.getTitle();
        ((AudioPickerActivity) getActivity()).setToolbarTitle(filter);
        AlbumTracksFragment nextFragment = new AlbumTracksFragment();
        Bundle args = new Bundle();
        args.putString("album", album.getTitle());
        nextFragment.setArguments(args);
        // Adds the child on top instead of replacing anything, and the back stack entry lets Back
        // remove it and reveal the grid again.
        this.getChildFragmentManager()
                .beginTransaction()
                .add(R.id.content, nextFragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onViewCreated, so each view lifetime holds one
        // registration and a destroyed view receives no events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, as the view changes require. It recomputes visibility and
     * redraws every grid cell on each Group event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSongLoaded(com.Gallanex.niceeffects2.model.Group event) {
        updateVisibility();

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Also on the main thread; it only recomputes visibility, which shows the progress bar while
     * the library reports loading.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTrackLoading(com.Gallanex.niceeffects2.model.Holder event) {
        updateVisibility();
    }
}
