/*
 * Direct-mapped JNA binding to wininet: the static block registers the library before INSTANCE is
 * created, the native methods then call its exports, and the private constructor keeps INSTANCE
 * the only object.
 */
package ch.hin.cs.client.winapi;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

public final class WinInetNative implements WinInet {
    static {
        Native.register("wininet");
    }

    public static final WinInet INSTANCE = new WinInetNative();

    private WinInetNative() {
    }

    @Override
    public native boolean InternetQueryOptionW(Pointer hInternet, int dwOption, Pointer lpBuffer,
            IntByReference lpdwBufferLength);

    @Override
    public native boolean InternetSetOptionW(Pointer hInternet, int dwOption, Pointer lpBuffer, int dwBufferLength);

}
