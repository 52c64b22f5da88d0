// Substitui a biblioteca externa Daruma Framework (br.com.daruma.jna, classe DUAL).
// Pequena substituta funcional escrita para este projeto: liga por JNA (mapeamento direto)
// as funções da biblioteca nativa DarumaFrameWork (lib/libDarumaFrameWork.so).
package br.com.daruma.jna;

import com.sun.jna.Library;
import com.sun.jna.Native;

public final class DUAL implements Library {

    static {
        Native.register("DarumaFrameWork");
    }

    public static native int regPortaComunicacao(String porta);

    public static native int regVelocidade(String velocidade);

    public static native int iEnviarBMP(String arquivo);

    public static native int iImprimirTexto(String texto, int tam);
}
