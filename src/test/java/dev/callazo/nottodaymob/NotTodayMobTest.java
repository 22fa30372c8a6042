/*
 * Checks that a start with no config lines logs exactly one alive line and leaves the server
 * config file written.
 */
package dev.callazo.nottodaymob;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class NotTodayMobTest extends ServerTest {
    @Test
    void isConstructedFromItsModsTomlRegistersItsConfigAndSaysItIsAlive() {
        start();
        assertEquals(List.of("INFO [NTM v1.0.0 @P260616_release_106] is alive!"), logged("is alive!"));
        assertTrue(Files.exists(CONFIG));
    }
}
