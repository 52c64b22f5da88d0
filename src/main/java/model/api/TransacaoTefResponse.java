/*
 * Builds the reply for one TEF transaction: ids, gateway, operation and one slot per kind of
 * result (stone_response, stone_response_cancel and getcard_response). Values are set through
 * chainable setters, and no getters are declared.
 */
package model.api;

public class TransacaoTefResponse {

    private String id_transacao;
    private String id_transacao_tef;
    private String gateway;
    private String operacao;
    private TransacaoTefStoneResponse stone_response;
    private TransacaoTefStoneCancel stone_response_cancel;
    private TransacaoTefGetcardStatus getcard_response;

    /**
     * Each setter fills only its own field, so a reply built for one kind of result leaves the
     * other two result slots null.
     */
    public TransacaoTefResponse setStone_response(TransacaoTefStoneResponse value){ this.stone_response = value; return this;}
    public TransacaoTefResponse setStone_response_cancel(TransacaoTefStoneCancel value){ this.stone_response_cancel = value; return this;}
    public TransacaoTefResponse setGetcard_response(TransacaoTefGetcardStatus value){ this.getcard_response = value; return this;}
    public TransacaoTefResponse setId_transacao(String value){ this.id_transacao = value; return this;}
    public TransacaoTefResponse setId_transacao_tef(String value){ this.id_transacao_tef = value; return this;}
    public TransacaoTefResponse setGateway(String value){ this.gateway = value; return this;}
    public TransacaoTefResponse setOperacao(String value){ this.operacao = value; return this;}

}
