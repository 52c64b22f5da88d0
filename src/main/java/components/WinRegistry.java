package components;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Registro do Windows pelo comando reg (query, add, delete). O parametro wow64 e mantido na
 * assinatura; o valor 0 usado pelos chamadores e a visao padrao do registro.
 */
public class WinRegistry {

    /**
     * Used only to pick the root: reg() maps HKEY_LOCAL_MACHINE to HKLM and any other value to
     * HKCU.
     */
    public static final int HKEY_CURRENT_USER = 0x80000001;
    public static final int HKEY_LOCAL_MACHINE = 0x80000002;

    /**
     * O valor REG_SZ, ou "" quando a chave ou o valor nao existem.
     */
    public static String readString(int hkey, String key, String valueName, int wow64) throws IOException, InterruptedException {
        String saida = reg("query", hkey, key, "/v", valueName);
        if (saida != null) {
            for (String linha : saida.split("\r?\n")) {
                int tipo = linha.indexOf("REG_SZ");
                // tipo > 0 skips lines that begin with the type. The name check is a prefix test
                // on the trimmed line.
                if (tipo > 0 && linha.trim().startsWith(valueName)) {
                    // For a line "    Porta    REG_SZ    COM3" this returns "COM3"; trim also
                    // drops blanks at the end of the data.
                    return linha.substring(tipo + "REG_SZ".length()).trim();
                }
            }
        }
        return "";
    }

    public static void writeStringValue(int hkey, String key, String valueName, String value, int wow64) throws IOException, InterruptedException {
        // /f overwrites without a prompt; a nonzero exit code from reg becomes an IOException.
        if (reg("add", hkey, key, "/v", valueName, "/t", "REG_SZ", "/d", value, "/f") == null) {
            throw new IOException("Nao foi possivel gravar " + valueName + " no registro");
        }
    }

    public static void deleteValue(int hkey, String key, String valueName, int wow64) throws IOException, InterruptedException {
        if (reg("delete", hkey, key, "/v", valueName, "/f") == null) {
            throw new IOException("Nao foi possivel remover " + valueName + " do registro");
        }
    }

    /**
     * Executa o comando e devolve a saida, ou null quando ele termina com erro.
     */
    private static String reg(String operacao, int hkey, String key, String... argumentos) throws IOException, InterruptedException {
        List<String> comando = new ArrayList<>(Arrays.asList("reg", operacao, (hkey == HKEY_LOCAL_MACHINE ? "HKLM\\" : "HKCU\\") + key));
        comando.addAll(Arrays.asList(argumentos));
        // Error output is merged and read to the end before waitFor, so reg cannot block on a full
        // pipe.
        Process processo = new ProcessBuilder(comando).redirectErrorStream(true).start();
        String saida = IOUtils.toString(processo.getInputStream(), StandardCharsets.UTF_8);
        return processo.waitFor() == 0 ? saida : null;
    }
}
