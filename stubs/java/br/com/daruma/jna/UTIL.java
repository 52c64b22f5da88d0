// Substitui a biblioteca externa Daruma Framework (br.com.daruma.jna, classe UTIL).
// Pequena substituta funcional escrita para este projeto: liga por JNA (mapeamento direto)
// a função da biblioteca nativa DarumaFrameWork (lib/libDarumaFrameWork.so).
package br.com.daruma.jna;

import com.sun.jna.Library;
import com.sun.jna.Native;

public final class UTIL implements Library {

    static {
        Native.register("DarumaFrameWork");
    }

    public static native int eDefinirProduto(String produto);
}
