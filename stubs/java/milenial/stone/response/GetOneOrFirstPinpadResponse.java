// Substitui a biblioteca externa Microtef (cliente Stone, milenial.stone).
// Pequena substituta funcional escrita para este projeto a partir dos chamadores.
package milenial.stone.response;

import java.util.List;

import milenial.stone.contract.CardPaymentAuthorizerContract;

/**
 * Resposta do getoneorfirstpinpad.
 */
public class GetOneOrFirstPinpadResponse {

    private Boolean Failure;
    private List<ErrorReport> OperationErrors;
    private CardPaymentAuthorizerContract CardPaymentAuthorizer;

    public Boolean getFailure() {
        return Failure;
    }

    public List<ErrorReport> getOperationErrors() {
        return OperationErrors;
    }

    public CardPaymentAuthorizerContract getCardPaymentAuthorizer() {
        return CardPaymentAuthorizer;
    }
}
