/*
 * Checks that ServiceConfiguracoes.editar stores the settings in the session, adds or removes the
 * "SystemBridge" value under the current user's Windows Run key according to the startup mode, and
 * refuses an empty daytime interval. Each test calls getDirConfig on ServiceApp before editing.
 */
package service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import components.WinRegistry;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ServiceConfiguracoesTest {

    private static final String RUN = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Run";

    /**
     * Builds the four settings editar reads. Only the daytime interval and the startup mode vary,
     * while the night interval stays "600" and the init mode "2".
     */
    private static Map<String, String> configuracoes(String diurno, String startup) {
        Map<String, String> arr = new HashMap<>();
        arr.put("intervalo-diurno", diurno);
        arr.put("intervalo-madrugada", "600");
        arr.put("modo-inicializacao", "2");
        arr.put("modo-startup", startup);
        return arr;
    }

    @Test
    public void editarGravaSessaoEEntradaDeInicializacao() throws Exception {
        new ServiceApp().getDirConfig();
        assertTrue(new ServiceConfiguracoes().editar(configuracoes("30", "1")));

        ServiceDadosSessao sessao = new ServiceDadosSessao();
        assertEquals("30", sessao.get_intervalo_diurno());
        assertEquals("600", sessao.get_intervalo_madrugada());
        assertEquals("2", sessao.get_modo_inicializacao());
        assertEquals("1", sessao.get_modo_startup());
        // Startup mode "1" writes the Run value, and its path must end in the executable name.
        assertTrue(WinRegistry.readString(WinRegistry.HKEY_CURRENT_USER, RUN, "SystemBridge", 0).endsWith("SystemBridge.exe"));

        new ServiceConfiguracoes().editar(configuracoes("60", "2"));
        // Startup mode "2" removes the value, so readString returns an empty string for it.
        assertEquals("", WinRegistry.readString(WinRegistry.HKEY_CURRENT_USER, RUN, "SystemBridge", 0));
        // get_intervalo_sincronia picks the interval by the clock. Before 6h it uses the night
        // value, otherwise the daytime one, so at 3h the test expects 600 and at 14h it expects
        // 60.
        int hora = java.time.LocalTime.now().getHour();
        assertEquals(hora < 6 ? 600 : 60, (int) new ServiceConfiguracoes().get_intervalo_sincronia());
    }

    @Test
    public void intervaloVazioERecusado() throws Exception {
        new ServiceApp().getDirConfig();
        try {
            new ServiceConfiguracoes().editar(configuracoes("", "2"));
            fail();
        } catch (Exception e) {
            assertEquals("Por favor, informe o intervalo de 06h às 24h", e.getMessage());
        }
    }
}
