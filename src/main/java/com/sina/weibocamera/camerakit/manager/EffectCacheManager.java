/*
 * Keeps the list of downloadable effects and their archives on disk, and turns an effect id into a
 * loaded Effect. The list is read from CacheManager under a fixed key when the singleton is built,
 * replaced by fetchEffectList, and written back after each list fetch and each verified download.
 * A load goes loadEffect, then downloadEffect, then unzipAndLoad, then readEffect, and reports
 * through EffectCallback. Whether an effect counts as cached is judged by an '<id>.zip' file in
 * cacheDir, so the hasCached flags are checked again against the folder listing.
 */
package com.sina.weibocamera.camerakit.manager;

import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.api.CameraKitManager;
import com.sina.weibocamera.camerakit.model.json.effect.JsonDynamicStickerList;
import com.sina.weibocamera.camerakit.model.json.effect.JsonEffect;
import com.sina.weibocamera.camerakit.model.json.effect.JsonEffectModel;
import com.sina.weibocamera.camerakit.process.effect.Effect;
import com.sina.weibocamera.camerakit.process.effect.EffectReader;
import com.sina.weibocamera.camerakit.process.sticker.OldSticker;
import com.sina.weibocamera.camerakit.process.sticker.OldStickerReader;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.config.AppConfig;
import com.sina.weibocamera.common.network.cache.CacheManager;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.common.network.task.DownloadTask;
import com.sina.weibocamera.common.network.task.TaskParams;
import com.sina.weibocamera.common.utils.CollectionUtils;
import com.sina.weibocamera.common.utils.DelayHandler;
import com.sina.weibocamera.common.utils.HashUtil;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.utils.task.AsyncTaskBase;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EffectCacheManager {

    /**
     * Key for the stored effect list; loadLocalCache reads it, and fetchEffectList and
     * downloadEffect write it.
     */
    private static String cacheKey = "effect_cached_key";
    /**
     * Set by loadLocalCache from the constructor; it holds '<id>.tmp' during a download,
     * '<id>.zip' after it, and the extracted '<id>' folder.
     */
    private static File cacheDir;
    /**
     * Built eagerly when the class is first used, so the disk read in loadLocalCache runs on that
     * thread.
     */
    private static EffectCacheManager instance = new EffectCacheManager();

    /**
     * Entries are matched by equals when updated, and fetchEffectList replaces the whole list.
     */
    private ArrayList<JsonEffect> effects;
    /**
     * In-flight downloads; a task is added after execute, removed by its own completion listener,
     * and emptied by cancelDownloads.
     */
    private ArrayList<DownloadTask> downloadTasks = new ArrayList<>();
    /**
     * Last effect passed to downloadEffect, whether or not it finished; only clearCurrent resets
     * it.
     */
    private JsonEffect currentEffect;

    /**
     * Runs the unzipAndLoad failure cleanup on the main thread, where the toast is shown.
     */
    private DelayHandler mainHandler = new DelayHandler(Looper.getMainLooper());

    /**
     * Becomes true only after a non-empty list fetch, after onListLoaded returns; nothing resets
     * it.
     */
    public boolean loaded = false;

    public static EffectCacheManager getInstance() {
        return instance;
    }

    private EffectCacheManager() {
        loadLocalCache();
    }

    public ArrayList<JsonEffect> getEffects() {
        return effects;
    }

    @SuppressWarnings("unchecked")
    private void loadLocalCache() {
        File rootFile = new File(AppConfig.ROOT_PATH);
        cacheDir = new File(rootFile, "effect_cache");
        if (!cacheDir.exists()) {
            // mkdir creates only the last folder level, so the root folder must already exist.
            cacheDir.mkdir();
        }

        // Unchecked cast of whatever is stored under the key; a null result falls back to an empty
        // list.
        effects = (ArrayList<JsonEffect>) CacheManager.getInstance().get(cacheKey);
        if (effects == null) {
            effects = new ArrayList<>();
        } else {
            // 更新缓存信息
            List<String> list = listCachedFiles();
            // Entries whose archive is gone are marked not cached, e.g. effect 42 with no '42.zip'
            // present; entries found on disk keep their stored flag.
            for (int index = effects.size() - 1; index >= 0; index--) {
                JsonEffect effect = effects.get(index);
                if (!list.contains(effect.id + ".zip")) {
                    effect.hasCached = false;
                    effects.set(index, effect);
                }
            }
        }
    }

    private List<String> listCachedFiles() {
        String[] fileArray = cacheDir.list();
        // File.list gives null for a missing or unreadable folder; that becomes an empty list, so
        // every effect reads as not cached.
        return fileArray == null ? new ArrayList<String>() : Arrays.asList(fileArray);
    }

    public void cancelDownloads() {
        for (DownloadTask task : downloadTasks) {
            task.cancel(true);
            // The save path is the '<id>.tmp' file, so only the partial download is deleted.
            File file = new File(task.getSavePath());
            if (file.exists()) {
                file.delete();
            }
        }
        downloadTasks.clear();
    }

    public JsonEffect getEffectById(long id) {
        JsonEffect sticker = null;
        for (int index = 0; index < effects.size(); index++) {
            JsonEffect temp = effects.get(index);
            if (temp.id == id) {
                sticker = temp;
                break;
            }
        }

        return sticker;
    }

    /**
     * Positions are only valid until fetchEffectList replaces the list.
     */
    public int indexOfEffect(long id) {
        for (int index = 0; index < effects.size(); index++) {
            JsonEffect temp = effects.get(index);
            if (temp.id == id) {
                return index;
            }
        }

        return -1;
    }

    public void loadEffect(long id, EffectCallback callback) {
        // One-slot holder so the anonymous subscriber below can set the result.
        JsonEffect[] result = {null};

        // No break: with duplicate ids the last match wins, and each match has its flag re-read
        // from disk.
        for (JsonEffect sticker : effects) {
            if (sticker.id == id) {
                sticker.hasCached = listCachedFiles().contains(sticker.id + ".zip");
                result[0] = sticker;
            }
        }

        if (result[0] != null) {
            downloadEffect(result[0], callback);
        } else {
            // Unknown id: the effect is fetched, appended to effects and downloaded; the append is
            // stored only by a later download or list fetch. Only onSuccess is overridden, so a
            // failed request reaches no callback method.
            CameraKitManager.getApi().getDynamicSticker(id)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new HttpResultSubscriber<JsonEffectModel>(null) {
                    @Override
                    protected void onSuccess(JsonEffectModel model) {
                        JsonEffect sticker = model.dynamicsticker;
                        // The flag is forced false without checking the folder, so the archive is
                        // downloaded unless an equal cached entry already exists.
                        sticker.hasCached = false;
                        effects.add(sticker);

                        result[0] = sticker;
                        downloadEffect(result[0], callback);
                    }
                });
        }
    }

    public void fetchEffectList(EffectListCallback callback) {
        CameraKitManager.getApi().getDynamicStickerList()
            .compose(RxSchedulers.applySchedulers())
            .subscribe(new HttpResultSubscriber<JsonDynamicStickerList>(null) {
                @Override
                protected void onSuccess(JsonDynamicStickerList stickerList) {
                    // The server list replaces the local one; effects missing from it leave memory
                    // and the stored list, while their files stay in the folder.
                    ArrayList<JsonEffect> detailList = stickerList.stickers;
                    if (CollectionUtils.isNotEmpty(detailList)) {
                        List<String> files = listCachedFiles();
                        for (JsonEffect item : detailList) {
                            if (files.contains(item.id + ".zip")) {
                                item.hasCached = true;
                            }
                        }

                        effects = detailList;
                        CacheManager.getInstance().put(cacheKey, effects);
                        // loaded is set after the callback, so code inside onListLoaded still sees
                        // the old value.
                        callback.onListLoaded(detailList);
                        loaded = true;
                    } else {
                        // An empty list ends like an error: the effects known so far stay.
                        callback.onError(new Exception());
                    }
                }

                @Override
                protected boolean onError(ApiException e) {
                    callback.onError(new Exception());
                    return super.onError(e);
                }
            });
    }

    public boolean isDownloading(JsonEffect sticker) {
        boolean result = false;
        for (DownloadTask task : downloadTasks) {
            // Matches by archive URL, not id, so effects sharing a zip_url all read as
            // downloading.
            if (sticker.zip_url.equals(task.getUrl())) {
                result = true;
                break;
            }
        }

        return result;
    }

    public void downloadEffect(JsonEffect sticker, final EffectCallback callback) {
        currentEffect = sticker;
        // 已存在
        for (int index = 0; index < effects.size(); ++index) {
            JsonEffect item = effects.get(index);
            // The flag read is the list entry's, not the argument's; a cached match skips the
            // download and goes straight to extraction.
            if (item.equals(sticker)) {
                if (item.hasCached) {
                    callback.onReady(sticker);
                    unzipAndLoad(sticker, callback);
                    return;
                }
            }
        }

        // 已删除或第一次
        File tmpzip = new File(cacheDir, sticker.id + ".tmp");
        if (tmpzip.exists()) {
            tmpzip.delete();
        }

        final DownloadTask task = new DownloadTask(
                BaseApplication.instance,
                sticker.zip_url,
                tmpzip.getPath());
        task.setWorkerListener((changedWorker) -> callback.onProgress(sticker, changedWorker.getProgress()));
        task.setTaskInfoListener((info) -> {
            String local_md5 = HashUtil.fileMd5(tmpzip);
            // A missing file or hash mismatch ends in onDownloadFailed with no onReady; the .tmp
            // is cleared by the next attempt.
            if (local_md5 == null || !local_md5.equals(sticker.zip_md5)) {
                downloadTasks.remove(task);
                callback.onDownloadFailed(sticker);
            } else {
                // Example: id 42 downloads to '42.tmp' and is renamed '42.zip', the name every
                // cached check looks for.
                tmpzip.renameTo(new File(cacheDir, sticker.id + ".zip"));
                sticker.hasCached = true;
                for (int index = 0; index < effects.size(); ++index) {
                    JsonEffect temp = effects.get(index);
                    if (temp.equals(sticker)) {
                        effects.set(index, sticker);
                    }
                }
                // The whole list is written back so a restart still knows the archive exists.
                CacheManager.getInstance().put(cacheKey, effects);
                downloadTasks.remove(task);
                // onReady comes before extraction; onLoaded or onLoadFailed follows from the
                // background task.
                callback.onReady(sticker);
                unzipAndLoad(sticker, callback);
            }
        });
        task.execute(new TaskParams[0]);
        downloadTasks.add(task);
    }

    public void clearCurrent() {
        currentEffect = null;
    }

    private void unzipAndLoad(JsonEffect sticker, final EffectCallback callback) {
        new AsyncTaskBase() {
            // Set in the background step; if it is still null in onFinished, onLoadFailed is
            // called.
            Effect effect = null;

            @Override
            protected void runInBackground() {
                File zipFile = new File(cacheDir, sticker.id + ".zip");
                // With no archive nothing happens here and onFinished reports onLoadFailed.
                if (zipFile.exists()) {
                    File dir = new File(cacheDir, String.valueOf(sticker.id));
                    // An extracted folder is read directly; if that throws, the archive is
                    // extracted again over it.
                    if (dir.exists()) {
                        try {
                            effect = readEffect(dir.getPath(), sticker.type);
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        ZipFile zip = new ZipFile(zipFile);
                        // Entry names in the archive are decoded as GBK.
                        zip.setFileNameCharset("GBK");
                        // The thrown ZipException lands in the catch below, which shows the error
                        // toast and deletes the files.
                        if (!zip.isValidZipFile()) {
                            zipFile.delete();
                            sticker.hasCached = false;
                            for (int index = 0; index < effects.size(); ++index) {
                                JsonEffect temp = effects.get(index);
                                if (temp.equals(sticker)) {
                                    effects.set(index, sticker);
                                }
                            }
                            throw new ZipException("压缩文件不合法,可能被损坏.");
                        }

                        if (zip.isEncrypted()) {
                            // Encrypted archives use an MD5 of a fixed prefix plus the id as
                            // password; an empty hash leaves none set.
                            String password = HashUtil.md5("wbcamera_" + sticker.id);
                            if (!TextUtils.isEmpty(password)) {
                                zip.setPassword(password.toCharArray());
                            }
                        }

                        // Extracts into cacheDir itself while the next line reads '<id>', so the
                        // archive must hold a top-level folder named after the id.
                        zip.extractAll(cacheDir.getPath());

                        effect = readEffect(dir.getPath(), sticker.type);
                    } catch (Exception e) {
                        // 说明该文件已经损坏,清除,使用户再尝试下载.
                        mainHandler.postTask(() -> {
                            ToastUtils.show(R.string.dynamic_stick_error);
                            sticker.hasCached = false;
                            try {
                                zipFile.delete();
                                dir.delete();
                            } catch (Exception t) {
                                // ignore
                            }
                        });
                    }
                }
            }

            @Override
            protected void onFinished() {
                if (effect != null) {
                    callback.onLoaded(sticker, effect);
                } else {
                    callback.onLoadFailed(sticker);
                }
            }
        }.start();
    }

    private Effect readEffect(String dirPath, String type) throws Exception {
        GsonBuilder builder = new GsonBuilder();
        // A field named fooBar reads JSON key foo_bar; HTML escaping is off.
        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        builder.disableHtmlEscaping();
        final Gson gson = builder.create();

        // Only the OLD_STICKER type uses OldStickerReader; every other type uses EffectReader,
        // each given the folder path with a trailing slash.
        if (JsonEffect.OLD_STICKER.equals(type)) {
            return OldStickerReader.readOldSticker(BaseApplication.instance, dirPath + "/", json -> gson.fromJson(json, OldSticker.class));
        }

        return EffectReader.readEffect(BaseApplication.instance, dirPath + "/", json -> gson.fromJson(json, Effect.class));
    }

    public JsonEffect getCurrentEffect() {
        return currentEffect;
    }

    public interface EffectListCallback {
        void onListLoaded(ArrayList<JsonEffect> list);

        void onError(Exception t);
    }

    /**
     * Per load: onProgress while downloading, onReady once the archive is on disk, then onLoaded
     * or onLoadFailed; a failed hash check gives onDownloadFailed instead.
     */
    public interface EffectCallback {
        void onReady(JsonEffect sticker);

        void onProgress(JsonEffect sticker, int progress);

        void onLoaded(JsonEffect sticker, Effect effect);

        void onDownloadFailed(JsonEffect sticker);

        void onLoadFailed(JsonEffect sticker);
    }

    /**
     * No-op implementation so a caller overrides only the events it needs.
     */
    public static class EmptyEffectCallback implements EffectCallback {

        @Override
        public void onReady(JsonEffect sticker) {

        }

        @Override
        public void onProgress(JsonEffect sticker, int progress) {

        }

        @Override
        public void onLoaded(JsonEffect sticker, Effect effect) {

        }

        @Override
        public void onDownloadFailed(JsonEffect sticker) {

        }

        @Override
        public void onLoadFailed(JsonEffect sticker) {

        }

    }

}
