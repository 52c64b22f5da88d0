/*
 * Keeps the signed-in account's printer list in a local JSON file that holds the lists of every
 * account, and sends print jobs to those printers. listar reads the whole file into
 * dadosImpressoras and points arr_impressora at this account's list. Adding, removing or replacing
 * in arr_impressora therefore changes the map that atualizar_arquivo writes back, and
 * gerar_arquivo then saves it and notifies ServiceRedis. exibir, excluir, editar and
 * proc_retorno_retaguarda reread the file through listar first. adicionar and editar post to the
 * config-impressora API before touching the file, and relacionar_from_api deletes local printers
 * that the API no longer lists.
 */
package service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import components.ButtonsEditor;
import components.ButtonsRenderer;

import form.Main;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import model.DadosImpressoras;
import model.DadosSessaoConta;
import model.ImpressoraItem;
import model.Impressoras;
import model.api.ApiImpressoraRequest;
import model.api.ApiImpressoraResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qz.PrintFunctionSB;

public class ServiceImpressoraNew {

    /**
     * Path of the JSON file that listar reads and gerar_arquivo overwrites; it holds one entry per
     * account key.
     */
    private String filename = new ServiceApp().getPathImpressoras();
    /**
     * Map key for this account's printers, built as conta@url: conta A with url B gives the key
     * A@B.
     */
    protected String conta_dominio;
    protected String str_dados_impressoras;
    /**
     * Whole file as last parsed by listar; it is null after a failed read, which makes
     * atualizar_arquivo refuse to write.
     */
    protected DadosImpressoras dadosImpressoras;
    /**
     * Printer drivers, each replaced by a new instance for every job in proc_retorno_retaguarda.
     */
    public ServiceBematech4200TH serviceBematech4200TH;
    public ServiceDarumaDR700 serviceDarumaDR700;
    public ServiceEpson serviceEpson;

    /**
     * After a successful listar this is the same list object as the account's entry in
     * dadosImpressoras, so changes to it are what atualizar_arquivo saves.
     */
    protected List<ImpressoraItem> arr_impressora;
    /**
     * Set through the setters; relacionar_from_api redraws with this table and model after each
     * deletion.
     */
    private JTable JTableImpressora;
    private DefaultTableModel modelTabelaImpressora;

    public ServiceImpressoraNew() throws JSONException, FileNotFoundException {
        ServiceDadosSessao serviceDadosSessao = new ServiceDadosSessao();
        DadosSessaoConta dadosConta = serviceDadosSessao.get_dados_conta();
        conta_dominio = dadosConta.getConta() + "@" + dadosConta.getUrl();
        // Starts empty so that listar has a list to return even if the first read fails.
        arr_impressora = new ArrayList<>();
    }

    public List<ImpressoraItem> listar() throws JSONException, FileNotFoundException {
        try {
            Gson gson = new GsonBuilder().serializeNulls().create();
            ServiceJSON serviceJson = new ServiceJSON();

            str_dados_impressoras = serviceJson.get_from_file(this.filename);

            dadosImpressoras = gson.fromJson(str_dados_impressoras, DadosImpressoras.class);

            // An account with no entry yet gets an empty Impressoras in the map, so the first save
            // creates its section and leaves the other accounts' entries in place.
            if (dadosImpressoras.getDadosImpressoras().containsKey(this.conta_dominio) == false) {
                dadosImpressoras.getDadosImpressoras().put(this.conta_dominio, new Impressoras());
            }

            arr_impressora = dadosImpressoras.getDadosImpressoras().get(this.conta_dominio).getListImpressoraItem();

        } catch (Exception ex) {
            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
            // Nothing read is nothing to save: atualizar_arquivo refuses to write it.
            dadosImpressoras = null;
        } finally {
            // Because this return is in finally, listar never throws: on failure it returns
            // whatever arr_impressora held before, which is at first the empty list from the
            // constructor.
            return arr_impressora;
        }
    }

    public ImpressoraItem exibir(String id_impressora) throws JSONException, FileNotFoundException {
        
        // listar runs here and again in the loop, rereading the file each time; the item returned
        // comes from the second read, which is also the list left in arr_impressora, so excluir
        // and editar can find it there with indexOf.
        List<ImpressoraItem> arrImpressora = listar();

        // Not found gives an empty ImpressoraItem, not null; callers test its id for null or
        // empty.
        ImpressoraItem impressoraItemRetorno = new ImpressoraItem();

        // If the account's list is null there is nothing to search.
        if (arrImpressora == null) {
            return new ImpressoraItem();
        }

        for (ImpressoraItem impressora : listar()) {
            if (impressora.id.equals(id_impressora)) {
                impressoraItemRetorno = impressora;
                break;
            }
        }

        return impressoraItemRetorno;
    }

    public Boolean adicionar(ImpressoraItem form) {
        Boolean result = false;
        try {

            Gson gson = new GsonBuilder().serializeNulls().create();

            ApiImpressoraRequest apiImpressora = new ApiImpressoraRequest();

            ServiceAPI serviceApi = new ServiceAPI();

            apiImpressora.setImpressora(form);

            // The printer is created through the API first; the item stored locally is the one in
            // the response's arr_dados, not form.
            String retorno = serviceApi.postQueryString("config-impressora", gson.toJson(apiImpressora));

            JSONObject jsonAPI = new JSONObject(retorno);

            JSONObject jsonArrDados = jsonAPI.getJSONObject("arr_dados");

            ApiImpressoraResponse apiImpressoraResponse = gson.fromJson(jsonArrDados.toString(), ApiImpressoraResponse.class);

            //Aqui faz toda atualizacao no arquivo
            if (!adicionar_offline(apiImpressoraResponse.getImpressora())) {
                throw new Exception("Não foi possível gravar a impressora no arquivo local");
            }

            result = true;

        } catch (Exception e) {
            result = false;
            throw new Exception(e.getMessage());
        } finally {
            // Any failure in the request, the parse or the local save ends as false, because this
            // return replaces the exception thrown in catch.
            return (result);
        }
    }

    public Boolean adicionar_offline(ImpressoraItem form) {
        Boolean result = false;
        try {

            // listar refreshes dadosImpressoras and arr_impressora from the file, so the new item
            // joins the current content and is saved together with it.
            listar();

            arr_impressora.add(form);
            atualizar_arquivo();

            result = true;

        } catch (Exception e) {
            result = false;
            throw new Exception(e.getMessage());
        } finally {
            // As in adicionar, every failure, including a refused save, returns false instead of
            // throwing.
            return (result);
        }
    }

    public Boolean excluir(String id_impressora) {

        Boolean result = false;

        try {

            ImpressoraItem impressora;

            impressora = this.exibir(id_impressora);

            // The empty item from exibir means that no printer has that id.
            if (impressora.id == null || impressora.id.length() == 0) {
                throw new Exception("Não foi possível localizar a impressora para edição");
            }

            // The item came from the list that listar last left in arr_impressora, so indexOf
            // finds it there.
            int i = arr_impressora.indexOf(impressora);
            arr_impressora.remove(i);

            atualizar_arquivo();

            result = true;

        } catch (Exception e) {
            result = false;
            throw new Exception(e.getMessage());
        } finally {
            // Failures return false; the exception thrown in catch does not reach the caller.
            return (result);
        }
    }

    public Boolean editar(String id_impressora, ImpressoraItem form) throws Exception {

        Boolean result = false;
        ImpressoraItem impressora;

        try {

            Gson gson = new GsonBuilder().serializeNulls().create();

            ApiImpressoraRequest apiImpressora = new ApiImpressoraRequest();

            ServiceAPI serviceApi = new ServiceAPI();

            // The item's id is copied into id_config_impressora before posting to the same
            // endpoint that adicionar uses.
            form.id_config_impressora = form.id;

            apiImpressora.setImpressora(form);

            String retorno = serviceApi.postQueryString("config-impressora", gson.toJson(apiImpressora));

            JSONObject jsonAPI = new JSONObject(retorno);

            JSONObject jsonArrDados = jsonAPI.getJSONObject("arr_dados");

            ApiImpressoraResponse apiImpressoraResponse = gson.fromJson(jsonArrDados.toString(), ApiImpressoraResponse.class);

            // The local lookup runs only after the API call has succeeded; the local entry is then
            // replaced, at the same position, by the printer the API returned.
            impressora = this.exibir(id_impressora);

            if (impressora.id == null || impressora.id.length() == 0) {
                throw new Exception("Não foi possível localizar a impressora para edição");
            }

            int i = arr_impressora.indexOf(impressora);
            arr_impressora.set(i, apiImpressoraResponse.getImpressora());

            atualizar_arquivo();

            result = true;

        } catch (Exception e) {
            result = false;
            // There is no return in finally here, so the exception reaches the caller, keeping
            // only the original message.
            throw new Exception(e.getMessage());
        }
        return (result);
    }

    private void atualizar_arquivo() throws Exception {
        try {

            if (this.dadosImpressoras == null) {
                throw new Exception("Não foi possível ler o arquivo de impressoras");
            }

            Gson gson = new GsonBuilder().serializeNulls().create();

            // The whole dadosImpressoras map is written, so every account's printers are kept.
            String strDadosImpressoras = gson.toJson(this.dadosImpressoras);

            this.gerar_arquivo(strDadosImpressoras);

        } catch (Exception e) {
            // Rethrows with the message only, so the original exception type is dropped.
            throw new Exception(e.getMessage());
        }
    }

    private void gerar_arquivo(String strConteudo) throws UnsupportedEncodingException, FileNotFoundException, Exception {
        try {

            ServiceRedis serviceRedis = new ServiceRedis();
            // PrintWriter truncates the file, so the full serialized content must be passed on
            // every save.
            PrintWriter arquivo = new PrintWriter(this.filename, "UTF-8");
            arquivo.print(strConteudo);
            arquivo.close();
            // The printer list goes to the back office over the socket only after the file is
            // closed, so it carries the finished content.
            serviceRedis.enviar_systembridge_info();

        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    public void carregar_lista_impressora(JTable JTableImpressora, DefaultTableModel modelTabelaImpressora) throws Exception {
        try {

            //ZERAMOS OS REGISTROS
            modelTabelaImpressora.setRowCount(0);

            List<ImpressoraItem> arr_impressora = listar();

            if (arr_impressora != null) {

                if (arr_impressora.isEmpty() == false) {

                    for (ImpressoraItem impressora : arr_impressora) {
                        modelTabelaImpressora.addRow(new Object[]{
                            impressora.id,
                            impressora.nome,
                            impressora.tipo,
                            impressora.porta,
                            impressora.ultima_sincronia
                        });

                        // Column 5 is the sixth column, after the five data values added per row,
                        // and gets the button renderer and editor; this runs once per row and not
                        // at all when there are no printers.
                        TableColumn column = JTableImpressora.getColumnModel().getColumn(5);
                        column.setCellRenderer(new ButtonsRenderer());
                        column.setCellEditor(new ButtonsEditor(JTableImpressora));
                        JTableImpressora.setRowHeight(35);

                    }
                }
            }

            // The model is reattached and refreshed even when the list is empty, so the table then
            // shows no rows.
            JTableImpressora.setModel(modelTabelaImpressora);
            modelTabelaImpressora.fireTableDataChanged();

        } catch (JSONException e) {
            throw new Exception(e.getMessage());
        }
    }

    public void proc_retorno_retaguarda(JSONArray jsonArrayRetorno) throws JSONException, Exception {
        PrintFunctionSB printFunction = new PrintFunctionSB();

        // Each entry is one print job: id_config_impressora picks the local printer and
        // arrTrabalhosImpressao holds the library type, the model and the command.
        for (int i = 0; i < jsonArrayRetorno.length(); i++) {

            JSONObject jsonItem = jsonArrayRetorno.getJSONObject(i);
            JSONObject jsonArrTrabalhoImpressao = jsonItem.getJSONObject("arrTrabalhosImpressao");
            // The value is not kept, but getString throws if impressora_tipo is absent, which ends
            // this call before this job and any later ones are printed.
            jsonArrTrabalhoImpressao.getString("impressora_tipo");
            String impressora_id = jsonItem.getString("id_config_impressora");
            String id_lib_impressora_tipo = jsonArrTrabalhoImpressao.getString("id_lib_impressora_tipo");
            String id_modelo = jsonArrTrabalhoImpressao.getString("id_modelo");
            String modelo = jsonArrTrabalhoImpressao.getString("modelo");
            String comando = jsonArrTrabalhoImpressao.getString("comando");

            // exibir rereads the printer file for every job; an unknown id gives an item with a
            // null id, and the job is dropped in the else branch.
            ImpressoraItem impressoraItem = exibir(impressora_id);

            if (impressoraItem.id != null) {

                // Type 1 goes to the drivers chosen by id_modelo, and any other id_modelo is
                // ignored; types 2 to 4 go through PrintFunctionSB; other types are skipped.
                switch (id_lib_impressora_tipo) {
                    case "1":

                        switch (id_modelo) {
                            case "1": //BEMATECH

                                //A BEMA VEM NO JSON
                                JSONArray arr_comando = new JSONArray(comando);

                                serviceBematech4200TH = new ServiceBematech4200TH(impressoraItem.id);
                                try {
                                serviceBematech4200TH.imprimir(arr_comando);
                                } finally {
                                // FechaPorta runs even if imprimir throws; the exception still
                                // leaves the method.
                                serviceBematech4200TH.FechaPorta();
                                }
                                break;
                                
                            case "2": //DARUMA

                                serviceDarumaDR700 = new ServiceDarumaDR700(impressoraItem.id);
                                serviceDarumaDR700.imprimir(comando);
                                break;

                        }

                        break;

                    case "2":
                    case "3":
                    case "4":

                        // comando_tipo is read only for these types, so type 1 jobs need not carry
                        // it.
                        String comando_tipo = jsonArrTrabalhoImpressao.getString("comando_tipo");

                        //Inicializa instancia do output
                        printFunction.init();
                        try {

                        //Procura a impressora que trata a string de comando
                        printFunction.findPrinter(modelo.toLowerCase());

                        // An unknown comando_tipo appends and prints nothing, but stop in finally
                        // still runs.
                        switch (comando_tipo) {

                            case "PDF":
                                printFunction.appendPDF(comando);
                                // 8.27in by 11.69in is the A4 page size.
                                printFunction.setPaperSize("8.27in", "11.69in");
                                printFunction.setAutoSize(true);

                                //Envia comando
                                printFunction.printPS();
                                break;

                            case "RAW":
                                printFunction.append(comando);

                                //Envia comando
                                printFunction.print();
                                break;

                            case "HTML":
                                printFunction.appendHTML(comando);

                                //Envia comando
                                printFunction.printHTML();
                                break;

                            case "BASE64":
                                printFunction.append64(comando);

                                //Envia comando
                                printFunction.print();
                                break;

                        }

                        } finally {
                        //Fecha instancia e conexao com impressora
                        printFunction.stop();
                        }
                        break;

                }

            } else {
                System.out.println("Descartamos o comando de impressao para impressora: " + impressora_id);
            }

        }
    }    

    /**
     * Must be called before relacionar_from_api, which redraws the table through this field.
     */
    public void setJTableImpressora(JTable JTableImpressora) {
        this.JTableImpressora = JTableImpressora;
    }

    /**
     * Must also be set before relacionar_from_api, together with the table.
     */
    public void setJDefaultTableModelImpressora(DefaultTableModel modelTabelaImpressora) {
        this.modelTabelaImpressora = modelTabelaImpressora;
    }

    public void relacionar_from_api() {

        try {

            ServiceApiImpressora serviceApiImpressora = new ServiceApiImpressora();

            this.arr_impressora = listar();

            // With no local printers the API is not queried.
            if (!this.arr_impressora.isEmpty()) {

                JSONArray jsonArrAPI = serviceApiImpressora.listar();

                for (ImpressoraItem impressora : this.arr_impressora) {

                    String id_impressora_local = impressora.id;
                    Boolean excluir_impressora = true;                    

                    // An empty API list deletes nothing, so local printers survive a response with
                    // no entries.
                    if (jsonArrAPI.length() > 0) {

                        for (int z = 0; z < jsonArrAPI.length(); z++) {

                            // Ids are compared as text, so a numeric id from the API matches its
                            // string form.
                            String id_impressora_ret = jsonArrAPI.getJSONObject(z).get("id").toString();

                            if (id_impressora_local.equals(id_impressora_ret)) {
                                excluir_impressora = false;
                            }

                        }

                        if (excluir_impressora == true) {
                            // excluir reloads and saves the file, and the table is redrawn after
                            // each deletion.
                            this.excluir(id_impressora_local);
                            this.carregar_lista_impressora(this.JTableImpressora, this.modelTabelaImpressora);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, including a table or model that was never set, is logged and stops the
            // remaining comparisons.
            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
