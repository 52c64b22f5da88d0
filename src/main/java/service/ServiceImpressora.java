/*
 * Keeps a local list of configured printers in memory, mirrors it to a JSON file, syncs it with a
 * remote API, fills a Swing table from it, and sends incoming print jobs to the right printer
 * driver. Adding, editing and deleting call the API through the inherited postQueryString and
 * delete methods. The API reply, or offline data, then updates the in-memory JSONArray, and each
 * change rewrites the file as {"impressoras":[...]}. relacionar_from_api drops local printers the
 * API no longer returns. proc_retorno_retaguarda uses exibir against the same list to decide
 * whether each job is printed or discarded.
 */
package service;

import components.ButtonsEditor;
import components.ButtonsRenderer;

import form.Main;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qz.PrintFunctionSB;

public class ServiceImpressora extends ServiceAPI{
    
    /**
     * Resolved once, when the instance is built; every gerar_arquivo call overwrites this path.
     */
    private String filename = new ServiceApp().getPathImpressoras();
    private String strJsonImpressoras;
    /**
     * In-memory copy of the printer list, starting empty. Each entry is matched by its "id"
     * string, and each change to it is followed by a full rewrite of the file.
     */
    private JSONArray jsonArrayListaImpressora = new JSONArray();
    /**
     * Set only through setJTableImpressora; relacionar_from_api passes it to
     * carregar_lista_impressora when it reloads the table, so it must be set before a sync removes
     * anything.
     */
    private JTable JTableImpressora;
    private DefaultTableModel modelTabelaImpressora;
    
    /**
     * Hold the driver built for the most recent job of that model; a new instance is created for
     * each job.
     */
    public ServiceBematech4200TH serviceBematech4200TH;
    public ServiceDarumaDR700 serviceDarumaDR700;  
    public ServiceEpson serviceEpson;
    private SocketIOv051 socketIO;

    public ServiceImpressora() throws  JSONException, Exception{ 
    }
    
    public String getStrJsonImpressoras() {
        return strJsonImpressoras;
    }
    
    /**
     * Mutates the caller's map: a non-empty "id" is renamed to "id_config_impressora", so the API
     * sees the key it expects. A non-String value under any checked key fails the cast and is
     * rethrown as a plain Exception carrying only the message.
     */
    private void validar(Map arrImpressora) throws Exception{
        try{
            String id           = (String) (arrImpressora.containsKey("id") ? arrImpressora.get("id") : "");
            String modelo       = (String) (arrImpressora.containsKey("modelo") ? arrImpressora.get("modelo") : "");
            String nome         = (String) (arrImpressora.containsKey("nome") ? arrImpressora.get("nome") : "");
            String porta        = (String) (arrImpressora.containsKey("porta") ? arrImpressora.get("porta") : "");
            String rede         = (String) (arrImpressora.containsKey("rede") ? arrImpressora.get("rede") : "");
            String id_lib_impressora_largura_rolo = (String) (arrImpressora.containsKey("id_lib_impressora_largura_rolo") ? arrImpressora.get("id_lib_impressora_largura_rolo") : "");
            
            // An empty id (new printer) stays in the map under "id"; adicionar removes it
            // afterwards.
            if(!id.isEmpty()){
                arrImpressora.remove("id");
                arrImpressora.put("id_config_impressora" , id);
            }
                       
            // Name is checked before model, so a map missing both reports only the name message.
            if(nome.equals("")){
                throw new Exception("Por favor, informe o Nome da Impressora");
            }
            
            if(modelo.equals("")){
                throw new Exception("Por favor, informe o Modelo da Impressora");
            }
        }catch(Exception e){
            throw new Exception(e.getMessage());
        }
  
        
    }
    
    /**
     * Creates a printer: it validates, then posts under the "impressora" key, then merges the
     * API's returned record into the local list and file.
     */
    public void adicionar(Map arrImpressora) throws Exception{
        JSONObject jsonPost = new JSONObject();

        validar(arrImpressora);
        
        // After validar a non-empty id has already been renamed, so this removes only a leftover
        // empty "id". For example, {"id":"", "nome":"A", "modelo":"B"} is posted as {"nome":"A",
        // "modelo":"B"}.
        arrImpressora.remove("id");

        jsonPost.put("impressora" , arrImpressora);
       
        String retorno = this.postQueryString("config-impressora" , jsonPost);
             
        this.api_callback(retorno);
    }
    
    /**
     * Same path as adicionar, but the map keeps "id_config_impressora" from validar, so the API
     * receives the record to update.
     */
    public void editar(Map arrImpressora) throws Exception{
        
        JSONObject jsonPost = new JSONObject();

        validar(arrImpressora);

        jsonPost.put("impressora" , arrImpressora);
       
        String retorno = this.postQueryString("config-impressora" , jsonPost);
             
        this.api_callback(retorno);
    }
    
    /**
     * Linear search by "id". When nothing matches it returns an empty JSONObject rather than null,
     * so callers test has("id") to tell a miss from a hit.
     */
    public JSONObject exibir(String id) throws JSONException{
        for(int i = 0; i < jsonArrayListaImpressora.length(); i++){
            JSONObject jsonTemp = jsonArrayListaImpressora.getJSONObject(i);
           
            if(jsonTemp.has("id") && jsonTemp.getString("id").equals(id)){
                return jsonTemp;
            }
        }
        return new JSONObject();
    }
    
    /**
     * Same search as exibir, keyed on "id_modelo"; the first match wins if several printers share
     * a model.
     */
    public JSONObject exibir_modelo(String id_modelo) throws JSONException{
        for(int i = 0; i < jsonArrayListaImpressora.length(); i++){
            JSONObject jsonTemp = jsonArrayListaImpressora.getJSONObject(i);
            if(jsonTemp.has("id_modelo") && jsonTemp.getString("id_modelo").equals(id_modelo)){
                return jsonTemp;
            }
        }
        return new JSONObject();
    }
    
    /**
     * Returns the live array, not a copy, so changes by the caller reach this object's state.
     */
    public JSONArray listar()  throws JSONException{
        return jsonArrayListaImpressora;
    }
    
    /**
     * Stores a printer record without calling the API: any entry with the same id is removed, the
     * new record is appended at the end, and the file is rewritten.
     */
    public boolean adicionar_offline(JSONObject jsonDadosImpressora) throws Exception{
        try{
            for(int i = 0; i < jsonArrayListaImpressora.length(); i++){
                JSONObject jsonTemp = jsonArrayListaImpressora.getJSONObject(i);

                // Each entry must have a string "id", or getString throws and the whole call fails
                // with that message.
                if(jsonTemp.getString("id").equals(jsonDadosImpressora.getString("id"))){
                    jsonArrayListaImpressora.remove(i);
                }
            }
            
            jsonArrayListaImpressora.put(jsonDadosImpressora);
            System.out.println(jsonArrayListaImpressora.toString());
            this.gerar_arquivo(new JSONObject().put("impressoras" , jsonArrayListaImpressora).toString());
            return true;
            
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }
    
    /**
     * Expects a reply shaped like {"arr_dados":{"impressora":{...}}}; a missing key or bad JSON
     * throws and nothing is stored.
     */
    private boolean api_callback(String retorno) throws Exception{
        try {   
            JSONObject jsonAPI = new JSONObject(retorno);
            
            JSONObject jsonArrDados = jsonAPI.getJSONObject("arr_dados");
            
            
            JSONObject jsonDadosImpressora = jsonArrDados.getJSONObject("impressora");
            
            for(int i = 0; i < jsonArrayListaImpressora.length(); i++){
                JSONObject jsonTemp = jsonArrayListaImpressora.getJSONObject(i);

                // An existing entry is replaced by removing it and appending the new one, so an
                // edited printer moves to the end of the list and the file.
                if(jsonTemp.getString("id").equals(jsonDadosImpressora.getString("id"))){
                    jsonArrayListaImpressora.remove(i);
                    jsonArrayListaImpressora.put(jsonDadosImpressora);
                    this.gerar_arquivo(new JSONObject().put("impressoras" , jsonArrayListaImpressora).toString());
                    return true;
                }
            }
            
            // No local entry had this id, so the record is new and is appended.
            jsonArrayListaImpressora.put(jsonDadosImpressora);
            this.gerar_arquivo(new JSONObject().put("impressoras" , jsonArrayListaImpressora).toString());
            return true;

        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
        
    }
    
    /**
     * PrintWriter truncates or creates the file, so the content passed in fully replaces what was
     * there, written as UTF-8.
     */
    public void gerar_arquivo(String strConteudo) throws FileNotFoundException, UnsupportedEncodingException, JSONException, Exception{
                PrintWriter arquivo = new PrintWriter(filename, "UTF-8");
                arquivo.print(strConteudo);
                arquivo.close();
    }
    
    /**
     * Clears the given model and refills it with one row per printer: id, nome, tipo, porta,
     * ultima_sincronia.
     */
    public void carregar_lista_impressora(JTable JTableImpressora, DefaultTableModel modelTabelaImpressora) throws Exception{
        try{
            // Rows come from the list of a newly built instance, not from this object's
            // jsonArrayListaImpressora.
            ServiceImpressora serviceImpressora     = new ServiceImpressora();
            JSONArray jsonArrayImpressoras          = serviceImpressora.listar();

            // Clears old rows first so a reload does not duplicate entries.
            modelTabelaImpressora.setRowCount(0);

            for(int i = 0; i < jsonArrayImpressoras.length(); i++)
            {
                JSONObject jsonDadosImpressora  = (JSONObject) jsonArrayImpressoras.get(i);
                
                String impressora_id            = jsonDadosImpressora.getString("id");
                String impressora_nome          = jsonDadosImpressora.getString("nome");
                // "id", "nome" and "tipo" are required; a missing one throws JSONException, which
                // ends the loop with the rows added so far.
                String impressora_tipo          = jsonDadosImpressora.getString("tipo");
                
                String impressora_porta, ultima_sincronia = "";
                
                // isNull is true for both a missing key and a JSON null, so either shows as an
                // empty cell.
                impressora_porta                = jsonDadosImpressora.isNull("porta") ? "" : jsonDadosImpressora.getString("porta");
                
                ultima_sincronia                = jsonDadosImpressora.isNull("ultima_sincronia") ? "" : jsonDadosImpressora.getString("ultima_sincronia");
                
                
                modelTabelaImpressora.addRow(new Object[]{impressora_id,impressora_nome,impressora_tipo,impressora_porta,ultima_sincronia});

                // The table needs a column at index 5, the sixth, one past the five values each
                // row supplies; it holds the button renderer and editor.
                TableColumn column = JTableImpressora.getColumnModel().getColumn(5);
    			column.setCellRenderer(new ButtonsRenderer());
    			column.setCellEditor(new ButtonsEditor(JTableImpressora));
                JTableImpressora.setRowHeight(35);
            }
            // Attaches the model to the table and signals a full data change so the view repaints.
            JTableImpressora.setModel(modelTabelaImpressora);
            modelTabelaImpressora.fireTableDataChanged();
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
    
    /**
     * Deletes on the API first and removes the local copy only if the reply has status_code 1. Any
     * other code throws an Exception whose message is the API's status text.
     */
    public boolean excluir(String id_impressora) throws Exception{

        try {   
            String retorno = this.delete("config-impressora" , id_impressora);

            JSONObject jsonRetorno = new JSONObject(retorno);

            String status = jsonRetorno.getString("status");
            Integer status_code = jsonRetorno.getInt("status_code");

            if(status_code != 1){
                throw new Exception(status);
            }
        
            // Passing the API status makes excluir_local show it in a success dialog.
            this.excluir_local(id_impressora , status);
            return true;

        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
        
    }
    
    /**
     * Removes the first entry whose id matches, rewrites the file, and shows the status in a
     * dialog when it is non-empty. It returns true both when it finds an entry and when it finds
     * none, and false only when an exception occurs, with no exception passed on.
     */
    public boolean excluir_local(String id_impressora , String status){
        try {
            for(int i = 0; i < jsonArrayListaImpressora.length(); i++){
                JSONObject jsonTemp = jsonArrayListaImpressora.getJSONObject(i);

                if(jsonTemp.getString("id").equals(id_impressora)){
                    jsonArrayListaImpressora.remove(i);
                    this.gerar_arquivo(new JSONObject().put("impressoras" , jsonArrayListaImpressora).toString());
                    // relacionar_from_api passes null here, so removals during a sync show no
                    // dialog.
                    if(status != null && status.length() > 0)
                        JOptionPane.showMessageDialog(null, status, "Sucesso", JOptionPane.INFORMATION_MESSAGE);
                    return true;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Reconciles the local list with the API's list. Each local printer whose id is absent from
     * the API result is deleted locally, and the table is reloaded after each deletion. Errors are
     * logged, not thrown.
     */
    public void relacionar_from_api(){
        try {
            ServiceApiImpressora serviceApiImpressora = new ServiceApiImpressora();
            JSONArray jsonArrLocal = this.listar();

            // An empty local list skips the API call entirely.
            if(jsonArrLocal.length() > 0)
            {
                JSONArray jsonArrAPI = serviceApiImpressora.listar();

                // Walked from the end: excluir_local removes from this same array, and the items
                // still to be checked keep their indexes.
                for(int i = jsonArrLocal.length() - 1;i >= 0; i--)
                {
                    // Ids are compared as strings via toString, so a numeric id from one side
                    // matches the same digits as text on the other.
                    String id_impressora_local = jsonArrLocal.getJSONObject(i).get("id").toString();
                    Boolean excluir_impressora = true; 
                    
                    // An empty API list removes nothing, so a blank reply never wipes the local
                    // printers.
                    if(jsonArrAPI.length() > 0)
                    {
                        for(int z = 0; z < jsonArrAPI.length() ; z++)
                        {                        
                            String id_impressora_ret = jsonArrAPI.getJSONObject(z).get("id").toString();
                            
                            // The inner loop keeps scanning after a match; one match anywhere is
                            // enough to keep the printer.
                            if(id_impressora_local.equals(id_impressora_ret)){
                                excluir_impressora = false;
                            }
                        }
                        if(excluir_impressora)
                        {
                            this.excluir_local(id_impressora_local , null);
                            carregar_lista_impressora(JTableImpressora,modelTabelaImpressora);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Must be called, together with setJDefaultTableModelImpressora, before relacionar_from_api
     * can reload the table.
     */
    public void setJTableImpressora(JTable JTableImpressora){
        this.JTableImpressora = JTableImpressora;
    }
    
    public void setJDefaultTableModelImpressora(DefaultTableModel modelTabelaImpressora){
        this.modelTabelaImpressora = modelTabelaImpressora;
    }
    
    /**
     * Handles a batch of print jobs. Each job names a configured printer by id_config_impressora,
     * and jobs for printers missing from the local list are discarded. The job's
     * id_lib_impressora_tipo picks the backend: "2", "3" and "4" go through PrintFunctionSB, and
     * "1" goes to a model-specific driver. A missing key in any job throws and stops the remaining
     * jobs.
     */
    public void proc_retorno_retaguarda(JSONArray jsonArrayRetorno) throws JSONException, Exception{
        // One PrintFunctionSB instance is reused for the whole batch; each job calls init before
        // use and stop after.
        PrintFunctionSB printFunction = new PrintFunctionSB();
        
        for(int i = 0; i < jsonArrayRetorno.length() ; i++)
        {
            JSONObject jsonItem                     = jsonArrayRetorno.getJSONObject(i);
            JSONObject jsonArrTrabalhoImpressao     = jsonItem.getJSONObject("arrTrabalhosImpressao");

            String id_tipo_impressora      = jsonArrTrabalhoImpressao.getString("impressora_tipo");
            String impressora_id           = jsonItem.getString("id_config_impressora");
            String id_lib_impressora_tipo  = jsonArrTrabalhoImpressao.getString("id_lib_impressora_tipo");
            String id_modelo               = jsonArrTrabalhoImpressao.getString("id_modelo");
            String modelo               = jsonArrTrabalhoImpressao.getString("modelo");
            // The payload's format depends on the path: raw data, HTML or base64 text for
            // PrintFunctionSB, and for Bematech a JSON array string parsed below.
            String comando                 = jsonArrTrabalhoImpressao.getString("comando");
          
                                
            JSONObject jsonDadosImpressora = this.exibir(impressora_id);
            
            if(jsonDadosImpressora.has("id")){
                               
                // Values outside "1"–"4" match no case, and the job is dropped without a message.
                switch (id_lib_impressora_tipo) {
                    case "2":
                        // comando_tipo is read only on these paths, so jobs of type "1" need no
                        // such key.
                        String comando_tipo         = jsonArrTrabalhoImpressao.getString("comando_tipo");

                        printFunction.init();           
                        // The printer is looked up by the model name in lower case, not by the
                        // configured printer's name.
                        printFunction.findPrinter(modelo.toLowerCase());
                        
                        switch (comando_tipo) {
                            case "PDF":
                                printFunction.appendPDF(comando);
                                // 8.27 x 11.69 inches is the A4 page size; auto-size then scales
                                // the PDF to it.
                                printFunction.setPaperSize("8.27in", "11.69in");
                                printFunction.setAutoSize(true);  
                                printFunction.printPS();
                                break;
                            case "RAW":
                                printFunction.append(comando);
                                printFunction.print();
                                break;
                            case "HTML":
                                printFunction.appendHTML(comando);
                                printFunction.printHTML();
                                break;
                            case "BASE64":
                                printFunction.append64(comando);
                                printFunction.print();
                                break;
                            // An unknown comando_tipo appends nothing and prints nothing, but stop
                            // still runs below.
                            default:
                                break;
                        }
                        printFunction.stop();
                        break;
                    case "3":
                        // The variable was declared in case "2"; Java switch cases share one
                        // scope, so it is only reassigned here.
                        comando_tipo         = jsonArrTrabalhoImpressao.getString("comando_tipo");

                        printFunction.init();           
                        printFunction.findPrinter(modelo.toLowerCase());
                        
                        switch (comando_tipo) {
                            case "PDF":
                                printFunction.appendPDF(comando);
                                printFunction.setPaperSize("8.27in", "11.69in");
                                printFunction.setAutoSize(true);  
                                printFunction.printPS();
                                break;
                            case "RAW":
                                printFunction.append(comando);
                                printFunction.print();
                                break;
                            case "HTML":
                                printFunction.appendHTML(comando);
                                printFunction.printHTML();
                                break;
                            case "BASE64":
                                printFunction.append64(comando);
                                printFunction.print();
                                break;
                            default:
                                break;
                        }
                        printFunction.stop();
                        break;    
                    case "4":
                        comando_tipo         = jsonArrTrabalhoImpressao.getString("comando_tipo");

                        printFunction.init();           
                        printFunction.findPrinter(modelo.toLowerCase());
                        
                        switch (comando_tipo) {
                            case "PDF":
                                printFunction.appendPDF(comando);
                                printFunction.setPaperSize("8.27in", "11.69in");
                                printFunction.setAutoSize(true);  
                                printFunction.printPS();
                                break;
                            case "RAW":
                                printFunction.append(comando);
                                printFunction.print();
                                break;
                            case "HTML":
                                printFunction.appendHTML(comando);
                                printFunction.printHTML();
                                break;
                            case "BASE64":
                                printFunction.append64(comando);
                                printFunction.print();
                                break;
                            default:
                                break;
                        }
                        printFunction.stop();
                        break;
                    case "1":
                        
                        // Only model ids "1" and "2" are handled; any other model of this type is
                        // skipped without a message.
                        switch (id_modelo) {
                            case "1":
                                // For this model, comando must be a JSON array text; anything else
                                // throws JSONException before the port is opened.
                                JSONArray arr_comando = new JSONArray(comando);
                                this.serviceBematech4200TH = new ServiceBematech4200TH(jsonDadosImpressora.getString("id"));
                                try {
                                this.serviceBematech4200TH.imprimir(arr_comando);
                                } finally {
                                // The finally block closes the port even when printing throws, so
                                // the next job can open it again.
                                this.serviceBematech4200TH.FechaPorta();
                                }
                                break;
                            case"2":
                                this.serviceDarumaDR700 = new ServiceDarumaDR700(jsonDadosImpressora.getString("id"));
                                // Unlike the Bematech path, the command string is passed as is,
                                // and no port close is called here.
                                this.serviceDarumaDR700.imprimir(comando);
                                break;
                        }
                        break;
                }
             
            }else{
                // The job is discarded, not kept, because exibir found no local printer with this
                // id.
                System.out.println("Descartamos o comando de impressao para impressora: "+impressora_id);
            }
        
        }
    }

    /**
     * Returns this so the setter can be chained when the service is set up.
     */
    public ServiceImpressora setSocketIO(SocketIOv051 socketIO) {
        this.socketIO = socketIO;
        return this;
    }
 
}
