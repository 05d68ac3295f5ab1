/*
 * Shows a list of Music entries as rows of singer names, colours the playing row pink and the
 * others black, and turns row taps and a per-row popup menu into playback, download, removal,
 * sharing or opening LisActivity. A row tap, or the menu's play entry, clears every isPlaying flag
 * in the list and turns the TextView recorded in clickedRowPlay black. It then records the tapped
 * row's TextView as the only entry, colours it pink and refreshes the search list. Only then does
 * it set MainActivity's mode and position fields and call playSong with the whole list. A row tap
 * does nothing beyond show() until a listener is registered through setOnItemClick.
 */
package com.brivobex.free.mp3.music.download.adapters;

import android.content.Context;
import android.content.Intent;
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
import com.brivobex.free.mp3.music.download.fragments.PlayListFragment;
import com.brivobex.free.mp3.music.download.fragments.SearchListFragment;
import com.brivobex.free.mp3.music.download.model.Music;

import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ViewHolder> {
    /**
     * These three references are replaced on every bind, and the click listeners read the fields,
     * not locals, so a click uses whatever instances the most recent bind assigned.
     */
    MainActivity mainActivity;
    SearchListFragment searchListFragment;
    PlayListFragment playListFragment;
    /**
     * Public and shared by reference: it goes to playSong and to SearchListFragment.playList, and
     * every position passed to a handler indexes into it.
     */
    public List<Music> playlist;
    /**
     * Used to resolve colours and strings and to start the share chooser and LisActivity.
     */
    private Context context;
    /**
     * Stays null until setOnItemClick is called.
     */
    private OnItemClickListener mListener;

    public PlaylistAdapter(Context context, List<Music> playlist) {
        this.context = context;
        this.playlist = playlist;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Music music = playlist != null ? playlist.get(position) : null;
        mainActivity = new MainActivity();
        searchListFragment = new SearchListFragment();
        playListFragment = new PlayListFragment();

        holder.singername.setText(music.getSingername());

        // A row is pink only when clickedRowPlay is non-empty, playback came from this list
        // (isPlayList) and the song's own isPlaying flag is set. Every other case clears the flag
        // and paints black. For example, after row 2 is tapped, a rebind of row 2 stays pink, but
        // once isPlayList is false every rebind turns the row black and resets its flag.
        if (mainActivity.clickedRowPlay.size() > 0) {
            if (mainActivity.isPlayList && music.isPlaying()) {
                music.setPlaying(true);
                // Context.getColor(int) exists only from API 23 (M); older releases go through
                // Resources.getColor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.singername.setTextColor(context.getColor(R.color.logo_pink));
                } else {
                    holder.singername.setTextColor(context.getResources().getColor(R.color.logo_pink));
                }
            } else {
                music.setPlaying(false);
                holder.singername.setTextColor(context.getResources().getColor(R.color.black));
            }
        } else {
            music.setPlaying(false);
            holder.singername.setTextColor(context.getResources().getColor(R.color.black));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mainActivity.show();

                if (mListener != null) {

                    //change item text color to pink when it's clicked
                    if (mainActivity.clickedRowPlay != null) {

                        //clear the playing flag of every item
                        if (playlist != null) {
                            // Clearing every flag leaves the tapped song as the only one marked
                            // playing, which is what onBindViewHolder reads when rows are rebound.
                            for (int i = 0; i < playlist.size(); i++) {
                                if (playlist.get(i).isPlaying()) {
                                    playlist.get(i).setPlaying(false);
                                }
                            }
                        }

                        //if its first time app has run, nothing will clicked
                        //so set the clicked item to pink
                        //next item clicks will set the previous item to black and the clicked item to pink
                        if(mainActivity.clickedRowPlay.size() > 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                mainActivity.clickedRowPlay.get(0).setTextColor(context.getColor(R.color.black));
                            } else {
                                mainActivity.clickedRowPlay.get(0).setTextColor(context.getResources().getColor(R.color.black));
                            }
                        }
                        mainActivity.clickedRowPlay.clear();

                        //tambahkan holder.singername ini (yg ditekan)
                        mainActivity.clickedRowPlay.add(holder.singername);

                        // Marking the model as well as the view keeps the pink colour when this
                        // row is recycled and rebound.
                        music.setPlaying(true);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            mainActivity.clickedRowPlay.get(0).setTextColor(context.getColor(R.color.logo_pink));
                        } else {
                            mainActivity.clickedRowPlay.get(0).setTextColor(context.getResources().getColor(R.color.logo_pink));
                        }

                        //update list of SearchList
                        searchListFragment.refreshList();
                    }

                    // The listener runs before the MainActivity fields below are updated, so it
                    // still sees the previous mode and positions.
                    mListener.onItemClick(v, position);

                    // Marks this list as the playback source: songPosPlay takes the position, and
                    // the search and saved positions are set to -1.
                    mainActivity.isListen = true;
                    mainActivity.songPosPlay = position;
                    mainActivity.songPosSearch = -1;
                    mainActivity.songPosSave = -1;

                    mainActivity.listenLink = music.getListenLink();

                    if (playlist != null) {
                        mainActivity.show();
                        mainActivity.isPlayList = true;
                        mainActivity.isSavedList = false;
                        // The whole list is passed, not just the tapped song.
                        mainActivity.playSong(playlist);
                    }

                }
            }
        });

        holder.itemMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.show();
                PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
                popupMenu.inflate(R.menu.options_menu);
                // The shared options menu is reused here, with item3 relabelled as a remove entry.
                popupMenu.getMenu().findItem(R.id.item3).setTitle(R.string.menu_item_3_remove);

                // The download entry (item2) is shown only when the shared preference "button" is
                // true; a missing key counts as false.
                if (mainActivity.sharedPref.getBoolean("button", false)) {
                    popupMenu.getMenu().findItem(R.id.item2).setVisible(true);
                } else {
                    popupMenu.getMenu().findItem(R.id.item2).setVisible(false);
                }

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        // These positions are set for every menu choice, including share and
                        // opening LisActivity, not only for play.
                        mainActivity.songPosPlay = position;
                        mainActivity.songPosSearch = -1;
                        mainActivity.songPosSave = -1;

                        switch (menuItem.getItemId()) {
                            case R.id.item1:
                                mainActivity.show();
                                mainActivity.isPlayList = true;
                                mainActivity.isSavedList = false;

                                mainActivity.isListen = true;
                                // Same steps as a row tap, except that the listener is not called
                                // and there is no check for a null mListener.
                                mainActivity.listenLink = playlist.get(position).getListenLink();

                                if (playlist != null) {
                                    for (int i = 0; i < playlist.size(); i++) {
                                        if (playlist.get(i).isPlaying()) {
                                            playlist.get(i).setPlaying(false);
                                        }
                                    }
                                }

                                //change item text color to pink when it's clicked
                                if (mainActivity.clickedRowPlay != null) {
                                    if (mainActivity.clickedRowPlay.size() > 0) {
                                        //if any item already clicked, set it's text color to black
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            mainActivity.clickedRowPlay.get(0).setTextColor(context.getColor(R.color.black));
                                        } else {
                                            mainActivity.clickedRowPlay.get(0).setTextColor(context.getResources().getColor(R.color.black));
                                        }
                                    }
                                    mainActivity.clickedRowPlay.clear();
                                    mainActivity.clickedRowPlay.add(holder.singername);

                                    //set song.isPlaying to true
                                    music.setPlaying(true);

                                    //coloring the text pink
                                    music.setPlaying(true);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        mainActivity.clickedRowPlay.get(0).setTextColor(context.getColor(R.color.logo_pink));
                                    } else {
                                        mainActivity.clickedRowPlay.get(0).setTextColor(context.getResources().getColor(R.color.logo_pink));
                                    }

                                    //update search list
                                    searchListFragment.refreshList();
                                }

                                // playSong runs even when clickedRowPlay is null and no highlight
                                // change happened.
                                mainActivity.playSong(playlist);

                                break;
                            case R.id.item2:
                                mainActivity.show();
                                // The search fragment is given this list before clickDownSong is
                                // called with the position, the song's link and true.
                                searchListFragment.playList = playlist;
                                searchListFragment.clickDownSong(position, playlist.get(position).getLink(), true);
                                break;
                            case R.id.item3:
                                mainActivity.show();
                                // Removal is delegated to PlayListFragment with the context and
                                // adapter position.
                                playListFragment.deleteSong(context, position);
                                break;
                            case R.id.item4:
                                mainActivity.show();
                                // The song's link is shared as plain text through a chooser. Both
                                // intents carry FLAG_ACTIVITY_NEW_TASK because they are started
                                // from a plain Context.
                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                sharingIntent.setType("text/plain");
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, music.getLink());

                                Intent shared = Intent.createChooser(sharingIntent, context.getString(R.string.share));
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
        return playlist.size();
    }

    /**
     * Registers the callback that a row tap needs before it will highlight and play.
     */
    public void setOnItemClick(PlaylistAdapter.OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Caches the singer-name TextView and the menu button found in row_layout.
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
