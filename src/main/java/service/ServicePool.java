/*
 * Polls the backend systembridge endpoint with the local TEF gateway status and applies the
 * commands it sends back. run builds the status with get_tef, posts it, refreshes the token from
 * the reply and hands any returned tef object to ServiceGerenciadorTEF.
 * enviar_retorno_transacao_tef posts one transaction response every five seconds until the backend
 * asks to finish it. The Stone and Getcard services come in through the chainable setters; run
 * needs the Stone one and the timer task the Getcard one.
 */
package service;

import com.google.gson.Gson;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import model.api.TransacaoTef;
import model.api.TransacaoTefResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public  class ServicePool {

    private JSONArray arrPool = new JSONArray();
    private JSONArray arrImpressorasJOB = new JSONArray();
    private JSONArray arrTefJOB = new JSONArray();
    private Timer timer;
    /**
     * Passed to each ServiceGerenciadorTEF created here: once for the status check in get_tef and
     * again in run to process backend commands.
     */
    private ServiceTefStone serviceTefStone;
    private ServiceTefGetcard serviceTefGetcard;
     
    /**
     * Builds the TEF status for the backend: one entry per gateway that answered, keyed "getcard"
     * (id 5) or "stone" (id 6). serviceTefStone must already be set, or the Stone check throws.
     */
    private JSONObject get_tef() throws Exception{
        ServiceGerenciadorTEF serviceGerenciadorTEF = new ServiceGerenciadorTEF();
        JSONObject jsonTef = new JSONObject();
        JSONObject jsonArrGateway = new JSONObject();
        JSONObject jsonStone = new JSONObject();
        JSONObject jsonGetCard = new JSONObject();
        
        
        serviceGerenciadorTEF.setServiceTefStone(serviceTefStone);

        // Adds a Getcard entry only when communication succeeds. id_transacao_tef is copied to the
        // top level when the manager's JSON is non-empty, and getString throws if that key is
        // absent.
        if(serviceGerenciadorTEF.verificar_comunicacao_getcard()){
            jsonGetCard.put("id_gateway", 5);
            jsonGetCard.put("comando_resp", serviceGerenciadorTEF.getJsonTef());
            
            if(serviceGerenciadorTEF.getJsonTef().length() > 0){
                jsonTef.put("id_transacao_tef", serviceGerenciadorTEF.getJsonTef().getString("id_transacao_tef"));
            }
            
        }
        
        if(serviceTefStone.getStatusConexao()){
            jsonStone.put("id_gateway", 6);
            jsonStone.put("comando_resp", serviceTefStone.getRetorno());
            
        
        }
    
        if(jsonGetCard.length() > 0){
            jsonArrGateway.put("getcard", jsonGetCard);
        }
        
        if(jsonStone.length() > 0){
            jsonArrGateway.put("stone", jsonStone);
        }
        
        // arr_gateway is put even when both entries are empty, so the returned object always has
        // at least one key.
        jsonTef.put("arr_gateway", jsonArrGateway);
            
        return jsonTef;
    }
    
    /**
     * Each call starts its own local Timer, firing at once and then every 5000 ms. Each tick
     * serializes the response with Gson, posts it with the systembridge info and checks the reply.
     * Exceptions in a tick are logged and the next tick still runs, so the loop continues until a
     * reply has finalizar_transacao true.
     */
    public void enviar_retorno_transacao_tef(TransacaoTefResponse transacaoTefResponse) {
        // envia a resposta a cada 5 segundos até a retaguarda pedir a finalização da transação
        Timer timer = new Timer();
        timer.schedule( new TimerTask()
        {
            @Override
            public void run(){
                try
                {

                    ServiceApp serviceApp = new ServiceApp();
                    
                    Gson gson = new Gson();
                    TransacaoTef transacaoTef = new TransacaoTef();
                    
                    ServiceAPI serviceAPI = new ServiceAPI();
                    
                    String strTransacaoTefResponse = gson.toJson(transacaoTefResponse);
                    
                    JSONObject jsonTEF = new JSONObject();
                    ServiceGerenciadorTEF serviceGerenciadorTEF = new ServiceGerenciadorTEF();
                    // This task sets the Getcard service, while run sets the Stone one.
                    serviceGerenciadorTEF.setServiceGetcard(serviceTefGetcard);
                    
                    
                    jsonTEF.put("systembridge", serviceApp.getSystemBridge());
                    jsonTEF.put("tef", new JSONObject(strTransacaoTefResponse));
                    
                    String retorno = serviceAPI.postQueryString("systembridge", jsonTEF);
                    
                    JSONObject jsonRetorno = new JSONObject(retorno);
                    JSONObject jsonArrDados = jsonRetorno.getJSONObject("arr_dados");
                    
                    // Anything other than a JSON object under tef means there is nothing to finish
                    // yet; a missing tef key makes get throw, which is logged.
                    if(jsonArrDados.get("tef") instanceof JSONObject) {
                        
                        transacaoTef = gson.fromJson(jsonArrDados.getJSONObject("tef").toString(), TransacaoTef.class);
                        
                        if(transacaoTef.getFinalizar_transacao()) {
                            // Cancelling first stops later ticks, while this tick still goes on to
                            // finalize the transaction.
                            timer.cancel();

                            serviceGerenciadorTEF.proc_finalizar_transacao_tef(transacaoTef);
                        }
                        
                    }

                } catch (Exception ex) {
                    Logger.getLogger(ServicePool.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }, 0, 5000);
    }

    /**
     * One polling step; the caller decides how often it runs. Any exception, including a reply
     * without arr_dados, is only recorded through ServiceLog.
     */
    public void run() {
        
        try{
            
            
            ServiceApp serviceApp = new ServiceApp();
            ServiceGerenciadorTEF serviceGerenciadorTEF = new ServiceGerenciadorTEF();
            ServiceAPI serviceAPI = new ServiceAPI();

            JSONObject jsonPost = new JSONObject();

            JSONObject arrTEF = get_tef();

            if(arrTEF.length() > 0){
               jsonPost.put("systembridge", serviceApp.getSystemBridge());
               jsonPost.put("tef", arrTEF);
           

                String retorno = serviceAPI.postQueryString("systembridge", jsonPost);
     
                JSONObject jsonRetorno = new JSONObject(retorno);
                JSONObject jsonArrDados = jsonRetorno.getJSONObject("arr_dados");
                
                // The token is refreshed before the tef check, so it applies even when no command
                // comes back.
                new ServiceApp().atualizar_token(jsonRetorno);
                
                // a retaguarda devolveu um comando tef para processar
                if(jsonArrDados.get("tef") instanceof JSONObject) {
                    
                    serviceGerenciadorTEF.setServiceTefStone(serviceTefStone);
                    serviceGerenciadorTEF.proc_retorno_retaguarda(jsonArrDados.getJSONObject("tef"));

                }
                
                
            } else {
                System.out.println("Não há IMPRESSORA nem TEF para disparar o Pool");
            }
            
        }catch(Exception e){
            new ServiceLog().adicionar(e.getMessage());
        }
        
    }

    public ServiceTefStone getServiceTefStone() {
        return serviceTefStone;
    }

    public ServicePool setServiceTefGetcard(ServiceTefGetcard _serviceTefGetcard){
        this.serviceTefGetcard = _serviceTefGetcard;
        return this;
    }
    
    public ServicePool setServiceTefStone(ServiceTefStone _serviceTefStone) {
        this.serviceTefStone = _serviceTefStone;
        return this;
    }

    private void log_console(String texto) {
        // Prefixes the text with ServiceUtil's current date and time.
        System.out.println("[" + ServiceUtil.getCurrentDateTime() + "]: " + texto);
    }
}
