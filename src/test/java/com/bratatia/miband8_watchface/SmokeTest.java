package com.bratatia.miband8_watchface;

import static org.junit.Assert.assertNotNull;

import com.bratatia.miband8_watchface.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    static {
        System.setProperty("java.vm.name", "Dalvik");
    }
    @Test
    public void starts() {
        assertNotNull(Robolectric.buildActivity(MainActivity.class).setup().get());
    }
}
