/*
 * Shows saved songs as rows of singer names, highlights the one being played, and turns taps and a
 * popup menu into playback from this list, file sharing or opening LisActivity. A row is pink only
 * while MainActivity reports saved-list playback at that same position. A tap, or the menu's play
 * entry, turns the TextView recorded in clickedRowSave black, records the tapped row's TextView in
 * its place and colours it pink. It then sets MainActivity's mode and position fields, hides
 * downBtn and calls playSong with the whole saved list. Unlike the playlist adapter, it keeps no
 * isPlaying flags on the songs.
 */
package com.brivobex.free.mp3.music.download.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.brivobex.free.mp3.music.download.R;
import com.brivobex.free.mp3.music.download.activities.LisActivity;
import com.brivobex.free.mp3.music.download.activities.MainActivity;
import com.brivobex.free.mp3.music.download.model.Music;

import java.io.File;
import java.util.List;

public class SavedAdapter extends RecyclerView.Adapter<SavedAdapter.ViewHolder> {
    /**
     * Replaced on every bind; the click listeners read this field, so they use the instance from
     * the latest bind.
     */
    MainActivity mainActivity;
    /**
     * Positions passed to the handlers index into this list, and the same list is handed to
     * playSong.
     */
    public List<Music> savedList;
    private Context context;
    /**
     * Stays null until setOnItemClick; until then a row tap only calls show().
     */
    private OnItemClickListener mListener;

    public SavedAdapter(Context context, List<Music> savedList) {
        this.context = context;
        this.savedList = savedList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        mainActivity = new MainActivity();
        // A null list yields a null music.
        final Music music = savedList != null ? savedList.get(position) : null;

        holder.singername.setText(music.getSingername());

        //change text color of played item to logo_pink
        if (mainActivity.clickedRowSave.size() > 0) {
            // Pink needs three things: clickedRowSave is non-empty, songPos equals this position,
            // and isSavedList is set. For example, with songPos 3 in saved mode, row 3 binds pink
            // and row 4 black; if playback switched to the playlist, row 3 binds black too.
            if (mainActivity.songPos == position) {
                if (mainActivity.isSavedList) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Context.getColor(int) exists only from API 23 (M); earlier releases use
                        // Resources.getColor.
                        holder.singername.setTextColor(context.getColor(R.color.logo_pink));
                    } else {
                        holder.singername.setTextColor(context.getResources().getColor(R.color.logo_pink));
                    }
                } else {
                    holder.singername.setTextColor(context.getResources().getColor(R.color.black));
                }
            } else {
                holder.singername.setTextColor(context.getResources().getColor(R.color.black));
            }
        } else {
            holder.singername.setTextColor(context.getResources().getColor(R.color.black));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mainActivity.show();

                if (mListener != null) {

                    //clicking item will set others to black and the clicked item to pink

                    //change item text color to pink when it's clicked
                    if (mainActivity.clickedRowSave != null) {
                        // clickedRowSave holds at most one TextView. The previous row is turned
                        // black before it is replaced by this one.
                        if (mainActivity.clickedRowSave.size() > 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                mainActivity.clickedRowSave.get(0).setTextColor(context.getColor(R.color.black));
                            } else {
                                mainActivity.clickedRowSave.get(0).setTextColor(context.getResources().getColor(R.color.black));
                            }
                        }
                        mainActivity.clickedRowSave.clear();
                        mainActivity.clickedRowSave.add(holder.singername);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            mainActivity.clickedRowSave.get(0).setTextColor(context.getColor(R.color.logo_pink));
                        } else {
                            mainActivity.clickedRowSave.get(0).setTextColor(context.getResources().getColor(R.color.logo_pink));
                        }
                    }

                    // The listener is notified before the mode and position fields change, so it
                    // sees their earlier values.
                    mListener.onItemClick(v, position);

                    mainActivity.isListen = true;
                    // This list becomes the playback source; the search and playlist positions are
                    // set to -1.
                    mainActivity.songPosSave = position;
                    mainActivity.songPosSearch = -1;
                    mainActivity.songPosPlay = -1;

                    mainActivity.listenLink = music.getListenLink();

                    if (savedList != null) {
                        mainActivity.show();
                        mainActivity.isPlayList = false;
                        mainActivity.isSavedList = true;
                        // The download button is hidden before every playback started from this
                        // list, by a tap or by the menu.
                        mainActivity.downBtn.setVisibility(View.GONE);

                        mainActivity.playSong(savedList);
                    }

                }
            }
        });

        holder.itemMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.show();
                PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
                // Uses saved_menu, not the options_menu used for playlist rows.
                popupMenu.inflate(R.menu.saved_menu);

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        // These positions are set for every menu choice, not only for play.
                        mainActivity.songPosSave = position;
                        mainActivity.songPosSearch = -1;
                        mainActivity.songPosPlay = -1;

                        switch (menuItem.getItemId()) {
                            // Repeats the row-tap highlighting and playback, but without calling
                            // mListener or checking that it is set.
                            case R.id.item1:
                                mainActivity.isPlayList = false;
                                mainActivity.isSavedList = true;
                                mainActivity.show();

                                mainActivity.isListen = true;
                                mainActivity.listenLink = savedList.get(position).getListenLink();

                                //change item text color to pink when it's clicked
                                if (mainActivity.clickedRowSave != null) {
                                    if (mainActivity.clickedRowSave.size() > 0) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            mainActivity.clickedRowSave.get(0).setTextColor(context.getColor(R.color.black));
                                        } else {
                                            mainActivity.clickedRowSave.get(0).setTextColor(context.getResources().getColor(R.color.black));
                                        }
                                    }
                                    mainActivity.clickedRowSave.clear();
                                    mainActivity.clickedRowSave.add(holder.singername);

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        mainActivity.clickedRowSave.get(0).setTextColor(context.getColor(R.color.logo_pink));
                                    } else {
                                        mainActivity.clickedRowSave.get(0).setTextColor(context.getResources().getColor(R.color.logo_pink));
                                    }
                                }

                                mainActivity.downBtn.setVisibility(View.GONE);
                                mainActivity.playSong(savedList);
                                break;
                            case R.id.item4:


                                mainActivity.show();

                                //share the music file
                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("audio/*");
                                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(music.getListenLink())));

                                Intent shared = Intent.createChooser(sharingIntent, context.getString(R.string.share));
                                // FLAG_ACTIVITY_NEW_TASK lets the chooser start from a Context
                                // that is not an Activity.
                                shared.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(shared);

                                break;
                            case R.id.item5:
                                mainActivity.show();
                                Intent intent = new Intent(context.getApplicationContext(), LisActivity.class);
                                // context need not be an Activity, so the screen is started as a new task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                break;
                        }
                        // Returning false reports the menu click as not consumed.
                        return false;
                    }
                });
                popupMenu.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must be non-null whenever RecyclerView asks for the count.
        return savedList.size();
    }

    /**
     * A row tap needs this callback before it will highlight and play.
     */
    public void setOnItemClick(SavedAdapter.OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Caches the singer-name TextView and the menu button from row_layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView singername;
        private ImageButton itemMenu;

        public ViewHolder(View itemView) {
            super(itemView);
            singername = itemView.findViewById(R.id.singerNameTV);
            itemMenu = itemView.findViewById(R.id.itemMenu);
        }
    }

    /**
     * Receives the tapped row view and its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
