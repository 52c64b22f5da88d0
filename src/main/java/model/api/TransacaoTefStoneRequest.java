/*
 * Holds a payment-type id, an amount as BigDecimal and an installment count as int, and maps the
 * type id to a payment-type word.
 */
package model.api;

import java.math.BigDecimal;

public class TransacaoTefStoneRequest {

    private String id_tipo_pg;
    private BigDecimal valor;
    /**
     * This is a primitive int, so it reads 0 when never set.
     */
    private int parcela;

    public String getId_tipo_pg() { return id_tipo_pg; }
    public BigDecimal getValor() { return valor; }
    public int getParcela() { return parcela; }

    /**
     * Uses the same mapping as getStoneTipoPagamento: "2" gives "Credit", "8" gives "Debit", and
     * anything else throws. A null id causes a NullPointerException, which is rethrown as a plain
     * Exception carrying only its message.
     */
    public String getTipoPagamento()  throws Exception {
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
}
