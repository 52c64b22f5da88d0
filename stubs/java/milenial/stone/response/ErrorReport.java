// Substitui a biblioteca externa Microtef (cliente Stone, milenial.stone).
// Pequena substituta funcional escrita para este projeto a partir dos chamadores.
package milenial.stone.response;

/**
 * Um erro de operação devolvido pelo Microtef.
 */
public class ErrorReport {

    private String Message;

    public String getMessage() {
        return Message;
    }
}
