/*
 * Posts form-encoded parameters synchronously to one URL with OkHttp and parses the JSON reply
 * with Gson into the type argument fixed by the subclass. A non-2xx status, an I/O failure or a
 * null parse result each becomes an HttpReqeustException with a user-facing message. If a
 * CookiesManager is given, it serves as the cookie jar; if not, Global.appCookie is sent by hand
 * when it is set.
 */
package com.pelrifen.health.common;

import com.google.gson.Gson;
import com.pelrifen.health.exception.HttpReqeustException;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.itit.itf.okhttp.cookie.CookiesManager;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 服务端接口请求：表单方式提交参数，返回的JSON解析为子类声明的类型
 * 使用方式：new HttpClientServer<ServerRes<News>>(url) {}
 */
public abstract class HttpClientServer<T> {

	private String url;

	public HttpClientServer(String url) {
		this.url = url;
	}

	/**
	 * 同步请求
	 * @param params 请求参数
	 * @param cookies 保存服务端cookie，为空时带上登录的会话cookie
	 * @return 解析后的结果，不为空
	 */
	public T request(Map<String, String> params, CookiesManager cookies) throws Exception {
		// A new client is built for each call, so the timeouts and the cookie jar apply only to
		// this request.
		OkHttpClient.Builder builder = new OkHttpClient.Builder()
				.connectTimeout(10, TimeUnit.SECONDS)
				.readTimeout(30, TimeUnit.SECONDS);
		if (cookies != null) {
			builder.cookieJar(cookies);
		}
		FormBody.Builder form = new FormBody.Builder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			form.add(entry.getKey(), entry.getValue());
		}
		Request.Builder request = new Request.Builder().url(url).post(form.build());
		if (cookies == null && Global.appCookie != null) {
			request.header("Cookie", Global.appCookie.name() + "=" + Global.appCookie.value());
		}
		String body;
		try (Response response = builder.build().newCall(request.build()).execute()) {
			if (!response.isSuccessful()) {
				throw new HttpReqeustException("服务器繁忙，请稍后再试(" + response.code() + ")");
			}
			// The whole body is read inside try-with-resources, so the response is closed before
			// parsing begins.
			body = response.body().string();
		} catch (IOException e) {
			throw new HttpReqeustException("网络连接失败，请检查网络");
		}
		// 取匿名子类声明的泛型类型
		Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		// Gson returns null for an empty body, which the next check turns into an error.
		T res = new Gson().fromJson(body, type);
		if (res == null) {
			throw new HttpReqeustException("服务器没有返回数据");
		}
		return res;
	}
}
