/*
 * Plays the app's backend inside the same JVM on a loopback port, with all state held in static
 * fields that are rebuilt from the bundled seed JSON on each start. Requests are routed by path,
 * and dispatch runs under one class-wide lock. Uploads, the update descriptor, the QR code and
 * images are matched first. For other paths, query and form parameters are merged, with form
 * values winning. The signed card and wallet endpoints must pass an MD5 signature check before
 * dispatch, while the rest look up the caller's session from the JSESSIONID cookie. Tests read and
 * change that state through the static accessors between requests.
 */
package com.pelrifen.health.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.utils.EncryptionUtil;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * 后台服务替身：JDK HttpServer 监听 127.0.0.1，状态在内存中，由 health-seed.json 初始化。
 * 应答 App 的全部接口（登录注册、首页、资讯消息、网点、理赔账户钱包）、版本描述文件、图片、下载二维码与图片上传。
 * 测试与启动器在进程内调用 start/stop/startFromSetting 及状态读取方法。
 */
public class HealthServer {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final Random RANDOM = new Random();

	// 相对服务地址的路径
	private static final String UPDATE_PATH = Global.UPDATE_URL.substring(Global.SERVICE_URL.length());
	private static final String IMG_PATH = Global.INDEX_AD_IMG_URL.substring(Global.SERVICE_URL.length());
	private static final String UPLOAD_PATH = URI.create(Global.UPLOAD_URL).getPath().substring(1);
	private static final String EWM_PATH = "images/invite_download_ewm.png";

	// 需要登录会话（JSESSIONID）的接口
	private static final Set<String> SESSION = Set.of(Global.UPDATE_LOGIN_PWD_URL, Global.UPDATE_PHONE_URL,
			Global.CANCEL_ACCOUNT, Global.INDEX_FUN_URL, Global.FUN_AREA_URL, Global.UPDATE_INDEX_BUTTON_URL,
			Global.INDEX_ATTACH_URL, Global.INDEX_AD_URL, Global.QUERY_TIP_URL, Global.NEWS_GROUP_URL,
			Global.NEWS_LIST_URL, Global.MESSAGE_URL, Global.QUERY_COMPANY_URL, Global.SETTING_COMPANY_URL);

	// ApiUtil 签名接口
	private static final Set<String> SIGNED = Set.of(Global.CARD_TYPE_QUERY, Global.NO_BIND_CARD, Global.BIND_CARD,
			Global.BIND_VIR_CARD, Global.SETT_PAY_PWD, Global.FIND_PAYMENT_PWD, Global.GET_SMS, Global.UPDATE_TRADE_PWD,
			Global.RELEVE, Global.CHANG_CARD, Global.DIRECTPAY_URL, Global.EXPLAIN, Global.CREATE_PWD,
			Global.BUYMEDICINE_URL, Global.TRADE_URL, Global.TRADE_TYPE_URL, Global.TRADE_DETAIL);

	private static HttpServer server;
	// 种子数据，即运行状态
	private static JsonObject data;
	// 会话：JSESSIONID -> 用户
	private static final Map<String, JsonObject> sessions = new HashMap<>();
	// 短信验证码：手机号|类型 -> 验证码；手机号 -> 最后一次验证码
	private static final Map<String, String> codes = new HashMap<>();
	private static final Map<String, String> lastCodes = new HashMap<>();
	// 上传的图片：路径 -> 内容
	private static final Map<String, byte[]> uploads = new HashMap<>();
	private static byte[] png;

	/**
	 * 在端口 port 启动（已启动则不动），状态由种子数据重新初始化
	 */
	public static synchronized void start(int port) {
		if (server != null) {
			return;
		}
		try {
			// Every fresh start rereads the seed and clears sessions, codes and uploads, so
			// nothing changed through requests survives a stop and start.
			data = JsonParser.parseReader(new InputStreamReader(
					HealthServer.class.getResourceAsStream("/health-seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
			sessions.clear();
			codes.clear();
			lastCodes.clear();
			uploads.clear();
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/", HealthServer::handle);
			server.start();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// 不持锁等待：进行中的请求要取同一把锁才能结束
	public static void stop() {
		HttpServer s;
		synchronized (HealthServer.class) {
			s = server;
			server = null;
		}
		if (s != null) {
			s.stop(0);
		}
	}

	/**
	 * 按系统属性 health.server 的端口启动，每个 JVM 一次
	 */
	public static void startFromSetting() {
		start(URI.create(System.getProperty(Global.SERVER_PROPERTY)).getPort());
	}

	/** 最后一次发给该手机号的短信验证码 */
	public static synchronized String lastSms(String phone) {
		return lastCodes.get(phone);
	}

	/** 修改版本描述文件的版本号 */
	public static synchronized void setUpdateVersion(String version) {
		data.getAsJsonObject("update").addProperty("version", version);
	}

	/** 用户（phone, pwd, companyid …），不存在为 null */
	public static synchronized JsonObject user(String phone) {
		return find("users", "phone", phone);
	}

	/** 理赔账户（cardNo, phone, bound, pwd …），不存在为 null */
	public static synchronized JsonObject card(String cardNo) {
		return find("cards", "cardNo", cardNo);
	}

	/** 上传保存的图片，路径为上传应答的内容 */
	public static synchronized byte[] uploaded(String path) {
		return uploads.get(path);
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			byte[] body = ex.getRequestBody().readAllBytes();
			synchronized (HealthServer.class) {
				if (path.equals(UPLOAD_PATH)) {
					send(ex, 200, "text/plain;charset=UTF-8", upload(ex, body).getBytes(StandardCharsets.UTF_8));
				} else if (path.equals(UPDATE_PATH)) {
					sendJson(ex, data.get("update"));
				} else if (path.equals(EWM_PATH)) {
					send(ex, 200, "image/png", ewm());
				} else if (path.startsWith(IMG_PATH)) {
					// An image path with no upload behind it still answers 200 with the generated
					// checkerboard PNG, so any picture URL under this folder loads.
					byte[] img = uploads.get(path);
					send(ex, 200, img != null ? "image/jpeg" : "image/png", img != null ? img : png());
				} else {
					String query = ex.getRequestURI().getRawQuery();
					String form = new String(body, StandardCharsets.UTF_8);
					Map<String, String> p = params(query);
					p.putAll(params(form));
					JsonElement answer = SIGNED.contains(path + "?") ? signed(path + "?", query, p)
							: answer(path, p, ex.getRequestHeaders(), ex.getResponseHeaders());
					if (answer == null) {
						send(ex, 404, "text/plain", new byte[0]);
					} else {
						sendJson(ex, answer);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * HttpClientServer 接口
	 */
	private static JsonObject answer(String path, Map<String, String> p, Headers in, Headers out) {
		JsonObject me = session(in);
		if (SESSION.contains(path) && me == null) {
			return res("loginTimeout", "登录超时，请重新登录");
		}
		String phone = p.get("phone");
		JsonObject u = user(phone);
		JsonObject company = me == null ? null : find("companies", "companyid", s(me, "companyid"));
		switch (path) {
			case Global.GET_SMS_VCODE_URL:
				if ("1".equals(p.get("msgType")) && u != null) {
					return fail("该手机号已注册");
				}
				if ("3".equals(p.get("msgType")) && u == null) {
					return fail("该手机号未注册");
				}
				sendSms(phone, p.get("msgType"));
				return res("0", "验证码已发送");
			case Global.REG:
				if (u != null) {
					return fail("该手机号已注册");
				}
				if (!checkSms(phone, "1", p.get("captcha"))) {
					return fail("验证码错误");
				}
				JsonObject first = data.getAsJsonArray("companies").get(0).getAsJsonObject();
				u = new JsonObject();
				u.addProperty("phone", phone);
				u.addProperty("pwd", p.get("pwd"));
				u.addProperty("companyid", s(first, "companyid"));
				u.addProperty("enterpriseid", s(first, "enterpriseid"));
				data.getAsJsonArray("users").add(u);
				return login(u, out);
			case Global.RES_PASSWORD:
				if (u == null) {
					return fail("该手机号未注册");
				}
				if (!checkSms(phone, "3", p.get("captcha"))) {
					return fail("验证码错误");
				}
				u.addProperty("pwd", p.get("pwd"));
				return login(u, out);
			case Global.LOGIN_URL:
				if (u == null || !s(u, "pwd").equals(p.get("pwd"))) {
					return fail("手机号或密码错误");
				}
				// 仅验证密码，不建立新会话
				return p.containsKey("onlyverify") ? ok() : login(u, out);
			case Global.UPDATE_LOGIN_PWD_URL:
				if (!s(me, "pwd").equals(p.get("pwd"))) {
					return fail("原密码错误");
				}
				me.addProperty("pwd", p.get("newpwd"));
				return res("0", "修改成功");
			case Global.UPDATE_PHONE_URL:
				String newphone = p.get("newphone");
				if (!s(me, "pwd").equals(p.get("pwd"))) {
					return fail("登录密码错误");
				}
				if (user(newphone) != null) {
					return fail("该手机号已注册");
				}
				if (!checkSms(newphone, "1", p.get("captcha"))) {
					return fail("验证码错误");
				}
				for (JsonObject c : objs("cards")) {
					if (s(me, "phone").equals(s(c, "phone"))) {
						c.addProperty("phone", newphone);
					}
				}
				me.addProperty("phone", newphone);
				return res("0", "修改成功");
			case Global.CANCEL_ACCOUNT:
				data.getAsJsonArray("users").remove(me);
				sessions.values().removeIf(s -> s == me);
				return res("0", "注销成功");
			case Global.INDEX_FUN_URL: {
				JsonArray list = new JsonArray();
				for (JsonElement id : home(me, company)) {
					JsonObject b = find("buttons", "homeid", id.getAsString()).deepCopy();
					b.addProperty("ifmine", "1");
					list.add(b);
				}
				return list(list);
			}
			case Global.FUN_AREA_URL: {
				JsonArray list = new JsonArray();
				JsonArray home = home(me, company);
				for (JsonElement id : company.getAsJsonArray("buttons")) {
					JsonObject b = find("buttons", "homeid", id.getAsString()).deepCopy();
					b.addProperty("ifmine", home.contains(id) ? "1" : "0");
					list.add(b);
				}
				return list(list);
			}
			case Global.UPDATE_INDEX_BUTTON_URL: {
				// 按 homeidarray 的顺序保存，如 "3|1|2|"
				JsonArray home = new JsonArray();
				for (String id : p.get("homeidarray").split("\\|")) {
					JsonElement e = GSON.toJsonTree(id);
					if (company.getAsJsonArray("buttons").contains(e) && !home.contains(e)) {
						home.add(e);
					}
				}
				homes(me).add(s(company, "companyid"), home);
				return res("0", "保存成功");
			}
			case Global.INDEX_ATTACH_URL:
				return list(company.getAsJsonArray("attaches"));
			case Global.INDEX_AD_URL: {
				// province 已由 App 编码一次
				String province = p.get("province");
				if (province != null && province.contains("%")) {
					province = decode(province);
				}
				JsonArray ads = province == null ? null : data.getAsJsonObject("ads").getAsJsonArray(province);
				return list(ads == null ? new JsonArray() : ads);
			}
			case Global.QUERY_TIP_URL: {
				JsonObject r = ok();
				r.addProperty("ifproblem", s(me, "problemUrl") == null ? 0 : 1);
				r.addProperty("linkurl", s(me, "problemUrl"));
				return r;
			}
			case Global.NEWS_GROUP_URL:
				return list(data.getAsJsonArray("newsGroups"));
			case Global.NEWS_LIST_URL: {
				String type = p.getOrDefault("infotype", "0");
				List<JsonObject> news = new ArrayList<>();
				for (JsonObject n : objs("news")) {
					if ("0".equals(type) || type.equals(s(n, "infotype"))) {
						news.add(n);
					}
				}
				// 每条标上所查询的类型（"0" 为全部）
				JsonArray list = page(news, p, "addtime", "infoid");
				for (JsonElement n : list) {
					n.getAsJsonObject().addProperty("infotype", type);
				}
				return list(list);
			}
			case Global.MESSAGE_URL:
				return list(page(objs("messages"), p, "sequenceid", "addtime", "infoid"));
			case Global.QUERY_COMPANY_URL: {
				JsonArray list = new JsonArray();
				for (JsonObject c : objs("companies")) {
					JsonObject o = new JsonObject();
					o.addProperty("companyid", s(c, "companyid"));
					o.addProperty("enterpriseid", s(c, "enterpriseid"));
					o.addProperty("companyname", s(c, "companyname"));
					o.addProperty("isdefault", c == company ? "1" : "0");
					list.add(o);
				}
				return list(list);
			}
			case Global.SETTING_COMPANY_URL: {
				JsonObject c = find("companies", "companyid", p.get("companyid"));
				if (c == null) {
					return fail("保险公司不存在");
				}
				me.addProperty("companyid", s(c, "companyid"));
				me.addProperty("enterpriseid", s(c, "enterpriseid"));
				JsonObject r = ok();
				r.addProperty("companyid", s(c, "companyid"));
				r.addProperty("enterpriseid", s(c, "enterpriseid"));
				return r;
			}
			case Global.LOC_AGENT_URL:
				return list(agents(Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lng")),
						p.get("typeid"), p.get("unitname")));
			case Global.QUERY_AGENT_TYPE_URL:
				return list(data.getAsJsonArray("agentTypes"));
			default:
				return null;
		}
	}

	/**
	 * ApiUtil 签名接口：sign = md5(按查询串顺序的各参数值 + KEY)
	 */
	private static JsonObject signed(String api, String query, Map<String, String> p) throws Exception {
		StringBuilder values = new StringBuilder();
		for (String pair : (query == null ? "" : query).split("&")) {
			String[] kv = pair.split("=", 2);
			if (!kv[0].equals("sign") && kv.length == 2) {
				values.append(decode(kv[1]));
			}
		}
		if (!md5(values + Global.KEY).equals(p.get("sign"))) {
			return res("-1", "签名错误");
		}
		String phone = p.get("phone");
		JsonObject c = card(p.get("cardNo"));
		// 本人已关联的卡
		JsonObject mine = c != null && bound(c) && s(c, "phone").equals(phone) ? c : null;
		switch (api) {
			case Global.DIRECTPAY_URL: {
				JsonArray list = new JsonArray();
				for (JsonObject card : objs("cards")) {
					if (bound(card) && s(card, "phone").equals(phone)) {
						JsonObject o = card.deepCopy();
						for (String k : new String[]{"phone", "real", "bound", "pwd", "captcha"}) {
							o.remove(k);
						}
						// true：须先设置支付密码
						o.addProperty("payPwd", s(card, "pwd") == null);
						list.add(o);
					}
				}
				return list(list);
			}
			case Global.NO_BIND_CARD: {
				JsonArray list = new JsonArray();
				for (JsonObject card : objs("cards")) {
					if (!bound(card) && s(card, "phone").equals(phone)) {
						JsonObject o = new JsonObject();
						o.addProperty("userName", s(card, "userName"));
						o.addProperty("cardNo", s(card, "cardNo"));
						o.addProperty("cardType", s(card, "real"));
						list.add(o);
					}
				}
				return list(list);
			}
			case Global.CARD_TYPE_QUERY: {
				if (c == null || bound(c)) {
					return fail(c == null ? "理赔账户不存在" : "该理赔账户已关联");
				}
				JsonObject r = ok();
				r.addProperty("isReal", s(c, "real"));
				return r;
			}
			case Global.BIND_CARD:
				if (c == null || bound(c) || !"1".equals(s(c, "real"))) {
					return fail("理赔账户不存在或已关联");
				}
				if (!pwdOk(c, p.get("cardPwd"))) {
					return fail("卡密码错误");
				}
				c.addProperty("bound", true);
				c.addProperty("phone", phone);
				return res("0", "关联成功");
			case Global.BIND_VIR_CARD:
				if (c == null || bound(c) || !"0".equals(s(c, "real"))) {
					return fail("理赔账户不存在或已关联");
				}
				c.addProperty("pwd", EncryptionUtil.decrypt(p.get("newPwd"), Global.KEY));
				c.addProperty("bound", true);
				c.addProperty("phone", phone);
				return res("0", "关联成功");
			case Global.SETT_PAY_PWD:
				if (mine == null || s(mine, "pwd") != null) {
					return fail(mine == null ? "理赔账户不存在" : "支付密码已设置");
				}
				mine.addProperty("pwd", EncryptionUtil.decrypt(p.get("newPwd"), Global.KEY));
				return res("0", "设置成功");
			case Global.UPDATE_TRADE_PWD:
				if (mine == null || !pwdOk(mine, p.get("cardPwd"))) {
					return fail(mine == null ? "理赔账户不存在" : "原支付密码错误");
				}
				mine.addProperty("pwd", EncryptionUtil.decrypt(p.get("newPwd"), Global.KEY));
				return res("0", "修改成功");
			case Global.GET_SMS:
				if (user(phone) == null) {
					return fail("该手机号未注册");
				}
				sendSms(phone, p.get("msgType"));
				return res("0", "验证码已发送");
			case Global.FIND_PAYMENT_PWD:
				if (c == null || !bound(c)) {
					return fail("理赔账户不存在");
				}
				if (!checkSms(s(c, "phone"), "5", p.get("randCode"))) {
					return fail("验证码错误");
				}
				c.addProperty("pwd", EncryptionUtil.decrypt(p.get("newPwd"), Global.KEY));
				return res("0", "支付密码已重置");
			case Global.RELEVE:
				if (c == null || !bound(c) || !pwdOk(c, p.get("cardPwd"))) {
					return fail(c == null || !bound(c) ? "理赔账户不存在" : "支付密码错误");
				}
				c.addProperty("bound", false);
				return res("0", "解除关联成功");
			case Global.CHANG_CARD: {
				if (c == null || !bound(c) || !"1".equals(s(c, "changeSign"))) {
					return fail("该理赔账户不能换实卡");
				}
				if (!pwdOk(c, p.get("cardPwd"))) {
					return fail("支付密码错误");
				}
				String newNo = p.get("newCardNo");
				JsonObject n = card(newNo);
				if (n == null || bound(n) || !"1".equals(s(n, "real"))) {
					return fail("实卡不存在或已关联");
				}
				// 验证码印在新实卡上
				if (!p.get("captcha").equals(s(n, "captcha"))) {
					return fail("验证码错误");
				}
				data.getAsJsonArray("cards").remove(n);
				for (JsonObject t : objs("trades")) {
					if (s(c, "cardNo").equals(s(t, "cardNo"))) {
						t.addProperty("cardNo", newNo);
					}
				}
				c.addProperty("cardNo", newNo);
				c.addProperty("real", "1");
				c.addProperty("changeSign", "0");
				return res("0", "换卡成功");
			}
			case Global.CREATE_PWD: {
				if (mine == null || s(mine, "pwd") == null) {
					return fail(mine == null ? "理赔账户不存在" : "请先设置支付密码");
				}
				if (!pwdOk(mine, p.get("cardPwd"))) {
					return fail("支付密码错误");
				}
				// 每次生成新的 8 位动态码
				JsonObject r = ok();
				r.addProperty("pwd", EncryptionUtil.encrypt(String.format("%08d", RANDOM.nextInt(100000000)), Global.KEY));
				return r;
			}
			case Global.EXPLAIN:
				for (JsonObject card : objs("cards")) {
					for (JsonElement v : card.getAsJsonArray("voucherList")) {
						if (s(v.getAsJsonObject(), "code").equals(p.get("vcode"))) {
							JsonObject r = ok();
							r.addProperty("explain", s(v.getAsJsonObject(), "explain"));
							return r;
						}
					}
				}
				return fail("券不存在");
			case Global.TRADE_URL: {
				List<JsonObject> trades = new ArrayList<>();
				for (JsonObject t : objs("trades")) {
					String type = p.get("type");
					if (s(t, "cardNo").equals(p.get("cardNo")) && (type == null || type.equals(s(t, "type")))) {
						trades.add(t);
					}
				}
				JsonArray list = new JsonArray();
				for (JsonElement e : page(trades, p, "date", "time", "shipId")) {
					JsonObject t = e.getAsJsonObject();
					JsonObject o = new JsonObject();
					o.addProperty("week", "星期" + "一二三四五六日".charAt(LocalDate.parse(s(t, "date")).getDayOfWeek().getValue() - 1));
					for (String k : new String[]{"date", "time", "money", "instName", "accType", "shipId"}) {
						o.addProperty(k, s(t, k));
					}
					o.addProperty("typeName", typeName(s(t, "type")));
					list.add(o);
				}
				return list(list);
			}
			case Global.TRADE_TYPE_URL:
				return list(data.getAsJsonArray("tradeTypes"));
			case Global.TRADE_DETAIL: {
				JsonObject t = find("trades", "shipId", p.get("shipId"));
				if (t == null) {
					return fail("交易不存在");
				}
				JsonObject r = ok();
				for (String k : new String[]{"cardNo", "instName", "money", "cid", "goodsName", "shipId"}) {
					r.addProperty(k, s(t, k));
				}
				r.addProperty("datetime", s(t, "date") + " " + s(t, "time"));
				r.addProperty("typeName", typeName(s(t, "type")));
				return r;
			}
			case Global.BUYMEDICINE_URL:
				return list(data.getAsJsonArray("shops"));
			default:
				return null;
		}
	}

	/**
	 * 图片上传（multipart，字段 uploadedPicture），应答保存路径（相对服务地址）
	 */
	private static String upload(HttpExchange ex, byte[] body) {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = type.substring(type.indexOf("boundary=") + 9);
		int start = indexOf(body, "\r\n\r\n".getBytes(), indexOf(body, ("--" + boundary).getBytes(), 0)) + 4;
		int end = indexOf(body, ("\r\n--" + boundary).getBytes(), start);
		// JsonUtils.upload 在文件后多写了一个换行
		if (end - start >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
			end -= 2;
		}
		// Uploads exist only in memory and are named by arrival count, so the first one becomes
		// pic/1.jpg under the image folder.
		String path = IMG_PATH + "pic/" + (uploads.size() + 1) + ".jpg";
		uploads.put(path, Arrays.copyOfRange(body, start, end));
		return path;
	}

	// 登录成功：建立会话并应答 ResLogin 字段
	private static JsonObject login(JsonObject u, Headers out) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, u);
		out.add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
		JsonObject r = res("0", "成功");
		r.addProperty("companyid", s(u, "companyid"));
		r.addProperty("enterpriseid", s(u, "enterpriseid"));
		// 有未设置支付密码的卡时带回卡号与姓名
		for (JsonObject c : objs("cards")) {
			if (bound(c) && s(c, "phone").equals(s(u, "phone")) && s(c, "pwd") == null) {
				r.addProperty("cardNo", s(c, "cardNo"));
				r.addProperty("userName", s(c, "userName"));
				break;
			}
		}
		return r;
	}

	private static JsonObject session(Headers in) {
		for (String cookie : in.getOrDefault("Cookie", List.of())) {
			for (String part : cookie.split(";")) {
				String[] kv = part.trim().split("=", 2);
				if (kv[0].equalsIgnoreCase("JSESSIONID") && kv.length == 2 && sessions.containsKey(kv[1])) {
					return sessions.get(kv[1]);
				}
			}
		}
		return null;
	}

	/**
	 * Nothing is texted: the six-digit code is stored per phone and type, kept as the phone's
	 * latest for lastSms, and printed to standard output.
	 */
	private static void sendSms(String phone, String type) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		codes.put(phone + "|" + type, code);
		lastCodes.put(phone, code);
		System.out.println("[HealthServer] 短信验证码 " + phone + " (" + type + "): " + code);
	}

	// 验证码正确则作废
	private static boolean checkSms(String phone, String type, String code) {
		return code != null && codes.remove(phone + "|" + type, code);
	}

	// 用户在当前公司的首页按钮
	private static JsonArray home(JsonObject me, JsonObject company) {
		JsonObject homes = homes(me);
		if (!homes.has(s(company, "companyid"))) {
			homes.add(s(company, "companyid"), company.getAsJsonArray("home").deepCopy());
		}
		return homes.getAsJsonArray(s(company, "companyid"));
	}

	private static JsonObject homes(JsonObject me) {
		if (!me.has("home")) {
			me.add("home", new JsonObject());
		}
		return me.getAsJsonObject("home");
	}

	// 按与所在位置（高德坐标，换算为百度坐标）的距离排序的网点
	private static JsonArray agents(double lat, double lng, String typeid, String unitname) {
		double xPi = Math.PI * 3000.0 / 180.0;
		double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * xPi);
		double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * xPi);
		double bdLat = z * Math.sin(theta) + 0.006;
		double bdLng = z * Math.cos(theta) + 0.0065;
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject a : objs("agents")) {
			if ((typeid == null || typeid.isEmpty() || typeid.equals(s(a, "typeid")))
					&& (unitname == null || s(a, "shortname").contains(unitname))) {
				JsonObject o = a.deepCopy();
				o.addProperty("diff1", String.valueOf(Math.round(distance(bdLat, bdLng,
						Double.parseDouble(s(a, "shoplatl")), Double.parseDouble(s(a, "shoplongl"))))));
				list.add(o);
			}
		}
		list.sort(Comparator.comparingLong(o -> Long.parseLong(s(o, "diff1"))));
		JsonArray out = new JsonArray();
		list.forEach(out::add);
		return out;
	}

	// 两点间距离（米）
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/**
	 * 分页：按 keys 倒序，取游标（上一页最后一条的 keys 值，全空为第一页）之后的 pagesize 条
	 */
	private static JsonArray page(List<JsonObject> items, Map<String, String> p, String... keys) {
		Comparator<JsonObject> order = (a, b) -> {
			for (String k : keys) {
				int c = compare(s(a, k), s(b, k));
				if (c != 0) {
					return c;
				}
			}
			return 0;
		};
		List<JsonObject> sorted = new ArrayList<>(items);
		sorted.sort(order.reversed());
		JsonObject cursor = new JsonObject();
		boolean first = true;
		for (String k : keys) {
			cursor.addProperty(k, p.getOrDefault(k, ""));
			first &= p.getOrDefault(k, "").isEmpty();
		}
		int size = p.containsKey("pagesize") ? Integer.parseInt(p.get("pagesize")) : 10;
		JsonArray out = new JsonArray();
		for (JsonObject item : sorted) {
			if (out.size() < (size > 0 ? size : 10) && (first || order.compare(item, cursor) < 0)) {
				out.add(item.deepCopy());
			}
		}
		return out;
	}

	// 数字按数值比较，其余按文本
	private static int compare(String a, String b) {
		a = a == null ? "" : a;
		b = b == null ? "" : b;
		if (a.matches("\\d{1,18}") && b.matches("\\d{1,18}")) {
			return Long.compare(Long.parseLong(a), Long.parseLong(b));
		}
		return a.compareTo(b);
	}

	private static String typeName(String code) {
		JsonObject t = find("tradeTypes", "code", code);
		return t == null ? "" : s(t, "name");
	}

	private static boolean bound(JsonObject card) {
		return card.has("bound") && card.get("bound").getAsBoolean();
	}

	// 解密支付密码并与卡密码比对
	private static boolean pwdOk(JsonObject card, String encrypted) {
		return s(card, "pwd") != null && encrypted != null
				&& s(card, "pwd").equals(EncryptionUtil.decrypt(encrypted, Global.KEY));
	}

	private static List<JsonObject> objs(String key) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray(key)) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	private static JsonObject find(String key, String field, String value) {
		for (JsonObject o : objs(key)) {
			if (value != null && value.equals(s(o, field))) {
				return o;
			}
		}
		return null;
	}

	private static String s(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static JsonObject res(String retcode, String rettext) {
		JsonObject r = new JsonObject();
		r.addProperty("retcode", retcode);
		r.addProperty("rettext", rettext);
		return r;
	}

	private static JsonObject ok() {
		return res("0", "成功");
	}

	private static JsonObject fail(String rettext) {
		return res("1", rettext);
	}

	private static JsonObject list(JsonArray list) {
		JsonObject r = ok();
		r.add("datalist", list);
		return r;
	}

	private static Map<String, String> params(String text) {
		Map<String, String> map = new LinkedHashMap<>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				String[] kv = pair.split("=", 2);
				map.put(decode(kv[0]), kv.length == 2 ? decode(kv[1]) : "");
			}
		}
		return map;
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		for (int i = from; i <= data.length - part.length; i++) {
			int j = 0;
			while (j < part.length && data[i + j] == part[j]) {
				j++;
			}
			if (j == part.length) {
				return i;
			}
		}
		return -1;
	}

	// 占位图片（PNG，内存中生成）
	private static byte[] png() throws IOException {
		if (png == null) {
			BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 120; x++) {
				for (int y = 0; y < 120; y++) {
					img.setRGB(x, y, (x / 20 + y / 20) % 2 == 0 ? 0x4a90d9 : 0xd6e6f7);
				}
			}
			png = write(img);
		}
		return png;
	}

	// 下载二维码：App 下载地址
	private static byte[] ewm() throws IOException, WriterException {
		BitMatrix m = new QRCodeWriter().encode(Global.INVITE_DOWNLOAD_URL, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < m.getWidth(); x++) {
			for (int y = 0; y < m.getHeight(); y++) {
				img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
			}
		}
		return write(img);
	}

	private static byte[] write(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static void sendJson(HttpExchange ex, JsonElement json) throws IOException {
		send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
