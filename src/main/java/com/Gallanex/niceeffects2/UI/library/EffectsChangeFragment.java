/*
 * Lists the recordings MusicLibrary returns for the AppConstants.EFFECTS_ARTIST artist inside
 * MyStudioActivity, with multi-select and confirmed deletion. The list is reread whenever the
 * fragment resumes and whenever a Settings2 event arrives on the default EventBus; this fragment
 * posts that event itself after deleting. The host activity drives selection through the
 * overridden BaseFragment hooks, and the fragment calls the host back to leave multi-select mode
 * or run its normal back action. The EventBus registration spans from onViewCreated to
 * onDestroyView.
 */
package com.Gallanex.niceeffects2.UI.library;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Gallanex.niceeffects.R;
import com.Gallanex.niceeffects2.UI.activity.MyStudioActivity;
import com.Gallanex.niceeffects2.UI.adapter.MyStudioTrackAdapter;
import com.Gallanex.niceeffects2.UI.model.Recording;
import com.Gallanex.niceeffects2.util.MusicLibrary;
import com.Gallanex.niceeffects2.util.AppConstants;
import com.zallatix.mediaplayer.ZallatixPlayer;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EffectsChangeFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private TextView emptyText;
    private MyStudioTrackAdapter adapter;

    /**
     * The cast throws if the host is not a MyStudioActivity.
     */
    private MyStudioActivity getStudioActivity() {
        return ((MyStudioActivity) getActivity());
    }

    /**
     * Queries the library with the activity as context on every call instead of caching, so
     * deletions show on the next call. When the query returns no recordings, the list is hidden
     * and the empty text shown, while the adapter keeps whatever tracks it held before.
     */
    private void reloadTracks() {
        ArrayList<Recording> tracks = MusicLibrary.getSongsByArtist(getActivity(), AppConstants.EFFECTS_ARTIST);
        if (tracks.size() > 0) {
            emptyText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setTracks(tracks);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_effects_change, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        emptyText = view.findViewById(R.id.noSong);

        adapter = new MyStudioTrackAdapter((MyStudioActivity) getActivity());
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        Log.d("devnote","onviewcreated");

        // Registered after the adapter exists, since onTrackChange and onTrackStateChanged use the
        // adapter without a null check.
        EventBus.getDefault().register(this);
    }


    @Override
    public void setAllSelected(boolean selected) {
        if (adapter != null) {
            adapter.setAllSelected(selected);
        }
    }

    /**
     * Returns false only when no activity is attached. Otherwise it shows the confirmation dialog
     * and returns true at once, before the user answers. The list is final so the dialog's
     * listener can read it later.
     */
    public boolean deleteTracks(final ArrayList<Recording> tracks) {
        if (getActivity() == null)
            return false;

        new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setMessage(R.string.delete_message)
                .setTitle(R.string.confirm_delete)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // Builds one string per recording from its id; for example, ids 12 and 40
                        // give {"12", "40"}, which are passed to ZallatixPlayer.deleteFromDevice.
                        String[] selectionArgs = new String[tracks.size()];

                        for (int i = 0; i < tracks.size(); i++) {
                            selectionArgs[i] = tracks.get(i).getRecordingId() + "";
                        }

                        ZallatixPlayer.deleteFromDevice(getActivity(), selectionArgs);
                        // After the delete call, the selection is cleared first. The Settings2
                        // event then makes every registered subscriber reload its list, this
                        // fragment included. Last, the host leaves multi-select mode.
                        onPageLeft();
                        EventBus.getDefault().post(new com.Gallanex.niceeffects2.model.Settings2());
                        getStudioActivity().setMultiSelectMode(false);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).create().show();
        return true;
    }

    /**
     * Returns false when nothing is selected, leaving back handling to the caller. With a
     * selection, back opens the delete confirmation instead. It also returns true when the adapter
     * is null.
     */
    @Override
    public boolean handleBackPressed() {
        if (adapter != null) {
            ArrayList<Recording> selectedTracks = adapter.getSelectedTracks();

            if (selectedTracks.size() == 0) {
                return false;
            }

            deleteTracks(selectedTracks);
        }

        return true;
    }

    /**
     * If the adapter is in selection mode, clears it and turns multi-select off in the host. In
     * every other case, including before the adapter exists, the host runs its inherited back
     * action.
     */
    @Override
    public void onSelectionToggled() {
        if (adapter != null) {
            if (adapter.selectionMode) {
                adapter.clearSelection();

                getStudioActivity().setMultiSelectMode(false);
            } else
                getStudioActivity().callSuperBackPressed();
        } else
            getStudioActivity().callSuperBackPressed();
    }

    /**
     * Clears the selection only when the adapter exists and is in selection mode; otherwise
     * nothing happens.
     */
    @Override
    public void onPageLeft() {
        if (adapter != null)
            if (!adapter.selectionMode)
                return;
            else
                adapter.clearSelection();
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the superclass teardown, pairing with the register call in
        // onViewCreated.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSongDeleted(com.Gallanex.niceeffects2.model.Settings2 event) {
        reloadTracks();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTrackChange(com.Gallanex.niceeffects2.model.Frame event) {
        // Redraws all rows on each Frame event; the adapter is set here because registration
        // follows its creation.
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTrackStateChanged(com.Gallanex.niceeffects2.model.Item event) {
        // Same full redraw for each Item event.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment resumes, so recordings added or removed while it was away
        // appear.
        reloadTracks();
    }
}
