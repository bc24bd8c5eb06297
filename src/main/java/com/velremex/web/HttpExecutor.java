/*
 * Sends requests to the Velremex API with Apache HttpClient and reduces each reply to a code and
 * content held in a ResultObject. Every public method funnels into doExecute, which adds the
 * identity headers and checks the HTTP status. A 200 reply is then unwrapped by parserJsonObject.
 * PUT and DELETE are never sent as those verbs: doPut posts form or multipart data that carries a
 * _method field, and passing files to it reroutes the call through the multipart doPost. The
 * static openid and token are shared by all instances and read on every request, so whatever they
 * hold at call time is what gets sent.
 */
package com.velremex.web;

import com.velremex.bean.ResultObject;
import com.velremex.config.GlobalConstants;
import com.velremex.config.VelremexConfig;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

// Handles the HTTP request to Velremex api
public final class HttpExecutor {
	/**
	 * Connect timeout in milliseconds, applied to every request; unlike the read timeout it cannot
	 * be changed per call.
	 */
	private final static int CONNECTION_TIMEOUT = 15000;
	/**
	 * Default socket read timeout in milliseconds, used by doGet and the shorter overloads, and
	 * whenever a caller passes a timeout of zero or less.
	 */
	private final static int READ_TIMEOUT = 30000;
	/**
	 * Static, so one value is shared by all instances; it is sent as the openid header on every
	 * request and stays empty until code in the package or a subclass assigns it.
	 */
	protected static String openid = "";
	/**
	 * Sent as the accesstoken header on every request; like openid it is read afresh at each call,
	 * so changing it affects only later requests.
	 */
	protected static String token = "";

	protected HttpExecutor() {
	}
	
	public boolean doPost(String url, Map<String, Object> paramter, ResultObject result) {
		// Passing null files still yields a multipart body, not a form-encoded one, because the
		// five-argument doPost always builds a MultipartEntity.
		return doPost(url, paramter, null, result);
	}
	
	public boolean doPost(String url, Map<String, Object> paramter, Map<String, File> files, ResultObject result) {
		return doPost(url, paramter, files, READ_TIMEOUT, result);

	}
	
	public boolean doPut(String url, Map<String, Object> paramter, ResultObject result) {
		return doPut(url, "put", paramter, null, READ_TIMEOUT, result);
	}
	
	public boolean doPut(String url, Map<String, Object> paramter, Map<String, File> files, int timeout, ResultObject result) {
		return doPut(url, "put", paramter, files, timeout, result);
	}
	
	public boolean doPut(String url, Map<String, Object> paramter, Map<String, File> files, ResultObject result) {
		return doPut(url, "put", paramter, files, READ_TIMEOUT, result);
	}
	
	public boolean doDelete(String url, Map<String, Object> paramter, ResultObject result) {
		// DELETE is expressed only as _method=delete inside a POST body, and it shares every code
		// path with put.
		return doPut(url, "delete", paramter, null, READ_TIMEOUT, result);
	}
	
	/**
	 * Always sends a POST with UTF-8 fields, form-encoded, or multipart when files are given. The
	 * intended verb travels in a "_method" field, so doPut and doDelete differ only in that value.
	 * Values pass through String.valueOf, so a null value is sent as the text "null".
	 */
	public boolean doPut(String url, String method, Map<String, Object> paramter, Map<String, File> files, int readTimeout, ResultObject result) {
		// An empty files map counts as no files, so the request goes out form-encoded rather than
		// multipart.
		if(files != null && !files.isEmpty()){
			Map<String, Object> fields = new LinkedHashMap<String, Object>();
			if(paramter != null){
				fields.putAll(paramter);
			}
			if(method != null){
				// Added after the copied parameters, so the _method part follows the caller's
				// fields; a caller key named _method is overwritten here.
				fields.put("_method", method);
			}
			return doPost(url, fields, files, readTimeout, result);
		}
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();  
		if(paramter != null){
			Set<String> keySet = paramter.keySet();
			for (String key : keySet) {
				nvps.add(new BasicNameValuePair(key, String.valueOf(paramter.get(key))));  
			}
		}
		
		if(method != null){
			// Appended last, so a caller-supplied _method key is already in the list and both
			// entries are sent.
			nvps.add(new BasicNameValuePair("_method", method)); 
		}
		boolean doExecute;
		try {
			HttpPost request = new HttpPost(url);
			request.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			if(VelremexConfig.DEBUG){
				System.out.println("Velremex Api URL="+url);
			}
			doExecute = doExecute(request, readTimeout, result);
		} catch (Exception e) {
			e.printStackTrace();
			// ERROR_HTTP_PARAM marks a failure while building or sending the request, before any response was
			// read.
			result.setCode(GlobalConstants.ERROR_HTTP_PARAM);
			return false;
		}
		if(doExecute){
			// Only a 200 reply reaches the JSON envelope check; any other status keeps the HTTP
			// code that doExecute set.
			return parserJsonObject(result);
		}
		return false;
	}
	
	/**
	 * Sends parameters and then files as multipart parts, each in its map's iteration order. If a
	 * part cannot be built, the method sets ERROR_HTTP_PARAM and returns before any request is made.
	 */
	public boolean doPost(String url, Map<String, Object> paramter, Map<String, File> files, int readTimeout, ResultObject result) {
		MultipartEntity multipartEntity = new MultipartEntity();
		try {
			if(paramter != null){
				for (Iterator<String> iterator = paramter.keySet().iterator(); iterator.hasNext();) {
					String name = iterator.next();
					multipartEntity.addPart(name, new StringBody(String.valueOf(
							paramter.get(name)), Charset.forName(HTTP.UTF_8)));
				}
			}
			if(files != null){
				for (Iterator<String> iterator = files.keySet().iterator(); iterator.hasNext();) {
					String name = iterator.next();
					// A null File fails here and yields ERROR_HTTP_PARAM; a path that does not
					// exist is only opened when the body is written, so it fails inside doExecute
					// with code -11.
					multipartEntity.addPart(name, new FileBody(files.get(name)));
				}
			}
			
		} catch (Exception e) {
			result.setCode(GlobalConstants.ERROR_HTTP_PARAM);
			return false;
		}
		if(VelremexConfig.DEBUG){
			System.out.println("Velremex Api >> URL="+url);
		}
		HttpPost request = new HttpPost(url);
		request.setEntity(multipartEntity);
		// noerror is true only for HTTP 200, and the reply body then waits in result's content for
		// parserJsonObject.
		boolean noerror = doExecute(request, readTimeout, result);
		if(noerror){
			return parserJsonObject(result);
		}
		return false;
	}
	
	public boolean doGet(String url, ResultObject result) {
		boolean success = false;
		if(VelremexConfig.DEBUG){
			System.out.println("Velremex Api >> URL="+url);
		}
		// A GET carries no body, so the caller must already have encoded all parameters into url.
		boolean noerror = doExecute(new HttpGet(url), READ_TIMEOUT, result);
		if(noerror){
			success = parserJsonObject(result);
		}
		return success;
	}

	private HttpParams buildHttpParams(int readTimeout) {
		final HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
		// A non-positive timeout falls back to the default: 0 gives 30000 ms, while 5000 is used
		// as given.
		HttpConnectionParams.setSoTimeout(httpParams, readTimeout > 0 ? readTimeout
				: READ_TIMEOUT);
		return httpParams;
	}

	private boolean doExecute(HttpUriRequest httpMethod, int readTimeout, ResultObject result) {
		boolean success = false;
		HttpClient httpClient = null;
		try {
			HttpParams httpParams = buildHttpParams(readTimeout);
			// A new client is built for each request and shut down in finally, so no connections
			// or cookies carry over between calls.
			httpClient = new DefaultHttpClient(httpParams);
			//set http request header
			httpMethod.setHeader("User-Agent", BaseApi.UserAgent);
			httpMethod.setHeader("appkey", "YOUR_APP_KEY");
			httpMethod.setHeader("openid", openid);
			httpMethod.setHeader("accesstoken", token);
			long enter = System.currentTimeMillis();
			if(VelremexConfig.DEBUG){
				System.out.println("Velremex Api >> 0--->openid="+openid);
			}
			HttpContext context = new BasicHttpContext();
			HttpResponse response = httpClient.execute(httpMethod, context);
			// Logs the elapsed milliseconds for every request, whether or not DEBUG is on.
			System.out.println("Velremex Api >> 服务器响应时间="+(System.currentTimeMillis() - enter));
			int stausCode = response.getStatusLine().getStatusCode();
			if(VelremexConfig.DEBUG){
				System.out.println("Velremex Api >> 1-------------->"+stausCode);
			}
			// Any status other than 200, including other 2xx codes, counts as failure: the status
			// becomes result's code and the raw body its content, with no JSON parsing.
			if (stausCode != HttpStatus.SC_OK) {
				result.setCode(stausCode);
				result.setContent(EntityUtils.toString(response.getEntity()));
				if(VelremexConfig.DEBUG){
					System.out.println("Velremex Api >> 2-------------->"+result.getContent());
				}
				success = false;
			} else {
				 HttpEntity entity = response.getEntity();
				 String responseBody = EntityUtils.toString(entity);
				 if(VelremexConfig.DEBUG){
						System.out.println("Velremex Api >> 3----------------->"+responseBody);
					}
				 // On 200 only content is set; result's code is left for parserJsonObject to fill
				 // in.
				 result.setContent(responseBody);
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// -11 marks any exception during execution, such as a timeout or an unreachable host,
			// and the exception text is stored as content.
			result.setCode(-11);
			result.setContent(e.toString());
			if(VelremexConfig.DEBUG){
				System.out.println("Velremex Api >> 4----------------->"+result.getContent());
			}
			success = false;
		} finally {
			if (httpClient != null) {
				// Shutting down the connection manager releases the sockets held by this one-off
				// client.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return success;
	}

	/**
	 * Expects a JSON envelope with type, content and errorCode. Type "S" sets code 0 and replaces
	 * content with the inner content. Any other type copies errorCode and content and returns
	 * false. Unparseable JSON or a missing field sets ERROR_API_PARSER_JSON and leaves the raw body in content.
	 */
	private boolean parserJsonObject(ResultObject result) {
		boolean success = false;
		try {
			JSONObject json = new JSONObject(result.getContent());
			String type = json.getString("type");
			// Worked case: {"type":"S","content":"42"} leaves code 0 and content 42, while
			// {"type":"E","errorCode":7,"content":"x"} leaves code 7 and content x and returns
			// false.
			if(type.equals("S")){
				result.setCode(0);
				result.setContent(json.getString("content"));
				success = true;
			}else{
				result.setCode(json.getInt("errorCode"));
				result.setContent(json.getString("content"));
			}
		} catch (Exception e) {
			result.setCode(GlobalConstants.ERROR_API_PARSER_JSON);
		}
		return success;
	}
}
