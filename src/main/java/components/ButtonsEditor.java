package components;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Editor da celula "Acoes": o botao clicado executa sua acao enquanto a celula esta em edicao (as
 * acoes leem table.getEditingRow()) e depois a edicao e cancelada, pois a linha pode ter saido.
 */
public class ButtonsEditor extends AbstractCellEditor implements TableCellEditor {

    /**
     * Same one-row, three-column grid as ButtonsRenderer, so the cell looks the same while it is
     * being edited.
     */
    private final JPanel painel = new JPanel(new GridLayout(1, 3, 2, 0));

    public ButtonsEditor(JTable table) {
        Action[] acoes = {new EditImpressoraAction(table), new PrintImpressoraAction(table), new RemoveImpressoraAction(table)};
        for (int i = 0; i < acoes.length; i++) {
            Action acao = acoes[i];
            // Labels come from ButtonsRenderer.ACOES by index, so this action array must keep the
            // same order: edit, print, remove.
            JButton botao = new JButton(ButtonsRenderer.ACOES[i]);
            botao.addActionListener(e -> {
                acao.actionPerformed(e);
                // Runs after the action, while getEditingRow() still pointed at the clicked row;
                // cancelling writes no value back to the model.
                cancelCellEditing();
            });
            painel.add(botao);
        }
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        painel.setBackground(table.getSelectionBackground());
        return painel;
    }

    @Override
    public Object getCellEditorValue() {
        // If the table stops editing instead of cancelling it, this empty string is what gets
        // written into the Acoes cell.
        return "";
    }
}
