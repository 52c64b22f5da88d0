/*
 * Keeps the session data file in memory. The constructor reads the JSON array under "sessao" once,
 * and the getters read fixed slots of it: 0 for dados_conta, 1 for dados-sincronia, 2 for
 * dados-icbox and 3 for app. salvar replaces the whole file with the string it is given;
 * set_ultima_sincronia and ServiceConfiguracoes build that string by editing the array returned by
 * exibir. Changes saved by another instance are not seen until a new ServiceDadosSessao is
 * created.
 */
package service;

import com.google.gson.Gson;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

import model.DadosSessaoApp;
import model.DadosSessaoConta;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceDadosSessao {

    String filename;
    /**
     * Stays null if the constructor's load failed. Getters that declare JSONException then fail
     * with NullPointerException.
     */
    JSONArray arrDadosSessao;
    DadosSessaoConta dadosConta;
    DadosSessaoApp dadosSessaoApp;

    public ServiceDadosSessao() {
	try {
	    this.filename = new ServiceApp().getPathDadosSessao();
	    this.arrDadosSessao = new ServiceJSON().get_array_from_file(this.filename, "sessao");
	} catch (Exception ex) {
	    // Load errors are only logged, so construction never fails.
	    new ServiceLog().adicionar(ex.getMessage());
	}
    }

    public String get_intervalo_diurno() throws JSONException {
	return this.arrDadosSessao.getJSONObject(1).getJSONObject("dados-sincronia").getString("intervalo-diurno");
    }

    public String get_intervalo_madrugada() throws JSONException {
	return this.arrDadosSessao.getJSONObject(1).getJSONObject("dados-sincronia").getString("intervalo-madrugada");
    }

    public String get_protocolo() {
	String ret = null;
	try {
	    try {
		// The return inside finally discards any exception from the try, not only the caught
		// JSONException. This getter and the others built the same way therefore return null on
		// any failure.
		ret = this.arrDadosSessao.getJSONObject(0).getJSONObject("dados_conta").getString("protocolo");
	    } catch (JSONException ex) {
		Logger.getLogger(ServiceDadosSessao.class.getName()).log(Level.SEVERE, null, ex);
		new ServiceLog().adicionar(ex.getMessage());
	    }
	} finally {
	    return ret;
	}
    }

    public String get_conta() {
	String ret = null;
	try {
	    try {
		ret = this.arrDadosSessao.getJSONObject(0).getJSONObject("dados_conta").getString("conta");
	    } catch (JSONException ex) {
		Logger.getLogger(ServiceDadosSessao.class.getName()).log(Level.SEVERE, null, ex);
		new ServiceLog().adicionar(ex.getMessage());
	    }
	} finally {
	    return ret;
	}
    }

    public DadosSessaoConta get_dados_conta() {
	try {
	    try {
		String strDadosConta = this.arrDadosSessao.getJSONObject(0).getJSONObject("dados_conta").toString();
		Gson gson = new Gson();
		// On failure the field keeps whatever it held before, which is null for a new instance.
		dadosConta = gson.fromJson(strDadosConta, DadosSessaoConta.class);
	    } catch (JSONException ex) {
		Logger.getLogger(ServiceDadosSessao.class.getName()).log(Level.SEVERE, null, ex);
		new ServiceLog().adicionar(ex.getMessage());
	    }
	} finally {
	    return dadosConta;
	}
    }

    public DadosSessaoApp getApp() {
	try {
	    try {
		String strDadosApp = this.arrDadosSessao.getJSONObject(3).getJSONObject("app").toString();
		Gson gson = new Gson();
		// Same pattern as get_dados_conta, but reads slot 3.
		dadosSessaoApp = gson.fromJson(strDadosApp, DadosSessaoApp.class);
	    } catch (JSONException ex) {
		Logger.getLogger(ServiceDadosSessao.class.getName()).log(Level.SEVERE, null, ex);
		new ServiceLog().adicionar(ex.getMessage());
	    }
	} finally {
	    return dadosSessaoApp;
	}
    }

    public String get_url() {
	String ret = null;
	try {
	    try {
		ret = this.arrDadosSessao.getJSONObject(0).getJSONObject("dados_conta").getString("url");
	    } catch (JSONException ex) {
		Logger.getLogger(ServiceDadosSessao.class.getName()).log(Level.SEVERE, null, ex);
		new ServiceLog().adicionar(ex.getMessage());
	    }
	} finally {
	    return ret;
	}
    }

    public String get_tipo_con() throws JSONException {
	return this.arrDadosSessao.getJSONObject(0).getJSONObject("dados_conta").getString("tipo_con");
    }

    public String get_token() throws JSONException {
	return this.arrDadosSessao.getJSONObject(0).getJSONObject("dados_conta").getString("token");
    }

    public String get_ultima_sincronia() {
	String ret = null;
	try {
	    try {
		ret = this.arrDadosSessao.getJSONObject(1).getJSONObject("dados-sincronia").getString("ultima_sincronia");
	    } catch (JSONException ex) {
		Logger.getLogger(ServiceDadosSessao.class.getName()).log(Level.SEVERE, null, ex);
		new ServiceLog().adicionar(ex.getMessage());
	    }
	} finally {
	    return ret;
	}
    }

    public String get_modo_inicializacao() throws JSONException {
	return this.arrDadosSessao.getJSONObject(1).getJSONObject("dados-sincronia").getString("modo-inicializacao");
    }

    public String get_modo_startup() throws JSONException {
	return this.arrDadosSessao.getJSONObject(1).getJSONObject("dados-sincronia").getString("modo-startup");
    }

    public String get_icbox_porta() throws JSONException {
	return this.arrDadosSessao.getJSONObject(2).getJSONObject("dados-icbox").getString("porta");
    }

    public String get_icbox_conexao_auto() throws JSONException {
	return this.arrDadosSessao.getJSONObject(2).getJSONObject("dados-icbox").getString("conexao-auto");
    }

    public String get_app_id() throws JSONException {
	// The has checks return null when the app object or its id is missing, but slot 3 itself must
	// exist or getJSONObject throws.
	if (this.arrDadosSessao.getJSONObject(3).has("app") && this.arrDadosSessao.getJSONObject(3).getJSONObject("app").has("id")) {
	    return this.arrDadosSessao.getJSONObject(3).getJSONObject("app").getString("id");
	} else {
	    return null;
	}

    }

    public String get_app_name() throws JSONException {
	if (this.arrDadosSessao.getJSONObject(3).has("app") && this.arrDadosSessao.getJSONObject(3).getJSONObject("app").has("name")) {
	    return this.arrDadosSessao.getJSONObject(3).getJSONObject("app").getString("name");
	} else {
	    return null;
	}

    }

    public String get_app_tef() throws JSONException {
	if (this.arrDadosSessao.getJSONObject(3).has("app") && this.arrDadosSessao.getJSONObject(3).getJSONObject("app").has("tef")) {
	    return this.arrDadosSessao.getJSONObject(3).getJSONObject("app").getString("tef");
	} else {
	    return null;
	}

    }

    public void set_ultima_sincronia() throws JSONException, FileNotFoundException, UnsupportedEncodingException {
	String data_atual = ServiceUtil.getCurrentDateTime();

	// exibir returns the live cached array, so this update also changes this instance's in-memory
	// state before the save.
	JSONArray jsonArrayConfiguracoes = this.exibir();
	JSONObject jsonDadosSincronia = jsonArrayConfiguracoes.getJSONObject(1).getJSONObject("dados-sincronia");

	jsonDadosSincronia.put("ultima_sincronia", data_atual);

	// Slot 1 is replaced by a new object holding only dados-sincronia.
	jsonArrayConfiguracoes.put(1, new JSONObject().put("dados-sincronia", jsonDadosSincronia));
	String strDadosSessao = new JSONObject().put("sessao", jsonArrayConfiguracoes).toString();

	this.salvar(strDadosSessao);
    }

    /**
     * Returns the cached array itself, not a copy. Callers that edit it change what later getters
     * on this instance return.
     */
    public JSONArray exibir() {
	return this.arrDadosSessao;
    }

    public void salvar(String strDados) throws FileNotFoundException, UnsupportedEncodingException {
	// Truncates the file and rewrites it in UTF-8. PrintWriter does not throw on write errors, so
	// only opening the file can fail here.
	PrintWriter arquivo = new PrintWriter(this.filename, "UTF-8");
	arquivo.print(strDados);
	arquivo.close();
    }

}
