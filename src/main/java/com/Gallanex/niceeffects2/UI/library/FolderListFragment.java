/*
 * Shows the music library grouped by folder in a vertical list and opens a chosen folder's tracks
 * as a child fragment. The progress bar, list and empty text follow the MusicLibrary singleton's
 * load state. That state is reread on each EventBus event received between onViewCreated and
 * onDestroyView. Choosing a folder sets the inherited mode and filter fields, retitles the
 * AudioPickerActivity toolbar and pushes a FolderTracksFragment onto this fragment's child back
 * stack.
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
import com.Gallanex.niceeffects2.UI.model.TrackGroup;
import com.Gallanex.niceeffects2.util.MusicLibrary;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FolderListFragment extends AudioPickerBaseFragment {

    /**
     * Built in onViewCreated with this fragment; it stays null before that, which onSongLoaded
     * checks.
     */
    com.Gallanex.niceeffects2.UI.adapter.FolderAdapter adapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView emptyText;

    /**
     * Loading shows only the progress bar. A loaded library with zero tracks overall shows only
     * the empty text and returns early so the last line does not hide it. Any other state shows
     * the list and hides the empty text.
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
        return inflater.inflate(R.layout.fragment_folder_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        progressBar = view.findViewById(R.id.progressbar);
        emptyText = view.findViewById(R.id.noSong);

        // Called before the list is configured so the first view reflects the current load state
        // without waiting for an event.
        updateVisibility();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        adapter = new com.Gallanex.niceeffects2.UI.adapter.FolderAdapter(this);
        recyclerView.setAdapter(adapter);

        EventBus.getDefault().register(this);
    }

    /**
     * The toolbar and filter use the group's key, while the child receives the group's name under
     * "folder" and passes it to getSongsInFolder. The two values are read separately, so a change
     * to one does not change the other.
     */
    public void openFolder(TrackGroup group) {
        mode = 1;
        filter = group.getKey();
        ((AudioPickerActivity) getActivity()).setToolbarTitle(filter);

        FolderTracksFragment nextFragment = new FolderTracksFragment();
        Bundle args = new Bundle();
        args.putString("folder", group.getName());
        nextFragment.setArguments(args);
        // Adds the child into R.id.content through the child fragment manager with a back stack
        // entry, so Back pops the folder's track list and shows this list again.
        this.getChildFragmentManager()
                .beginTransaction()
                .add(R.id.content, nextFragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated so a destroyed view receives no more
        // events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Main-thread handler that recomputes visibility and redraws the whole list on each Group
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSongLoaded(com.Gallanex.niceeffects2.model.Group event) {
        updateVisibility();

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Main-thread handler that only recomputes visibility, showing the progress bar while loading.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTrackLoading(com.Gallanex.niceeffects2.model.Holder event) {
        updateVisibility();
    }
}
