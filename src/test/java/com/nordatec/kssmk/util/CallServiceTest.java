package com.nordatec.kssmk.util;

import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PaymentService;

@RunWith(RobolectricTestRunner.class)
public class CallServiceTest {
    @Test
    public void aRefusedQueryThrowsForItsCallerToCatch() throws Exception {
        PaymentService service = PaymentService.start(0);
        try {
            CallService.queryRemoteInfor("noSuchMethod", "{}");
            fail("an HTTP error must throw");
        } catch (java.io.IOException expected) {
        } finally {
            service.stop();
        }
    }
}
