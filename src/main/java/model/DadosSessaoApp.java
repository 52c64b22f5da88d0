/*
 * Holds session data for the logged-in app: id, tef and name, set through chainable setters.
 */
package model;

public class DadosSessaoApp {

    private String id;
    private String tef;
    private String name;
    private String ultimo_login = "2018-08-29 15:46:34";

    public String getId(){ return  this.id; }
    public String getTef(){ return  this.tef; }
    public String getName(){ return  this.name; }

    /**
     * Each setter assigns the value as given and returns the same instance, so calls chain, as in
     * new DadosSessaoApp().setId(a).setName(b).
     */
    public DadosSessaoApp setId(String value){ this.id = value; return this;}
    public DadosSessaoApp setTef(String value){ this.tef = value; return this;}
    public DadosSessaoApp setName(String value){ this.name = value; return this;}

}
