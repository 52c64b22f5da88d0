package service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import form.Main;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ServicePoolTest {

    @Test
    public void cicloEnviaStatusTefEUsaONovoToken() throws Exception {
        Apoio.logar();
        String token = Main.token;
        new ServicePool().setServiceTefStone(new ServiceTefStone()).run();

        JSONArray polls = Apoio.estado().getJSONArray("polls");
        JSONObject poll = polls.getJSONObject(polls.length() - 1);
        assertEquals(new ServiceDadosSessao().get_app_id(), poll.getJSONObject("systembridge").getString("id"));
        assertTrue(poll.getJSONObject("tef").has("arr_gateway"));
        assertNotEquals(token, Main.token);
        new ServiceApiImpressora().listar();
    }
}
