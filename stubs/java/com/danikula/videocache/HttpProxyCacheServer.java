// Stand-in for AndroidVideoCache's HttpProxyCacheServer (library not served): a small local HTTP
// proxy on 127.0.0.1. The first full request of a URL is streamed to the player and written to the
// cache file at the same time; later requests are served from the complete file (ranges too).
// getProxyUrl hands back a file URI once the file is complete, and the original URL when the proxy
// could not start.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpProxyCacheServer {
  private static final Pattern RANGE = Pattern.compile("[Rr]ange:\\s*bytes=(\\d+)-");

  /**
   * The cache directory grows without limit in this stub, unlike AndroidVideoCache, which by
   * default trims its cached files to a total size, least recently used first.
   */
  private final File cacheDir;
  private final FileNameGenerator nameGenerator;
  private final Map<String, List<CacheListener>> listeners = new ConcurrentHashMap<>();
  private final Set<String> downloading = Collections.newSetFromMap(new ConcurrentHashMap<>());
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private ServerSocket serverSocket;

  private HttpProxyCacheServer(Builder builder) {
    cacheDir = builder.cacheDir;
    nameGenerator = builder.nameGenerator;
    cacheDir.mkdirs();
    try {
      serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
      Thread acceptor = new Thread(this::acceptLoop, "video-cache-proxy");
      acceptor.setDaemon(true);
      acceptor.start();
    } catch (IOException e) {
      serverSocket = null;
    }
  }

  public String getProxyUrl(String url) {
    File file = cacheFile(url);
    if (file.exists()) {
      return Uri.fromFile(file).toString();
    }
    if (serverSocket == null) {
      return url;
    }
    try {
      return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
    } catch (IOException e) {
      return url;
    }
  }

  public void registerCacheListener(CacheListener listener, String url) {
    List<CacheListener> list = listeners.get(url);
    if (list == null) {
      list = new CopyOnWriteArrayList<>();
      listeners.put(url, list);
    }
    if (!list.contains(listener)) {
      list.add(listener);
    }
  }

  public void unregisterCacheListener(CacheListener listener) {
    for (List<CacheListener> list : listeners.values()) {
      list.remove(listener);
    }
  }

  private File cacheFile(String url) {
    return new File(cacheDir, nameGenerator.generate(url));
  }

  private void acceptLoop() {
    while (true) {
      try {
        Socket socket = serverSocket.accept();
        Thread worker = new Thread(() -> serve(socket), "video-cache-request");
        worker.setDaemon(true);
        worker.start();
      } catch (IOException e) {
        return;
      }
    }
  }

  private void serve(Socket socket) {
    try {
      BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
      String requestLine = reader.readLine();
      if (requestLine == null || requestLine.split(" ").length < 2) {
        return;
      }
      long offset = 0;
      for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
        Matcher m = RANGE.matcher(line);
        if (m.find()) {
          offset = Long.parseLong(m.group(1));
        }
      }
      String url = URLDecoder.decode(requestLine.split(" ")[1].substring(1), "UTF-8");
      File file = cacheFile(url);
      if (file.exists()) {
        serveFile(socket.getOutputStream(), file, offset);
      } else {
        serveOrigin(socket.getOutputStream(), url, file, offset);
      }
    } catch (IOException e) {
      // the player went away or the origin failed; the player reports its own error
    } finally {
      try {
        socket.close();
      } catch (IOException ignored) {
      }
    }
  }

  private void serveFile(OutputStream out, File file, long offset) throws IOException {
    long length = file.length();
    writeHeaders(out, offset, length - offset, length);
    try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
      in.seek(offset);
      byte[] buffer = new byte[8192];
      for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
        out.write(buffer, 0, n);
      }
    }
    out.flush();
  }

  private void serveOrigin(OutputStream out, String url, File file, long offset) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    if (offset > 0) {
      connection.setRequestProperty("Range", "bytes=" + offset + "-");
    }
    long contentLength = connection.getContentLength();
    // An origin that ignores the range sends the whole file; its head is skipped below.
    boolean ranged = offset > 0 && connection.getResponseCode() == 206;
    long total = ranged ? offset + contentLength : contentLength;
    writeHeaders(out, offset, contentLength < 0 || ranged ? contentLength : contentLength - offset, total);
    // Only one request from the start fills the cache; others are passed through.
    boolean caching = offset == 0 && downloading.add(url);
    File partial = new File(file.getPath() + ".download");
    try (InputStream in = connection.getInputStream();
         OutputStream cache = caching ? new FileOutputStream(partial) : null) {
      for (long skipped = ranged ? offset : 0; skipped < offset; ) {
        long n = in.skip(offset - skipped);
        if (n <= 0) {
          return;
        }
        skipped += n;
      }
      byte[] buffer = new byte[8192];
      long done = 0;
      int lastPercent = -1;
      boolean playerGone = false;
      for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
        if (!playerGone) {
          try {
            out.write(buffer, 0, n);
          } catch (IOException e) {
            // Keep downloading, so the cache still completes for the next play.
            playerGone = true;
            if (cache == null) {
              return;
            }
          }
        }
        if (cache != null) {
          cache.write(buffer, 0, n);
          done += n;
          int percent = total > 0 ? (int) (done * 100 / total) : 0;
          if (percent != lastPercent && percent < 100) {
            lastPercent = percent;
            notifyListeners(url, partial, percent);
          }
        }
      }
      if (cache != null) {
        cache.close();
        if ((total <= 0 || done == total) && partial.renameTo(file)) {
          notifyListeners(url, file, 100);
        }
      }
    } finally {
      if (caching) {
        partial.delete();
        downloading.remove(url);
      }
      connection.disconnect();
    }
  }

  private void writeHeaders(OutputStream out, long offset, long length, long total) throws IOException {
    // The Content-Type is always video/mp4 in this stub, unlike AndroidVideoCache, which passes on
    // the type that the origin reports.
    StringBuilder headers = new StringBuilder(offset > 0 ? "HTTP/1.1 206 PARTIAL CONTENT\r\n" : "HTTP/1.1 200 OK\r\n")
        .append("Accept-Ranges: bytes\r\nContent-Type: video/mp4\r\n");
    if (length >= 0) {
      headers.append("Content-Length: ").append(length).append("\r\n");
    }
    if (offset > 0) {
      headers.append("Content-Range: bytes ").append(offset).append('-').append(total - 1)
          .append('/').append(total).append("\r\n");
    }
    out.write(headers.append("\r\n").toString().getBytes("UTF-8"));
  }

  private void notifyListeners(String url, File file, int percent) {
    List<CacheListener> list = listeners.get(url);
    if (list != null) {
      for (CacheListener listener : list) {
        mainHandler.post(() -> listener.onCacheAvailable(file, url, percent));
      }
    }
  }

  public static class Builder {
    private File cacheDir;
    /**
     * The default names a cache file by the URL's hashCode in this stub, unlike AndroidVideoCache,
     * whose default names it by an MD5 of the URL.
     */
    private FileNameGenerator nameGenerator = url -> String.valueOf(url.hashCode());

    public Builder(Context context) {
      cacheDir = new File(context.getCacheDir(), "video-cache");
    }

    public Builder cacheDirectory(File dir) {
      cacheDir = dir;
      return this;
    }

    public Builder fileNameGenerator(FileNameGenerator generator) {
      nameGenerator = generator;
      return this;
    }

    public HttpProxyCacheServer build() {
      return new HttpProxyCacheServer(this);
    }
  }
}
