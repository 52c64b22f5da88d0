// Substitui a biblioteca externa Microtef (cliente Stone, milenial.stone).
// Pequena substituta funcional escrita para este projeto a partir dos chamadores.
package milenial.stone.service;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

import milenial.stone.request.AuthorizeRequest;
import milenial.stone.request.CancelRequest;
import milenial.stone.request.GetOneOrFirstPinpadRequest;
import milenial.stone.response.AuthorizeResponse;
import milenial.stone.response.CancelResponse;
import milenial.stone.response.GetOneOrFirstPinpadResponse;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Cliente HTTP do Microtef: envia o pedido como JSON (Gson) para url + operação e lê a resposta.
 */
public class ServiceMicrotef {

    private final Gson gson = new Gson();
    private String url;

    public ServiceMicrotef setUrl(String url) {
        this.url = url;
        return this;
    }

    public GetOneOrFirstPinpadResponse getoneorfirstpinpad(GetOneOrFirstPinpadRequest request) throws Exception {
        return post("/getoneorfirstpinpad", request, GetOneOrFirstPinpadResponse.class);
    }

    public AuthorizeResponse authorize(AuthorizeRequest request) throws Exception {
        return post("/authorize", request, AuthorizeResponse.class);
    }

    public CancelResponse cancel(CancelRequest request) throws Exception {
        return post("/cancel", request, CancelResponse.class);
    }

    private <T> T post(String operacao, Object request, Class<T> tipo) throws Exception {
        try (CloseableHttpClient cliente = HttpClients.createDefault()) {
            HttpPost post = new HttpPost(url + operacao);
            post.setEntity(new StringEntity(gson.toJson(request), ContentType.APPLICATION_JSON));
            try (CloseableHttpResponse resposta = cliente.execute(post)) {
                if (resposta.getStatusLine().getStatusCode() >= 400) {
                    throw new Exception(resposta.getStatusLine().toString());
                }
                // Sem charset no cabeçalho a resposta é lida como ISO-8859-1 (padrão do HTTP);
                // o chamador converte as mensagens de volta para UTF-8.
                String json = EntityUtils.toString(resposta.getEntity(), StandardCharsets.ISO_8859_1);
                return gson.fromJson(json, tipo);
            }
        }
    }
}
