/*
 * Holds login data: account, user, password, URL, connection type and protocol. Values are read
 * through getters and set through chainable setters.
 */
package model;

public class Login {

    private String conta;
    private String usuario;
    private String senha;
    private String url;
    private String tipoConexao;
    private String protocolo;

    public String getConta(){ return  this.conta; }
    public String getUsuario(){ return  this.usuario; }
    public String getSenha(){ return  this.senha; }
    public String getUrl(){ return  this.url; }
    public String getTipoConexao(){ return  this.tipoConexao; }
    public String getProtocolo(){ return  this.protocolo; }

    /**
     * Each setter stores the value as given, without checking for null or empty, and returns this,
     * so a Login can be built in one expression.
     */
    public Login setConta(String value){ this.conta = value; return this;}
    public Login setUsuario(String value){ this.usuario = value; return this;}
    public Login setSenha(String value){ this.senha = value; return this;}
    public Login setUrl(String value){ this.url = value; return this;}
    public Login setTipoConexao(String value){ this.tipoConexao = value; return this;}
    public Login setProtocolo(String value){ this.protocolo = value; return this;}

}
