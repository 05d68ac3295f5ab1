/*
 * Runs a song search screen that fetches result pages over HTTP into a list, and downloads chosen
 * songs one at a time to external storage. A search can come from the keyboard action, the button,
 * or a saved term when the view is built. Each runs getSongs on the shared executor, which fetches
 * the page built from searchText and appends one Music per result to the static musicList shown by
 * the adapter. Scrolling to the last row raises pageNumber and appends the next page to the same
 * list. clickDownSong queues a URL with its list position, and downSong tasks work through that
 * queue in order, each finished task starting the next, sharing isLoading and downIndex.
 */
package com.brivobex.free.mp3.music.download.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivobex.free.mp3.music.download.R;
import com.brivobex.free.mp3.music.download.activities.MainActivity;
import com.brivobex.free.mp3.music.download.adapters.MusicAdapter;
import com.brivobex.free.mp3.music.download.model.Music;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class SearchListFragment extends Fragment {
    /**
     * Static, so it is shared by every instance, and rebuilt empty each time a view is created;
     * search results append here and the adapter reads it.
     */
    private static List<Music> musicList;
    private static List<Music> tempmusicList;
    /**
     * Created over musicList in onCreateView, so notifying it redraws whatever musicList holds at
     * that time.
     */
    private static MusicAdapter mAdapter;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerView;
    ImageButton searchButton;
    RelativeLayout emptyPageLayout, welcomeLayout;
    private ProgressDialog dialogTransparent;
    /**
     * searchTemp keeps the bare term typed by the user, while searchText is the path fragment
     * actually fetched; for page 2 of "rock" it becomes "rock/page/2/".
     */
    public static String searchText, searchTemp;
    public static List<Music> playList;
    /**
     * Last clicked or queued row position, read by addSongList to pick the title shown in the
     * download bar.
     */
    public static int songPos;
    /**
     * Set in onAttach and used by the static permission helpers and by getMessage, which run
     * without an instance context.
     */
    static Activity activity;
    /**
     * True while a downSong task runs; addSongList checks it so only one download starts at a
     * time.
     */
    private static boolean isLoading;
    EditText searchEditText;
    /**
     * Queued download URLs in click order; downSongsPos holds the matching row position at the
     * same index.
     */
    private static ArrayList<String> downSongsList = new ArrayList<>();
    // The list position of each queued URL's song, so every download is named after its own song.
    private static ArrayList<Integer> downSongsPos = new ArrayList<>();
    MainActivity mainActivity;
    /**
     * Result page currently loaded; 1 means the first page, and showSongs treats other values
     * differently when a page comes back empty.
     */
    public int pageNumber = 1;
    /**
     * Chooses whether titles for downloads are read from musicList or from the playlist; set on
     * every clickDownSong call.
     */
    static boolean playListMode;

    /**
     * Search and download tasks share this pool. It runs up to 60 core threads and queues up to 80
     * tasks; only when that queue is full does it grow to 80 threads. A submission beyond that is
     * rejected by the default policy with a RejectedExecutionException.
     */
    int corePoolSize = 60;
    int maxPoolSize = 80;
    int keepAliveSeconds = 10;
    BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(maxPoolSize);
    Executor executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS, workQueue);


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        SearchListFragment.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.search_fragment, container, false);

        // Installs a VM policy built with no checks, which replaces any VM-wide StrictMode checks
        // set earlier in the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Fresh lists each time the view is built, so results from a previous view are dropped.
        musicList = new ArrayList<>();
        tempmusicList = new ArrayList<>();
        mAdapter = new MusicAdapter(getActivity().getBaseContext(), musicList);

        recyclerView = view.findViewById(R.id.recycler_view);
        searchEditText = view.findViewById(R.id.searchET);
        searchButton = view.findViewById(R.id.searchBtn);
        emptyPageLayout = view.findViewById(R.id.emptyPage);
        welcomeLayout = view.findViewById(R.id.welcome);
        // One non-cancelable, indeterminate progress dialog with a transparent background; its
        // showing state also blocks further page loads in the scroll listener.
        dialogTransparent = new ProgressDialog(getActivity());
        dialogTransparent.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogTransparent.setIndeterminate(true);
        dialogTransparent.setCancelable(false);
        welcomeLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        emptyPageLayout.setVisibility(View.GONE);

        layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(mAdapter);


        // A term saved by an earlier search (fetchSongs stores it) is run again at once, so
        // reopening the screen restores its results.
        if (MainActivity.searchValue != null && !MainActivity.searchValue.equals("")) {

            if (searchEditText == null) {
                searchEditText = view.findViewById(R.id.searchET);
            }
            dialogTransparent.dismiss();

            searchEditText.setText(MainActivity.searchValue);
            recyclerView.setVisibility(View.VISIBLE);
            welcomeLayout.setVisibility(View.GONE);
            emptyPageLayout.setVisibility(View.GONE);

            searchText = MainActivity.searchValue;

            if (isNetworkConnected()) {
                new getSongs().executeOnExecutor(executor, new String[0]);
            } else {
                getMessage();
            }
        } else {
            dialogTransparent.dismiss();
            welcomeLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyPageLayout.setVisibility(View.GONE);

        }

        // Music Listener
        setOnItemListener();

        //Edit listener
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // A changed term clears the activity's record of clicked rows, since row positions
                // now refer to a new result set.
                if (searchTemp != null && !searchTemp.equals(searchEditText.getText().toString()))
                    MainActivity.clickedRowSearch.clear();

                // Only the IME Done action triggers a search; returning false below still leaves
                // the event to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    // tempmusicList is assigned the same list object, so the clear on the next
                    // line empties it as well.
                    tempmusicList = musicList;
                    musicList.clear();
                    searchText = searchEditText.getText().toString();
                    searchTemp = searchEditText.getText().toString();
                    // A new term always restarts at page 1, which also changes how showSongs
                    // treats an empty result.
                    pageNumber = 1;

                    if (searchText != null && !searchText.equals("")) {
                        if (isNetworkConnected()) {
                            MainActivity.show();
                            new getSongs().executeOnExecutor(executor, new String[0]);
                            if (MainActivity.isFirst) {
                                MainActivity.show();
                                MainActivity.isFirst = false;
                            }
                        } else {
                            getMessage();
                        }
                    } else {
                        // An empty term clears the saved value so it is not restored later, and
                        // shows the empty page instead of fetching.
                        MainActivity.searchValue = "";
                        welcomeLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        emptyPageLayout.setVisibility(View.VISIBLE);
                        dialogTransparent.dismiss();
                    }
                }
                return false;
            }
        });


        //Button Listener
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (searchTemp != null && !searchTemp.equals(searchEditText.getText().toString()))
                    MainActivity.clickedRowSearch.clear();

                // Same reset as the Done action: the list is emptied and paging restarts at 1
                // before the new term is fetched.
                tempmusicList = musicList;
                musicList.clear();
                searchText = searchEditText.getText().toString();
                searchTemp = searchEditText.getText().toString();
                pageNumber = 1;

                if (searchText != null && !searchText.equals("")) {
                    if (isNetworkConnected()) {
                        new getSongs().executeOnExecutor(executor, new String[0]);
                        MainActivity.show();
                        if (MainActivity.isFirst) {
                            MainActivity.show();
                            MainActivity.isFirst = false;
                        }
                    } else {
                        getMessage();
                    }
                } else {
                    // For an empty term the activity's show() runs only when online, then the
                    // empty page is shown without fetching.
                    if (isNetworkConnected()) {
                        MainActivity.show();
                    }
                    MainActivity.searchValue = "";
                    welcomeLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    emptyPageLayout.setVisibility(View.VISIBLE);
                    dialogTransparent.dismiss();
                }
            }
        });

        // Load the next result page once the last item is visible
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // With 20 items, seeing position 19 requests the next page, unless a page is still
                // loading.
                int lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                if (lastVisiblePosition == mAdapter.getItemCount() - 1 && !dialogTransparent.isShowing()) {
                    pageNumber++;
                    // Builds the paged path from the bare term. With searchTemp "rock" and
                    // pageNumber going from 1 to 2, searchText becomes "rock/page/2/".
                    String pageCount = "/page/" + pageNumber + "/";
                    searchText = searchTemp + pageCount;
                    MainActivity.show();
                    new getSongs().executeOnExecutor(executor, new String[0]);
                }

            }
        });

        return view;
    }

    /**
     * Redraws the list from the current contents of the shared musicList.
     */
    public void refreshList() {
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Clicking a row only records its position in songPos; nothing else happens on the click
     * itself.
     */
    public void setOnItemListener() {
        if (mAdapter != null) {
            mAdapter.setOnItemClick(new MusicAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    songPos = position;
                }
            });
        }
    }

    public static void requestPermission() {
        // The result comes back to the activity's onRequestPermissionsResult with its request
        // code.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MainActivity.PERMISSION_REQUEST_CODE);
    }

    /**
     * Below API 23 (M) storage permission is granted at install time, so no runtime check is made.
     */
    public static boolean checkPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Starts at 0, the value of PERMISSION_GRANTED, so when no activity is attached the method
        // returns true.
        int result = 0;
        if (activity != null) {
            result = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Counts a network that is still connecting as connected. No active network gives false.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }


    /**
     * Appends the URL and its position at the same index, keeping the two queue lists parallel.
     * The bar then shows "index/size", for example "1/" next to "3". A download starts here only
     * when none is running; otherwise the URL just waits in the queue.
     */
    public void addSongList(String downloadUrl, int position) {
        songPos = position;
        downSongsList.add(downloadUrl);
        downSongsPos.add(position);
        if (downSongsList != null && downSongsList.size() > 0) {
            String size = String.valueOf(downSongsList.size());
            mainActivity.downSongSize.setText(size);
            if (!isLoading) {
                mainActivity.downSongNo.setText((downIndex + 1) + "/");
                if (!playListMode) {
                    mainActivity.downSongText.setText(musicList.get(songPos).getSingername().toString());
                } else {
                    if (playList == null) {
                        playList = PlayListFragment.playList;
                    }
                    mainActivity.downSongText.setText(playList.get(songPos).getSingername().toString());
                }
                mainActivity.downLL.setVisibility(View.VISIBLE);
                // Starts at downIndex, not at the newly added URL, so the download order follows
                // the queue.
                new downSong().executeOnExecutor(executor, new String[]{downSongsList.get(downIndex)});
            }
        }
    }

    /**
     * Index into downSongsList and downSongsPos of the running or last-started download; reset to
     * 0 when the queue is emptied.
     */
    private int downIndex = 0;

    /**
     * Without storage permission the request is made and this click is not queued; the user must
     * click again after granting. A URL already in the queue is ignored, but once the queue
     * empties the same URL can be queued again.
     */
    public void clickDownSong(int position, String downloadUrl, boolean playLMode) {
        playListMode = playLMode;
        mainActivity = new MainActivity();
        if (!checkPermission(activity)) {
            requestPermission();
        } else {
            if (downSongsList != null && downSongsList.size() == 0) {
                addSongList(downloadUrl, position);
            } else if (downSongsList != null && downSongsList.size() > 0 && !downSongsList.contains(downloadUrl)) {
                addSongList(downloadUrl, position);
            }
        }
    }

    /**
     * Fetches one result page and appends its songs to musicList; elements and link are per task,
     * so each task reads only its own fetch.
     */
    private class getSongs extends AsyncTask {
        private Elements elements, link;
        private String songName, trackLink, listenLink, shareLink;

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchSongs((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showSongs((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog showing also stops the scroll listener from requesting another page while
            // this one loads.
            dialogTransparent.show();
            dialogTransparent.setContentView(R.layout.progress);
        }

        /**
         * Ignores its arguments and reads searchText. The term is saved into
         * MainActivity.searchValue first so a later view can restore it. The URL is the
         * search.site system property (or its default) plus "/search/s/f/" and the path, for
         * example ".../search/s/f/rock/page/2/".
         */
        protected String fetchSongs(String... params) {
            try {
                MainActivity.searchValue = searchTemp;
                String page = System.getProperty("search.site", "https://mp3-pn.com") + "/search/s/f/" + searchText + "/";

                // Waits up to 30000 ms for the page; any error, including a timeout, gives "Fail".
                Document document = Jsoup.connect(page).userAgent("Mozilla/5.0")
                        .timeout(30000).get();
                // Titles come from h4 elements and URLs from the matching list items, and
                // showSongs pairs them by index.
                elements = document.select("h4");
                link = document.select("li[class=cplayer-sound-item]");

            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "" + e.getMessage());
                return "Fail";
            }

            return "Success";
        }


        /**
         * On "Fail" the no-connection toast is shown, and the layout logic below still runs. On a
         * failed page-1 fetch, elements stays null, so the empty page appears.
         */
        protected void showSongs(String s) {
            if (s.equals("Fail")) {
                getMessage();
            }
            // && binds tighter than ||. The list stays visible when results came back, or on any
            // page after the first even with no results, so an empty later page keeps earlier
            // rows.
            if (elements != null && elements.size() != 0 || pageNumber != 1) {

                welcomeLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                emptyPageLayout.setVisibility(View.GONE);

                if (elements != null) {
                    for (int i = 0; i < elements.size(); i++) {
                        // The i-th list item gives the download, listen and share URLs for the
                        // i-th title.
                        trackLink = link.get(i).attr("data-download-url");
                        songName = elements.get(i).select("b[class=cplayer-data-sound-title]").text();
                        listenLink = link.get(i).attr("data-sound-url");
                        shareLink = link.get(i).attr("data-share-url");
                        Music music = new Music(songName, trackLink, listenLink, shareLink);
                        musicList.add(music);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // The activity gets a reference to the same list, not a copy, so later pages
                // appear there too.
                MainActivity.musicList = musicList;
            } else {
                recyclerView.setVisibility(View.GONE);
                welcomeLayout.setVisibility(View.GONE);
                emptyPageLayout.setVisibility(View.VISIBLE);
            }
            dialogTransparent.dismiss();
        }
    }


    /**
     * Downloads one URL into the Musica folder on external storage. The file is named after the
     * title at the URL's queued position in the list chosen by playListMode.
     */
    private class downSong extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return downloadFile((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleDownloadResult((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set as the task is started, and true until it ends. While true, addSongList only
            // queues URLs.
            isLoading = true;
        }

        /**
         * The target name is the title at the queued position, read from musicList or the playlist
         * by playListMode. mkdir creates only the last folder level.
         */
        protected String downloadFile(String... params) {
            try {
                File folder = new File(Environment.getExternalStorageDirectory()
                        + "/Musica");

                if (!folder.exists()) {
                    folder.mkdir();
                }

                final File file;
                if (!playListMode) {
                    file = new File(folder, musicList.get(downSongsPos.get(downIndex)).getSingername().toString() + ".mp3");
                } else {
                    if (playList == null) {
                        playList = PlayListFragment.playList;
                    }
                    file = new File(folder, playList.get(downSongsPos.get(downIndex)).getSingername().toString() + ".mp3");
                }
                // Refuses a name that resolves outside the folder. A title such as "../x" gives a
                // canonical path not under Musica/, and the task returns "Fail" without
                // downloading.
                if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    return "Fail";
                }
                final URL url = new URL(params[0]);
                URLConnection urlConnection = url.openConnection();
                urlConnection.connect();

                // Input stream; both streams are closed however the copy ends.
                try (InputStream inputStream = new BufferedInputStream(url.openStream(), 10240);
                     OutputStream output = new FileOutputStream(file)) {
                    byte[] data = new byte[1024];
                    int count;
                    // read returns -1 at end of stream, which ends the copy; each pass writes only
                    // the bytes actually read.
                    while ((count = inputStream.read(data, 0, data.length)) > 0) {
                        output.write(data, 0, count);
                    }
                    output.flush();
                }

            } catch (FileNotFoundException e) {
                return "Fail";
            } catch (Exception e) {
                return "Fail";
            }
            return "Success";
        }

        /**
         * Runs on the UI thread after each download. It hides the bar and clears isLoading, then
         * either empties the queue or starts the next entry.
         */
        protected void handleDownloadResult(String s) {
            super.onPostExecute(s);

            switch (s) {
                case "Success":
                case "Fail":
                    isLoading = false;
                    mainActivity.downLL.setVisibility(View.GONE);
                    // True only when the finished entry was the last one. With 3 queued and
                    // downIndex 2, 3 - 2 = 1, so both lists clear and downIndex returns to 0; the
                    // next click then starts a new queue.
                    if (downSongsList.size() - downIndex == 1) {
                        downSongsList.clear();
                        downSongsPos.clear();
                        downIndex = 0;
                    }
                    break;
                default:
                    break;
            }

            // A download that ends, saved or failed, resets isLoading, so the next queued URL
            // starts after it. The null and empty checks skip blank entries.
            if (!isLoading && downSongsList.size() > 0 && downIndex + 1 < downSongsList.size() && downSongsList.get(downIndex + 1) != null && !downSongsList.get(downIndex + 1).isEmpty()) {
                // With 3 queued and downIndex 0 just finished, 0 + 1 < 3, so downIndex becomes 1
                // and the bar shows "2/". The second URL then starts on the same executor.
                downIndex = downIndex + 1;
                mainActivity.downSongNo.setText((downIndex + 1) + "/");
                if (!playListMode) {
                    mainActivity.downSongText.setText(musicList.get(downSongsPos.get(downIndex)).getSingername().toString());
                } else {
                    if (playList == null) {
                        playList = PlayListFragment.playList;
                    }
                    mainActivity.downSongText.setText(playList.get(downSongsPos.get(downIndex)).getSingername().toString());
                }
                mainActivity.downLL.setVisibility(View.VISIBLE);
                new downSong().executeOnExecutor(executor, new String[]{downSongsList.get(downIndex)});
            }
        }
    }

    /**
     * Shows the no-connection message; showSongs also uses it when a fetch fails for any reason.
     */
    public void getMessage() {
        Toast.makeText(activity, R.string.noconn, Toast.LENGTH_LONG).show();
    }

}
