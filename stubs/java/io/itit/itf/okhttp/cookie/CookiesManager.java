// 替身: FastHttpClient (io.itit.itf.okhttp) 的 Cookie 存储, 一个 okhttp3 CookieJar
package io.itit.itf.okhttp.cookie;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookiesManager implements CookieJar {
    private final List<Cookie> cookies = new ArrayList<>();

    /** 保存服务器设置的 Cookie, 同名同域同路径的替换旧值 */
    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        for (Cookie c : list) {
            for (int i = cookies.size() - 1; i >= 0; i--) {
                Cookie old = cookies.get(i);
                if (old.name().equals(c.name()) && old.domain().equals(c.domain()) && old.path().equals(c.path())) {
                    cookies.remove(i);
                }
            }
            cookies.add(c);
        }
    }

    /** 发送与地址匹配且未过期的 Cookie */
    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        for (Cookie c : cookies) {
            if (c.expiresAt() > System.currentTimeMillis() && c.matches(url)) {
                result.add(c);
            }
        }
        return result;
    }

    public synchronized List<Cookie> getCookies() {
        return new ArrayList<>(cookies);
    }
}
