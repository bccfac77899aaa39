package com.baidu.bdgame.sdk.pay;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MetaDataUtilsTest {

    @Test
    public void readsManifestMetaDataAndFallsBackToDefault() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(1, MetaDataUtils.getSdkType(context));
        assertEquals(0, MetaDataUtils.getMetaInt(context, "BDPlatformType", 2));
        assertEquals(7, MetaDataUtils.getMetaInt(context, "NoSuchKey", 7));
    }
}
