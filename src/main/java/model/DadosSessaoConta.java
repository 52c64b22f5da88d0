/*
 * Holds account session data (protocol, account, connection type, public login and password,
 * token, status and URL). Values are filled through chainable set_ methods and read through
 * getters.
 */
package model;

public class DadosSessaoConta {

    private String protocolo;
    private String conta;
    private String tipo_con;
    private String login_pub;
    private String senha_pub;
    private String token;
    /**
     * This is a boxed Boolean, so it is null until set_status is called. Unboxing it in a
     * condition before then throws NullPointerException.
     */
    private Boolean status;
    private String url;

    public String getProtocolo(){ return  this.protocolo; }
    public String getConta(){ return  this.conta; }
    public String getTipo_con(){ return  this.tipo_con; }
    public String getLogin_pub(){ return  this.login_pub; }
    public String getSenha_pub(){ return  this.senha_pub; }
    public String getToken(){ return  this.token; }
    public Boolean getStatus(){ return  this.status; }
    public String getUrl(){ return  this.url; }

    /**
     * Setters use a set_ prefix with underscores, while getters use get plus the field name. Each
     * setter stores the value as given, null included, and returns this so a whole session can be
     * built in one expression.
     */
    public DadosSessaoConta set_protocolo(String value){ this.protocolo = value; return this;}
    public DadosSessaoConta set_conta(String value){ this.conta = value; return this;}
    public DadosSessaoConta set_tipo_con(String value){ this.tipo_con = value; return this;}
    public DadosSessaoConta set_login_pub(String value){ this.login_pub = value; return this;}
    public DadosSessaoConta set_senha_pub(String value){ this.senha_pub = value; return this;}
    public DadosSessaoConta set_token(String value){ this.token = value; return this;}
    public DadosSessaoConta set_status(Boolean value){ this.status = value; return this;}
    public DadosSessaoConta set_url(String value){ this.url = value; return this;}

}
