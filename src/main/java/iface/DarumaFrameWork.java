/*
 * Loads one native library twice through JNA, once mapped as DUAL and once as UTIL, so callers
 * reach both sets of functions through these two constants.
 */
package iface;

import br.com.daruma.jna.DUAL;
import br.com.daruma.jna.UTIL;

import com.sun.jna.Native;

import service.ServiceApp;

public interface DarumaFrameWork {

    /**
     * The directory from getDirLib is joined to the library name with no separator added.
     */
    public static DUAL DarumaFrameWork = (DUAL) Native.loadLibrary(new ServiceApp().getDirLib() + "DarumaFrameWork", DUAL.class);
    public static UTIL DarumaFrameWork2 = (UTIL) Native.loadLibrary(new ServiceApp().getDirLib() + "DarumaFrameWork", UTIL.class);
}
