/*
 * Plain data holder for one song, filled either through the four-argument constructor, as
 * SongsManager does for saved files, or field by field through the no-argument constructor and
 * setters. The playing flag is separate from the four strings and changes only through setPlaying.
 */
package com.brivobex.free.mp3.music.download.model;

/**
 * One song: its title, download link, listen link, share link and whether it is the one playing.
 */
public class Music {
    private String singername;
    private String link;
    private String listenLink;
    private String shareLink;
    /**
     * Starts false in both constructors, since neither one sets it.
     */
    private boolean playing;

    public Music() {
    }

    public Music(String singername, String link, String listenLink, String shareLink) {
        this.singername = singername;
        this.link = link;
        this.listenLink = listenLink;
        this.shareLink = shareLink;
    }

    public String getSingername() {
        return singername;
    }

    public void setSingername(String singername) {
        this.singername = singername;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getListenLink() {
        return listenLink;
    }

    public void setListenLink(String listenLink) {
        this.listenLink = listenLink;
    }

    public String getShareLink() {
        return shareLink;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
