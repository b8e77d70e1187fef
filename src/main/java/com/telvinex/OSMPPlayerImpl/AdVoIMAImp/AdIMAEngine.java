/*
 * Plays IMA SDK ads around content on the OSMP player. init creates the SDK factory and ads loader
 * and wraps the base player in a VOIMAPlayerWithAdPlayback that holds the content URL. open sends
 * an async ad request built from the tag URL and the wrapper's ad player, ad UI container and
 * content progress provider. When the loader delivers an AdsManager, its event listener starts ads
 * on LOADED and switches the shared player between ad and content on the SDK's pause and resume
 * requests; resumeContent is also the fallback on playback errors. init must run before open,
 * because open uses the loader, factory and wrapper that init creates.
 */
package com.telvinex.OSMPPlayerImpl.AdVoIMAImp;

import android.content.Context;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent.AdErrorListener;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayerImpl.AdCustomerEngine;
import com.telvinex.OSMPUtils.voLog;

import java.util.List;

public class AdIMAEngine extends AdCustomerEngine {

    private static final String TAG = "@@@AdIMAEngine";

    /**
     * A new container is made on every ad request and bound to the wrapper's ad player and UI
     * container.
     */
    private AdDisplayContainer mAdDisplayContainer = null;
    private AdsLoader mAdsLoader = null;
    /**
     * Set only when the loader delivers a result, and cleared after all ads complete.
     */
    private AdsManager mAdsManager;
    private ImaSdkFactory mSdkFactory = null;

    private VOIMAPlayerWithAdPlayback mVideoPlayerWithAdPlayback = null;

    private String mCurrentAdTagUrl = "http://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/00000000/example-ad-unit&ciu_szs=300x60,300x250&impl=s&gdfp_req=1&env=vp&output=xml_vmap1&unviewed_position_start=1&url=%5breferrer_url%5d&description_url=%5bdescription_url%5d&correlator=%5btimestamp%5d&cmsid=YOUR_CMS_ID&vid=YOUR_VIDEO_ID";
    private ViewGroup mCompanionViewGroup = null;

    /**
     * True while an ad owns the player (content paused for an ad, or ad resumed); false once
     * content resumes or the ad is paused.
     */
    private boolean mIsAdPlaying = false;

    /**
     * The wrapper saves the content position and stops the content before the ad takes over the
     * shared player.
     */
    private void pauseContent() {
        mVideoPlayerWithAdPlayback.pauseContentForAdPlayback();
        mIsAdPlaying = true;
        voLog.i(TAG, "AdIMAEngine:pauseContent");
    }

    /**
     * The wrapper reloads the content URL, plays it and seeks back to the saved position.
     */
    private void resumeContent() {
        mVideoPlayerWithAdPlayback.resumeContentAfterAdPlayback();
        mIsAdPlaying = false;
        voLog.i(TAG, "AdIMAEngine:resumeContent");
    }
    
    private void setAdTagUrl(String tag){
    	mCurrentAdTagUrl = tag;
    }

    /**
     * The request is asynchronous; its result arrives in AdsLoadedListener.onAdsManagerLoaded, not
     * here.
     */
    private void requestAndPlayAds() {
        if (mCurrentAdTagUrl != null && mCurrentAdTagUrl != "") {
            // A manager from an earlier request is destroyed first, so its events stop driving the
            // player once a new request starts.
            if (mAdsManager != null) {
                mAdsManager.destroy();   // clean up old results
            }
            
            // Tells the loader the content has finished before the new request is made.
            mAdsLoader.contentComplete();
            mAdDisplayContainer = mSdkFactory.createAdDisplayContainer();
            mAdDisplayContainer.setPlayer(mVideoPlayerWithAdPlayback.getVideoAdPlayer());
            mAdDisplayContainer.setAdContainer(mVideoPlayerWithAdPlayback.getAdUiContainer());

            AdsRequest request = mSdkFactory.createAdsRequest();
            request.setAdTagUrl(mCurrentAdTagUrl);
            request.setAdDisplayContainer(mAdDisplayContainer);
            // The SDK polls this provider for content time, which it uses to decide when
            // cue-pointed ads are due.
            request.setContentProgressProvider(mVideoPlayerWithAdPlayback
                    .getContentProgressProvider());
            mAdsLoader.requestAds(request);
        } else{
        	// Without a tag URL no request is made, and the content is played straight away.
        	resumeContent();
        }
    }

    private void setContentVideo(String url){
    	mVideoPlayerWithAdPlayback.setContentVideoPath(url);
    }
    
    private void savePosition(){
    	mVideoPlayerWithAdPlayback.savePosition();
    }
    
    private void restorePosition(){
    	mVideoPlayerWithAdPlayback.restorePosition();
    }
    
    @Override
	public VO_OSMP_RETURN_CODE init(String memo, Context context) {
		// The base init runs first, before the loader is created from this.context.
		super.init(memo, context);
		
        ImaSdkSettings settings = new ImaSdkSettings();
        
        mSdkFactory = ImaSdkFactory.getInstance();
        
        mAdsLoader = mSdkFactory.createAdsLoader(this.context, settings);

        // Loader-level errors, such as a failed request, are only logged here; content is not
        // resumed from this listener.
        mAdsLoader.addAdErrorListener(new AdErrorListener() {
            public void onAdError(AdErrorEvent event) {
                voLog.i("Ad Error: ", event.getError().getMessage());
            }
        });

        mAdsLoader.addAdsLoadedListener(new AdsLoadedListener());
		
		// The wrapper is reused across calls to init, and its init resets its ad flag and saved
		// position.
		if (mVideoPlayerWithAdPlayback == null) {
            mVideoPlayerWithAdPlayback = new VOIMAPlayerWithAdPlayback();
        }
        
        // mPlayer must implement IIMAPlayer, because the wrapper casts it to that type.
        mVideoPlayerWithAdPlayback.init(mPlayer);
        // The memo argument is used as the content video URL that plays after the ads.
        setContentVideo(memo);
        
        mVideoPlayerWithAdPlayback
                .setOnContentCompleteListener(new VOIMAPlayerWithAdPlayback.OnContentCompleteListener() {
                    public void onContentComplete() {
                        // Forwarding content end to the loader lets the SDK play any ads scheduled
                        // after the content.
                        mAdsLoader.contentComplete();
                    }
                });
        
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}
    
    
    /**
     * Receives the AdsManager for a request, wires its listeners, then calls init so that LOADED
     * can follow.
     */
    private class AdsLoadedListener implements com.google.ads.interactivemedia.v3.api.AdsLoader.AdsLoadedListener {
        public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
            mAdsManager = adsManagerLoadedEvent.getAdsManager();

            mAdsManager.addAdErrorListener(new AdErrorListener() {
                public void onAdError(AdErrorEvent adErrorEvent) {
                	voLog.i("Ad Error: ", adErrorEvent.getError().getMessage());
                    // A playback error hands the player back to the content so that playback does
                    // not stall on a failed ad.
                    resumeContent();
                }
            });

            mAdsManager.addAdEventListener(new AdEvent.AdEventListener() {
                public void onAdEvent(AdEvent event) {
                	voLog.i(TAG, event.getType().toString());

                    switch (event.getType()) {
                        case LOADED:
                            // AdEventType.LOADED will be fired when ads are ready to be
                            // played. AdsManager.start() begins ad playback.
                            mAdsManager.start();
                            break;
                        case CONTENT_PAUSE_REQUESTED:
                            // AdEventType.CONTENT_PAUSE_REQUESTED is fired immediately before a
                            // video ad is played.
                            pauseContent();
                            break;
                        case CONTENT_RESUME_REQUESTED:
                            // AdEventType.CONTENT_RESUME_REQUESTED is fired when the ad is
                            // completed
                            // and you should start playing your content.
                            resumeContent();
                            break;
                        case ALL_ADS_COMPLETED:
                            // After destroy the field is nulled, so a later requestAndPlayAds
                            // skips destroying this manager again.
                            if (mAdsManager != null) {
                                mAdsManager.destroy();
                                mAdsManager = null;
                            }
                            break;
                        case STARTED:
                            print_debug();
                            break;
                        case PAUSED:
                        	mIsAdPlaying = false;
                        	break;
                        case RESUMED:
                        	mIsAdPlaying = true;
                        	break;
                        default:
                            break;
                    }
                }
            });

            // Listeners are attached before init so that the LOADED event, which triggers start,
            // is not missed.
            mAdsManager.init();
        }
    }
    
	@Override
	public VO_OSMP_RETURN_CODE open() {
		requestAndPlayAds();
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	/**
	 * close, setPlayingTime and uninit take no action and report success.
	 */
	@Override
	public VO_OSMP_RETURN_CODE close() {
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	@Override
	public VO_OSMP_RETURN_CODE setPlayingTime(int msec) {
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	@Override
	public VO_OSMP_RETURN_CODE uninit() {
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	/**
	 * Called on STARTED, when mAdsManager is set. It logs each cue point and then the current ad's
	 * and pod's fields; for a pre-roll and a mid-roll at 30 seconds it would log index 0 position
	 * 0.0 and index 1 position 30.0.
	 */
	protected void print_debug() {
        List<Float> cuePoints = mAdsManager.getAdCuePoints();
        for(int i =0; i< cuePoints.size(); i++)
        	voLog.i(TAG, " index: " + i + "  position:   " + cuePoints.get(i));
        
        Ad adInfo = mAdsManager.getCurrentAd();
        voLog.i(TAG, "Here are the Ad informations");
        voLog.i(TAG, " AdId: " + adInfo.getAdId() + " AdSystem: " + adInfo.getAdSystem()
                + "  ContentType: " + adInfo.getContentType() + "  Description: "
                + adInfo.getDescription() + " Title: " + adInfo.getTitle()
                + " TraffickingParameters: " + adInfo.getTraffickingParameters() + " Height :"
                + adInfo.getHeight() + " Width : " + adInfo.getWidth() + " Duration: "
                + adInfo.getDuration());
        
        voLog.i(TAG, "Ad information end");
        
        if (adInfo != null) {
            AdPodInfo podInfo = adInfo.getAdPodInfo();
            podInfo.getTotalAds();
            voLog.i(TAG, "AdPod information begin:");
            voLog.i(TAG, "Count :" + podInfo.getTotalAds() + "  Maxduration: "
                    + podInfo.getMaxDuration() + " Index: " + podInfo.getPodIndex()
                    + " Position: " + podInfo.getAdPosition() + "  TimeOffset :"
                    + podInfo.getTimeOffset() + " IsBumper: " + podInfo.isBumper());
        }
    }
}
