/*
 * JNA mapping of two kernel32 functions: last error code and GlobalFree.
 */
package ch.hin.cs.client.winapi;

import com.sun.jna.Pointer;
import com.sun.jna.win32.StdCallLibrary;

public interface Kernel32 extends StdCallLibrary {

    int GetLastError();

    Pointer GlobalFree(Pointer ptr);

}
