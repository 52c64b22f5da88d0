/*
 * Flat record of one printer as public String fields: ids, name, network and type, IP, port,
 * model, paper-roll width and timestamps. Even numeric values such as the roll width are kept as
 * text.
 */
package model;

public class ImpressoraItem {


    public String id;
    public String id_config_impressora;
    public String id_modelo;
    public String id_lib_impressora_tipo;
    public String id_lib_impressora_largura_rolo;
    public String nome;
    public String rede;
    public String tipo;
    public String impressora_tipo;
    public String ip;
    public String created_at;
    public String ultima_sincronia;
    public String deleted_at;
    public String modelo;
    public String modelo_nome;
    public String updated_at;
    public String largura_rolo;
    public String porta;
}
