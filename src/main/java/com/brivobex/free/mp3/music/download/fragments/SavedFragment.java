/*
 * Lists the songs found under a Musica folder on external storage in a RecyclerView, using
 * whatever SongsManager.getPlayList returns for that path. The adapter, list and clicked position
 * are public static, so they outlive the instance and are replaced each time onCreateView runs.
 * refreshList only redraws the current list, while refreshFragment detaches and reattaches the
 * fragment so that onCreateView rereads the folder.
 */
package com.brivobex.free.mp3.music.download.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brivobex.free.mp3.music.download.R;
import com.brivobex.free.mp3.music.download.adapters.SavedAdapter;
import com.brivobex.free.mp3.music.download.model.Music;
import com.brivobex.free.mp3.music.download.utils.SongsManager;

import java.util.ArrayList;
import java.util.List;

public class SavedFragment extends Fragment {
    public static SavedAdapter mAdapter;
    private static RelativeLayout emptyPage;
    public static List<Music> playList;
    public static int songPos;
    /**
     * Resolved when the fragment object is constructed, not each time the view is built.
     */
    String musicPath = Environment.getExternalStorageDirectory() + "/Musica";
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    private SongsManager songsManager;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.saved_fragment, container, false);
        emptyPage = view.findViewById(R.id.emptyPage);
        playList = new ArrayList<>();
        recyclerView = view.findViewById(R.id.recycler_view);
        songsManager = new SongsManager();

        // The result, which may be null or empty, decides below between showing the list and
        // showing the empty page.
        playList = songsManager.getPlayList(musicPath);
        mAdapter = new SavedAdapter(getActivity().getBaseContext(), playList);

        setOnItemListener();

        // The layout manager and adapter are set only when songs exist, so an empty folder leaves
        // the RecyclerView without an adapter until the view is rebuilt.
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

    public void refreshList() {
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing until an adapter exists and the fragment is attached to a manager; the detach
     * and attach rebuild the view, which reloads the folder.
     */
    public void refreshFragment() {
        if (mAdapter != null && getFragmentManager() != null)
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    /**
     * Only stores the tapped position in the static songPos.
     */
    public void setOnItemListener() {
        if (mAdapter != null) {
            mAdapter.setOnItemClick(new SavedAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    songPos = position;
                }
            });
        }
    }
}
