/*
 * Wraps Gson to turn JSON text into objects, lists and maps, and uploads one image file as a
 * hand-built multipart POST, reporting the outcome to a Handler. Most parse helpers swallow
 * exceptions and return their default, null or an empty collection; fromJsonList lets parse errors
 * propagate.
 */
package com.pelrifen.health.utils.api;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.pelrifen.health.common.Global;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
* @ClassName: JsonUtils 
* @Description:  
* 转换json对象，转换为实体
*/ 
public class JsonUtils {
	//请求成功
	public static final int RESPONSE_CODE_S = 512;
	//请求失败
	public static final int RESPONSE_CODE_F = 1024;

	/**
	 * 将json字符串转为Java对象
	 * 
	 * @param json
	 *            json对象
	 * @param type
	 *            转换的对象类型
	 * @return 返回Java对象，返回类型为type
	 */
	public static <T> T getObject(String json,Class<T> type) 
	{
		T js = null;
		try {
			// Malformed JSON leaves js null, and empty input also gives null because Gson returns
			// null for it.
			js = new Gson().fromJson(json, type);
		} catch (Exception e) {
		
		}
		
		return js;
	}

	/**
	 * 将对象转成json格式
	 * 
	 * @param ts
	 * @return
	 */
	public static String objToJson(Object ts) {
		String jsonStr = "";
		Gson gson = new Gson();
		jsonStr = gson.toJson(ts);
		return jsonStr;
	}

	/**
	 * 将json字符串转为Java对象集合
	 * 
	 * @param json
	 * @param type
	 * @return
	 */
	public static <T> List<T> getArray(String json,
			Class<T> type)
    {
		List<T> liss = new ArrayList<T>();
		try {
			// getParameterized builds List<type> at runtime, so elements become type rather than
			// generic maps. Null or empty input replaces the preset list with null; parse errors
			// keep it empty.
			liss =new Gson().fromJson(json,TypeToken.getParameterized(List.class, type).getType());
		} catch (Exception e) {

		}
		return liss;
	}


	public static <T> ArrayList<T> fromJsonList(String json, Class<T> cls) {
		ArrayList<T> mList = new ArrayList<T>();
		// No catch here: malformed JSON or a non-array root throws to the caller.
		JsonArray array = new JsonParser().parse(json).getAsJsonArray();
		for (final JsonElement elem : array) {
			mList.add(new Gson().fromJson(elem, cls));
		}
		return mList;
	}

	/**
	* @Title: listKeyMaps
	* @Description:字符转 List<Map<String, Object>>
	* @param json
	* @return
	* @return: List<Map<String ,Object>>
	*/
	public  static List<Map<String ,Object>> listKeyMaps(String json) {

		List<Map<String,Object>> liss = new ArrayList<Map<String,Object>>();
		try {
			// Gson's default object mapping turns JSON numbers into Double and nested objects into
			// maps inside these values.
			liss = new Gson().fromJson(json,new TypeToken<List<Map<String,Object>>>() {}.getType());
		} catch (Exception e) {
		}
		return liss;
	}
	/**
	 *
	* @Title: objKeyMaps
	* @Description: json 字符转 Map<String, Object>
	* @param json
	* @return
	* @return: Map<String,Object>
	*/
	public  static Map<String ,Object> objKeyMaps(String json) {

		Map<String,Object> liss = new HashMap<String,Object>();
		try {
			liss = new Gson().fromJson(json,new TypeToken<Map<String,Object>>() {}.getType());
		} catch (Exception e) {
		}
		return liss;
	}

	/**
	 * 同步上传图片
	 * @param srcPath 本地路径
	 */
	public static void upload(String srcPath, final Handler handler){
		// Runs the request on the calling thread. On Android's main thread the network call
		// throws, which lands in the catch and sends RESPONSE_CODE_F.
		try {
			URL url = new URL(Global.UPLOAD_URL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// 发送POST请求必须设置如下两行
			conn.setDoInput(true);
			conn.setDoOutput(true);
			// 设置是否使用缓存
			conn.setUseCaches(true);
			// 设置请求方式
			conn.setRequestMethod("POST");
			// 设置字符编码连接参数
			conn.setRequestProperty("Charset", "utf-8");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "text/plain");
			// setRequestProperty replaces the earlier Content-Type. The body's boundary lines must
			// be this boundary with a leading "--", and the closing line also takes a trailing
			// "--".
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=---------------------------265001916915724");
			// 将要上传的文件写入到流中
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			FileInputStream fileInput = new FileInputStream(srcPath);
			out.write(("-----------------------------265001916915724"
					+ "\r\n"
					+ "Content-Disposition: form-data; name=\"uploadedPicture\"; filename=\""
					+ srcPath + "\"\r\n"
					+ "Content-Type: " + "image/jpeg" + "\r\n\r\n").getBytes());

			int bytes = 0;
			// Chunks are capped at 524288 bytes (512 KiB); the loop ends when read returns 0 or
			// -1.
			int bufferSize = Math.min(fileInput.available(), 524288);
			byte[] buffer = new byte[bufferSize];
			// 读取文件
			bytes = fileInput.read(buffer, 0, bufferSize);
			while (bytes > 0) {
				out.write(buffer, 0, bytes);
				bufferSize = Math.min(fileInput.available(), 524288);
				bytes = fileInput.read(buffer, 0, bufferSize);
			}
			fileInput.close();
			out.writeBytes("\r\n");
			out.writeBytes("\r\n");
			out.writeBytes("--" + "---------------------------265001916915724"
					+ "--");

			// The first getResponseCode call finishes sending the body and waits for the status,
			// so all writes must come before it.
			System.out.println(conn.getResponseCode()+"");
			System.out.println(conn.getResponseMessage()+"");
			Log.i("image_s",conn.getResponseCode()+"");
			Log.i("image_s",conn.getResponseMessage()+"");
			int code = conn.getResponseCode();

			Message msg = handler.obtainMessage();
			if (HttpURLConnection.HTTP_OK == code) {
				InputStream inputStream = conn.getInputStream();
				StringBuffer sb = new StringBuffer();
				int ss;
				// Reads one byte at a time and casts each to char, so multi-byte UTF-8 in the
				// reply is not decoded.
				while ((ss = inputStream.read()) != -1) {
					sb.append((char) ss);
				}
				inputStream.close();
				String result = sb.toString();
				Log.i("image_s", "    " + result);
				msg.what= RESPONSE_CODE_S;
				msg.obj = result;
			}
			// For a non-200 status the message is still sent, with what 0 and obj null.
			msg.sendToTarget();

			out.flush();
			out.close();
		}catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(RESPONSE_CODE_F);
		}
	}

}
