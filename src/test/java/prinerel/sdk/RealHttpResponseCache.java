package prinerel.sdk;

import android.net.http.HttpResponseCache;

import org.robolectric.annotation.Implements;

/**
 * Lets the real HttpResponseCache run in place of Robolectric's fake one, which never stores.
 */
@Implements(HttpResponseCache.class)
public class RealHttpResponseCache {
}
