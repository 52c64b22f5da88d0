/*
 * Desktop bridge window. On start it prepares the config folder, applies the Windows startup mode,
 * and then either resumes a saved login or shows the login form. Once logged in, iniciar_sessao
 * replaces the content with five tabs and wires the shared services. The socket is built with the
 * token and both TEF services, each service gets the socket back, and only then does the socket
 * connect. A daemon thread runs the sync cycle and a one-second Swing timer polls the caller-id
 * device. Swing components are fields so the tab builders, session setup and handlers share them.
 */
package form;

import components.ComboItem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

import model.ConfigStone;

import service.ServiceApp;
import service.ServiceConfigStone;
import service.ServiceConfiguracoes;
import service.ServiceDadosSessao;
import service.ServiceGerenciadorTEF;
import service.ServiceIdentificador;
import service.ServiceImpressoraNew;
import service.ServiceLibSistema;
import service.ServiceLog;
import service.ServiceLogin;
import service.ServiceLogotipo;
import service.ServicePool;
import service.ServiceSystray;
import service.ServiceTefGetcard;
import service.ServiceTefStone;
import service.SocketIOv051;

/**
 * Janela principal: login, abas de configuracao e o inicio de todos os servicos da sessao.
 */
public class Main extends JFrame {

    /**
     * Static so services can read it; ServiceApp.atualizar_token replaces it whenever an API reply
     * carries newToken. It is empty until set.
     */
    public static String token = "";
    /**
     * Static so other classes reach the live socket; it stays null until iniciar_sessao builds it.
     */
    public static SocketIOv051 socketIOv051;

    /**
     * Created in iniciar_sessao and used by the sync thread and conectar_stone, which therefore
     * depend on the session having started.
     */
    ServiceTefStone serviceTefStone;
    ServiceTefGetcard serviceTefGetcard;
    /**
     * Created with the frame so aba_identificador can hand it labels and buttons before the
     * session code connects it.
     */
    final ServiceIdentificador serviceIdentificador = new ServiceIdentificador();

    // Login
    final JComboBox<String> cbProtocolo = new JComboBox<>(new String[]{"http://", "https://"});
    final JTextField txtUrl = new JTextField(20);
    final JTextField txtConta = new JTextField(20);
    final JTextField txtTipoCon = new JTextField(20);
    final JTextField txtUsuario = new JTextField(20);
    final JPasswordField txtSenha = new JPasswordField(20);
    final JButton btnEntrar = new JButton("Entrar");

    // Impressoras
    final DefaultTableModel modeloImpressoras = new DefaultTableModel(new Object[]{"ID", "Nome", "Tipo", "Porta", "Ultima Sincronia", "Acoes"}, 0) {
        // Only column 5, the action buttons, accepts edits, so clicks reach the button editor
        // while the data cells stay read-only.
        @Override
        public boolean isCellEditable(int row, int column) {
            return column == 5;
        }
    };
    final JTable tabelaImpressoras = new JTable(modeloImpressoras);
    final JButton btnAdicionar = new JButton("Adicionar");

    // Configuracoes
    final JComboBox<ComboItem> cbxIntervaloDiurno = new JComboBox<>();
    final JComboBox<ComboItem> cbxIntervaloMadrugada = new JComboBox<>();
    final JComboBox<ComboItem> cbxModoInicializacao = new JComboBox<>();
    final JComboBox<ComboItem> cbxModoStartup = new JComboBox<>();
    final JButton btnSalvarConfiguracoes = new JButton("Salvar");

    // Identificador de chamadas
    final JComboBox<ComboItem> cbxIdentificadorPortas = new JComboBox<>();
    final JButton btnIdentAtualizar = new JButton("Atualizar");
    final JButton btnIdentConectar = new JButton("CONECTAR");
    final JLabel lblIdentStatus = new JLabel();
    final JLabel lblIdentVersao = new JLabel();
    final JLabel lblIdentGancho = new JLabel();
    final JTextField txtLimiteAtendimento = new JTextField(10);
    /**
     * Items hold the values sim and nao; the session code compares against the literal sim to
     * decide auto-connect.
     */
    final JComboBox<ComboItem> cbxIdentConexaoAuto = simNao();
    final JButton btnSalvarIdentificador = new JButton("Salvar");

    // TEF Stone
    final JTextField txtUrlMicrotef = new JTextField(25);
    final JTextField txtStoneCode = new JTextField(25);
    final JTextField txtPinpadPortName = new JTextField(25);
    final JComboBox<ComboItem> cbxStoneConexaoAuto = simNao();
    final JButton btnSalvarStone = new JButton("Salvar");
    final JButton btnConectarStone = new JButton("Conectar");

    // Log
    final JTextArea txtLog = new JTextArea(20, 60);
    final JButton btnAtualizarLog = new JButton("Atualizar");

    public Main() {
        super("SystemBridge");
        // Closing the window hides it, and the process with its socket, timer and sync thread
        // keeps running.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
    }

    public static void main(String[] args) {
        // Startup, login and session setup all run on the event dispatch thread.
        EventQueue.invokeLater(() -> new Main().iniciar());
    }

    /**
     * Prepara config/, aplica o modo de inicializacao do Windows e entra com a sessao salva ou mostra
     * o login.
     */
    void iniciar() {
        try {
            // Must run first: it creates the config folders and any missing default data files
            // that the login and session services read.
            new ServiceApp().getDirConfig();
            ServiceConfiguracoes.windows_startup("");
            ServiceLogin serviceLogin = new ServiceLogin();
            // Short-circuit: the public-key login is tried only when the stored token check fails;
            // if both fail, the form is shown.
            if (serviceLogin.verificar_token() || serviceLogin.login_com_chave_publica()) {
                iniciar_sessao();
            } else {
                exibir_login();
            }
        } catch (Exception ex) {
            erro(ex);
        }
    }

    private void exibir_login() {
        JPanel campos = formulario();
        adicionar_campo(campos, "Protocolo", cbProtocolo);
        adicionar_campo(campos, "Endereço", txtUrl);
        adicionar_campo(campos, "Conta", txtConta);
        adicionar_campo(campos, "Tipo de conexão", txtTipoCon);
        adicionar_campo(campos, "Usuário", txtUsuario);
        adicionar_campo(campos, "Senha", txtSenha);
        campos.add(new JLabel());
        campos.add(btnEntrar);
        btnEntrar.addActionListener(e -> entrar());
        // Pressing Enter in any login field triggers the Entrar button.
        getRootPane().setDefaultButton(btnEntrar);
        setContentPane(campos);
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    void entrar() {
        try {
            Map<String, String> arrLogin = new HashMap<>();
            arrLogin.put("cbProtocolo", cbProtocolo.getSelectedItem().toString());
            arrLogin.put("url", txtUrl.getText());
            arrLogin.put("conta", txtConta.getText());
            arrLogin.put("tipo_con", txtTipoCon.getText());
            arrLogin.put("usuario", txtUsuario.getText());
            // getPassword returns a char array, which is turned into a String for the map.
            arrLogin.put("senha", new String(txtSenha.getPassword()));
            ServiceLogin serviceLogin = new ServiceLogin();
            serviceLogin.login(arrLogin);
            // Reached only when login did not throw; any failure keeps the login form up and shows
            // the message.
            serviceLogin.gerar_login_publico();
            iniciar_sessao();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Login", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Monta a janela e inicia socket, TEF, identificador de chamadas e o ciclo de sincronia.
     */
    void iniciar_sessao() throws Exception {
        ServiceLibSistema serviceLibSistema = new ServiceLibSistema();
        // gerar_arquivo runs before the title and the settings tab read values from this same
        // service.
        serviceLibSistema.gerar_arquivo();
        setTitle(serviceLibSistema.get_titulo() + " " + serviceLibSistema.get_version());

        JPanel conteudo = new JPanel(new BorderLayout());
        // A logo failure is only logged, so the session still starts without the image.
        try {
            conteudo.add(new JLabel(new ServiceLogotipo().get_logotipo_icon()), BorderLayout.NORTH);
        } catch (Exception ex) {
            new ServiceLog().adicionar(ex.getMessage());
        }
        JTabbedPane abas = new JTabbedPane();
        // The tabs are built before the session values below are copied into their fields; the
        // identifier tab must exist before its saved port is selected.
        abas.addTab("Impressoras", aba_impressoras());
        abas.addTab("Configurações", aba_configuracoes(serviceLibSistema));
        abas.addTab("Identificador de Chamadas", aba_identificador());
        abas.addTab("TEF Stone", aba_tef_stone());
        abas.addTab("Log", aba_log());
        conteudo.add(abas, BorderLayout.CENTER);
        setContentPane(conteudo);
        pack();
        setLocationRelativeTo(null);

        ServiceSystray serviceSystray = new ServiceSystray();
        // The tray receives this frame and the final title, so it starts after setTitle.
        serviceSystray.setMainForm(this);
        serviceSystray.setAppTitle(getTitle());
        serviceSystray.iniciar();

        serviceTefStone = new ServiceTefStone();
        serviceTefGetcard = new ServiceTefGetcard();
        ServiceDadosSessao serviceDadosSessao = new ServiceDadosSessao();
        // The socket and the TEF services refer to each other: the socket is built holding both
        // services, each service is then given the socket, and conectar runs only after both links
        // exist.
        socketIOv051 = new SocketIOv051()
                .set_token(token)
                .set_id_config_systembridge(serviceDadosSessao.get_app_id())
                .setServiceTefStone(serviceTefStone)
                .setServiceTefGetcard(serviceTefGetcard);
        serviceTefStone.setSocketIO(socketIOv051);
        serviceTefGetcard.setSocketIO(socketIOv051);
        socketIOv051.conectar();

        ServiceImpressoraNew serviceImpressoraNew = new ServiceImpressoraNew();
        // The service keeps the table and model so it can refresh rows later; the list is loaded
        // once, then relacionar_from_api runs.
        serviceImpressoraNew.setJTableImpressora(tabelaImpressoras);
        serviceImpressoraNew.setJDefaultTableModelImpressora(modeloImpressoras);
        serviceImpressoraNew.carregar_lista_impressora(tabelaImpressoras, modeloImpressoras);
        serviceImpressoraNew.relacionar_from_api();

        ConfigStone configStone = new ServiceConfigStone().exibir();
        // The Stone fields are filled before conectar_stone, which reads the URL, code and port
        // back from these text fields.
        txtUrlMicrotef.setText(configStone.getUrlMicrotef());
        txtStoneCode.setText(configStone.getStoneCode());
        txtPinpadPortName.setText(configStone.getPinpadPortName());
        new ComboItem().setSelectedItem(cbxStoneConexaoAuto, configStone.getConexaoAuto());
        if ("sim".equals(configStone.getConexaoAuto())) {
            conectar_stone();
        }

        // Element 2 of the session array must hold a dados-icbox object with a string
        // limite-atendimento; otherwise the exception stops the rest of the session start,
        // including the sync thread.
        txtLimiteAtendimento.setText(serviceDadosSessao.exibir().getJSONObject(2).getJSONObject("dados-icbox").getString("limite-atendimento"));
        new ComboItem().setSelectedItem(cbxIdentConexaoAuto, serviceDadosSessao.get_icbox_conexao_auto());
        // The port combo was filled by aba_identificador, so the saved port can match an existing
        // entry.
        new ComboItem().setSelectedItem(cbxIdentificadorPortas, serviceDadosSessao.get_icbox_porta());
        if ("sim".equals(serviceDadosSessao.get_icbox_conexao_auto())) {
            serviceIdentificador.conectar_desconectar();
        }

        new ServiceGerenciadorTEF().verificar_retorno_transacao_tef_pendente();

        // Daemon, so the sync thread never keeps the JVM alive on exit.
        Thread ciclo = new Thread(this::ciclo_sincronia, "ciclo-sincronia");
        ciclo.setDaemon(true);
        ciclo.start();
        // The Swing Timer fires on the event thread, so check_status can update the identifier
        // labels directly.
        new Timer(1000, e -> serviceIdentificador.check_status()).start();

        // The window is shown only when the saved start mode is 1; otherwise only the tray is
        // visible.
        setVisible("1".equals(serviceDadosSessao.get_modo_inicializacao()));
    }

    /**
     * Ciclo em segundo plano: transacao GetCard corrente, estado do gerenciador padrao e o pool com a
     * retaguarda, repetido no intervalo da hora.
     */
    void ciclo_sincronia() {
        ServiceGerenciadorTEF serviceGerenciadorTEF = new ServiceGerenciadorTEF();
        ServicePool servicePool = new ServicePool().setServiceTefStone(serviceTefStone).setServiceTefGetcard(serviceTefGetcard);
        // Each pass runs the TEF checks and the pool in order, then sleeps for the configured
        // interval.
        while (true) {
            try {
                serviceGerenciadorTEF.verificar_transacao_corrente();
                serviceTefGetcard.verificar_status_gerenciador_padrao();
                serviceGerenciadorTEF.verificar_status_gp();
                servicePool.run();
                // The interval is read on every pass and taken in seconds, so a saved change
                // applies at the next wait; for example, 60 gives a sleep of 60000 ms.
                Thread.sleep(new ServiceConfiguracoes().get_intervalo_sincronia() * 1000L);
            } catch (InterruptedException ex) {
                return;
            } catch (Exception ex) {
                new ServiceLog().adicionar(ex.getMessage());
            }
        }
    }

    private JComponent aba_impressoras() {
        tabelaImpressoras.setPreferredScrollableViewportSize(new Dimension(820, 300));
        // Column 5 is widened so the three action buttons fit side by side.
        tabelaImpressoras.getColumnModel().getColumn(5).setPreferredWidth(270);
        JPanel painel = new JPanel(new BorderLayout());
        painel.add(new JScrollPane(tabelaImpressoras), BorderLayout.CENTER);
        JPanel botoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        botoes.add(btnAdicionar);
        painel.add(botoes, BorderLayout.SOUTH);
        // Each click opens a new form with no id, so it adds a printer and reloads this same table
        // and model after saving.
        btnAdicionar.addActionListener(e -> {
            DadosImpressora frmDadosImpressora = new DadosImpressora();
            frmDadosImpressora.inicializar(tabelaImpressoras, modeloImpressoras);
            frmDadosImpressora.setLocationRelativeTo(null);
            frmDadosImpressora.setVisible(true);
        });
        return painel;
    }

    private JComponent aba_configuracoes(ServiceLibSistema serviceLibSistema) throws Exception {
        ServiceDadosSessao serviceDadosSessao = new ServiceDadosSessao();
        // Both interval combos are filled from the same list. preencher appends, so this builder
        // must run only once per session.
        DadosImpressora.preencher(cbxIntervaloDiurno, serviceLibSistema.listar_intervalos_sincronia());
        DadosImpressora.preencher(cbxIntervaloMadrugada, serviceLibSistema.listar_intervalos_sincronia());
        DadosImpressora.preencher(cbxModoInicializacao, serviceLibSistema.listar_modo_inicializacao());
        DadosImpressora.preencher(cbxModoStartup, serviceLibSistema.listar_modo_startup());
        // The saved values are selected only after the combos are filled.
        new ComboItem().setSelectedItem(cbxIntervaloDiurno, serviceDadosSessao.get_intervalo_diurno());
        new ComboItem().setSelectedItem(cbxIntervaloMadrugada, serviceDadosSessao.get_intervalo_madrugada());
        new ComboItem().setSelectedItem(cbxModoInicializacao, serviceDadosSessao.get_modo_inicializacao());
        new ComboItem().setSelectedItem(cbxModoStartup, serviceDadosSessao.get_modo_startup());

        JPanel campos = formulario();
        adicionar_campo(campos, "Intervalo de 06h às 24h", cbxIntervaloDiurno);
        adicionar_campo(campos, "Intervalo de 24h às 06h", cbxIntervaloMadrugada);
        adicionar_campo(campos, "Inicialização", cbxModoInicializacao);
        adicionar_campo(campos, "Iniciar com o Windows", cbxModoStartup);
        campos.add(new JLabel());
        campos.add(btnSalvarConfiguracoes);
        // The saved values are the item ids, not the labels; valor gives an empty string for an
        // empty combo.
        btnSalvarConfiguracoes.addActionListener(e -> salvar(() -> {
            Map<String, String> arrConfiguracoes = new HashMap<>();
            arrConfiguracoes.put("intervalo-diurno", valor(cbxIntervaloDiurno));
            arrConfiguracoes.put("intervalo-madrugada", valor(cbxIntervaloMadrugada));
            arrConfiguracoes.put("modo-inicializacao", valor(cbxModoInicializacao));
            arrConfiguracoes.put("modo-startup", valor(cbxModoStartup));
            new ServiceConfiguracoes().editar(arrConfiguracoes);
        }));
        return topo(campos);
    }

    private JComponent aba_identificador() {
        // The service gets these labels and buttons so check_status and conectar_desconectar can
        // update them.
        serviceIdentificador.setJLabelIdentStatus(lblIdentStatus);
        serviceIdentificador.setJLabelIdentVersao(lblIdentVersao);
        serviceIdentificador.setJLabelIdentGancho(lblIdentGancho);
        serviceIdentificador.setCbxIdentificadorPortas(cbxIdentificadorPortas);
        serviceIdentificador.setBtnIdentConectar(btnIdentConectar);
        serviceIdentificador.setBtnIdentAtualizar(btnIdentAtualizar);
        // The ports are listed here so iniciar_sessao can later select the saved one.
        listar_portas();

        JPanel campos = formulario();
        adicionar_campo(campos, "Porta", cbxIdentificadorPortas);
        campos.add(btnIdentAtualizar);
        campos.add(btnIdentConectar);
        adicionar_campo(campos, "Status", lblIdentStatus);
        adicionar_campo(campos, "Versão", lblIdentVersao);
        adicionar_campo(campos, "Gancho", lblIdentGancho);
        adicionar_campo(campos, "Limite de atendimento", txtLimiteAtendimento);
        adicionar_campo(campos, "Conectar ao iniciar", cbxIdentConexaoAuto);
        campos.add(new JLabel());
        campos.add(btnSalvarIdentificador);
        btnIdentAtualizar.addActionListener(e -> listar_portas());
        btnIdentConectar.addActionListener(e -> serviceIdentificador.conectar_desconectar());
        btnSalvarIdentificador.addActionListener(e -> salvar(() -> {
            Map<String, String> arrConfiguracoes = new HashMap<>();
            arrConfiguracoes.put("limite-atendimento", txtLimiteAtendimento.getText());
            arrConfiguracoes.put("conexao-auto", valor(cbxIdentConexaoAuto));
            arrConfiguracoes.put("porta", valor(cbxIdentificadorPortas));
            new ServiceConfiguracoes().editar_identificador_chamadas(arrConfiguracoes);
        }));
        return topo(campos);
    }

    private void listar_portas() {
        // The combo is cleared first so Atualizar replaces the list instead of appending. Each
        // port becomes an item with the same value and label.
        cbxIdentificadorPortas.removeAllItems();
        for (Object porta : serviceIdentificador.listar_portas()) {
            cbxIdentificadorPortas.addItem(new ComboItem().put(porta.toString(), porta.toString()));
        }
    }

    private JComponent aba_tef_stone() {
        JPanel campos = formulario();
        adicionar_campo(campos, "URL do Microtef", txtUrlMicrotef);
        adicionar_campo(campos, "StoneCode", txtStoneCode);
        adicionar_campo(campos, "Porta do pinpad", txtPinpadPortName);
        adicionar_campo(campos, "Conectar ao iniciar", cbxStoneConexaoAuto);
        campos.add(btnSalvarStone);
        campos.add(btnConectarStone);
        // This only stores the fields; connecting is done separately by conectar_stone.
        btnSalvarStone.addActionListener(e -> salvar(() -> new ServiceConfigStone().editar(new ConfigStone()
                .setUrlMicrotef(txtUrlMicrotef.getText())
                .setStoneCode(txtStoneCode.getText())
                .setPinpadPortName(txtPinpadPortName.getText())
                .setConexaoAuto(valor(cbxStoneConexaoAuto)))));
        btnConectarStone.addActionListener(e -> conectar_stone());
        return topo(campos);
    }

    /**
     * Conecta ou desconecta o pinpad pelo Microtef e informa o novo estado ao socket.
     */
    void conectar_stone() {
        try {
            // The service is configured from the current field text, so unsaved edits apply to
            // this connection attempt.
            serviceTefStone.setUrlMicrotef(txtUrlMicrotef.getText())
                    .setStoneCode(txtStoneCode.getText())
                    .setCOMPort(txtPinpadPortName.getText())
                    .setLanguage("pt-BR");
            serviceTefStone.conectar_desconectar();
        } catch (Exception ex) {
            // Errors are shown, but the connection state below is still refreshed.
            erro(ex);
        }
        // The connection counts as up when the authorizer holds a sale affiliation key; the socket
        // status and button text both follow that result.
        boolean conectado = serviceTefStone.getCardPaymentAuthorizer().getSaleAffiliationKey() != null;
        serviceTefStone.setStatusConexao(conectado);
        btnConectarStone.setText(conectado ? "Desconectar" : "Conectar");
    }

    private JComponent aba_log() {
        txtLog.setEditable(false);
        JPanel painel = new JPanel(new BorderLayout());
        painel.add(new JScrollPane(txtLog), BorderLayout.CENTER);
        JPanel botoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        botoes.add(btnAtualizarLog);
        painel.add(botoes, BorderLayout.SOUTH);
        btnAtualizarLog.addActionListener(e -> new ServiceLog().listar(txtLog));
        // The log is read once when the tab is built; after that it changes only when Atualizar is
        // pressed.
        new ServiceLog().listar(txtLog);
        return painel;
    }

    /**
     * Like Runnable but allowed to throw, so every tab's save logic can share one handler.
     */
    private interface Gravacao {
        void gravar() throws Exception;
    }

    /**
     * Grava as configuracoes de uma aba e confirma, ou mostra o erro.
     */
    private void salvar(Gravacao gravacao) {
        try {
            gravacao.gravar();
            // The confirmation appears only when gravar completes without throwing.
            JOptionPane.showMessageDialog(this, "Configurações salvas.");
        } catch (Exception ex) {
            erro(ex);
        }
    }

    private static JComboBox<ComboItem> simNao() {
        JComboBox<ComboItem> combo = new JComboBox<>();
        combo.addItem(new ComboItem().put("sim", "Sim"));
        combo.addItem(new ComboItem().put("nao", "Não"));
        return combo;
    }

    /**
     * Returns the selected item's id, or an empty string when nothing is selected, such as an
     * empty port list.
     */
    private static String valor(JComboBox<ComboItem> combo) {
        ComboItem item = (ComboItem) combo.getSelectedItem();
        return item == null ? "" : item.getValue();
    }

    private static JPanel formulario() {
        // Two columns, label then field, with a new row for each pair added.
        JPanel campos = new JPanel(new GridLayout(0, 2, 6, 6));
        campos.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        return campos;
    }

    private static JComponent topo(JComponent campos) {
        JPanel painel = new JPanel(new BorderLayout());
        // NORTH keeps the form at its natural height at the top of the tab instead of stretching
        // it.
        painel.add(campos, BorderLayout.NORTH);
        return painel;
    }

    private static void adicionar_campo(JPanel campos, String rotulo, JComponent campo) {
        campos.add(new JLabel(rotulo));
        campos.add(campo);
    }

    /**
     * Errors are written to the Java logger and the application log, then shown; exceptions
     * without a message show an empty dialog text.
     */
    private void erro(Exception ex) {
        Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
        new ServiceLog().adicionar(ex.getMessage());
        JOptionPane.showMessageDialog(this, ex.getMessage(), "SystemBridge", JOptionPane.ERROR_MESSAGE);
    }
}
