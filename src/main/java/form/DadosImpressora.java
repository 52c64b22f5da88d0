/*
 * Form for one printer: a null id means add and a set id means edit. The caller sets the id first,
 * then calls inicializar, which fills the three combos from the system lists and, when editing,
 * loads the stored printer into the fields. Saving builds a printer item from the fields and calls
 * add or edit. It then reloads the caller's table through the table and model kept by inicializar,
 * and closes the form.
 */
package form;

import components.ComboItem;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import model.ImpressoraItem;

import org.json.JSONArray;

import service.ServiceImpressoraNew;
import service.ServiceLibSistema;
import service.ServiceLog;

/**
 * Formulario de uma impressora: sem id adiciona, com id edita.
 */
public class DadosImpressora extends JFrame {

    /**
     * Null when adding. It must be set before inicializar to load a printer, and salvar reads it
     * again to choose between adding and editing.
     */
    private String idImpressora;
    /**
     * Owned by the caller and kept only so salvar can reload that list after a successful save.
     */
    private JTable tabelaImpressora;
    private DefaultTableModel modeloTabelaImpressora;

    final JTextField txtNome = new JTextField(20);
    final JComboBox<ComboItem> cbxTipo = new JComboBox<>();
    final JComboBox<ComboItem> cbxModelo = new JComboBox<>();
    final JComboBox<ComboItem> cbxLarguraRolo = new JComboBox<>();
    final JTextField txtPorta = new JTextField(20);
    final JButton btnSalvar = new JButton("Salvar");

    public DadosImpressora() {
        super("Impressora");
        JPanel campos = new JPanel(new GridLayout(0, 2, 6, 6));
        campos.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        campos.add(new JLabel("Nome"));
        campos.add(txtNome);
        campos.add(new JLabel("Tipo"));
        campos.add(cbxTipo);
        campos.add(new JLabel("Modelo"));
        campos.add(cbxModelo);
        campos.add(new JLabel("Largura do rolo"));
        campos.add(cbxLarguraRolo);
        campos.add(new JLabel("Porta"));
        campos.add(txtPorta);
        JPanel botoes = new JPanel();
        botoes.add(btnSalvar);
        add(campos, BorderLayout.CENTER);
        add(botoes, BorderLayout.SOUTH);
        btnSalvar.addActionListener(e -> salvar());
        // Closing frees the frame instead of hiding it, so each add opens a fresh instance.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    public void setIdImpressora(String idImpressora) {
        this.idImpressora = idImpressora;
    }

    /**
     * Preenche as listas e, na edicao, os dados da impressora.
     */
    public void inicializar(JTable tabelaImpressora, DefaultTableModel modeloTabelaImpressora) {
        this.tabelaImpressora = tabelaImpressora;
        this.modeloTabelaImpressora = modeloTabelaImpressora;
        // Any failure while loading the lists or the printer is logged, and the form still packs
        // and opens, possibly with empty combos.
        try {
            ServiceLibSistema serviceLibSistema = new ServiceLibSistema();
            preencher(cbxTipo, serviceLibSistema.listar_tipos_impressora());
            preencher(cbxModelo, serviceLibSistema.listar_modelos_impressora());
            preencher(cbxLarguraRolo, serviceLibSistema.listar_largura_rolo());

            if (idImpressora != null) {
                ImpressoraItem impressora = new ServiceImpressoraNew().exibir(idImpressora);
                txtNome.setText(impressora.nome);
                txtPorta.setText(impressora.porta);
                // Runs after the combos are filled, so the stored ids have entries to match
                // against.
                new ComboItem().setSelectedItem(cbxTipo, impressora.id_lib_impressora_tipo);
                new ComboItem().setSelectedItem(cbxModelo, impressora.id_modelo);
                new ComboItem().setSelectedItem(cbxLarguraRolo, impressora.id_lib_impressora_largura_rolo);
            }
        } catch (Exception ex) {
            Logger.getLogger(DadosImpressora.class.getName()).log(Level.SEVERE, null, ex);
            new ServiceLog().adicionar(ex.getMessage());
        }
        pack();
    }

    /**
     * Each JSON element must hold string keys id and nome: id becomes the item value and nome its
     * label. Items are appended, never replaced, so filling the same combo twice duplicates
     * entries. Main also uses this for its settings combos.
     */
    static void preencher(JComboBox<ComboItem> combo, JSONArray itens) {
        for (int i = 0; i < itens.length(); i++) {
            combo.addItem(new ComboItem().put(itens.getJSONObject(i).getString("id"), itens.getJSONObject(i).getString("nome")));
        }
    }

    private void salvar() {
        try {
            ServiceImpressoraNew serviceImpressoraNew = new ServiceImpressoraNew();
            // An empty combo yields null here; the exception from the getValue call below goes to
            // the catch and is shown in the dialog.
            ComboItem tipo = (ComboItem) cbxTipo.getSelectedItem();
            ComboItem modelo = (ComboItem) cbxModelo.getSelectedItem();
            ComboItem largura = (ComboItem) cbxLarguraRolo.getSelectedItem();

            ImpressoraItem impressora = new ImpressoraItem();
            impressora.id = idImpressora;
            impressora.nome = txtNome.getText();
            impressora.porta = txtPorta.getText();
            // Both the id and the display label are stored, so the item carries what the table
            // shows as well as what the service keys on.
            impressora.id_lib_impressora_tipo = tipo.getValue();
            impressora.tipo = tipo.getLabel();
            impressora.id_modelo = modelo.getValue();
            impressora.modelo = modelo.getLabel();
            impressora.id_lib_impressora_largura_rolo = largura.getValue();
            impressora.largura_rolo = largura.getLabel();

            // Add or edit is chosen by the same id that inicializar used. Unboxing a null result
            // would throw and be reported like a failed save.
            Boolean salvo = (idImpressora == null) ? serviceImpressoraNew.adicionar(impressora) : serviceImpressoraNew.editar(idImpressora, impressora);
            if (!salvo) {
                throw new Exception("Não foi possível salvar a impressora.");
            }
            // The table is reloaded before dispose, so the new or edited row is visible once the
            // form closes.
            serviceImpressoraNew.carregar_lista_impressora(tabelaImpressora, modeloTabelaImpressora);
            dispose();
        } catch (Exception ex) {
            // On any failure the form stays open with its values, so the user can correct them and
            // save again.
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Impressora", JOptionPane.ERROR_MESSAGE);
        }
    }
}
