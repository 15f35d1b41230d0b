/*
 * Checks that constructing Urls with a server address rebuilds the static endpoint constants as
 * that address followed by each endpoint's fixed path.
 */
package ue.core.common.constant;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlsTest {

    @Test
    public void serverAddressReachesEveryUrl() {
        new Urls("http://127.0.0.1:8081");
        assertEquals("http://127.0.0.1:8081/app/enterprise_user/authenticate", Urls.AUTHENTICATE_URL);
        assertEquals("http://127.0.0.1:8081/app/sync", Urls.SYNC_URL);
    }
}
