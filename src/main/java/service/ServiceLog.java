/*
 * Writes timestamped lines to a log file, shows the newest lines in a text area, and deletes the
 * file once it reaches 5 MB. Every new ServiceLog runs check_log, so the size check happens when
 * an instance is created, not when a line is appended.
 */
package service;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTextArea;

import org.apache.commons.io.input.ReversedLinesFileReader;
import org.json.JSONArray;
import org.json.JSONException;

public class ServiceLog {

    private JSONArray jsonArrayLog;

    private String filename = new ServiceApp().getPathLog();

    public ServiceLog() {
        try {
            this.check_log();
        } catch (IOException ex) {
            Logger.getLogger(ServiceLog.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void adicionar(String descricao) {
        try {

            // Each line starts with the current date and time passed through dateTimeUS2BR, and
            // accents are then stripped from the text.
            String data = ServiceUtil.dateTimeUS2BR(ServiceUtil.getCurrentDateTime());

            descricao = ServiceUtil.removerAcentos(descricao);

            String log = data + ": " + descricao + "\r\n";

            // APPEND without CREATE needs the file to exist already; if it is missing or the write
            // fails, only a console message is printed and the caller is not told. getBytes uses
            // the platform's default charset.
            Files.write(Paths.get(this.filename), log.getBytes(), StandardOpenOption.APPEND);

        } catch (Exception e) {
            System.out.println("Nao foi possivel adicionar o Log: " + descricao);
        }
    }

    public String listar(JTextArea txtLog) {

        // ret is never changed, so the method always returns an empty string; the lines go into
        // txtLog.
        String ret = "";

        try {

            File file = new File(this.filename);
            ReversedLinesFileReader reader = new ReversedLinesFileReader(file);
            String line;

            // At most 100 non-empty lines are shown.
            int n_lines = 100;
            int counter = 0;

            // The area is cleared first so that lines are not added to the previous listing.
            txtLog.setText("");

            // Le as ultimas linhas do arquivo, da mais recente para a mais antiga; linhas vazias,
            // deixadas por mensagens que terminam em quebra de linha, sao puladas
            while ((line = reader.readLine()) != null && counter < n_lines) {

                if (line.isEmpty()) {
                    continue;
                }

                txtLog.append(line + System.lineSeparator());

                counter++;
            }

            reader.close();

        } catch (IOException ex) {
            Logger.getLogger(ServiceLog.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            return ret;
        }

    }

    /**
     * Replaces the whole log with strConteudo.
     */
    public void gerar_arquivo(String strConteudo) throws FileNotFoundException, UnsupportedEncodingException, JSONException {

        PrintWriter arquivo = new PrintWriter(this.filename, "UTF-8");
        arquivo.print(strConteudo);
        arquivo.close();

    }

    public void check_log() throws IOException {

        try {

            ServiceApp serviceApp = new ServiceApp();

            serviceApp.getDirConfig();

            File arquivo_log = new File(this.filename);

            //Compara em bytes o tamanho do arquivo de log se for maior que 5 MB Delete  
            if (arquivo_log.exists() && arquivo_log.length() >= (5242880)) {

                if (arquivo_log.delete() == false) {

                    System.out.println("NAO FOI POSSIVEL DELETAR O ARQUIVO DE LOG!");

                } else {
                    // make_file_log is called only after a successful delete; a failed delete
                    // keeps the large file and prints a message.
                    serviceApp.make_file_log();
                }
            }

        } catch (Exception e) {
            // Errors are printed here, not thrown, so the constructor's IOException handler does
            // not receive them.
            System.out.println("Erro: " + e.getMessage());
        }

    }

}
