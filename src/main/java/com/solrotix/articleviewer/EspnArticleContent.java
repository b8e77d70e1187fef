/*
 * Holds the data for one article view as public fields that the caller sets directly before
 * handing the object over.
 */
package com.solrotix.articleviewer;

import android.widget.ImageView;

import java.io.Serializable;

/**
 * Everything EspnArticleViewerFragment shows for one article. It travels in the fragment's
 * arguments and saved state, so every field must stay Serializable. A null field means "not
 * present": the fragment hides the matching view or falls back to its default.
 */
public class EspnArticleContent implements Serializable {

    /**
     * Kept fixed so serialized instances stay readable while fields keep compatible types.
     */
    private static final long serialVersionUID = 1L;

    public String articleId;
    public String headline;
    public String authoredBy;
    public String source;
    public String photoCaption;
    public String photoCredit;
    public String lastUpdated;
    public String storyImageUrl;
    public String storyVideoUrl;
    /**
     * When set, the page at this URL is shown as is instead of the native header and HTML body.
     */
    public String storyDeepLinkUrl;
    public String storyHtml;
    /**
     * Optional wrappers around storyHtml. Each side falls back to its string resource on its own.
     */
    public String storyHtmlTemplateStart;
    public String stortHtmlTemplateEnd;

    /**
     * Aspect ratio of the top image; null means 16:9.
     */
    public Integer widthRatio;
    /**
     * Read together with widthRatio: 16 and 9 make the top image 9/16 as tall as it is wide.
     */
    public Integer heightRatio;
    /**
     * Scale type of the top image; null means FIT_CENTER.
     */
    public ImageView.ScaleType scaleType;
    /**
     * Colour painted behind the loaded page; the fragment fills it in with its default when null.
     */
    public Integer pageBackground;
}
