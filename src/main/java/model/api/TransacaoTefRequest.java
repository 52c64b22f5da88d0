/*
 * Carries one TEF payment request as public fields. Its getters also convert values: the amount to
 * BigDecimal, the installments to int and the payment-type id to "Credit" or "Debit".
 */
package model.api;

import java.math.BigDecimal;

public class TransacaoTefRequest {

    public String getComando_req(){ return this.comando_req; }
    public String getValor(){ return this.valor; }
    /**
     * Builds a new BigDecimal from valor on each call. For example, "10.50" gives 10.50, null
     * throws NullPointerException and "10,50" throws NumberFormatException.
     */
    public BigDecimal getStoneValor(){ return new BigDecimal(this.valor); }
    public String getMsg_operador(){ return this.msg_operador; }
    public String getParcela(){ return this.parcela; }
    /**
     * Integer.parseInt("3") gives 3, while null, empty or "3x" throw NumberFormatException.
     */
    public int getParcelaInt(){ return Integer.parseInt(this.parcela); }
    public String getGateway(){ return this.gateway; }
    public String getId_tipo_pg(){ return this.id_tipo_pg; }

    /**
     * Maps id_tipo_pg: "2" gives "Credit", "8" gives "Debit", and any other value such as "5"
     * throws. A null id makes the switch throw NullPointerException, which the catch rethrows as a
     * plain Exception with only the message, so callers always see Exception.
     */
    public String getStoneTipoPagamento() throws Exception
    {
        try
        {
            String strTipoPagamento;

            switch (this.id_tipo_pg){
                case "2": // Credito
                    strTipoPagamento = "Credit";
                    break;
                case "8": // Debito
                    strTipoPagamento = "Debit";
                    break;
                default:
                    throw new Exception("Nao foi possivel identificar o Tipo de Pagamento (Credito/Debito)");
            }
            return strTipoPagamento;
        }catch (Exception e){
            throw new Exception(e.getMessage());
        }

    }

    public String getId_lib_transacao_tef_fluxo(){ return this.id_lib_transacao_tef_fluxo; }
    public String getId_transacao_tef(){ return this.id_transacao_tef; }
    public String getId_transacao(){ return this.id_transacao; }
    public boolean isStatus_comunicacao(){ return this.status_comunicacao; }

    public String comando_req;
    public String valor;
    public String msg_operador;
    public String parcela;
    public String gateway;
    public String id_tipo_pg;

    public String id_lib_transacao_tef_fluxo;
    public String id_transacao_tef;
    public String id_transacao;

    /**
     * This is a primitive, so it is false until assigned and can never be null.
     */
    public boolean status_comunicacao;

}
