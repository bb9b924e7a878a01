/*
 * Shows a vertical list backed by OthersListAdapter in the audio picker, without opening any child
 * screen. It chooses between progress bar, list and empty text from the MusicLibrary singleton's
 * state. It redraws on EventBus events received between onViewCreated and onDestroyView. The
 * adapter is handed the AudioPickerActivity directly instead of this fragment.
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
import com.Gallanex.niceeffects2.util.MusicLibrary;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OthersListFragment extends AudioPickerBaseFragment {

    com.Gallanex.niceeffects2.UI.adapter.OthersListAdapter adapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView emptyText;

    /**
     * Loading shows the progress bar alone. A loaded library with no tracks at all shows the empty
     * text alone, returning early so it stays visible. Any other state shows the list and hides
     * the empty text.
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
        return inflater.inflate(R.layout.fragment_others_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        progressBar = view.findViewById(R.id.progressbar);
        emptyText = view.findViewById(R.id.noSong);

        // Set before the RecyclerView is configured so the first frame matches the current library
        // state.
        updateVisibility();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // The cast throws if the host is not an AudioPickerActivity; the second argument, 2, is
        // passed to the adapter as is.
        adapter = new com.Gallanex.niceeffects2.UI.adapter.OthersListAdapter((AudioPickerActivity) getActivity(), 2);
        recyclerView.setAdapter(adapter);

        // Registered once the adapter is assigned, though onSongLoaded still checks it for null.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register call in onViewCreated, so each view lifetime holds one
        // registration.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Main-thread handler that recomputes visibility and redraws every row on each Group event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSongLoaded(com.Gallanex.niceeffects2.model.Group event) {
        updateVisibility();

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Main-thread handler that only recomputes visibility, showing the progress bar while the
     * library is loading.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTrackLoading(com.Gallanex.niceeffects2.model.Holder event) {
        updateVisibility();
    }

}
