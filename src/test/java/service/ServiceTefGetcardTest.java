/*
 * Runs transactions through the GetCard default manager along two paths: a tef_getcard event
 * received over the socket, and a command queued on the backend and fetched by ServicePool. Both
 * paths write a request file, wait for the manager's response file, and end with the response
 * listed in the backend's tef_respostas.
 */
package service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * TEF GetCard pelo gerenciador padrao (arquivos de requisicao e resposta).
 */
public class ServiceTefGetcardTest {

    @BeforeClass
    public static void logar() throws Exception {
        Apoio.logar();
    }

    @Before
    public void estadoInicial() throws Exception {
        // Empties the saved TEF transaction before each test, so neither test starts with one left
        // over from the other.
        ServiceUtil.saveFile(new ServiceApp().getPathTransacaoTef(), "");
        new ServiceApp().getDirConfig();
    }

    @Test
    public void transacaoPeloSocketERespostaAteFinalizar() throws Exception {
        ServiceTefGetcard getcard = new ServiceTefGetcard();
        SocketIOv051 socket = Apoio.conectarSocket(new ServiceTefStone(), getcard);
        getcard.setSocketIO(socket);
        // Counting the events before the check means a higher count later can only come from this
        // check or what follows it.
        int ligado = Apoio.eventos("tef_getcard_on");
        assertTrue(getcard.verificar_status_gerenciador_padrao());
        Apoio.esperar("tef_getcard_on", () -> Apoio.eventos("tef_getcard_on") > ligado);

        // reconectado, o estado do GetCard e anunciado de novo
        int antes = Apoio.eventos("tef_getcard_on");
        // desconectar returns the socket itself, so conectar runs on the same client. The backend
        // must then see the status announced again.
        socket.desconectar().conectar();
        Apoio.esperar("tef_getcard_on depois de reconectar", () -> Apoio.eventos("tef_getcard_on") > antes);

        String id = String.valueOf(System.nanoTime());
        // The request text is made of numbered field lines closed by "999-999 = 0". Field 001-000
        // carries the id, which is how the response is found later.
        JSONObject tef = new JSONObject().put("id_transacao", id).put("id_transacao_tef", id + "1").put("gateway", "AOS-GETCARD")
                .put("getcard_request", new JSONObject().put("comando_req", "000-000 = CRT\r\n001-000 = " + id + "\r\n003-000 = 1000\r\n999-999 = 0"));
        // The admin endpoint makes the backend emit tef_getcard with this payload to the connected
        // client.
        Apoio.admin("emit", new JSONObject().put("event", "tef_getcard").put("payload", tef));

        Apoio.esperar("resposta do GP na retaguarda", () -> Apoio.estado().getJSONArray("tef_respostas").toString().contains("001-000 = " + id));
        JSONObject resposta = null;
        // Keeps the last response whose id_transacao_tef is id + "1". If none matches, resposta
        // stays null and the next line throws.
        for (Object item : Apoio.estado().getJSONArray("tef_respostas")) {
            resposta = (id + "1").equals(((JSONObject) item).optString("id_transacao_tef")) ? (JSONObject) item : resposta;
        }
        assertEquals("AOS-GETCARD", resposta.getString("gateway"));
        assertTrue(resposta.getJSONObject("getcard_response").getString("comando_resp").contains("030-000 = TRANSACAO APROVADA"));
    }

    @Test
    public void comandoDoPoolVaiAoGPERespostaVoltaNoPool() throws Exception {
        String id = String.valueOf(System.nanoTime());
        // Queues the command on the backend under this app's id, so that the pool's next run
        // fetches it.
        Apoio.admin("tef", new JSONObject().put("app", new ServiceDadosSessao().get_app_id()).put("tef", new JSONObject()
                .put("gateway", "AOS-GETCARD").put("id_transacao_tef", id).put("comando_req", "000-000 = CRT\r\n001-000 = " + id + "\r\n999-999 = 0")));
        ServicePool pool = new ServicePool().setServiceTefStone(new ServiceTefStone());
        ServiceGerenciadorTEF gerenciador = new ServiceGerenciadorTEF();

        // The first run passes the command to the manager. A transaction is then pending, and the
        // test waits until intpos.001 appears in the response directory.
        pool.run();
        assertTrue(gerenciador.verificar_transacao_tef());
        File resposta = new File(new ServiceApp().getPathTefResp() + "intpos.001");
        Apoio.esperar("resposta do GP", resposta::exists);

        // verificar_transacao_corrente loads the response file into getJsonTef, so comando_resp
        // now carries the same 001-000 id.
        gerenciador.verificar_transacao_corrente();
        assertTrue(gerenciador.getJsonTef().getString("comando_resp").contains("001-000 = " + id));
        assertTrue(gerenciador.verificar_comunicacao_getcard());

        // The second run sends that response to the backend and clears the pending transaction,
        // leaving comando_req empty.
        pool.run();
        assertTrue(Apoio.estado().getJSONArray("tef_respostas").toString().contains("001-000 = " + id));
        assertFalse(gerenciador.verificar_transacao_tef());
        assertEquals("", gerenciador.getJsonTef().getString("comando_req"));
    }
}
