package com.nordatec.kssmk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PaymentService;

@RunWith(RobolectricTestRunner.class)
public class CallServiceTest {
    @Test
    public void queriesReachTheServiceAndFailuresThrow() throws Exception {
        PaymentService service = PaymentService.start(0);
        try {
            JSONArray units = new JSONArray(CallService.queryRemoteInfor("mobileInstitutionInfo", "{\"jfxm\":\"20\"}"));
            assertEquals("200001", units.getJSONObject(0).getString("sydwId"));
            JSONObject bill = new JSONObject(CallService.queryRemoteInfor("mobilePayinfo",
                    "{\"hh\":\"20010001\",\"jfxm\":\"20\",\"sydwId\":\"200001\",\"dlfs\":\"\"}"));
            assertEquals("张伟", bill.getString("hm"));
            boolean thrown = false;
            try {
                CallService.queryRemoteInfor("noSuchMethod", "{}");
            } catch (Exception e) {
                thrown = true;
            }
            assertTrue(thrown);
        } finally {
            service.stop();
        }
    }
}
