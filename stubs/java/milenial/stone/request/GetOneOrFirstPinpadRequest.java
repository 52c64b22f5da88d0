// Substitui a biblioteca externa Microtef (cliente Stone, milenial.stone).
// Pequena substituta funcional escrita para este projeto a partir dos chamadores.
package milenial.stone.request;

/**
 * Pedido de conexão ao pinpad (POST /getoneorfirstpinpad).
 */
public class GetOneOrFirstPinpadRequest {

    private String Language;
    private String PinpadPortName;
    private String StoneCode;
    private PinpadMessagesRequest PinpadMessages;

    public GetOneOrFirstPinpadRequest setLanguage(String value) {
        Language = value;
        return this;
    }

    public GetOneOrFirstPinpadRequest setPinpadPortName(String value) {
        PinpadPortName = value;
        return this;
    }

    public GetOneOrFirstPinpadRequest setStoneCode(String value) {
        StoneCode = value;
        return this;
    }

    public GetOneOrFirstPinpadRequest setPinpadMessages(PinpadMessagesRequest value) {
        PinpadMessages = value;
        return this;
    }
}
