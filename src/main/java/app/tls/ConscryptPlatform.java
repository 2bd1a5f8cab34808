/*
 * Supplies TLS configuration through the Conscrypt provider when its library is present and
 * usable. buildIfAvailable returns null if the class cannot be loaded or if Conscrypt reports that
 * it is unavailable. Conscrypt sockets are configured and queried directly through Conscrypt,
 * while other sockets are handled by the Platform superclass. createSslContext builds each context
 * from a fresh Conscrypt provider that supplies its own trust manager.
 */
package app.tls;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.conscrypt.Conscrypt;

import http.Protocol;

public class ConscryptPlatform extends Platform {
  public static ConscryptPlatform buildIfAvailable() {
    try {
      // Loading the class first makes a missing library surface as ClassNotFoundException, caught
      // below, rather than as a linkage error at the first Conscrypt call.
      Class.forName("org.conscrypt.Conscrypt");

      if (!Conscrypt.isAvailable()) {
        return null;
      }

      return new ConscryptPlatform();
    } catch (ClassNotFoundException e) {
      return null;
    }
  }

  @Override
  public void enableEngineSocket(SSLSocketFactory sslSocketFactory) {
    // Socket factories from other providers are left unchanged.
    if (Conscrypt.isConscrypt(sslSocketFactory)) {
      Conscrypt.setUseEngineSocket(sslSocketFactory, true);
    }
  }

  @Override public void configureTlsParameters(SSLSocket sslSocket, String hostname,
      List<Protocol> protocols) {
    if (Conscrypt.isConscrypt(sslSocket)) {
      // Session tickets and the hostname are set only when a hostname is given; ALPN protocols are
      // set in both cases.
      if (hostname != null) {
        Conscrypt.setUseSessionTickets(sslSocket, true);
        Conscrypt.setHostname(sslSocket, hostname);
      }

      List<String> names = Platform.alpnProtocolNames(protocols);
      Conscrypt.setApplicationProtocols(sslSocket, names.toArray(new String[0]));
    } else {
      super.configureTlsParameters(sslSocket, hostname, protocols);
    }
  }

  @Override public SSLContext createSslContext() {
    try {
      // Each call builds a new provider.
      return SSLContext.getInstance("TLSv1.3", createProvider());
    } catch (NoSuchAlgorithmException e) {
      // Fall back to the generic "TLS" context when TLSv1.3 is unavailable.
      try {
        return SSLContext.getInstance("TLS", createProvider());
      } catch (NoSuchAlgorithmException e2) {
        // The exception chained here is the first failure, the one for TLSv1.3.
        throw new IllegalStateException("No TLS provider", e);
      }
    }
  }

  private Provider createProvider() {
    return Conscrypt.newProviderBuilder().provideTrustManager().build();
  }

  @Override public String getApplicationProtocol(SSLSocket sslSocket) {
    if (Conscrypt.isConscrypt(sslSocket)) {
      return Conscrypt.getApplicationProtocol(sslSocket);
    } else {
      return super.getApplicationProtocol(sslSocket);
    }
  }

  /**
   * The private constructor makes buildIfAvailable the only way to obtain an instance.
   */
  private ConscryptPlatform() {
  }
}
