package ch.hin.cs.client.core.identity.store;

import ch.hin.cs.client.core.identity.model.Identity;

import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * All identities of the user and the login name of the active one, as they are stored.
 */
@XmlRootElement(name = "identities")
@XmlAccessorType(XmlAccessType.FIELD)
public class IdentityCollection {

    @XmlElement(name = "identity")
    private Set<Identity> identities = new HashSet<Identity>();

    private String activeLoginName;

    public Set<Identity> getIdentities() {
        return identities;
    }

    public void setIdentities(Set<Identity> identities) {
        this.identities = identities;
    }

    public String getActiveLoginName() {
        return activeLoginName;
    }

    public void setActiveLoginName(String activeLoginName) {
        this.activeLoginName = activeLoginName;
    }
}
