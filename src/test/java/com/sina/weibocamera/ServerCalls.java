package com.sina.weibocamera;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sina.weibocamera.common.network.request.HostConfig;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** Calls on the stub server made by others than the app: another user's phone, the push console. */
public final class ServerCalls {

  private ServerCalls() {
  }

  /** The JSON answer of a GET of path (with its query), as the user of sessionId (or nobody). */
  public static JsonObject get(String path, String sessionId) {
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(HostConfig.getBaseUrl() + path).openConnection();
      if (sessionId != null) {
        connection.setRequestProperty("X-Session-Id", sessionId);
      }
      try (InputStream in = connection.getInputStream()) {
        return new JsonParser().parse(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
      }
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** Signs the seeded user in on the server (user/login with the user's token): its session id. */
  public static String login(String uid) {
    return get("user/login?uid=" + uid + "&access_token=stub_token_" + uid, null)
        .getAsJsonObject("data").get("session_id").getAsString();
  }
}
