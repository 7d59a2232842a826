// Stands in for the IAIK crypto library (not available here); hands the work on to BouncyCastle and the JDK.
package iaik.asn1.structures;

/**
 * A signature algorithm, named as the JCA names it.
 */
public final class AlgorithmID {

    public static final AlgorithmID sha1WithRSAEncryption = new AlgorithmID("SHA1withRSA");

    private final String jcaName;

    private AlgorithmID(final String jcaName) {
        this.jcaName = jcaName;
    }

    public String getJcaName() {
        return jcaName;
    }

    @Override
    public String toString() {
        return jcaName;
    }
}
