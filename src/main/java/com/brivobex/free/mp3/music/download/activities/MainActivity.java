/*
 * Runs a streaming music player with three track lists in tabs, a download button, fallback ad
 * banners and rate-limited interstitials. onCreate binds the views into static fields, loads a
 * remote config cached once per day and opens the search tab. The button handlers and the tab
 * listener drive playback through playSong, the next and prev methods and listenMusic. listenMusic
 * replaces the shared MediaPlayer and starts a 100 ms tick on the static handler. Track positions
 * live in static fields, so they outlive a recreated activity and other classes can read them.
 * show() spaces out interstitials using a last-shown time and a frequency kept in preferences.
 */
package com.brivobex.free.mp3.music.download.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.brivobex.free.mp3.music.download.R;
import com.brivobex.free.mp3.music.download.animation.MyBounceInterpolator;
import com.brivobex.free.mp3.music.download.fragments.PlayListFragment;
import com.brivobex.free.mp3.music.download.fragments.SavedFragment;
import com.brivobex.free.mp3.music.download.fragments.SearchListFragment;
import com.brivobex.free.mp3.music.download.model.Music;
import com.brivobex.free.mp3.music.download.utils.AdUtil;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {

    /**
     * Dialog id handled by onCreateDialog; any other id gets no dialog.
     */
    public static final int progress_bar_type = 0;
    /**
     * Request code sent with the write-storage permission request.
     */
    public static final int PERMISSION_REQUEST_CODE = 200;
    /**
     * listenLink is the stream URL that playSong passes to listenMusic when isListen is set.
     */
    public static String listenLink, searchValue;
    /**
     * songPos indexes the list now playing. The other three are checked for a value above -1 to
     * tell which list the track came from, and next and prev shift each one that is set in step
     * with songPos.
     */
    public static int songPosSearch, songPosPlay, songPosSave, songPos;
    /**
     * isListen makes the next playSong start listenLink as a new track instead of toggling pause.
     * isPlay and isSaved pick which list listenMusic refreshes. isPlayList and isSavedList pick
     * which list next and prev walk.
     */
    public static boolean isListen, isPlayList, isSavedList, isPlay, isSaved, isFirst = true;
    public static List<Music> musicList, playList, savedList;
    /**
     * Allocated by onCreate only while oneTimeOnly is 0, so a recreated activity keeps the same
     * lists.
     */
    public static List<TextView> clickedRowSearch, clickedRowPlay, clickedRowSave;
    public static ImageButton downBtn;
    BottomNavigationView bottomNavigation;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    SearchListFragment searchFragment;
    PlayListFragment playListFragment;
    SavedFragment savedFragment;
    private AdView adView;
    private com.google.android.gms.ads.AdView mAdView;
    private Banner startAppBanner;
    private static Activity mActivity;
    /**
     * Set to 1 after the first allocation so the row lists are not replaced.
     */
    private static int oneTimeOnly = 0;
    /**
     * Set true when playback starts or resumes and false after a pause; onResume reads it to
     * restore the pause icon.
     */
    private static boolean isPause;
    /**
     * These static views are rebound on every onCreate, so static methods reach the current
     * screen's widgets.
     */
    static ImageButton playSongButton, nextSongButton, prevSongButton;
    static TextView songNameText, songDurationText;
    static SeekBar seekBar;
    /**
     * Both in milliseconds. finalTime holds the full duration after listenMusic, but the remaining
     * time once the tick runs.
     */
    private double startTime = 0;
    private double finalTime = 0;
    /**
     * Full duration of the current track, static so onResume can restore the seek bar maximum on a
     * new instance.
     */
    private static double finalTimeTemp;
    // Shared by every instance, so a new track or a destroyed screen can stop whichever tick runs.
    private static Handler myHandler = new Handler(Looper.getMainLooper());
    public static LinearLayout downLL;
    public static TextView downSongText, downSongNo, downSongSize;
    static Drawable playIcon, pauseIcon;
    static MediaPlayer mediaPlayer;
    /**
     * Track label saved on pause and on each step, written back to the label in onResume.
     */
    private static String tempName;
    static ProgressDialog progressDialog;
    static Dialog customDialog;
    static ProgressBar dialogProgressBar;
    /**
     * advTimesharedPref and sharedPref come from the same getPreferences file, so keys written
     * through either editor are visible through both. The 'time' key holds the last interstitial
     * in epoch seconds.
     */
    public static SharedPreferences advTimesharedPref;
    /**
     * Stops the first search-tab selection in onCreate from showing an interstitial; show() clears
     * it.
     */
    private static boolean isFirstTime = true;
    public static SharedPreferences.Editor advTimeeditor;
    public static SharedPreferences sharedPref;
    public static SharedPreferences.Editor firebaseeditor;
    Date date;
    /**
     * Day stamp from the ddMMyy pattern parsed as an int, so a leading zero is dropped. It is only
     * compared for equality with the stored 'today', so the config is fetched once per calendar
     * day.
     */
    int today;


    /**
     * Returns true below Android 6.0, where storage permission comes at install time: result stays
     * 0, which equals PERMISSION_GRANTED. Also returns true while mActivity is unset.
     */
    public boolean checkPermission(Context context) {
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mActivity != null) {
                result = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Static so it can be called without an instance; it needs the mActivity set in onCreate.
     */
    public static void requestPermission() {
        ActivityCompat.requestPermissions(mActivity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                PERMISSION_REQUEST_CODE);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        StartAppAd.disableSplash();
        // The preference handles and their editors are static so show() can use them; they must be
        // set before show() first runs.
        sharedPref = getPreferences(Context.MODE_PRIVATE);
        advTimesharedPref = getPreferences(Context.MODE_PRIVATE);
        firebaseeditor = sharedPref.edit();
        advTimeeditor = advTimesharedPref.edit();
        setContentView(R.layout.activity_main);
        mActivity = this;
        // The request is asynchronous; onCreate carries on whether or not the user grants it.
        boolean permissionGranted = checkPermission(mActivity);
        if (!permissionGranted) {
            requestPermission();
        }
        DateFormat dateFormat = new SimpleDateFormat("ddMMyy");
        date = new Date();
        today = Integer.parseInt(dateFormat.format(date));
        nextSongButton = findViewById(R.id.nextSongBtn);
        prevSongButton = findViewById(R.id.prvSongBtn);
        downBtn = findViewById(R.id.downBtn);
        songNameText = findViewById(R.id.songName);
        playSongButton = findViewById(R.id.playSongBtn);
        seekBar = findViewById(R.id.seekBar);
        songDurationText = findViewById(R.id.songDuration);
        downLL = findViewById(R.id.downLL);
        downSongText = findViewById(R.id.downSongText);
        downSongNo = findViewById(R.id.downSongNo);
        downSongSize = findViewById(R.id.downSongSize);
        // Shows the download button from the cached config before any remote answer arrives.
        if (sharedPref.getBoolean("button", false)) {
            downBtn.setVisibility(View.VISIBLE);
        }
        // A new day fetches the remote config, which then sets up the banners itself. On the same
        // day the cached adv flag is reused.
        if (sharedPref.getInt("today", 0) != today) {
            setFire();
        } else if (sharedPref.getBoolean("adv", false)) {
            setAdvs();
        }
        new FlurryAgent.Builder().withLogEnabled(true).withCaptureUncaughtExceptions(true)
                .withContinueSessionMillis(10000)
                .withListener(new FlurryAgentListener() {

                    @Override
                    public void onSessionStarted() {
                    }
                }).build(this, "YOUR_FLURRY_API_KEY");
        if (oneTimeOnly == 0) {
            clickedRowSearch = new ArrayList<>();
            clickedRowPlay = new ArrayList<>();
            clickedRowSave = new ArrayList<>();
            oneTimeOnly = 1;
        }
        // Fresh fragments for this instance; listenMusic later swaps in new instances when it
        // refreshes a list.
        searchFragment = new SearchListFragment();
        playListFragment = new PlayListFragment();
        savedFragment = new SavedFragment();
        playIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_play_arrow, null);
        pauseIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_pause, null);
        bottomNavigation = findViewById(R.id.navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Selecting the search tab runs the navigation listener now, which places the search
        // fragment. isFirstTime is still true here, so no interstitial shows.
        bottomNavigation.setSelectedItemId(R.id.navigation_search);
        final Animation playAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);
        final Animation prvAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);
        final Animation nextAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);
        final Animation downAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);
        final MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
        // Builds the download dialog before any handler can need it.
        createDialog();
        // Takes the link for the current track from the search results when songPosSearch is set,
        // and otherwise from the playlist fragment. It passes the link to the search fragment's
        // download routine with a flag saying which list it came from. Does nothing while the
        // track label is empty.
        downBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downAnim.setInterpolator(interpolator);
                downBtn.startAnimation(downAnim);
                if (searchFragment != null) {
                    show();
                    if (songNameText != null && songNameText.getText() != null && !songNameText.getText().equals("")) {
                        if (songPosSearch > -1) {
                            if (musicList != null && musicList.size() > 0 && musicList.get(songPos).getLink() != null) {
                                searchFragment.clickDownSong(songPos, musicList.get(songPos).getLink(), false);
                            }
                        } else if (songPosPlay > -1) {
                            if (playListFragment.playList != null) {
                                searchFragment.clickDownSong(songPos, playListFragment.playList.get(songPos).getLink(), true);
                            }
                        } else {
                            if (musicList != null) {
                                searchFragment.clickDownSong(songPos, musicList.get(songPos).getLink(), false);
                            }
                        }
                    }
                }
            }
        });
        // Steps forward through the list named by isPlayList or isSavedList, or else the search
        // results. Nothing happens until a track label is shown.
        nextSongButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextAnim.setInterpolator(interpolator);
                nextSongButton.startAnimation(nextAnim);
                if (songNameText != null && songNameText.getText() != null &&
                        !songNameText.getText().equals("")) {
                    if (isPlayList) {
                        nextSongPlay();
                    } else if (isSavedList) {
                        nextSongSavedPlay();
                    } else if (musicList != null && musicList.size() > 0) {
                        nextSong();
                    }
                }
            }
        });

        // Same dispatch as the next button, one position back.
        prevSongButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prvAnim.setInterpolator(interpolator);
                prevSongButton.startAnimation(prvAnim);
                if (songNameText != null && songNameText.getText() != null &&
                        !songNameText.getText().equals("")) {
                    if (isPlayList) {
                        prevSongList();
                    } else if (isSavedList) {
                        prevSongSavedList();
                    } else if (musicList != null && musicList.size() > 0) {
                        prevSong();
                    }
                }
            }
        });


        // Passes the current musicList back in, so playSong keeps the same list. It either starts
        // listenLink when isListen is set or toggles pause.
        playSongButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playAnim.setInterpolator(interpolator);
                playSongButton.startAnimation(playAnim);
                playSong(musicList);

            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the player. Progress set by the tick arrives with fromUser
                // false, so it doesn't seek back. Progress is in milliseconds, because the maximum
                // is the duration.
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Hex MD5 of s in the platform default charset. Each byte is masked to 0-255 and padded to two
     * digits, so a byte of 10 gives '0a' and -1 gives 'ff', making 32 characters in all. Returns
     * an empty string if MD5 is unavailable.
     */
    public static final String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
        }
        return "";
    }

    /**
     * Builds a chain of banners. The first network's banner goes into banner_container. If it
     * errors, the layout's Google banner loads, and if that fails, the StartApp banner, added
     * hidden, is shown. Whichever loads hides the fallback behind it.
     */
    private void setAdvs() {
        final String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // The test device id is the uppercase hex MD5 of ANDROID_ID.
        final String deviceId = md5(android_id).toUpperCase();
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(deviceId)
                .build();

        LinearLayout adContainer = findViewById(R.id.banner_container);
        // A later config change sets the banners up again, so the earlier ones go first.
        if (adView != null) {
            adView.destroy();
            adContainer.removeView(adView);
            adContainer.removeView(startAppBanner);
        }
        adView = new AdView(this, "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        mAdView = findViewById(R.id.adView);
        if (!adView.isShown()) {
            adView.loadAd();
        }
        adContainer.addView(adView);
        startAppBanner = new Banner(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Added hidden; only a Google banner load failure shows it.
        startAppBanner.hideBanner();
        adContainer.addView(startAppBanner, params);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Falls back to the Google banner declared in the layout.
                if (mAdView != null) {
                    mAdView.loadAd(new AdRequest.Builder().build());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // When the first banner loads while the Google banner is on screen, the Google and
                // StartApp banners are both hidden.
                if (mAdView.isShown()) {
                    mAdView.setVisibility(View.GONE);
                    startAppBanner.hideBanner();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (startAppBanner != null) {
                    startAppBanner.showBanner();
                }
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {
                // Google banner becomes visible and the StartApp fallback is hidden again.
                mAdView.setVisibility(View.VISIBLE);
                startAppBanner.hideBanner();
            }
        });


    }

    /**
     * Listens on the 'config' node with a listener that stays attached, so each later change to
     * that node repeats the update. Values go through commit, which is synchronous, before they
     * are read back, so the ad and button checks below see the new values.
     */
    private void setFire() {
        final FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference myRef = firebaseDatabase.getReference().child("config");
        myRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final int freq = dataSnapshot.child("freq").getValue(Integer.class);
                final boolean button = dataSnapshot.child("button").getValue(Boolean.class);
                final Boolean adv = dataSnapshot.child("adv").getValue(Boolean.class);
                final Boolean release = dataSnapshot.child("release").getValue(Boolean.class);
                firebaseeditor.putInt("freq", freq);
                firebaseeditor.putBoolean("button", button);
                firebaseeditor.putBoolean("adv", adv);
                firebaseeditor.putBoolean("release", release);
                // Stores today's stamp so onCreate skips the fetch for the rest of the day.
                firebaseeditor.putInt("today", today);
                firebaseeditor.commit();
                if (sharedPref.getBoolean("adv", false)) {
                    setAdvs();
                }
                if (sharedPref.getBoolean("button", false)) {
                    downBtn.setVisibility(View.VISIBLE);
                } else {
                    downBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the first network's banner before the activity goes.
        if (adView != null) {
            adView.destroy();
        }
        // The tick stops with the screen; onResume starts it again for a screen made anew.
        myHandler.removeCallbacksAndMessages(null);
        // Uses the application context through mActivity, so mActivity must still be set here.
        AdUtil.getInstance().destroy(mActivity.getApplicationContext());
        super.onDestroy();
    }

    /**
     * Stops the running tick, releases the previous player and creates a new one for link,
     * prepared synchronously, so this call blocks until the stream is ready. A stream that can't
     * be opened leaves no player. The list that gets refreshed depends on isPlay and isSaved.
     */
    public void listenMusic(String link) {
        myHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(link);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        // Each branch builds a new fragment instance, refreshes it and keeps it in the field that
        // the tabs show next.
        if (isPlay) {
            playListFragment = new PlayListFragment();
            playListFragment.refreshList();
        } else if (isSaved) {
            savedFragment = new SavedFragment();
            savedFragment.refreshList();
        } else {
            searchFragment = new SearchListFragment();
            searchFragment.refreshList();
        }
        // May show an interstitial before playback starts.
        show();
        mediaPlayer.start();
        finalTime = mediaPlayer.getDuration();
        finalTimeTemp = mediaPlayer.getDuration();
        startTime = mediaPlayer.getCurrentPosition();
        // The seek bar range is the track length in milliseconds.
        seekBar.setMax((int) finalTime);
        // Formats mm : ss from the duration. For example, 215000 ms gives 3 minutes and 215 - 180
        // = 35 seconds, shown as '03 : 35'. Minutes are not capped, so 75 minutes shows '75'.
        long minute = TimeUnit.MILLISECONDS.toMinutes((long) finalTime);
        String minStr = "";
        String secStr = "";
        if (minute < 10) {
            minStr = "0" + minute;
        } else {
            minStr = String.valueOf(minute);
        }
        long second = (TimeUnit.MILLISECONDS.toSeconds((long) finalTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime)));
        if (second < 10) {
            secStr = "0" + second;
        } else {
            secStr = String.valueOf(second);
        }
        songDurationText.setText(minStr + " : " + secStr);
        seekBar.setProgress((int) startTime);
        // The first tick runs after 100 ms and keeps itself going from then on.
        myHandler.postDelayed(UpdateSongTime, 100);

    }

    /**
     * With isListen set, starts listenLink as a new track. Each per-list position above -1 in turn
     * sets the label and songPos, so if several are set the last one checked wins. Otherwise
     * toggles pause on the existing player. With no player and isListen clear, nothing happens.
     */
    public void playSong(List<Music> textViewList) {
        musicList = textViewList;
        if (isListen) {
            // Stops the old player; listenMusic releases it next.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            playSongButton.setBackgroundResource(R.drawable.ic_pause);
            if (songPosSearch > -1) {
                isPlay = false;
                songNameText.setText(musicList.get(songPosSearch).getSingername());
                if (sharedPref.getBoolean("button", false)) {
                    if (songNameText != null && (songNameText.getText().toString() != null
                            || songNameText.getText().toString().equals(""))) {
                        downBtn.setVisibility(View.VISIBLE);
                    }
                }
                songPos = songPosSearch;
            }

            if (songPosPlay > -1) {
                isPlay = true;
                songNameText.setText(musicList.get(songPosPlay).getSingername());
                if (sharedPref.getBoolean("button", false)) {
                    if (songNameText != null && (songNameText.getText().toString() != null
                            || songNameText.getText().toString().equals(""))) {
                        downBtn.setVisibility(View.VISIBLE);
                    }
                }
                songPos = songPosPlay;
            }
            // A saved track hides the download button.
            if (songPosSave > -1) {
                isPlay = false;
                songNameText.setText(musicList.get(songPosSave).getSingername());
                downBtn.setVisibility(View.GONE);
                songPos = songPosSave;

            }
            listenMusic(listenLink);
            // Cleared after listenMusic returns, so the next press toggles pause instead of
            // restarting the track.
            isListen = false;

        } else if (mediaPlayer != null) {
            // Pauses when playing, otherwise resumes. isPause records false after a pause and true
            // after a resume.
            if (mediaPlayer.isPlaying()) {
                show();
                mediaPlayer.pause();
                isPause = false;
                playSongButton.setBackgroundResource(R.drawable.ic_play_arrow);

            } else {
                show();
                mediaPlayer.start();
                isPause = true;
                playSongButton.setBackgroundResource(R.drawable.ic_pause);
            }
        }
    }

    /**
     * Moves to songPos + 1 in musicList when that entry exists and has a listen link. With 4
     * tracks and songPos 2 it plays index 3; at songPos 3 nothing happens. Each per-list position
     * that is set moves along. Here songPos advances after listenMusic returns.
     */
    public void nextSong() {
        if (songPos > -1 && musicList != null && musicList.size() > songPos + 1 && musicList.get(songPos + 1) != null && musicList.get(songPos + 1).getListenLink() != null) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            songNameText.setText(musicList.get(songPos + 1).getSingername());
            tempName = songNameText.getText().toString();
            if (songPosSearch > -1) {
                songPosSearch++;
            }
            if (songPosPlay > -1) {
                songPosPlay++;
            }
            if (songPosSave > -1) {
                songPosSave++;
            }
            listenMusic(musicList.get(songPos + 1).getListenLink());
            songPos = songPos + 1;
            playSongButton.setBackgroundResource(R.drawable.ic_pause);
            isPause = true;
            isListen = false;
        }
    }

    public void nextSongPlay() {
        // The playlist fragment's list is read fresh on every call.
        playList = playListFragment.playList;
        // A deletion before the current track shifts the later entries down by one, so songPos
        // moves back first. The flag is cleared so the shift happens once.
        if (playListFragment.isDeletePrev) {
            songPos = songPos - 1;
            playListFragment.isDeletePrev = false;
        }
        if (songPos > -1 && playList != null && playList.size() > songPos + 1 && playList.get(songPos + 1) != null && playList.get(songPos + 1).getListenLink() != null) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            songNameText.setText(playList.get(songPos + 1).getSingername());
            tempName = songNameText.getText().toString();
            if (songPosSearch > -1) {
                songPosSearch++;
            }
            if (songPosPlay > -1) {
                songPosPlay++;
            }
            if (songPosSave > -1) {
                songPosSave++;
            }
            // Clears every playing flag so that only the new entry is marked.
            for (int i = 0; i < playList.size(); i++) {
                playList.get(i).setPlaying(false);
            }
            songPos++;
            playList.get(songPos).setPlaying(true);
            listenMusic(playList.get(songPos).getListenLink());
            playSongButton.setBackgroundResource(R.drawable.ic_pause);
            isPause = true;
            isListen = false;

        }

    }


    /**
     * Same forward step over the saved fragment's list, without playing flags.
     */
    public void nextSongSavedPlay() {
        savedList = savedFragment.playList;
        if (savedList != null && songPos > -1 && savedList != null && savedList.size() > songPos + 1
                && savedList.get(songPos + 1) != null && savedList.get(songPos + 1).getListenLink() != null) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            songNameText.setText(savedList.get(songPos + 1).getSingername());
            tempName = songNameText.getText().toString();
            if (songPosSearch > -1) {
                songPosSearch++;
            }
            if (songPosPlay > -1) {
                songPosPlay++;
            }
            if (songPosSave > -1) {
                songPosSave++;
            }

            songPos++;
            listenMusic(savedList.get(songPos).getListenLink());
            playSongButton.setBackgroundResource(R.drawable.ic_pause);
            isPause = true;
            isListen = false;
        }
    }

    /**
     * Steps back to songPos - 1 and needs songPos above 0, so the first track has nothing before
     * it. The per-list positions drop only while above 0, so they stop at 0 and unset ones stay
     * -1.
     */
    public void prevSong() {
        if (songPos > 0 && musicList.get(songPos - 1) != null && musicList.get(songPos - 1).getListenLink() != null) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            songNameText.setText(musicList.get(songPos - 1).getSingername());
            tempName = songNameText.getText().toString();
            if (songPosSearch > 0) {
                songPosSearch--;
            }
            if (songPosPlay > 0) {
                songPosPlay--;
            }
            if (songPosSave > 0) {
                songPosSave--;
            }
            songPos--;
            listenMusic(musicList.get(songPos).getListenLink());
            playSongButton.setBackgroundDrawable(pauseIcon);
            isPause = true;
            isListen = false;
        }
    }

    /**
     * Backward step over the playlist fragment's list, moving the playing flag to the new entry as
     * nextSongPlay does.
     */
    public void prevSongList() {
        playList = playListFragment.playList;
        if (playList != null && songPos > 0 && playList.get(songPos - 1) != null && playList.get(songPos - 1).getListenLink() != null) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            songNameText.setText(playList.get(songPos - 1).getSingername());
            tempName = songNameText.getText().toString();
            if (songPosSearch > 0) {
                songPosSearch--;
            }
            if (songPosPlay > 0) {
                songPosPlay--;
            }
            if (songPosSave > 0) {
                songPosSave--;
            }

            for (int i = 0; i < playList.size(); i++) {
                playList.get(i).setPlaying(false);
            }
            songPos--;
            playList.get(songPos).setPlaying(true);
            listenMusic(playList.get(songPos).getListenLink());
            playSongButton.setBackgroundDrawable(pauseIcon);
            isListen = false;
        }
    }

    /**
     * Backward step over the saved fragment's list.
     */
    public void prevSongSavedList() {
        savedList = savedFragment.playList;
        if (savedList != null && songPos > 0 && savedList != null && savedList.get(songPos - 1) != null && savedList.get(songPos - 1).getListenLink() != null) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            songNameText.setText(savedList.get(songPos - 1).getSingername());
            tempName = songNameText.getText().toString();
            if (songPosSearch > 0) {
                songPosSearch--;
            }
            if (songPosPlay > 0) {
                songPosPlay--;
            }
            if (songPosSave > 0) {
                songPosSave--;
            }

            songPos--;
            listenMusic(savedList.get(songPos).getListenLink());
            playSongButton.setBackgroundDrawable(pauseIcon);
            isListen = false;
        }

    }


    /**
     * Puts the chosen tab's fragment in the content area and sets isPlay and isSaved, which decide
     * which list listenMusic refreshes. Returning true marks the item as selected; an unknown id
     * returns false.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            fragmentManager = getFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            switch (item.getItemId()) {
                case R.id.navigation_search:
                    isPlay = false;
                    isSaved = false;
                    if (!isFirstTime) {
                        show();
                    }
                    // Search results restart from page 1 each time the tab opens.
                    searchFragment.pageNumber = 1;
                    fragmentTransaction.replace(R.id.content, searchFragment);
                    fragmentTransaction.commit();
                    return true;
                case R.id.navigation_playlist:
                    isPlay = true;
                    isSaved = false;
                    show();
                    fragmentTransaction.replace(R.id.content, playListFragment);
                    fragmentTransaction.commit();
                    return true;
                case R.id.navigation_saved:
                    isPlay = false;
                    isSaved = true;
                    show();
                    fragmentTransaction.replace(R.id.content, savedFragment);
                    fragmentTransaction.commit();
                    return true;
            }
            return false;
        }
    };
    /**
     * Runs every 100 ms. It shows the remaining time, not the elapsed time, and re-posts itself
     * before any track change, which stops it and starts one anew.
     */
    private Runnable UpdateSongTime = new Runnable() {


        public void run() {
            // Reads mediaPlayer on every run. listenMusic and onResume post a tick only after a
            // player exists.
            startTime = mediaPlayer.getCurrentPosition();
            // Remaining time: a duration of 215000 and a position of 200500 leave 14500 ms, shown
            // as '00 : 14'.
            finalTime = mediaPlayer.getDuration() - startTime;
            long minute = TimeUnit.MILLISECONDS.toMinutes((long) finalTime);
            String minStr = "";
            String secStr = "";
            if (minute < 10) {
                minStr = "0" + minute;
            } else {
                minStr = String.valueOf(minute);
            }
            long second = (TimeUnit.MILLISECONDS.toSeconds((long) finalTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime)));
            if (second < 10) {
                secStr = "0" + second;
            } else {
                secStr = String.valueOf(second);
            }
            songDurationText.setText(minStr + " : " + secStr);
            seekBar.setProgress((int) startTime);
            myHandler.postDelayed(this, 100);
            // Both parts read '00' once less than a second remains, because the conversions
            // truncate. The list named by isPlayList or isSavedList then advances, or the search
            // results by default. At the last track the advance does nothing, and this check
            // repeats on every tick.
            if (minStr.equals("00") && secStr.equals("00")) {
                if (isPlayList) {
                    nextSongPlay();
                } else if (isSavedList) {
                    nextSongSavedPlay();
                } else {
                    nextSong();
                }
            }
        }
    };

    /**
     * Static so code without this activity's instance can show or hide the download strip; it
     * writes to the views bound in the latest onCreate.
     */
    public static void setDownLL(String singerName, boolean isDown) {
        downSongText.setText(singerName);
        downLL.setVisibility(isDown ? View.VISIBLE : View.GONE);
    }

    /**
     * The dialog and its determinate 0-100 bar go into static fields, so progress can be set
     * without a reference to this activity.
     */
    public void createDialog() {
        customDialog = new Dialog(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custom_dialog, null);
        customDialog.setContentView(dialogView);
        dialogProgressBar = dialogView.findViewById(R.id.progressBar);
        dialogProgressBar.setIndeterminate(false);
        dialogProgressBar.setMax(100);
        customDialog.setTitle(R.string.app_name);
    }

    /**
     * Answers showDialog for progress_bar_type with a horizontal 0-100 progress dialog that can't
     * be cancelled and that it shows itself. Any other id gets null.
     */
    @SuppressWarnings("deprecation")
    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case progress_bar_type:
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getApplication().
                        getString(R.string.down_prog));
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();
                return progressDialog;
            default:
                return null;
        }
    }

    /**
     * Shows an interstitial when the adv flag is on and enough seconds have passed since the last
     * one. With no stored time it shows at once; otherwise the gap must reach freq (default 30)
     * plus a random 0-23. With freq 30 and random 10 the gap must be 40: last 1000 and now 1045
     * give 45, so it shows and stores 1045.
     */
    public static void show() {
        AdUtil instance = AdUtil.getInstance();
        Random rand = new Random();
        int random = rand.nextInt(24);
        isFirstTime = false;
        Date dnow = Calendar.getInstance().getTime();
        // Epoch seconds cast to int.
        final int now = (int) (dnow.getTime() / 1000L);
        if (advTimesharedPref.getInt("time", 0) == 0) {
            if (sharedPref.getBoolean("adv", false)) {
                instance.showInterstitialAdvertising(mActivity.getApplicationContext());
                advTimeeditor.putInt("time", now);
                advTimeeditor.commit();
            }
        } else {
            final int last = advTimesharedPref.getInt("time", now);
            // Taken as an absolute value, so a stored time later than now also counts as a gap.
            int dif = Math.abs(last - now);
            if (dif >= sharedPref.getInt("freq", 30) + random) {
                if (sharedPref.getBoolean("adv", false)) {
                    instance.showInterstitialAdvertising(mActivity.getApplicationContext());
                    advTimeeditor.putInt("time", now);
                    advTimeeditor.commit();
                }
            }
        }

    }

    /**
     * Calls super first, then may show an interstitial and finishes the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        show();
        this.finish();
    }

    @Override
    protected void onPause() {
        // Saves the label so onResume can put it back.
        tempName = songNameText.getText().toString();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Restores state kept in static fields after a pause or on a new instance, and may show an
        // interstitial first.
        show();
        if (songDurationText != null && songDurationText.getText() != null) {
            if (isPause) {
                playSongButton.setBackgroundResource(R.drawable.ic_pause);
            }
        }
        // Lets the saved tab reload its contents on return.
        if (savedFragment != null) {
            savedFragment.refreshFragment();
        }
        // With the download option on and an empty label, the button shows when a search or
        // playlist position is set.
        if (sharedPref.getBoolean("button", false)) {
            if (songNameText != null && songNameText.getText().toString() != null
                    && songNameText.getText().toString().equals("")) {
                if (songPosPlay > -1 || songPosSearch > -1) {
                    downBtn.setVisibility(View.VISIBLE);
                }
            }
        }
        songNameText.setText(tempName);
        // Restarts the tick only when a player exists, removing any pending post first so two
        // ticks never run.
        if (mediaPlayer != null) {
            myHandler.removeCallbacksAndMessages(null);
            myHandler.post(UpdateSongTime);
        }
        // Restores the seek bar range from the static duration, which is zero before any track has
        // played.
        seekBar.setMax((int) finalTimeTemp);
        super.onResume();
    }


}
