/*
 * Holds settings for the microtef service: its URL, an automatic-connection flag, StoneCode and
 * the pinpad port name. Setters are chainable.
 */
package model;

public class ConfigStone {

    /**
     * UrlMicrotef and ConexaoAuto have defaults until a setter replaces them, with ConexaoAuto
     * starting as "nao". StoneCode and PinpadPortName stay null until set.
     */
    private String UrlMicrotef = "http://localhost:8583/microtef";
    private String ConexaoAuto = "nao";
    private String StoneCode;
    private String PinpadPortName;

    public String getUrlMicrotef(){ return  this.UrlMicrotef; }
    public String getStoneCode(){ return  this.StoneCode; }
    public String getPinpadPortName(){ return  this.PinpadPortName; }
    public String getConexaoAuto(){ return  this.ConexaoAuto; }

    public ConfigStone setUrlMicrotef(String value){ this.UrlMicrotef = value; return this;}
    public ConfigStone setStoneCode(String value){ this.StoneCode = value; return this;}
    public ConfigStone setPinpadPortName(String value){ this.PinpadPortName = value; return this;}
    public ConfigStone setConexaoAuto(String value){ this.ConexaoAuto = value; return this;}
}
