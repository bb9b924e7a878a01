/*
 * Lists recordings for MyStudioActivity with title, duration, alternating shading and an animated
 * marker on the track whose id matches PlaybackQueue.currentId. A tap plays the track within the
 * whole list, and the more button opens a popup to share, apply an effect, rename, set as ringtone
 * or delete. A long press enters selection mode, where taps and checkboxes toggle each Recording's
 * selected flag while selectedCount follows and is reported to the activity. setTracks fills the
 * list; clearSelection and setAllSelected change the selection from outside.
 */
package com.Gallanex.niceeffects2.UI.adapter;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.Gallanex.niceeffects.R;
import com.Gallanex.niceeffects2.UI.activity.MyStudioActivity;
import com.Gallanex.niceeffects2.UI.model.Recording;
import com.Gallanex.niceeffects2.UI.playback.PlaybackQueue;
import com.Gallanex.niceeffects2.model.Settings2;
import com.Gallanex.niceeffects2.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;

public class MyStudioTrackAdapter extends RecyclerView.Adapter {
  private ArrayList<Recording> tracks = new ArrayList<>();
  private MyStudioActivity activity;
  /**
   * Count of flagged tracks, changed by each toggle handler and by setAllSelected, and restarted
   * at 1 by the long press that opens selection mode.
   */
  private int selectedCount = 0;
  /**
   * When true, rows show a checkbox in place of the more button and taps toggle selection instead
   * of playing.
   */
  public boolean selectionMode = false;
  /**
   * Static, so all adapters share one pair; the constructor fills them only while either is null,
   * from the first activity that builds an adapter.
   */
  private static ColorStateList greyTint, playingTint;

  public MyStudioTrackAdapter(MyStudioActivity activity) {
    this.activity = activity;

    if (greyTint == null || playingTint == null) {
      initColors(activity);
    }
  }

  /**
   * position is the one captured when the row was bound; the track is looked up in tracks when the
   * menu opens.
   */
  private void showTrackMenu(final int position, View view) {
    final Recording track = tracks.get(position);
    PopupMenu menu = new PopupMenu(view.getContext(), view);
    menu.getMenuInflater().inflate(R.menu.my_studio_track_menu, menu.getMenu());

    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
          case R.id.menu_share:
            MyStudioActivity.shareTrack(activity,track);
            return true;

          case R.id.menu_effect:
            activity.openEffectPlaying(track);
            return true;

          case R.id.menu_rename:
            showRenameDialog(track);
            return true;

          case R.id.menu_set_ringstone:
            // From Android 6.0 on, without write-settings access, the user is only sent to the
            // system screen for this app and the ringtone is not set, so the item must be chosen
            // again after granting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
              // Ask for the permission to modify system settings first
              Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
              intent.setData(Uri.parse("package:" + activity.getPackageName()));
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              try {
                activity.startActivity(intent);
              } catch (Exception e) {

              }
            } else {
              MyStudioActivity.setAsRingtone(activity,track);
            }
            return true;

          case R.id.menu_delete:
            showDeleteDialog(track);
            break;

          default:
            Toast.makeText(activity, "We will update this function soon", Toast.LENGTH_LONG).show();
            return true;
        }

        return true;
      }
    });

    menu.show();
  }

  private static void initColors(Context context) {
    greyTint = ColorStateList.valueOf(context.getResources().getColor(R.color.md_grey_700));
    playingTint = ColorStateList.valueOf(context.getResources().getColor(R.color.md_blue_500));
  }

  @Override
  public int getItemCount() {
    return this.tracks.size();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createTrackViewHolder(parent, viewType);
  }

  public MyStudioTrackViewHolder createTrackViewHolder(ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(activity).inflate(R.layout.item_my_studio_track, parent, false);
    return new MyStudioTrackViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindTrack((MyStudioTrackViewHolder) holder, position);
  }

  public void bindTrack(final MyStudioTrackViewHolder holder, final int position) {
    final Recording track = tracks.get(position);
    holder.title.setText(track.getTitle());

    // Odd positions get md_grey_50 and even ones md_grey_100; both branches are needed because a
    // recycled row keeps its old background.
    if ((position & 1) == 1) {
      holder.itemLayout.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(activity, R.color.md_grey_50));
    } else {
      holder.itemLayout.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(activity, R.color.md_grey_100));
    }

    // Only the row whose recording id equals the static PlaybackQueue.currentId shows the
    // equalizer icon and blue title; every other row hides the icon and goes grey.
    if (track.getRecordingId() == PlaybackQueue.currentId) {
      holder.title.setTextColor(android.support.v4.content.ContextCompat.getColor(activity, R.color.md_blue_500));
      holder.playingState.setVisibility(View.VISIBLE);

      AnimationDrawable frameAnimation =
          (AnimationDrawable) android.support.v4.content.ContextCompat.getDrawable(activity
              , R.drawable.ic_equalizer_anim);

      // While playing, the animation is tinted blue and started; when paused it is tinted grey and
      // never started, so it shows a still frame.
      if (activity.isPlaying()) {
        android.support.v4.graphics.drawable.DrawableCompat.setTintList(frameAnimation, playingTint);
        holder.playingState.setImageDrawable(frameAnimation);
        frameAnimation.start();
      } else {
        android.support.v4.graphics.drawable.DrawableCompat.setTintList(frameAnimation, greyTint);
        holder.playingState.setImageDrawable(frameAnimation);
      }

    } else {
      holder.title.setTextColor(android.support.v4.content.ContextCompat.getColor(activity, R.color.md_grey_700));
      holder.playingState.setVisibility(View.GONE);
    }

    // getDuration is divided by 1000, so it is taken as milliseconds; each part is padded by
    // writing its tens and units digits. For 125400 this gives 125 s, then 2 min and 5 s, shown as
    // 02:05; minutes of 100 or more still show in full.
    int duration = track.getDuration() / 1000;
    int sec = duration % 60;
    int min = duration / 60;
    String second = "" + sec / 10 + sec % 10;
    String minute = "" + min / 10 + min % 10;
    holder.duration.setText(minute + ":" + second);

    // This track becomes the only selection, the activity learns whether that already covers the
    // list (a one-track list), and the full refresh shows checkboxes on every row. Returning false
    // while already selecting leaves the event unconsumed.
    holder.itemLayoutClick.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        if (selectionMode) {
          return false;
        }

        activity.setMultiSelectMode(true);
        selectedCount = 1;
        activity.setSelectionState(selectedCount, tracks.size() == 1);
        selectionMode = true;
        track.setSelected(true);
        notifyDataSetChanged();
        return true;
      }
    });

    if (selectionMode) {
      holder.checkBox.setVisibility(View.VISIBLE);
      holder.buttonMore.setVisibility(View.GONE);
      holder.checkBox.setChecked(track.isSelected());
    } else {
      holder.checkBox.setVisibility(View.GONE);
      holder.buttonMore.setVisibility(View.VISIBLE);
    }

    // The checkbox flips its own checked state when clicked, so this handler only brings the
    // Recording flag and selectedCount in line and reports the new count.
    holder.checkBox.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!track.isSelected()) {
          selectedCount++;
          track.setSelected(true);
          activity.setSelectionState(selectedCount, selectedCount == tracks.size());
        } else {
          selectedCount--;
          track.setSelected(false);
          activity.setSelectionState(selectedCount, selectedCount == tracks.size());
        }
      }
    });

    // Outside selection mode the whole list goes to playTrackFromList with the tapped track;
    // inside it, a row tap toggles the same flag as the checkbox and must set the box itself,
    // since the box was not clicked.
    holder.itemLayoutClick.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!selectionMode) {
          activity.playTrackFromList(track, tracks);
        } else {
          if (!track.isSelected()) {
            selectedCount++;
            track.setSelected(true);
          } else {
            selectedCount--;
            track.setSelected(false);
          }

          holder.checkBox.setChecked(track.isSelected());
          activity.setSelectionState(selectedCount, selectedCount == tracks.size());
        }
      }
    });

    holder.buttonMore.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showTrackMenu(position, v);
      }
    });
  }

  /**
   * The positive button gets an empty listener in the builder and its real one only after show(),
   * as getButton returns null before that. A listener set on the button does not dismiss the
   * dialog, so the early returns below keep it open for another try.
   */
  private void showRenameDialog(final Recording track) {
    View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_rename_track_file, null, false);

    final AlertDialog dialog = new AlertDialog.Builder(activity)
        .setView(dialogView)
        .setTitle(R.string.rename)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
          }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        })
        .create();

    final EditText editText = dialogView.findViewById(R.id.trackEditText);
    editText.setText(track.getTitle());

    dialog.setCancelable(true);
    dialog.setCanceledOnTouchOutside(true);
    dialog.show();

    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String newName = editText.getText().toString();
        if (!newName.equals(track.getTitle())) {

          if (TextUtils.isEmpty(newName)) {
            ToastUtils.show(activity, R.string.please_enter_file_name);
            return;
          }

          String oldFilePath = track.getFilePath();
          // A path with no separator has no directory to keep, so the rename stops here with the
          // dialog still open.
          if (oldFilePath.lastIndexOf("/") == -1) return;

          // Keeps the old extension, so renaming "/a/b.mp3" to "c" gives "/a/c.mp3"; a file name
          // with no dot has none to keep.
          int dot = oldFilePath.lastIndexOf(".");
          String extension = dot > oldFilePath.lastIndexOf("/") ? oldFilePath.substring(dot) : "";
          Log.d("TrackRename", extension);
          String newPath = oldFilePath.substring(0, (oldFilePath.lastIndexOf("/") + 1)) + newName + extension;

          if (new File(newPath).exists()) {
            ToastUtils.show(activity, R.string.file_name_is_already_exists);
            return;
          }

          File fileWithNewName = new File(newPath);
          File oldFile = new File(track.getFilePath());

          // Model and MediaStore are changed only after the file itself was renamed, so a failed
          // rename leaves the track as it was.
          boolean renamed = oldFile.renameTo(fileWithNewName);
          if (renamed) {
            track.setTitle(newName);
            track.setFilePath(newPath);

            updateMediaStore(track);

            ToastUtils.show(activity, R.string.file_successfully_renamed);
            notifyDataSetChanged();
          } else {
            ToastUtils.show(activity, R.string.file_not_successfully_renamed);
          }
        }

        // Reached after an unchanged name or after any rename attempt, successful or not; the
        // earlier returns skip it.
        dialog.cancel();
      }
    });
  }

  private void showDeleteDialog(final Recording track) {
    AlertDialog dialog = new AlertDialog.Builder(activity)
        .setTitle(R.string.confirm_delete)
        .setMessage(R.string.delete_message)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Deletion goes through the activity and this adapter's list is left as is; the
            // Settings2 event posted on the default EventBus is left for its subscribers.
            MyStudioActivity.deleteTrackById(activity, track.getRecordingId());
            org.greenrobot.eventbus.EventBus.getDefault().post(new Settings2());
          }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        })
        .create();

    dialog.setCanceledOnTouchOutside(true);
    dialog.show();
  }

  /**
   * Built from each Recording's own flag, in list order, not from selectedCount.
   */
  public ArrayList<Recording> getSelectedTracks() {
    ArrayList<Recording> selectedTracks = new ArrayList<>();

    for (Recording track : tracks) {
      if (track.isSelected()) {
        selectedTracks.add(track);
      }
    }

    return selectedTracks;
  }

  /**
   * Copies the elements into the adapter's own list, so later changes to the caller's list do not
   * show until setTracks is called again.
   */
  public void setTracks(ArrayList<Recording> tracks) {
    this.tracks.clear();
    this.tracks.addAll(tracks);
    notifyDataSetChanged();
  }

  /**
   * Does nothing outside selection mode; otherwise clears every flag and redraws to hide the
   * checkboxes. selectedCount is left as it was until the next long press sets it to 1.
   */
  public void clearSelection() {
    if (!selectionMode) {
      return;
    }

    selectionMode = false;
    for (Recording track : tracks) {
      track.setSelected(false);
    }
    notifyDataSetChanged();
  }

  /**
   * allSelected is unboxed, so it must not be null. Unlike the tap handlers, this reports through
   * setSelectedCount, not setSelectionState.
   */
  public void setAllSelected(Boolean allSelected) {
    for (Recording track : tracks) {
      track.setSelected(allSelected);
    }
    selectedCount =  allSelected ? tracks.size() : 0;
    activity.setSelectedCount(allSelected ? tracks.size() : 0);
    notifyDataSetChanged();
  }

  /**
   * Rewrites the title and file path of the external audio row whose _ID is the recording id; id
   * 42 gives the selection "_id = ?" with argument "42". Returns how many rows were updated, 0
   * when none has that id.
   */
  public int updateMediaStore(Recording track) {
    ContentValues values = new ContentValues();
    values.put(MediaStore.Audio.Media.TITLE, track.getTitle());
    values.put(MediaStore.Audio.Media.DATA, track.getFilePath());

    String where = MediaStore.Audio.Media._ID + " = ?";

    String[] selectionArgs = { "" + track.getRecordingId() };
    return activity.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, where, selectionArgs);
  }

  static class MyStudioTrackViewHolder extends RecyclerView.ViewHolder {
    TextView title, duration;
    LinearLayout itemLayout, itemLayoutClick;
    AppCompatImageView buttonMore;
    AppCompatCheckBox checkBox;
    ImageView playingState;

    public MyStudioTrackViewHolder(View itemView) {
      super(itemView);

      this.title = itemView
          .findViewById(R.id.title);

      this.duration = itemView.
          findViewById(R.id.duration);

      this.itemLayout = itemView.
          findViewById(R.id.itemLayout);

      this.itemLayoutClick = itemView.
          findViewById(R.id.itemLayoutClick);

      this.buttonMore = itemView.
          findViewById(R.id.buttonMore);

      this.playingState = itemView.
          findViewById(R.id.playingState);

      this.checkBox = itemView
          .findViewById(R.id.checkBox);
    }
  }
}
