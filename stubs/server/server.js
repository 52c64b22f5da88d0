// Stand-in for the hosts SystemBridge talks to, for local runs and tests:
// - the shop's back office: REST API on HTTP 8080 (plus /admin for tests), socket.io 1.7.4 on HTTPS 8000
//   (namespace /systembridge);
// - Stone's Microtef (HTTP 8583, /microtef/...);
// - the vendor site (HTTPS 443, /lib_systembridge.php);
// - GetCard's file-based TEF manager (GP), watching config/tef/req under the current folder.
// Everything answers from the request and from the state kept in stubs/server/state.json (made from seed.json).
// Run from the project root: node stubs/server/server.js (stubs/start.sh does it).
'use strict';

const fs = require('fs');
const path = require('path');
const http = require('http');
const https = require('https');
const crypto = require('crypto');
const querystring = require('querystring');
const socketio = require('socket.io');

const HOST = '127.0.0.1';
const ROOT = process.cwd();
const SEED_FILE = path.join(__dirname, 'seed.json');
const STATE_FILE = path.join(__dirname, 'state.json');
const TLS_DIR = path.join(__dirname, '..', 'tls');
const GP_REQ = path.join(ROOT, 'config', 'tef', 'req', 'intpos.001');
const GP_RESP_DIR = path.join(ROOT, 'config', 'tef', 'resp');

const seed = JSON.parse(fs.readFileSync(SEED_FILE, 'utf8'));
const LISTAS = ['usuarios', 'tokens', 'impressoras', 'apps', 'chamadas', 'tef_respostas', 'polls',
  'fila_tef', 'socket_eventos', 'microtef_transacoes'];

// ---------------------------------------------------------------- estado
function carregarEstado() {
  let estado;
  if (fs.existsSync(STATE_FILE)) {
    estado = JSON.parse(fs.readFileSync(STATE_FILE, 'utf8'));
  } else {
    estado = { usuarios: JSON.parse(JSON.stringify(seed.usuarios || [])) };
  }
  for (const nome of LISTAS) if (!Array.isArray(estado[nome])) estado[nome] = [];
  return estado;
}

const estado = carregarEstado();

function salvar() {
  const tmp = STATE_FILE + '.tmp';
  fs.writeFileSync(tmp, JSON.stringify(estado, null, 1));
  fs.renameSync(tmp, STATE_FILE);
}
salvar();

function agora() { return new Date().toISOString(); }

function proximoId(lista) {
  let max = 0;
  for (const item of lista) {
    const n = parseInt(item.id, 10);
    if (!isNaN(n) && n > max) max = n;
  }
  return String(max + 1);
}

function emitirToken(usuarioId) {
  const token = crypto.randomBytes(24).toString('hex');
  estado.tokens.push({ token: token, usuario: usuarioId, em: agora() });
  return token;
}

function acharToken(token) {
  if (!token) return null;
  return estado.tokens.find((t) => t.token === token) || null;
}

function nomeDaLista(lista, id) {
  const item = (lista || []).find((i) => String(i.id) === String(id));
  return item ? item.nome : null;
}

// ---------------------------------------------------------------- http helpers
function lerCorpo(req) {
  return new Promise((resolve, reject) => {
    const partes = [];
    req.on('data', (p) => partes.push(p));
    req.on('end', () => resolve(Buffer.concat(partes).toString('utf8')));
    req.on('error', reject);
  });
}

class ErroHttp extends Error {
  constructor(status, corpo) { super(JSON.stringify(corpo)); this.status = status; this.corpo = corpo; }
}

function lerJson(texto) {
  try {
    const v = JSON.parse(texto);
    if (v === null || typeof v !== 'object') throw new Error('not an object');
    return v;
  } catch (e) {
    throw new ErroHttp(400, { status_code: 0, status: 'JSON inválido' });
  }
}

// Form bodies; a JSON body sent with a JSON content type is accepted too.
function lerForm(req, texto) {
  const tipo = String(req.headers['content-type'] || '');
  if (/json/i.test(tipo)) return lerJson(texto);
  return querystring.parse(texto);
}

function responder(res, status, corpo, tipo) {
  const dados = Buffer.from(JSON.stringify(corpo), 'utf8');
  res.writeHead(status, { 'Content-Type': tipo || 'application/json; charset=utf-8', 'Content-Length': dados.length });
  res.end(dados);
}

function servir(rotas, tipo) {
  return (req, res) => {
    const url = new URL(req.url, 'http://localhost');
    const chave = req.method + ' ' + url.pathname.replace(/\/+$/, '');
    lerCorpo(req).then((texto) => {
      const rota = rotas[chave];
      if (!rota) throw new ErroHttp(404, { status_code: 0, status: 'Não encontrado: ' + chave });
      return rota(req, texto, url);
    }).then((r) => {
      salvar();
      responder(res, r.status || 200, r.corpo, tipo);
    }).catch((e) => {
      if (e instanceof ErroHttp) return responder(res, e.status, e.corpo, tipo);
      console.error('[' + agora() + '] erro em ' + chave, e);
      responder(res, 500, { status_code: 0, status: 'Erro interno: ' + e.message }, tipo);
    });
  };
}

function exigirToken(req) {
  const m = /^Bearer\s+(\S+)/i.exec(String(req.headers.authorization || ''));
  const t = acharToken(m && m[1]);
  if (!t) throw new ErroHttp(401, { status_code: 0, status: 'Acesso negado' });
  return t;
}

// ---------------------------------------------------------------- REST API (8080)
const api = {};

api['POST /api/v1/login/auth'] = (req, texto) => {
  const f = lerForm(req, texto);
  const usuario = estado.usuarios.find((u) => u.login === f.login && u.password === f.password &&
    (!u.conta || u.conta === (f.conta || '')));
  if (!usuario) {
    return { corpo: { status_code: 0, status: 'Usuário ou senha inválidos', arr_dados: { token: '' } } };
  }
  return { corpo: { status_code: 1, status: 'Login efetuado com sucesso', arr_dados: { token: emitirToken(usuario.id) } } };
};

api['POST /api/v1/usuario'] = (req, texto) => {
  const t = exigirToken(req);
  const f = lerForm(req, texto);
  if (!f.login || !f.password) throw new ErroHttp(400, { status_code: 0, status: 'login e password são obrigatórios' });
  const dono = estado.usuarios.find((u) => u.id === t.usuario) || {};
  const id = proximoId(estado.usuarios);
  estado.usuarios.push({ id: id, login: f.login, password: f.password, conta: dono.conta || '',
    nome: f.nome || f.login, id_rbac_usuario_tipo: f.id_rbac_usuario_tipo || null, created_at: agora() });
  return { corpo: { status_code: 1, status: 'Usuário criado', arr_dados: { id: id } } };
};

api['GET /api/v1/config/logotipo'] = (req) => {
  exigirToken(req);
  return { corpo: { logotipo_bmp: seed.logotipo.logotipo_bmp, logotipo_jpg: seed.logotipo.logotipo_jpg } };
};

api['GET /api/v1/config/systray'] = (req) => {
  exigirToken(req);
  return { corpo: seed.lib_systray };
};

api['POST /api/v1/config/impressora'] = (req, texto) => {
  exigirToken(req);
  const corpo = lerJson(texto);
  const dados = corpo.impressora;
  if (!dados || typeof dados !== 'object') throw new ErroHttp(400, { status_code: 0, status: 'impressora ausente' });
  const idPedido = dados.id_config_impressora != null ? String(dados.id_config_impressora) : null;
  let impressora = idPedido ? estado.impressoras.find((i) => i.id === idPedido) : null;
  const momento = agora();
  if (impressora) {
    for (const k of Object.keys(dados)) if (dados[k] !== null && dados[k] !== undefined) impressora[k] = dados[k];
  } else {
    impressora = Object.assign({}, dados);
    impressora.id = proximoId(estado.impressoras);
    impressora.created_at = momento;
    estado.impressoras.push(impressora);
  }
  impressora.id_config_impressora = impressora.id;
  impressora.updated_at = momento;
  const listas = seed.lib_systray || {};
  if (impressora.tipo == null) impressora.tipo = nomeDaLista(listas.lib_impressora_tipo, impressora.id_lib_impressora_tipo);
  if (impressora.modelo == null) impressora.modelo = nomeDaLista(listas.lib_impressora_modelo, impressora.id_modelo);
  return { corpo: { status_code: 1, status: 'Impressora salva', arr_dados: { impressora: impressora } } };
};

api['GET /api/v1/config/impressora'] = (req) => {
  exigirToken(req);
  return { corpo: { status_code: 1, status: 'OK', arr_dados: { impressoras: estado.impressoras } } };
};

api['POST /api/v1/config/systembridge'] = (req, texto) => {
  exigirToken(req);
  const f = lerForm(req, texto);
  if (!f.nome) throw new ErroHttp(400, { status_code: 0, status: 'nome é obrigatório' });
  let app = estado.apps.find((a) => a.name === f.nome);
  if (!app) {
    app = { id: proximoId(estado.apps), name: f.nome, tef: '0' };
    estado.apps.push(app);
  }
  return { corpo: { status_code: 1, status: 'SystemBridge registrado', arr_dados: { app: app } } };
};

api['POST /api/v1/systembridge'] = (req, texto) => {
  const t = exigirToken(req);
  const corpo = lerJson(texto);
  const app = corpo.systembridge || {};
  const tef = corpo.tef;
  let resposta;
  if (tef && typeof tef === 'object' && 'arr_gateway' in tef) {
    estado.polls.push({ app: app.id != null ? String(app.id) : null, systembridge: app, tef: tef, em: agora() });
    if (estado.polls.length > 100) estado.polls.splice(0, estado.polls.length - 100);
    const i = estado.fila_tef.findIndex((c) => c.app == null || c.app === '' || String(c.app) === String(app.id));
    const getcard = tef.arr_gateway && tef.arr_gateway.getcard;
    const status = getcard && getcard.comando_resp && typeof getcard.comando_resp === 'object' ? getcard.comando_resp : null;
    if (i >= 0) {
      resposta = estado.fila_tef.splice(i, 1)[0].tef;
    } else if (status && typeof status.comando_resp === 'string' && status.comando_resp !== '') {
      estado.tef_respostas.push({ gateway: 'AOS-GETCARD', id_transacao_tef: tef.id_transacao_tef,
        comando_resp: status.comando_resp });
      resposta = { gateway: 'AOS-GETCARD', status_comunicacao: true };
    } else {
      resposta = false;
    }
  } else {
    estado.tef_respostas.push(tef === undefined ? null : tef);
    const r = tef || {};
    resposta = { finalizar_transacao: true, gateway: r.gateway, id_transacao: r.id_transacao, id_transacao_tef: r.id_transacao_tef };
  }
  return { corpo: { status_code: 1, status: 'OK', newToken: emitirToken(t.usuario), arr_dados: { tef: resposta } } };
};

api['POST /api/v1/icbox'] = (req, texto) => {
  exigirToken(req);
  const f = lerForm(req, texto);
  // Every post is a new call; an "id" sent with it is kept as id_anterior.
  const chamada = { id: proximoId(estado.chamadas), id_config_systembridge: f.id_config_systembridge,
    tipo: f.tipo, numero: f.numero, tipo_info: f.tipo_info, id_anterior: f.id || null, em: agora() };
  estado.chamadas.push(chamada);
  return { corpo: { status_code: 1, status: 'Chamada registrada', arr_dados: { id: chamada.id } } };
};

// ---------------------------------------------------------------- admin (8080, no token)
let nspSystembridge = null;

api['POST /admin/emit'] = (req, texto) => {
  const corpo = lerJson(texto);
  if (!corpo.event) throw new ErroHttp(400, { erro: 'event é obrigatório' });
  const texto2 = JSON.stringify(corpo.payload === undefined ? null : corpo.payload);
  const sockets = Object.keys(nspSystembridge.connected);
  for (const id of sockets) nspSystembridge.connected[id].emit(corpo.event, texto2);
  console.log('[' + agora() + '] admin emit ' + corpo.event + ' para ' + sockets.length + ' socket(s)');
  return { corpo: { enviados: sockets.length } };
};

api['POST /admin/tef'] = (req, texto) => {
  const corpo = lerJson(texto);
  if (!corpo.tef || typeof corpo.tef !== 'object') throw new ErroHttp(400, { erro: 'tef é obrigatório' });
  estado.fila_tef.push({ app: corpo.app != null && corpo.app !== '' ? String(corpo.app) : null, tef: corpo.tef, em: agora() });
  return { corpo: { fila: estado.fila_tef.length } };
};

api['GET /admin/state'] = () => ({ corpo: estado });

// ---------------------------------------------------------------- Microtef (8583)
const microtef = {};
const MICROTEF_TIPO = 'application/json';

microtef['POST /microtef/getoneorfirstpinpad'] = (req, texto) => {
  const p = lerJson(texto);
  if (!p.StoneCode) {
    return { corpo: { Failure: true, OperationErrors: [{ Message: 'StoneCode não informado' }], CardPaymentAuthorizer: null } };
  }
  const msgs = p.PinpadMessages || {};
  return { corpo: { Failure: false, OperationErrors: [], CardPaymentAuthorizer: {
    SaleAffiliationKey: 'SAK-' + p.StoneCode, StoneCode: p.StoneCode,
    PinpadPortName: p.PinpadPortName || 'PINPAD-01', MainLabel: msgs.MainLabel == null ? null : msgs.MainLabel } } };
};

microtef['POST /microtef/authorize'] = (req, texto) => {
  const p = lerJson(texto);
  const aut = p.CardPaymentAuthorizer || {};
  if (!aut.SaleAffiliationKey) {
    return { corpo: { Failure: true, OperationErrors: [{ Message: 'Pinpad não conectado' }], RequestKey: p.RequestKey == null ? null : p.RequestKey, AuthorizationReport: null } };
  }
  const tr = p.Transaction || {};
  const relatorio = {
    Approved: true, ResponseMessage: 'APROVADA', Amount: tr.Amount == null ? null : tr.Amount,
    TransactionType: tr.Type == null ? null : tr.Type,
    InstallmentNumber: tr.Installment && tr.Installment.Number != null ? tr.Installment.Number : null,
    InitiatorTransactionKey: tr.InitiatorTransactionKey == null ? null : tr.InitiatorTransactionKey,
    AcquirerTransactionKey: 'ATK' + Date.now() + crypto.randomBytes(4).toString('hex'),
    AuthorizationCode: String(crypto.randomInt(0, 1000000)).padStart(6, '0'),
    DateTime: agora(),
  };
  estado.microtef_transacoes.push(Object.assign({ RequestKey: p.RequestKey == null ? null : p.RequestKey,
    StoneCode: p.StoneCode == null ? null : p.StoneCode, SaleAffiliationKey: aut.SaleAffiliationKey,
    CaptureTransaction: tr.CaptureTransaction, Cancelled: false }, relatorio));
  return { corpo: { Failure: false, OperationErrors: [], RequestKey: p.RequestKey == null ? null : p.RequestKey, AuthorizationReport: relatorio } };
};

microtef['POST /microtef/cancel'] = (req, texto) => {
  const p = lerJson(texto);
  const chaves = { AcquirerTransactionKey: p.AcquirerTransactionKey == null ? null : p.AcquirerTransactionKey,
    InitiatorTransactionKey: p.InitiatorTransactionKey == null ? null : p.InitiatorTransactionKey,
    Amount: p.Amount == null ? null : p.Amount };
  const t = p.AcquirerTransactionKey ? estado.microtef_transacoes.find((x) => x.AcquirerTransactionKey === p.AcquirerTransactionKey) : null;
  if (!t) {
    return { corpo: Object.assign({ Failure: true, OperationErrors: [{ Message: 'Transação não encontrada' }], Cancelled: false }, chaves) };
  }
  t.Cancelled = true;
  t.CancelledAt = agora();
  return { corpo: Object.assign({ Failure: false, OperationErrors: [], Cancelled: true, ResponseMessage: 'CANCELADA' }, chaves) };
};

// ---------------------------------------------------------------- vendor site (443)
const vendor = {};
vendor['GET /lib_systembridge.php'] = () => ({ corpo: seed.lib_systembridge });

// ---------------------------------------------------------------- socket.io (8000)
const EVENTOS_GRAVADOS = ['systembridge_info', 'systembridge_alive', 'tef_stone_on', 'tef_stone_off',
  'tef_getcard_on', 'tef_getcard_off', 'tef_stone_msg'];

function gravarEvento(evento, dados, socket) {
  estado.socket_eventos.push({ evento: evento, dados: dados === undefined ? null : dados, socket: socket.id, em: agora() });
  salvar();
}

function iniciarSocket(servidor) {
  const io = socketio(servidor);
  nspSystembridge = io.of('/systembridge');
  nspSystembridge.on('connection', (socket) => {
    console.log('[' + agora() + '] socket conectado ' + socket.id);
    socket.emit('conectado');
    socket.on('autenticar_token', (dados) => {
      let d = dados;
      if (typeof d === 'string') { try { d = JSON.parse(d); } catch (e) { d = { token: d }; } }
      gravarEvento('autenticar_token', dados, socket);
      const ok = !!(d && acharToken(d.token));
      console.log('[' + agora() + '] autenticar_token ' + socket.id + ': ' + (ok ? 'autenticado' : 'negado'));
      socket.emit(ok ? 'autenticado' : 'negado');
    });
    for (const evento of EVENTOS_GRAVADOS) socket.on(evento, (dados) => gravarEvento(evento, dados, socket));
    socket.on('disconnect', () => console.log('[' + agora() + '] socket desconectado ' + socket.id));
  });
}

// ---------------------------------------------------------------- GP (GetCard's TEF manager)
function lerCampos(texto) {
  const campos = new Map();
  for (const linha of texto.split(/\r?\n/)) {
    const m = /^\s*(\d{3}-\d{3})\s*=\s?(.*?)\s*$/.exec(linha);
    if (m) campos.set(m[1], m[2]);
  }
  return campos;
}

function escreverAtomico(destino, linhas) {
  const tmp = destino + '.tmp';
  fs.writeFileSync(tmp, linhas.map((l) => l + '\r\n').join(''), 'latin1');
  fs.renameSync(tmp, destino);
}

function verificarGP() {
  let st;
  try { st = fs.statSync(GP_REQ); } catch (e) { return; }
  if (Date.now() - st.mtimeMs < 150) return; // still being written
  let texto;
  try {
    texto = fs.readFileSync(GP_REQ, 'latin1');
    fs.unlinkSync(GP_REQ);
  } catch (e) { return; }
  const pedido = lerCampos(texto);
  const comando = pedido.get('000-000') || '';
  console.log('[' + agora() + '] GP requisição ' + comando + ' ' + JSON.stringify(Array.from(pedido.entries())));
  fs.mkdirSync(GP_RESP_DIR, { recursive: true });
  const sts = [];
  if (pedido.has('000-000')) sts.push('000-000 = ' + pedido.get('000-000'));
  if (pedido.has('001-000')) sts.push('001-000 = ' + pedido.get('001-000'));
  sts.push('999-999 = 0');
  escreverAtomico(path.join(GP_RESP_DIR, 'intpos.sts'), sts);
  const resposta = new Map(pedido);
  resposta.delete('999-999');
  resposta.set('009-000', '0');
  if (comando.toUpperCase() !== 'ATV') resposta.set('030-000', 'TRANSACAO APROVADA');
  const linhas = Array.from(resposta.entries()).map(([k, v]) => k + ' = ' + v);
  linhas.push('999-999 = 0');
  escreverAtomico(path.join(GP_RESP_DIR, 'intpos.001'), linhas);
}

// ---------------------------------------------------------------- start
const tls = { key: fs.readFileSync(path.join(TLS_DIR, 'server.key')), cert: fs.readFileSync(path.join(TLS_DIR, 'server.crt')) };

http.createServer(servir(api)).listen(8080, HOST, () => console.log('[' + agora() + '] REST API em http://' + HOST + ':8080'));
const servidorSocket = https.createServer(tls);
iniciarSocket(servidorSocket);
servidorSocket.listen(8000, HOST, () => console.log('[' + agora() + '] socket.io em https://' + HOST + ':8000/systembridge'));
http.createServer(servir(microtef, MICROTEF_TIPO)).listen(8583, HOST, () => console.log('[' + agora() + '] Microtef em http://' + HOST + ':8583/microtef'));
https.createServer(tls, servir(vendor)).listen(443, HOST, () => console.log('[' + agora() + '] lib_systembridge em https://' + HOST + ':443'));
setInterval(verificarGP, 250);
console.log('[' + agora() + '] GP observando ' + GP_REQ);
