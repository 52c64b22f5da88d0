/*
 * Saves the systray configuration fetched from the API to a local file and reads named arrays back
 * from it. Every reader depends on the content that gerar_arquivo stored, and each call reads the
 * file again through ServiceJSON.
 */
package service;

import java.io.IOException;
import java.io.PrintWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceLibSistema {

    /**
     * The writer and every reader share this path.
     */
    private String filename = new ServiceApp().getPathLibSystray();

    public ServiceLibSistema() throws IOException {
    }

    /**
     * The configuration is fetched from the API before the file is opened, so if the request fails
     * the file is left as it was.
     */
    public void gerar_arquivo() throws Exception {
        ServiceAPI serviceApi = new ServiceAPI();
        String strJsonConfiguracoes = serviceApi.get("config-systray");
        PrintWriter arquivo = new PrintWriter(filename, "UTF-8");
        arquivo.print(strJsonConfiguracoes);
        arquivo.close();
    }

    public JSONArray listar_intervalos_sincronia() throws Exception {
        // Each listar_ method returns one top-level array from the file, selected by its key, as
        // lib_impressora_intervalo_sincronia here.
        JSONArray jsonArray = new ServiceJSON().get_array_from_file(this.filename, "lib_impressora_intervalo_sincronia");
        return jsonArray;
    }

    public JSONArray listar_largura_rolo() throws Exception {
        JSONArray jsonArray = new ServiceJSON().get_array_from_file(this.filename, "lib_impressora_largura_rolo");
        return jsonArray;
    }

    public JSONArray listar_tipos_impressora() throws Exception {
        JSONArray jsonArray = new ServiceJSON().get_array_from_file(this.filename, "lib_impressora_tipo");
        return jsonArray;
    }

    public JSONArray listar_modelos_impressora() throws Exception {
        JSONArray jsonArray = new ServiceJSON().get_array_from_file(this.filename, "lib_impressora_modelo");
        return jsonArray;
    }
    
    public JSONArray listar_modo_inicializacao() throws Exception {
        JSONArray jsonArray = new ServiceJSON().get_array_from_file(this.filename, "lib_modo_inicializacao");
        return jsonArray;
    }
    
    public JSONArray listar_modo_startup() throws Exception {
        JSONArray jsonArray = new ServiceJSON().get_array_from_file(this.filename, "lib_startup");
        return jsonArray;
    }

    public String get_titulo() throws JSONException, Exception {
        JSONArray jsonArray = new ServiceJSON().get_array_from_file(this.filename, "config_systray");
        // The title comes from the first element of config_systray; an empty array makes
        // getJSONObject(0) throw.
        JSONObject jsonItem = jsonArray.getJSONObject(0);
        return jsonItem.getString("titulo");
    }

        public String get_version() throws JSONException, Exception {
        // The version is read from config_system, a different array from the one that holds the
        // title.
        JSONArray jsonArray = new ServiceJSON().get_array_from_file(this.filename, "config_system");
        JSONObject jsonItem = jsonArray.getJSONObject(0);
        return jsonItem.getString("version");
    }
    
    

}
