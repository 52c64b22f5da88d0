/*
 * Describes one TEF transaction: its ids, gateway, operation, a finalize flag and one nested
 * request per kind (stone_request, stone_request_cancel and getcard_request). Only getters are
 * declared, so each field stays null unless set from outside these methods.
 */
package model.api;

public class TransacaoTef {

    private String id_transacao;
    private String id_transacao_tef;
    private String gateway;
    /**
     * This is a boxed Boolean, null when absent, so unboxing it without a check throws
     * NullPointerException.
     */
    private Boolean finalizar_transacao;
    private String operacao;
    private TransacaoTefStoneRequest stone_request;
    private TransacaoTefStoneCancel stone_request_cancel;
    private TransacaoTefGetcardStatus getcard_request;

    public String getId_transacao(){ return  this.id_transacao; }
    public String getId_transacao_tef(){ return  this.id_transacao_tef; }
    public String getGateway(){ return  this.gateway; }
    public TransacaoTefStoneRequest getStone_request(){ return  this.stone_request; }
    public TransacaoTefStoneCancel getStone_request_cancel(){ return  this.stone_request_cancel; }
    public TransacaoTefGetcardStatus getGetcard_request(){ return  this.getcard_request; }
    public Boolean getFinalizar_transacao(){ return  this.finalizar_transacao; }
    public String getOperacao(){ return  this.operacao; }


}
