package com.sina.weibocamera.manager.push;

/**
 * Paths of the push tag calls, relative to the API host.
 */
public class PushApi {
    /**
     * Replaces a client's old push id (gdid) with its new one.
     */
    public static final String UPDATE_CLIENT_ID = "pushtag/update_client_id";

    /**
     * Sets all tags of a client at once (ops: a JSON array of tags).
     */
    public static final String UPDATE_ALL_TAGS = "pushtag/update_all_tags";

    /**
     * Sets one tag of a client.
     */
    public static final String UPDATE_TAG = "pushtag/update_tag";
}
