/*
 * Shows all library tracks for the audio picker from MusicLibrary's shared instance. It switches
 * between a progress bar, the list and an empty message based on the library's load state. The
 * list gets a fast scroller with a section indicator, shown only when there are ten or more items.
 * A Holder event reapplies the visibility rules and hides the scroller; a Group event reapplies
 * them, refreshes the rows and resets the scroller from the item count. Both are delivered on the
 * main thread between onViewCreated and onDestroyView.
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
import com.Gallanex.niceeffects2.UI.adapter.OthersListAdapter;
import com.Gallanex.niceeffects2.UI.adapter.TrackGroupSectionIndicator;
import com.Gallanex.niceeffects2.util.MusicLibrary;
import com.Gallanex.niceeffects2.model.Group;
import com.Gallanex.niceeffects2.model.Holder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xyz.danoz.recyclerviewfastscroller.AbsRecyclerViewFastScroller;

public class TrackListFragment extends AudioPickerBaseFragment {

    OthersListAdapter adapter;

    private RecyclerView recyclerView;
    private AbsRecyclerViewFastScroller fastScroller;
    private TrackGroupSectionIndicator sectionIndicator;
    private ProgressBar progressBar;
    private TextView emptyView;

    /**
     * Three outcomes: loading shows only the progress bar. Loaded with zero tracks shows only the
     * empty message and returns early so the last line cannot hide it. Any other case, including a
     * state that is neither, shows the list and hides the message.
     */
    private void updateVisibility() {
        if (MusicLibrary.getInstance().getState() == MusicLibrary.STATE_LOADING) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else if (MusicLibrary.getInstance().getState() == MusicLibrary.STATE_LOADED
                && MusicLibrary.getInstance().getTracks().size() == 0) {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        } else {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tracks_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        fastScroller = (AbsRecyclerViewFastScroller) view.findViewById(R.id.fastScroller);
        sectionIndicator = (TrackGroupSectionIndicator) view.findViewById(R.id.sectionIndicator);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        emptyView = (TextView)view.findViewById(R.id.noSong);

        // Visibility can be set before the adapter exists because it reads only MusicLibrary's
        // state, not the adapter.
        updateVisibility();
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // The adapter takes the host as an AudioPickerActivity, so this fragment must be hosted
        // there or the cast fails.
        adapter = new OthersListAdapter((AudioPickerActivity) getActivity(), 1);
        recyclerView.setAdapter( adapter );
        // The scroller needs the RecyclerView, the section indicator and its scroll listener so
        // its handle follows manual scrolling.
        fastScroller.setRecyclerView(recyclerView);
        fastScroller.setVisibility(View.VISIBLE);
        fastScroller.setSectionIndicator(sectionIndicator);
        recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());
        // Scroller rule: with 0 items it hides and the empty message appears, with 7 it hides, and
        // with 12 it stays visible from the line above.
        int count = adapter.getItemCount();
        if (count == 0) {
            emptyView.setVisibility(View.VISIBLE);
            fastScroller.setVisibility(View.GONE);
        }
        if (count < 10) {
            fastScroller.setVisibility(View.GONE);
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistered after super.onDestroyView(), unlike RecordingsListFragment which unregisters first.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSongLoaded(Group event) {
        updateVisibility();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            int count = adapter.getItemCount();
            // Same threshold as at view creation, but here 10 or more items turns the scroller
            // back on, since an earlier event may have hidden it.
            if (count == 0) {
                emptyView.setVisibility(View.VISIBLE);
                fastScroller.setVisibility(View.GONE);
            }
            if (count < 10) {
                fastScroller.setVisibility(View.GONE);
            } else {
                fastScroller.setVisibility(View.VISIBLE);
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTrackLoading(Holder event) {
        updateVisibility();
        fastScroller.setVisibility(View.GONE);
    }


}
