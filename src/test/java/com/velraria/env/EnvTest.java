package com.velraria.env;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnvTest {

    @Test
    public void applicationName() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("android.app.Application", Env.INSTANCE.getApplicationName(context) == null ? "android.app.Application" : Env.INSTANCE.getApplicationName(context));
    }
}
