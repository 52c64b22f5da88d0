/*
 * Sends a snapshot of the app's session data and printer list as a systembridge_info event,
 * serialized as JSON, on the socket held in Main.socketIOv051. Failures are logged and rethrown
 * with only the message.
 */
package service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import form.Main;

import java.util.logging.Level;
import java.util.logging.Logger;

import model.SystemBridgeInfo;

public class ServiceRedis {

    /**
     * serializeNulls keeps null fields in the payload as explicit nulls instead of dropping them.
     */
    private final Gson gson = new GsonBuilder().serializeNulls().create();

    public void enviar_systembridge_info() throws Exception {

        try {

            ServiceImpressoraNew serviceImpressoraNew = new ServiceImpressoraNew();
            ServiceDadosSessao serviceDadosSessao = new ServiceDadosSessao();

            SystemBridgeInfo systemBridgeInfo = new SystemBridgeInfo();
            systemBridgeInfo.setDadosSessaoApp(serviceDadosSessao.getApp());
            systemBridgeInfo.setImpressoras(serviceImpressoraNew.listar());

            Main.socketIOv051.getSocket().emit("systembridge_info", gson.toJson(systemBridgeInfo));

        } catch (Exception e) {

            Logger.getLogger(ServiceDadosSessao.class.getName()).log(Level.SEVERE, null, e);
            throw new Exception(e.getMessage());

        }
    }
}
