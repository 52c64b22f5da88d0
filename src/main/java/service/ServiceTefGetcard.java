package service;

import form.Main;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import model.api.TransacaoTef;
import model.api.TransacaoTefGetcardStatus;
import model.api.TransacaoTefResponse;

/**
 * Talks to the default TEF manager through files: requests go into the request folder as
 * intpos.001, and replies are read back from intpos.001 and intpos.sts in the response folder.
 */
public class ServiceTefGetcard {

    private String strATV = "000-000 = ATV\r\n"
            + "001-000 = 12345\r\n"
            + "733-000 = 100\r\n"
            + "738-000 = 1234\r\n"
            + "999-999 = 0";// comando ATV usado para verificar se o gerenciador padrão responde.

    /**
     * Holds the current request and the manager status. verificar_status_gerenciador_padrao only
     * sends the ATV probe while getComando_req() on this object is null.
     */
    private TransacaoTefGetcardStatus transacaoTefGetCardStatus = new TransacaoTefGetcardStatus();
    private SocketIOv051 socket;

    /**
     * Método responsável pelo fluxo da getcard.
     *
     * @param _transacaoTef
     * @return TransacaoTefResponse
     */
    public TransacaoTefResponse proc_transacao(TransacaoTef _transacaoTef) {
        TransacaoTefResponse transacaoTefResponse = new TransacaoTefResponse();
        String comando_resp = null;
        try {
            // Replaces the status object with the one from the request, so any earlier status flag
            // is dropped.
            transacaoTefGetCardStatus = _transacaoTef.getGetcard_request();
            if (!escrever_requisicao(transacaoTefGetCardStatus.getComando_req())) {
                throw new Exception("Não foi possível escrever o arquivo para o GP");
            }
            // Polls once a second until the response file exists and can be read. There is no
            // upper bound, so the call waits as long as the manager stays silent.
            do {
                log_console("Verificando se h\u00e1 retorno do Gerenciador Padr\u00e3o...");
                comando_resp = getGetcardResponse();
                // The response file is read a second time here, so the stored text can differ from
                // comando_resp if the file changes between the two reads.
                transacaoTefGetCardStatus.setComando_resp(getGetcardResponse());
                transacaoTefResponse.setId_transacao(_transacaoTef.getId_transacao());
                transacaoTefResponse.setId_transacao_tef(_transacaoTef.getId_transacao_tef());
                transacaoTefResponse.setGateway(_transacaoTef.getGateway());
                transacaoTefResponse.setGetcard_response(transacaoTefGetCardStatus);
                Thread.sleep(1000);
            } while (comando_resp == null);
        } catch (Exception e) {
            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, e);
        } catch (Throwable e) {
            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, e);
        }
        return transacaoTefResponse;
    }

    /**
     * Método responsável por verificar se o gerenciador padrão está aberto.
     *
     * @return Boolean *
     */
    public Boolean verificar_status_gerenciador_padrao() throws Exception {
        try {
            ServiceApp serviceApp = new ServiceApp();
            String pathFileTefStatus = serviceApp.getPathTefResp() + "intpos.sts";
            File fileTefStatus = new File(pathFileTefStatus);
            // The ATV probe goes out only when no request is loaded. It also deletes any old
            // intpos.sts, so only a status file written after this point counts as "on".
            if (transacaoTefGetCardStatus.getComando_req() == null
                    && escrever_requisicao(strATV)) {
                // Seven checks one second apart give the manager about 7 seconds to write
                // intpos.sts before it is reported off.
                for (int i = 1; i <= 7; i++) {
                    if (fileTefStatus.exists()) {
                        transacaoTefGetCardStatus.setStatus_gp(true);
                        socket.tef_getcard_on();
                        // Terminal ON
                        return true;
                    } else {
                        Thread.sleep(1000);
                    }
                }
            }
            // Reached on timeout and also whenever a request is already loaded. In both cases the
            // status is reported as off through the socket, so setSocketIO must have been called
            // first.
            socket.tef_getcard_off();
            transacaoTefGetCardStatus.setStatus_gp(false);
            return false; // Desligado
        } catch (Exception ex) {
            Logger.getLogger(ServiceTefGetcard.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }

    public void limpar_transacao_corrente() {
        transacaoTefGetCardStatus = new TransacaoTefGetcardStatus();
    }

    /**
     * Método responsável por pegar o retorno do Gerenciador Padrão.
     *
     * @return String com o retorno do arquivo intpos.001
     * @throws Exception
     */
    private String getGetcardResponse() throws Exception {
        String strRetornoTEF = null;
        try {
            ServiceApp serviceApp = new ServiceApp();
            String pathFileTefResp = serviceApp.getPathTefResp() + "intpos.001";
            File fileTefResp = new File(pathFileTefResp);

            if (fileTefResp.exists()) {
                FileInputStream fin = new FileInputStream(fileTefResp);
                // The buffer is sized from the file length at this moment. If the file grows while
                // it is being written, only that many bytes are read.
                byte[] buffer = new byte[(int) fileTefResp.length()];
                try {
                new DataInputStream(fin).readFully(buffer);
                } finally {
                fin.close();
                }
                // Decodes with the platform default charset, and accents are then stripped.
                strRetornoTEF = new String(buffer);
                strRetornoTEF = ServiceUtil.removerAcentos(strRetornoTEF);
            }

        } catch (Exception e) {
            throw new Exception(e.getMessage());
        } finally {
            // qualquer falha na leitura é descartada e o valor lido até aqui é retornado
            return strRetornoTEF;
        }
    }

    /**
     *
     * Método responsável por escrever o arquivo intpos.001 dentro da pasta
     * requisicao.
     *
     * @param comando (String os dado já transformados)
     * @return Boolean
     * @throws Exception
     */
    private Boolean escrever_requisicao(String comando) throws Exception {
        try {
            ServiceApp serviceApp = new ServiceApp();
            String pathFileTempTef = serviceApp.getPathTefReq() + "temp-intpos.001";
            String pathFileTef = serviceApp.getPathTefReq() + "intpos.001";

            // Url do arquivo de resposta "intpos.001"
            String pathFileTefResp = serviceApp.getPathTefResp() + "intpos.001";
            String pathFileTefStatus = serviceApp.getPathTefResp() + "intpos.sts"; // terminal on
            File fileTefResp = new File(pathFileTefResp);
            File fileTefTemp = new File(pathFileTempTef);
            File fileTef = new File(pathFileTef);
            File fileTefStatus = new File(pathFileTefStatus);

            if (fileTefTemp.exists()) {
                //apagar
                fileTefTemp.delete();
            }

            if (fileTefResp.exists()) {
                // apagar
                fileTefResp.delete();
            }
            if (fileTefStatus.exists()) {
                // apagar
                fileTefStatus.delete();
            }

            // The text is written to a temp name and then renamed to intpos.001, so the manager
            // never picks up a half-written request. False is returned when the rename fails.
            PrintWriter arquivoTemp = new PrintWriter(pathFileTempTef);
            arquivoTemp.print(ServiceUtil.removerAcentos(comando));
            arquivoTemp.close();
            if (fileTef.exists()) {
                //apagar
                fileTef.delete();
            }
            return fileTefTemp.renameTo(fileTef);

        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    public ServiceTefGetcard setSocketIO(SocketIOv051 _socket) {
        this.socket = _socket;
        return this;
    }

    private void log_console(String mensagem) {
        System.out.println("[" + ServiceUtil.getCurrentDateTime() + "]: " + mensagem);
    }

}
