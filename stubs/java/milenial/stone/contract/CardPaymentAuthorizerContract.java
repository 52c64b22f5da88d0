// Substitui a biblioteca externa Microtef (cliente Stone, milenial.stone).
// Pequena substituta funcional escrita para este projeto a partir dos chamadores.
package milenial.stone.contract;

/**
 * Autorizador (pinpad) devolvido pelo getoneorfirstpinpad e reenviado no authorize/cancel.
 */
public class CardPaymentAuthorizerContract {

    private String SaleAffiliationKey;
    private String StoneCode;
    private String PinpadPortName;
    private String MainLabel;

    public String getSaleAffiliationKey() {
        return SaleAffiliationKey;
    }
}
