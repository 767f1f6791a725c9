// 替身: FastHttpClient (io.itit.itf.okhttp) 的 POST 请求构造器
package io.itit.itf.okhttp;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostBuilder {
    private final OkHttpClient client;
    private final Request.Builder builder = new Request.Builder();

    PostBuilder(OkHttpClient client) {
        this.client = client;
    }

    public PostBuilder url(String url) {
        builder.url(url);
        return this;
    }

    public PostBuilder addHeader(String name, String value) {
        builder.addHeader(name, value);
        return this;
    }

    /** 参数都在地址里, 请求体为空 */
    public RequestCall build() {
        builder.post(RequestBody.create(null, new byte[0]));
        return new RequestCall(client.newCall(builder.build()));
    }
}
