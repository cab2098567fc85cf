package ru.zenrenix.taxophone;

import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {
    @Test
    public void applicationIsReachableStatically() {
        assertSame(RuntimeEnvironment.getApplication(), TaxophoneApplication.instance());
    }
}
