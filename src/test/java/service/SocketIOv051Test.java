package service;

import org.junit.BeforeClass;
import org.junit.Test;

public class SocketIOv051Test {

    @BeforeClass
    public static void logar() throws Exception {
        Apoio.logar();
    }

    @Test
    public void tokenAceitoEnviaInfoEAlive() throws Exception {
        int alive = Apoio.eventos("systembridge_alive");
        Apoio.conectarSocket(new ServiceTefStone(), new ServiceTefGetcard());
        Apoio.esperar("systembridge_alive", () -> Apoio.eventos("systembridge_alive") > alive);
    }
}
