/*
 * Holds a request command, its response and a status flag, with getters and chainable setters.
 */
package model.api;

public class TransacaoTefGetcardStatus {

    private String comando_req;
    private String comando_resp;
    /**
     * This is a boxed Boolean, so getStatus_gp returns null until setStatus_gp is called.
     */
    private Boolean status_gp;

    public String getComando_req(){ return  this.comando_req; }
    public String getComando_resp(){ return  this.comando_resp; }
    public Boolean getStatus_gp(){ return  this.status_gp; }

    public TransacaoTefGetcardStatus setComando_req(String value){ this.comando_req = value; return this;}
    public TransacaoTefGetcardStatus setComando_resp(String value){ this.comando_resp = value; return this;}
    public TransacaoTefGetcardStatus setStatus_gp(Boolean value){ this.status_gp = value; return this;}

}
