/*
 * After one login for the whole class, calls ServiceAPI.get_lib_systembridge and checks that the
 * first entry of arr_dados.opcoes is named "Impressoras".
 */
package service;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class ServiceLibSistemaTest {

    @BeforeClass
    public static void logar() throws Exception {
        Apoio.logar();
    }

    @Test
    public void opcoesPorHttpsNoEnderecoFixo() throws Exception {
        assertEquals("Impressoras", new ServiceAPI().get_lib_systembridge().getJSONObject("arr_dados").getJSONArray("opcoes").getJSONObject(0).getString("nome"));
    }
}
