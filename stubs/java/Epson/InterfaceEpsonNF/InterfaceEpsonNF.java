// Substitui a biblioteca externa da Epson (Epson.InterfaceEpsonNF).
// Pequena substituta funcional escrita para este projeto: nenhuma impressora Epson está ligada
// a ela, então cada chamada registra o fato no log e devolve falha (0).
package Epson.InterfaceEpsonNF;

import com.sun.jna.Library;

import java.util.logging.Logger;

public class InterfaceEpsonNF implements Library {

    private static final Logger LOG = Logger.getLogger(InterfaceEpsonNF.class.getName());

    public int ConfiguraTaxaSerial(int taxa) {
        return semImpressora("ConfiguraTaxaSerial(" + taxa + ")");
    }

    public int IniciaPorta(String porta) {
        return semImpressora("IniciaPorta(" + porta + ")");
    }

    public int FechaPorta() {
        return semImpressora("FechaPorta()");
    }

    public int Le_Status() {
        return semImpressora("Le_Status()");
    }

    public int LeModelo() {
        return semImpressora("LeModelo()");
    }

    private int semImpressora(String chamada) {
        LOG.warning("Nenhuma impressora Epson ligada: " + chamada + " falhou");
        return 0;
    }
}
