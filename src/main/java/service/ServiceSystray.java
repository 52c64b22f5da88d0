/*
 * Puts the application in the system tray with a menu to show the main window, quit, or log out
 * and quit. iniciar checks tray support and shows an error dialog instead of throwing. setMainForm
 * must be called before Configurações is clicked, since the listener reads the static field at
 * click time, and setAppTitle only affects icons created after it.
 */
package service;

import form.Main;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class ServiceSystray{
    /**
     * Static, so a form set through any instance is seen by every instance's menu.
     */
    private static Main mainForm;
    private TrayIcon icon;          
    private String strTitulo = "SystemBridge";
    
    public ServiceSystray() {              
        
    }
    
    public void iniciar() throws AWTException{
        try{

            if (!SystemTray.isSupported()) {
                throw new Exception("Não foi possível carregar a aplicação na Barra de Tarefas");
            } else {
                criar_icone(new ServiceApp().getPathIconeSystray());
            }
            
        } catch (Exception e){
            JOptionPane.showMessageDialog(null, e.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        } 
    }
    
    /**
     * A finally block always returns the menu. If the ServiceLogin constructor throws, no items
     * have been added yet, so the exception is logged and an empty menu is returned.
     */
    private PopupMenu criar_menu()  {
        PopupMenu menu = new PopupMenu(); 
        try{

            ServiceLogin serviceLogin = new ServiceLogin();

            MenuItem itemConfiguracoes = new MenuItem("Configurações");
            itemConfiguracoes.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    ServiceSystray.mainForm.setVisible(true);
                }
            });

            MenuItem itemFechar = new MenuItem("Fechar");
             itemFechar.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    System.exit(0);
                }
            });


            MenuItem itemLogout = new MenuItem("Logout");
            itemLogout.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        // Logs out with the session state loaded when the menu was built, then
                        // exits; if logout fails, the error is logged and the app stays open.
                        serviceLogin.logout();
                        JOptionPane.showMessageDialog(null, "Logout realizado com sucesso.");
                        System.exit(0);
                        
                    } catch (Exception ex) {
                        Logger.getLogger(ServiceSystray.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }); 
        
            menu.add(itemConfiguracoes);
            menu.add(itemFechar);
            // The separator sets Logout apart from the other items.
            menu.addSeparator();
            menu.add(itemLogout);
        
        }catch(Exception e){
          Logger.getLogger(ServiceSystray.class.getName()).log(Level.SEVERE, null, e);
        }finally{
            return menu;
        }
    }    
    
    
  
    /**
     * tray.add throws AWTException if the icon cannot be added; iniciar catches it and shows the
     * error dialog.
     */
    private TrayIcon criar_icone(URL path_icon_image) throws AWTException  {
        SystemTray tray = SystemTray.getSystemTray();         
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Image image = toolkit.getImage(new ServiceApp().getPathIconeSystray());        
        icon = new TrayIcon(image, strTitulo, criar_menu());    
        // Scales the image to the tray's icon size.
        icon.setImageAutoSize(true);
        tray.add(icon);     
        return icon;
    }
    
    public void setMainForm(Main mainForm){
        ServiceSystray.mainForm = mainForm;
    
    }
    
    public void setAppTitle(String strTitulo){
        this.strTitulo = strTitulo;
    }
}
