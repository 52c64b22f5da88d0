/*
 * Tests ServiceTefStone through ServiceGerenciadorTEF against a Microtef endpoint on the local
 * machine. Connecting the pinpad fills the card payment authorizer, and disconnecting clears it,
 * after which a sale is refused. An empty code is rejected on connect. A sale and its cancellation
 * are then processed, and the cancellation response is delivered to the backend until it is
 * finalized.
 */
package service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

import model.api.TransacaoTef;
import model.api.TransacaoTefResponse;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * TEF Stone pelo Microtef: pinpad, venda, cancelamento e a resposta levada a retaguarda.
 */
public class ServiceTefStoneTest {

    private static final String URL = "http://localhost:8583/microtef";

    @BeforeClass
    public static void logar() throws Exception {
        Apoio.logar();
    }

    /**
     * Builds a new service each time, with an empty COM port and the same endpoint and language,
     * so tests share no connection state.
     */
    private static ServiceTefStone stone(String stoneCode) {
        return new ServiceTefStone().setUrlMicrotef(URL).setStoneCode(stoneCode).setCOMPort("").setLanguage("pt-BR");
    }

    /**
     * Gson maps the JSON text onto TransacaoTef, and the response is serialized back through Gson
     * into a JSONObject for navigation with org.json. Each call uses a new manager that shares
     * only the given service.
     */
    private static JSONObject processar(ServiceTefStone stone, String json) throws Exception {
        ServiceGerenciadorTEF gerenciador = new ServiceGerenciadorTEF();
        gerenciador.setServiceTefStone(stone);
        TransacaoTefResponse resposta = gerenciador.proc_transacao_tef(new Gson().fromJson(json, TransacaoTef.class));
        return new JSONObject(new Gson().toJson(resposta));
    }

    @Test
    public void configuracaoEConexaoDoPinpad() throws Exception {
        ServiceTefStone stone = stone("206192723");
        // conectar_desconectar toggles the connection. The first call connects and sets
        // SaleAffiliationKey, and the second disconnects and leaves it null.
        stone.conectar_desconectar();
        assertNotNull(stone.getCardPaymentAuthorizer().getSaleAffiliationKey());
        stone.conectar_desconectar();
        assertNull(stone.getCardPaymentAuthorizer().getSaleAffiliationKey());
        try {
            // With the pinpad disconnected, the sale throws the no-authorizer message.
            processar(stone, "{\"id_transacao\":\"1\",\"id_transacao_tef\":\"11\",\"gateway\":\"AOS-STONE\",\"operacao\":\"TRANSACAO\","
                    + "\"finalizar_transacao\":false,\"stone_request\":{\"id_tipo_pg\":\"2\",\"valor\":1,\"parcela\":1}}");
            fail();
        } catch (Exception e) {
            assertEquals("Nao ha Card Payment Authorizer para iniciar a transacao!", e.getMessage());
        }

        try {
            // The message for an empty code ends in "\r\n", which is compared as it stands.
            stone("").conectar_desconectar();
            fail();
        } catch (Exception e) {
            assertEquals("StoneCode não informado\r\n", e.getMessage());
        }
    }

    @Test
    public void vendaECancelamentoComRespostaPendente() throws Exception {
        ServiceTefStone stone = stone("206192723");
        stone.conectar_desconectar();
        // nanoTime keeps every run's keys distinct. The sale's id_transacao_tef is id + "1" and
        // the cancellation's is id + "2".
        String id = String.valueOf(System.nanoTime());

        JSONObject venda = processar(stone, "{\"id_transacao\":\"" + id + "\",\"id_transacao_tef\":\"" + id + "1\",\"gateway\":\"AOS-STONE\","
                + "\"operacao\":\"TRANSACAO\",\"finalizar_transacao\":false,\"stone_request\":{\"id_tipo_pg\":\"2\",\"valor\":10.5,\"parcela\":1}}");
        JSONObject relatorio = venda.getJSONObject("stone_response").getJSONObject("authorize_response").getJSONObject("AuthorizationReport");
        // The authorization report echoes id_transacao as InitiatorTransactionKey. getRetorno
        // holds the last response, whose RequestKey is the sale's id_transacao_tef.
        assertEquals(id, relatorio.getString("InitiatorTransactionKey"));
        assertEquals(id + "1", stone.getRetorno().getJSONObject("authorize_response").getString("RequestKey"));
        // After the sale with finalizar_transacao false, verificar_transacao_tef reports no
        // transaction in progress.
        assertFalse(new ServiceGerenciadorTEF().verificar_transacao_tef());

        // The cancellation reuses AcquirerTransactionKey from the sale report, with the same
        // initiator key and the amount 10.5.
        JSONObject cancelamento = processar(stone, "{\"id_transacao\":\"" + id + "\",\"id_transacao_tef\":\"" + id + "2\",\"gateway\":\"AOS-STONE\","
                + "\"operacao\":\"CANCELAMENTO\",\"stone_request_cancel\":{\"AcquirerTransactionKey\":\"" + relatorio.getString("AcquirerTransactionKey")
                + "\",\"InitiatorTransactionKey\":\"" + id + "\",\"Amount\":\"10.5\"}}");
        assertTrue(cancelamento.getJSONObject("stone_response_cancel").getJSONObject("cancelResponse").getBoolean("Cancelled"));

        // a resposta do cancelamento ficou pendente: e enviada ate a retaguarda finalizar, e o estado TEF fica
        new ServiceGerenciadorTEF().verificar_retorno_transacao_tef_pendente();
        // First waits for the backend to list id + "2". It then waits for the response file to
        // drop that id, which shows the pending response was finalized.
        Apoio.esperar("resposta na retaguarda", () -> Apoio.estado().getJSONArray("tef_respostas").toString().contains(id + "2"));
        String arquivo = new ServiceApp().getPathTransacaoTefResponse();
        Apoio.esperar("resposta finalizada", () -> !ServiceUtil.readFile(arquivo, StandardCharsets.UTF_8).contains(id + "2"));
        assertFalse(new ServiceGerenciadorTEF().verificar_transacao_tef());
    }
}
