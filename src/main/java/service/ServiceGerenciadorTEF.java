/*
 * Coordinates a card payment (TEF) with an external GP program by exchanging files, and keeps its
 * progress in a JSON state file with id_transacao_tef, comando_req, comando_resp, transacao_tef,
 * comunicar_retaguarda and status_gp. proc_retorno_retaguarda either stores a new request and
 * hands it to the GP, or wipes the record once the back office confirms.
 * verificar_transacao_corrente later copies the GP reply into comando_resp. abrir_arquivo reloads
 * the shared jsonTef field and editar rewrites the whole file, so most steps reload, change a
 * field and write back.
 */
package service;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import form.Main;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import model.TransacaoTefStatus;
import model.api.TransacaoTef;
import model.api.TransacaoTefRequest;
import model.api.TransacaoTefResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceGerenciadorTEF {

    /**
     * Path of the state file, set by every abrir_arquivo; editar writes to whatever path was
     * loaded last.
     */
    private String filename;
    private JSONArray arrTransacaoTEF;
    /**
     * In-memory copy of the state file. Each abrir_arquivo replaces it with a new object, so an
     * older reference passed as a parameter keeps the earlier contents.
     */
    private JSONObject jsonTef;
    /**
     * Set only through setServiceTefStone and setServiceGetcard; until then the gateway branches
     * of proc_transacao_tef and proc_finalizar_transacao_tef have no service to call.
     */
    private ServiceTefStone serviceTefStone;
    private ServiceTefGetcard serviceTefGetcard;
    private TransacaoTefRequest transacaoTefRequest;

    /**
     * A missing or unparsable state file is only logged here, and jsonTef stays unset until a
     * later reload succeeds.
     */
    public ServiceGerenciadorTEF() {
        try {
            abrir_arquivo();
        } catch (JSONException ex) {
            new ServiceLog().adicionar("Erro ao ler o arquivo transacao-tef.json");
            new ServiceLog().adicionar(ex.getMessage());
        } catch (FileNotFoundException ex) {
            new ServiceLog().adicionar("Não foi possível localizar o arquivo transacao-tef.json");
            new ServiceLog().adicionar(ex.getMessage());
        }
    }

    /**
     * This helper and the three after it set one flag on the object passed in, then rewrite the
     * whole state file from that object. Any other field already changed on it is saved too. Each
     * returns true or throws.
     */
    private Boolean transacao_off(JSONObject jsonTEF) throws JSONException, Exception {
        jsonTEF.put("transacao_tef", false);
        editar(jsonTEF);
        return true;
    }

    private Boolean transacao_on(JSONObject jsonTEF) throws JSONException, Exception {
        jsonTEF.put("transacao_tef", true);
        editar(jsonTEF);
        return true;
    }

    private Boolean comunicar_retaguarda_on(JSONObject jsonTEF) throws JSONException, Exception {
        jsonTEF.put("comunicar_retaguarda", true);
        editar(jsonTEF);
        return true;
    }

    private Boolean comunicar_retaguarda_off(JSONObject jsonTEF) throws JSONException, Exception {
        jsonTEF.put("comunicar_retaguarda", false);
        editar(jsonTEF);
        return true;
    }

    /**
     * The reload replaces the jsonTef field, but the flag is set on the object passed in and
     * written from it, so the file ends up matching that argument.
     */
    private Boolean set_status_gp_on(JSONObject jsonTEF) throws JSONException, Exception {
        abrir_arquivo();
        jsonTEF.put("status_gp", true);
        editar(jsonTEF);
        return true;
    }

    private Boolean set_status_gp_off(JSONObject jsonTEF) throws JSONException, Exception {
        abrir_arquivo();
        jsonTEF.put("status_gp", false);
        editar(jsonTEF);
        return true;
    }

    /**
     * Builds a fresh record instead of editing jsonTef, so an earlier comando_resp is cleared to
     * an empty string. getString throws when id_transacao_tef or comando_req is absent, and any
     * error comes back as a plain Exception carrying only the message.
     */
    public TransacaoTefStatus adicionar_transacao(JSONObject jsonTEF) throws JSONException, Exception {
        try {
            TransacaoTefStatus transacaoTefStatus = new TransacaoTefStatus();
            JSONObject jsonTransacaoTef = new JSONObject();
            jsonTransacaoTef.put("id_transacao_tef", jsonTEF.getString("id_transacao_tef"));
            jsonTransacaoTef.put("comando_req", jsonTEF.getString("comando_req"));
            jsonTransacaoTef.put("comando_resp", "");
            jsonTransacaoTef.put("transacao_tef", true);
            jsonTransacaoTef.put("comunicar_retaguarda", false);
            jsonTransacaoTef.put("status_gp", true);
            editar(jsonTransacaoTef);
            transacaoTefStatus.setIdTransacaoTef(jsonTEF.getString("id_transacao_tef"));
            transacaoTefStatus.setStatusComunicacao(true);
            return transacaoTefStatus;
        } catch (Exception ex) {
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * Meant to be polled. finalizar_transacao changes nothing until the GP reply file appears, so
     * repeated calls are harmless while transacao_tef is true. Errors are only logged.
     */
    public void verificar_transacao_corrente() {
        try {
            Boolean transacao_tef = verificar_transacao_tef();
            if (transacao_tef) {
                finalizar_transacao();
            }
        } catch (Exception ex) {
            new ServiceLog().adicionar(ex.getMessage());
        }
    }

    /**
     * For AOS-GETCARD, status_comunicacao true means the back office has the result, and
     * reativar_tef wipes the record. Otherwise a non-empty comando_req starts a new request
     * through adicionar_transacao and iniciar_transacao. AOS-STONE and other gateways return an
     * empty status. When comando_req is absent it is null, and isEmpty throws, which is rethrown
     * as an Exception.
     */
    public TransacaoTefStatus proc_retorno_retaguarda(JSONObject jsonTef) throws Exception {
        try {
            Gson gson = new Gson();
            TransacaoTefStatus transacaoTefStatus = new TransacaoTefStatus();
            Boolean status_comunicacao = (jsonTef.has("status_comunicacao") ? jsonTef.getBoolean("status_comunicacao") : false);
            String comando_req = (jsonTef.has("comando_req") ? jsonTef.getString("comando_req") : null);
            transacaoTefRequest = gson.fromJson(jsonTef.toString(), TransacaoTefRequest.class);
            switch (transacaoTefRequest.getGateway()) {
                case "AOS-GETCARD":
                    if (status_comunicacao) {
                        transacaoTefStatus = reativar_tef();
                    } else {
                        if (!comando_req.isEmpty()) {
                            transacaoTefStatus = adicionar_transacao(jsonTef);
                            iniciar_transacao();
                        }
                    }
                    break;
                case "AOS-STONE":
                    break;
            }
            return transacaoTefStatus;
        } catch (Exception ex) {
            throw new Exception(ex.getMessage());
        }

    }

    /**
     * Only AOS-STONE TRANSACAO and CANCELAMENTO, or AOS-GETCARD, call a gateway; other values
     * leave the response empty. A gateway failure is rethrown and no response is saved.
     */
    public TransacaoTefResponse proc_transacao_tef(TransacaoTef transacaoTef) throws Exception {
        TransacaoTefResponse transacaoTefResponse = new TransacaoTefResponse();
        try {
            // An unmatched gateway or Stone operation still reaches the save below, so an empty
            // response object is written to the file.
            switch (transacaoTef.getGateway()) {
                case "AOS-STONE":
                    switch (transacaoTef.getOperacao()) {
                        case "TRANSACAO":
                            transacaoTefResponse = serviceTefStone.proc_transacao(transacaoTef);
                            break;
                        case "CANCELAMENTO":
                            transacaoTefResponse = serviceTefStone.proc_transacao_cancelar(transacaoTef);
                            break;
                    }
                    break;
                case "AOS-GETCARD":
                    transacaoTefResponse = serviceTefGetcard.proc_transacao(transacaoTef);
                    break;
            }
            // The response is saved so it can be sent again after a restart
            salvar_transacao_tef_response(transacaoTefResponse);
        } catch (Exception ex) {
            throw new Exception(ex.getMessage());
        }
        return transacaoTefResponse;
    }

    /**
     * Overwrites the pending-response file (not the TEF state file) with the response JSON; any
     * write error is only logged.
     */
    private void salvar_transacao_tef_response(TransacaoTefResponse transacaoTefResponse) {
        try {
            ServiceApp serviceApp = new ServiceApp();
            Gson gson = new Gson();
            String strTransacaoTefResponse = gson.toJson(transacaoTefResponse);
            PrintWriter arquivo = new PrintWriter(serviceApp.getPathTransacaoTefResponse(), "UTF-8");
            arquivo.println(strTransacaoTefResponse);
            arquivo.close();
        } catch (Exception ex) {
            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Reads the pending-response file back, and if it parses to a response, sends it to the pool;
     * bad JSON and other errors are only logged.
     */
    public void verificar_retorno_transacao_tef_pendente() throws JSONException, FileNotFoundException {
        try {
            ServiceApp serviceApp = new ServiceApp();
            ServicePool servicePool = new ServicePool();
            ServiceJSON serviceJSON = new ServiceJSON();
            String strTransacaoTefResponse = serviceJSON.get_from_file(serviceApp.getPathTransacaoTefResponse());
            Gson gson = new Gson();
            TransacaoTefResponse transacaoTefResponse = gson.fromJson(strTransacaoTefResponse, TransacaoTefResponse.class);
            // An emptied file (see remover_transacao_tef_response) holds only a line break, which
            // Gson parses to null, so nothing is sent.
            if (transacaoTefResponse != null) {
                servicePool.enviar_retorno_transacao_tef(transacaoTefResponse);
            }
        } catch (JsonSyntaxException ex) {
            Logger.getLogger(ServicePool.class.getName()).log(Level.SEVERE, null, ex);
            new ServiceLog().adicionar("Não foi possível obter um JSON válido do arquivo: transacao-tef.json");
        } catch (Exception ex) {
            Logger.getLogger(ServicePool.class.getName()).log(Level.SEVERE, null, ex);
            new ServiceLog().adicionar("Erro ao verificar o conteudo do arquivo: transacao-tef.json");
        }
    }

    /**
     * Blanks the pending-response file rather than deleting it, so the next
     * verificar_retorno_transacao_tef_pendente finds no response to resend.
     */
    private void remover_transacao_tef_response() {
        try {
            ServiceApp serviceApp = new ServiceApp();
            PrintWriter arquivo = new PrintWriter(serviceApp.getPathTransacaoTefResponse(), "UTF-8");
            arquivo.println("");
            arquivo.close();
        } catch (Exception ex) {
            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Only AOS-GETCARD has cleanup to do. The finally block clears the pending response even when
     * that cleanup throws.
     */
    public void proc_finalizar_transacao_tef(TransacaoTef transacaoTef) throws Exception {
        try {
            switch (transacaoTef.getGateway()) {
                case "AOS-GETCARD":
                    serviceTefGetcard.limpar_transacao_corrente();
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            throw new Exception(ex.getMessage());
        } finally {
            remover_transacao_tef_response();
        }
    }

    /**
     * Leaves an idle record: every text field is empty, transacao_tef is false, and
     * comunicar_retaguarda and status_gp are true. The returned status has a null id and
     * communication false.
     */
    private TransacaoTefStatus reativar_tef() throws Exception {
        try {
            TransacaoTefStatus transacaoTefStatus = new TransacaoTefStatus();
            /**
             * Eliminar dados
             */
            abrir_arquivo();
            jsonTef.put("id_transacao_tef", "");
            jsonTef.put("comando_req", "");
            jsonTef.put("comando_resp", "");
            jsonTef.put("transacao_tef", false);
            jsonTef.put("comunicar_retaguarda", true);
            jsonTef.put("status_gp", true);
            editar(jsonTef);

            transacaoTefStatus.setIdTransacaoTef(null);
            transacaoTefStatus.setStatusComunicacao(false);
            return transacaoTefStatus;
        } catch (Exception ex) {
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * Reads the GP reply from the response folder, not the request folder where
     * escrever_requisicao writes. The whole file is read into a buffer sized from its length and
     * decoded with the platform default charset.
     */
    private void finalizar_transacao() throws Exception {
        try {
            ServiceApp serviceApp = new ServiceApp();
            String pathFileTefResp = serviceApp.getPathTefResp() + "intpos.001";
            File fileTefResp = new File(pathFileTefResp);
            if (fileTefResp.exists()) {
                FileInputStream fin = new FileInputStream(fileTefResp);
                byte fileContent[] = new byte[(int) fileTefResp.length()];
                DataInputStream in = new DataInputStream(fin);
                try {
                in.readFully(fileContent);
                } finally {
                fin.close();
                }
                String strRetornoTEF = new String(fileContent);
                strRetornoTEF = ServiceUtil.removerAcentos(strRetornoTEF);
                jsonTef.put("comando_resp", strRetornoTEF);
                // The same object is written twice; after comunicar_retaguarda_on the file holds
                // both the reply text and comunicar_retaguarda true.
                editar(jsonTef);
                comunicar_retaguarda_on(jsonTef);
            }
        } catch (Exception ex) {
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * Reloads to pick up the comando_req just saved by adicionar_transacao. transacao_tef is
     * written as true before the request file is created; it is set back to false when the rename
     * fails, and comunicar_retaguarda is turned off on success.
     */
    private void iniciar_transacao() throws Exception {
        try {
            abrir_arquivo();
            String comando_req = jsonTef.getString("comando_req");
            Boolean transacao_tef = jsonTef.getBoolean("transacao_tef");

            if (comando_req != null && !comando_req.isEmpty()) {
                transacao_on(jsonTef);
                if (escrever_requisicao(comando_req)) {
                    comunicar_retaguarda_off(jsonTef);
                } else {
                    transacao_off(jsonTef);
                }
            }
        } catch (Exception ex) {
            // On any error transacao_tef is reset and saved from the jsonTef loaded above before
            // the exception is rethrown.
            transacao_off(jsonTef);
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * Returns the live field, not a copy; changes made by the caller stay in memory until the next
     * reload replaces it.
     */
    public JSONObject getJsonTef() throws Exception {
        abrir_arquivo();
        return jsonTef;
    }

    public JSONObject getJsonTefStone() {

        return new JSONObject();
    }

    /**
     * Reloads first, so the value reflects the file on disk. A missing key throws JSONException.
     */
    public Boolean verificar_transacao_tef() throws JSONException, FileNotFoundException {
        abrir_arquivo();
        return jsonTef.getBoolean("transacao_tef");
    }

    /**
     * status_gp false gives false. Otherwise a non-empty comando_resp (reply arrived) or an empty
     * comando_req (nothing pending) gives true. A pending request with no reply, for example
     * comando_req "X" and comando_resp "", reaches the last branch and returns
     * comunicar_retaguarda from a fresh read.
     */
    public Boolean verificar_comunicacao_getcard() throws JSONException, Exception {
        abrir_arquivo();
        String comando_resp = jsonTef.getString("comando_resp");
        String comando_req = jsonTef.getString("comando_req");
        Boolean transacao_tef = jsonTef.getBoolean("transacao_tef");
        if (this.get_status_gp()) {
            if (!comando_resp.equals("")) {
                return true;
            } else if (comando_req.equals("")) {
                return true;
            } else if (this.get_status_gp() == false && (!transacao_tef || comando_resp.equals(""))) {
                return false;
            } else {
                abrir_arquivo();
                return jsonTef.getBoolean("comunicar_retaguarda");
            }
        } else {
            return false;
        }

    }

    /**
     * A probe runs only when no request and no reply are stored. With a transaction in progress,
     * the GP is taken as active and status_gp is set true.
     */
    public Boolean verificar_status_gp() throws Exception {
        try {
            abrir_arquivo();
            ServiceApp serviceApp = new ServiceApp();
            String pathFileTefStatus = serviceApp.getPathTefResp() + "intpos.sts";
            File fileTefStatus = new File(pathFileTefStatus);
            String comando_req = jsonTef.getString("comando_req");
            String comando_resp = jsonTef.getString("comando_resp");
            Boolean transacao_tef = jsonTef.getBoolean("transacao_tef");

            if (comando_req.equals("") && comando_resp.equals("")) {
                if (fileTefStatus.exists()) {
                    // The old status file is removed so that a leftover intpos.sts is not taken as
                    // the GP's answer to this probe.
                    fileTefStatus.delete();
                }
                // Sends an ATV request and waits up to 7 seconds for the GP status file
                if (this.escrever_requisicao("000-000 = ATV\r\n001-000 = 12345\r\n733-000 = 100\r\n738-000 = 1234\r\n999-999 = 0")) {
                    // The file is checked before each one-second sleep, so a file already present
                    // returns at once. Seven checks fail only after about seven seconds.
                    for (int i = 1; i <= 7; ++i) {
                        if (fileTefStatus.exists()) {
                            abrir_arquivo();
                            this.set_status_gp_on(jsonTef);
                            return true;
                        } else {
                            Thread.sleep(1000);
                        }
                    }
                    this.set_status_gp_off(jsonTef);
                    return false;
                }
            }
            this.set_status_gp_on(jsonTef);
            return true;
        } catch (Exception ex) {
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * Reads the cached jsonTef without reloading, so it reflects the last abrir_arquivo.
     */
    public Boolean get_status_gp() throws JSONException {
        return jsonTef.getBoolean("status_gp");
    }

    /**
     * Overwrites the file at the last loaded path with the full JSON text after removing accents.
     * This PrintWriter constructor uses the platform default charset.
     */
    private void editar(JSONObject jsonTEF) throws Exception {
        try {
            PrintWriter arquivo = new PrintWriter(this.filename);
            arquivo.print(ServiceUtil.removerAcentos(jsonTEF.toString()));
            arquivo.close();
        } catch (Exception ex) {
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * An empty or non-JSON file makes the JSONObject constructor throw JSONException, and the
     * previous jsonTef is then kept.
     */
    private void abrir_arquivo() throws JSONException, FileNotFoundException {
        this.filename = new ServiceApp().getPathTransacaoTef();
        String strTransacaoTef = new ServiceJSON().get_from_file(this.filename);
        this.jsonTef = new JSONObject(strTransacaoTef);
    }

    private Boolean escrever_requisicao(String comando) throws Exception {
        try {
            ServiceApp serviceApp = new ServiceApp();
            String pathFileTempTef = serviceApp.getPathTefReq() + "temp-intpos.001";
            String pathFileTef = serviceApp.getPathTefReq() + "intpos.001";
            String pathFileTefResp = serviceApp.getPathTefResp() + "intpos.001";
            File fileTefResp = new File(pathFileTefResp);
            File fileTefTemp = new File(pathFileTempTef);
            File fileTef = new File(pathFileTef);

            if (fileTefTemp.exists()) {
                fileTefTemp.delete();
            }
            // A stale reply in the response folder is deleted so it is not read as the answer to
            // this new request.
            if (fileTefResp.exists()) {
                fileTefResp.delete();
            }

            // Written to a temporary file first, then renamed so the GP never reads a partial request
            PrintWriter arquivoTemp = new PrintWriter(pathFileTempTef);
            arquivoTemp.print(ServiceUtil.removerAcentos(comando));
            arquivoTemp.close();

            // File.renameTo does not replace an existing file on every platform, so the old
            // request is removed before the rename.
            if (fileTef.exists()) {
                fileTef.delete();
            }
            // False when the rename fails, so the request is not taken as sent.
            return fileTefTemp.renameTo(fileTef);
        } catch (Exception ex) {
            // Every failure is reported with this one fixed message; the original cause is not
            // attached.
            throw new Exception("Não foi possível escrever o arquivo para o GP");
        }
    }

    public void setServiceTefStone(ServiceTefStone serviceTefStone) {
        this.serviceTefStone = serviceTefStone;
    }

    public void setServiceGetcard(ServiceTefGetcard serviceTefGetcard) {
        this.serviceTefGetcard = serviceTefGetcard;
    }

}
