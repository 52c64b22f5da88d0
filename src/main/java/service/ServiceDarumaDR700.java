/*
 * Drives a DUAL printer through the JNA bindings. The constructor loads the native library, then
 * registers the port, a fixed speed and the logo for the printer record. The print methods send
 * tagged text to the driver.
 */
package service;

import br.com.daruma.jna.DUAL;
import br.com.daruma.jna.UTIL;

import model.ImpressoraItem;

public class ServiceDarumaDR700 {

    public ServiceDarumaDR700(String id_impressora) throws Exception {
	try {
	    ServiceLogotipo serviceLogotipo = new ServiceLogotipo();
	    ServiceImpressoraNew serviceImpressoraNew = new ServiceImpressoraNew();

	    ImpressoraItem impressoraItem = serviceImpressoraNew.exibir(id_impressora);

	    // This runs before the id check, so a failing logo lookup also skips the port setup; the
	    // catch below swallows that failure.
	    String srcLogo = serviceLogotipo.get_filename();

	    if (impressoraItem.id != null) {
		System.load(new ServiceApp().getPathDarumaDLL());
		UTIL.eDefinirProduto("DUAL"); // Nome do equipamento.
		DUAL.regPortaComunicacao(impressoraItem.porta);
		// The speed is fixed at 115200 whatever the printer record holds.
		DUAL.regVelocidade("115200");

		if (srcLogo != null) {
		    DUAL.iEnviarBMP(srcLogo);
		}
	    }
	} catch (Exception ex) {
	    // falhas na inicialização da impressora são ignoradas
	}
    }

    /**
     * Sends the text unchanged with 0 as the second argument and ignores the returned status.
     */
    public void imprimir(String conteudo) {
	DUAL.iImprimirTexto(conteudo, 0);
    }

    public void imprimir_teste() throws Exception {
	this.imprimir("<ce>Testando Impressora Daruma!</ce><sl>1</sl><ce>Testando Impressora Daruma!</ce><sl>1</sl><ce>Testando Impressora Daruma!</ce><sl>1</sl><ce>Testando Impressora Daruma!</ce><sl>1</sl><ce>Testando Impressora Daruma!</ce><sl>1</sl><ce>Testando Impressora Daruma!</ce><sl>1</sl><ce>Testando Impressora Daruma!</ce><sl>1</sl>");
	this.imprimir("<sl>2</sl>");
	this.imprimir("<gui></gui>");
    }
}
