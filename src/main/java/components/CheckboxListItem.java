/*
 * Wraps a JSON object as a selectable list entry whose display text is the object's "nome" string,
 * keeping the object for later retrieval through getParam and a selection flag changed through
 * setSelected. If "nome" is missing, the error is logged and both the label and the stored object
 * stay null.
 */
package components;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckboxListItem{
    private JSONObject jsonParam;
    private boolean isSelected = false;
    private String label;
    
    public CheckboxListItem( JSONObject imp ) {
        try {
            // The label is read before jsonParam is assigned, so a failed read leaves jsonParam
            // null as well.
            this.label = imp.getString("nome");
            jsonParam = imp;
            
        } catch (JSONException ex) {
            Logger.getLogger(CheckboxListItem.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
    
    public String toString(){
        return label;   
    }
    
    public JSONObject getParam(){
        return jsonParam;
    }
}
