// Stands in for the IAIK crypto library (not available here); hands the work on to BouncyCastle and the JDK.
package iaik.security.provider;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

/**
 * A provider named "IAIK" whose KeyStore PKCS12 and KeyPairGenerator RSA services hand on to the
 * JDK's own (SUN and SunRsaSign).
 */
public final class IAIK extends Provider {

    private static final long serialVersionUID = 1L;

    private IAIK() {
        super("IAIK", "6.0", "Stand-in handing on to the JDK providers");
        putService(new Forward(this, "KeyStore", "PKCS12", "SUN"));
        putService(new Forward(this, "KeyPairGenerator", "RSA", "SunRsaSign"));
    }

    /**
     * Installs the provider as the first one.
     */
    public static void addAsJDK14Provider() {
        Security.insertProviderAt(new IAIK(), 1);
    }

    private static final class Forward extends Service {

        private final String jdkProvider;

        Forward(final Provider provider, final String type, final String algorithm, final String jdkProvider) {
            super(provider, type, algorithm, "forward:" + jdkProvider, null, null);
            this.jdkProvider = jdkProvider;
        }

        @Override
        public Object newInstance(final Object parameter) throws NoSuchAlgorithmException {
            final Provider jdk = Security.getProvider(jdkProvider);
            final Service service = jdk == null ? null : jdk.getService(getType(), getAlgorithm());
            if (service == null) {
                throw new NoSuchAlgorithmException(getType() + "/" + getAlgorithm() + " not in " + jdkProvider);
            }
            return service.newInstance(parameter);
        }
    }
}
