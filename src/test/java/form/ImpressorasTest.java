/*
 * Drives the printers tab through its real form and row buttons, then checks the local printer
 * list, the table model and the server state that Apoio fetches. Tests run in name order, j5 to
 * j9. j6 saves the new printer's id in the static field, j7 edits that printer and j8 removes it,
 * so j7 or j8 run alone fails. The shared model and table are filled once after login. Helpers
 * reload them after each direct insert, because clicar finds rows by id in the model.
 */
package form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import components.ComboItem;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;

import model.ImpressoraItem;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import service.Apoio;
import service.ServiceApp;
import service.ServiceImpressoraNew;
import service.ServiceLibSistema;
import service.SocketIOv051;

/**
 * A aba de impressoras: o formulario, os botoes de cada linha e a lista local diante da retaguarda.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ImpressorasTest {

    /**
     * Only column 5, the actions column, is editable, so editCellAt on it builds the editor whose
     * buttons clicar presses.
     */
    private static final DefaultTableModel modelo = new DefaultTableModel(new Object[]{"ID", "Nome", "Tipo", "Porta", "Ultima Sincronia", "Acoes"}, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return column == 5;
        }
    };
    private static final JTable tabela = new JTable(modelo);
    /**
     * Set by j6 and read by j7 and j8; it stays null if j6 did not find its printer by name.
     */
    private static String id;

    @BeforeClass
    public static void logar() throws Exception {
        // Logs in and installs a fresh socket in Main before the table is first loaded from the
        // local printer list.
        Apoio.logar();
        new ServiceLibSistema().gerar_arquivo();
        Main.socketIOv051 = new SocketIOv051();
        new ServiceImpressoraNew().carregar_lista_impressora(tabela, modelo);
    }

    /**
     * Linear scan of column 0; returns -1 when no row has that id, which j5 and j8 use to assert
     * that a row is gone.
     */
    private static int linha(String idImpressora) {
        for (int i = 0; i < modelo.getRowCount(); i++) {
            if (idImpressora.equals(modelo.getValueAt(i, 0))) {
                return i;
            }
        }
        return -1;
    }

    private static void clicar(String idImpressora, String botao) throws Exception {
        // Runs on the event thread and waits for it. Editing cell 5 of the printer's row creates
        // the actions editor, and the button with the given text inside it is clicked. The row
        // must exist, and its editor must hold that button.
        EventQueue.invokeAndWait(() -> {
            tabela.editCellAt(linha(idImpressora), 5);
            Apoio.encontrar(tabela.getEditorComponent(), JButton.class, botao).doClick();
        });
    }

    /**
     * Adds the printer through the service, then scans the saved list by name to get the id the
     * service assigned; with duplicate names the last match wins. The table is then reloaded so
     * that clicar can find the new row.
     */
    private static ImpressoraItem impressora(String nome, String tipo, String idModelo, String porta) throws Exception {
        ImpressoraItem item = new ImpressoraItem();
        item.nome = nome;
        item.id_lib_impressora_tipo = tipo;
        item.id_modelo = idModelo;
        item.porta = porta;
        assertTrue(new ServiceImpressoraNew().adicionar(item));
        for (ImpressoraItem local : new ServiceImpressoraNew().listar()) {
            if (nome.equals(local.nome)) {
                item = local;
            }
        }
        new ServiceImpressoraNew().carregar_lista_impressora(tabela, modelo);
        return item;
    }

    @Test
    public void j6_adicionarPeloFormulario() throws Exception {
        // The nanoTime suffix keeps the name unique across runs, so the name lookup and the
        // contains check on server state match only this printer.
        String nome = "Caixa " + System.nanoTime();
        DadosImpressora form = new DadosImpressora();
        form.inicializar(tabela, modelo);
        form.txtNome.setText(nome);
        new ComboItem().setSelectedItem(form.cbxTipo, "3");
        new ComboItem().setSelectedItem(form.cbxModelo, "4");
        new ComboItem().setSelectedItem(form.cbxLarguraRolo, "2");
        form.txtPorta.setText("USB001");
        // Clicked on the event thread and waited for, so the save handler finishes before the
        // checks run.
        EventQueue.invokeAndWait(form.btnSalvar::doClick);

        for (ImpressoraItem local : new ServiceImpressoraNew().listar()) {
            if (nome.equals(local.nome)) {
                id = local.id;
            }
        }
        // The server state must list the printer, so saving has to reach the server as well as the
        // local file.
        assertTrue(Apoio.estado().getJSONArray("impressoras").toString().contains(nome));
        assertEquals("termica-80mm", new ServiceImpressoraNew().exibir(id).modelo);
        assertEquals(nome, modelo.getValueAt(linha(id), 1));
    }

    @Test
    public void j7_editarPeloBotaoDaLinha() throws Exception {
        clicar(id, "Editar");
        DadosImpressora form = null;
        // Editar opens a DadosImpressora window; the last showing one is taken, and form stays
        // null if none appeared.
        for (Window janela : Window.getWindows()) {
            if (janela instanceof DadosImpressora && janela.isShowing()) {
                form = (DadosImpressora) janela;
            }
        }
        // The port saved in j6 must come preloaded in the form.
        assertEquals("USB001", form.txtPorta.getText());
        form.txtNome.setText("Balcão " + id);
        EventQueue.invokeAndWait(form.btnSalvar::doClick);

        assertEquals("Balcão " + id, new ServiceImpressoraNew().exibir(id).nome);
        assertEquals("Balcão " + id, modelo.getValueAt(linha(id), 1));
        assertTrue(Apoio.estado().getJSONArray("impressoras").toString().contains("Balcão " + id));

        // com o arquivo local ilegivel, nenhum cadastro o sobrescreve e a edicao diz por que falhou
        File arquivo = new File(new ServiceApp().getPathImpressoras());
        String conteudo = FileUtils.readFileToString(arquivo, StandardCharsets.UTF_8);
        ImpressoraItem item = new ServiceImpressoraNew().exibir(id);
        // Writes truncated JSON so the list cannot be parsed. The original text was read first and
        // is restored in finally, so later tests see the real list.
        FileUtils.writeStringToFile(arquivo, "{\"dados_impressoras\":", StandardCharsets.UTF_8);
        try {
            // Adding must return false and editing must throw with this message. The broken file
            // must remain exactly as written.
            assertFalse(new ServiceImpressoraNew().adicionar(item));
            try {
                new ServiceImpressoraNew().editar(id, item);
                fail();
            } catch (Exception e) {
                assertEquals("Não foi possível localizar a impressora para edição", e.getMessage());
            }
            assertEquals("{\"dados_impressoras\":", FileUtils.readFileToString(arquivo, StandardCharsets.UTF_8));
        } finally {
            FileUtils.writeStringToFile(arquivo, conteudo, StandardCharsets.UTF_8);
        }
    }

    @Test
    public void j8_removerPedeConfirmacao() throws Exception {
        // Armed before the click, the background responder answers No to the confirmation, so the
        // printer must still exist.
        Apoio.responderDialogo(UIManager.getString("OptionPane.noButtonText"));
        clicar(id, "Remover");
        assertEquals(id, new ServiceImpressoraNew().exibir(id).id);

        Apoio.responderDialogo(UIManager.getString("OptionPane.yesButtonText"));
        clicar(id, "Remover");
        // After Yes, exibir returns an item with a null id rather than failing, and the row leaves
        // the table.
        assertNull(new ServiceImpressoraNew().exibir(id).id);
        assertEquals(-1, linha(id));

        // uma linha cuja impressora ja saiu do arquivo: imprimir e remover avisam o usuario
        modelo.addRow(new Object[]{"sumida", "Sumida", "", "", ""});
        String ok = UIManager.getString("OptionPane.okButtonText");
        // The future holds the text of the error dialog, which the responder closes with OK; get
        // waits up to 30 seconds for it.
        CompletableFuture<String> erro = Apoio.responderDialogo(ok);
        clicar("sumida", "Imprimir");
        assertTrue(erro.get(30, TimeUnit.SECONDS).startsWith("Ocorreu um erro ao imprimir o teste."));
        // Two responders run at once. One matches only a dialog with a Yes button and the other
        // only one with OK, so the confirmation and the error dialog that follows each get the
        // right answer.
        Apoio.responderDialogo(UIManager.getString("OptionPane.yesButtonText"));
        erro = Apoio.responderDialogo(ok);
        clicar("sumida", "Remover");
        assertEquals("Não foi possível remover a impressora de ID sumida", erro.get(30, TimeUnit.SECONDS));
        // The row is dropped from the table even though removal from the file failed.
        assertEquals(-1, linha("sumida"));
    }

    @Test
    public void j5_relacionarRemoveOQueARetaguardaNaoTem() throws Exception {
        ImpressoraItem mantida = impressora("Mantida " + System.nanoTime(), "3", "4", "");
        ImpressoraItem orfa = new ImpressoraItem();
        orfa.id = "orfa-" + System.nanoTime();
        orfa.nome = "Orfa";
        // Saved only locally, with an id the server does not know.
        new ServiceImpressoraNew().adicionar_offline(orfa);

        ServiceImpressoraNew service = new ServiceImpressoraNew();
        service.setJTableImpressora(tabela);
        service.setJDefaultTableModelImpressora(modelo);
        // Compares the local list with the server's and must delete the orphan while keeping the
        // printer added the normal way. The service gets the shared table and model so the
        // orphan's row disappears too.
        service.relacionar_from_api();
        assertNull(new ServiceImpressoraNew().exibir(orfa.id).id);
        assertEquals(mantida.id, new ServiceImpressoraNew().exibir(mantida.id).id);
        assertEquals(-1, linha(orfa.id));
    }

    @Test
    public void j9_imprimirTesteEmCadaTipo() throws Exception {
        File saida = new File("target/saida");
        saida.mkdirs();
        File bematech = new File(saida, "bematech-teste.txt");
        File daruma = new File(saida, "daruma-teste.txt");
        File pdf = new File("stubs/out/cups/pdf-a4");
        File termica = new File("stubs/out/cups/termica-80mm");
        FileUtils.deleteQuietly(bematech);
        FileUtils.deleteQuietly(daruma);
        // The spooled output files only grow, so their lengths are taken first and the checks
        // later wait for growth instead of exact contents.
        long pdfAntes = pdf.length();
        long termicaAntes = termica.length();

        // Four printers of different types and models. The first two get file paths as ports and
        // are checked through those files; the other two have an empty port.
        clicar(impressora("Bema " + System.nanoTime(), "1", "1", bematech.getAbsolutePath()).id, "Imprimir");
        clicar(impressora("Daruma " + System.nanoTime(), "1", "2", daruma.getAbsolutePath()).id, "Imprimir");
        clicar(impressora("A4 " + System.nanoTime(), "2", "3", "").id, "Imprimir");
        clicar(impressora("Cupom " + System.nanoTime(), "3", "4", "").id, "Imprimir");

        // Read as ISO-8859-1 so each byte maps to one character; the Bematech output must end with
        // the cut marker and a newline.
        assertTrue(FileUtils.readFileToString(bematech, StandardCharsets.ISO_8859_1).contains("Bematech - Impressao de Teste"));
        assertTrue(FileUtils.readFileToString(bematech, StandardCharsets.ISO_8859_1).endsWith("[GUILHOTINA]\n"));
        assertTrue(FileUtils.readFileToString(daruma, StandardCharsets.ISO_8859_1).contains("Testando Impressora Daruma!"));
        // Spooled output may arrive after the click returns, so these waits poll for up to about
        // 30 seconds.
        Apoio.esperar("pagina PDF no spooler", () -> pdf.length() > pdfAntes);
        Apoio.esperar("bytes de teste no spooler", () -> termica.length() > termicaAntes);
        assertTrue(FileUtils.readFileToString(termica, StandardCharsets.ISO_8859_1).contains("Teste de Impress"));
    }
}
