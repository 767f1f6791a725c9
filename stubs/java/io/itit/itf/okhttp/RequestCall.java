// 替身: FastHttpClient (io.itit.itf.okhttp) 的请求调用
package io.itit.itf.okhttp;

import okhttp3.Call;
import okhttp3.Response;

public class RequestCall {
    private final Call call;

    RequestCall(Call call) {
        this.call = call;
    }

    /** 同步执行 */
    public Response execute() throws Exception {
        return call.execute();
    }
}
