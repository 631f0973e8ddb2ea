package com.mibetia.magic.puzzle.bean;

import java.io.Serializable;

/**
 * Serializable, so it can travel as an Intent extra. VideoActivityDialog reads all three fields:
 * title, video URL and cover image URL.
 */
public class JZVideoBean implements Serializable {
    private String title;
    private String videoUrl;
    /**
     * Optional: a null or empty value makes VideoActivityDialog show its default poster.
     */
    private String videoImg;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoImg() {
        return videoImg;
    }

    public void setVideoImg(String videoImg) {
        this.videoImg = videoImg;
    }
}
