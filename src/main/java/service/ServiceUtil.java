package service;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Funcoes de apoio usadas pelos servicos: arquivos, datas e textos.
 */
public class ServiceUtil {

    /**
     * Bytes are decoded with the caller's charset. A mismatched charset garbles the text instead
     * of failing.
     */
    public static String readFile(String path, Charset encoding) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), encoding);
    }

    /**
     * Substitui o conteudo do arquivo pelo texto, em UTF-8.
     */
    public static void saveFile(String path, String texto) throws IOException {
        Files.write(Paths.get(path), texto.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Uses the local time zone. A new formatter is built on each call because SimpleDateFormat
     * instances must not be shared across threads.
     */
    public static String getCurrentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" para "dd/MM/yyyy HH:mm:ss".
     */
    public static String dateTimeUS2BR(String dataHora) throws ParseException {
        // Parsing is lenient, so trailing text is ignored and out-of-range fields roll over. For
        // example, month 13 becomes January of the next year.
        Date data = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dataHora);
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(data);
    }

    public static String removerAcentos(String texto) {
        // NFD splits "ç" into "c" plus a combining cedilla, and the regex strips the cedilla.
        // Letters with no decomposition are kept.
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * As chaves do objeto na ordem em que ele as devolve.
     */
    public static Map<String, Object> toMap(JSONObject json) {
        // Only the top level becomes a map. Nested objects and arrays stay as JSONObject and
        // JSONArray.
        Map<String, Object> map = new LinkedHashMap<>();
        Iterator<String> chaves = json.keys();
        while (chaves.hasNext()) {
            String chave = chaves.next();
            map.put(chave, json.get(chave));
        }
        return map;
    }

    /**
     * Texto cujos bytes UTF-8 foram lidos como ISO-8859-1, decodificado de novo como UTF-8.
     */
    public static String convertFromUTF8(String texto) throws UnsupportedEncodingException {
        // Example: "é" misread as "Ã©" comes back as "é". Text that was never mis-decoded can come
        // out with replacement characters.
        return new String(texto.getBytes("ISO-8859-1"), "UTF-8");
    }
}
