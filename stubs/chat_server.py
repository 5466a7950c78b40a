#!/usr/bin/env python3
"""Stand-in for the app's chat server (its PHP endpoints under /adm-user/dbcon/ can't be had here).

It answers the thirteen endpoints that the app calls from its own SQLite tables, loaded from the
seed SQL file named on the command line. The app reaches it as an HTTP proxy (the JVM settings
http.proxyHost / http.proxyPort), so the request target holds the app's absolute URL, whatever
host it names; the endpoint is the file name that URL ends in. Answers are JSON with success 1 or 0.

    python3 stubs/chat_server.py --port 18080 stubs/seed.sql
"""
import argparse
import json
import sqlite3
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlsplit

USER_COLUMNS = ("id, nome_cli, user_cli, log, pass, email_cli, status, responsavel, "
                "user_adicional, senha_atendimento, user_master")
SETTINGS_COLUMNS = USER_COLUMNS + ", msg_whats, msg_whats2, liga_desliga, aberto, fechado, agencia, silenciar"


def rows(db, sql, args=()):
    return [dict(row) for row in db.execute(sql, args)]


def answer(ok, **data):
    return dict(success=1, **data) if ok else {"success": 0}


def efetuar_login(db, p):
    usuario = rows(db, "SELECT " + USER_COLUMNS + " FROM usuarios WHERE email_cli = ? AND pass = ?",
                   (p["email"], p["senha"]))
    return answer(usuario, usuario=usuario)


def consultar_versao_app(db, p):
    app = rows(db, "SELECT version_code, version_name FROM app_versao")
    return answer(app, app=app)


def validar_user_cli(db, p):
    return answer(rows(db, "SELECT id FROM usuarios WHERE user_cli = ? AND suspenso = 0", (p["user_cli"],)))


def consultar_novas_mensagens(db, p):
    mensagem = rows(db, "SELECT id, user_cli, data, hora, nome_r, numero, mensagem, status FROM mensagens "
                        "WHERE user_cli = ? AND status = ? AND entregue = 0 ORDER BY id", (p["user_cli"], p["status"]))
    db.executemany("UPDATE mensagens SET entregue = 1 WHERE id = ?", [(m["id"],) for m in mensagem])
    return answer(mensagem, mensagem=mensagem)


def consultar_atendentes(db, p):
    usuario = rows(db, "SELECT " + USER_COLUMNS + " FROM usuarios WHERE user_master = ? ORDER BY id",
                   (p["user_master"],))
    return answer(usuario, usuario=usuario)


def atualizar_mensagem_reenvio(db, p):
    moved = db.execute("UPDATE mensagens SET user_cli = ?, entregue = 0 WHERE id = ? "
                       "AND EXISTS (SELECT 1 FROM usuarios WHERE user_cli = ?)",
                       (p["user_cli"], p["id"], p["user_cli"])).rowcount
    return answer(moved)


def atualizar_ultimo_acesso(db, p):
    db.execute("INSERT INTO acessos (user_cli, versao_app, data_login, hora_login) VALUES (?, ?, ?, ?)",
               (p["user_cli"], p["versao_app"], p["data_login"], p["hora_login"]))
    return answer(True)


def cadastrar_dispositivo_gcm(db, p):
    db.execute("INSERT OR REPLACE INTO dispositivos (imei, user_cli, id_gcm, v_android, ap_modelo) "
               "VALUES (?, ?, ?, ?, ?)", (p["imei"], p["user_cli"], p["id_gcm"], p["v_android"], p["ap_modelo"]))
    return answer(True)


def deletar_id_gcm(db, p):
    return answer(db.execute("DELETE FROM dispositivos WHERE imei = ?", (p["imei"],)).rowcount)


def consultar_configuracoes(db, p):
    usuario = rows(db, "SELECT " + SETTINGS_COLUMNS + " FROM usuarios WHERE user_cli = ?", (p["user_cli"],))
    return answer(usuario, usuario=usuario)


def atualizar_configuracao_senha(db, p):
    return answer(db.execute("UPDATE usuarios SET pass = ? WHERE id = ? AND user_cli = ?",
                             (p["pass"], p["id"], p["user_cli"])).rowcount)


def atualizar_configuracao_silenciar(db, p):
    return answer(db.execute("UPDATE usuarios SET silenciar = ? WHERE id = ? AND user_cli = ?",
                             (p["silenciar"], p["id"], p["user_cli"])).rowcount)


def consultar_relatorio_mensagens(db, p):
    relatorio = rows(db, "SELECT CAST(substr(data, 6, 2) AS INTEGER) AS mes, COUNT(*) AS qtd_mensagens "
                         "FROM mensagens WHERE user_cli = ? AND substr(data, 1, 4) = ? GROUP BY mes ORDER BY mes",
                     (p["user_cli"], p["ano"]))
    return answer(relatorio, relatorio=relatorio)


ENDPOINTS = {f.__name__: f for f in (
    efetuar_login, consultar_versao_app, validar_user_cli, consultar_novas_mensagens, consultar_atendentes,
    atualizar_mensagem_reenvio, atualizar_ultimo_acesso, cadastrar_dispositivo_gcm, deletar_id_gcm,
    consultar_configuracoes, atualizar_configuracao_senha, atualizar_configuracao_silenciar,
    consultar_relatorio_mensagens)}


class Handler(BaseHTTPRequestHandler):
    db = None

    def do_GET(self):
        self.handle_endpoint(urlsplit(self.path).query)

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        self.handle_endpoint(self.rfile.read(length).decode("utf-8"))

    def handle_endpoint(self, query):
        path = urlsplit(self.path).path
        name = path.rsplit("/", 1)[-1].removesuffix(".php")
        endpoint = ENDPOINTS.get(name) if "/adm-user/dbcon/" in path else None
        if endpoint is None:
            self.send_error(404)
            return
        params = {key: values[0] for key, values in parse_qs(query, keep_blank_values=True).items()}
        try:
            body = endpoint(self.db, params)
            self.db.commit()
        except KeyError as missing:
            body = {"success": 0, "message": "parâmetro ausente: %s" % missing}
        data = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)
        print("chat-server: %s %s -> success %d" % (self.command, name, body["success"]), flush=True)

    def log_message(self, format, *args):
        pass


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=18080)
    parser.add_argument("seed", help="SQL file that creates and fills the server's tables")
    args = parser.parse_args()
    db = sqlite3.connect(":memory:")
    db.row_factory = sqlite3.Row
    with open(args.seed, encoding="utf-8") as seed:
        db.executescript(seed.read())
    Handler.db = db
    server = HTTPServer(("127.0.0.1", args.port), Handler)
    print("chat-server: listening on 127.0.0.1:%d" % args.port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    return 0


if __name__ == "__main__":
    sys.exit(main())
