/*
 * Lists the recordings stored under the recordings artist in a RecyclerView inside
 * MyStudioActivity, and swaps to an empty message when there are none. The list reloads on resume
 * and whenever a Settings2 event arrives on the main thread; Frame and Item events only redraw the
 * rows. Deleting selected recordings goes through a confirmation dialog. Its OK handler removes
 * the files, clears the selection, posts Settings2 so every registered list reloads, and turns off
 * the activity's multi-select mode.
 */
package com.Gallanex.niceeffects2.UI.library;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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
import com.Gallanex.niceeffects2.model.Frame;
import com.Gallanex.niceeffects2.model.Item;
import com.Gallanex.niceeffects2.model.Settings2;
import com.Gallanex.niceeffects2.util.AppConstants;
import com.zallatix.mediaplayer.ZallatixPlayer;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecordingsListFragment extends BaseFragment {

    private MyStudioTrackAdapter adapter;

    private RecyclerView recordingsList;
    private TextView emptyView;
    private MyStudioActivity getStudioActivity() {
        return (MyStudioActivity) getActivity();
    }

    /**
     * Reloads from MusicLibrary on every call; with no recordings the adapter keeps its previous
     * tracks but is hidden behind the empty view, so only a non-empty result replaces them.
     */
    private void refreshRecordings() {
        ArrayList<Recording> recordings =  MusicLibrary.getSongsByArtist(getActivity(), AppConstants.RECORDINGS_ARTIST);
        if (recordings.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recordingsList.setVisibility(View.VISIBLE);
            adapter.setTracks(recordings);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recordingsList.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recordings_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recordingsList = (RecyclerView) view.findViewById(R.id.recyclerView);
        emptyView = (TextView) view.findViewById(R.id.noSong);
        // The cast ties this fragment to MyStudioActivity as its host; setHasFixedSize tells the
        // RecyclerView that adapter changes do not change its own size.
        adapter = new MyStudioTrackAdapter( (MyStudioActivity) getActivity());
        recordingsList.setHasFixedSize(true);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recordingsList.setLayoutManager(layoutManager);
        recordingsList.setAdapter( adapter );
        
        // Registered here and unregistered in onDestroyView(), so events arriving between the two calls can
        // touch the adapter and views.
        EventBus.getDefault().register(this);
        Log.d("annacute" , "onviewcreated");
    }

    @Override
    public void setAllSelected(boolean selected) {
        if (adapter != null) {
            adapter.setAllSelected(selected);
        }
    }

    /**
     * Returns false only when detached; otherwise it returns true as soon as the dialog is shown,
     * before the user answers, and Cancel just closes the dialog.
     */
    public boolean deleteRecordings(final ArrayList<Recording> recordings) {
        if (getActivity() == null)
            return false;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.delete_message);
        builder.setTitle(R.string.confirm_delete)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Each int id becomes its decimal text, so 42 becomes "42", because
                        // deleteFromDevice takes a string array.
                        String[] ids = new String[recordings.size()];
                        for (int i = 0; i < ids.length; i++) {
                            ids[i] = recordings.get(i).getRecordingId() + "";
                        }
                        ZallatixPlayer.deleteFromDevice(getActivity(), ids);
                        // After the delete, onPageLeft clears any selection, and the Settings2
                        // post reaches onSongDeleted in this same fragment, which reloads the
                        // list.
                        onPageLeft();
                        EventBus.getDefault().post(new Settings2());
                        getStudioActivity().setMultiSelectMode(false);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
        return true;
    }

    @Override
    public boolean handleBackPressed() {
        // With no adapter the press counts as handled. With nothing selected it returns false so
        // the caller can run its own handling; otherwise it opens the delete dialog for the
        // selection and returns true.
        if (adapter != null) {
            ArrayList<Recording> selectedTracks = adapter.getSelectedTracks();
            if (selectedTracks.size() == 0) {
                return false;
            }
            deleteRecordings(selectedTracks);
        }
        return true;
    }

    @Override
    public void onSelectionToggled() {
        if (adapter != null) {
            if (adapter.selectionMode) {
                adapter.clearSelection();
                getStudioActivity().setMultiSelectMode(false);
            } else {
                getStudioActivity().callSuperBackPressed();
            }
        } else {
            getStudioActivity().callSuperBackPressed();
        }
    }

    @Override
    public void onPageLeft() {
        if (adapter != null) {
            if (!adapter.selectionMode) return;
            adapter.clearSelection();
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Settings2 serves as the refresh signal posted by deleteRecordings; any other poster of it
     * also triggers a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSongDeleted(Settings2 event) {
        refreshRecordings();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTrackChange(Frame event) {
        adapter.notifyDataSetChanged();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTrackStateChanged(Item event) {
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onResume() {
        super.onResume();
        refreshRecordings();
    }

}
