/*
 * Wraps a printer driver behind the Bematech4200TH interface; most methods forward their arguments
 * to impressora and return its status code unchanged. The constructor looks up a printer record by
 * id, sets the model, opens the record's port and remembers a logo file name. imprimir replays a
 * JSON list of named commands through these wrappers, and imprimir_teste prints a fixed sample
 * page. Both print the logo only when the constructor managed to load one.
 */
package service;

import iface.Bematech4200TH;

import model.ImpressoraItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceBematech4200TH implements Bematech4200TH {

    /**
     * Logo file name read once in the constructor. It stays null when the printer record has no id
     * or the logo lookup failed, and then every logo print step does nothing.
     */
    private String srcLogotipo;
    private String[] arrLogo;

    public ServiceBematech4200TH(String id_impressora) throws Exception {
	ServiceLogotipo serviceLogotipo = new ServiceLogotipo();
	ServiceImpressoraNew serviceImpressoraNew = new ServiceImpressoraNew();

	// If exibir throws, the exception leaves the constructor, because only the logo lookup below
	// is guarded.
	ImpressoraItem impressoraItem = serviceImpressoraNew.exibir(id_impressora);

	// Only a record with an id gets the model set and its port opened. Otherwise the object is
	// built with no port opened and no logo.
	if (impressoraItem.id != null) {
	    this.ConfiguraModeloImpressora(7);
	    this.IniciaPorta(impressoraItem.porta);

	    // A failing logo lookup is not fatal: the printer stays usable and logo printing is
	    // skipped.
	    try {
		this.srcLogotipo = serviceLogotipo.get_filename();
	    } catch (Exception e) {
		this.srcLogotipo = null;
	    }
	}
    }

    ServiceBematech4200TH() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int ConfiguraModeloImpressora(int modelo) {
	return impressora.ConfiguraModeloImpressora(modelo);
    }

    @Override
    public int IniciaPorta(String porta) {
	return impressora.IniciaPorta(porta);
    }

    @Override
    public int FechaPorta() {
	return impressora.FechaPorta();
    }

    @Override
    public int FormataTX(String BufTras, int tipoletra, int italic, int sublin, int expand, int enfat) {
	return impressora.FormataTX(BufTras, tipoletra, italic, sublin, expand, enfat);
    }

    @Override
    public int ImprimeBitmap(String bitmap, int orientacao) {
	return impressora.PrintNVBitmap(1, 0);
    }

    @Override
    public int ImprimeBmpEspecial(String bitmap, int width, int height, int orientation) {
	return impressora.ImprimeBmpEspecial(bitmap, 100, 100, 0);
    }

    @Override
    public void ConfiguraTaxaSerial(int taxa) {
	impressora.ConfiguraTaxaSerial(taxa);
    }

    @Override
    public int BematechTX(String texto) {
	return impressora.BematechTX(texto);
    }

    @Override
    public int PrinterReset() {
	return impressora.PrinterReset();
    }

    @Override
    public int AjustaLarguraPapel(int largura) {
	return impressora.AjustaLarguraPapel(largura);
    }

    @Override
    public int HabilitaEsperaImpressao(int habilita) {
	return impressora.HabilitaEsperaImpressao(habilita);
    }

    @Override
    public int Le_Status() {
	return impressora.Le_Status();
    }

    @Override
    public int AcionaGuilhotina(int tipo) {
	return impressora.AcionaGuilhotina(tipo);
    }

    @Override
    public int ComandoTX(String comando, int tComando) {
	return impressora.ComandoTX(comando, tComando);
    }

    /**
     * Feeds paper one line per unit by sending a single newline through ComandoTX with tComando 1.
     * For avanco 3 that is three calls, and zero or a negative count sends nothing. Return codes
     * are ignored.
     */
    public void avancoPapel(int avanco) {
	for (int i = 0; i < avanco; i++) {
	    this.ComandoTX("\n", 1);
	}
    }

    /**
     * Runs each entry of arrMetodos in order. Every entry needs a "name" string and an "arrParam"
     * object, or the JSON getters throw and stop the loop after the earlier commands were already
     * sent. Names not in the switch have no effect. Example:
     * [{"name":"AvancoPapel","arrParam":{"avanco":2}},{"name":"AcionaGuilhotina","arrParam":{"tipo":"1"}}]
     * feeds two lines, then calls the cutter with 1.
     */
    public void imprimir(JSONArray arrMetodos) throws JSONException {
	for (int i = 0; i < arrMetodos.length(); i++) {
	    JSONObject json_data = arrMetodos.getJSONObject(i);
	    String name = json_data.getString("name");
	    JSONObject arrParam = json_data.getJSONObject("arrParam");

	    switch (name) {
		case "FormataTX":
		    String BufTras = arrParam.getString("BufTras");
		    // Numeric parameters here are read as strings and parsed. A non-numeric value raises
		    // NumberFormatException, which is not a JSONException and also ends the loop.
		    Integer tipoletra = Integer.parseInt(arrParam.getString("tipoletra"));
		    Integer italic = Integer.parseInt(arrParam.getString("italic"));
		    Integer sublin = Integer.parseInt(arrParam.getString("sublin"));
		    Integer expand = Integer.parseInt(arrParam.getString("expand"));
		    Integer enfat = Integer.parseInt(arrParam.getString("enfat"));

		    this.FormataTX(BufTras, tipoletra, italic, sublin, expand, enfat);
		    break;

		case "AvancoPapel":
		    // Unlike the other cases, avanco is read with getInt instead of being parsed from a
		    // string.
		    this.avancoPapel(arrParam.getInt("avanco"));
		    break;

		case "AcionaGuilhotina":
		    Integer tipo = Integer.parseInt(arrParam.getString("tipo"));

		    this.AcionaGuilhotina(tipo);
		    break;

		case "ImprimeBitmap":
		    // arrParam is not read here; the bitmap comes from the logo file found at
		    // construction.
		    if (this.srcLogotipo != null) {
			this.ImprimeBitmap(this.srcLogotipo, 0);
		    }
		    break;

		case "ImprimeCodigoQRCODE":
		    Integer errorCorrectionLevel = Integer.parseInt(arrParam.getString("errorCorrectionLevel"));
		    Integer moduleSize = Integer.parseInt(arrParam.getString("moduleSize"));
		    Integer codeType = Integer.parseInt(arrParam.getString("codeType"));
		    Integer QRCodeVersion = Integer.parseInt(arrParam.getString("QRCodeVersion"));
		    Integer encodingModes = Integer.parseInt(arrParam.getString("encodingModes"));
		    String codeQr = arrParam.getString("codeQr");

		    this.ImprimeCodigoQRCODE(errorCorrectionLevel, moduleSize, codeType, QRCodeVersion, encodingModes, codeQr);
		    break;

		case "ConfiguraCodigoBarras":
		    Integer Altura = Integer.parseInt(arrParam.getString("Altura"));
		    Integer Largura = Integer.parseInt(arrParam.getString("Largura"));
		    Integer PosicaoCaracteres = Integer.parseInt(arrParam.getString("PosicaoCaracteres"));
		    Integer Fonte = Integer.parseInt(arrParam.getString("Fonte"));
		    Integer Margem = Integer.parseInt(arrParam.getString("Margem"));

		    this.ConfiguraCodigoBarras(Altura, Largura, PosicaoCaracteres, Fonte, Margem);
		    break;

	    }
	}

    }

    @Override
    public int DefineDLBitmap(String bitmap) {
	return impressora.DefineDLBitmap(bitmap);
    }

    @Override
    public int PrintDLBitmap(int parametro) {
	return impressora.PrintDLBitmap(parametro);
    }

    @Override
    public int PrintNVBitmap(int posicao, int modo) {
	return impressora.PrintNVBitmap(posicao, modo);
    }

    @Override
    public int SelectDithering(int dithering) {
	return impressora.SelectDithering(dithering);
    }

    @Override
    public int Define1NVBitmap(String bitmap) {
	return impressora.Define1NVBitmap(bitmap);
    }

    @Override
    public int DefineNVBitmap(int iQtde, String cImagem) {
	return impressora.DefineNVBitmap(iQtde, cImagem);
    }

    @Override
    public int SelecionaQualidadeImpressao(int iTipoQualidade) {
	return impressora.SelecionaQualidadeImpressao(iTipoQualidade);
    }

    @Override
    public int EsperaImpressao(int espera) {
	return impressora.EsperaImpressao(espera);
    }

    @Override
    public int ImprimeCodigoQRCODE(int errorCorrectionLevel, int moduleSize, int codeType, int QRCodeVersion, int encodingModes, String codeQr) {
	return impressora.ImprimeCodigoQRCODE(errorCorrectionLevel, moduleSize, codeType, QRCodeVersion, encodingModes, codeQr);
    }

    @Override
    public int ConfiguraCodigoBarras(int Altura, int Largura, int PosicaoCaracteres, int Fonte, int Margem) {
	return impressora.ConfiguraCodigoBarras(Altura, Largura, PosicaoCaracteres, Fonte, Margem);
    }

    /**
     * Prints the logo if one was loaded, then five identical lines with tipoletra 2 and no
     * styling. It then feeds two lines and calls the cutter with 1. No return code is checked.
     */
    public void imprimir_teste() {
	if (this.srcLogotipo != null) {
	    this.ImprimeBitmap(this.srcLogotipo, 0);
	}

	this.FormataTX("Bematech - Impressao de Teste\n", 2, 0, 0, 0, 0);
	this.FormataTX("Bematech - Impressao de Teste\n", 2, 0, 0, 0, 0);
	this.FormataTX("Bematech - Impressao de Teste\n", 2, 0, 0, 0, 0);
	this.FormataTX("Bematech - Impressao de Teste\n", 2, 0, 0, 0, 0);
	this.FormataTX("Bematech - Impressao de Teste\n", 2, 0, 0, 0, 0);

	this.avancoPapel(2);
	this.AcionaGuilhotina(1);
    }

}
