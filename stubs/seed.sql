-- Seed of the chat server stand-in (stubs/chat_server.py): its tables and the data it starts with.
-- Loja Central is a master user with an attendant, Bruno; Padaria Sol's service is suspended.

CREATE TABLE usuarios (
    id INTEGER PRIMARY KEY,
    nome_cli TEXT, user_cli TEXT UNIQUE, log TEXT, pass TEXT, email_cli TEXT, status TEXT,
    responsavel TEXT, user_adicional TEXT, senha_atendimento TEXT, user_master TEXT,
    msg_whats TEXT, msg_whats2 TEXT, liga_desliga TEXT, aberto TEXT, fechado TEXT, agencia TEXT,
    silenciar TEXT,
    suspenso INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE mensagens (
    id INTEGER PRIMARY KEY,
    user_cli TEXT, data TEXT, hora TEXT, nome_r TEXT, numero TEXT, mensagem TEXT,
    status TEXT NOT NULL DEFAULT '0',
    entregue INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE app_versao (version_code INTEGER, version_name TEXT);
CREATE TABLE acessos (user_cli TEXT, versao_app TEXT, data_login TEXT, hora_login TEXT);
CREATE TABLE dispositivos (imei TEXT PRIMARY KEY, user_cli TEXT, id_gcm TEXT, v_android TEXT, ap_modelo TEXT);

INSERT INTO usuarios VALUES
    (1, 'Loja Central', 'lojacentral', '2133334444', 'segredo1', 'atendimento@lojacentral.example', '1',
     'Ana Souza', '-1', '4321', 'lojacentral',
     'Olá! Em que podemos ajudar?', 'Estamos fechados agora.', '-1', '08:00', '18:00', '0001', '-1', 0),
    (2, 'Bruno Lima', 'bruno.lojacentral', '2133335555', 'segredo2', 'bruno@lojacentral.example', '1',
     'Bruno Lima', '0', '8765', 'lojacentral',
     'Olá!', '', '-1', '08:00', '18:00', '0001', '-1', 0),
    (3, 'Padaria Sol', 'padariasol', '2133336666', 'segredo3', 'contato@padariasol.example', '1',
     'Rita Alves', '-1', '1111', 'padariasol',
     'Bom dia!', '', '-1', '06:00', '20:00', '0002', '-1', 1);

INSERT INTO mensagens (id, user_cli, data, hora, nome_r, numero, mensagem) VALUES
    (101, 'lojacentral', '2017-03-15', '09:10', 'Carlos Pereira', '21988887777', 'Qual o horário de funcionamento?'),
    (102, 'lojacentral', '2017-03-28', '14:30', 'Maria Oliveira', '21977776666', 'Vocês entregam no centro?'),
    (103, 'lojacentral', '2017-05-20', '18:45', 'Carlos Pereira', '21988887777', 'Gostaria de um orçamento.'),
    (104, 'lojacentral', '2016-11-02', '10:00', 'João Santos', '21966665555', 'Ainda têm o produto em estoque?'),
    (201, 'padariasol', '2017-04-10', '07:30', 'Paulo Lima', '21955554444', 'Tem pão de queijo?');

INSERT INTO app_versao VALUES (1, '1.0');
