/*
 * Runs its printer work inside the constructor. Through InterfaceEpsonNF it sets the serial rate
 * to 115200, opens the fixed port COM8, reads the status and model, and prints them with the setup
 * return codes to standard output. The id_impressora argument does not pick the port, and no
 * fields hold state afterwards.
 */
package service;

import Epson.InterfaceEpsonNF.InterfaceEpsonNF;

import iface.Epson_2;

/**
 * Epson_2 implementation whose constructor only opens, reports on and closes the printer; the
 * printing and interface methods do nothing or throw.
 */
public class ServiceEpson implements Epson_2 {

    private static final long serialVersionUID = 1L;

    public ServiceEpson(String id_impressora) throws Exception {
        InterfaceEpsonNF interfaceEpsonNF = null;
        try {
            interfaceEpsonNF = new InterfaceEpsonNF();
            int iRetConfiguraTaxaSerial = interfaceEpsonNF.ConfiguraTaxaSerial(115200);
            int iRetPorta = interfaceEpsonNF.IniciaPorta("COM8");
            int iRetStatus = interfaceEpsonNF.Le_Status();
            System.out.println("MODELO DA IMPRESSORA: " + interfaceEpsonNF.LeModelo());
            System.out.println("STATUS DA EPSON: " + iRetStatus);

            System.out.println("RETORNO DE CONFIG TAXA SERIAL: " + iRetConfiguraTaxaSerial);
            System.out.println("RETORNO DE AJUSTE DE PORTA: " + iRetPorta);
        } catch (Exception ex) {
            
        } finally {
            // This block runs even after a call above throws, so an opened port is closed before
            // the constructor returns. The null check covers the case where creating
            // InterfaceEpsonNF itself failed.
            if (interfaceEpsonNF != null) {
                interfaceEpsonNF.FechaPorta();
            }
        }

    }

    public void imprimir(String conteudo) {
        
    }

    public void imprimir_teste() throws Exception {
       
    }

    @Override
    public int IniciaPorta(String pszPorta) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int LeModelo() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
