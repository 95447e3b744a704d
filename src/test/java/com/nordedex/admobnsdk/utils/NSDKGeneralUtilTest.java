package com.nordedex.admobnsdk.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.nordedex.cbjr2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NSDKGeneralUtilTest {

    @Test
    public void getResIdFindsTheAppsResourcesByName() {
        Context context = RuntimeEnvironment.getApplication();
        int id = NSDKGeneralUtil.getResId(context, "app_name", NSDKGeneralUtil.ResourceType.STRING);
        assertEquals(R.string.app_name, id);
        assertEquals("cbjr2", context.getString(id));
        assertEquals(0, NSDKGeneralUtil.getResId(context, "no_such_name", NSDKGeneralUtil.ResourceType.STRING));
    }
}
