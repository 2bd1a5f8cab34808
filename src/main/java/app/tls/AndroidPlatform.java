/*
 * Configures TLS sockets on Android API 29 and later through the platform's SSLSockets and
 * SSLParameters. create returns an instance only when Platform reports support, the SDK level is
 * at least 29 and the Conscrypt SSLParametersImpl class loads; in every other case it returns
 * null. configureTlsParameters enables session tickets and sets ALPN names on the socket, and
 * getApplicationProtocol reads back the negotiated protocol.
 */
package app.tls;

import android.net.ssl.SSLSockets;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import http.Protocol;

class AndroidPlatform extends ReflectivePlatform {
  public static Platform create() {
    if (!Platform.isSupported()) return null;
    try {
      // Below API 29, or when the class is missing, control falls through to return null.
      if (ReflectivePlatform.getSdkInt() >= 29) {
        Class<?> sslParametersImpl = Class.forName("com.android.org.conscrypt.SSLParametersImpl");
        return new AndroidPlatform(sslParametersImpl);
      }
    } catch (ClassNotFoundException e) {
    }
    return null;
  }

  AndroidPlatform(Class<?> sslParametersClass) {
    super(sslParametersClass, null, null, null, null);
  }

  /** Enables session tickets where the socket supports them. */
  private void enableSessionTickets(SSLSocket sslSocket) {
    if (SSLSockets.isSupportedSocket(sslSocket)) {
      SSLSockets.setUseSessionTickets(sslSocket, true);
    }
  }

  @Override public void configureTlsParameters(SSLSocket sslSocket, String hostname, List<Protocol> protocols) {
    try {

      enableSessionTickets(sslSocket); // Enable session tickets.

      SSLParameters params = sslSocket.getSSLParameters();

      // Enable ALPN.
      List<String> names = Platform.alpnProtocolNames(protocols);
      params.setApplicationProtocols(names.toArray(new String[0]));

      sslSocket.setSSLParameters(params);

    } catch (IllegalArgumentException e) {
      // An IllegalArgumentException raised while the socket is configured is rethrown as an
      // IOException, even though the method declares none.
      throw sneakyThrow(new IOException("Android internal error", e));
    }
  }

  @Override public String getApplicationProtocol(SSLSocket sslSocket) {
    String alpnResult = sslSocket.getApplicationProtocol();

    // An empty protocol string is turned into null, so callers handle a missing ALPN result the
    // same way as no result at all.
    return (alpnResult == null || alpnResult.isEmpty()) ? null : alpnResult;
  }

  /** Throws a checked exception without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
