/*
 * Decides whether AC2 is enabled from the number of valid identities and a configuration flag.
 * from builds an instance out of an IdentityRegistry and a SettingReader, and the other methods
 * only read the two fields.
 */
package ch.hin.cs.client.core;

import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.identity.ValidIdentityFilter;
import ch.hin.cs.client.core.loader.settings.SettingReader;

import java.util.List;
import java.util.Objects;

public class MultiIdSetting {

    private final int usableIdentities;
    private final boolean enableAc2ForMultipleIds;

    public MultiIdSetting(int usableIdentities, boolean enableAc2ForMultipleIds) {
        this.usableIdentities = usableIdentities;
        this.enableAc2ForMultipleIds = enableAc2ForMultipleIds;
    }

    /**
     * Counts only the identities that ValidIdentityFilter keeps; the flag
     * "enableAC2ForMultipleIds" defaults to false.
     */
    public static MultiIdSetting from(IdentityRegistry registry, SettingReader config) {
        List<?> idents = new ValidIdentityFilter().filter(registry.getIdentities());
        return new MultiIdSetting(idents.size(), config.getBoolean("enableAC2ForMultipleIds", false));
    }

    /**
     * True for zero or one usable identity, or when the flag is set: two identities give false
     * with the flag off and true with it on.
     */
    public boolean isAc2Enabled() {
        return this.usableIdentities <= 1 || this.enableAc2ForMultipleIds;
    }

    public boolean isAc2Disabled() {
        return !isAc2Enabled();
    }

    /**
     * Value equality over both fields, consistent with hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MultiIdSetting that = (MultiIdSetting) o;
        return usableIdentities == that.usableIdentities &&
                enableAc2ForMultipleIds == that.enableAc2ForMultipleIds;
    }

    @Override
    public int hashCode() {
        return Objects.hash(usableIdentities, enableAc2ForMultipleIds);
    }

    @Override
    public String toString() {
        return "MultiIdSetting{" +
                "usableIdentities=" + usableIdentities +
                ", enableAc2ForMultipleIds=" + enableAc2ForMultipleIds +
                '}';
    }
}
