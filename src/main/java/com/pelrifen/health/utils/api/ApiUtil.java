/*
 * Builds a signed query string from a shared static parameter map. getParams must run first: it
 * replaces params with a fresh insertion-ordered map holding the base fields. Callers may then add
 * entries before getApi signs the values. Because params is one static map, builders that
 * interleave overwrite each other.
 */
package com.pelrifen.health.utils.api;

import com.pelrifen.health.common.Global;
import com.pelrifen.health.utils.Md5Main;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 接口参数工具类
 */
public class ApiUtil {

	private static String token = Global.KEY;
	public static Map<String, Object> params = null;

	/**
	 * 获取基础参数
	 */
	public static void getParams(){
		params= new LinkedHashMap<String, Object>();
		params.clear();
		params.put("appid", Global.APPID);
		params.put("termid", Global.TERMID);
		params.put("systype", Global.SYSTYPE);
	}

	/**
	 * api拼装
	 * @return
	 */
	public static String getApi(){
		String sign = getSign(params, token);

		String gets = "";
		for (String key : params.keySet()){
			// Values are URL-encoded here but signed unencoded; a space becomes "+".
			gets += key + "=" + encode(String.valueOf(params.get(key)))+"&";
		}
		gets += "sign="+sign;
		return gets;
	}

	/**
	 * 生成签名
	 * @return
	 */
	private static String getSign(Map<String, Object> params, String token) {
		try {
			// 按参数插入顺序拼接参数值并追加token
			String code = assemble(params) + token;
			// Concatenates only the values, in insertion order, then the token, e.g. A, T, S →
			// "ATS" + token. On any exception the sign is null and the query ends with sign=null.
			String sign = Md5Main.sign(code).toLowerCase();
			return sign;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * 拼装是获取实际签名字符串
	 * @param params
	 * @return
	 */
	private static String assemble(Map<String, Object> params) {
		String gets = "";
		for (String key : params.keySet()){
			gets += params.get(key);
		}
		return gets;
	}

	/**
	 * utf-8格式化
	 * @param string
	 * @return
	 */
	public static String encode(String string) {
		String gets = "";
		try {
			gets = URLEncoder.encode(string,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return gets;
	}

}
