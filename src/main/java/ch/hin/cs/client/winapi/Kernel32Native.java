/*
 * Direct-mapped JNA binding: the static block registers kernel32 so the native methods bind to its
 * exports through one shared INSTANCE.
 */
package ch.hin.cs.client.winapi;

import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class Kernel32Native implements Kernel32 {

    static {
        Native.register("kernel32");
    }

    public static final Kernel32 INSTANCE = new Kernel32Native();

    private Kernel32Native() {
    }

    @Override
    public native int GetLastError();

    @Override
    public native Pointer GlobalFree(Pointer ptr);

}
