/*
 * Manages the login session against the backend API, holding the session file's sessao array and
 * the dados_conta object of its first entry in memory, and saving the whole array after each
 * change. The constructor and login both reload that state from disk through carregarDadosLogin.
 * validar checks the form map and fills dados_conta, login posts the payload, and api_callback
 * stores the returned token in Main.token and saves. gerar_login_publico registers a random
 * credential pair whose hashes with the private key become a server account, and
 * login_com_chave_publica rebuilds those hashes to log in without typed input; logout clears the
 * token and that pair.
 */
package service;

import form.Main;

import java.io.FileNotFoundException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import model.Login;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceLogin {

    /**
     * Resolved once per instance from ServiceApp; carregarDadosLogin rereads this file on every
     * call.
     */
    String filename = new ServiceApp().getPathDadosSessao();
    JSONArray arrSessao = new JSONArray();
    /**
     * After loading, this is the object held inside arrSessao's first entry, so puts on it change
     * what each salvar call writes out.
     */
    JSONObject jsonDadosConta = new JSONObject();
    Main mainForm;

    public ServiceLogin() throws JSONException, Exception {
        carregarDadosLogin();
    }

    public void login(Map arrLogin) throws Exception {
        try {
            ServiceAPI serviceAPI = new ServiceAPI();
            Login login = new Login();

            // Reloads before validar mutates jsonDadosConta, so its edits land on the current file
            // contents rather than on the state read by the constructor.
            carregarDadosLogin();

            JSONObject jsonLogin = validar(arrLogin);

            // Reads the protocolo and url that validar has just stored, so validar must run first
            // or these would be the previous session's values.
            serviceAPI.set_protocolo(jsonDadosConta.getString("protocolo"));
            serviceAPI.set_url(jsonDadosConta.getString("url"));

            // This model is built from the raw form values and is used only by api_callback for
            // checkRegistrarNome.
            login.setProtocolo(arrLogin.get("cbProtocolo").toString());
            login.setUrl(arrLogin.get("url").toString());
            login.setUsuario(arrLogin.get("usuario").toString());
            login.setSenha(arrLogin.get("senha").toString());

            String retorno = serviceAPI.postForm("login", jsonLogin);

            api_callback(login, retorno);

        } catch (Exception e) {

            System.out.println("CAIMOS NA EXCECAO DO LOGIN!");
            System.out.println("EXCECAO: " + e.getMessage());

            // Rethrows with only the message, so callers see the validation or server text but
            // lose the original exception type and stack.
            throw new Exception(e.getMessage());
        }

    }

    public void logout() throws Exception {

        // Works on the state from the last load without rereading the file, then saves the whole
        // array.
        jsonDadosConta.put("token", "");
        jsonDadosConta.put("login_pub", "");
        jsonDadosConta.put("senha_pub", "");
        jsonDadosConta.put("status", false);

        JSONObject jsonDadosSessao = new JSONObject().put("sessao", arrSessao);

        new ServiceDadosSessao().salvar(jsonDadosSessao.toString());
    }

    /**
     * Builds the API payload: login and password always, plus conta only for three specific hosts.
     * Empty usuario or senha is rejected before the host check. A missing map key makes toString
     * throw NullPointerException, which is rewrapped as a plain Exception carrying its message.
     */
    private JSONObject validar(Map arrLogin) throws Exception {

        try {
            JSONObject jsonLogin = new JSONObject();

            String protocolo = arrLogin.get("cbProtocolo").toString();
            String url = arrLogin.get("url").toString();
            String usuario = arrLogin.get("usuario").toString();
            String senha = arrLogin.get("senha").toString();

            String conta = "";
            if (usuario.equals("")) {
                throw new Exception("Por favor, informe o usuário");
            }

            if (senha.equals("")) {
                throw new Exception("Por favor, informe a senha");
            }

            // ========================================================================
            // CHECAR CONTA
            // ========================================================================
            if (url.equals("app.sample-vendor.example") || url.equals("intranet.sample-vendor.example") || url.equals("dyn.sample-vendor.example")) {

                // For those hosts the map must also hold conta and tipo_con; both go into
                // dados_conta so login_com_chave_publica can replay them. For other hosts the
                // stored values are left as they were.
                conta = arrLogin.get("conta").toString();
                String tipo_con = arrLogin.get("tipo_con").toString();

                if (conta.equals("")) {
                    throw new Exception("Por favor, informe a conta.");
                }

                jsonDadosConta.put("tipo_con", tipo_con);
                jsonDadosConta.put("conta", conta);

                jsonLogin.put("conta", conta);
            }
            
            // Stored for every host; login reads them back to configure ServiceAPI.
            jsonDadosConta.put("protocolo", protocolo);
            jsonDadosConta.put("url", url);

            jsonLogin.put("login", usuario);
            jsonLogin.put("password", senha);
            


            return jsonLogin;

        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }

    }

    /**
     * Reads arr_dados.token before checking status_code, so a reply without it throws
     * JSONException and neither save branch runs. status_code 1 means success: the session is
     * saved, the logo is downloaded, and the session is reloaded when checkRegistrarNome returns
     * true. Any other code saves and then throws with the server's status text as the message.
     */
    private void api_callback(Login login, String json_retorno_login) throws Exception {
        ServiceApp serviceApp = new ServiceApp();
        
        
        JSONObject jsonRetorno = new JSONObject(json_retorno_login);

        // token da sessão devolvido pela API
        Main.token = jsonRetorno.getJSONObject("arr_dados").getString("token");

        // pegar alguns dados de retorno da API
        int status_code = jsonRetorno.getInt("status_code");
        String status = jsonRetorno.getString("status");

        if (status_code == 1) {

            JSONObject jsonDadosSessao = new JSONObject().put("sessao", arrSessao);

            new ServiceDadosSessao().salvar(jsonDadosSessao.toString());

            new ServiceLogotipo().gerar_imagem();
            
            if(serviceApp.checkRegistrarNome(login)) {
                carregarDadosLogin();
            }

        } else {

            JSONObject jsonDadosSessao = new JSONObject().put("sessao", arrSessao);

            new ServiceDadosSessao().salvar(jsonDadosSessao.toString());

            throw new Exception(status);
        }
    }

    /**
     * Checks only that a token string is present, not that the server still accepts it.
     */
    public boolean verificar_token() throws JSONException {
        return Main.token.length() > 0;
    }

    public void set_main_form(Main mainForm) {
        this.mainForm = mainForm;
    }

    /**
     * Two 32-byte SecureRandom values hashed with SHA-256 give 64-hex public login and password
     * strings kept on disk. The server account of type id 4 receives SHA-256 of each public value
     * concatenated with the private key. The reply in retorno is not read, and the public pair is
     * saved whatever the API returned.
     */
    public void gerar_login_publico() throws JSONException, Exception {
        ServiceDadosSessao serviceDadosSessao = new ServiceDadosSessao();
        ServiceApp serviceApp = new ServiceApp();
        ServiceAPI serviceAPI = new ServiceAPI();
        JSONObject jsonNovoLogin = new JSONObject();

        SecureRandom random = new SecureRandom();
        byte[] bytesLogin = new byte[32];
        byte[] bytesSenha = new byte[32];
        random.nextBytes(bytesLogin);
        random.nextBytes(bytesSenha);

        String log_pub = DigestUtils.sha256Hex(bytesLogin);
        String senha_pub = DigestUtils.sha256Hex(bytesSenha);

        String privateKey = serviceApp.getPrivateKey();
        String log_private = DigestUtils.sha256Hex(log_pub + privateKey);
        String senha_private = DigestUtils.sha256Hex(senha_pub + privateKey);

        jsonNovoLogin.put("id_rbac_usuario_tipo", "4");
        jsonNovoLogin.put("login", log_private);
        jsonNovoLogin.put("password", senha_private);
        // nome gets the same hash as login.
        jsonNovoLogin.put("nome", log_private);

        String retorno = serviceAPI.postForm("novo-usuario", jsonNovoLogin);

        jsonDadosConta.put("login_pub", log_pub);
        jsonDadosConta.put("senha_pub", senha_pub);

        JSONObject jsonDadosSessao = new JSONObject().put("sessao", arrSessao);

        new ServiceDadosSessao().salvar(jsonDadosSessao.toString());
    }

    /**
     * Returns false without calling the API when login_pub, senha_pub or url is empty. A key
     * missing from dados_conta makes getString throw JSONException, which falls into the catch
     * below.
     */
    public Boolean login_com_chave_publica() throws JSONException, Exception {
        try {

            ServiceApp serviceApp = new ServiceApp();

            Map<String, String> arrDadosLogin = new HashMap<String, String>();

            String login_pub = jsonDadosConta.getString("login_pub");

            String senha_pub = jsonDadosConta.getString("senha_pub");

            String protocolo = jsonDadosConta.getString("protocolo");

            String tipo_con = jsonDadosConta.getString("tipo_con");
            String conta = jsonDadosConta.getString("conta");

            String url = jsonDadosConta.getString("url");

            if (login_pub.length() > 0 && senha_pub.length() > 0 && url.length() > 0) {
                String privateKey = serviceApp.getPrivateKey();
                // Same derivation as gerar_login_publico, so these hashes match the account
                // created there as long as the private key has not changed.
                String login_private = DigestUtils.sha256Hex(login_pub + privateKey);
                String senha_private = DigestUtils.sha256Hex(senha_pub + privateKey);

                arrDadosLogin.put("cbProtocolo", protocolo);

                arrDadosLogin.put("tipo_con", tipo_con);
                arrDadosLogin.put("conta", conta);

                arrDadosLogin.put("url", url);

                arrDadosLogin.put("usuario", login_private);
                arrDadosLogin.put("senha", senha_private);

                this.login(arrDadosLogin);

                return true;

            } else {
                return false;
            }

        } catch (Exception e) {
            // Any failure, including a login the server rejects, wipes and saves the public pair,
            // so later calls return false until gerar_login_publico runs again.
            jsonDadosConta.put("login_pub", "");
            jsonDadosConta.put("senha_pub", "");

            System.out.println("CAIMOS NA EXCECAO DO LOGIN COM CHAVE PUBLICA!");
            System.out.println("EXCECAO: " + e.getMessage());

            JSONObject jsonDadosSessao = new JSONObject().put("sessao", arrSessao);

            new ServiceDadosSessao().salvar(jsonDadosSessao.toString());

            return false;
        }

    }

    /**
     * Replaces both fields with new objects from the file, so references to the old jsonDadosConta
     * no longer affect what is saved. The file must hold a sessao array whose first element has
     * dados_conta, or JSONException is thrown.
     */
    private void carregarDadosLogin() throws JSONException, FileNotFoundException {

        ServiceJSON serviceJSON = new ServiceJSON();
        String strJsonSessao = serviceJSON.get_from_file(filename);
        arrSessao = new JSONObject(strJsonSessao).getJSONArray("sessao");
        jsonDadosConta = arrSessao.getJSONObject(0).getJSONObject("dados_conta");
    }

}
