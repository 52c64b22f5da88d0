/*
 * Groups the logged-in session data and the printer list into one object, filled through chainable
 * setters.
 */
package model;

import java.util.List;

public class SystemBridgeInfo {

    // SESSAO
    protected DadosSessaoApp logado;

    // IMPRESSORAS
    protected List<ImpressoraItem> impressoras;


    // ====================================================================================================
    // METODOS

    public SystemBridgeInfo setDadosSessaoApp(DadosSessaoApp dadosSessaoApp){
        // Both setters keep the reference passed in rather than a copy, so later changes to that
        // DadosSessaoApp or list also show here.
        this.logado = dadosSessaoApp;
        return this;
    }

    public SystemBridgeInfo setImpressoras(List<ImpressoraItem> impressoras){
        this.impressoras = impressoras;
        return this;
    }


}
