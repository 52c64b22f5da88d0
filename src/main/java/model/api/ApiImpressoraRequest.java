/*
 * Wraps one ImpressoraItem in the field impressora, set through a chainable setter, with no getter
 * declared.
 */
package model.api;

import model.ImpressoraItem;

public class ApiImpressoraRequest {

    protected ImpressoraItem impressora;

    public ApiImpressoraRequest setImpressora(ImpressoraItem _impressora)
    {
        this.impressora = _impressora;
        return this;
    }

}
