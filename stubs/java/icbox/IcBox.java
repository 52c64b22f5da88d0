// Substitui a biblioteca externa do identificador de chamadas IC Box (icbox.IcBox).
// Pequena substituta funcional escrita para este projeto: as "portas seriais" são os arquivos
// da pasta icbox/ do diretório de trabalho; o que um teste acrescenta a um deles é lido como
// vindo do aparelho.
package icbox;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IcBox {

    private static final Logger LOG = Logger.getLogger(IcBox.class.getName());
    private static final File PASTA = new File("icbox");

    private File porta;
    private long offset;

    public Vector<String> getPortList() {
        PASTA.mkdirs();
        Vector<String> portas = new Vector<String>();
        File[] arquivos = PASTA.listFiles(File::isFile);
        if (arquivos != null) {
            for (File arquivo : arquivos) {
                portas.add(arquivo.getName());
            }
        }
        portas.sort(null);
        return portas;
    }

    public void openCOMPort(String nome) {
        PASTA.mkdirs();
        porta = new File(PASTA, nome);
        offset = porta.length(); // só o que chegar depois da abertura é lido
    }

    public void closeCOMPort() {
        porta = null;
    }

    public boolean checkConnectionStatus() {
        return porta != null && porta.isFile();
    }

    public String getVersionInfo() {
        return porta != null ? "IC Box stand-in 1.0" : "N/A";
    }

    public boolean getOnHook() {
        return true;
    }

    /**
     * Espera até timeoutMs por n bytes depois do offset e devolve o que houver (no máximo n),
     * sem consumir.
     */
    public byte[] getBufferByte(int n, int timeoutMs) {
        if (porta == null) {
            return new byte[0];
        }
        long limite = System.currentTimeMillis() + timeoutMs;
        while (porta.length() - offset < n && System.currentTimeMillis() < limite) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        try (RandomAccessFile arquivo = new RandomAccessFile(porta, "r")) {
            int disponivel = (int) Math.max(0, Math.min(n, arquivo.length() - offset));
            byte[] dados = new byte[disponivel];
            arquivo.seek(offset);
            arquivo.readFully(dados);
            return dados;
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Falha ao ler a porta " + porta, e);
            return new byte[0];
        }
    }

    /**
     * Consome tudo o que já chegou (o offset vai para o fim do arquivo).
     */
    public void clearBuffer() {
        if (porta != null) {
            offset = porta.length();
        }
    }
}
