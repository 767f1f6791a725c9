/*
 * Robolectric tests of JsonUtils. A file upload must report back through the caller's Handler, and
 * the site must keep the file's bytes unchanged. The JSON helpers turn text into objects, lists
 * and maps, and give null or an empty collection when the text has the wrong shape. LIST is shared
 * input: its second entry has no name and sets isdefault.
 */
package com.pelrifen.health.utils.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelrifen.health.Host;
import com.pelrifen.health.bean.Company;
import com.pelrifen.health.server.HealthServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    private static final String LIST = "[{\"companyid\":\"c1\",\"companyname\":\"甲\"},{\"companyid\":\"c2\",\"isdefault\":\"1\"}]";

    // 上传：调用方的 Handler 收到成功消息与保存路径，站点保存了原文件
    @Test
    public void uploadAnswersHandler() throws Exception {
        Host.server();
        // The 600000 bytes use a fixed seed, so the file is large and its content is the same on
        // every run. This lets the bytes the site stored be compared exactly.
        byte[] img = new byte[600000];
        new Random(1).nextBytes(img);
        File f = File.createTempFile("pic", ".jpg");
        Files.write(f.toPath(), img);
        Message[] got = new Message[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a message after handleMessage returns, so a copy is kept for
                // the asserts.
                got[0] = Message.obtain(msg);
            }
        };
        // upload runs on its own thread while the handler's messages arrive on the main looper.
        // Host.waitFor is given the condition that a message has been kept.
        new Thread(() -> JsonUtils.upload(f.getPath(), handler)).start();
        assertTrue(Host.waitFor(() -> got[0] != null));
        assertEquals(JsonUtils.RESPONSE_CODE_S, got[0].what);
        // obj carries the saved path, which is used to look up the bytes the site stored.
        assertArrayEquals(img, HealthServer.uploaded((String) got[0].obj));
    }

    // 对象与列表的转换；格式错误时对象为 null
    @Test
    public void convertsObjectsAndLists() {
        // This is a round trip of the second list entry: from the list, to JSON, and back to an
        // object. isdefault "1" must survive it and read as true.
        Company c = JsonUtils.getObject(JsonUtils.objToJson(JsonUtils.fromJsonList(LIST, Company.class).get(1)), Company.class);
        assertEquals("c2", c.getCompanyid());
        assertTrue(c.isDefault());
        assertNull(JsonUtils.getObject("{x", Company.class));
        List<Company> list = JsonUtils.getArray(LIST, Company.class);
        assertEquals("甲", list.get(0).getCompanyname());
        assertEquals("c2", list.get(1).getCompanyid());
    }

    // 键值转换；格式错误时为空集合
    @Test
    public void convertsMaps() {
        List<Map<String, Object>> maps = JsonUtils.listKeyMaps(LIST);
        assertEquals("甲", maps.get(0).get("companyname"));
        assertEquals(2, maps.size());
        // assertEquals compares objects here, so the value must be a Double equal to 1.5, not
        // another number type.
        assertEquals(1.5, JsonUtils.objKeyMaps("{\"a\":1.5}").get("a"));
        // The wrong shape counts as a format error. Object-like text asked for as a list, or an
        // array asked for as a map, gives an empty collection.
        assertTrue(JsonUtils.listKeyMaps("{x").isEmpty());
        assertTrue(JsonUtils.objKeyMaps("[1]").isEmpty());
    }
}
