/*
 * Declares native printer functions for JNA and binds them to one shared instance, impressora.
 * Callers use it to open a port, format and print text, bitmaps, barcodes and QR codes, cut paper
 * and read status. The int results are the library's own return codes, passed back unchanged.
 */
package iface;

import com.sun.jna.Library;
import com.sun.jna.Native;

import service.ServiceApp;

public interface Bematech4200TH extends Library {

    /**
     * Loaded once, when the interface is first initialized, from a path given by a new ServiceApp.
     * If loading fails, initializing the interface fails and no call here can be made.
     */
    Bematech4200TH impressora = (Bematech4200TH) Native.loadLibrary(
            new ServiceApp().getPathBematech4200TH(),
            Bematech4200TH.class
    );

    int ConfiguraModeloImpressora(int modelo);
    int IniciaPorta(String porta);
    int FechaPorta();
    int FormataTX(String texto, int tipoLetra, int italico, int sublinhado, int expandido, int enfatizado);
    int ImprimeBitmap(String arquivo, int modo);
    int ImprimeBmpEspecial(String arquivo, int posX, int posY, int modo);
    int DefineDLBitmap(String arquivo);
    int PrintDLBitmap(int modo);
    int Define1NVBitmap(String arquivo);
    int PrintNVBitmap(int indice, int modo);
    int DefineNVBitmap(int indice, String arquivo);
    int SelectDithering(int modo);
    void ConfiguraTaxaSerial(int taxa);
    int BematechTX(String comando);
    int PrinterReset();
    int AjustaLarguraPapel(int largura);
    int HabilitaEsperaImpressao(int habilita);
    int Le_Status();
    int AcionaGuilhotina(int modo);
    int EsperaImpressao(int tempo);
    int SelecionaQualidadeImpressao(int qualidade);
    int ConfiguraCodigoBarras(int altura, int largura, int posicaoTexto, int fonte, int tipo);
    int ImprimeCodigoQRCODE(int tamanho, int correcao, int modelo, int modulo, int tipo, String dados);
    int ComandoTX(String comando, int tamanho);


}
