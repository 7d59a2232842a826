/*
 * Reads and writes the per-connection proxy options of WinInet through JNA. queryProxyState asks
 * for the flags and the proxy server string in one InternetQueryOptionW call and frees the string
 * WinInet allocated. applyProxyState compares the old and new state, sends only the options that
 * differ through InternetSetOptionW, and then tells WinInet the settings changed. A failed query
 * or set becomes ApplicationRuntimeException with the GetLastError code; a failed change notice is
 * only logged.
 */
package ch.hin.cs.client.proxy.ie;

import ch.hin.common.exception.ApplicationRuntimeException;
import ch.hin.cs.client.winapi.Kernel32;
import ch.hin.cs.client.winapi.Kernel32Native;
import ch.hin.cs.client.winapi.WinInet;
import ch.hin.cs.client.winapi.WinInetNative;
import ch.hin.cs.client.winapi.WinApiStructs.ConnectionOption;
import ch.hin.cs.client.winapi.WinApiStructs.OptionEntry.OptionEntryByReference;
import ch.hin.cs.client.winapi.WinApiStructs.OptionEntry.OptionValueUnion;
import ch.hin.cs.server.service.NativeLoader;

import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.ptr.IntByReference;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Reads and writes the WinInet proxy settings of Internet Explorer.
 */
final class WinInetProxy {

    private static final Logger LOG = Logger.getLogger(WinInetProxy.class);

    private static final WinInet WININET_API = WinInetNative.INSTANCE;

    private static final Kernel32 KERNEL32_API = Kernel32Native.INSTANCE;

    static {
        // Runs once when the class is first used, before any native call below.
        NativeLoader.load();
    }

    /**
     * Prevent instance creation
     */
    private WinInetProxy() {
        // Prevent instance creation
    }

    /**
     * Queries the proxy state.
     * 
     * @return Returns the proxy flags and the proxy server settings.
     */
    public static ProxyState queryProxyState() {
        // The option values contain strings allocated with GlobalAlloc() on
        // success.

        final OptionEntryByReference[] optArray = (OptionEntryByReference[]) (new OptionEntryByReference()).toArray(2);

        // INTERNET_PER_CONN_FLAGS and INTERNET_PER_CONN_PROXY_SERVER
        optArray[0].size = 1;
        optArray[1].size = 2;

        // Selects which union member JNA writes and reads: an int for the flags, and a pointer for
        // the server string that WinInet allocates.
        optArray[0].option.setType(OptionValueUnion.IntValue.class);
        optArray[1].option.setType(Pointer.class);

        // The struct's own byte size goes into type, the option count into reserved, and extra
        // points at the first entry. toArray made the entries one contiguous block, so the native
        // side can walk them from there.
        final ConnectionOption request = new ConnectionOption();
        final int size = request.size();
        request.type = size;
        request.value = null;
        request.reserved = optArray.length;
        request.length = 0;
        request.extra = optArray[0];
        request.write();

        // Passes the struct size in as the buffer length.
        final IntByReference bufferSize = new IntByReference(size);

        try {
            // 75 = INTERNET_OPTION_PER_CONNECTION_OPTION
            final boolean success = WININET_API.InternetQueryOptionW(null, 75, request.getPointer(), bufferSize);
            if (!success) {
                final int lastError = KERNEL32_API.GetLastError();
                throw new ApplicationRuntimeException("Could not query the proxy settings, error code=" + lastError);
            }
            // Copies the native results back into the Java fields before they are used.
            request.read();

            final int flags = optArray[0].option.reference.value;
            final String proxyServer = toJavaString(optArray[1].option.pointer);
            return new ProxyState(flags, proxyServer);

        } finally {
            // Frees the string WinInet allocated even when building the result fails. On a failed
            // query the entry is not read back, and freeMemory skips a null pointer.
            freeMemory(optArray[1].option.pointer);
        }
    }

    /**
     * Updates the proxy state if the proxy server or the connection flags are
     * different.
     * 
     * @param oldProxyState
     *            The proxy state or null if unknown
     * @param newProxyState
     *            The new proxy state
     */
    public static void applyProxyState(final ProxyState oldProxyState, final ProxyState newProxyState) {
        int optionCount = 0;

        final boolean setFlags;
        final boolean setProxyServer;
        // A null old state forces both options to be written. Otherwise each option is written
        // only if it differs, and two null server strings count as equal.
        if (oldProxyState != null) {
            setFlags = oldProxyState.getFlags() != newProxyState.getFlags();
            setProxyServer = !StringUtils.equals(oldProxyState.getProxyServer(), newProxyState.getProxyServer());
        } else {
            setFlags = true;
            setProxyServer = true;
        }

        if (setFlags) {
            ++optionCount;
        }
        if (setProxyServer) {
            ++optionCount;
        }
        // Nothing differs, so there is no native call and no change notice.
        if (optionCount == 0) {
            // No changes
            return;
        }

        // Allocates exactly one entry per option to send, filled from position 0, so entry 0 is
        // always the first option present.
        final OptionEntryByReference[] optArray = (OptionEntryByReference[]) (new OptionEntryByReference()).toArray(optionCount);
        int pos = 0;
        if (setFlags) {
            // INTERNET_PER_CONN_FLAGS
            optArray[pos].size = 1;
            optArray[pos].option.setType(OptionValueUnion.IntValue.class);
            optArray[pos].option.reference.value = newProxyState.getFlags();
            ++pos;
        }

        if (setProxyServer) {
            // INTERNET_PER_CONN_PROXY_SERVER, passed as a wide string
            optArray[pos].size = 2;
            // A null server string is sent as a null WString.
            optArray[pos].option.setType(WString.class);
            optArray[pos].option.text = toWString(newProxyState.getProxyServer());
        }

        // The notice follows the write so that other users of WinInet reload the new values; it is
        // skipped if setOptions throws.
        setOptions(optArray);
        notifySettingsChanged();
    }

    /**
     * Builds the same request header as queryProxyState, with the entry count taken from the array
     * length.
     */
    private static void setOptions(final OptionEntryByReference[] optArray) {
        final ConnectionOption request = new ConnectionOption();
        final int bufferSize = request.size();
        request.type = bufferSize;
        request.value = null;
        request.reserved = optArray.length;
        request.length = 0;
        request.extra = optArray[0];
        request.write();

        // 75 = INTERNET_OPTION_PER_CONNECTION_OPTION
        if (!WININET_API.InternetSetOptionW(null, 75, request.getPointer(), bufferSize)) {
            final int lastError = KERNEL32_API.GetLastError();
            throw new ApplicationRuntimeException("Could not change the proxy settings, error code=" + lastError);
        }
    }

    /**
     * A failure here is logged and not thrown, since the options were already written.
     */
    private static void notifySettingsChanged() {
        // 95 = INTERNET_OPTION_PROXY_SETTINGS_CHANGED
        if (!WININET_API.InternetSetOptionW(null, 95, null, 0)) {
            final int lastError = KERNEL32_API.GetLastError();
            LOG.error("Could not inform other applications about the changed " + "proxy settings, error code=" + lastError);
        }
    }

    /**
     * GlobalFree returns null on success, so a non-null result means the block was not freed.
     */
    private static void freeMemory(final Pointer address) {
        if (address != null && KERNEL32_API.GlobalFree(address) != null) {
            LOG.warn("Could not free memory at " + address);
        }
    }

    private static String toJavaString(final Pointer textPointer) {
        final String result;
        if (textPointer != null) {
            // Reads a UTF-16 wide string.
            result = textPointer.getWideString(0L);
        } else {
            result = null;
        }
        return result;
    }

    private static WString toWString(final String text) {
        final WString result;
        if (text != null) {
            result = new WString(text);
        } else {
            result = null;
        }
        return result;
    }

}
