/*
 * Table row action labelled "Editar" that reads the printer id from column 0 of the row being
 * edited and opens a DadosImpressora window for it, centred on screen. The window is handed the
 * table and its model. Any failure is logged and reported in an error dialog.
 */
package components;

import form.DadosImpressora;

import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

class EditImpressoraAction extends AbstractAction {

    private final JTable table;

    public EditImpressoraAction(JTable table) {
        super("Editar");
        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        try{
            // getEditingRow gives the row whose cell editor fired this action, and it is mapped
            // from view to model order so that sorting cannot pick the wrong printer; outside
            // editing it is -1, which names no row.
            int row = table.convertRowIndexToModel(table.getEditingRow());
            String id_impressora = table.getModel().getValueAt(row, 0).toString();

            DadosImpressora frmDadosImpressora = new DadosImpressora();
            frmDadosImpressora.setIdImpressora(id_impressora);
            // The model is cast to DefaultTableModel, so any other model type throws
            // ClassCastException, which the catch below reports.
            frmDadosImpressora.inicializar(table, (DefaultTableModel)table.getModel());
        
            frmDadosImpressora.setLocationRelativeTo(null);
            frmDadosImpressora.setVisible(true);
            
        } catch( Exception f ){
            Logger.getLogger(EditImpressoraAction.class.getName()).log(Level.SEVERE, null, f);
            JOptionPane.showMessageDialog(null, "Ocorreu um erro ao abrir a impressora.\n" + f.getMessage(), "Editar Impressora", JOptionPane.ERROR_MESSAGE);
        }
    }

}
