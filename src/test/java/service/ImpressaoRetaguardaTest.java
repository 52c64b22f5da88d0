/*
 * Registers four local printers, two writing to files given as their port and two with an empty
 * port. It then sends print jobs the way the server does: a batch through proc_retorno_retaguarda
 * and a single job as an impressora_spool socket event. Setup keeps the ids in static fields to
 * address the jobs. The checks read the output as ISO-8859-1 and wait on the files that fill
 * asynchronously.
 */
package service;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import model.ImpressoraItem;

import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Trabalhos de impressao enviados pela retaguarda.
 */
public class ImpressaoRetaguardaTest {

    private static final File bematech = new File("target/saida/bematech-spool.txt");
    private static final File daruma = new File("target/saida/daruma-spool.txt");
    private static final File termica = new File("stubs/out/cups/termica-80mm");
    private static final File pdf = new File("stubs/out/cups/pdf-a4");
    private static String idBematech, idDaruma, idTermica, idPdf;

    @BeforeClass
    public static void logar() throws Exception {
        Apoio.logar();
        bematech.getParentFile().mkdirs();
        // Old file output is deleted so the Bematech and Daruma checks see only this run. The
        // spooler files are kept, so their checks look for new text or growth.
        FileUtils.deleteQuietly(bematech);
        FileUtils.deleteQuietly(daruma);
        idBematech = impressora("1", "1", bematech.getAbsolutePath());
        idDaruma = impressora("1", "2", daruma.getAbsolutePath());
        idTermica = impressora("3", "4", "");
        idPdf = impressora("2", "3", "");
    }

    private static String impressora(String tipo, String modelo, String porta) throws Exception {
        ImpressoraItem item = new ImpressoraItem();
        item.nome = "Spool " + System.nanoTime();
        item.id_lib_impressora_tipo = tipo;
        item.id_modelo = modelo;
        item.porta = porta;
        // The add result is not checked; the id is taken from the last listed printer with this
        // unique name, or stays null.
        new ServiceImpressoraNew().adicionar(item);
        String id = null;
        for (ImpressoraItem local : new ServiceImpressoraNew().listar()) {
            id = item.nome.equals(local.nome) ? local.id : id;
        }
        return id;
    }

    /**
     * Both impressora_tipo and id_lib_impressora_tipo get tipo, and comando carries the payload in
     * the form that comando_tipo names.
     */
    private static JSONObject trabalho(String id, String tipo, String idModelo, String modelo, String comandoTipo, String comando) {
        return new JSONObject().put("id_config_impressora", id).put("arrTrabalhosImpressao", new JSONObject()
                .put("impressora_tipo", tipo).put("id_lib_impressora_tipo", tipo).put("id_modelo", idModelo)
                .put("modelo", modelo).put("comando_tipo", comandoTipo).put("comando", comando));
    }

    private static String texto(File arquivo) throws Exception {
        // A missing file gives an empty string, so polling conditions stay false instead of
        // throwing before the first write.
        return arquivo.exists() ? FileUtils.readFileToString(arquivo, StandardCharsets.ISO_8859_1) : "";
    }

    @Test
    public void cadaTipoDeTrabalhoChegaNaImpressora() throws Exception {
        // A step list, serialized as the Bematech job's command: formatted text, a QR code and a
        // cut, expected back in that order.
        JSONArray passos = new JSONArray()
                .put(new JSONObject().put("name", "FormataTX").put("arrParam", new JSONObject().put("BufTras", "Pedido 123\n")
                        .put("tipoletra", "2").put("italic", "0").put("sublin", "0").put("expand", "0").put("enfat", "1")))
                .put(new JSONObject().put("name", "ImprimeCodigoQRCODE").put("arrParam", new JSONObject().put("errorCorrectionLevel", "1")
                        .put("moduleSize", "4").put("codeType", "0").put("QRCodeVersion", "0").put("encodingModes", "1").put("codeQr", "pedido-123")))
                .put(new JSONObject().put("name", "AcionaGuilhotina").put("arrParam", new JSONObject().put("tipo", "1")));
        // A one-page blank PDF built in memory and sent Base64 encoded.
        ByteArrayOutputStream pdfBytes = new ByteArrayOutputStream();
        try (PDDocument documento = new PDDocument()) {
            documento.addPage(new PDPage());
            documento.save(pdfBytes);
        }
        long pdfAntes = pdf.length();

        // The job addressed to an id not registered here must be skipped; the final assertion
        // checks that its text never reaches the thermal output.
        new ServiceImpressoraNew().proc_retorno_retaguarda(new JSONArray()
                .put(trabalho(idBematech, "1", "1", "bematech-mp4200th", "", passos.toString()))
                .put(trabalho("impressora-de-outro-pc", "3", "4", "termica-80mm", "RAW", "NAO IMPRIMIR"))
                .put(trabalho(idDaruma, "1", "2", "daruma-dr700", "", "<ce>Pedido 123</ce>"))
                .put(trabalho(idPdf, "2", "3", "pdf-a4", "PDF", Base64.getEncoder().encodeToString(pdfBytes.toByteArray())))
                .put(trabalho(idTermica, "3", "4", "termica-80mm", "RAW", "Pedido 123 RAW\n")));

        // The file text is the failure message, so a mismatch shows what was actually written.
        assertTrue(texto(bematech), texto(bematech).contains("Pedido 123\n[QRCODE pedido-123]\n[GUILHOTINA]"));
        assertTrue(texto(daruma).contains("<ce>Pedido 123</ce>"));
        Apoio.esperar("trabalho RAW", () -> texto(termica).contains("Pedido 123 RAW"));
        Apoio.esperar("trabalho PDF", () -> pdf.length() > pdfAntes);
        assertTrue(!texto(termica).contains("NAO IMPRIMIR"));
    }

    @Test
    public void trabalhoEnviadoPeloSocket() throws Exception {
        // The socket is connected first so that the emitted event reaches this process;
        // conectarSocket returns only after the server logs the info event.
        Apoio.conectarSocket(new ServiceTefStone(), new ServiceTefGetcard());
        String marca = "Socket " + System.nanoTime();
        JSONObject payload = new JSONObject().put("arr_dados", new JSONObject().put("impressora", new JSONArray()
                .put(trabalho(idTermica, "3", "4", "termica-80mm", "BASE64", Base64.getEncoder().encodeToString(marca.getBytes())))));
        // The server's admin emit route sends impressora_spool with the job under
        // arr_dados.impressora and its content Base64 encoded.
        Apoio.admin("emit", new JSONObject().put("event", "impressora_spool").put("payload", payload));
        Apoio.esperar("trabalho do socket", () -> texto(termica).contains(marca));
    }
}
