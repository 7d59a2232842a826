/*
 * JNA mapping of the two wide-character WinInet option calls; the query variant passes the buffer
 * length by reference so the native side can update it.
 */
package ch.hin.cs.client.winapi;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.win32.StdCallLibrary;

/**
 * Interface describing wininet.dll.
 */
public interface WinInet extends StdCallLibrary {


    boolean InternetQueryOptionW(Pointer hInternet, int dwOption, Pointer lpBuffer, IntByReference lpdwBufferLength);

    boolean InternetSetOptionW(Pointer hInternet, int dwOption, Pointer lpBuffer, int dwBufferLength);
}
