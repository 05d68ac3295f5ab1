/*
 * Binds a list of Music items to rows that show the singer name and an options button, and keeps
 * playback state in MainActivity's static fields. A row tap is handled only while an item click
 * listener is set. It moves the pink highlight to that row, calls the listener, records the search
 * position and listen link, sets the playlist and saved-list positions to -1, and calls
 * MainActivity.playSong. The options popup offers the same play action, plus
 * SearchListFragment.clickDownSong, PlayListFragment.addList, a share chooser and LisActivity. The
 * static clickedRowSearch list holds the highlighted TextView, so the next tap can turn it back to
 * black.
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

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.ViewHolder> {

    /**
     * Stored by reference, so getItemCount and the click handlers always read the list's current
     * contents.
     */
    private List<Music> musicList;
    private Context context;

    /**
     * The click handlers call through these helpers, and onBindViewHolder replaces all three with
     * fresh instances on every bind.
     */
    MainActivity mainActivity;

    SearchListFragment searchListFragment;
    PlayListFragment playListFragment;

    /**
     * There is only one row-tap listener, and while it is null, row taps do nothing at all.
     */
    private OnItemClickListener mListener;

    public MusicAdapter(Context context, List<Music> musicList) {
        this.context = context;
        this.musicList = musicList;
    }

    @Override
    public MusicAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout, parent, false);

        MusicAdapter.ViewHolder viewHolder = new MusicAdapter.ViewHolder(view);

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final MusicAdapter.ViewHolder holder, final int position) {

        Music music = null;
        if (musicList != null) {
            music = musicList.get(position);
        }
        mainActivity = new MainActivity();
        searchListFragment = new SearchListFragment();
        playListFragment = new PlayListFragment();

        holder.singername.setText(music.getSingername());

        // A row turns pink when its position equals MainActivity.songPos, some search row has
        // already been clicked, and neither the playlist nor the saved list is active. Every other
        // row is set back to black, which is needed because recycled holders keep their previous
        // colour.
        if(MainActivity.clickedRowSearch.size() > 0 && MainActivity.songPos == position && !MainActivity.isPlayList && !MainActivity.isSavedList){
            // Context.getColor exists from API 23 (M) onward, so older versions use the Resources
            // call instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.singername.setTextColor(context.getColor(R.color.logo_pink));
            }else{
                holder.singername.setTextColor(context.getResources().getColor(R.color.logo_pink));
            }
        }

        else{
            holder.singername.setTextColor(context.getResources().getColor(R.color.black));
        }

        // A final copy, so the anonymous listeners below can capture it.
        final Music finalMusic = music;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    if(MainActivity.clickedRowSearch != null) {
                        // clickedRowSearch holds at most one TextView, because it is cleared
                        // before every add. The previously highlighted view is set back to black
                        // before it is replaced.
                        if (MainActivity.clickedRowSearch.size() > 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                MainActivity.clickedRowSearch.get(0).setTextColor(context.getColor(R.color.black));
                            }else{
                                MainActivity.clickedRowSearch.get(0).setTextColor(context.getResources().getColor(R.color.black));
                            }
                        }
                        MainActivity.clickedRowSearch.clear();
                        MainActivity.clickedRowSearch.add(holder.singername);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            MainActivity.clickedRowSearch.get(0).setTextColor(context.getColor(R.color.logo_pink));
                        }else{
                            MainActivity.clickedRowSearch.get(0).setTextColor(context.getResources().getColor(R.color.logo_pink));
                        }
                    }
                    // The listener runs before the static fields below change, so it still sees
                    // the previous songPosSearch and listenLink.
                    mListener.onItemClick(view, position);
                    MainActivity.isListen = true;

                    MainActivity.songPosSearch = position;
                    // -1 marks that no playlist row or saved-list row is current.
                    MainActivity.songPosPlay = -1;
                    MainActivity.songPosSave = -1;
                    MainActivity.listenLink = finalMusic.getListenLink();

                    if(musicList != null) {
                        MainActivity.show();
                        MainActivity.isPlayList = false;
                        MainActivity.isSavedList = false;
                        // The tapped position is not passed as an argument; it was stored in
                        // songPosSearch above. position itself is the value captured at bind time.
                        mainActivity.playSong(musicList);
                    }
                }
            }
        });

        holder.itemMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.show();
                PopupMenu popup = new PopupMenu(view.getContext(), view);
                popup.inflate(R.menu.options_menu);
                // Retitled to the add wording every time the popup opens.
                popup.getMenu().findItem(R.id.item3).setTitle(R.string.menu_item_3_add);


                // item2 is visible only when the shared preference "button" is true, and a missing
                // key counts as false.
                if(MainActivity.sharedPref.getBoolean("button", false)) {
                    popup.getMenu().findItem(R.id.item2).setVisible(true);
                }else{
                    popup.getMenu().findItem(R.id.item2).setVisible(false);
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Every menu choice first makes this row the current search position and
                        // clears the positions of the other two lists.
                        MainActivity.songPosSearch = position;
                        MainActivity.songPosPlay = -1;
                        MainActivity.songPosSave = -1;

                        switch (menuItem.getItemId()) {
                            case R.id.item1:
                                MainActivity.show();
                                // Follows the same play path as a row tap, but it never calls
                                // mListener and still runs when no listener is set.
                                MainActivity.isListen = true;
                                MainActivity.listenLink = musicList.get(position).getListenLink();

                                if(MainActivity.clickedRowSearch != null) {
                                    if (MainActivity.clickedRowSearch.size() > 0) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            MainActivity.clickedRowSearch.get(0).setTextColor(context.getColor(R.color.black));
                                        }else{
                                            MainActivity.clickedRowSearch.get(0).setTextColor(context.getResources().getColor(R.color.black));
                                        }
                                    }
                                    MainActivity.clickedRowSearch.clear();
                                    MainActivity.clickedRowSearch.add(holder.singername);
                                    MainActivity.isPlayList = false;
                                    MainActivity.isSavedList = false;

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        MainActivity.clickedRowSearch.get(0).setTextColor(context.getColor(R.color.logo_pink));
                                    }else{
                                        MainActivity.clickedRowSearch.get(0).setTextColor(context.getResources().getColor(R.color.logo_pink));
                                    }
                                }
                                mainActivity.playSong(musicList);
                                break;
                            case R.id.item2:
                                MainActivity.show();
                                MainActivity.isPlay = false;
                                // isPlay is cleared before this row's position and link are passed
                                // to clickDownSong.
                                searchListFragment.clickDownSong(position, musicList.get(position).getLink(), false);
                                break;
                            case R.id.item3:
                                MainActivity.show();
                                // Passes this row's singer name, listen link, link and share link
                                // to the playlist helper, together with the adapter's context.
                                playListFragment.addList(
                                        context,
                                        musicList.get(position).getSingername(),
                                        musicList.get(position).getListenLink(),
                                        musicList.get(position).getLink(),
                                        musicList.get(position).getShareLink()
                                );
                                break;
                            case R.id.item4:
                                MainActivity.show();
                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                // The shared text is only this row's share link, sent as plain
                                // text.
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, finalMusic.getShareLink());

                                Intent chooser = Intent.createChooser(sharingIntent, context.getString(R.string.share));
                                // The chooser is started from a context that may not be an
                                // Activity, so it needs FLAG_ACTIVITY_NEW_TASK.
                                chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(chooser);
                                break;

                            case R.id.item5:
                                MainActivity.show();
                                Intent myIntent = new Intent(context.getApplicationContext(), LisActivity.class);
                                // context need not be an Activity, so the screen is started as a new task.
                                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(myIntent);
                                break;
                        }
                        // Returning false reports that this listener did not consume the click.
                        return false;
                    }
                });

                popup.show();

            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the list given to the constructor, including items added to it later.
        return musicList.size();
    }


    /**
     * Holds the row's name TextView and menu button, looked up once for each inflated view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView singername;

        private ImageButton itemMenu;

        public ViewHolder(View view) {
            super(view);
            singername = view.findViewById(R.id.singerNameTV);
            itemMenu = view.findViewById(R.id.itemMenu);
        }
    }

    /**
     * Implemented by the owner to react to row taps, receiving the tapped view and its bind-time
     * position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Replaces any earlier listener, and passing null turns row taps off.
     */
    public void setOnItemClick(OnItemClickListener mListener) {
        this.mListener = mListener;
    }
}
