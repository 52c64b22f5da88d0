/*
 * Loads a ConfigStone object from, and saves it to, a JSON file whose path comes from ServiceApp,
 * using one Gson instance for both directions.
 */
package service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import model.ConfigStone;

public class ServiceConfigStone {

    private String filename;
    /**
     * serializeNulls makes editar write null fields explicitly instead of leaving them out.
     */
    private Gson gson = new GsonBuilder().serializeNulls().create();

    public ServiceConfigStone() {
	this.filename = new ServiceApp().getPathConfigStone();
    }

    public ConfigStone exibir() throws IOException, Exception {

	try {
	    // read config stone
	    String strConfigStone = ServiceUtil.readFile(this.filename, StandardCharsets.UTF_8);

	    // gson to config stone
	    ConfigStone configStone = gson.fromJson(strConfigStone, ConfigStone.class);

	    return configStone;

	} catch (Exception e) {
	    // Any read or parse failure is rethrown wrapped, with the original exception kept as the
	    // cause.
	    throw new Exception(e);
	}
    }

    public Boolean editar(ConfigStone configStone) throws Exception {
	try {
	    //config stone to json
	    String strConfigStone = gson.toJson(configStone);

	    // Overwrites the whole file. Returns true on success and otherwise throws, so it never
	    // returns false.
	    ServiceUtil.saveFile(this.filename, strConfigStone);

	    return true;
	} catch (Exception e) {
	    throw new Exception(e);
	}
    }
}
