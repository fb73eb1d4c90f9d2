/*
 * Sends GET or POST requests through HttpRequestBuilder and wraps each reply in an HttpResponse,
 * read either as text or as a stream. requestText and requestStream call sendRequest, which adds
 * no proxy and hands off to executeRequest. executeRequest checks background permission and the
 * method, then turns the Bundles into an HttpRequest for performRequest. performRequest adds
 * cookies as one Cookie header, builds the request, renames the status-line header and records a
 * non-2xx status as an error. The two public entry points turn that recorded error into a thrown
 * HttpException.
 */
package com.sina.weibo.http;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.exception.HttpException;
import com.sina.weibo.net.HttpResponse;
import com.sina.weibo.net.body.RequestBodyFactory;
import com.sina.weibo.net.request.HttpMethod;
import com.sina.weibo.net.request.HttpRequest;
import com.sina.weibo.net.request.HttpRequestBuilder;
import com.sina.weibo.net.request.HttpRequestConfig;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HttpUtils {
	/**
	 * Public and non-final, so any caller can change these values for the whole process.
	 */
	public static int connectTimeout = 30000;
	public static int readTimeout   = 60000;
	public static int bufferSize = 8192;
	public static int maxConcurrent = 200;
	/**
	 * Holds the network types that may still be used while the app is in the background;
	 * checkBackgroundAllowed consults it.
	 */
	private static final NetworkConfig networkConfig = NetworkConfig.getInstance();
	
	public static String requestText(Context context, int networkType, String method, Bundle header, String urlString, Bundle parameters,
			Bundle postParam, boolean backgroundAllowed) throws HttpException, NetworkException {
		
		// Asks for a string response (expectBody false) with status checking on; the argument
		// order differs from this method's own parameter order.
		HttpResponse resp = sendRequest(context, urlString,
				method, parameters, postParam, header, networkType, false, backgroundAllowed, null, true);
	
		// Any error left on the response, including the non-2xx one set by performRequest, is
		// thrown here instead of being returned.
		if (resp != null && resp.error != null) {
			throw new HttpException(resp.error);
		}
		
		return resp.getString();
	}
	
	public static InputStream requestStream(Context context, String urlString,
			String method, Bundle parameters, Bundle postParam, Bundle header,
			int networkType, boolean backgroundAllowed) throws HttpException, NetworkException {
		// Same path as requestText, but expectBody true makes the request ask for a stream
		// response.
		HttpResponse resp = sendRequest(context, urlString,
				method, parameters, postParam, header, networkType, true, backgroundAllowed, null, true);
	
		if (resp != null && resp.error != null) {
			throw new HttpException(resp.error);
		}
		 
		return resp.getInputStream();
	}
	
	
	/**
	 * Returns true or throws, never false. In the foreground every request passes. In the
	 * background, backgroundFlag must be true and networkType must be in networkConfig; a false
	 * flag throws even for a listed type.
	 */
	private static boolean checkBackgroundAllowed(boolean backgroundFlag, int networkType, Context context) throws NetworkException{
        boolean foreground = isAppInForeground(context);
        if (foreground) {
        	return true;
        }
	
        if (!(foreground || (backgroundFlag && networkConfig.contains(networkType)))){
        	 throw new NetworkException("backgroud data forbidden . permission deny");
        }

        return true;
	}
	
	public static HttpResponse sendRequest(Context context, String url, String method,
	        Bundle params, Bundle postParams, Bundle headParams, int networkType, boolean expectBody,
	        boolean serviceSwitch, Map<String, String> cookies, boolean checkStatus) throws HttpException, NetworkException {
	    return executeRequest(context, url, method, params, postParams, headParams, networkType, expectBody,
	             serviceSwitch, cookies, checkStatus, null);
	}
	
	/**
	 * Cookies {a=1, b=2} become the header "Cookie: a=1;b=2", joined in the map's iteration order.
	 * An empty map still sets Cookie to an empty string.
	 */
	private static HttpResponse performRequest(int networkType, HttpRequest req, Map<String, String> cookies) {
		HttpResponse resp  = null;
		if (cookies != null) {
	        StringBuilder cookiesBuilder = new StringBuilder();
	        for (Map.Entry<String, String> pEntry : cookies.entrySet()) {
	            String key = pEntry.getKey();
	            String value = pEntry.getValue();
	            cookiesBuilder.append(key + "=" + value);
	            cookiesBuilder.append(";");
	        }

	        String cookiesStr = "";
	        int len = cookiesBuilder.length();
	        if (len > 0) {
	            // Drops the trailing separator, so the last pair has no ';' after it.
	            cookiesStr = cookiesBuilder.subSequence(0, cookiesBuilder.length() - 1).toString();
	        }

            Map<String, String> cookieMap = new HashMap<String, String>();
            cookieMap.put("Cookie", cookiesStr);

            // Merging keeps the caller's headers, but a Cookie header passed in headParams is
            // overwritten by this one.
            if(req.headers != null && req.headers.size() > 0) {
                req.headers.putAll(cookieMap);
            }else {
                req.setHeaders(cookieMap);
            }
        }

	    boolean checkStatus = req.checkStatus;
	    HttpRequestBuilder reqBuilder = new HttpRequestBuilder();
	    HttpRequestConfig cfg = reqBuilder.build(req);
	    cfg.responseHeaders = normalizeHeaders(cfg.responseHeaders);
	    resp = new HttpResponse(cfg);
		int statusCode = resp.getStatusCode();
		// Only 200 to 299 counts as success, e.g. 204 passes while 302 or 404 fail.
		boolean isOk = statusCode >= HttpURLConnection.HTTP_OK && statusCode < HttpURLConnection.HTTP_MULT_CHOICE;

		// An error already set while building the response is kept. The status error is added only
		// when checkStatus asks for it, and the response is returned either way.
		if (checkStatus && !isOk && resp.error == null) {
			resp.error = new HttpException(String.format("Invalid response from server: %s", statusCode));
		}

	     return resp;
	}
	
	public static HttpResponse executeRequest(Context context, String url, String method, Bundle params, Bundle postParams,
			Bundle headParams, int networkType, boolean expectBody,
			boolean serviceSwitch, Map<String, String> cookies, boolean checkStatus, Proxy proxy) throws NetworkException, HttpException {

		// Runs first, so a refused background request throws NetworkException before the method is
		// even looked at.
		checkBackgroundAllowed(serviceSwitch, networkType, context);
		
		// Matching is exact and case-sensitive: "get" or "PUT" throws HttpException.
		if (TextUtils.isEmpty(method) || !("GET".equals(method) || "POST".equals(method))) {
			throw new HttpException("Invalid HTTP method");
		}

		HttpRequest req = new HttpRequest(url);
		
		if (params == null) {
			params = new Bundle();
		}

		Map<String , String> headMap = new HashMap<String, String>();
		if (headParams != null && !headParams.isEmpty()) {
			Set<String> keys = headParams.keySet();
			for (String key : keys) {
				// Bundle.getString yields null for values that are not Strings, so such headers
				// are copied with a null value.
				headMap.put(key, headParams.getString(key));
			}
		}

		HttpRequest.Body body = null;
		HttpMethod httpMethod = HttpMethod.GET;
		// postParams are read only for POST; a GET keeps a null body and ignores them.
		if ("POST".equals(method)) {
			body = RequestBodyFactory.create(postParams, headMap);
			httpMethod = HttpMethod.POST;
		}

		req.setMethod(httpMethod);
		req.setHeaders(headMap);
		req.setParams(params);
		req.setBody(body);
		req.setProxy(proxy);
		req.setCheckStatus(checkStatus);
		
		if (expectBody) {
		   req.setStreamResponse(true);
		} else {
			req.setStringResponse(true);	
		}

		return performRequest(networkType, req, cookies);
	}

	
	/**
	 * Compares the package of the top activity in the most recent running task with the app's own
	 * package. A null context, or no matching task, gives false.
	 */
	public static boolean isAppInForeground(Context context) {
        if (context != null) {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> rti = activityManager
                    .getRunningTasks(1);
            int size = rti.size();
            for (int i = 0; i < size; i++) {
                String topPackage = rti.get(i).topActivity
                        .getPackageName();
                if (!TextUtils.isEmpty(topPackage) && topPackage.equals(context.getPackageName())) {
                    return true;
                }
            }
            return false;
        }
        return false;
	}
	
	// Moves the status line stored under the null key to "statusline"
	private static Map<String, List<String>> normalizeHeaders(Map<String, List<String>> headers) {
		// Works on a copy, so the caller's map is left untouched. The result is never null: it is
		// empty when headers is null or when an exception is caught before the final copy. E.g.
		// {null: [status], Content-Type: [...]} becomes {statusline: [status], Content-Type:
		// [...]}.
		Map<String, List<String>> normalizedHeaders = new HashMap<String, List<String>>();
		if (headers != null) {
			Map<String, List<String>> headersTmp = new HashMap<String, List<String>>();
			headersTmp.putAll(headers);
			try {
				List<String> statusLines = headersTmp.remove(null);
				if (statusLines != null) {
					headersTmp.put("statusline", statusLines);
				}

				normalizedHeaders.putAll(headersTmp);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return normalizedHeaders;
	}
}
