// Substitui a biblioteca externa QZ Print (qz.PrintFunctionSB, funções de impressão).
// Pequena substituta funcional escrita para este projeto: imprime de verdade pelo javax.print
// (bytes crus, PDF renderizado pelo PDFBox e HTML renderizado pelo Swing).
package qz;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.swing.JEditorPane;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.PDFPageable;
import org.apache.pdfbox.printing.PDFPrintable;
import org.apache.pdfbox.printing.Scaling;

public class PrintFunctionSB {

    private static final Logger LOG = Logger.getLogger(PrintFunctionSB.class.getName());

    private PrintService impressora;
    private final ByteArrayOutputStream raw = new ByteArrayOutputStream();
    private byte[] pdf;
    private final StringBuilder html = new StringBuilder();
    private double largura, altura; // em pontos (1/72 pol.); 0 = tamanho do documento
    private boolean autoSize;

    /** Começa um trabalho novo: sem impressora, buffers vazios, papel do documento. */
    public void init() {
        stop();
        impressora = null;
        largura = altura = 0;
        autoSize = false;
    }

    /** A primeira impressora do sistema cujo nome em minúsculas contém nome. */
    public void findPrinter(String nome) {
        impressora = null;
        for (PrintService servico : PrintServiceLookup.lookupPrintServices(null, null)) {
            if (servico.getName().toLowerCase().contains(nome)) {
                impressora = servico;
                return;
            }
        }
        LOG.warning("Impressora nao encontrada: " + nome);
    }

    public void append(String texto) {
        byte[] bytes = texto.getBytes(StandardCharsets.UTF_8);
        raw.write(bytes, 0, bytes.length);
    }

    public void append64(String base64) {
        byte[] bytes = Base64.getMimeDecoder().decode(base64);
        raw.write(bytes, 0, bytes.length);
    }

    /** Aceita uma URI "data:application/pdf;base64,..." ou o base64 puro do PDF. */
    public void appendPDF(String pdf) {
        String base64 = pdf.startsWith("data:") ? pdf.substring(pdf.indexOf(',') + 1) : pdf;
        this.pdf = Base64.getMimeDecoder().decode(base64);
    }

    public void appendHTML(String html) {
        this.html.append(html);
    }

    /** Valores como "8.27in" ou "210mm". */
    public void setPaperSize(String largura, String altura) {
        this.largura = pontos(largura);
        this.altura = pontos(altura);
    }

    public void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
    }

    /** Envia os bytes crus acumulados por append/append64. */
    public void print() {
        if (semImpressora()) {
            return;
        }
        try {
            impressora.createPrintJob().print(
                    new SimpleDoc(raw.toByteArray(), DocFlavor.BYTE_ARRAY.AUTOSENSE, null), null);
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Falha ao imprimir em " + impressora.getName(), e);
        }
    }

    /** Renderiza o PDF com o PDFBox e o imprime pelo PrinterJob. */
    public void printPS() {
        if (semImpressora() || pdf == null) {
            return;
        }
        try (PDDocument documento = PDDocument.load(pdf)) {
            PrinterJob job = PrinterJob.getPrinterJob();
            job.setPrintService(impressora);
            if (largura > 0 && altura > 0) {
                Paper papel = new Paper();
                papel.setSize(largura, altura);
                papel.setImageableArea(0, 0, largura, altura);
                PageFormat formato = job.defaultPage();
                formato.setOrientation(PageFormat.PORTRAIT);
                formato.setPaper(papel);
                Book livro = new Book();
                livro.append(new PDFPrintable(documento, autoSize ? Scaling.SCALE_TO_FIT : Scaling.ACTUAL_SIZE),
                        formato, documento.getNumberOfPages());
                job.setPageable(livro);
            } else {
                job.setPageable(new PDFPageable(documento));
            }
            job.print();
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Falha ao imprimir o PDF em " + impressora.getName(), e);
        }
    }

    /** Renderiza o HTML com o Swing (JEditorPane) e o imprime pelo PrinterJob. */
    public void printHTML() {
        if (semImpressora()) {
            return;
        }
        try {
            JEditorPane pagina = new JEditorPane("text/html", html.toString());
            pagina.print(null, null, false, impressora, null, false);
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Falha ao imprimir o HTML em " + impressora.getName(), e);
        }
    }

    /** Limpa os buffers. */
    public void stop() {
        raw.reset();
        pdf = null;
        html.setLength(0);
    }

    private boolean semImpressora() {
        if (impressora == null) {
            LOG.warning("Nenhuma impressora encontrada; nada foi impresso");
        }
        return impressora == null;
    }

    private static double pontos(String valor) {
        String v = valor.trim().toLowerCase();
        if (v.endsWith("mm")) {
            return Double.parseDouble(v.substring(0, v.length() - 2)) / 25.4 * 72;
        }
        return Double.parseDouble(v.endsWith("in") ? v.substring(0, v.length() - 2) : v) * 72;
    }
}
