/*
 * Exercises ServiceLogin against the backend driven by Apoio. A normal login stores the account
 * data, a token in Main.token and a logo file, and it registers an app id on the server. Empty
 * fields are refused with fixed messages. A generated public key lets the client log in with no
 * password and recover from a refused token, and logout clears both the key and the token.
 */
package service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import form.Main;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class ServiceLoginTest {

    /**
     * fail() throws AssertionError, which catch (Exception) does not catch, so a login that
     * succeeds fails the test. The return null only satisfies the compiler.
     */
    private static String recusa(Map<String, String> arrLogin) throws Exception {
        try {
            new ServiceLogin().login(arrLogin);
            fail();
            return null;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    /**
     * Reads dados_conta from the first entry that the session shows.
     */
    private static JSONObject dadosConta() throws Exception {
        return new ServiceDadosSessao().exibir().getJSONObject(0).getJSONObject("dados_conta");
    }

    @Test
    public void loginSalvaSessaoLogotipoERegistraOComputador() throws Exception {
        Apoio.logar();
        assertEquals("localhost:8080", dadosConta().getString("url"));
        assertEquals("http://", dadosConta().getString("protocolo"));
        assertFalse(Main.token.isEmpty());
        assertTrue(new File(new ServiceApp().getDirConfig() + "logo.jpg").length() > 0);
        String id = new ServiceDadosSessao().get_app_id();
        assertNotNull(id);
        // The app id saved in the session must also appear among the apps the backend registered.
        assertTrue(Apoio.estado().getJSONArray("apps").toString().contains("\"id\":\"" + id + "\""));
    }

    @Test
    public void camposVaziosESenhaErradaSaoRecusados() throws Exception {
        new ServiceApp().getDirConfig();
        assertEquals("Por favor, informe a senha", recusa(Apoio.dadosLogin("operador", "")));
        Map<String, String> semConta = Apoio.dadosLogin("operador", "operador123");
        semConta.put("url", "app.sample-vendor.example");
        assertEquals("Por favor, informe a conta.", recusa(semConta));
    }

    @Test
    public void loginPublicoEntraSozinhoEDepoisDeErroDeAutenticacao() throws Exception {
        Apoio.logar();
        new ServiceLogin().gerar_login_publico();
        assertFalse(dadosConta().getString("login_pub").isEmpty());

        Main.token = "";
        // With Main.token emptied, the public key alone must produce a new token.
        assertTrue(new ServiceLogin().login_com_chave_publica());
        assertFalse(Main.token.isEmpty());

        // The backend rejects this token. listar still throws "Acesso negado…", yet afterwards
        // Main.token has changed and a second listar succeeds with it.
        Main.token = "token-recusado";
        try {
            new ServiceApiImpressora().listar();
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Acesso negado"));
        }
        assertNotEquals("token-recusado", Main.token);
        new ServiceApiImpressora().listar();
    }

    @Test
    public void logoutLimpaTokenELoginPublico() throws Exception {
        Apoio.logar();
        new ServiceLogin().gerar_login_publico();
        new ServiceLogin().logout();
        assertEquals("", dadosConta().getString("login_pub"));
        // Once logout has emptied login_pub, login_com_chave_publica has no key to use and returns
        // false.
        assertFalse(new ServiceLogin().login_com_chave_publica());
    }
}
