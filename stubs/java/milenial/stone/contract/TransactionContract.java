// Substitui a biblioteca externa Microtef (cliente Stone, milenial.stone).
// Pequena substituta funcional escrita para este projeto a partir dos chamadores.
package milenial.stone.contract;

import java.math.BigDecimal;

/**
 * Dados da transação enviados no authorize.
 */
public class TransactionContract {

    private BigDecimal Amount;
    private boolean CaptureTransaction;
    private String InitiatorTransactionKey;
    private String Type; // "Credit" ou "Debit"
    private InstallmentContract Installment;

    public TransactionContract setAmount(BigDecimal value) {
        Amount = value;
        return this;
    }

    public TransactionContract setCaptureTransaction(boolean value) {
        CaptureTransaction = value;
        return this;
    }

    public TransactionContract setInitiatorTransactionKey(String value) {
        InitiatorTransactionKey = value;
        return this;
    }

    public TransactionContract setType(String value) {
        Type = value;
        return this;
    }

    public TransactionContract setInstallmentContract(InstallmentContract value) {
        Installment = value;
        return this;
    }
}
