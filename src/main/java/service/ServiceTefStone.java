/*
 * Drives card payments on a pinpad through the ServiceMicrotef client. The setters store the URL,
 * StoneCode, COM port, language and socket; inicializarPinPad then asks the service for a pinpad
 * and keeps its card payment authorizer in a field. proc_transacao and proc_transacao_cancelar
 * both reuse that shared authorizer to build their requests, and the latest authorize result is
 * kept so getRetorno can turn it into JSON. setUrlMicrotef must run before any service call, and
 * setSocketIO before setStatusConexao, because both of those calls use their target directly.
 */
package service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import form.Main;

import java.math.BigDecimal;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import milenial.stone.contract.CardPaymentAuthorizerContract;
import milenial.stone.contract.InstallmentContract;
import milenial.stone.contract.TransactionContract;
import milenial.stone.request.AuthorizeRequest;
import milenial.stone.request.CancelRequest;
import milenial.stone.request.GetOneOrFirstPinpadRequest;
import milenial.stone.request.PinpadMessagesRequest;
import milenial.stone.response.AuthorizeResponse;
import milenial.stone.response.CancelResponse;
import milenial.stone.response.ErrorReport;
import milenial.stone.response.GetOneOrFirstPinpadResponse;
import milenial.stone.service.ServiceMicrotef;

import model.api.TransacaoTef;
import model.api.TransacaoTefResponse;
import model.api.TransacaoTefStoneCancel;
import model.api.TransacaoTefStoneResponse;

import org.json.JSONObject;

public class ServiceTefStone {

    ServiceMicrotef serviceMicrotef = new ServiceMicrotef();
    CardPaymentAuthorizerContract cardPaymentAuthorizer = new CardPaymentAuthorizerContract();
    /**
     * Holds the last result from authorize. It is overwritten by each new authorization and set to
     * null when a transaction is finalized, and getRetorno reads it.
     */
    AuthorizeResponse authorizeResponse = new AuthorizeResponse();
    /**
     * Used only by getRetorno as the wrapper that is serialized. proc_transacao declares a local
     * variable with the same name, so it never touches this field.
     */
    TransacaoTefStoneResponse transacaoTefResponse = new TransacaoTefStoneResponse();
    /**
     * These stay null until their setters run. StoneCode and Language are read each time a request
     * is built, so changing them affects only later requests.
     */
    String UrlMicrotef, StoneCode, COMPort, Language;
    /**
     * Changed only through setStatusConexao. Initializing or clearing the pinpad does not update
     * it.
     */
    Boolean statusConexao = false;// False = Desconectado
    SocketIOv051 socket;

    /**
     *
     * Método responsável pela inicialização da PinPad.
     *
     * @throws Exception
     */
    public void inicializarPinPad() throws Exception {
        try {
            PinpadMessagesRequest pinpadMessagesRequest = new PinpadMessagesRequest();
            GetOneOrFirstPinpadRequest getOneOrFirstPinpadRequest = new GetOneOrFirstPinpadRequest();
            GetOneOrFirstPinpadResponse getOneOrFirstPinpadResponse = new GetOneOrFirstPinpadResponse();

            // The pinpad's main label is the application name in upper case. The other labels are
            // fixed texts shown on the pinpad during each stage.
            pinpadMessagesRequest.setMainLabel(new ServiceApp().getApp().toUpperCase())
                    .setApprovedMessage("APROVADO")
                    .setDeclinedMessage("NEGADO")
                    .setCreditLabel("CREDITO")
                    .setDebitLabel("DEBITO")
                    .setInitializationMessage("INICIANDO...")
                    .setProcessingMessage("PROCESSANDO...");

            getOneOrFirstPinpadRequest.setLanguage(Language)
                    .setPinpadPortName(COMPort)
                    .setStoneCode(StoneCode)
                    .setPinpadMessages(pinpadMessagesRequest);

            // The request carries the configured language, port and StoneCode together with the
            // label set built above.
            getOneOrFirstPinpadResponse = serviceMicrotef.getoneorfirstpinpad(getOneOrFirstPinpadRequest);

            // handleOperationErrors throws only when at least one error message exists. In that
            // case the assignment below is skipped and the previous authorizer stays in place. A
            // failure whose error list is empty reaches the assignment.
            if (getOneOrFirstPinpadResponse.getFailure()) {
                this.handleOperationErrors(getOneOrFirstPinpadResponse.getOperationErrors());
            }

            // An empty authorizer returned here is refused in proc_transacao, as a missing one.
            cardPaymentAuthorizer = getOneOrFirstPinpadResponse.getCardPaymentAuthorizer();

        } catch (Exception ex) {
            // The exception is rewrapped keeping only its message, so the original type and stack
            // trace do not reach the caller.
            throw new Exception(ex.getMessage());
        }
    }

    /**
     *
     * Método responsável pelo fluxo da transação.
     *
     * @param transacaoTef
     * @return TransacaoTefResponse
     * @throws Exception
     */
    public TransacaoTefResponse proc_transacao(TransacaoTef transacaoTef) throws Exception {
        TransacaoTefResponse transacaoTefResponse = new TransacaoTefResponse();
        TransacaoTefStoneResponse transacaoTefStoneResponse = new TransacaoTefStoneResponse();
        // The gateway is fixed here and is not taken from the input, unlike in
        // proc_transacao_cancelar.
        transacaoTefResponse.setGateway("AOS-STONE");
        try {
            AuthorizeRequest authorizeRequest = new AuthorizeRequest();
            InstallmentContract installment = new InstallmentContract();
            TransactionContract transaction = new TransactionContract();

            // Any exception thrown inside this try, including the two thrown messages below, is
            // logged and rethrown to the caller. A disconnected pinpad leaves an authorizer
            // without a SaleAffiliationKey.
            if (cardPaymentAuthorizer == null || cardPaymentAuthorizer.getSaleAffiliationKey() == null) {
                throw new Exception("Nao ha Card Payment Authorizer para iniciar a transacao!");
            } else {

                // Finalizing sends no request. It returns null to the caller and clears
                // authorizeResponse, so getRetorno yields an empty object afterwards.
                if (transacaoTef.getFinalizar_transacao()) {
                    transacaoTefResponse = null;
                    authorizeResponse = null;
                } else if (transacaoTef.getId_transacao_tef() == null) {
                    // A request with no id_transacao_tef is refused and reported as another
                    // transaction still in progress.
                    throw new Exception("Ha uma Transacao TEF[STONE] em andamento, nao foi possivel iniciar uma nova!");
                } else {
                    // The installment number comes from the request's parcela value, with the type
                    // fixed as Merchant.
                    installment.setType("Merchant")
                            .setNumber(transacaoTef.getStone_request().getParcela());

                    // Capture is always requested. The transaction's initiator key is
                    // id_transacao, while the request key set below is id_transacao_tef.
                    transaction.setAmount(transacaoTef.getStone_request().getValor())
                            .setCaptureTransaction(true)
                            .setInitiatorTransactionKey(transacaoTef.getId_transacao()) // Chave única da Transação(id_transacao);
                            .setType(transacaoTef.getStone_request().getTipoPagamento())
                            .setInstallmentContract(installment);

                    authorizeRequest.setRequestKey(transacaoTef.getId_transacao_tef()) // Chave única da Requisição(id_transacao_tef)
                            .setStoneConde(StoneCode)
                            .setLanguage(Language)
                            .setCardPaymentAuthorizer(cardPaymentAuthorizer)
                            .setTransaction(transaction);

                    // Storing the result in the field rather than a local variable lets getRetorno
                    // serialize it later.
                    authorizeResponse = serviceMicrotef.authorize(authorizeRequest);
                    transacaoTefStoneResponse.setAuthorizeResponse(authorizeResponse);
                    transacaoTefResponse.setOperacao(transacaoTef.getOperacao());
                    transacaoTefResponse.setId_transacao(transacaoTef.getId_transacao());
                    transacaoTefResponse.setId_transacao_tef(transacaoTef.getId_transacao_tef());
                    transacaoTefResponse.setStone_response(transacaoTefStoneResponse);
                }
            }
        } catch (Exception e) {
            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, e);
            throw new Exception(e.getMessage());
        } catch (Throwable e) {
            // Non-Exception throwables are only logged, not rethrown. The method then returns
            // whatever response had been filled in up to that point.
            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, e);
        }
        return transacaoTefResponse;
    }

    /**
     *
     * Método responsável pelo cancelamento da transação
     *
     * @param transacaoTef
     * @return
     */
    public TransacaoTefResponse proc_transacao_cancelar(TransacaoTef transacaoTef) {
        TransacaoTefResponse transacaoTefResponse = new TransacaoTefResponse();
        try {
            // Cancellation uses the shared authorizer from the last initialization, together with
            // the keys and amount supplied by the caller.
            TransacaoTefStoneCancel transacaoTefStoneCancel = transacaoTef.getStone_request_cancel();
            CancelRequest cancelRequest = new CancelRequest();

            // The amount is converted into a BigDecimal before the request is sent.
            cancelRequest.setCardPaymentAuthorizer(cardPaymentAuthorizer)
                    .setAcquirerTransactionKey(transacaoTefStoneCancel.getAcquirerTransactionKey())
                    .setInitiatorTransactionKey(transacaoTefStoneCancel.getInitiatorTransactionKey())
                    .setAmount(new BigDecimal(transacaoTefStoneCancel.getAmount()));
            CancelResponse cancelResponse = serviceMicrotef.cancel(cancelRequest);

            // The cancel result is attached to the caller's cancel object, and that same object is
            // placed in the response.
            transacaoTefStoneCancel.setCancelResponse(cancelResponse);
            transacaoTefResponse.setStone_response_cancel(transacaoTefStoneCancel);
            transacaoTefResponse.setOperacao(transacaoTef.getOperacao());
            transacaoTefResponse.setGateway(transacaoTef.getGateway());
            transacaoTefResponse.setId_transacao(transacaoTef.getId_transacao());
            transacaoTefResponse.setId_transacao_tef(transacaoTef.getId_transacao_tef());
        } catch (Exception e) {
            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, e);
        } catch (Throwable e) {
            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, e);
        }

        return transacaoTefResponse;
    }

    /**
     *
     * Método responsável por carregar o Correntista o "StoneCode".
     *
     * @param value
     * @return
     */
    public ServiceTefStone setStoneCode(String value) {
        StoneCode = value;
        return this;
    }

    /**
     *
     * Método responsável por setar a porta COM.
     *
     * @param value
     * @return
     */
    public ServiceTefStone setCOMPort(String value) {
        COMPort = value;
        return this;
    }

    /**
     *
     * Método responsável por setar a linguagem do sistema.
     *
     * @param value
     * @return
     */
    public ServiceTefStone setLanguage(String value) {
        Language = value;
        return this;
    }

    /**
     *
     * Método responsavel por setar a url de conexão com microtef.
     *
     * @param url
     * @return
     */
    public ServiceTefStone setUrlMicrotef(String url) {
        UrlMicrotef = url;
        // The URL is also passed to the client at once, so it must be set before inicializarPinPad
        // or any authorize or cancel call.
        serviceMicrotef.setUrl(UrlMicrotef);
        return this;
    }

    /**
     *
     * Método responsável por pegar o cardPaymentAuthorizer que está conectado.
     *
     * @return CardPaymentAuthorizerContract
     */
    public CardPaymentAuthorizerContract getCardPaymentAuthorizer() {
        return cardPaymentAuthorizer;
    }

    /**
     * Método responsavel por pegar o "authorizeResponse"
     *
     * @return AuthorizeResponse
     */
    public AuthorizeResponse getAuthorizeResponse() {
        return authorizeResponse;
    }

    public void iniciar_fluxo_transacao() {
    }

    /**
     * * Método responsável por setar o status de conexão da STONE: 1: True //
     * Conectado, 0: false // Desconectado.
     *
     * @param status *
     */
    public void setStatusConexao(Boolean status) {
        // The socket is notified before the flag is stored, so setSocketIO must have been called
        // first.
        if (status) {
            socket.tef_stone_on();
        } else {
            socket.tef_stone_off();
        }
        this.statusConexao = status;

    }

    /**
     *
     * Método responsavel por pegar a Classe "ServiceMicrotef".
     *
     * @return ServiceMicrotef
     */
    public ServiceMicrotef getServiceMicrotef() {
        return serviceMicrotef;
    }

    public ServiceTefStone setSocketIO(SocketIOv051 _socket) {
        this.socket = _socket;
        return this;
    }

    /**
     * Método responsavel por pegar o Status "statusConexao"
     *
     * @return
     */
    public Boolean getStatusConexao() {
        return statusConexao;
    }

    public JSONObject getRetorno() throws Exception {
        String strTransacaoTefStone = null;
        Gson gson = null;
        try {
            // serializeNulls writes null fields as JSON nulls instead of leaving them out.
            gson = new GsonBuilder().serializeNulls().create();
            if (authorizeResponse != null) {
                // JSON is produced only when the response has both a request key and an
                // authorization report. Otherwise, and on any serialization error, an empty
                // JSONObject is returned.
                if (authorizeResponse.getRequestKey() != null && authorizeResponse.getAuthorizationReport() != null) {
                    transacaoTefResponse.setAuthorizeResponse(authorizeResponse);
                    strTransacaoTefStone = gson.toJson(transacaoTefResponse);
                    return new JSONObject(strTransacaoTefStone);
                }
            }
        } catch (Exception e) {
            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, e);
        }
        return new JSONObject();
    }

    /**
     *
     * Método responsavel por tratar as mensagens de erro.
     *
     * @param OperationErrors
     * @throws Exception
     */
    private void handleOperationErrors(List<ErrorReport> OperationErrors) throws Exception {
        try {
            String strMsg = "";
            // Each message is converted and ended with CRLF. For example, errors "A" and "B" give
            // "A\r\nB\r\n". An empty list gives an empty string, and nothing is thrown.
            for (ErrorReport erro : OperationErrors) {
                strMsg += ServiceUtil.convertFromUTF8(erro.getMessage()) + "\r\n";
            }

            if (!strMsg.isEmpty()){
                throw new Exception(strMsg);
            }

        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    public Boolean conectar_desconectar() throws Exception {
        // This acts as a toggle. With no SaleAffiliationKey it connects by initializing the
        // pinpad; otherwise it replaces the authorizer with a newly constructed contract. It
        // returns true on both paths, and initialization failures reach the caller as exceptions.
        if (cardPaymentAuthorizer.getSaleAffiliationKey() == null) {
            this.inicializarPinPad();
        } else {
            cardPaymentAuthorizer = new CardPaymentAuthorizerContract();
        }
        return true;
    }

}
