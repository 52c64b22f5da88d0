// Substitui a biblioteca externa Microtef (cliente Stone, milenial.stone).
// Pequena substituta funcional escrita para este projeto a partir dos chamadores.
package milenial.stone.response;

import java.util.List;

/**
 * Resposta do authorize.
 */
public class AuthorizeResponse {

    private Boolean Failure;
    private List<ErrorReport> OperationErrors;
    private String RequestKey;
    private AuthorizationReport AuthorizationReport;

    public String getRequestKey() {
        return RequestKey;
    }

    public AuthorizationReport getAuthorizationReport() {
        return AuthorizationReport;
    }
}
