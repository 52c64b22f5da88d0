/*
 * Drives ServiceIdentificador against a port that is a file under icbox/. The file's name appears
 * in listar_portas, and bytes appended to it are read as data from the device. check_status turns
 * each complete record into a call stored on the backend, which Apoio.estado reads back. The test
 * connects, feeds one record in two pieces, then feeds a second record and disconnects. Last, it
 * reconnects and deletes the file to see the status drop by itself.
 */
package service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import components.ComboItem;

import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.junit.Test;

/**
 * Identificador de chamadas: portas, conexao e registro de cada chamada.
 */
public class ServiceIdentificadorTest {

    @Test
    public void chamadaDe47BytesERegistradaNaRetaguarda() throws Exception {
        Apoio.logar();
        // nanoTime gives a port name that no earlier run created, so finding it in listar_portas
        // proves this file was listed.
        String porta = "COM" + System.nanoTime();
        File arquivo = new File("icbox/" + porta);
        arquivo.getParentFile().mkdirs();
        arquivo.createNewFile();
        arquivo.deleteOnExit();

        ServiceIdentificador identificador = new ServiceIdentificador();
        JLabel status = new JLabel();
        JComboBox<ComboItem> portas = new JComboBox<>();
        // The connection state is read back from the label passed here, after each connect,
        // disconnect or check.
        identificador.setJLabelIdentStatus(status);
        identificador.setJLabelIdentVersao(new JLabel());
        identificador.setJLabelIdentGancho(new JLabel());
        identificador.setCbxIdentificadorPortas(portas);
        identificador.setBtnIdentConectar(new JButton());
        identificador.setBtnIdentAtualizar(new JButton());
        assertTrue(identificador.listar_portas().contains(porta));
        // Adding the first item to an empty JComboBox selects it, and conectar_desconectar opens
        // that port.
        portas.addItem(new ComboItem().put(porta, porta));

        identificador.conectar_desconectar();
        assertEquals("CONECTADO", status.getText());

        // registro: numero em 0-22, tipo (E/S) em 22, data em 23, tipo de informacao em 38
        String registro = String.format("%-22s", "011987654321") + "E" + "121209300000000" + "A" + "12345678";
        // Counts the calls already stored, so the later assertions index only the new ones.
        int chamadas = Apoio.estado().getJSONArray("chamadas").length();
        // Only 10 of the record's 47 bytes (22+1+15+1+8) arrive, so check_status must store
        // nothing yet.
        FileUtils.writeStringToFile(arquivo, registro.substring(0, 10), StandardCharsets.ISO_8859_1, true);
        identificador.check_status();
        assertEquals(chamadas, Apoio.estado().getJSONArray("chamadas").length());

        // The remaining 37 bytes complete the record. One call is stored: "E" maps to ENTRADA and
        // "011987654321" is stored without its leading zero as "11987654321".
        FileUtils.writeStringToFile(arquivo, registro.substring(10), StandardCharsets.ISO_8859_1, true);
        identificador.check_status();
        JSONArray registradas = Apoio.estado().getJSONArray("chamadas");
        assertEquals(chamadas + 1, registradas.length());
        assertEquals("ENTRADA", registradas.getJSONObject(chamadas).getString("tipo"));
        assertEquals("11987654321", registradas.getJSONObject(chamadas).getString("numero"));

        // um numero curto e uma chamada nova: nao leva o id da anterior
        FileUtils.writeStringToFile(arquivo, String.format("%-22s", "0190") + registro.substring(22), StandardCharsets.ISO_8859_1, true);
        identificador.check_status();
        registradas = Apoio.estado().getJSONArray("chamadas");
        assertEquals(chamadas + 2, registradas.length());
        // "0190", padded to 22 columns, is stored as "190", following the same leading-zero rule.
        assertEquals("190", registradas.getJSONObject(chamadas + 1).getString("numero"));
        assertTrue(registradas.getJSONObject(chamadas + 1).isNull("id_anterior"));

        identificador.conectar_desconectar();
        assertEquals("DESCONECTADO", status.getText());

        // o aparelho sai com o programa conectado
        identificador.conectar_desconectar();
        // The file is deleted while the port is still open. checkConnectionStatus then fails, so
        // check_status alone must switch the label to DESCONECTADO.
        arquivo.delete();
        identificador.check_status();
        assertEquals("DESCONECTADO", status.getText());
    }
}
