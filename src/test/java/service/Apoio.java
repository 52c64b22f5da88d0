/*
 * Helpers shared by the tests. They log in with fixed credentials against the server at
 * localhost:8080, use its admin routes to read state and emit events, count socket events, wait by
 * polling, answer option dialogs and search component trees. Waits and dialog answers both poll
 * every 100 ms up to 300 times, about 30 seconds. estado and eventos fetch the whole server state
 * on every call, so each poll in esperar makes a new request.
 */
package service;

import static org.junit.Assert.fail;

import form.Main;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * Apoio dos testes: sessao no stand-in da retaguarda (stubs/server, iniciado por stubs/start.sh),
 * suas rotas de administracao, esperas e respostas a dialogos.
 */
public class Apoio {

    /**
     * Checked by esperar; an exception thrown here ends the wait and fails the test.
     */
    public interface Condicao {
        boolean ok() throws Exception;
    }

    /**
     * Os campos do painel de login apontados para o stand-in.
     */
    public static Map<String, String> dadosLogin(String usuario, String senha) {
        Map<String, String> arrLogin = new HashMap<>();
        arrLogin.put("cbProtocolo", "http://");
        arrLogin.put("url", "localhost:8080");
        arrLogin.put("conta", "");
        arrLogin.put("tipo_con", "");
        arrLogin.put("usuario", usuario);
        arrLogin.put("senha", senha);
        return arrLogin;
    }

    /**
     * Calls getDirConfig, then logs in as operador through the login service with the fields built
     * by dadosLogin.
     */
    public static void logar() throws Exception {
        new ServiceApp().getDirConfig();
        new ServiceLogin().login(dadosLogin("operador", "operador123"));
    }

    /**
     * Um socket autenticado com o token da sessao, como o Main o cria.
     */
    public static SocketIOv051 conectarSocket(ServiceTefStone stone, ServiceTefGetcard getcard) throws Exception {
        // Built with the session token and app id, and installed in Main.socketIOv051. The info
        // event count taken before conectar lets the wait see only the event from this connection.
        Main.socketIOv051 = new SocketIOv051().set_token(Main.token)
                .set_id_config_systembridge(new ServiceDadosSessao().get_app_id())
                .setServiceTefStone(stone).setServiceTefGetcard(getcard);
        int antes = eventos("systembridge_info");
        Main.socketIOv051.conectar();
        esperar("systembridge_info", () -> eventos("systembridge_info") > antes);
        return Main.socketIOv051;
    }

    public static JSONObject estado() throws IOException {
        return new JSONObject(http("GET", "/admin/state", null));
    }

    public static int eventos(String evento) throws IOException {
        int n = 0;
        // Counts the socket_eventos entries whose evento equals the given name; 0 when there are
        // none.
        for (Object item : estado().getJSONArray("socket_eventos")) {
            n += evento.equals(((JSONObject) item).getString("evento")) ? 1 : 0;
        }
        return n;
    }

    public static JSONObject admin(String rota, JSONObject corpo) throws IOException {
        return new JSONObject(http("POST", "/admin/" + rota, corpo.toString()));
    }

    /**
     * A body, when given, is sent as UTF-8 JSON; GET passes null and sends none. getInputStream
     * throws IOException on an error status, so a failed admin call fails the test.
     */
    private static String http(String metodo, String caminho, String corpo) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:8080" + caminho).openConnection();
        con.setRequestMethod(metodo);
        if (corpo != null) {
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = con.getOutputStream()) {
                out.write(corpo.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = con.getInputStream()) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    /**
     * Returns on the first true check; otherwise fails with the given description after about 30
     * seconds.
     */
    public static void esperar(String oQue, Condicao condicao) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (condicao.ok()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("Nao aconteceu: " + oQue);
    }

    /**
     * Espera o proximo dialogo, clica no botao com o texto dado e devolve a mensagem dele.
     */
    public static CompletableFuture<String> responderDialogo(String botao) {
        // Returns at once while a background thread polls the showing dialogs for one that holds
        // both a JOptionPane and a button with this text. The message is stored before the click
        // is queued on the event thread, so a caller blocked in a modal click finds the future
        // done. Storing it also stops the loop. If no such dialog appears within about 30 seconds,
        // the future never completes.
        CompletableFuture<String> mensagem = new CompletableFuture<>();
        new Thread(() -> {
            for (int i = 0; i < 300 && !mensagem.isDone(); i++) {
                for (Window janela : Window.getWindows()) {
                    if (janela instanceof JDialog && janela.isShowing()) {
                        JOptionPane painel = encontrar(janela, JOptionPane.class, null);
                        AbstractButton clicar = encontrar(janela, AbstractButton.class, botao);
                        if (painel != null && clicar != null) {
                            mensagem.complete(String.valueOf(painel.getMessage()));
                            EventQueue.invokeLater(clicar::doClick);
                        }
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    return;
                }
            }
        }).start();
        return mensagem;
    }

    /**
     * O primeiro componente do tipo dado (e com o texto dado, quando informado) dentro de c.
     */
    public static <T extends Component> T encontrar(Component c, Class<T> tipo, String texto) {
        // When texto is given, the match is cast to AbstractButton, so texto works only with
        // button types. The search is depth first, and c itself counts as a candidate.
        if (tipo.isInstance(c) && (texto == null || texto.equals(((AbstractButton) c).getText()))) {
            return tipo.cast(c);
        }
        if (c instanceof Container) {
            for (Component filho : ((Container) c).getComponents()) {
                T achado = encontrar(filho, tipo, texto);
                if (achado != null) {
                    return achado;
                }
            }
        }
        return null;
    }
}
