/*
 * Wraps the default EventBus so a subscriber is registered or unregistered only after an
 * isRegistered check, and any object can be posted as an event to the current subscribers.
 */
package com.sina.weibocamera.common.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * The default EventBus; registering twice or unregistering a stranger is harmless.
 */
public class EventBusUtils {

    public static void register(Object subscriber) {
        // Checking first avoids the exception EventBus throws when the same subscriber registers
        // twice.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    public static void postEvent(String event) {
        // Posts the string itself as the event, so only subscriber methods taking a String receive
        // it.
        post(event);
    }
}
