/*
 * Pairs a stored value with a display label for combo boxes: toString supplies the shown label,
 * and setSelectedItem selects the entry whose value matches a given string.
 */
package components;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class ComboItem{
    private String label;
    private String value;  

    /**
     * The first argument is the value and the second the shown label.
     */
    public ComboItem put( String value, String label ){
        this.label  = label;
        this.value  = value;
        return this;
    }
    public String toString(){
        return label;
    }
    public String getLabel(){
        return label;
    }
    public String getValue(){
        return value;
    }
    
    /**
     * Scans every entry without stopping, so if several values match, the last one ends up
     * selected; if none match, the selection is left unchanged. An entry with a null value throws
     * NullPointerException.
     */
    public void setSelectedItem(JComboBox<ComboItem> comboBox, String value ){
        ComboBoxModel<ComboItem> arrModel = comboBox.getModel();
        int i, imax = arrModel.getSize(); 
        
        for(i=0;i < imax; i++) {
            if(  arrModel.getElementAt(i).getValue().equals(value) ) {
                comboBox.setSelectedIndex(i);
            }
        }
    }
}
