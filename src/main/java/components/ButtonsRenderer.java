/*
 * Paints the printer table's action cell as one shared panel of three buttons, returned for every
 * row; only its background changes, following selection.
 */
package components;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Desenha a celula "Acoes" da tabela de impressoras com os botoes Editar, Imprimir e Remover.
 */
public class ButtonsRenderer implements TableCellRenderer {

    /**
     * ButtonsEditor labels its buttons by index from this array, so the order must match its
     * actions: edit, print, remove.
     */
    static final String[] ACOES = {"Editar", "Imprimir", "Remover"};

    private final JPanel painel = new JPanel(new GridLayout(1, 3, 2, 0));

    public ButtonsRenderer() {
        for (String acao : ACOES) {
            painel.add(new JButton(acao));
        }
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        painel.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        return painel;
    }
}
