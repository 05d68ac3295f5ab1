/*
 * Shows the saved playlist from DBHelper in a RecyclerView and keeps it in step with database
 * inserts and deletes. The song list, adapter, clicked position and delete flag are public or
 * private static, so they are shared beyond one instance and a later instance replaces them.
 * onCreateView builds a fresh list and adapter and fills them through showList. deleteSong removes
 * a row, clears the list and calls showList again, which uses the positions recorded during the
 * delete to re-mark the playing song at its shifted index.
 */
package com.brivobex.free.mp3.music.download.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brivobex.free.mp3.music.download.R;
import com.brivobex.free.mp3.music.download.adapters.PlaylistAdapter;
import com.brivobex.free.mp3.music.download.database.DBHelper;
import com.brivobex.free.mp3.music.download.model.Music;

import java.util.ArrayList;
import java.util.List;

public class PlayListFragment extends Fragment {
    private static PlaylistAdapter mAdapter;
    public static List<Music> playList;
    private static RelativeLayout emptyPage;
    public static int songPos;
    public static boolean isDeletePrev;
    DBHelper db;
    Context context;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;

    private boolean isFromDelete;
    private int delSongPos, playSongPos;

    public static PlayListFragment newInstance() {
        return new PlayListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    /**
     * Throws if no onCreateView has yet created the static adapter.
     */
    public void refreshList() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Only records the tapped position in songPos, and does nothing before the adapter exists.
     */
    public void setOnItemListener() {
        if (mAdapter != null) {
            mAdapter.setOnItemClick(new PlaylistAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    songPos = position;
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.playlist_fragment, container, false);

        emptyPage = view.findViewById(R.id.emptyPage);
        recyclerView = view.findViewById(R.id.recycler_view);
        playList = new ArrayList<>();
        mAdapter = new PlaylistAdapter(getActivity().getBaseContext(), playList);
        setOnItemListener();
        // The list is filled before the emptiness check below, so visibility reflects the database
        // contents.
        showList();

        // The layout manager and adapter are attached only in the non-empty branch, so a view
        // created empty keeps no adapter until it is created again.
        if (playList == null || playList.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyPage.setVisibility(View.VISIBLE);
        } else {
            layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

            recyclerView.setAdapter(mAdapter);

            recyclerView.setVisibility(View.VISIBLE);
            emptyPage.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Skips the insert when any stored entry already has the same singer name, so the name, not a
     * link, is the duplicate key; the comparison is case-sensitive and sname must not be null.
     */
    public void addList(Context c, String sname, String listenLink, String downLink, String shareLink) {
        boolean same = false;
        db = new DBHelper(c);
        if (db.getAllSngs().size() > 0) {
            for (int i = 0; i < db.getAllSngs().size(); i++) {
                if (sname.equals(db.getAllSngs().get(i).getSingername())) {
                    same = true;
                }
            }
        }
        if (!same) {
            // The stored row keeps the two links swapped; showList swaps them back.
            db.insert(new Music(sname, listenLink, downLink, shareLink));
        }
    }

    /**
     * Appends every stored row to playList, so the caller must clear it first to avoid duplicates;
     * db falls back to a helper built on the activity context.
     */
    private void showList() {
        if (db == null) {
            db = new DBHelper(getActivity().getBaseContext());
        }
        for (int i = 0; i < db.getAllSngs().size(); i++) {

            Music m = new Music(
                    db.getAllSngs().get(i).getSingername(),
                    db.getAllSngs().get(i).getListenLink(),
                    db.getAllSngs().get(i).getLink(),
                    db.getAllSngs().get(i).getShareLink());

            playList.add(m);
            mAdapter.notifyDataSetChanged();
        }

        if (db.getAllSngs().size() == 0) {
            emptyPage.setVisibility(View.VISIBLE);
        }

        // Example: with song 3 playing and row 1 deleted, playSongPos 3 > delSongPos 1, so index 2
        // is marked and isDeletePrev is set. Deleting the playing row itself marks nothing.
        if (isFromDelete) {
            if (playList != null) {
                if (playSongPos > delSongPos) {
                    playList.get(playSongPos - 1).setPlaying(true);
                    isDeletePrev = true;
                } else if (playSongPos < delSongPos) {
                    playList.get(playSongPos).setPlaying(true);
                }
            }

            isFromDelete = false;
        }
    }

    /**
     * adapterPos indexes the database rows, which assumes the list and the table share the same
     * order.
     */
    public void deleteSong(Context context, int adapterPos) {
        db = new DBHelper(context);
        if (db != null) {
            db.delete(db.getAllSngs().get(adapterPos));
        }

        if (playList != null) {
            for (int i = 0; i < playList.size(); i++) {
                if (playList.get(i).isPlaying()) {
                    delSongPos = adapterPos;
                    playSongPos = i;
                    isFromDelete = true;
                    // Ends the loop at the first playing item.
                    i = playList.size();
                }
            }
        }

        // The list is cleared because showList only appends.
        playList.clear();
        mAdapter.notifyDataSetChanged();

        showList();
    }
}
