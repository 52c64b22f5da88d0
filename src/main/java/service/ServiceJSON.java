/*
 * Reads a whole file as UTF-8 and parses it as a JSON object to take out one named array.
 */
package service;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Leitura dos arquivos JSON de dados.
 */
public class ServiceJSON {

    /**
     * O arquivo inteiro, em UTF-8.
     */
    public String get_from_file(String filename) throws FileNotFoundException {
        // The \A delimiter matches only the start of input, so one next() returns the entire file;
        // an empty file has no token and gives "".
        try (Scanner scanner = new Scanner(new File(filename), "UTF-8")) {
            scanner.useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        }
    }

    public JSONArray get_array_from_file(String filename, String chave) throws JSONException, FileNotFoundException {
        // Throws JSONException when the text is not an object or the key does not hold an array,
        // so an empty file fails here.
        return new JSONObject(get_from_file(filename)).getJSONArray(chave);
    }
}
