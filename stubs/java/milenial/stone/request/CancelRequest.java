// Substitui a biblioteca externa Microtef (cliente Stone, milenial.stone).
// Pequena substituta funcional escrita para este projeto a partir dos chamadores.
package milenial.stone.request;

import java.math.BigDecimal;

import milenial.stone.contract.CardPaymentAuthorizerContract;

/**
 * Pedido de cancelamento de uma venda autorizada (POST /cancel).
 */
public class CancelRequest {

    private CardPaymentAuthorizerContract CardPaymentAuthorizer;
    private String AcquirerTransactionKey;
    private String InitiatorTransactionKey;
    private BigDecimal Amount;

    public CancelRequest setCardPaymentAuthorizer(CardPaymentAuthorizerContract value) {
        CardPaymentAuthorizer = value;
        return this;
    }

    public CancelRequest setAcquirerTransactionKey(String value) {
        AcquirerTransactionKey = value;
        return this;
    }

    public CancelRequest setInitiatorTransactionKey(String value) {
        InitiatorTransactionKey = value;
        return this;
    }

    public CancelRequest setAmount(BigDecimal value) {
        Amount = value;
        return this;
    }
}
