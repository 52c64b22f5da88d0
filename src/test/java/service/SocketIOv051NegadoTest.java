package service;

import org.junit.Test;

/**
 * Em classe propria: o cliente socket.io reaproveita o mesmo socket do namespace dentro da JVM.
 */
public class SocketIOv051NegadoTest {

    @Test
    public void tokenRecusadoDesconecta() throws Exception {
        Apoio.logar();
        SocketIOv051 socket = new SocketIOv051().set_token("token-recusado-" + System.nanoTime()).set_id_config_systembridge("0");
        // The nanoTime suffix makes the token unique, so finding it in socket_eventos proves this
        // attempt reached the server.
        String token = socket.token;
        socket.conectar();
        Apoio.esperar("autenticar_token recusado", () -> Apoio.estado().getJSONArray("socket_eventos").toString().contains(token));
        // After the refusal the client must end up disconnected.
        Apoio.esperar("desconexao", () -> !socket.getSocket().connected());
    }
}
