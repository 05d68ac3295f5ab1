/*
 * Builds the saved-songs list from a single scan of one directory on every call. No subfolders are
 * read and nothing is cached, so the list always matches the folder as it is now.
 */
package com.brivobex.free.mp3.music.download.utils;

import com.brivobex.free.mp3.music.download.model.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the saved songs of a folder: every .mp3 file becomes a Music whose title is the file name
 * without .mp3 and whose listen link is the file's path.
 */
public class SongsManager {

    public List<Music> getPlayList(String folder) {
        List<Music> songs = new ArrayList<>();
        // listFiles returns null when the folder is missing or is not a directory, which gives an
        // empty list instead of an exception.
        File[] files = new File(folder).listFiles();
        if (files != null) {
            // File compares by path, so within one folder this is file name order.
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName();
                // The suffix check is case-sensitive, so song.MP3 is skipped, and directories
                // whose names end in .mp3 are skipped too.
                if (file.isFile() && name.endsWith(".mp3")) {
                    // Drops exactly four characters, e.g. "Rainy Day Waltz.mp3" becomes "Rainy Day
                    // Waltz".
                    String title = name.substring(0, name.length() - ".mp3".length());
                    songs.add(new Music(title, file.getPath(), file.getPath(), file.getPath()));
                }
            }
        }
        return songs;
    }
}
