package service;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;

import javax.swing.JTextArea;

import org.junit.Test;

public class ServiceLogTest {

    @Test
    public void adicionaEListaDoMaisNovo() throws Exception {
        ServiceLog log = new ServiceLog();
        log.adicionar("primeira linha");
        log.adicionar("segunda linha com acentuação");
        JTextArea txtLog = new JTextArea();
        log.listar(txtLog);
        String[] linhas = txtLog.getText().split(System.lineSeparator());
        assertTrue(linhas[0], linhas[0].endsWith(": segunda linha com acentuacao"));
        assertTrue(linhas[1].endsWith(": primeira linha"));
    }

    @Test
    public void logDeCincoMegasRecomeca() throws Exception {
        File arquivo = new File(new ServiceApp().getPathLog());
        try (RandomAccessFile grande = new RandomAccessFile(arquivo, "rw")) {
            grande.setLength(5242880);
        }
        new ServiceLog().adicionar("depois");
        assertTrue(arquivo.length() < 100);
    }
}
