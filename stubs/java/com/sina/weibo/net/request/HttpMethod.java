/*
 * Stand-in for the Weibo network library's request methods.
 */
package com.sina.weibo.net.request;

public enum HttpMethod {
    GET, POST
}
