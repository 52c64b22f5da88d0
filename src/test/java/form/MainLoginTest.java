/*
 * Starts Main with no saved session and drives the login panel. An empty user and a wrong password
 * each raise a message dialog, and valid credentials hide the panel and start the session.
 */
package form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.UIManager;

import org.junit.Test;

import service.Apoio;
import service.ServiceDadosSessao;
import service.ServiceLogin;

public class MainLoginTest {

    private static String entrar(Main main, String usuario, String senha) throws Exception {
        main.txtUrl.setText("localhost:8080");
        main.txtUsuario.setText(usuario);
        main.txtSenha.setText(senha);
        // The responder is armed before the click. A modal message dialog blocks the click until
        // it is answered, so a done future means a dialog appeared, and null means none did.
        java.util.concurrent.CompletableFuture<String> mensagem = Apoio.responderDialogo(UIManager.getString("OptionPane.okButtonText"));
        EventQueue.invokeAndWait(main.btnEntrar::doClick);
        return mensagem.isDone() ? mensagem.get(1, TimeUnit.SECONDS) : null;
    }

    @Test
    public void painelDeLoginRecusaEDepoisIniciaASessao() throws Exception {
        Apoio.logar();
        new ServiceLogin().logout();
        Main.token = "";
        Main main = new Main();
        EventQueue.invokeAndWait(main::iniciar);
        assertTrue(main.btnEntrar.isShowing());

        assertEquals("Por favor, informe o usuário", entrar(main, "", "x"));
        assertEquals("Usuário ou senha inválidos", entrar(main, "operador", "errada"));

        entrar(main, "operador", "operador123");
        assertFalse(main.btnEntrar.isShowing());
        assertEquals("SystemBridge 2.0.0", main.getTitle());
        assertFalse(new ServiceDadosSessao().get_dados_conta().getLogin_pub().isEmpty());
        // The window is visible only when the startup mode is 1.
        assertEquals("1".equals(new ServiceDadosSessao().get_modo_inicializacao()), main.isVisible());
    }
}
