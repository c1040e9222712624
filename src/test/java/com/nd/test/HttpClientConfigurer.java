package com.nd.test;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Lets the sandbox load httpclient's org.apache.http classes instead of android-all's legacy copies,
 * and keeps the stand-in servers (com.nd.stubs) out of the sandboxes, so that every test class sees
 * the one running copy of their state.
 */
public class HttpClientConfigurer extends AndroidConfigurer {
    public HttpClientConfigurer(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder,
            org.robolectric.internal.bytecode.Interceptors interceptors) {
        super.configure(builder, interceptors);
        builder.doNotAcquirePackage("org.apache.http.");
        builder.doNotAcquirePackage("com.nd.stubs.");
    }
}
