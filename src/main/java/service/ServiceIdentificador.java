/*
 * Drives an IcBox caller-ID device on a serial port for a Swing panel. The panel first hands over
 * its labels, port combo and buttons through the setters, since conectar_desconectar and
 * check_status use them directly. conectar_desconectar toggles the port. check_status, called
 * after each toggle and usable as a poll, reads any waiting call record through EventoAvisoOnline
 * and refreshes the widgets. A complete 47-byte record becomes jsonChamada and is posted to the
 * icbox API endpoint by registrarChamada.
 */
package service;

import components.ComboItem;

import icbox.IcBox;

import java.awt.Color;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.json.JSONObject;

public class ServiceIdentificador {

    private IcBox icBox;
    /**
     * True only after openCOMPort succeeds and checkConnectionStatus confirms it; check_status
     * sets it back to false when the device stops answering.
     */
    private Boolean isConnected;
    private String versao;
    private Boolean isOnHook;
    private String status;
    private JLabel jLblIdentVersao;
    private JLabel jLblIdentGancho;
    private JLabel jLblIdentStatus;
    private JComboBox cbxIdentificadorPortas;
    private JButton btnIdentConectar;
    private JButton btnIdentAtualizar;
    private Color color_conectado;
    private Color color_desconectado;
    /**
     * The latest call record. setJsonChamada can also replace it, and it gains an id key after a
     * successful registrarChamada.
     */
    private JSONObject jsonChamada;

    public ServiceIdentificador() {
        this.isConnected = false;
        this.color_conectado = Color.decode("#2e7d32");
        this.color_desconectado = Color.decode("#bf360c");
        this.icBox = new IcBox();
        this.jsonChamada = new JSONObject();
    }

    public void setJLabelIdentVersao(JLabel JLabelIdentVersao) {
        this.jLblIdentVersao = JLabelIdentVersao;
    }

    public void setJLabelIdentGancho(JLabel JLabelIdentGancho) {
        this.jLblIdentGancho = JLabelIdentGancho;
    }

    public void setJLabelIdentStatus(JLabel JLabelIdentStatus) {
        this.jLblIdentStatus = JLabelIdentStatus;
    }

    public void setCbxIdentificadorPortas(JComboBox cbxIdentificadorPortas) {
        this.cbxIdentificadorPortas = cbxIdentificadorPortas;
    }

    public void setBtnIdentConectar(JButton btnIdentConectar) {
        this.btnIdentConectar = btnIdentConectar;
    }

    public void setBtnIdentAtualizar(JButton btnIdentAtualizar) {
        this.btnIdentAtualizar = btnIdentAtualizar;
    }

    public Vector listar_portas() {
        Vector lista = this.icBox.getPortList();
        return lista;
    }

    /**
     * When connected, closes the port. Otherwise it opens the selected port and keeps it only if
     * checkConnectionStatus confirms, closing it again and showing an error if not. A null
     * selection or an empty port value only refreshes the status.
     */
    public void conectar_desconectar() {
        try {
            if (this.isConnected) {
                this.icBox.closeCOMPort();
                this.isConnected = false;
            } else {
                ComboItem porta = (ComboItem) this.cbxIdentificadorPortas.getSelectedItem();
                if (porta != null && !porta.getValue().equals("")) {
                    this.jLblIdentStatus.setText("Conectando...");
                    this.icBox.openCOMPort(porta.getValue());
                    if (this.icBox.checkConnectionStatus()) {
                        this.isConnected = true;
                    } else {
                        this.icBox.closeCOMPort();
                    }
                    if (!this.isConnected) {
                        JOptionPane.showMessageDialog(null, "Não foi possível conectar na porta " + porta, "SystemBridge", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
            // Runs after either branch so the labels and buttons match the new isConnected value.
            check_status();
        } catch (Exception ex) {
            // When opening the port throws, only this dialog appears; isConnected keeps its old
            // value and check_status is not run.
            JOptionPane.showMessageDialog(null, "Ocorreu um erro ao abrir a porta de comunicação.", "SystemBridge", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Checks the IC Box connection, reads any pending call event and
     * updates the status labels and buttons.
     */
    public Boolean check_status() {
        try {
            if (this.isConnected) {
                // The call buffer is read before the connection check, so a record waiting there
                // is handled on every poll.
                this.EventoAvisoOnline();
                if (this.icBox.checkConnectionStatus()) {
                    this.status = "CONECTADO";
                    this.jLblIdentStatus.setForeground(this.color_conectado);
                    this.versao = this.icBox.getVersionInfo();
                    this.isOnHook = this.icBox.getOnHook();
                    this.btnIdentConectar.setText("DESCONECTAR");
                    this.cbxIdentificadorPortas.setEnabled(false);
                    this.btnIdentAtualizar.setEnabled(false);
                } else {
                    // The device dropped: the port is closed and the labels below show it.
                    this.icBox.closeCOMPort();
                    this.isConnected = false;
                }
            }
            // Also covers a drop detected just above, resetting the widgets so another port can be
            // chosen.
            if (!this.isConnected) {
                this.status = "DESCONECTADO";
                this.jLblIdentStatus.setForeground(this.color_desconectado);
                this.isConnected = false;
                this.versao = "N/A";
                this.isOnHook = false;
                this.btnIdentConectar.setText("CONECTAR");
                this.cbxIdentificadorPortas.setEnabled(true);
                this.btnIdentAtualizar.setEnabled(true);
            }
            this.jLblIdentStatus.setText(status);
            this.jLblIdentVersao.setText(versao);
            this.jLblIdentGancho.setText((this.isOnHook ? "No Gancho" : "Fora do Gancho"));

        } catch (Exception ex) {

            try {
                new ServiceLog().adicionar(ex.getMessage());
            } catch (Exception ex1) {
                Logger.getLogger(ServiceIdentificador.class.getName()).log(Level.SEVERE, null, ex1);
            }
        } finally {
            // Returning from finally makes the method report isConnected even when an exception
            // was caught and logged.
            return this.isConnected;
        }
    }

    /**
     * Reads a 47-byte call record from the IC Box buffer and registers the call.
     */
    public void EventoAvisoOnline() throws Exception {
        ServiceDadosSessao serviceDadosSessao = new ServiceDadosSessao();
        String retorno = "";
        if (this.isConnected) {
            byte[] ret = this.icBox.getBufferByte(47, 100);
            retorno = new String(ret);
            // Only an exact 47-character read is handled; any other length leaves the buffer
            // uncleared for a later poll.
            if (retorno.length() == 47) {
                String Numero,
                 NumeroDDD,
                 Tipo,
                 Data,
                 TipoInformacao;
                this.icBox.clearBuffer();
                // Layout by offset: number 0 to 22 trimmed, type at 22 ('E' incoming, 'S'
                // outgoing), info type at 38. NumeroDDD takes up to 11 characters from index 1.
                Numero = retorno.substring(0, 22).trim();
                // For example, Numero "011987654321" (12 characters) gives indices 1 to 12, which
                // is "11987654321". An empty Numero gives substring(0, 0), which is an empty
                // string.
                NumeroDDD = Numero.substring(Math.min(1, Numero.length()), Math.min(12, Numero.length()));
                Tipo = retorno.substring(22, 23);
                Data = retorno.substring(23, 26);
                TipoInformacao = retorno.substring(38, 39);
                // Each call starts a fresh jsonChamada, so no id or tipo of an earlier call is sent.
                this.jsonChamada = new JSONObject();
                this.jsonChamada.put("id_config_systembridge", serviceDadosSessao.get_app_id());

                // A Tipo other than E or S leaves the tipo key out of the record.
                if (Tipo.equals("E")) {
                    this.jsonChamada.put("tipo", "ENTRADA");
                } else if (Tipo.equals("S")) {
                    this.jsonChamada.put("tipo", "SAIDA");
                }
                this.jsonChamada.put("numero", NumeroDDD);
                this.jsonChamada.put("tipo_info", TipoInformacao);
                
                registrarChamada();
            }
            
        }
    }

    /**
     * Returns this so a caller can chain registrarChamada, for example
     * setJsonChamada(json).registrarChamada().
     */
    public ServiceIdentificador setJsonChamada(JSONObject json) {
        this.jsonChamada = json;
        return this;
    }
    
    /**
     * Posts jsonChamada as a form to the icbox endpoint. When the JSON reply has status_code 1,
     * the id inside arr_dados is stored back into jsonChamada. Any error, including a reply that
     * is not JSON, leaves jsonChamada unchanged and is not reported.
     */
    public void registrarChamada() {
        try {
            ServiceAPI serviceApi = new ServiceAPI();
            String retorno = serviceApi.postForm("icbox", jsonChamada);
            JSONObject jsonRetorno = new JSONObject(retorno);
            Integer status_code = jsonRetorno.getInt("status_code");
            if(status_code.equals(1)){
                Integer id_chamada = jsonRetorno.getJSONObject("arr_dados").getInt("id");
                this.jsonChamada.put("id", id_chamada);    
            }
        } catch (Exception ex) {
            
        }
        
    }
}
