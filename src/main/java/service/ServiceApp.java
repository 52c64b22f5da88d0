package service;

import form.Main;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import model.Login;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Caminhos, versao e dados do aplicativo. Tudo fica no diretorio de trabalho: config/ guarda os
 * arquivos de dados e lib/ as bibliotecas nativas.
 */
public class ServiceApp {

    private static final String VERSION = "2.0.0";
    private static final String PRIVATE_KEY = "b7285537703ca9c178916798490510c9";
    /**
     * Arquivos de dados copiados dos recursos do jar quando faltam ou estao em branco.
     */
    private static final String[] ARQUIVOS_PADRAO = {"dados-sessao.json", "impressoras.json", "transacao-tef.json", "config-stone.json"};

    private static String dir_config() {
        // Relative to user.dir, so starting the app from another working directory uses another
        // config folder.
        return System.getProperty("user.dir") + File.separator + "config" + File.separator;
    }

    /**
     * Cria config/, config/tef/req/, config/tef/resp/, os arquivos de dados que faltam ou estao em
     * branco, o log vazio e o arquivo vazio da resposta TEF pendente.
     */
    public String getDirConfig() {
        String dir = dir_config();
        try {
            // mkdirs also creates config/ itself, which the copies below need.
            new File(getPathTefReq()).mkdirs();
            new File(getPathTefResp()).mkdirs();
            for (String arquivo : ARQUIVOS_PADRAO) {
                File destino = new File(dir + arquivo);
                // A file holding only whitespace counts as blank and is replaced by the default.
                if (!destino.exists() || FileUtils.readFileToString(destino, StandardCharsets.UTF_8).trim().isEmpty()) {
                    try (InputStream padrao = ServiceApp.class.getResourceAsStream("/config/" + arquivo)) {
                        Files.copy(padrao, destino.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            // An existing log is kept; a new empty one is created only when it is missing.
            if (!new File(getPathLog()).exists()) {
                make_file_log();
            }
            // createNewFile does not truncate an existing file, so this file is empty only when it
            // is first created.
            new File(getPathTransacaoTefResponse()).createNewFile();
        } catch (IOException ex) {
            // An I/O failure is only logged; callers still get the path and go on.
            Logger.getLogger(ServiceApp.class.getName()).log(Level.SEVERE, null, ex);
        }
        return dir;
    }

    public String getDirLib() {
        return System.getProperty("user.dir") + File.separator + "lib" + File.separator;
    }

    public String getPathBematech4200TH() {
        // mapLibraryName adds the platform prefix and suffix, e.g. MP2032.dll on Windows and
        // libMP2032.so on Linux.
        return getDirLib() + System.mapLibraryName("MP2032");
    }

    public String getPathDarumaDLL() {
        return getDirLib() + System.mapLibraryName("DarumaFrameWork");
    }

    public String getPathEpsonDLL() {
        return getDirLib() + System.mapLibraryName("InterfaceEpsonNF");
    }

    public String getPathDadosSessao() {
        return dir_config() + "dados-sessao.json";
    }

    public String getPathImpressoras() {
        return dir_config() + "impressoras.json";
    }

    public String getPathTransacaoTef() {
        return dir_config() + "transacao-tef.json";
    }

    public String getPathTransacaoTefResponse() {
        return dir_config() + "transacao-tef-response.json";
    }

    public String getPathConfigStone() {
        return dir_config() + "config-stone.json";
    }

    public String getPathLibSystray() {
        return dir_config() + "lib-systray.json";
    }

    public String getPathLog() {
        return dir_config() + "log.txt";
    }

    public String getPathTefReq() {
        return dir_config() + "tef" + File.separator + "req" + File.separator;
    }

    public String getPathTefResp() {
        return dir_config() + "tef" + File.separator + "resp" + File.separator;
    }

    public URL getPathIconeSystray() {
        return ServiceApp.class.getResource("/icone-systray.png");
    }

    public void make_file_log() throws IOException {
        new File(getPathLog()).createNewFile();
    }

    public String getVersion() {
        return VERSION;
    }

    public String getPrivateKey() {
        return PRIVATE_KEY;
    }

    /**
     * Nome deste computador, como registrado na retaguarda.
     */
    public String getApp() throws JSONException {
        return new ServiceDadosSessao().get_app_name();
    }

    public JSONObject getSystemBridge() throws JSONException {
        // Element 3 of the session array must hold an object with the key "app".
        return new ServiceDadosSessao().exibir().getJSONObject(3).getJSONObject("app");
    }

    public void atualizar_token(JSONObject jsonRetorno) throws JSONException {
        if (jsonRetorno.has("newToken")) {
            // Without newToken the current token is kept.
            Main.token = jsonRetorno.getString("newToken");
        }
    }

    /**
     * Registra este computador na retaguarda pelo nome de rede quando a sessao ainda nao tem o id do
     * app; o app devolvido passa a ser o elemento 3 da sessao.
     */
    public boolean checkRegistrarNome(Login login) throws Exception {
        // Already registered: no request is sent and false is returned.
        if (new ServiceDadosSessao().get_app_id() != null) {
            return false;
        }
        JSONObject jsonPost = new JSONObject().put("nome", InetAddress.getLocalHost().getHostName());
        String retorno = new ServiceAPI().postForm("config-systembridge", jsonPost);
        JSONObject jsonApp = new JSONObject(retorno).getJSONObject("arr_dados").getJSONObject("app");

        // lida depois do post, que grava a ultima sincronia na sessao
        ServiceDadosSessao serviceDadosSessao = new ServiceDadosSessao();
        // put(3, ...) replaces index 3; org.json pads a shorter array with nulls.
        serviceDadosSessao.exibir().put(3, new JSONObject().put("app", jsonApp));
        // Saved in the form {"sessao": [...]}.
        serviceDadosSessao.salvar(new JSONObject().put("sessao", serviceDadosSessao.exibir()).toString());
        return true;
    }

    /**
     * Executa a tarefa informada, inicia de novo o mesmo comando java (mesmas opcoes, class path e
     * classe principal) e encerra este processo.
     */
    public static void restartApplication(Runnable runBeforeRestart) throws IOException {
        List<String> comando = new ArrayList<>();
        comando.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        // JVM options are repeated; the arguments given to main are not.
        comando.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        comando.add("-cp");
        comando.add(System.getProperty("java.class.path"));
        comando.add(Main.class.getName());
        // Runs before the new process starts, so the new instance sees its effects.
        if (runBeforeRestart != null) {
            runBeforeRestart.run();
        }
        new ProcessBuilder(comando).inheritIO().start();
        // Exits right after starting the new process and does not wait for it.
        System.exit(0);
    }
}
