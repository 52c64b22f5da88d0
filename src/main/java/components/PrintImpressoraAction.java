/*
 * Table row action that prints a test on the printer in the row being edited. It looks the printer
 * up by the id in column 0, then branches on its type code. Type "1" goes to a model-specific
 * service. Type "2" sends a fixed PDF, and types "3" and "4" send a fixed base64 payload, both
 * through PrintFunctionSB after finding the printer by its lowercased model name. Failures are
 * logged and shown in an error dialog.
 */
package components;

import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import model.ImpressoraItem;

import qz.PrintFunctionSB;

import service.ServiceBematech4200TH;
import service.ServiceDarumaDR700;
import service.ServiceEpson;
import service.ServiceImpressoraNew;

class PrintImpressoraAction extends AbstractAction {

    private final JTable table;
    /**
     * These service fields are replaced on every run and are used only inside actionPerformed.
     */
    private ServiceBematech4200TH   serviceBematech4200TH;
    private ServiceDarumaDR700      serviceDarumaDR700;
    private ServiceEpson            serviceEpson;
    
    public PrintImpressoraAction(JTable table) {
        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        
        try {
            PrintFunctionSB printFunction = new PrintFunctionSB();
            ServiceImpressoraNew serviceImpressoraNew = new ServiceImpressoraNew();

            // Same row lookup as the other row actions: the editing row is mapped to model order
            // and the id is taken from column 0.
            int row = table.convertRowIndexToModel(table.getEditingRow());
            String id_impressora = table.getModel().getValueAt(row, 0).toString();
            ImpressoraItem impressora = serviceImpressoraNew.exibir(id_impressora);
            
            // Codes are compared as strings. A type or model code not listed falls through with
            // nothing printed, and a null code throws NullPointerException, which the catch below
            // reports.
            switch(impressora.id_lib_impressora_tipo){
                case "1":
                    switch(impressora.id_modelo){
                        case "1":
                            serviceBematech4200TH = new ServiceBematech4200TH(impressora.id);
                            try {
                            // The finally block closes the port with FechaPorta even when the test
                            // print throws.
                            serviceBematech4200TH.imprimir_teste();
                            } finally {
                            serviceBematech4200TH.FechaPorta();
                            }
                            break;

                        case "2":
                            serviceDarumaDR700 = new ServiceDarumaDR700(impressora.id);
                            serviceDarumaDR700.imprimir_teste();
                            break;
                    
                    }
                    
                    break;

                case "2":
                    
                    // Fixed base64 data URI declared as application/pdf, passed unchanged to
                    // appendPDF.
                    String base64 = "data:application/pdf;base64,JVBERi0xLjYKJeLjz9MKMiAwIG9iago8PC9GaWx0ZXIvRmxhdGVEZWNvZGUvTGVuZ3RoIDQ0OD4+c3RyZWFtCnicVZM7b90wDIV3/QqO9hBXL1ryWiAZggRoAW9FB6fxTS9yH4ljIMi/L6l34UE65jniZ8F8F99nIcFbDfOzuJ3FT37x7U6BGmE+CAWSHlZqcA6QFmNgPotf3Y+tv1HYHS/7usF52V6OF9jXjx3elpcVDr2R3XWDxd68XclpZbdvvZLdctz73/M995JgtYKz8LQinHhVjta/4iAuAic7TFOyoB+DCPUsQiia9eQGBDlINhupSHgWJ6qYKlqzt4pPKXZjWJZAlhwhMInkpDuxkl+GTT0wAwUTOh8F14uYitmoAkS9FaOoMeIZOTXqP3vEyQGvMdLFRJEcITbj2aotmMnwF9HG17tKTNGETkaBgTaKkErtdUWi7oZhtE241Laq1p+AcsATdMQNiSI5wnDOsFXTxgUTmHFqcCNUMOGogwj1LFz9aYytSHSkZRijE65VjWr9CSgHPF1qxA2JIjnCcOjIaiVR8EG8wXphGSqYEG0UXM9ibNqPFYm6jwxjZcJF16jWn4BywEuVcEOiSI6kYfbtLGvrB1RgfZrjHmlSexrlT57PdVuf4anXsvuCh+VpPT0urxtbhj/Xc57cf0j44JEKZW5kc3RyZWFtCmVuZG9iago0IDAgb2JqCjw8L0NvbnRlbnRzIDIgMCBSL1R5cGUvUGFnZS9SZXNvdXJjZXM8PC9Qcm9jU2V0IFsvUERGIC9UZXh0IC9JbWFnZUIgL0ltYWdlQyAvSW1hZ2VJXS9Gb250PDwvRjEgMSAwIFI+Pj4+L1BhcmVudCAzIDAgUi9NZWRpYUJveFswIDAgNTk1IDg0Ml0+PgplbmRvYmoKMSAwIG9iago8PC9TdWJ0eXBlL1R5cGUxL1R5cGUvRm9udC9CYXNlRm9udC9IZWx2ZXRpY2EvRW5jb2RpbmcvV2luQW5zaUVuY29kaW5nPj4KZW5kb2JqCjMgMCBvYmoKPDwvS2lkc1s0IDAgUl0vVHlwZS9QYWdlcy9Db3VudCAxPj4KZW5kb2JqCjUgMCBvYmoKPDwvUGFnZU1vZGUvVXNlTm9uZS9QYWdlTGF5b3V0L09uZUNvbHVtbi9UeXBlL0NhdGFsb2cvUGFnZXMgMyAwIFIvVmlld2VyUHJlZmVyZW5jZXM8PC9EaXNwbGF5RG9jVGl0bGUgdHJ1ZS9QcmludFNjYWxpbmcvTm9uZT4+Pj4KZW5kb2JqCjYgMCBvYmoKPDwvS2V5d29yZHMoTWFyZ2luIHRlc3QpL01vZERhdGUoRDoyMDE3MTIyOTE3NDcxNVopL0NyZWF0b3IoTGFiZWxNYWtyLmNvbSkvQ3JlYXRpb25EYXRlKEQ6MjAxNzEyMjkxNzQ3MTVaKS9Qcm9kdWNlcihpVGV4dK4gNS40LjIgqTIwMDAtMjAxMiAxVDNYVCBCVkJBIFwoQUdQTC12ZXJzaW9uXCkpL1RpdGxlKFByaW50ZXIgbWFyZ2luIHRlc3QgcGFnZSBmb3IgYTQtcG9ydHJhaXQpPj4KZW5kb2JqCnhyZWYKMCA3CjAwMDAwMDAwMDAgNjU1MzUgZiAKMDAwMDAwMDY4NyAwMDAwMCBuIAowMDAwMDAwMDE1IDAwMDAwIG4gCjAwMDAwMDA3NzUgMDAwMDAgbiAKMDAwMDAwMDUzMCAwMDAwMCBuIAowMDAwMDAwODI2IDAwMDAwIG4gCjAwMDAwMDA5NzAgMDAwMDAgbiAKdHJhaWxlcgo8PC9JbmZvIDYgMCBSL0lEIFs8OTAyMmY3MTExODUyYjllMjYxNjgyNjFlYWVjYTVkY2I+PDUwZDU0M2Y5NDM1ODJmM2E2YzVjYmU2Njc3MjJkOWJkPl0vUm9vdCA1IDAgUi9TaXplIDc+PgolaVRleHQtNS40LjIKc3RhcnR4cmVmCjEyMDQKJSVFT0YK";
    
        
                    // init runs before the try, so stop is called only once init has returned, and
                    // then always, even when finding, appending or printing fails.
                    printFunction.init();
                    try {
                    printFunction.findPrinter(impressora.modelo.toLowerCase());
                    printFunction.appendPDF(base64);
                    // PDF content is sent with printPS, while the branch for types "3" and "4"
                    // uses print.
                    printFunction.printPS();
                    } finally {
                    printFunction.stop();
                    }
                    break;

                case "3":
                case "4":
                    printFunction.init();
                    try {
                    printFunction.findPrinter(impressora.modelo.toLowerCase());
                    // Fixed base64 payload added with append64 and sent with print.
                    printFunction.append64("G0AbYQEbZARUZXN0ZSBkZSBJbXByZXNzG3QCxm9UZXN0ZSBkZSBJbXByZXNzxm9UZXN0ZSBkZSBJbXByZXNzxm9UZXN0ZSBkZSBJbXByZXNzxm9UZXN0ZSBkZSBJbXByZXNzxm8bZAQdVkED");
                    printFunction.print();
                    } finally {
                    printFunction.stop();
                    }
                    break;
            }
            

        } catch (Exception e1) {
            // Errors from the lookup and from printing both end here; the dialog shows the
            // exception message under a fixed title.
            Logger.getLogger(PrintImpressoraAction.class.getName()).log(Level.SEVERE, null, e1);
            JOptionPane.showMessageDialog(null, "Ocorreu um erro ao imprimir o teste.\n" + e1.getMessage(), "Imprimir Impressora", JOptionPane.ERROR_MESSAGE);
        }
       
    }
}
