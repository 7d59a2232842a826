package ch.hin.cs.client.core.version;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;

import org.junit.jupiter.api.Test;

class VersionRulesTest {

    /** Numbers compare part by part as numbers, missing parts count as 0; anything else is rejected. */
    @Test
    void numbersCompareNumerically() {
        assertTrue(new Version("3.10").compare(new Version("3.9.9")) > 0);
        assertTrue(new Version("2.9").compare(new Version("3")) < 0);
        assertEquals(0, new Version("3.1").compare(new Version("3.1.0")));
        assertEquals(new Version("3.1"), new Version("3.1.0"));
        assertEquals(new Version("3.1").hashCode(), new Version("3.1.0").hashCode());
        for (String bad : new String[] { null, "", "3.x", "3..1", "v3" }) {
            assertThrows(IllegalArgumentException.class, () -> new Version(bad));
        }
        VersionCatalog catalog = new VersionCatalog(true);
        Version listed = new Version("3.1.0");
        catalog.add(listed);
        assertSame(listed, catalog.getVersion("3.1"));
        assertNull(catalog.getVersion("3.2"));
    }

    /** A validity is reached once its date has passed; a missing one never is. */
    @Test
    void validityDates() {
        assertFalse(VersionValidity.isExpired(null));
        assertFalse(VersionValidity.isExpired(new VersionValidity()));
        assertTrue(VersionValidity.isExpired(validity(-1)));
        VersionValidity future = validity(10);
        assertFalse(VersionValidity.isExpired(future));
        assertEquals(10, future.getDaysLeft());
    }

    private static VersionValidity validity(int days) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, days);
        VersionValidity validity = new VersionValidity();
        validity.setDate(date);
        return validity;
    }
}
