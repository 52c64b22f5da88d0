/*
 * Keeps an ordered list of ImpressoraItem objects.
 */
package model;

import java.util.ArrayList;
import java.util.List;

public class Impressoras {

    /**
     * Starts as an empty ArrayList, so add_impressora works without setup. After
     * setListImpressoraItem, it is whatever list was passed in.
     */
    protected List<ImpressoraItem> impressoras = new ArrayList<>();

    /**
     * Appends to the current list and returns this. If the list given earlier is unmodifiable, add
     * throws UnsupportedOperationException.
     */
    public Impressoras add_impressora(ImpressoraItem impressoraItem)
    {
        this.impressoras.add(impressoraItem);
        return this;
    }

    public List<ImpressoraItem> getListImpressoraItem()
    {
        return this.impressoras;
    }

    public Impressoras setListImpressoraItem(List<ImpressoraItem> impressoras)
    {
        this.impressoras = impressoras;
        return this;
    }
}
