package ch.hin.cs.client.security.impl;

import ch.hin.cs.client.security.RandomSource;

import iaik.security.random.AutoSeedGenerator;

/**
 *  This class wraps the seed generator implementation available in IAIK.
 *
 */
public class SeedGenerator implements RandomSource {

    /**
     * numBytes is the seed length. A new generator is built on every call.
     */
    @Override
    public byte[] generateRandomBytes(int numBytes) {
        AutoSeedGenerator seedGenerator = new AutoSeedGenerator(numBytes);
        return seedGenerator.getSeed();
    }
}
