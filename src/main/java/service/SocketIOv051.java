/*
 * Keeps one Socket.IO client connection to a bridge server and routes its events to local printing
 * and card-payment (TEF) services. The constructor picks the endpoint from the session's protocol,
 * builds the socket with a TLS context and wires the connection-level listeners, and conectar then
 * opens it. Each "conectado" from the server triggers token authentication, and the "autenticado"
 * listener registers the print and TEF handlers, starts the per-minute alive signal and resends
 * the TEF on/off flags. Those flags and the authenticated flag live in the shared SocketEvent
 * object. A disconnect removes the print and TEF handlers so that the next authentication can add
 * them again without duplicates.
 */
package service;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.swing.JOptionPane;

import model.DadosSessaoConta;
import model.SocketEvent;
import model.api.TransacaoTef;
import model.api.TransacaoTefResponse;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketIOv051 {
    
    /**
     * Assigned only by createSocket; every listener, emit, connect and disconnect in this class
     * goes through it.
     */
    Socket socket;

    /**
     * Holds the flags shared by all handlers: whether the "autenticado" listener was registered
     * and whether TEF Stone and Getcard are enabled. The toggle and check methods read these flags
     * to decide which on/off event to emit.
     */
    SocketEvent socketEvent;
    
    /**
     * ENDPOINT DE PRODUÇÃO
     */
    String endpoint_prod = "https://prod.bridge.example:8000/systembridge";    
    /**
     * ENDPOINT DE HOMOLOGAÇÃO
     */
    String endpoint_qa = "https://qa.bridge.example:8000/systembridge";    
    
    /**
     * Both values go into the "autenticar_token" payload, so they must be set through the setters
     * before the server sends "conectado"; a null token makes authentication show an error dialog
     * instead of emitting.
     */
    String token = null;
    String id_config_systembridge = null;
    
    /**
     * Handed to each ServiceGerenciadorTEF or ServicePool created per TEF event, and read when the
     * event arrives, so a later setter call affects the next transaction.
     */
    ServiceTefStone serviceTefStone;
    ServiceTefGetcard serviceTefGetcard;
    
    /**
     * Replaced rather than reused by emit_systembridge_alive, because a cancelled java.util.Timer
     * cannot schedule new tasks.
     */
    Timer systembridge_alive_timer;
    
    /**
     * Order matters: socketEvent must exist before any listener reads it, createSocket must assign
     * socket before prepareSocket adds listeners, and the Timer is created here so the first
     * emit_systembridge_alive has one to cancel. Nothing connects until conectar is called.
     */
    public SocketIOv051() throws URISyntaxException {
        
        socketEvent = new SocketEvent();
        
        ServiceDadosSessao serviceDadosSessao = new ServiceDadosSessao();
        
        DadosSessaoConta dadosConta = serviceDadosSessao.get_dados_conta();
        
        createSocket(dadosConta.getProtocolo());
        
        prepareSocket();
        
        systembridge_alive_timer = new Timer();   
    }
    
    public SocketIOv051 setServiceTefStone(ServiceTefStone _serviceTefStone) {
        serviceTefStone = _serviceTefStone;
        return this;
    }
    
    public SocketIOv051 setServiceTefGetcard(ServiceTefGetcard _serviceTefGetcard) {
        serviceTefGetcard = _serviceTefGetcard;
        return this;
    }    
        
    public SocketIOv051 set_token(String _token) {
        token = _token;
        return this;
    }
    
    public SocketIOv051 set_id_config_systembridge(String _id_config_systembridge) {
        id_config_systembridge = _id_config_systembridge;
        return this;
    }    
    
    /**
     * The server answers a successful connection with "conectado", which starts authentication.
     * Returns this so the setters and conectar can be chained.
     */
    public SocketIOv051 conectar() {
        socket.connect();
        return this;
    }    
    
    /**
     * Stops the alive emits before disconnecting; the disconnect listener then removes the print
     * and TEF handlers.
     */
    public SocketIOv051 desconectar() {
        systembridge_alive_timer.cancel();
        socket.disconnect();
        return this;
    }    
    
    /**
     * Sends the token and config id on every "conectado", but registers the "autenticado" listener
     * only on the first call per instance, so that single listener serves every reconnection. A
     * null token throws into the generic catch, which shows the message in an error dialog and
     * emits nothing.
     */
    private void autenticar_token() throws Exception {
        try {
            
            if(token == null) {
                throw new Exception("Não foi possivel obter o Token para autenticação no socket");
            }
            
            JSONObject json_param = new JSONObject();
            json_param.put("token", token);
            json_param.put("id_config_systembridge", id_config_systembridge);  
            
            socket.emit("autenticar_token", json_param);
        
            if(socketEvent.event_autenticado == false) {
                
                // Runs on each successful authentication: it re-adds the print and TEF handlers
                // that the disconnect listener removed, restarts the alive timer, sends bridge
                // info, then reports the TEF flags.
                socket.on("autenticado", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        try {
                            
                            ServiceRedis serviceRedis = new ServiceRedis();
                            
                            log_console("---== ACESSO AUTORIZADO ==---");
                            
                            /**
                             * Impressora
                             */
                            impressora_spool();
                            
                            tef_stone();
                            
                            tef_getcard();

                            // Every "autenticado" replaces the alive Timer, so one
                            // "systembridge_alive" emit runs per minute after any reconnection.
                            emit_systembridge_alive();
                            
                            //Envia informações do Systembridge
                            try {
                                // A failure here is logged and does not stop the TEF status
                                // reports that follow.
                                serviceRedis.enviar_systembridge_info();
                            } catch (Exception ex) {
                                Logger.getLogger(SocketIOv051.class.getName()).log(Level.SEVERE, null, ex);
                            }
                            
                            // After a reconnection, the server is told the TEF Stone and Getcard
                            // states kept in socketEvent. The state is known locally even though no
                            // toggle happened during this session.
                            check_tef_stone_status();
                            check_tef_getcard_status();
                                
                        } catch (Exception ex) {
                            Logger.getLogger(SocketIOv051.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                });
                
                // Set after registration so that a reconnect's "conectado" does not add a second
                // "autenticado" listener, which would run the whole setup twice and double every
                // handler.
                socketEvent.event_autenticado = true;
                
            }
            
        } catch (JSONException ex) {
            Logger.getLogger(SocketIOv051.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.getMessage(), "Autenticação do Token", JOptionPane.ERROR_MESSAGE);
        }
    }  
    
    private void impressora_spool() {
        // Expects args[0] to be a JSON string with an "arr_dados" object; only its "impressora"
        // array is processed, other payloads are ignored, and parse errors are only logged, with
        // nothing sent back to the server.
        socket.on("impressora_spool", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                            
                    ServiceImpressoraNew serviceImpressoraNew = new ServiceImpressoraNew();
                    
                    JSONObject jsonRetorno = new JSONObject((String) args[0]);
                    
                    JSONObject jsonArrDados = jsonRetorno.getJSONObject("arr_dados");
                    
                    if(jsonArrDados.has("impressora")) {    

                        log_console("---== RECEBEMOS COMANDO DE IMPRESSAO ==---");
                        
                        serviceImpressoraNew.proc_retorno_retaguarda(jsonArrDados.getJSONArray("impressora"));
                        
                    } 
                    
                } catch (Exception ex) {
                    Logger.getLogger(SocketIOv051.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
    } 
    
    /**
     * Habilita o TEF Stone no socket, se ainda não estiver habilitado
     */
    public void tef_stone_on() {
        // Emits only on a real change: calling it twice sends "tef_stone_on" once. The flag
        // survives reconnections and is resent by check_tef_stone_status.
        if(socketEvent.event_tef_stone == false) {
            socket.emit("tef_stone_on");
            socketEvent.event_tef_stone = true;
            log_console("---== TEF STONE: HABILITADO ==---");
        }
    }
    
    /**
     * Desabilita o TEF Stone no socket, se estiver habilitado
     */  
    public void tef_stone_off() {
        if(socketEvent.event_tef_stone == true) {
            socket.emit("tef_stone_off");
            socketEvent.event_tef_stone = false;
            log_console("---== TEF STONE: DESABILITADO ==---");
        }
    }
     
    /**
     * Informa ao socket o estado atual do emit de habilitado/desabilitado
     */
    private void check_tef_stone_status() {
        // Unlike the toggles, it emits the event that matches the flag without changing the flag
        // or logging, so the server learns the current state after each authentication.
        if(socketEvent.event_tef_stone == true) {
            socket.emit("tef_stone_on");
        } else if(socketEvent.event_tef_stone == false) {
            socket.emit("tef_stone_off");
        }
    }
    
    /**
     * Habilita o TEF Getcard no socket, se ainda não estiver habilitado
     */
    public void tef_getcard_on() {
        // Same guard as tef_stone_on: with the flag false it emits "tef_getcard_on" and sets the
        // flag to true, and a second call does nothing.
        if(socketEvent.event_tef_getcard == false) {
            socket.emit("tef_getcard_on");
            socketEvent.event_tef_getcard = true;
            log_console("---== GETCARD: HABILITADO ==---");
        }
    }
    
    /**
     * Desabilita o TEF Getcard no socket, se estiver habilitado
     */  
    public void tef_getcard_off() {
        if(socketEvent.event_tef_getcard == true) {
            socket.emit("tef_getcard_off");
            socketEvent.event_tef_getcard = false;
            log_console("---== GETCARD: DESABILITADO ==---");
        }
    }
     
    /**
     * Informa ao socket o estado atual do emit de habilitado/desabilitado
     */
    private void check_tef_getcard_status() {
        // Resends the Getcard state after authentication, leaving the flag as it is.
        if(socketEvent.event_tef_getcard == true) {
            socket.emit("tef_getcard_on");
        } else if(socketEvent.event_tef_getcard == false) {
            socket.emit("tef_getcard_off");
        }
    }    
    
    private void tef_stone() {
        // Deserializes args[0] with Gson into TransacaoTef, runs it through a fresh
        // ServiceGerenciadorTEF bound to the Stone service, and sends the response through
        // ServicePool. Any exception is only logged, so no response goes out for that request.
        socket.on("tef_stone", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                            
                    log_console("---== TEF STONE ==---");
                    
                    ServiceGerenciadorTEF serviceGerenciadorTEF = new ServiceGerenciadorTEF();
                    ServicePool servicePool = new ServicePool();  
                    Gson gson = new Gson();
                    
                    String jsonRequest = (String) args[0];
                    
                    TransacaoTef transacaoTef = gson.fromJson(jsonRequest, TransacaoTef.class);
                    
                    serviceGerenciadorTEF.setServiceTefStone(serviceTefStone);
                    TransacaoTefResponse transacaoTefResponse = serviceGerenciadorTEF.proc_transacao_tef(transacaoTef);
                    servicePool.enviar_retorno_transacao_tef(transacaoTefResponse);
                    
                } catch (Exception ex) {
                    Logger.getLogger(SocketIOv051.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        // Cancellations take the same path as "tef_stone", so proc_transacao_tef receives the
        // request exactly as parsed; nothing in this handler marks it as a cancellation.
        socket.on("tef_stone_cancelamento", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                            
                    log_console("---== TEF STONE [CANCELAMENTO] ==---");
                    
                    ServiceGerenciadorTEF serviceGerenciadorTEF = new ServiceGerenciadorTEF();
                    ServicePool servicePool = new ServicePool();  
                    Gson gson = new Gson();
                    
                    String jsonRequest = (String) args[0];
                    
                    TransacaoTef transacaoTef = gson.fromJson(jsonRequest, TransacaoTef.class);
                    
                    serviceGerenciadorTEF.setServiceTefStone(serviceTefStone);
                    TransacaoTefResponse transacaoTefResponse = serviceGerenciadorTEF.proc_transacao_tef(transacaoTef);
                    servicePool.enviar_retorno_transacao_tef(transacaoTefResponse);
                    
                } catch (Exception ex) {
                    Logger.getLogger(SocketIOv051.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });       
    }   
    
    private void tef_getcard() {
        // Same flow as the Stone handler, but the Getcard service is handed to both ServicePool
        // and the manager before processing.
        socket.on("tef_getcard", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                            
                    ServiceGerenciadorTEF serviceGerenciadorTEF = new ServiceGerenciadorTEF();
                    ServicePool servicePool = new ServicePool();
                    Gson gson = new Gson();
                    
                    String jsonRequest = (String) args[0];
                    
                    TransacaoTef transacaoTef = gson.fromJson(jsonRequest, TransacaoTef.class);
                    
                    servicePool.setServiceTefGetcard(serviceTefGetcard);
                    serviceGerenciadorTEF.setServiceGetcard(serviceTefGetcard);
                    TransacaoTefResponse transacaoTefResponse = serviceGerenciadorTEF.proc_transacao_tef(transacaoTef);
                    servicePool.enviar_retorno_transacao_tef(transacaoTefResponse);
                    
                } catch (Exception ex) {
                    Logger.getLogger(SocketIOv051.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
    }  
    
    private void createSocket(String protocolo) {
        try {
            
            IO.Options opts = new IO.Options();
            
            IO.setDefaultSSLContext(createSSLContext());
            opts.sslContext = createSSLContext();
            opts.forceNew = false;
            opts.reconnection = true;
            
            if(protocolo.equals("http://")) {
                System.out.println("Endpoint Socket: " + endpoint_qa);
                socket = IO.socket(endpoint_qa, opts); 
            } else if(protocolo.equals("https://")) {
                System.out.println("Endpoint Socket: " + endpoint_prod);
                socket = IO.socket(endpoint_prod, opts); 
            } else {
                System.out.println("Não foi possível obter o Protocolo definido no momento do Login!");
            }
            
        } catch (GeneralSecurityException ex) {
            Logger.getLogger(SocketIOv051.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(SocketIOv051.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(SocketIOv051.class.getName()).log(Level.SEVERE, null, ex);
        }
    }    
    
    private void prepareSocket() {
        // Authentication waits for the server's own "conectado" event rather than EVENT_CONNECT,
        // whose listener does nothing.
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
            }
        });
        socket.on("conectado", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                    autenticar_token();
                } catch (Exception ex) {
                    Logger.getLogger(SocketIOv051.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        // A server rejection closes the socket, and the disconnect listener below then removes the
        // handlers.
        socket.on("negado", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                
                log_console("---== ACESSO NEGADO ==---");
 
                socket.disconnect();
            }
        });
        socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                
                log_console("---== DESCONECTADO ==---");
                
                // Removes every listener for these four events so that the next "autenticado"
                // registers exactly one of each; "autenticado", "conectado" and "negado" stay
                // registered.
                socket.off("impressora_spool");
                
                socket.off("tef_stone");
                socket.off("tef_stone_cancelamento");
                
                socket.off("tef_getcard");
                
            }
        });      
    }
    
    private SSLContext createSSLContext() throws GeneralSecurityException, IOException {
        
        // Puts BouncyCastle first in the provider order; if it is already installed,
        // insertProviderAt leaves the order unchanged. On any failure while building the context,
        // the method prints the stack trace and returns null.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
        
        try {
            //Valida o certificado do servidor com os gerenciadores de confiança padrão da plataforma
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, null, new SecureRandom());
            
            return sc;
        } catch (Exception exception){
            exception.printStackTrace();
            return null;
        }
    }    
    
    /**
     * Prefixes each message with ServiceUtil's current date-time string in brackets.
     */
    private void log_console(String message) {
        System.out.println("[" + ServiceUtil.getCurrentDateTime() + "]: " + message);
    }
    
    /**
     * Forwards the text to the server as "tef_stone_msg" without checking whether the socket is
     * connected.
     */
    public void sendTefMsg(String msg) {
        
        socket.emit("tef_stone_msg", msg);        
    }
    
    /**
     * Exposes the socket so that other code can add listeners or emit directly on the same
     * connection.
     */
    public Socket getSocket() {
        return this.socket;
    }
    
    public void emit_systembridge_alive() throws Exception {
        
        try {
            
            // The first emit runs right away with zero delay, then one follows every 60000 ms (one
            // minute). The Timer's thread is the one that performs the emits; an earlier Timer is
            // cancelled first.
            this.systembridge_alive_timer.cancel();
            this.systembridge_alive_timer = new Timer();
            this.systembridge_alive_timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    socket.emit("systembridge_alive");
                }
            }, 0, 60000);
            
        } catch (Exception e) {
            // Wraps any scheduling failure in a plain Exception that carries only the message;
            // inside the "autenticado" listener, the surrounding catch logs it.
            throw new Exception(e.getMessage());
        }

    }    
    
}
