package com.zaltevia.shell;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zaltevia.shell.util.Api;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShellApplicationTest {
    /** The manifest's application starts, and its base URL joined with an Api path points at this machine. */
    @Test
    public void applicationStartsWithLocalServerUrl() {
        assertSame(RuntimeEnvironment.getApplication(), ShellApplication.getInstance());
        String url = ShellApplication.getInstance().getURL_HOST() + Api.URL_LOGIN;
        assertTrue(url, url.startsWith("http://127.0.0.1:") && url.contains("/" + Api.URL_LOGIN));
    }
}
