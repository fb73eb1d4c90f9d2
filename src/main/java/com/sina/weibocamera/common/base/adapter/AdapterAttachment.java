package com.sina.weibocamera.common.base.adapter;

/**
 * What an item may reach of the adapter that shows it.
 */
public interface AdapterAttachment<T> {

    void notifyDataSetChanged();
}
