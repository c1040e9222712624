/*
 * Wraps one URL and sends synchronous GET and POST requests. The status code and body of the last
 * call stay on the instance for getRetCode and getResponse to read. The constructor takes a shared
 * AutoLoginHttpRequest and passes it the stored session id. DoGet and the DoPost overloads for
 * JSON objects, arrays, strings and entities all go through that object, with JSON and strings
 * funnelled into the HttpEntity overload. The last DoPost skips it: it builds its own
 * DefaultHttpClient with a timeout and optional proxy, and returns either an HTTP status or a
 * string resource id.
 */
package com.nd.weibo.buss.http;

import android.content.Context;
import android.text.TextUtils;

import com.nd.rj.common.login.AutoLoginHttpRequest;
import com.nd.weibo.GlobalSetting;
import com.nd.weibo.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 该类处理网络同步请求，外层调用的程序必须根据返回码判断请求是否成功
 */
public class HttpToolkit
{
	public static int HTTP_SUCCESS = 200;
	public static int HTTP_ERROR = 400;
	
	private String mSid;
	private String mUrl;
	/**
	 * mRetCode and mResponse are overwritten by every DoGet and auto-login DoPost, so callers must
	 * read them before issuing the next request.
	 */
	private int mRetCode; 
	private String mResponse;
	private AutoLoginHttpRequest httpToolkit;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            用户上下文
	 * @param url
	 *            请求的地址
	 */
	public HttpToolkit(Context context, String url)
	{
		httpToolkit = (AutoLoginHttpRequest) AutoLoginHttpRequest.getInstance(context, 1, 1);
		mUrl = url;

		mSid = GlobalSetting.getSid(context);
		// Must run after mSid is assigned; a null or empty sid leaves the shared request's session
		// id untouched.
		setSid();
	}

	public int getRetCode()
	{
		return mRetCode;
	}

	public String getResponse()
	{
		return mResponse;
	}

	public int DoGet()
	{
		StringBuilder sb = new StringBuilder();
		// doGet appends the body into sb, and mResponse is replaced even when the returned code
		// signals failure.
		mRetCode = httpToolkit.doGet(mUrl, sb);
		mResponse = sb.toString();
		return this.mRetCode;
	}

	public int DoPost(JSONObject jsonObj)
	{
		return DoPost(jsonObj.toString());
	}

	public int DoPost(JSONArray jsonArray)
	{
		return DoPost(jsonArray.toString());
	}

	public int DoPost(HttpEntity entity)
	{
		StringBuilder sb = new StringBuilder();
		mRetCode = httpToolkit.doPost(mUrl, entity, sb);
		mResponse = sb.toString();
		return this.mRetCode;
	}
	
	public int DoPost(String entityString)
	{
		// A null string is not rejected; it passes a null entity through to DoPost(HttpEntity).
		HttpEntity entity = null;
		if (entityString != null)
		{
			try
			{
				StringEntity s = new StringEntity(entityString, "UTF-8");
				s.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
				s.setContentEncoding(new BasicHeader(HTTP.CONTENT_ENCODING, "UTF-8"));
				entity = s;
			}
			catch (java.nio.charset.UnsupportedCharsetException e)
			{
				e.printStackTrace();
				// Returning 0 here skips DoPost(HttpEntity), so mRetCode and mResponse keep the
				// values of the previous call.
				return 0;
			}
		}
		return DoPost(entity);
	}

	private void setSid()
	{
		if (!TextUtils.isEmpty(mSid))
			httpToolkit.setSessionId(mSid);
	}

	/*********** 以下方法不走自动登录流程 ***********/

	public int DoPost(JSONObject json, StringBuffer strResponse, int timeOut, HttpHost proxyHost)
	{
		// Returns the status on 200 or 201 with the body appended to strResponse, returns any
		// other status without touching the buffer, and returns an R.string id on failure; it
		// never updates mRetCode or mResponse.
		int nRet = 0;
		// 收到服务器响应后置0，之后的异常返回状态码
		int error = R.string.error_unable_to_connect_server_99;
		BufferedReader in = null;
		HttpClient client = null;
		try
		{
			client = new DefaultHttpClient();
			HttpPost request = new HttpPost(mUrl);
			String str = json.toString();
			StringEntity s = new StringEntity(str, "UTF-8");
			s.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
			s.setContentEncoding(new BasicHeader(HTTP.CONTENT_ENCODING, "UTF-8"));
			HttpEntity entity = s;
			request.setEntity(entity);

			if (proxyHost != null)
			{
				client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxyHost);
			}

			// The same timeout value is used both for connecting and for waiting on socket reads.
			client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, timeOut);
			client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, timeOut);

			HttpResponse response = client.execute(request);
			// After a response arrives, a later exception such as a failed body read falls to the
			// generic catch with error 0, so nRet keeps the HTTP status instead of a resource id.
			error = 0;
			nRet = response.getStatusLine().getStatusCode();
			// For example, a 404 returns 404 at once, with no body read.
			if (nRet != HttpStatus.SC_OK && nRet != HttpStatus.SC_CREATED)
			{
				return nRet;
			}
			in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String NL = System.getProperty("line.separator");

			String line = null;

			while ((line = in.readLine()) != null)
			{
				// Each line gets the platform separator appended, so the text ends with a trailing
				// separator.
				strResponse.append(line + NL);
			}
			in.close();
			return nRet;
		}
		catch (UnknownHostException e)
		{
			// An unresolvable host gets its own resource id, separate from the generic connection
			// failure.
			nRet = R.string.error_unknowhost;
		}
		catch (Exception e)
		{
			if (error != 0)
			{
				nRet = error;
			}
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException ioe)
				{
					// A close failure's message is appended to the caller's buffer, after any body
					// text already there.
					strResponse.append(ioe.getMessage());
				}
			}
			if (client != null)
			{
				// Runs on every path, including the early returns, so the per-call client is
				// always shut down.
				client.getConnectionManager().shutdown();
			}
		}

		return nRet;
	}

}
