/*
 * Wraps a map from string keys to Impressoras objects.
 */
package model;

import java.util.HashMap;
import java.util.Map;

public class DadosImpressoras {

    private Map<String, Impressoras> dados_impressoras = new HashMap<>();

    /**
     * Returns the map itself, not a copy, so changes made through it show in this object.
     */
    public Map<String, Impressoras> getDadosImpressoras(){ return this.dados_impressoras; }

    /**
     * Replaces the whole map reference and returns this. After setDadosImpressoras(null),
     * getDadosImpressoras returns null.
     */
    public DadosImpressoras setDadosImpressoras(Map<String, Impressoras> dados_impressoras)
    {
        this.dados_impressoras = dados_impressoras;
        return this;
    }

}
