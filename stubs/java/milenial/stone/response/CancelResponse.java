// Substitui a biblioteca externa Microtef (cliente Stone, milenial.stone).
// Pequena substituta funcional escrita para este projeto a partir dos chamadores.
package milenial.stone.response;

import java.math.BigDecimal;
import java.util.List;

/**
 * Resposta do cancel; só é lida pelo Gson (repassada à retaguarda).
 */
public class CancelResponse {

    private Boolean Failure;
    private List<ErrorReport> OperationErrors;
    private Boolean Cancelled;
    private String ResponseMessage;
    private String AcquirerTransactionKey;
    private String InitiatorTransactionKey;
    private BigDecimal Amount;
}
