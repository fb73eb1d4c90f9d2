package com.sina.weibocamera.common.network.cache;

import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.network.request.RxSchedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.Flowable;

/**
 * Keeps server replies between runs: values are held in memory and written, serialized, to one
 * file per key under the app's cache directory. Reads go to memory first, then to the file.
 */
public class CacheManager {

    private static final CacheManager instance = new CacheManager();

    private final Map<String, Object> memory = new ConcurrentHashMap<>();
    private final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "cache-writer");
        thread.setDaemon(true);
        return thread;
    });

    public static CacheManager getInstance() {
        return instance;
    }

    private CacheManager() {
    }

    /**
     * Returns the value stored under key, or null when there is none or it cannot be read.
     */
    public Object get(String key) {
        Object value = memory.get(key);
        if (value == null) {
            value = read(key);
            if (value != null) {
                memory.put(key, value);
            }
        }
        return value;
    }

    /**
     * Stores value at once in memory; it is serialized now and the file is written in the
     * background.
     */
    public void put(String key, Serializable value) {
        if (value == null) {
            memory.remove(key);
            writer.execute(() -> file(key).delete());
            return;
        }
        memory.put(key, value);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            return;
        }
        writer.execute(() -> write(key, bytes.toByteArray()));
    }

    /**
     * Reads key off the main thread and reports to callback on the main thread.
     */
    @SuppressWarnings("unchecked")
    public <T> void load(String key, CacheCallback<T> callback) {
        Flowable.fromCallable(() -> {
            Object value = get(key);
            if (value == null) {
                throw new FileNotFoundException("no cache for " + key);
            }
            return value;
        })
                .compose(RxSchedulers.applySchedulers())
                .subscribe(value -> callback.onSuccess((T) value),
                        e -> callback.onError(e instanceof Exception ? (Exception) e : new Exception(e)));
    }

    private File file(String key) {
        File dir = new File(BaseApplication.instance.getCacheDir(), "data_cache");
        dir.mkdirs();
        return new File(dir, Integer.toHexString(key.hashCode()) + "_" + key.replaceAll("[^A-Za-z0-9_-]", "_"));
    }

    private Object read(String key) {
        File file = file(key);
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            file.delete();
            return null;
        }
    }

    private void write(String key, byte[] data) {
        File file = file(key);
        File tmp = new File(file.getPath() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(data);
        } catch (IOException e) {
            tmp.delete();
            return;
        }
        tmp.renameTo(file);
    }
}
