/*
 * Starts Main once with a saved public login, as on a fresh run. It then checks the window, the
 * tray menu, socket events, token renewal, the caller-id port, the Stone TEF tab and the log tab.
 * Setup writes interval and startup settings, creates an icbox file for a unique port name and
 * records socket event counts, so each wait sees only new events. All tests share the one Main
 * instance and the background work it started.
 */
package form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import components.ComboItem;

import java.awt.EventQueue;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.UIManager;

import org.junit.BeforeClass;
import org.junit.Test;

import service.Apoio;
import service.ServiceConfigStone;
import service.ServiceConfiguracoes;
import service.ServiceLog;
import service.ServiceLogin;

/**
 * O programa iniciado com o login publico salvo, como numa nova execucao.
 */
public class MainInicioTest {

    private static final Main main = new Main();
    /**
     * Unique per run, so the icbox file and the selected combo value can only match this run.
     */
    private static final String porta = "COM" + System.nanoTime();
    private static int infoAntes;
    private static int aliveAntes;
    private static String tokenDoLogin;

    @BeforeClass
    public static void iniciar() throws Exception {
        Apoio.logar();
        // Saves the public login that lets iniciar enter without showing the login panel.
        new ServiceLogin().gerar_login_publico();
        Map<String, String> configuracoes = new HashMap<>();
        configuracoes.put("intervalo-diurno", "60");
        configuracoes.put("intervalo-madrugada", "300");
        configuracoes.put("modo-inicializacao", "1");
        configuracoes.put("modo-startup", "2");
        new ServiceConfiguracoes().editar(configuracoes);
        new File("icbox").mkdirs();
        // A file named after the port is placed in icbox; identificadorConectadoAoIniciar expects
        // this port to be selected and connected.
        new File("icbox/" + porta).createNewFile();
        new File("icbox/" + porta).deleteOnExit();
        Map<String, String> icbox = new HashMap<>();
        icbox.put("limite-atendimento", "");
        icbox.put("conexao-auto", "sim");
        icbox.put("porta", porta);
        new ServiceConfiguracoes().editar_identificador_chamadas(icbox);

        // Counts taken before start, so the socket test waits for events from this Main and not
        // from earlier tests.
        infoAntes = Apoio.eventos("systembridge_info");
        aliveAntes = Apoio.eventos("systembridge_alive");
        // Cleared so that a non-empty token afterwards can only come from the login iniciar
        // performs.
        Main.token = "";
        EventQueue.invokeAndWait(main::iniciar);
        // Kept to tell the login token apart from the one the socket pool sends later.
        tokenDoLogin = Main.token;
    }

    @Test
    public void entraSozinhoComJanelaBandejaEListas() throws Exception {
        assertFalse(tokenDoLogin.isEmpty());
        assertTrue(main.isVisible());
        assertEquals("SystemBridge 2.0.0", main.getTitle());
        assertNotNull(Apoio.encontrar(main.getContentPane(), JLabel.class, null).getIcon());
        // Four interval choices, with 60 and startup mode 2 selected from the settings written in
        // setup.
        assertEquals(4, main.cbxIntervaloDiurno.getItemCount());
        assertEquals("60", ((ComboItem) main.cbxIntervaloDiurno.getSelectedItem()).getValue());
        assertEquals("2", ((ComboItem) main.cbxModoStartup.getSelectedItem()).getValue());

        PopupMenu menu = SystemTray.getSystemTray().getTrayIcons()[0].getPopupMenu();
        String itens = "";
        for (int i = 0; i < menu.getItemCount(); i++) {
            MenuItem item = menu.getItem(i);
            itens += item.getLabel() + ";";
        }
        // Labels joined with ; in menu order, where - is the separator item.
        assertEquals("Configurações;Fechar;-;Logout;", itens);
    }

    @Test
    public void socketAutenticadoECicloComNovoToken() throws Exception {
        Apoio.esperar("systembridge_info", () -> Apoio.eventos("systembridge_info") > infoAntes);
        Apoio.esperar("systembridge_alive", () -> Apoio.eventos("systembridge_alive") > aliveAntes);
        // The pool must push a newToken that replaces the login token within the wait.
        Apoio.esperar("newToken do pool", () -> !Main.token.equals(tokenDoLogin));
        assertNotEquals("", Main.token);
    }

    @Test
    public void identificadorConectadoAoIniciar() throws Exception {
        Apoio.esperar("IC Box conectado", () -> "CONECTADO".equals(main.lblIdentStatus.getText()));
        assertEquals(porta, ((ComboItem) main.cbxIdentificadorPortas.getSelectedItem()).getValue());
    }

    @Test
    public void abaTefStoneSalvaEConecta() throws Exception {
        main.txtStoneCode.setText("206192723");
        main.txtPinpadPortName.setText("COM9");
        Apoio.responderDialogo(UIManager.getString("OptionPane.okButtonText"));
        EventQueue.invokeAndWait(main.btnSalvarStone::doClick);
        assertEquals("COM9", new ServiceConfigStone().exibir().getPinpadPortName());

        int ligado = Apoio.eventos("tef_stone_on");
        // When already connected, one click disconnects first, so the next click always connects
        // and emits a new tef_stone_on.
        if ("Desconectar".equals(main.btnConectarStone.getText())) {
            EventQueue.invokeAndWait(main.btnConectarStone::doClick);
        }
        EventQueue.invokeAndWait(main.btnConectarStone::doClick);
        assertEquals("Desconectar", main.btnConectarStone.getText());
        Apoio.esperar("tef_stone_on", () -> Apoio.eventos("tef_stone_on") > ligado);
    }

    @Test
    public void abaLogMostraAsLinhasMaisNovas() throws Exception {
        String anterior = "mensagem com quebra de linha " + System.nanoTime();
        new ServiceLog().adicionar(anterior + "\r\n");
        String marca = "marca com acentuação " + System.nanoTime();
        new ServiceLog().adicionar(marca);
        EventQueue.invokeAndWait(main.btnAtualizarLog::doClick);
        String[] linhas = main.txtLog.getText().split(System.lineSeparator());
        // The log shows the newest line first, with accents removed, so ção becomes cao. The
        // earlier message ending in CRLF must be the very next line, with no blank line between.
        assertTrue(linhas[0].endsWith(marca.replace("çã", "ca")));
        assertTrue(linhas[1].endsWith(anterior));
    }
}
