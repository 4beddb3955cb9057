package com.dorravio.utility.mail;

import java.security.PrivilegedAction;

/**
 * Puts the Harmony JSSE entries into the provider; JsseProvider runs it as a privileged action.
 */
final class JsseProviderSetup implements PrivilegedAction
{
    private final JsseProvider provider;

    JsseProviderSetup(JsseProvider provider)
    {
        this.provider = provider;
    }

    /**
     * The action's result is not used, so it returns null.
     */
    public final Object run()
    {
        provider.put("SSLContext.TLS", "org.apache.harmony.xnet.provider.jsse.SSLContextImpl");
        // Requests for TLSv1 resolve to the TLS entry above.
        provider.put("Alg.Alias.SSLContext.TLSv1", "TLS");
        provider.put("KeyManagerFactory.X509", "org.apache.harmony.xnet.provider.jsse.KeyManagerFactoryImpl");
        provider.put("TrustManagerFactory.X509", "org.apache.harmony.xnet.provider.jsse.TrustManagerFactoryImpl");
        return null;
    }
}
