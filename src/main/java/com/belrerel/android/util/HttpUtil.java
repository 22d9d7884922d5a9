/*
 * Sends HTTP POST requests with Apache HttpClient and returns the response body as one string.
 * Each public sender builds a fresh client through createHttpClient and a request through
 * initHttpPost, adds a stream body, form body or headers, and passes both to getResponse.
 * getResponse executes the request and reads the body. Callers get null on most failures, but for
 * protocol, no-response and connect-timeout errors they get the exception's class name, so that
 * text must be told apart from a real body.
 */
package com.belrerel.android.util;

import com.belrerel.android.constant.ApplicationConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpUtil {

	public static final String TAG = "HttpUtil";

	/**
	 * Post input stream into server
	 * 
	 * @param urlServer
	 * @param inputStream
	 * @param contentLength
	 * @param fileFormat
	 *            extention of file
	 * @return
	 */
	public static String postInputStream(String urlServer, InputStream inputStream, Integer contentLength, String fileFormat) {
		String responseText = null;

		try {
			HttpClient httpClient = createHttpClient(null);
			HttpPost httpPost = initHttpPost(urlServer);
			// Cookie handling for this client follows the RFC 2109 policy.
			httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.RFC_2109);

			// Built from the format argument, e.g. "png" gives "image/png".
			httpPost.setHeader(HTTP.CONTENT_TYPE, "image/" + fileFormat);
			// With a null stream the POST is sent with no body.
			if (inputStream != null) {
				// contentLength is unboxed here, so it must be non-null whenever a stream is
				// passed.
				InputStreamEntity inputStreamEntity = new InputStreamEntity(inputStream, contentLength.intValue());
				inputStreamEntity.setContentType("binary/octet-stream");
				// The body goes out with chunked transfer encoding.
				inputStreamEntity.setChunked(true);
				inputStreamEntity.setContentEncoding("utf-8");
				httpPost.setEntity(inputStreamEntity);
			}
			responseText = getResponse(httpClient, httpPost);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return responseText;
	}

	public static String post(List<NameValuePair> params, String url) {
		String responseText = null;
		try {
			HttpClient httpClient = createHttpClient(null);
			HttpPost httpPost = initHttpPost(url);
			// The pairs become a URL-encoded form body.
			HttpEntity entity = new UrlEncodedFormEntity(params);
			httpPost.setEntity(entity);
			responseText = getResponse(httpClient, httpPost);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return responseText;
	}

	public static String postWithHeaderParams(List<NameValuePair> params, String url) {
		try {
			HttpParams httpParams = new BasicHttpParams();
			// Only this sender sets connect and read timeouts; they come from
			// ApplicationConstants, in milliseconds.
			HttpConnectionParams.setConnectionTimeout(httpParams, ApplicationConstants.CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, ApplicationConstants.SO_TIMEOUT);
			HttpClient httpClient = createHttpClient(httpParams);
			HttpPost httpPost = initHttpPost(url);
			// Each pair becomes a request header, and no body is set.
			for (NameValuePair nvp : params) {
				httpPost.addHeader(nvp.getName(), nvp.getValue());
			}

			return getResponse(httpClient, httpPost);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Reached only when building or sending the request threw.
		return null;
	}

	private static String getResponse(HttpClient httpClient, HttpPost httpPost) {
		String result = null;
		InputStream is;
		BufferedReader in;
		String sResponse;
		StringBuffer sb;

		try {
			HttpResponse response = httpClient.execute(httpPost);
			is = response.getEntity().getContent();
			in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			sb = new StringBuffer();
			// readLine drops line breaks, so a body "a\nb" comes back as "ab".
			while ((sResponse = in.readLine()) != null) {
				sb.append(sResponse);
			}
			result = sb.toString();

		} catch (ClientProtocolException e) {
			result = e.getClass().getName();
		} catch (NoHttpResponseException e) {
			result = e.getClass().getName();
		} catch (ConnectTimeoutException e) {
			result = e.getClass().getName();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	private static HttpPost initHttpPost(String url) {
		return new HttpPost(url);
	}

	/**
	 * Null params are replaced with fresh ones. The client uses HTTP/1.1 and the UTF-8 content
	 * charset, maps http to port 80 and https to port 443, and pools connections through a
	 * thread-safe manager.
	 */
	public static HttpClient createHttpClient(HttpParams params) throws Exception {

		if (params == null) {
			params = new BasicHttpParams();
		}

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");

		SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
		socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", socketFactory, 443));

		ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);

		return new DefaultHttpClient(ccm, params);
	}
}
