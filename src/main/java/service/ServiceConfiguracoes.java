/*
 * Edits the sync and call-identifier settings in the session file and keeps the Windows auto-start
 * registry entry in line with the chosen startup mode. editar first runs validar, which copies the
 * incoming map into the shared jsonDados field; editar then reads from that field, so the two must
 * run in that order. Each edit loads the session array through ServiceDadosSessao, replaces one
 * slot, wraps the array as {"sessao": [...]} and rewrites the file.
 */
package service;

import components.CheckboxListItem;
import components.WinRegistry;

import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceConfiguracoes {

    /**
     * Holds the last validated settings between validar and editar, and is reused across calls on
     * the same instance.
     */
    private JSONObject jsonDados = new JSONObject();

    public boolean editar(Map arrConfiguracoes) throws Exception {
	try {
	    ServiceDadosSessao serviceDadosSessao = new ServiceDadosSessao();

	    this.validar(arrConfiguracoes);

	    String modo_startup = (String) jsonDados.get("modo-startup");

	    JSONArray jsonArrayConfiguracoes = serviceDadosSessao.exibir();
	    // Slot 1 of the session array holds the sync settings; getJSONObject throws if that slot
	    // is missing.
	    JSONObject jsonDadosSincronia = jsonArrayConfiguracoes.getJSONObject(1).getJSONObject("dados-sincronia");

	    jsonDadosSincronia.put("intervalo-diurno", jsonDados.get("intervalo-diurno"));
	    jsonDadosSincronia.put("intervalo-madrugada", jsonDados.get("intervalo-madrugada"));
	    jsonDadosSincronia.put("modo-inicializacao", jsonDados.get("modo-inicializacao"));
	    jsonDadosSincronia.put("modo-startup", modo_startup);

	    // Replaces slot 1 with a new object holding only dados-sincronia, so any other key that
	    // slot had is dropped.
	    jsonArrayConfiguracoes.put(1, new JSONObject().put("dados-sincronia", jsonDadosSincronia));
	    String strDadosSessao = new JSONObject().put("sessao", jsonArrayConfiguracoes).toString();

	    serviceDadosSessao.salvar(strDadosSessao);

	    // The registry is updated only after the file is saved. An empty mode makes
	    // windows_startup read the mode back from the session file.
	    ServiceConfiguracoes.windows_startup(modo_startup);

	    return true;

	} catch (Exception e) {
	    // Rethrows with only the message, so the caller sees the validation text, such as the
	    // empty-interval prompts.
	    throw new Exception(e.getMessage());
	}
    }

    public boolean editar_identificador_chamadas(Map arrConfiguracoes) throws Exception {
	try {
	    ServiceDadosSessao serviceDadosSessao = new ServiceDadosSessao();
	    // Slot 2 of the session array holds the call-identifier settings.
	    Integer index_icbox = 2;

	    JSONArray jsonArrayConfiguracoes = serviceDadosSessao.exibir();
	    JSONObject jsonDadosIcbox = jsonArrayConfiguracoes.getJSONObject(index_icbox).getJSONObject("dados-icbox");

	    // These values are copied from the map without any validation.
	    jsonDadosIcbox.put("limite-atendimento", arrConfiguracoes.get("limite-atendimento"));
	    jsonDadosIcbox.put("conexao-auto", arrConfiguracoes.get("conexao-auto"));
	    jsonDadosIcbox.put("porta", arrConfiguracoes.get("porta"));

	    jsonArrayConfiguracoes.put(index_icbox, new JSONObject().put("dados-icbox", jsonDadosIcbox));
	    String strDadosSessao = new JSONObject().put("sessao", jsonArrayConfiguracoes).toString();

	    serviceDadosSessao.salvar(strDadosSessao);

	    return true;

	} catch (Exception e) {
	    throw new Exception(e.getMessage());
	}
    }

    public Integer get_intervalo_sincronia() {
	// Returns 0 when reading or parsing fails, because the finally block returns whatever value
	// was set by then.
	Integer intervalo_sincronia = 0;
	try {
	    try {
		ServiceDadosSessao serviceDadosSessao = new ServiceDadosSessao();

		Date date = new Date();
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.setTime(date);

		Integer hora_atual = calendar.get(Calendar.HOUR_OF_DAY);
		// Hours 0 through 5 use the overnight interval and hours 6 through 23 the daytime one. At
		// 03:00 the madrugada value is used; at 06:00 the diurno value.
		if (hora_atual >= 0 && hora_atual < 6) {
		    // madrugada
		    intervalo_sincronia = Integer.parseInt(serviceDadosSessao.get_intervalo_madrugada());
		} else {
		    // diurno
		    intervalo_sincronia = Integer.parseInt(serviceDadosSessao.get_intervalo_diurno());
		}
	    } catch (Exception e) {
		Logger.getLogger(CheckboxListItem.class.getName()).log(Level.SEVERE, null, e);
		new ServiceLog().adicionar(e.getMessage());
	    }
	} finally {
	    return intervalo_sincronia;
	}
    }

    private void validar(Map arrConfiguracoes) throws Exception {
	try {
	    jsonDados.put("intervalo-diurno", arrConfiguracoes.get("intervalo-diurno"));
	    jsonDados.put("intervalo-madrugada", arrConfiguracoes.get("intervalo-madrugada"));
	    jsonDados.put("modo-inicializacao", arrConfiguracoes.get("modo-inicializacao"));
	    jsonDados.put("modo-startup", arrConfiguracoes.get("modo-startup"));

	    // The daytime interval is checked first, so when both are empty only the daytime message
	    // is thrown. A key whose map value was null is removed by put, so getString then throws
	    // JSONException, which also ends up rethrown here.
	    if (jsonDados.getString("intervalo-diurno").equals("")) {
		throw new Exception("Por favor, informe o intervalo de 06h às 24h");
	    } else if (jsonDados.getString("intervalo-madrugada").equals("")) {
		throw new Exception("Por favor, informe o intervalo de 24h às 06h");
	    }
	} catch (Exception e) {
	    throw new Exception(e.getMessage());
	}
    }

    public static void windows_startup(String modo_startup) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
	try {
	    if (modo_startup.equals("")) {
		ServiceDadosSessao serviceDadosSessao = new ServiceDadosSessao();
		modo_startup = serviceDadosSessao.get_modo_startup();
	    }

	    // Only "2" removes the Run entry. Any other value writes it, pointing at SystemBridge.exe
	    // in the working directory.
	    if (modo_startup.equals("2")) {
		// manual
		String regWindows = WinRegistry.readString(WinRegistry.HKEY_CURRENT_USER, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Run", "SystemBridge", 0);

		if (regWindows.length() > 0) {
		    WinRegistry.deleteValue(WinRegistry.HKEY_CURRENT_USER, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Run", "SystemBridge", 0);
		}
	    } else {
		// auto
		WinRegistry.writeStringValue(WinRegistry.HKEY_CURRENT_USER, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Run", "SystemBridge", System.getProperty("user.dir") + "\\SystemBridge.exe", 0);
	    }
	} catch (Exception e) {
	    // Registry and lookup errors, including a null mode, are printed and swallowed, so callers
	    // never see them despite the declared exceptions.
	    System.out.println(e.getMessage());
	}
    }
}
