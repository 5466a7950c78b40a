/*
 * Stores, lists, counts, updates and deletes chat messages in one SQLite table through a single
 * shared instance. Callers get the instance from getInstance and pass an open database to OpenDB
 * before anything else. The write methods do nothing while db is null, the list methods return an
 * empty list, and the count methods throw to the caller. Each list method binds the user key,
 * copies every cursor row into a Mensagem and returns them highest ID first. DATA is kept as
 * dd/MM/yyyy text, so date filters rewrite both the column and the bounds as yyyyMMdd before
 * comparing.
 */
package com.br.vellebex.messenger.repositorio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.br.vellebex.messenger.model.Mensagem;
import com.br.vellebex.messenger.util.Configuracao;

import java.util.ArrayList;

public class RepositorioMensagemSQlite implements IRepositorioMensagem {

	/**
	 * Created on the first getInstance call and then returned to every caller, so all of them
	 * share one db field.
	 */
	private static RepositorioMensagemSQlite instance;
	private static Context mContext;
	public Configuracao cfgs = new Configuracao();

	// atributos
	public static final String sNOME_TABELA = "WHATS";
	// DATA (dd/MM/yyyy) as yyyyMMdd, the form in which dates compare in calendar order
	private static final String DATA_ORDENAVEL = "(substr(DATA, 7, 4) || substr(DATA, 4, 2) || substr(DATA, 1, 2))";
	/**
	 * Null until OpenDB sets it; closeConnection closes the database but leaves this reference in
	 * place.
	 */
	protected SQLiteDatabase db;

	private RepositorioMensagemSQlite() {
		// evitando construtores da classe automaticamente adicionados
		try {
			// On a newly built object db is still null, so this call closes nothing.
			closeConnection();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setContext(Context c) {
		mContext = c;
	}

	/**
	 * Creates no database connection; OpenDB must follow before any query on the returned
	 * instance.
	 */
	public static RepositorioMensagemSQlite getInstance() {
		if (instance == null) {
			instance = new RepositorioMensagemSQlite();
			
		}

		return instance;
	}

	@Override
	public void inserirMensagem(Mensagem mensagem) {
		// inicializando conteudo

		ContentValues valores = new ContentValues();
		// ID is taken from the message rather than generated by the table. The result of insert is
		// ignored, so the caller is not told when no row is written.
		valores.put("ID", mensagem.getId());
		valores.put("USER_CLI", mensagem.getUser_cli());
		valores.put("NUMERO", mensagem.getNumero());
		valores.put("MENSAGEM", mensagem.getMensagem());
		valores.put("NOME", mensagem.getNome_r());
		valores.put("DATA", mensagem.getData());
		valores.put("HORA", mensagem.getHora());
		valores.put("STATUS", mensagem.getStatus());
		valores.put("INADIMPLENTE", mensagem.getInadimplente());

		try {
			if (db != null) {
				db.insert(sNOME_TABELA, null, valores);
			}
		} catch (SQLException sqe) {
			sqe.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The list is created first inside the try, so it is never null. An exception partway through
	 * returns the rows read up to that point.
	 */
	@Override
	public ArrayList<Mensagem> listaMensagens(final String user_cli) {

		Cursor rs = null;
		ArrayList<Mensagem> mensagens = null;

		try {

			mensagens = new ArrayList<Mensagem>();

			String sql = "SELECT * FROM WHATS WHERE USER_CLI = ? ORDER BY ID DESC";

			rs = db.rawQuery(sql, new String[] { String.valueOf(user_cli) });

			if (rs.moveToFirst()) {
				// percorre todas as linhas
				do {
					Mensagem mensagem = new Mensagem();
					// ID is read as text and parsed. A non-numeric value throws
					// NumberFormatException, which is caught below and ends the loop.
					mensagem.setId(Integer.parseInt(rs.getString(rs.getColumnIndex("ID"))));
					mensagem.setUser_cli(rs.getString(rs.getColumnIndex("USER_CLI")));
					mensagem.setNumero(rs.getString(rs.getColumnIndex("NUMERO")));
					mensagem.setMensagem(rs.getString(rs.getColumnIndex("MENSAGEM")));
					mensagem.setNome_r(rs.getString(rs.getColumnIndex("NOME")));
					mensagem.setData(rs.getString(rs.getColumnIndex("DATA")));
					mensagem.setHora(rs.getString(rs.getColumnIndex("HORA")));
					mensagem.setStatus(rs.getString(rs.getColumnIndex("STATUS")));
					mensagem.setInadimplente(rs.getString(rs.getColumnIndex("INADIMPLENTE")));
					mensagens.add(mensagem);

				} while (rs.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rs != null)
				rs.close();
		}
		return mensagens;
	}

	/**
	 * STATUS '0' marks an unread message; atualizarMensagemParaLida switches it to '-1', which
	 * drops the row from this list.
	 */
	@Override
	public ArrayList<Mensagem> listaMensagensNaoLida(final String user_cli) {

		Cursor rs = null;
		ArrayList<Mensagem> mensagens = null;

		try {

			mensagens = new ArrayList<Mensagem>();

			String sql = "SELECT * FROM WHATS WHERE USER_CLI = ? AND STATUS = '0' ORDER BY ID DESC";

			rs = db.rawQuery(sql, new String[] { String.valueOf(user_cli) });

			if (rs.moveToFirst()) {
				// percorre todas as linhas
				do {
					Mensagem mensagem = new Mensagem();
					mensagem.setId(Integer.parseInt(rs.getString(rs.getColumnIndex("ID"))));
					mensagem.setUser_cli(rs.getString(rs.getColumnIndex("USER_CLI")));
					mensagem.setNumero(rs.getString(rs.getColumnIndex("NUMERO")));
					mensagem.setMensagem(rs.getString(rs.getColumnIndex("MENSAGEM")));
					mensagem.setNome_r(rs.getString(rs.getColumnIndex("NOME")));
					mensagem.setData(rs.getString(rs.getColumnIndex("DATA")));
					mensagem.setHora(rs.getString(rs.getColumnIndex("HORA")));
					mensagem.setStatus(rs.getString(rs.getColumnIndex("STATUS")));
					mensagem.setInadimplente(rs.getString(rs.getColumnIndex("INADIMPLENTE")));
					mensagens.add(mensagem);

				} while (rs.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rs != null)
				rs.close();
		}
		return mensagens;
	}

	/**
	 * Both bounds must be dd/MM/yyyy strings. A null or shorter bound throws inside the try, so
	 * the method returns an empty list.
	 */
	@Override
	public ArrayList<Mensagem> listaMensagens_porData(final String user_cli, final String dataInicio,
			final String dataFinal) {

		Cursor rs = null;
		ArrayList<Mensagem> mensagens = null;

		try {

			mensagens = new ArrayList<Mensagem>();

			// Every date from the first to the last, both included.
			String sql = "SELECT * FROM WHATS WHERE USER_CLI = ? AND " + DATA_ORDENAVEL + " BETWEEN ? AND ? ORDER BY ID DESC";

			// Compared as dd/MM/yyyy text, day 31 of month 01 would sort after day 01 of month 02;
			// with the year and month first, text order matches calendar order.
			rs = db.rawQuery(sql, new String[] { String.valueOf(user_cli), dataOrdenavel(dataInicio),
					dataOrdenavel(dataFinal) });

			if (rs.moveToFirst()) {
				// percorre todas as linhas
				do {
					Mensagem mensagem = new Mensagem();
					mensagem.setId(Integer.parseInt(rs.getString(rs.getColumnIndex("ID"))));
					mensagem.setUser_cli(rs.getString(rs.getColumnIndex("USER_CLI")));
					mensagem.setNumero(rs.getString(rs.getColumnIndex("NUMERO")));
					mensagem.setMensagem(rs.getString(rs.getColumnIndex("MENSAGEM")));
					mensagem.setNome_r(rs.getString(rs.getColumnIndex("NOME")));
					mensagem.setData(rs.getString(rs.getColumnIndex("DATA")));
					mensagem.setHora(rs.getString(rs.getColumnIndex("HORA")));
					mensagem.setStatus(rs.getString(rs.getColumnIndex("STATUS")));
					mensagem.setInadimplente(rs.getString(rs.getColumnIndex("INADIMPLENTE")));
					mensagens.add(mensagem);

				} while (rs.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rs != null)
				rs.close();
		}
		return mensagens;
	}

	/**
	 * Builds the WHERE clause one optional filter at a time, with an empty string meaning no
	 * filter. For nome "abc", numero "" and status "0", the SQL becomes USER_CLI = ? AND NOME LIKE
	 * ? AND STATUS = ? ORDER BY ID DESC with args [user, "%abc%", "0"].
	 */
	@Override
	public ArrayList<Mensagem> listaMensagens_porFiltro(final String user_cli, final String dataInicio,
			final String dataFinal, final String nome, final String numero, final String status) {

		Cursor rs = null;
		ArrayList<Mensagem> mensagens = null;

		try {

			mensagens = new ArrayList<Mensagem>();

			// valores ligados aos "?" da consulta, na mesma ordem
			ArrayList<String> args = new ArrayList<String>();

			String sqlOrdenacao = " ORDER BY ID DESC";
			String sql = "SELECT * FROM WHATS WHERE USER_CLI = ?";
			// Each clause appends its "?" and its value together, which keeps placeholders and
			// arguments in the same order.
			args.add(String.valueOf(user_cli));

			// The date filter applies only when both bounds are non-empty, and takes every date
			// from the first to the last, both included. A null argument throws here, the catch
			// below logs it, and the method returns an empty list.
			if (!dataInicio.equals("") && !dataFinal.equals("")) {
				String sqlDatas = " AND " + DATA_ORDENAVEL + " BETWEEN ? AND ?";
				sql = sql + sqlDatas;
				args.add(dataOrdenavel(dataInicio));
				args.add(dataOrdenavel(dataFinal));
			}

			if (!nome.equals("")) {
				String sqlNome = " AND NOME LIKE ?";
				sql = sql + sqlNome;
				// Wrapping the text in % matches it anywhere in the column. SQLite LIKE ignores
				// case for ASCII letters, and any % or _ in the input acts as a wildcard.
				args.add("%" + nome + "%");
			}

			if (!numero.equals("")) {
				String sqlNumero = " AND NUMERO LIKE ?";
				sql = sql + sqlNumero;
				args.add("%" + numero + "%");
			}

			if (!status.equals("")) {
				String sqlStatus = " AND STATUS = ?";
				sql = sql + sqlStatus;
				args.add(status);
			}

			// ORDER BY must come after every AND clause, so it is appended last.
			sql = sql + sqlOrdenacao;

			rs = db.rawQuery(sql, args.toArray(new String[0]));

			if (rs.moveToFirst()) {
				// percorre todas as linhas
				do {
					Mensagem mensagem = new Mensagem();
					mensagem.setId(Integer.parseInt(rs.getString(rs.getColumnIndex("ID"))));
					mensagem.setUser_cli(rs.getString(rs.getColumnIndex("USER_CLI")));
					mensagem.setNumero(rs.getString(rs.getColumnIndex("NUMERO")));
					mensagem.setMensagem(rs.getString(rs.getColumnIndex("MENSAGEM")));
					mensagem.setNome_r(rs.getString(rs.getColumnIndex("NOME")));
					mensagem.setData(rs.getString(rs.getColumnIndex("DATA")));
					mensagem.setHora(rs.getString(rs.getColumnIndex("HORA")));
					mensagem.setStatus(rs.getString(rs.getColumnIndex("STATUS")));
					mensagem.setInadimplente(rs.getString(rs.getColumnIndex("INADIMPLENTE")));
					mensagens.add(mensagem);

				} while (rs.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rs != null)
				rs.close();
		}
		return mensagens;
	}

	/**
	 * Counts the rows by taking the size of the cursor. A null db throws NullPointerException
	 * here, since nothing catches it.
	 */
	@Override
	public int getMensagensNaoLida(String user_cli) {

		int total = 0;
		String sql = "SELECT * FROM WHATS WHERE USER_CLI = ? AND STATUS = '0'";

		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(user_cli) });

		if (cursor != null) {
			total = cursor.getCount();
			cursor.close();
		}
		return total;
	}

	@Override
	public int getMensagensLida(String user_cli) {
		int total = 0;
		// '-1' is the status atualizarMensagemParaLida writes.
		String sql = "SELECT * FROM WHATS WHERE USER_CLI = ? AND STATUS = '-1'";

		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(user_cli) });

		if (cursor != null) {
			total = cursor.getCount();
			cursor.close();
		}
		return total;
	}

	@Override
	public void atualizarMensagemParaLida(int id) {
		// id is an int, so only a number is joined into the SQL. An ID that matches no row updates
		// nothing.
		String sql = "UPDATE WHATS SET STATUS = '-1' WHERE ID = " + id;
		try {
			if (db != null) {
				db.execSQL(sql);
			}
		} catch (SQLException sqe) {
			sqe.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void atualizarMensagemParaInadimplente(String valor) {
		// With no WHERE clause, every row of every user gets the same value. A null valor is
		// stored as the text "null" through String.valueOf.
		String sql = "UPDATE WHATS SET INADIMPLENTE = ?";
		try {
			if (db != null) {
				db.execSQL(sql, new Object[] { String.valueOf(valor) });
			}
		} catch (SQLException sqe) {
			sqe.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void deletarMensagens() {

		// Removes every message for every user, not just one user_cli.
		String sql = "DELETE FROM WHATS";

		try {
			if (db != null) {
				db.execSQL(sql);
			}
		} catch (SQLException sqe) {
			sqe.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void deletarMensagem(int id) {

		// Removes at most the rows with this ID; an unknown ID leaves the table unchanged.
		String sql = "DELETE FROM WHATS WHERE ID = " + id;

		try {
			if (db != null) {
				db.execSQL(sql);
			}
		} catch (SQLException sqe) {
			sqe.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/** A dd/MM/yyyy date as yyyyMMdd, to compare with DATA_ORDENAVEL. */
	private static String dataOrdenavel(String data) {
		// Uses the same positions as DATA_ORDENAVEL: characters 0-1 are the day, 3-4 the month,
		// and from 6 to the end the year. A string shorter than six characters throws
		// StringIndexOutOfBoundsException.
		return data.substring(6) + data.substring(3, 5) + data.substring(0, 2);
	}

	@Override
	public void OpenDB(SQLiteDatabase db) {
		// Only keeps the reference. A previous database is replaced without being closed.
		this.db = db;
	}

	@Override
	public void closeConnection() {
		// The field still points to the closed database afterward, so the db != null checks in the
		// write methods still pass; OpenDB must be called again before further use.
		if (db != null) {
			try {
				db.close();
			} catch (SQLException sqe) {
				sqe.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

}
