/*
 * Wraps one ImpressoraItem read through getImpressora. No setter is declared here.
 */
package model.api;

import model.ImpressoraItem;

public class ApiImpressoraResponse {

    protected ImpressoraItem impressora;

    public ImpressoraItem getImpressora(){
        return this.impressora;
    }
}
