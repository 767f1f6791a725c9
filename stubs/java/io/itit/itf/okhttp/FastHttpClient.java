// 替身: FastHttpClient (io.itit.itf.okhttp) 的 HTTP 客户端, 交给 okhttp3 执行
package io.itit.itf.okhttp;

import java.util.concurrent.TimeUnit;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

public class FastHttpClient {
    final OkHttpClient client;

    private FastHttpClient(OkHttpClient client) {
        this.client = client;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** POST 请求 */
    public PostBuilder post() {
        return new PostBuilder(client);
    }

    public static class Builder {
        private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        public Builder connectTimeout(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        public Builder readTimeout(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        public Builder writeTimeout(long timeout, TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }

        public Builder followRedirects(boolean follow) {
            builder.followRedirects(follow);
            return this;
        }

        public Builder followSslRedirects(boolean follow) {
            builder.followSslRedirects(follow);
            return this;
        }

        public Builder cookieJar(CookieJar cookieJar) {
            builder.cookieJar(cookieJar);
            return this;
        }

        public FastHttpClient build() {
            return new FastHttpClient(builder.build());
        }
    }
}
