/*
 * Lists the tracks of one album, whose title arrives in the arguments under "album", in a vertical
 * list for the audio picker. It reads the MusicLibrary singleton's load state to choose between
 * progress bar, list and empty text. The list is filled once when the view is created and refilled
 * from the library on each Group event. Events arrive while the fragment is registered with the
 * default EventBus, from onViewCreated to onDestroyView.
 */
package com.Gallanex.niceeffects2.UI.library;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Gallanex.niceeffects.R;
import com.Gallanex.niceeffects2.UI.activity.AudioPickerActivity;
import com.Gallanex.niceeffects2.UI.adapter.TrackAdapter;
import com.Gallanex.niceeffects2.util.MusicLibrary;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumTracksFragment extends AudioPickerBaseFragment {

    TrackAdapter adapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView emptyText;

    /**
     * Makes a three-way choice. Loading shows only the progress bar. A loaded library with zero
     * tracks in total shows only the empty text, returning early so it is not hidden again.
     * Anything else shows the list. The count checked is that of the whole library, not of this
     * album.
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
        return inflater.inflate(R.layout.fragment_child_tracks_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        progressBar = view.findViewById(R.id.progressbar);
        emptyText = view.findViewById(R.id.noSong);

        // Touches only the three views just bound, so it is safe to run before the adapter exists.
        updateVisibility();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // The cast throws if the host activity is anything other than an AudioPickerActivity.
        adapter = new TrackAdapter((AudioPickerActivity) getActivity());
        recyclerView.setAdapter(adapter);

        // A missing "album" key falls back to the empty string given as the default.
        String albumName = getArguments().getString("album", "");

        // Filled here so tracks already loaded appear without waiting for the next Group event.
        adapter.setTracks(MusicLibrary.getInstance().getSongsByAlbum(albumName));

        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Main-thread handler that updates visibility, rereads the album title from the arguments and
     * replaces the adapter's tracks with a fresh lookup, so the list follows each reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSongLoaded(com.Gallanex.niceeffects2.model.Group event) {
        updateVisibility();
        String albumName = getArguments().getString("album", "");

        if (adapter != null)
            adapter.setTracks(MusicLibrary.getInstance().getSongsByAlbum(albumName));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTrackLoading(com.Gallanex.niceeffects2.model.Holder event) {
        // Only visibility changes here, showing the progress bar while the library is loading.
        updateVisibility();
    }

}
