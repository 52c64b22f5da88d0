// Substitui a biblioteca externa Microtef (cliente Stone, milenial.stone).
// Pequena substituta funcional escrita para este projeto a partir dos chamadores.
package milenial.stone.response;

import java.math.BigDecimal;

/**
 * Relatório da autorização; só é lido pelo Gson (repassado à retaguarda).
 */
public class AuthorizationReport {

    private Boolean Approved;
    private String ResponseMessage;
    private BigDecimal Amount;
    private String TransactionType;
    private Integer InstallmentNumber;
    private String InitiatorTransactionKey;
    private String AcquirerTransactionKey;
    private String AuthorizationCode;
    private String DateTime;
}
