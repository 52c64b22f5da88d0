/*
 * Holds one flag per socket event as public Boolean fields, each starting false: connected,
 * authenticated, denied, print spool, disconnected and two TEF kinds.
 */
package model;

public class SocketEvent {

    public Boolean event_conectado = false;
    public Boolean event_autenticado = false;
    public Boolean event_negado = false;
    public Boolean event_impressora_spool = false;
    public Boolean event_desconectado = false;
    public Boolean event_tef_stone = false;
    public Boolean event_tef_getcard = false;

}
