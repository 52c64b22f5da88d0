/*
 * Downloads the logo from the API's logotipo endpoint and decodes its base64 BMP and JPG fields
 * into logo.bmp and logo.jpg in the config directory. get_logotipo_icon loads the JPG and
 * get_filename returns the BMP path. Both getters only check that the file exists, so they depend
 * on an earlier successful gerar_imagem.
 */
package service;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.ImageIcon;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;

public class ServiceLogotipo {
    /**
     * Both paths are fixed when the object is constructed.
     */
    private String imgBMP = new ServiceApp().getDirConfig() + "logo.bmp";
    private String imgJPG = new ServiceApp().getDirConfig() + "logo.jpg";

    public void gerar_imagem() throws Exception{
        try {
            ServiceAPI serviceAPI = new ServiceAPI();
            
            String strJsonLogotipo = serviceAPI.get("logotipo");
            
            // An empty response is skipped without error, leaving any earlier files in place.
            if(strJsonLogotipo.length() > 0){
                JSONObject jsonLogotipo = new JSONObject(strJsonLogotipo);
                
                // Only the BMP key is checked; a missing logotipo_jpg makes getString throw
                // JSONException after logo.bmp has already been written.
                if(!jsonLogotipo.has("logotipo_bmp")){
                    throw new Exception("Não foi possível obter a imagem do Logotipo");
                }
                
                byte[] imageByteArrayBMP = Base64.decodeBase64(jsonLogotipo.getString("logotipo_bmp"));
                
                // The stream is closed even when write fails; the IOException is only logged.
                try (FileOutputStream imageOutFileBMP = new FileOutputStream(imgBMP)) {
                imageOutFileBMP.write(imageByteArrayBMP);
                }
                
                // ============================================
                // jpg
                // ============================================
                byte[] imageByteArrayJPG = Base64.decodeBase64(jsonLogotipo.getString("logotipo_jpg"));
                try (FileOutputStream imageOutFileJPG = new FileOutputStream(imgJPG)) {
                imageOutFileJPG.write(imageByteArrayJPG);
                }
                
            }            

        } catch (FileNotFoundException e) {
            
            // File-open and write failures are logged and not rethrown, so the caller sees a
            // normal return.
            new ServiceLog().adicionar("Não foi possível localizar a imagem do Logotipo");
            
        } catch (IOException ioe) {
            
            new ServiceLog().adicionar("Não foi possível gerar a imagem do Logotipo");
            
        } catch (Exception e) {
            
            // Other exceptions, such as JSON or API errors, reach the caller with only their
            // message.
            throw new Exception(e.getMessage());
            
        }

    }
    
    public ImageIcon get_logotipo_icon() throws Exception{
        if(!new File(imgJPG).exists()){
            throw new Exception("Não foi possível carregar a imagem de Logotipo");
        } else {            
            return new ImageIcon(imgJPG);
        }
    }
    
    /**
     * Returns null rather than throwing when logo.bmp is absent, unlike get_logotipo_icon.
     */
    public String get_filename() throws Exception{
        if(!new File(imgBMP).exists()){
            return null;
        } else {            
            return imgBMP;
        }        
    }
           
}
