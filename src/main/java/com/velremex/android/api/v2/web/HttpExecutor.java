/*
 * Runs the HTTP requests for the API classes and turns each reply into a ResultObject. doGet and
 * doPost go through doExecute, which keeps the raw body only on status 200. parserJsonObject then
 * reads the JSON envelope and stores its "code" and "data" in the result. A failure at either
 * stage is passed to ConstantsDefine.parserErrorResult. POST bodies are always multipart, and each
 * request uses its own client, shut down afterwards.
 */
package com.velremex.android.api.v2.web;

import com.velremex.android.api.exception.ApiException;
import com.velremex.android.api.v2.ConstantsDefine;
import com.velremex.android.api.v2.ResultObject;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class HttpExecutor {

	/**
	 * Milliseconds; the read timeout is the default when a caller passes zero or less.
	 */
	private static final int CONNECTION_TIMEOUT 	= 8000;
	private static final int READ_TIMEOUT 			= 10000;

	protected HttpExecutor() {
	}

	private HttpParams buildHttpParams(int readTimeout) {
		HttpParams httpParams = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(httpParams,CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams,readTimeout <=0 ? READ_TIMEOUT : readTimeout);

		return httpParams;
	}

	/**
	 * On a non-200 status, the result gets that status as code and "error: N" as content. On any
	 * exception, the code becomes ApiException.CLIENT_NETWORK_ERROR and the content is left
	 * unchanged. It returns true only after a 200 body is read.
	 */
	private boolean doExecute(HttpUriRequest httpMethod, int readTimeout,ResultObject result) {
		boolean success = false;
		HttpClient httpClient = null;
		try {
			HttpParams httpParams = buildHttpParams(readTimeout);
			httpClient = new DefaultHttpClient(httpParams);

			HttpContext context = new BasicHttpContext();

			HttpResponse response = httpClient.execute(httpMethod, context);
			int stausCode = response.getStatusLine().getStatusCode();
			if (stausCode != 200) {
				result.setCode(stausCode);
				result.setContent("error: "+stausCode);
			} else {
				HttpEntity entity = response.getEntity();
				String responseBody = EntityUtils.toString(entity);
				result.setContent(responseBody);
				success = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			result.setCode(ApiException.CLIENT_NETWORK_ERROR);
		} finally {
			if (httpClient != null) {
				// A fresh DefaultHttpClient is made per call, so shutting its connection manager
				// here releases it whether or not execute threw.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return success;
	}

	public boolean doPost(String url, Map<String, Object> paramter,
			ResultObject result) {
		return doPost(url, paramter, null, result);
	}

	public boolean doPost(String url, Map<String, Object> paramter,
			Map<String, File> files, ResultObject result) {
		return doPost(url, paramter, files, READ_TIMEOUT, result);
	}

	/**
	 * Each parameter value is turned into text with String.valueOf and sent as a UTF-8 string
	 * part, and each file as a file part, in the maps' iteration order.
	 */
	public boolean doPost(String url, Map<String, Object> paramter,Map<String, File> files, int readTimeout,
			ResultObject result) {
		
		MultipartEntity multipartEntity = new MultipartEntity();
		
		try {
			if (paramter != null ) {
				for (String name : paramter.keySet()) {
					multipartEntity.addPart(name, new StringBody(String.valueOf(paramter.get(name)), Charset.forName("UTF-8")));
				}
			}
			if (files != null ) {
				for (String name : files.keySet()) {
					multipartEntity.addPart(name, new FileBody(files.get(name)));
				}
			}
		} catch (Exception e) {
			// A failure while building the parts sets code 66 and returns false without sending
			// anything.
			result.setCode(66);
			ConstantsDefine.parserErrorResult(result);
			return false;
		}

		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(multipartEntity);
		
		boolean noerror = doExecute(httpPost,readTimeout, result);
		boolean success = false;
		if (!noerror) {
			ConstantsDefine.parserErrorResult(result);
		} else {
			noerror = parserJsonObject(result);
			if (!noerror) {
				ConstantsDefine.parserErrorResult(result);
			} else {
				success = true;
			}
		}

		return success;
	}

	public boolean doGet(String url,ResultObject result) {
		boolean success = false;
		boolean noerror = doExecute(new HttpGet(url),READ_TIMEOUT, result);
		if (!noerror) {
			ConstantsDefine.parserErrorResult(result);
		} else {
			noerror = parserJsonObject(result);
			if (!noerror) {
				ConstantsDefine.parserErrorResult(result);
			} else {
				success = true;
			}
		}
		return success;
	}

	/**
	 * For a body {"code":"3","data":"[]"}, the result ends with code 3, content "[]" and true.
	 * Code "1" is stored the same way but returns false. Unparseable JSON sets code 65 and leaves
	 * the raw body as content.
	 */
	private boolean parserJsonObject(ResultObject result) {
		boolean success = false;
		try {
			JSONObject json = new JSONObject(result.getContent());
			int code = Integer.valueOf(json.getString("code"));
			result.setCode(code);
			result.setContent(json.getString("data"));
			switch (code) {
			case BaseApi.STATUS_OK:
			case BaseApi.STATUS_NO_DATA:
				success = true;
				break;
			default:
				success = false;
				break;
			}
		} catch (JSONException e) {
			result.setCode(65);
		}
		return success;
	}

}
