/*
 * Table row action labelled "Remover" that asks for confirmation, deletes the printer whose id is
 * in column 0 of the row being edited, and reloads the table from the service. A failed deletion
 * or any other exception is shown in an error dialog with the exception's message.
 */
package components;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import service.ServiceImpressoraNew;

class RemoveImpressoraAction extends AbstractAction {
    
    private final JTable table;

    public RemoveImpressoraAction(JTable table) {
        super("Remover");
        this.table = table;
    }
    
    public void actionPerformed(ActionEvent e) {
        
        try{
            ServiceImpressoraNew serviceImpressoraNew = new ServiceImpressoraNew();

            // The row lookup matches the edit and print actions; outside cell editing the editing
            // row is -1 and names no row.
            int row = table.convertRowIndexToModel(table.getEditingRow());
            String id_impressora = table.getModel().getValueAt(row, 0).toString();

            int dialogResult = JOptionPane.showConfirmDialog (null, "Tem certeza que deseja remover a impressora de ID " + id_impressora + "?", "Remover Impressora", JOptionPane.YES_NO_OPTION);
            // Choosing No or closing the dialog leaves the printer and the table untouched.
            if(dialogResult == JOptionPane.YES_OPTION){

                Boolean removida = serviceImpressoraNew.excluir(id_impressora);
                // The list is reloaded before the result is checked, so the table shows the stored
                // state even when deletion fails.
                serviceImpressoraNew.carregar_lista_impressora(table, (DefaultTableModel)table.getModel());
                if (!removida) {
                    // Throwing here sends the failure message to the same dialog as unexpected
                    // errors; unlike the other actions, nothing is logged.
                    throw new Exception("Não foi possível remover a impressora de ID " + id_impressora);
                }
            }
  
        } catch (Exception f) {
            JOptionPane.showMessageDialog(null, f.getMessage(), "Remover Impressora", JOptionPane.ERROR_MESSAGE);
        }

    }
    
}
