/*
 * Keeps one splash advertisement ready to show. When the class first loads, the constructor reads
 * an ad saved as JSON under "cache_ad_splash" and checks its downloaded file. It then accepts the
 * ad, downloads the file again, or drops an expired entry. requestSplashAd fetches the ad list,
 * keeps the first valid ad that has a download entity, and saves its JSON. cacheSplashAd sets
 * splashAd once the file is in place and, when asked, posts the ad on the event bus.
 */
package com.sina.weibocamera.manager;

import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.utils.json.JsonConverter;
import com.sina.weibocamera.common.utils.EventBusUtils;
import com.sina.weibocamera.common.utils.FileOperations;
import com.sina.weibocamera.common.utils.PreferenceUtils;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.common.network.task.FileDownloader;
import com.sina.weibocamera.manager.api.ApiHolder;
import com.sina.weibocamera.model.entity.Advertise;

import java.io.File;
import java.util.List;

public class SplashAdManager {
    /**
     * Created eagerly, so the constructor's cache check runs as soon as the class is loaded.
     */
    public static SplashAdManager instance = new SplashAdManager();

    /**
     * Stays null until an ad's file is known to be in place, so getSplashAd returns only ads that
     * can be shown.
     */
    private Advertise splashAd;

    private SplashAdManager() {
        try {
            // Any exception while parsing or checking the stored ad is caught below and leaves
            // splashAd null.
            Advertise cacheAd = JsonConverter
                    .fromJson(PreferenceUtils.getString("cache_ad_splash"), Advertise.class);
            if (cacheAd != null && cacheAd.getFlashAdDownloadEntity() != null) {
                if (cacheAd.isValid()) {
                    if (!FileOperations
                            .exists(cacheAd.getFlashAdDownloadEntity().getTmpPath())) {
                        cacheSplashAd(cacheAd, false);
                    } else {
                        // The stored size is multiplied by 1024 and compared with the file length.
                        // For example, a size of 200 needs at least 204,800 bytes. A smaller file
                        // is deleted and downloaded again.
                        if (new File(cacheAd.getFlashAdDownloadEntity()
                                .getTmpPath()).length() < cacheAd.resource.get(0).size * 1024) {
                            FileOperations.deleteFile(
                                    cacheAd.getFlashAdDownloadEntity().getTmpPath());
                            cacheSplashAd(cacheAd, false);
                        } else {
                            splashAd = cacheAd;
                        }

                    }
                } else if (cacheAd.isExpired()) {
                    FileOperations
                            .deleteFile(cacheAd.getFlashAdDownloadEntity().getTmpPath());
                    PreferenceUtils.remove("cache_ad_splash");
                }
            }
        } catch (Exception e) {
            splashAd = null;
        }

    }

    public Advertise getSplashAd() {
        return splashAd;
    }

    public void requestSplashAd() {
        ApiHolder.getService()
                .getAds(1)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new HttpResultSubscriber<List<Advertise>>(null) {

                    @Override
                    protected void onSuccess(List<Advertise> data) {
                        // Cleared at the start of every successful response. A response without a
                        // usable ad therefore leaves nothing to show, even if an earlier ad had
                        // been loaded.
                        splashAd = null;
                        if (data != null && data.size() > 0
                                && data.get(0).resource != null) {
                            Advertise ad = data.get(0);
                            if (ad.getFlashAdDownloadEntity() != null && ad.isValid()) {
                                cacheSplashAd(ad, true);
                                // The JSON is saved right away, before the download finishes. If
                                // the file is still missing or short on the next start, the
                                // constructor's check downloads it again.
                                PreferenceUtils.putString("cache_ad_splash",
                                        JsonConverter.toJson(ad));
                            }
                        }
                    }
                });
    }


    /**
     * When eventBus is true, the ad is also posted on the event bus once it is ready.
     */
    private void cacheSplashAd(Advertise ad, boolean eventBus) {
        if (!ad.getFlashAdDownloadEntity().haveCache()) {
            FileDownloader downloadTask = new FileDownloader(BaseApplication.instance);
            downloadTask.setSilent(true);
            downloadTask.download(ad.getFlashAdDownloadEntity(), (url, status) -> {
                // Other download states are ignored, so splashAd keeps whatever value it had
                // before.
                if (status == FileDownloader.STATE_DONE) {
                    splashAd = ad;
                    if (eventBus) {
                        EventBusUtils.post(ad);
                    }
                }
            });
        } else if (eventBus) {
            splashAd = ad;
            EventBusUtils.post(ad);
        }
    }

}
