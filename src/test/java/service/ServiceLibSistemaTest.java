package service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ServiceLibSistemaTest {

    @BeforeClass
    public static void logar() throws Exception {
        Apoio.logar();
    }

    @Test
    public void listasTituloEVersaoDaRetaguarda() throws Exception {
        ServiceLibSistema lib = new ServiceLibSistema();
        lib.gerar_arquivo();
        assertEquals("SystemBridge", lib.get_titulo());
        assertEquals("2.0.0", lib.get_version());
        assertEquals("PDF", lib.listar_tipos_impressora().getJSONObject(1).getString("nome"));
        assertEquals("pdf-a4", lib.listar_modelos_impressora().getJSONObject(2).getString("nome"));
        assertTrue(lib.listar_intervalos_sincronia().length() > 0);
        assertTrue(lib.listar_largura_rolo().length() > 0);
        assertTrue(lib.listar_modo_inicializacao().length() > 0);
        assertTrue(lib.listar_modo_startup().length() > 0);
    }

    @Test
    public void opcoesPorHttpsNoEnderecoFixo() throws Exception {
        assertEquals("Impressoras", new ServiceAPI().get_lib_systembridge().getJSONObject("arr_dados").getJSONArray("opcoes").getJSONObject(0).getString("nome"));
    }
}
