// Substitui a biblioteca externa Microtef (cliente Stone, milenial.stone).
// Pequena substituta funcional escrita para este projeto a partir dos chamadores.
package milenial.stone.request;

import milenial.stone.contract.CardPaymentAuthorizerContract;
import milenial.stone.contract.TransactionContract;

/**
 * Pedido de autorização de uma venda (POST /authorize).
 */
public class AuthorizeRequest {

    private String RequestKey;
    private String StoneCode;
    private String Language;
    private CardPaymentAuthorizerContract CardPaymentAuthorizer;
    private TransactionContract Transaction;

    public AuthorizeRequest setRequestKey(String value) {
        RequestKey = value;
        return this;
    }

    // O chamador escreve "Stone Conde"; o campo enviado é StoneCode.
    public AuthorizeRequest setStoneConde(String value) {
        StoneCode = value;
        return this;
    }

    public AuthorizeRequest setLanguage(String value) {
        Language = value;
        return this;
    }

    public AuthorizeRequest setCardPaymentAuthorizer(CardPaymentAuthorizerContract value) {
        CardPaymentAuthorizer = value;
        return this;
    }

    public AuthorizeRequest setTransaction(TransactionContract value) {
        Transaction = value;
        return this;
    }
}
