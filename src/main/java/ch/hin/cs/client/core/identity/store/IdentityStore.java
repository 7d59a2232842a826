package ch.hin.cs.client.core.identity.store;

import ch.hin.cs.client.core.identity.exception.PersistenceException;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * Reads and writes an identity collection as XML.
 */
public class IdentityStore {

    public IdentityCollection read(File file) {
        try {
            return (IdentityCollection) JAXBContext.newInstance(IdentityCollection.class).createUnmarshaller().unmarshal(file);
        } catch (JAXBException e) {
            throw new PersistenceException("Cannot read the identities from " + file, e);
        }
    }

    public void write(IdentityCollection collection, File file) {
        try {
            Marshaller marshaller = JAXBContext.newInstance(IdentityCollection.class).createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            marshaller.marshal(collection, file);
        } catch (JAXBException e) {
            throw new PersistenceException("Cannot write the identities to " + file, e);
        }
    }
}
