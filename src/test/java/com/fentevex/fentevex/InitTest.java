package com.fentevex.fentevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InitTest extends GameHarness {

    @Test
    public void initReportsToUnityOnce() {
        assertTrue(activity.IsInit());
        assertEquals(1, unity().size());
        assertEquals("HG6kwanSDK.onInit()", unity().get(0));
    }
}
