// Substitui a biblioteca externa Microtef (cliente Stone, milenial.stone).
// Pequena substituta funcional escrita para este projeto a partir dos chamadores.
package milenial.stone.request;

/**
 * Mensagens exibidas no pinpad.
 */
public class PinpadMessagesRequest {

    private String MainLabel;
    private String ApprovedMessage;
    private String DeclinedMessage;
    private String CreditLabel;
    private String DebitLabel;
    private String InitializationMessage;
    private String ProcessingMessage;

    public PinpadMessagesRequest setMainLabel(String value) {
        MainLabel = value;
        return this;
    }

    public PinpadMessagesRequest setApprovedMessage(String value) {
        ApprovedMessage = value;
        return this;
    }

    public PinpadMessagesRequest setDeclinedMessage(String value) {
        DeclinedMessage = value;
        return this;
    }

    public PinpadMessagesRequest setCreditLabel(String value) {
        CreditLabel = value;
        return this;
    }

    public PinpadMessagesRequest setDebitLabel(String value) {
        DebitLabel = value;
        return this;
    }

    public PinpadMessagesRequest setInitializationMessage(String value) {
        InitializationMessage = value;
        return this;
    }

    public PinpadMessagesRequest setProcessingMessage(String value) {
        ProcessingMessage = value;
        return this;
    }
}
