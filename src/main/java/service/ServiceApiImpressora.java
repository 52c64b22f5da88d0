/*
 * Lists printers by fetching the printer configuration service and returning the "impressoras"
 * array nested under "arr_dados". The ServiceAPI field is built with each instance, so
 * construction can throw.
 */
package service;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceApiImpressora {
	
	private ServiceAPI API = new ServiceAPI();
    
    public ServiceApiImpressora() throws Exception{
    	
    }
	
	public JSONArray listar() throws Exception{
		try{
			String strRetorno = API.get("config-impressora");
			JSONObject jsonAPI = new JSONObject(strRetorno);
			JSONObject jsonArrDados = jsonAPI.getJSONObject("arr_dados");
			JSONArray jsonRet = jsonArrDados.getJSONArray("impressoras");
			return jsonRet;	
		}catch (Exception e) {
			// Rewraps any failure, keeping only the message and dropping the cause.
			throw new Exception(e.getMessage());
		}
	}
	
		
}
