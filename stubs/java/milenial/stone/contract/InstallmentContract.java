// Substitui a biblioteca externa Microtef (cliente Stone, milenial.stone).
// Pequena substituta funcional escrita para este projeto a partir dos chamadores.
package milenial.stone.contract;

/**
 * Parcelamento da transação.
 */
public class InstallmentContract {

    private String Type;
    private int Number;

    public InstallmentContract setType(String value) {
        Type = value;
        return this;
    }

    public InstallmentContract setNumber(int value) {
        Number = value;
        return this;
    }
}
