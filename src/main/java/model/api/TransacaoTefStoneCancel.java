/*
 * Holds two transaction keys and an amount, read through getters, plus a CancelResponse attached
 * through a chainable setter.
 */
package model.api;

import milenial.stone.response.CancelResponse;

public class TransacaoTefStoneCancel {

    protected String AcquirerTransactionKey;
    protected String InitiatorTransactionKey;
    /**
     * The amount is kept as a String, and nothing in this class parses it.
     */
    protected String Amount;
    protected CancelResponse cancelResponse;

    public String getAcquirerTransactionKey(){ return AcquirerTransactionKey; }
    public String getInitiatorTransactionKey(){ return InitiatorTransactionKey; }
    public String getAmount(){ return Amount; }

    public TransacaoTefStoneCancel setCancelResponse(CancelResponse _cancelResponse)
    {
        this.cancelResponse = _cancelResponse;
        return this;
    }


}
