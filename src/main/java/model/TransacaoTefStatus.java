/*
 * Pairs a TEF transaction id with a communication-status flag.
 */
package model;

public class TransacaoTefStatus {

    protected String id_transacao_tef;
    /**
     * Starts false, so getStatusComunicacao returns false rather than null until it is set.
     * Calling setStatusComunicacao(null) can still make it null.
     */
    protected Boolean status_comunicacao = false;

    public TransacaoTefStatus setIdTransacaoTef(String _id_transacao_tef)
    {
        this.id_transacao_tef = _id_transacao_tef;
        return this;
    }

    public TransacaoTefStatus setStatusComunicacao(Boolean _status_comunicacao)
    {
        this.status_comunicacao = _status_comunicacao;
        return this;
    }

    public Boolean getStatusComunicacao()
    {
        return this.status_comunicacao;
    }

    public String getIdTransacaoTef()
    {
        return this.id_transacao_tef;
    }
}
