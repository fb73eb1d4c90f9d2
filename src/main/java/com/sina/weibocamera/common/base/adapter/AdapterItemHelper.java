package com.sina.weibocamera.common.base.adapter;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the attachment of items that hold no reference to it themselves. Entries go away with
 * their items.
 */
public class AdapterItemHelper {

    private static final Map<AdapterItem, AdapterAttachment> ATTACHMENTS = new WeakHashMap<>();

    public static void attach(AdapterItem item, AdapterAttachment attachment) {
        ATTACHMENTS.put(item, attachment);
    }

    public static AdapterAttachment getAttachment(AdapterItem item) {
        return ATTACHMENTS.get(item);
    }
}
