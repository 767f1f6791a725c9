/*
 * Runs under Robolectric and calls the three-argument c.a on several values that share one
 * StringBuilder, so the final string check depends on the order of the calls before it. It ends
 * with a single check of the one-argument form.
 */
package com.baidu.xclient.gdid.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CTest {

    // 有效值原样返回；占位值与空值返回 "" 并以 "_" 分隔记录 key*value
    @Test
    public void recordsFailedValues() {
        StringBuilder b = new StringBuilder();
        assertEquals("860000", c.a("imei", "860000", b));
        assertEquals("", c.a("imei", "-1000", b));
        assertEquals("", c.a("mac", "", b));
        assertEquals("", c.a("ssid", "-1001", b));
        assertEquals("imei*-1000_mac*_ssid*-1001", b.toString());
        assertFalse(c.a("-1002"));
    }
}
