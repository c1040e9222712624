package com.nd.test;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.ShadowProviders;

/** Lets the sandbox load httpclient's org.apache.http classes instead of android-all's legacy copies. */
public class HttpClientConfigurer extends AndroidConfigurer {
    public HttpClientConfigurer(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder,
            org.robolectric.internal.bytecode.Interceptors interceptors) {
        super.configure(builder, interceptors);
        builder.doNotAcquirePackage("org.apache.http.");
    }
}
