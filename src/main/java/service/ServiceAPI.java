/*
 * Sends requests to the server API and returns the raw response body as a string. A service key is
 * looked up in arrServico, and its path is appended to endpoint, which is built from the protocol
 * and host read from session data. JSON POSTs go through Apache HttpClient, while form POST, GET
 * and DELETE go through HttpURLConnection. Every request carries the bearer token from Main.token.
 * On success, each request method records the last sync time and, if the body holds newToken,
 * replaces Main.token. On failure, the status is stored in http_code_response, and handle_erro
 * turns it into a message, logs it, and may log in again or restart the application.
 */
package service;

import form.Main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.swing.JOptionPane;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ServiceAPI {
	
	/**
	 * Maps service keys to API paths. A key that is not in the map makes get return null, and
	 * get_url_servico then appends the text "null" to endpoint.
	 */
	Map<String, String> arrServico   = new HashMap<String, String>();
	ServiceJSON serviceJSON          = new ServiceJSON();
	
	String servico                   = new String();
	private String protocolo         = ""; 
	private String url               = "";
	private String endpoint          = "";
	/**
	 * Set by get_url_servico on every request so that handle_erro can log the URL that failed.
	 */
	private String url_servico       = "";
	
	private String conta             = "";
	
	/**
	 * Key under which toArray reads an array from jsonObject.
	 */
	private String indexJSON         = "";
	private String queryString       = "";
	private JSONObject jsonObject    = new JSONObject();
	/**
	 * Status of the last request, read by handle_erro. When a request fails before a status is
	 * received, it keeps the value from an earlier call, or 0 on a new instance, and 0 maps to no
	 * message.
	 */
	private int http_code_response   = 0;

	/**
	 * Loads the protocol, account and host from session data, and computes endpoint once from the
	 * protocol and host.
	 */
	public ServiceAPI() throws Exception {
		ServiceDadosSessao dadosSessao = new ServiceDadosSessao();
		// Relação de todos os servicos disponiveis na API
		arrServico.put("login"                   , "/api/v1/login/auth");
		arrServico.put("impressoras"             , "/api/v1/config/impressora");
		arrServico.put("logotipo"                , "/api/v1/config/logotipo");
		arrServico.put("config-systembridge"     , "/api/v1/config/systembridge");
		arrServico.put("impressora-job"          , "/api/v1/impressora");
		arrServico.put("intervalo-sincronia"     , "/api/v1/lib/impressora");
		arrServico.put("impressora-modelo"       , "/api/v1/lib/impressora-modelo");
		arrServico.put("impressora-excluir"      , "/api/v1/impressora/excluir");
		arrServico.put("config-systray"          , "/api/v1/config/systray");
		arrServico.put("listar-impressora"       , "/api/v1/impressora");
		arrServico.put("config-impressora"       , "/api/v1/config/impressora");
		arrServico.put("systembridge"            , "/api/v1/systembridge");
		arrServico.put("update"                  , "/api/v1/impressora/update");
		arrServico.put("novo-usuario"            , "/api/v1/usuario");
		arrServico.put("icbox"                   , "/api/v1/icbox");
		protocolo = dadosSessao.get_protocolo();
		conta     = dadosSessao.get_conta();
		url       = dadosSessao.get_url();
		endpoint  = protocolo + url;
	}
	
	/**
	 * Does not recompute endpoint, so a new protocol takes effect only after a later set_url call.
	 */
	public void set_protocolo(String protocolo){
		this.protocolo = protocolo;
	}
	
	public void set_url(String url){
		this.url      = url;
		this.endpoint = protocolo + this.url;
	}
	
	public void set_conta(String conta){
		this.conta   = conta;
	}
	
	/**
	 * Appended verbatim to the URL by both postQueryString overloads only, so it must carry its
	 * own separator. It stays set for later calls on the same instance.
	 */
	public void setQueryString(String queryString){
		this.queryString = queryString;
	}
	
	/**
	 * Throws JSONException if jsonObject has no array under indexJSON.
	 */
	public JSONArray toArray() throws JSONException{
		JSONArray jsonArray = jsonObject.getJSONArray(indexJSON);
		return jsonArray;
	}
	
	public JSONObject toJSON(){
		return jsonObject;
	}
	
	/**
	 * Posts jsonPost as a UTF-8 JSON body to the service URL plus queryString.
	 * BasicResponseHandler throws HttpResponseException for statuses of 300 and above, so those
	 * responses go to the catch block with the status already stored.
	 */
	public String postQueryString(String servico, JSONObject jsonPost) throws Exception {
		CloseableHttpClient httpClient = null;
		try {
			ServiceDadosSessao dadosSessao = new ServiceDadosSessao();
			ResponseHandler<String> handler = new BasicResponseHandler();
			httpClient = HttpClientBuilder.create().build();
			HttpPost request = new HttpPost(get_url_servico(servico)+queryString);
			StringEntity stringEntity = new StringEntity(jsonPost.toString(), "UTF-8");
			request.setEntity(stringEntity);
			request.setHeader("Content-type", "application/json");
			request.setHeader("authorization", "Bearer "+Main.token);
			request.setHeader("Accept", "*/*");
			request.setHeader("Accept-Encoding", "identity");
			request.setHeader("Accept-Language", "pt-BR,pt;q=0.8,en-US;q=0.6,en;q=0.4");
			request.setHeader("Connection", "keep-alive");
			request.setHeader("Host", url);
			request.setHeader("Cookie", "domain="+url+"; path=/");
			request.setHeader("Origin", endpoint);
			request.setHeader("Referer", endpoint);
			request.setHeader("User-Agent","Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/61.0.3163.100 Safari/537.36");
			request.setHeader("SystemBridge-Versao",new ServiceApp().getVersion());
				HttpResponse response = httpClient.execute(request);
				// Stored before handleResponse so that handle_erro in the catch block sees the
				// real status.
				http_code_response = response.getStatusLine().getStatusCode();
				// Obter repsota no formato string
				String retorno = handler.handleResponse(response);
				// Reached only after the body has been read, so a failed call leaves the last sync
				// time unchanged.
				dadosSessao.set_ultima_sincronia();
				atualizar_token(retorno);
				return retorno;
		} catch (Exception e) {
			// The message is whatever handle_erro returns, or the original one for status codes
			// it does not map; the original exception is kept as the cause.
			throw new Exception(Objects.toString(handle_erro(true), e.getMessage()), e);
		} finally {
			// closeQuietly accepts null, so this is fine even if the client was never built.
			HttpClientUtils.closeQuietly(httpClient);
		}
	}
	
	/**
	 * Same flow as the JSONObject overload, but strJSON is sent exactly as given, without being
	 * parsed.
	 */
	public String postQueryString(String servico, String strJSON) throws Exception {
		CloseableHttpClient httpClient = null;
		try {
			ServiceDadosSessao dadosSessao = new ServiceDadosSessao();
			ResponseHandler<String> handler = new BasicResponseHandler();
			httpClient = HttpClientBuilder.create().build();
			HttpPost request = new HttpPost(get_url_servico(servico)+queryString);
			StringEntity stringEntity = new StringEntity(strJSON, "UTF-8");
			request.setEntity(stringEntity);
			request.setHeader("Content-type", "application/json");
			request.setHeader("authorization", "Bearer "+Main.token);
			request.setHeader("Accept", "*/*");
			request.setHeader("Accept-Encoding", "identity");
			request.setHeader("Accept-Language", "pt-BR,pt;q=0.8,en-US;q=0.6,en;q=0.4");
			request.setHeader("Connection", "keep-alive");
			request.setHeader("Host", url);
			request.setHeader("Cookie", "domain="+url+"; path=/");
			request.setHeader("Origin", endpoint);
			request.setHeader("Referer", endpoint);
			request.setHeader("User-Agent","Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/61.0.3163.100 Safari/537.36");
			request.setHeader("SystemBridge-Versao",new ServiceApp().getVersion());
			HttpResponse response = httpClient.execute(request);
			http_code_response = response.getStatusLine().getStatusCode();
			// Obter repsota no formato string
			String retorno = handler.handleResponse(response);
			dadosSessao.set_ultima_sincronia();
			atualizar_token(retorno);
			return retorno;
		} catch (Exception e) {
			throw new Exception(Objects.toString(handle_erro(true), e.getMessage()), e);
		} finally {
			HttpClientUtils.closeQuietly(httpClient);
		}
	}
	
	/**
	 * Sends jsonPost as an x-www-form-urlencoded body. For example, {"a":"x y","b":1} becomes
	 * "a=x+y&b=1", because URLEncoder encodes a space as "+". Pair order follows the map's
	 * iteration order.
	 */
	public String postForm(String servico, JSONObject jsonPost) throws Exception {
    	// The connection is opened before the try so that the catch block can read its status.
    	URL url = new URL(get_url_servico(servico));
    	HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    	try {
    		ServiceDadosSessao dadosSessao = new ServiceDadosSessao();
			
			//create the parameter
			Map<String, Object> params = ServiceUtil.toMap(jsonPost);
			StringBuffer response = new StringBuffer();

			StringBuilder postData = new StringBuilder();
			for (Map.Entry<String, Object> param : params.entrySet()) {
			  // Puts "&" before every pair except the first.
			  if (postData.length() != 0) postData.append('&');
			  postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
			  postData.append('=');
			  // String.valueOf turns a null value into the text "null".
			  postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
			}
			byte[] postDataBytes = postData.toString().getBytes("UTF-8");

			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Content-Length is the UTF-8 byte count, not the character count, so multi-byte
			// characters are counted correctly.
			conn.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));
			conn.setRequestProperty("Authorization", "Bearer "+Main.token);
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Accept-Encoding", "identity");
			conn.setRequestProperty("Accept-Language", "pt-BR,pt;q=0.8,en-US;q=0.6,en;q=0.4");
			conn.setRequestProperty("Connection", "keep-alive");
			conn.setRequestProperty("Host", this.url);
			conn.setRequestProperty("Cookie", "domain="+this.url+"; path=/");
			conn.setRequestProperty("Origin", endpoint);
			conn.setRequestProperty("Referer", endpoint);
			conn.setRequestProperty("User-Agent","Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/61.0.3163.100 Safari/537.36");
			conn.setRequestProperty("SystemBridge-Versao",new ServiceApp().getVersion());
			 
			// Output must be enabled before getOutputStream, or the body cannot be written.
			conn.setDoOutput(true);
			conn.getOutputStream().write(postDataBytes);
			 
			// HttpURLConnection.getInputStream throws IOException for statuses of 400 and above.
			// The body is read one character at a time, so line breaks are kept, unlike in get and
			// delete.
			Reader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			for (int c; (c = in.read()) >= 0;){
				response.append((char) c);
			}
			
			in.close();
			dadosSessao.set_ultima_sincronia();
			atualizar_token(response.toString());
			return response.toString();
						
		} catch (Exception e) {
			http_code_response = conn.getResponseCode();
			// For "login", handle_erro runs without the re-login attempt and restart. Its returned
			// message is discarded, and the thrown exception carries only e's message, without the
			// cause.
			if(servico.equals("login")){
				handle_erro(false);
			}else{
				handle_erro(true);
			}
			throw new Exception(e.getMessage());
			 
		}
	}
	
	/**
	 * Reads the body line by line and joins the lines with no separator, so newlines are dropped.
	 */
	public String get(String servico) throws Exception {
		URL obj = new URL(get_url_servico(servico));
		HttpURLConnection con = (HttpURLConnection) obj.openConnection();
		try {
			ServiceDadosSessao dadosSessao = new ServiceDadosSessao();
			con.setRequestMethod("GET");
			con.setRequestProperty("authorization", "Bearer "+Main.token);
			con.setRequestProperty("Accept", "*/*");
			con.setRequestProperty("Accept-Encoding", "identy");
			con.setRequestProperty("Accept-Language", "pt-BR,pt;q=0.8,en-US;q=0.6,en;q=0.4");
			con.setRequestProperty("Connection", "keep-alive");
			con.setRequestProperty("Host", url);
			con.setRequestProperty("Cookie", "domain="+url+"; path=/");
			con.setRequestProperty("Origin", endpoint);
			con.setRequestProperty("Referer", endpoint);
			con.setRequestProperty("User-Agent","Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/61.0.3163.100 Safari/537.36");
			con.setRequestProperty("SystemBridge-Versao",new ServiceApp().getVersion());
	 
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
			String inputLine;
			StringBuffer response = new StringBuffer();
			// Set only after getInputStream has succeeded. For error statuses, getInputStream
			// throws, and the catch block reads the status instead.
			http_code_response = con.getResponseCode();
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			in.close();
			dadosSessao.set_ultima_sincronia();
			// Atualizar o token de acesso á API, exceto para o logotipo
			if(!servico.equals("logotipo")){
				atualizar_token(response.toString());
			}
			// Return the response
			return response.toString();
		}catch (Exception e) {
			http_code_response = con.getResponseCode();
			throw new Exception(Objects.toString(handle_erro(true), e.getMessage()), e);
		}
	}
	
	/**
	 * Appends querystring as a path segment. For example, "7" gives
	 * ".../api/v1/impressora/excluir/7", and null gives no suffix. Unlike get, a successful call
	 * does not update http_code_response.
	 */
	public String delete(String servico,String querystring) throws Exception {
		ServiceDadosSessao dadosSessao = new ServiceDadosSessao();
		String QueryString = (querystring != null)?'/'+querystring:"";
		URL obj = new URL(get_url_servico(servico)+QueryString);
		HttpURLConnection con = (HttpURLConnection) obj.openConnection();
		try {
			con.setRequestMethod("DELETE");
			con.setRequestProperty("authorization", "Bearer "+Main.token);
			con.setRequestProperty("Accept", "*/*");
			con.setRequestProperty("Accept-Encoding", "identy");
			con.setRequestProperty("Accept-Language", "pt-BR,pt;q=0.8,en-US;q=0.6,en;q=0.4");
			con.setRequestProperty("Connection", "keep-alive");
			con.setRequestProperty("Host", url);
			con.setRequestProperty("Cookie", "domain="+url+"; path=/");
			con.setRequestProperty("Origin", endpoint);
			con.setRequestProperty("Referer", endpoint);
			con.setRequestProperty("User-Agent","Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/61.0.3163.100 Safari/537.36");
			con.setRequestProperty("SystemBridge-Versao",new ServiceApp().getVersion());
	 
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
			String inputLine;
			StringBuffer response = new StringBuffer();
	 
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			in.close();
			dadosSessao.set_ultima_sincronia();
			atualizar_token(response.toString());
			// Return the response
			return response.toString();

		} catch (Exception e) {
			http_code_response = con.getResponseCode();
			throw new Exception(Objects.toString(handle_erro(true), e.getMessage()), e);
		}
	}

	/**
	 * The body must parse as a JSON object; otherwise this throws "Erro ao atualizar o Token" even
	 * though the HTTP call succeeded. A JSON body without newToken leaves the token unchanged.
	 */
	private void atualizar_token(String retorno) throws Exception {
		try {
			JSONObject jsonRetorno = new JSONObject(retorno);
			if(jsonRetorno.has("newToken")){
				Main.token = jsonRetorno.getString("newToken");
			}
		} catch (Exception e) {
			throw new Exception("Erro ao atualizar o Token");
		}
	}
	
	/**
	 * Returns null for statuses not listed, for example 404 or 0, so callers fall back to the
	 * original exception message through Objects.toString. For listed statuses, it logs the
	 * message with url_servico. If reconectar is true and public-key login fails, it logs out,
	 * shows a warning dialog and restarts the application.
	 */
	private String handle_erro(boolean reconectar) throws Exception {
		try {
			ServiceLogin login  = new ServiceLogin();
			ServiceLog logger = new ServiceLog();
			String msg_erro = null;
			switch(http_code_response){
				case 203:
					msg_erro = "Requisicao nao autorizada";
					break;
				case 400:
					msg_erro = "Requisicao invalida";
					break;
				case 401:
					msg_erro = "Acesso negado: Credenciais invalidas";
					break;
				case 403:
					msg_erro = "Requisicao proibida";
					break;
				case 500:
					msg_erro = "Erro durante a requisiacao";
					break;
				case 502:
					msg_erro = "Bad Gateway";
					break;
				case 503:
					msg_erro = "Servico indisponivel no momento";
					break;
				case 504:
					msg_erro = "Gateway Time-Out: Esgotado o tempo de requisicao";
					break;
				default:
					break;
			}
			if(msg_erro != null){
				// The URL comes from url_servico, so it is the one built by the most recent
				// get_url_servico call on this instance.
				msg_erro += "\n";
				msg_erro += "Erro ao acessar a URL: "+url_servico;
				logger.adicionar(msg_erro);
				logger.adicionar("Tentando reconectar automaticamente...");
				// Tentar reconectar com a chave publica
				if(reconectar && !login.login_com_chave_publica()){
					login.logout();
					JOptionPane.showMessageDialog(null, "Ocorreu um erro ao tentar reconectar automaticamente.\nPor favor, realize login novamente.", "SystemBridge", JOptionPane.WARNING_MESSAGE);
					logger.adicionar("Ocorreu um erro ao tentar reconectar automaticamente.\nPor favor, realize login novamente.");
					//Reiniciar o aplicativo
					ServiceApp.restartApplication(null);
				}
			}
			return msg_erro;
		} catch (Exception e) {
			// Rewraps any failure from logging, login or restart, keeping only the message.
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * Besides returning the URL, this records it in url_servico, which handle_erro reads.
	 */
	private String get_url_servico(String servico){
		url_servico = endpoint+arrServico.get(servico);
		return url_servico;
	}

	/**
	 * Fetches a fixed external address through HttpsClient, not endpoint, and sends no token. Any
	 * failure is logged and an empty JSONObject is returned, so callers see no keys instead of an
	 * exception.
	 */
	public JSONObject get_lib_systembridge() throws Exception {
		try{		
			String url = "https://api.vendor.example/lib_systembridge.php";
			HttpsClient client = new HttpsClient();
			String retorno = client.getURL(url);
			return new JSONObject(retorno);
		}catch (Exception e) {
			new ServiceLog().adicionar("Erro ao listar as opcoes do SystemBridge "+e.getMessage());
			return new JSONObject();
		}
	}
	
}
