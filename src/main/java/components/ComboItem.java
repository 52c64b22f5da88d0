package components;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class ComboItem{
    private String key;
    private String value;  

    /**
     * The second argument becomes the shown label and the first the value, the reverse of the
     * field names.
     */
    public ComboItem put( String Value, String label ){
        this.key    = label;
        this.value  = Value;
        return this;
    }
    public String toString(){
        return key;
    }
    public String getLabel(){
        return key;
    }
    public String getValue(){
        return value;
    }
    
    /**
     * Every entry whose value matches is selected in turn, so the last match wins; with no match
     * the selection stays as it was.
     */
    public void setSelectedItem(JComboBox<ComboItem> JComboBox1, String value ){
        ComboBoxModel<ComboItem> arrModel = JComboBox1.getModel();
        int i, imax = arrModel.getSize(); 
        
        for(i=0;i < imax; i++) {
            if(  arrModel.getElementAt(i).getValue().equals(value) ) {
                JComboBox1.setSelectedIndex(i);
            }
        }
    }
}
