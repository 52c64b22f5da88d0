/*
 * Exposes a JNA-loaded InterfaceEpsonNF instance, impressora, whose library path comes from
 * ServiceApp, and declares port-opening and model-reading calls.
 */
package iface;

import Epson.InterfaceEpsonNF.InterfaceEpsonNF;

import com.sun.jna.Native;

import service.ServiceApp;

public interface Epson_2 {

    InterfaceEpsonNF impressora = (InterfaceEpsonNF) Native.loadLibrary(
    new ServiceApp().getPathEpsonDLL(),
    InterfaceEpsonNF.class
    );

    int IniciaPorta(String porta);
    int LeModelo();

}
