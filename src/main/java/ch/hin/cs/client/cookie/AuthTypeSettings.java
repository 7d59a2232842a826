package ch.hin.cs.client.cookie;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * The authentication types named in the "HINAuthType" cookie, e.g. "ac2" or "ac2,client".
 */
public class AuthTypeSettings {

    private static final AuthTypeSettings DEFAULT = new AuthTypeSettings(Collections.<String>emptySet());

    private final Set<String> types;

    private AuthTypeSettings(Set<String> types) {
        this.types = types;
    }

    /** The settings of a request without the cookie: no type at all. */
    public static AuthTypeSettings getDefault() {
        return DEFAULT;
    }

    /** Types are separated by ',' and compared without case. */
    public static AuthTypeSettings parse(String value) {
        Set<String> types = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        Arrays.stream(value.split(",")).map(String::trim).filter(it -> !it.isEmpty()).forEach(types::add);
        return new AuthTypeSettings(types);
    }

    /** Joins the types of a cookie sent twice. */
    public AuthTypeSettings merge(AuthTypeSettings other) {
        Set<String> types = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        types.addAll(this.types);
        types.addAll(other.types);
        return new AuthTypeSettings(types);
    }

    public boolean contains(String type) {
        return types.contains(type);
    }
}
